// Stand-in for Minecraft's Style: only what the mod calls; the colour and italics a component is shown with.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

public record Style(@Nullable ChatFormatting color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format, italic) : new Style(color, italic || format == ChatFormatting.ITALIC);
    }
}
