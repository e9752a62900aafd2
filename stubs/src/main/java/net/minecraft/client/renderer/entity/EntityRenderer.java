// Stand-in for Minecraft's EntityRenderer: extracts a render state, then submits a plain body marker.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Full sky and block light: the stand-in has no light engine. */
    public static final int FULL_BRIGHT = 15728880;

    /**
     * The context is ignored here; the game's constructor takes the render dispatcher and font
     * from it.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTicks) {
        Vec3 camera = Minecraft.getInstance().camera.pos;
        state.distanceToCameraSq = entity.distanceToSqr(camera.x(), camera.y(), camera.z());
        state.boundingBoxHeight = entity.getBbHeight();
        state.ageInTicks = entity.tickCount + partialTicks;
        state.lightCoords = FULL_BRIGHT;
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submit(state, pose, state.lightCoords);
    }
}
