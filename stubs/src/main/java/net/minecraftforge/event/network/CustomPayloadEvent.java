// Stand-in for Forge's CustomPayloadEvent: only the Context handed to a message's handler.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /**
         * The player who sent a message to the server; null on the client. Typed Player (always a ServerPlayer)
         * because the mod tests it with instanceof ServerPlayer, which Java 17 rejects on a ServerPlayer.
         */
        public Player getSender() {
            return sender;
        }
    }
}
