/*
 * Registers the client's packet receivers and draws a floating chip badge above nearby chipped
 * villagers. The ChipStatusPacket receiver fills ClientChipCache with each entity's chipped and
 * resisting flags. Entity-unload and disconnect events remove those entries, and the level render
 * hook reads them every frame. The hook builds a camera-facing, bobbing item model for the chip,
 * plus a redstone marker while the villager is resisting. Both item stacks are created once on
 * first use and then shared by all villagers.
 */
package com.talbetec.emeraldos.client;

import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.network.ChipStatusPacket;
import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.SyncTradesPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/** Client-side: packet receivers + chip badge floating above chipped villagers. */
public class EmeraldOSClient implements ClientModInitializer {
    /** Cached ItemStacks for client-side rendering — initialized lazily on first use. */
    private static ItemStack chipStack = ItemStack.EMPTY;
    /**
     * Created only when the first resisting villager is drawn, then reused for every later marker.
     */
    private static ItemStack revoltStack = ItemStack.EMPTY;

    /** Squared distance (40 blocks) beyond which no badge is drawn. */
    private static final double MAX_BADGE_DISTANCE_SQ = 40.0 * 40.0;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(SyncTradesPacket.TYPE,
                (payload, context) -> ClientPacketHandler.handleSync(payload));

        ClientPlayNetworking.registerGlobalReceiver(ChipStatusPacket.TYPE,
                (payload, context) -> ClientChipCache.set(
                        payload.entityId, payload.chipped, payload.resisting));

        ClientPlayNetworking.registerGlobalReceiver(MarketSyncPacket.TYPE,
                (payload, context) -> ClientPacketHandler.handleMarketSync(payload));

        // Drop cached chip state for entities that unload.
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                ClientChipCache.remove(entity.getId()));

        // Clear the whole chip cache when leaving the server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                ClientChipCache.clear());

        // Submit the chip badges while the level's render submits are being collected.
        LevelRenderEvents.COLLECT_SUBMITS.register(EmeraldOSClient::submitChipBadges);
    }

    /**
     * Per-frame: draws a chip badge above the head of every chipped villager within range,
     * plus a smaller redstone marker while that villager is resisting.
     */
    private static void submitChipBadges(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        // Skips the frame while no world or player is loaded, for example on the title screen or
        // during a reconnect.
        if (mc.level == null || mc.player == null) return;

        float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = context.levelState().cameraRenderState.pos;
        PoseStack pose = context.poseStack();

        // The filters run cheapest first: a type check, a cache lookup, then the distance to the
        // player (not to the camera).
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof Villager v)) continue;
            if (!ClientChipCache.isChipped(v.getId())) continue;
            // The squares are compared to avoid a square root. A villager 41 blocks away gives
            // 1681, which is more than 1600, so it is skipped.
            if (mc.player.distanceToSqr(v) > MAX_BADGE_DISTANCE_SQ) continue;

            if (chipStack.isEmpty()) {
                chipStack = new ItemStack(EmeraldOS.VILLAGER_CHIP);
            }
            // Blends the previous tick's position with the current one so the badge moves smoothly
            // between ticks. For example, xOld 10, x 11 and partialTick 0.25 give 10.25.
            double px = Mth.lerp(partialTick, v.xOld, v.getX());
            double py = Mth.lerp(partialTick, v.yOld, v.getY());
            double pz = Mth.lerp(partialTick, v.zOld, v.getZ());
            // Light is sampled in the block above the villager's feet, near where the badge
            // floats.
            int packedLight = lightAt(mc, v.blockPosition().above());

            pose.pushPose();
            // Positions are made relative to the camera by subtracting camPos, because the pose
            // stack is drawn in camera-relative space.
            pose.translate(px - camPos.x, py - camPos.y, pz - camPos.z);
            pose.translate(0.0, v.getBbHeight() + 0.15, 0.0);
            // Applying the camera's orientation keeps the flat item facing the viewer, and the
            // 180° yaw turns its front toward the camera.
            pose.mulPose(context.levelState().cameraRenderState.orientation);
            pose.mulPose(Axis.YP.rotationDegrees(180f));
            // This offset is applied after the rotation, so it shifts the badge sideways on screen
            // rather than along a world axis.
            pose.translate(0.35, 0.0, 0.0);
            // Gentle vertical bob.
            float bob = (float)Math.sin((v.tickCount + partialTick) * 0.08f) * 0.03f;
            // The bob peaks at 0.03 blocks and repeats about every 78.5 ticks (2π / 0.08).
            pose.translate(0.0, bob, 0.0);
            // Scaling comes last, so the offsets above stay in whole-block units.
            pose.scale(0.4f, 0.4f, 0.4f);
            submitItem(mc, chipStack, pose, context, packedLight);
            // Popping the pose keeps this villager's transform out of the next item and the next
            // entity. For that reason the marker below rebuilds the whole transform from scratch.
            pose.popPose();

            // Smaller, faster-bobbing redstone marker while the villager resists.
            if (ClientChipCache.isResisting(v.getId())) {
                if (revoltStack.isEmpty()) {
                    revoltStack = new ItemStack(Items.REDSTONE);
                }
                pose.pushPose();
                pose.translate(px - camPos.x, py - camPos.y, pz - camPos.z);
                pose.translate(0.0, v.getBbHeight() + 0.15, 0.0);
                pose.mulPose(context.levelState().cameraRenderState.orientation);
                pose.mulPose(Axis.YP.rotationDegrees(180f));
                // Sits further out and higher than the chip (0.47 and 0.13 against 0.35 and 0), so
                // the two items do not overlap.
                pose.translate(0.47, 0.13, 0.0);
                // Peaks at 0.04 blocks and repeats about every 25 ticks (2π / 0.25), visibly
                // faster than the chip.
                float angryBob = (float)Math.sin((v.tickCount + partialTick) * 0.25f) * 0.04f;
                pose.translate(0.0, angryBob, 0.0);
                pose.scale(0.22f, 0.22f, 0.22f);
                submitItem(mc, revoltStack, pose, context, packedLight);
                pose.popPose();
            }
        }
    }

    /**
     * Packed block/sky light at the given position; full bright when no level is loaded.
     */
    private static int lightAt(Minecraft mc, BlockPos pos) {
        if (mc.level == null) return 15728880;
        // Combines the block-light and sky-light levels at pos into the single packed int that the
        // item renderer takes.
        return LightCoordsUtil.pack(
                mc.level.getBrightness(LightLayer.BLOCK, pos),
                mc.level.getBrightness(LightLayer.SKY, pos));
    }

    private static void submitItem(Minecraft mc, ItemStack stack,
                                   PoseStack pose, LevelRenderContext context, int lightCoords) {
        // The collector draws the submitted state later, so each item gets a state of its own.
        ItemStackRenderState itemState = new ItemStackRenderState();
        // Resolves the stack's model in the FIXED display context, with no holding entity and a
        // seed of 0.
        mc.getItemModelResolver().updateForTopItem(
                itemState, stack, ItemDisplayContext.FIXED, mc.level, null, 0);
        // A packed light of 0 (pitch dark) is replaced by the same constant lightAt returns when
        // no level is loaded, so the badge never renders black.
        int light = lightCoords == 0 ? 15728880 : lightCoords;
        itemState.submit(pose, context.submitNodeCollector(), light, OverlayTexture.NO_OVERLAY, 0);
    }
}
