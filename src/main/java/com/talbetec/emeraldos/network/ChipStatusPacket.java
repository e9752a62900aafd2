/*
 * Carries one villager's chipped and resisting flags from the server to clients, which store them
 * in ClientChipCache keyed by entity id.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.client.ClientChipCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

// Syncs one villager's chipped and resisting status into the client chip cache.
public class ChipStatusPacket {
    public static final StreamCodec<RegistryFriendlyByteBuf, ChipStatusPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> p.encode(b), b -> new ChipStatusPacket(b));

    public final int entityId;
    public final boolean chipped;
    public final boolean resisting;

    public ChipStatusPacket(int entityId, boolean chipped, boolean resisting) {
        this.entityId = entityId;
        this.chipped = chipped;
        this.resisting = resisting;
    }

    /**
     * Reads in exactly the order encode writes: a varint id, then two booleans; changing one side
     * alone would misread the packet.
     */
    public ChipStatusPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
        this.chipped = buf.readBoolean();
        this.resisting = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeBoolean(chipped);
        buf.writeBoolean(resisting);
    }

    /**
     * No sender check here: the cached flags for that id are simply overwritten.
     */
    public void handle(CustomPayloadEvent.Context ctx) {
        ClientChipCache.set(entityId, chipped, resisting);
    }
}
