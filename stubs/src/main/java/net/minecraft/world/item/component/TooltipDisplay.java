// Stand-in for Minecraft's TooltipDisplay: which tooltip parts show; the stand-in shows all.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
