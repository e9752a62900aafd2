// Stand-in for Minecraft's ChatFormatting: only the colours and formats the mod uses.
package net.minecraft;

import org.jspecify.annotations.Nullable;

public enum ChatFormatting {
    DARK_RED(0xAA0000), GRAY(0xAAAAAA), DARK_GRAY(0x555555), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555),
    YELLOW(0xFFFF55), ITALIC(null);

    private final @Nullable Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a format such as ITALIC. */
    public @Nullable Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }
}
