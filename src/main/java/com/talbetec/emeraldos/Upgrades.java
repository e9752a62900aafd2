package com.talbetec.emeraldos;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Tablet upgrades (search, premium, pro, haggle) and stored EMC, all kept as
 * flags and values in the tablet stack's custom data.
 */
public final class Upgrades {
    private Upgrades() {
    }

    /**
     * Sends feedback to the player. On the server, {@code overlay=true} shows
     * it on the action bar instead of chat; otherwise a normal chat line is
     * sent and the flag is ignored.
     */
    public static void status(Player player, Component message, boolean overlay) {
        // Only ServerPlayer has an overlay option, so other Player types always get a chat line.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(message, overlay);
        } else {
            player.sendSystemMessage(message);
        }
    }

    public static final String SEARCH = "emeraldos_search";
    public static final String PREMIUM = "emeraldos_premium";
    public static final String PRO = "emeraldos_pro";
    public static final String HAGGLE = "emeraldos_haggle";
    /**
     * EMC is stored in thousandths of a unit; emcValue divides by 1,000,000 because both the
     * amount and the price are in milli-units.
     */
    public static final String EMC_KEY = "emeraldos_emc_milli";

    public static final int SEARCH_PRICE = 16;
    public static final int PREMIUM_PRICE = 32;
    public static final int PRO_PRICE = 64;
    public static final int HAGGLE_PRICE = 128;

    public static final double HAGGLE_DISCOUNT = 0.25;

    /** Fee terms; not final, so they can be changed at runtime. */
    public static int FEE_THRESHOLD = 3;
    /**
     * With a threshold of 3, emerald costs of 1 or 2 pay the fee.
     */
    public static int FEE = 1;

    public static boolean has(ItemStack tablet, String key) {
        CustomData data = tablet.get(DataComponents.CUSTOM_DATA);
        // Reads a copy of the tag. A missing component or key reads as false.
        return data != null && data.copyTag().getBooleanOr(key, false);
    }

    public static void grant(ItemStack tablet, String key) {
        // Creates the custom-data component if the stack has none, and leaves the other keys in
        // place.
        CustomData.update(DataComponents.CUSTOM_DATA, tablet, tag -> tag.putBoolean(key, true));
    }

    public static long getEmcMilli(ItemStack tablet) {
        CustomData data = tablet.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0L : data.copyTag().getLongOr(EMC_KEY, 0L);
    }

    public static void setEmcMilli(ItemStack tablet, long milliUnits) {
        CustomData.update(DataComponents.CUSTOM_DATA, tablet, tag -> tag.putLong(EMC_KEY, milliUnits));
    }

    /** A tablet held in either hand, or {@link ItemStack#EMPTY} if none. */
    public static ItemStack findTablet(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // Returns the main-hand tablet if both hands hold one.
            if (stack.getItem() instanceof TabletItem) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** A fee applies to emerald costs below {@link #FEE_THRESHOLD}. */
    public static boolean feeApplies(ItemStack costA) {
        // Costs in anything other than emeralds never pay the fee.
        return costA.is(Items.EMERALD) && costA.getCount() < FEE_THRESHOLD;
    }

    /** Haggle rounds up and never goes below 1. */
    public static int haggledCost(int emeraldCost) {
        // For example, a cost of 10 becomes ceil(7.5) = 8, and 1 becomes ceil(0.75) = 1. A cost of
        // 0 also becomes 1.
        return Math.max(1, (int) Math.ceil(emeraldCost * (1.0 - HAGGLE_DISCOUNT)));
    }

    /** The current EMC price in milli-units, from the market. */
    public static int emcPriceMilli(long gameTime) {
        return Market.emcPriceMilli(gameTime);
    }

    /** Value of a milli-unit EMC amount at the given milli-unit price. */
    public static int emcValue(long milliUnits, int priceMilli) {
        // The product is computed in long and then truncated. For example, 2500 milli-units at a
        // price of 4000 gives 2500*4000/1,000,000 = 10.
        return (int) (milliUnits * priceMilli / 1_000_000L);
    }
}
