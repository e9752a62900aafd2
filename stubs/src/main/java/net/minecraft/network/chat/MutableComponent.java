// Stand-in for Minecraft's MutableComponent: only what the mod calls. Plain text with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public String getString() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    public String toString() {
        return text;
    }
}
