// Stand-in for Minecraft's MerchantOffer: costs, result and stock.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA, costB, result;
    private final int maxUses;
    private int uses;

    /** costB is ItemStack.EMPTY when the trade has one cost. */
    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getCostA() {
        return costA;
    }

    public ItemStack getCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    /** A fresh copy of the result, for the buyer. */
    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void increaseUses() {
        uses++;
    }
}
