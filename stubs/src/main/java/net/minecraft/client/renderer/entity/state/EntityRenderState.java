// Stand-in for Minecraft's EntityRenderState: what a renderer reads of an entity at submit time.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double distanceToCameraSq;
    public float boundingBoxHeight;
    public float ageInTicks;
    public int lightCoords;
}
