// Stand-in for Minecraft's VillagerRenderer: a plain villager body.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Unlike the game's villager renderer, this one sets up no model, layers or shadow.
 */
public class VillagerRenderer extends EntityRenderer<Villager, VillagerRenderState> {
    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }
}
