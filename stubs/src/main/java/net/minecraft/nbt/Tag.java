// Stand-in for Minecraft's NBT tag: only what the mod calls.
package net.minecraft.nbt;

/** A node of the stand-in's NBT tree; NbtIo writes it to bytes and reads it back. */
public interface Tag {
    /** The type byte written before the payload. */
    byte id();

    /** A deep copy; immutable tags return themselves. */
    default Tag copy() {
        return this;
    }
}
