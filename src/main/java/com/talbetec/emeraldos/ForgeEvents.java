/*
 * Handles two game events: when a player starts tracking a chipped villager the server sends that
 * player the villager's chip and resistance status, and when a server level loads the chunks
 * around every saved antenna are forced again.
 */
package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.ChipStatusPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forces the chunks around Village Bell antennas on level load; resends chip status on tracking. */
@Mod.EventBusSubscriber(modid = EmeraldOS.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeEvents {
    private ForgeEvents() {}

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Unchipped villagers and non-server players get nothing, so clients only ever receive
        // chipped status.
        if (event.getTarget() instanceof Villager villager && ChipItem.isChipped(villager)
                && event.getEntity() instanceof ServerPlayer player) {
            NetworkHandler.sendToPlayer(player, new ChipStatusPacket(villager.getId(), true, ChipItem.isResisting(villager)));
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Client levels are skipped, since chunk forcing and antenna data exist only on the
        // server.
        if (event.getLevel() instanceof ServerLevel level) {
            AntennaChunks.forceAll(level);
        }
    }

}
