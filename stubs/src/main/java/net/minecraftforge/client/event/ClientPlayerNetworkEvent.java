// Stand-in for Forge's ClientPlayerNetworkEvent: only LoggingOut, the client leaves the world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    public static final class LoggingOut {
        public static final EventBus<LoggingOut> BUS = new EventBus<>();
    }
}
