// Stand-in for Minecraft's StringTag: only what the mod calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte id() {
        return 8;
    }
}
