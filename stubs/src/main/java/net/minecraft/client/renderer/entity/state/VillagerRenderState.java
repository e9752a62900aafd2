// Stand-in for Minecraft's VillagerRenderState: a plain entity render state.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState extends EntityRenderState {}
