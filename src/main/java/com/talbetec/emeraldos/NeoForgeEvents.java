package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.ChipStatusPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server sends initial chip status when a player begins tracking a chipped villager.
 */
@EventBusSubscriber(modid = "emeraldospro")
public final class NeoForgeEvents {
    private NeoForgeEvents() {
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof Villager villager)) {
            return;
        }
        // Unchipped villagers get no packet at all.
        if (!ChipItem.isChipped(villager)) {
            return;
        }
        // Only a server-side player can be sent a packet.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // The chipped flag is always true here, since unchipped villagers returned earlier;
            // resistance is read when tracking begins.
            PacketDistributor.sendToPlayer(serverPlayer, new ChipStatusPacket(
                    villager.getId(),
                    true,
                    ChipItem.isResisting(villager)
            ));
        }
    }
}
