// Stand-in for Minecraft's ItemModelResolver: the "model" of a stack is the stack itself.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 Level level, LivingEntity entity, int seed) {
        state.stack = stack;
    }
}
