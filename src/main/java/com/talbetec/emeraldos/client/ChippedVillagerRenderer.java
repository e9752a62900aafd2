package com.talbetec.emeraldos.client;

import com.talbetec.emeraldos.EmeraldOS;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws the villager chip item beside every chipped villager, and a little
 * redstone next to it for villagers that are resisting the chip.
 */
public class ChippedVillagerRenderer extends VillagerRenderer {

    /**
     * Built lazily on the first chipped submit rather than at class load. EMPTY means the stack
     * has not been built yet.
     */
    private static ItemStack chipStack = ItemStack.EMPTY;
    private static ItemStack revoltStack = ItemStack.EMPTY;

    public ChippedVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public VillagerRenderState createRenderState() {
        // Must return the subclass, or the instanceof checks in extractRenderState and submit fail
        // and no chip is ever drawn.
        return new ChippedVillagerRenderState();
    }

    @Override
    public void extractRenderState(Villager entity, VillagerRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        if (state instanceof ChippedVillagerRenderState s) {
            // Both flags are re-read from the cache every frame, so an id the cache never received
            // renders unchipped.
            s.chipped = ClientChipCache.isChipped(entity.getId());
            s.resisting = ClientChipCache.isResisting(entity.getId());
        }
    }

    @Override
    public void submit(VillagerRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState cam) {
        // The vanilla villager is always drawn. The early returns below only skip the overlay.
        super.submit(state, pose, collector, cam);
        // The overlay is skipped beyond 40 blocks, compared squared (1600) to avoid a square root.
        if (!(state instanceof ChippedVillagerRenderState s) || !s.chipped
                || state.distanceToCameraSq > 40.0 * 40.0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        if (chipStack.isEmpty()) {
            chipStack = new ItemStack(EmeraldOS.VILLAGER_CHIP.get());
        }

        pose.pushPose();
        // Above the head, billboarded to face the camera, then flipped to
        // read from the front.
        pose.translate(0.0, state.boundingBoxHeight + 0.15, 0.0);
        pose.mulPose(cam.orientation);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        pose.translate(0.35, 0.0, 0.0); // off to the side, not dead center
        // Period is 2π/0.08, about 79 ticks, with an amplitude of ±0.03 blocks.
        float bob = (float) Math.sin(state.ageInTicks * 0.08F) * 0.03F;
        pose.translate(0.0, bob, 0.0);
        // Scaling comes after the translations, so the offsets above stay in block units.
        pose.scale(0.4F, 0.4F, 0.4F);
        submitItem(mc, chipStack, pose, collector, state.lightCoords);
        // Popped before the redstone, so the redstone starts again from the entity's own pose.
        pose.popPose();

        if (s.resisting) {
            if (revoltStack.isEmpty()) {
                revoltStack = new ItemStack(Items.REDSTONE);
            }
            // Just beside and above the chip, and it bobs faster than the chip.
            pose.pushPose();
            // Repeats the chip's base transform, because that pose was popped.
            pose.translate(0.0, state.boundingBoxHeight + 0.15, 0.0);
            pose.mulPose(cam.orientation);
            pose.mulPose(Axis.YP.rotationDegrees(180.0F));
            // Sits 0.12 further out and 0.13 higher than the chip's 0.35 offset.
            pose.translate(0.47, 0.13, 0.0);
            // Period is about 25 ticks, with an amplitude of ±0.04, so it bobs roughly three times
            // as fast as the chip.
            float angryBob = (float) Math.sin(state.ageInTicks * 0.25F) * 0.04F;
            pose.translate(0.0, angryBob, 0.0);
            pose.scale(0.22F, 0.22F, 0.22F);
            submitItem(mc, revoltStack, pose, collector, state.lightCoords);
            pose.popPose();
        }
    }

    /**
     * Resolves the stack's FIXED-context model into a state of its own, then submits that state
     * with the given light. The collector draws it later, so each submit needs its own state.
     */
    private static void submitItem(Minecraft mc, ItemStack stack, PoseStack pose,
                                   SubmitNodeCollector collector, int lightCoords) {
        ItemStackRenderState itemState = new ItemStackRenderState();
        mc.getItemModelResolver().updateForTopItem(
                itemState, stack, ItemDisplayContext.FIXED,
                mc.level, null, 0);
        // Unlit states fall back to full brightness.
        int light = lightCoords == 0 ? 15728880 : lightCoords;
        itemState.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
    }
}
