// Stand-in for Minecraft's Font: a fixed 6-px advance per character and a 9-px line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    /** Wraps the text at spaces into lines no wider than maxWidth; a longer word is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int max = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        String line = "";
        for (String word : all.split(" ")) {
            for (; word.length() > max; word = word.substring(max)) {
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line));
                lines.add(FormattedCharSequence.forward(word.substring(0, max)));
                line = "";
            }
            if (line.isEmpty()) {
                line = word;
            } else if (line.length() + 1 + word.length() <= max) {
                line += " " + word;
            } else {
                lines.add(FormattedCharSequence.forward(line));
                line = word;
            }
        }
        if (!line.isEmpty() || lines.isEmpty() && !all.isEmpty()) lines.add(FormattedCharSequence.forward(line));
        return lines;
    }
}
