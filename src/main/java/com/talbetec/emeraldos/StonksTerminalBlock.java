package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Stonks Terminal: using it opens the market screen bound to this block. */
public class StonksTerminalBlock extends Block {
    public StonksTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Dividends are paid before the sync is gathered, so the screen opens on the new state.
            MarketSyncPacket.nitwitDividend(serverPlayer, Upgrades.findTablet(serverPlayer), level.getGameTime());
            NetworkHandler.sendToPlayer(serverPlayer, MarketSyncPacket.gather(serverPlayer, false, pos));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
