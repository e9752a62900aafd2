// Stand-in for Minecraft's FriendlyByteBuf: only what the mod calls, on a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.jspecify.annotations.Nullable;

public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
    }

    /**
     * No length cap: the game throws once a VarLong passes ten bytes or a VarInt five.
     */
    public long readVarLong() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** The int's 32 bits as an unsigned varlong. */
    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        return (int) readVarLong();
    }

    public void writeUtf(String s) {
        writeUtf(s, MAX_STRING);
    }

    /** UTF-8 bytes after their varint length; longer than maxLength chars fails. */
    public void writeUtf(String s, int maxLength) {
        // Throws IllegalArgumentException, where the game throws EncoderException and also caps
        // the UTF-8 byte length.
        if (s.length() > maxLength) throw new IllegalArgumentException("String longer than " + maxLength + ": " + s);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        return readUtf(MAX_STRING);
    }

    public String readUtf(int maxLength) {
        String s = source.readCharSequence(readVarInt(), StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalArgumentException("String longer than " + maxLength + ": " + s);
        return s;
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByte(int value) {
        source.writeByte(value);
    }

    public byte readByte() {
        return source.readByte();
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    /** In NbtIo's format; null is written as the null tag. */
    public void writeNbt(@Nullable CompoundTag tag) {
        NbtIo.write(tag, new ByteBufOutputStream(source));
    }

    public @Nullable CompoundTag readNbt() {
        // A non-compound tag fails with ClassCastException here; the game throws DecoderException
        // and applies a size quota.
        return (CompoundTag) NbtIo.read(new ByteBufInputStream(source));
    }
}
