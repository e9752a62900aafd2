// Stand-in for Minecraft's LocalPlayer: the client's copy of the bound server player, on its inventory.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, ServerPlayer player) {
        super(level, player.getName().getString(), player.getUUID(), player.getInventory());
        setPos(player.getX(), player.getY(), player.getZ());
    }
}
