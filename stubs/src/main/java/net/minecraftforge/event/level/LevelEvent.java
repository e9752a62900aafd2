// Stand-in for Forge's LevelEvent: only Load, a level was loaded.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class LevelEvent {
    private LevelEvent() {
    }

    public static final class Load {
        public static final EventBus<Load> BUS = new EventBus<>();
        private final LevelAccessor level;

        public Load(LevelAccessor level) {
            this.level = level;
        }

        public LevelAccessor getLevel() {
            return level;
        }
    }
}
