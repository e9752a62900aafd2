// Stand-in for Minecraft's Component: only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();

    Style getStyle();
}
