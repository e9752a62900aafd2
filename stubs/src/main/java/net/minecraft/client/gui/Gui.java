// Stand-in for Minecraft's Gui: holds the open screen and paints it for the host.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The window in GUI pixels (854x480 at GUI scale 2). */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
    }

    /** Paints the open screen into a new image at GUI scale 2. */
    public GuiGraphicsExtractor paint(int mouseX, int mouseY, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT, 2);
        screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }
}
