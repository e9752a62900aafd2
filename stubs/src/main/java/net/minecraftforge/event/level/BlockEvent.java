// Stand-in for Forge's BlockEvent: only BreakEvent, a player is about to break a block.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class BlockEvent {
    private BlockEvent() {
    }

    /**
     * No cancel state here, unlike Forge's BreakEvent, whose cancellation stops the block from
     * breaking.
     */
    public static final class BreakEvent {
        public static final EventBus<BreakEvent> BUS = new EventBus<>();
        private final Level level;
        private final BlockPos pos;
        private final BlockState state;
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.player = player;
        }

        public Level getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        public BlockState getState() {
            return state;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
