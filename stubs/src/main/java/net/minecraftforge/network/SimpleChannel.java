// Stand-in for Forge's SimpleChannel: each message is written to bytes with its codec and read back before its handler runs.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel {
    private final Identifier name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    SimpleChannel(Identifier name) {
        this.name = name;
    }

    /**
     * The direction argument is ignored, so a message can be sent either way, unlike Forge, which
     * ties the message to its direction.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, NetworkDirection direction) {
        return new MessageBuilder<>(type);
    }

    /** To the server: runs the handler with the bound player as sender. To players: only the bound player's client receives. */
    public void send(Object message, PacketDistributor.Target target) {
        ServerPlayer bound = NetworkHost.player;
        MessageBuilder<?> builder = messages.get(message.getClass());
        if (builder == null) {
            throw new IllegalArgumentException("Not registered on " + name + ": " + message.getClass());
        }
        if (bound == null || target.players() != null && !target.players().contains(bound)) {
            return;
        }
        // The handler runs at once on the caller's thread inside send, whereas Forge delivers over
        // the connection and consumerMainThread queues the handler on the receiving side's main
        // thread.
        builder.deliver(message, bound, new CustomPayloadEvent.Context(target.players() == null ? bound : null));
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private StreamCodec<RegistryFriendlyByteBuf, M> codec;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<M> type) {
            this.type = type;
        }

        public MessageBuilder<M> codec(StreamCodec<RegistryFriendlyByteBuf, M> codec) {
            this.codec = codec;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.put(type, this);
        }

        private void deliver(Object message, ServerPlayer bound, CustomPayloadEvent.Context context) {
            ByteBuf bytes = Unpooled.buffer();
            codec.encode(new RegistryFriendlyByteBuf(bytes, bound.registryAccess()), type.cast(message));
            consumer.accept(codec.decode(new RegistryFriendlyByteBuf(bytes, bound.registryAccess())), context);
        }
    }
}
