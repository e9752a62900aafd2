// Stand-in for the game's connection: binds the local client to one server player.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkHost {
    static ServerPlayer player;

    private NetworkHost() {
    }

    public static void connect(ServerPlayer serverPlayer) {
        player = serverPlayer;
    }

    public static void disconnect() {
        player = null;
    }
}
