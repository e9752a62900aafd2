// Stand-in for Minecraft's numeric tags: only what the mod calls. One record for byte (id 1), int (3), long (4), float (5).
package net.minecraft.nbt;

public record NumericTag(byte id, Number value) implements Tag {
    public static NumericTag of(byte v) {
        return new NumericTag((byte) 1, v);
    }

    public static NumericTag of(int v) {
        return new NumericTag((byte) 3, v);
    }

    public static NumericTag of(long v) {
        return new NumericTag((byte) 4, v);
    }

    public static NumericTag of(float v) {
        return new NumericTag((byte) 5, v);
    }
}
