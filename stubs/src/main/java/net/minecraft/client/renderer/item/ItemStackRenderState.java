// Stand-in for Minecraft's ItemStackRenderState: holds the resolved stack and submits itself, so the frame draws
// whatever stack the state holds when the collector is drawn, as the real collector draws submitted layers later.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!stack.isEmpty()) {
            collector.submit(this, pose, light);
        }
    }
}
