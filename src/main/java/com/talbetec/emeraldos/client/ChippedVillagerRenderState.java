package com.talbetec.emeraldos.client;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

/**
 * Two flags for the chip overlay. They are set during extraction and read at submit time.
 */
public class ChippedVillagerRenderState extends VillagerRenderState {
    public boolean chipped;    // carries a villager chip
    public boolean resisting;  // is resisting the chip
}
