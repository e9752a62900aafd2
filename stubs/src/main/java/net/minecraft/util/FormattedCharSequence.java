// Stand-in for Minecraft's FormattedCharSequence: only what the mod calls. One line of text, as Font.split makes it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static FormattedCharSequence forward(String text) {
        return new FormattedCharSequence(text);
    }

    /** The plain text, for a painter to draw. */
    public String toString() {
        return text;
    }
}
