// Stand-in for Forge's TickEvent: only PlayerTickEvent.Post, the end of a player's tick.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {
    }

    public static final class PlayerTickEvent {
        private PlayerTickEvent() {
        }

        public record Post(Player player) {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}
