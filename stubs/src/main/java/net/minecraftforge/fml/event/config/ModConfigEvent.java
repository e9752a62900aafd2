// Stand-in for Forge's ModConfigEvent: fired when a config file is loaded or read again.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Only Loading and Reloading exist here; Forge also fires an Unloading event.
 */
public abstract class ModConfigEvent {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    public static final class Loading extends ModConfigEvent {
        public static final EventBus<Loading> BUS = new EventBus<>();

        public Loading(ModConfig config) {
            super(config);
        }
    }

    public static final class Reloading extends ModConfigEvent {
        public static final EventBus<Reloading> BUS = new EventBus<>();

        public Reloading(ModConfig config) {
            super(config);
        }
    }
}
