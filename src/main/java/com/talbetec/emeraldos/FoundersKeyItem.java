/*
 * Turns a held key into a one-time server-wide LAPIS liquidation for a player whose tablet holds
 * more than half of the tracked LAPIS supply. On the server, use() reads the shared MarketData and
 * the player's tablet position, rejects the attempt with an action-bar message through fail(), or
 * else pays out at the consensus price. Paying out clears the tablet's LAPIS fields, shrinks the
 * supply total and sets the global rug-pulled flag, so every later key use fails at the first
 * check.
 */
package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class FoundersKeyItem extends Item {
    public FoundersKeyItem(Properties properties) {
        super(properties);
    }

    /**
     * Every state change happens only on the server, and the steps run in a fixed order: checks,
     * then valuation, then clearing and payout.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack key = player.getItemInHand(hand);
        // The client side returns success without touching any state, so the hand animation still
        // plays.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        ServerLevel serverLevel = serverPlayer.level();
        MarketData market = MarketData.get(serverLevel);
        // The rug-pulled flag is never cleared in the shown code, so this check blocks every later
        // key.
        if (market.isRugPulled()) {
            fail(serverPlayer, "LAPIS has already been rug pulled. There is nothing left to rug.");
            return InteractionResult.FAIL;
        }
        ItemStack tablet = Upgrades.findTablet(serverPlayer);
        // A missing or empty tablet reads as 0 holdings, which fails the check below.
        long holdings = Market.getHoldingsMilli(tablet, Market.Ticker.LAPIS);
        long supply = market.lapisTotalMilli();
        // Zero holdings always fail. Otherwise this passes when holdings are more than half of
        // supply: with supply 10000, holdings of 5001 pass and 5000 fail.
        if (holdings <= 0 || holdings * 2 <= supply) {
            // Integer division truncates the percentage: 4999 of 10000 shows 49%. A zero supply
            // shows 0% instead of dividing by zero.
            int pct = supply > 0 ? (int) (holdings * 100 / supply) : 0;
            fail(serverPlayer, "Founder status requires >50% of LAPIS supply. You hold " + pct + "%. Keep buying. This is not financial advice.");
            return InteractionResult.FAIL;
        }
        // Liquidate at the consensus price, then burn the key and the coin.
        long gameTime = serverLevel.getGameTime();
        int antennas = MarketSyncPacket.countAntennas(serverLevel.getServer());
        // The consensus price is used rather than the personal one. Passing false is consistent
        // because the flag was just checked. Example: 6000 milli-units at 2000 milli gives
        // 6000*2000/1,000,000 = 12 emeralds.
        int price = Market.priceMilli(Market.Ticker.LAPIS, gameTime, market.shocks(), antennas, false);
        int payout = Market.valueEmeralds(holdings, price);
        // Holdings were read above before this zeroing, so removeLapis below still subtracts the
        // original amount.
        Market.setHoldingsMilli(tablet, Market.Ticker.LAPIS, 0);
        Market.setAvgCostMilli(tablet, Market.Ticker.LAPIS, 0);
        Market.setPeakMilli(tablet, Market.Ticker.LAPIS, 0);
        market.removeLapis(holdings);
        market.setRugPulled(serverPlayer.getName().getString());
        // Creative-mode players keep the key.
        if (!serverPlayer.getAbilities().instabuild) {
            key.shrink(1);
        }
        if (payout > 0) {
            serverPlayer.getInventory().placeItemBackInInventory(new ItemStack(Items.EMERALD, payout));
        }
        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        String name = serverPlayer.getName().getString();
        serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("BREAKING: LAPIS rug pulled by " + name + ". Liquidity: gone. Roadmap: gone. " + name + ": gone.")
                        .withStyle(ChatFormatting.DARK_RED), false);
        Market.grant(serverPlayer, "nothing_personal_kid");
        // The client is resynced only after all of the tablet and market changes above.
        NetworkHandler.sendToPlayer(serverPlayer, MarketSyncPacket.gather(serverPlayer, true));
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * The true flag shows the message as an overlay above the hotbar instead of as a chat line.
     */
    private static void fail(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
    }

    /**
     * The same two fixed lines appear for every stack, whatever its data.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.literal("Unlocks the LAPIS treasury. Requires majority conviction.").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.literal("Nothing personal.").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
