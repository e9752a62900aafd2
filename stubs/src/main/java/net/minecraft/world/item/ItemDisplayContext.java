// Stand-in for Minecraft's ItemDisplayContext: how an item model is shown (the mod uses FIXED).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
