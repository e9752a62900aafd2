// Stand-in for Minecraft's NbtIo: only what the mod calls. A small binary format of the stand-in's own:
// a type byte, then the payload (lists and compounds start with their size; 0 is a null tag).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jspecify.annotations.Nullable;

public final class NbtIo {
    private NbtIo() {}

    /**
     * Wraps IOException in UncheckedIOException, where the game's NbtIo methods on a DataOutput
     * throw IOException.
     */
    public static void write(@Nullable Tag tag, DataOutput out) {
        try {
            writeTag(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * No size quota is kept while reading, unlike the game, which reads against an NbtAccounter
     * limit.
     */
    public static @Nullable Tag read(DataInput in) {
        try {
            return readTag(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(Tag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            writeTag(tag, out);
        }
    }

    /**
     * A missing file throws here, where the game's read returns null for a file that does not
     * exist.
     */
    public static Tag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return readTag(in);
        }
    }

    private static void writeTag(@Nullable Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag == null ? 0 : tag.id());
        if (tag instanceof NumericTag n) {
            switch (n.id()) {
                case 1 -> out.writeByte(n.value().byteValue());
                case 3 -> out.writeInt(n.value().intValue());
                case 4 -> out.writeLong(n.value().longValue());
                default -> out.writeFloat(n.value().floatValue());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value());
        } else if (tag instanceof ListTag list) {
            out.writeInt(list.size());
            for (Tag t : list) writeTag(t, out);
        } else if (tag instanceof CompoundTag c) {
            out.writeInt(c.size());
            for (String key : c.keySet()) {
                out.writeUTF(key);
                writeTag(c.get(key), out);
            }
        }
    }

    private static @Nullable Tag readTag(DataInput in) throws IOException {
        byte id = in.readByte();
        switch (id) {
            case 0: return null;
            case 1: return NumericTag.of(in.readByte());
            case 3: return NumericTag.of(in.readInt());
            case 4: return NumericTag.of(in.readLong());
            case 5: return NumericTag.of(in.readFloat());
            case 8: return new StringTag(in.readUTF());
            case 9: {
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) list.add(readTag(in));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) c.put(in.readUTF(), readTag(in));
                return c;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
