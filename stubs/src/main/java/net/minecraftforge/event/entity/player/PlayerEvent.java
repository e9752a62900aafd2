// Stand-in for Forge's PlayerEvent: only StartTracking, a player starts tracking an entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class PlayerEvent {
    private PlayerEvent() {
    }

    public static final class StartTracking {
        public static final EventBus<StartTracking> BUS = new EventBus<>();
        private final Player player;
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            this.player = player;
            this.target = target;
        }

        public Player getEntity() {
            return player;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
