package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.SyncTradesPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Trade Tablet: using it boots Emerald OS with every chipped villager the
 * signal reaches. Upgrades and investments live in this stack's custom data.
 */
public class TabletItem extends Item {
    public TabletItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; the server gathers the directory and opens the screen.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHandler.sendToPlayer(serverPlayer, SyncTradesPacket.gather(serverPlayer, false));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
