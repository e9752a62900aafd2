package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.EmeraldOSConfig;
import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.MarketData;
import com.talbetec.emeraldos.Upgrades;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client -> Server: place a buy/sell order at a Stonks Terminal.
 * <p>
 * Everything consequential is re-derived server-side here: the player must be
 * within reach of the terminal and holding a tablet, the price is
 * the SERVER'S price (see {@link Market}), and emerald costs are actually
 * removed from the player's inventory. The client only chooses what to trade
 * and how much.
 */
public class TradeAssetPacket {
    /** amount sentinel meaning "sell the entire position". */
    public static final int SELL_ALL = -1;

    /**
     * Whale thresholds: a single-shot move of 100+ emeralds broadcasts a
     * server-wide whale alert and spikes the ticker (+10% / -10%).
     */
    private static final int WHALE_BUY_EMERALDS = 100;
    private static final int WHALE_SELL_EMERALDS = 100;

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeAssetPacket> STREAM_CODEC =
        StreamCodec.of((buf, p) -> p.encode(buf), buf -> new TradeAssetPacket(buf));

    private final BlockPos terminalPos;
    private final byte tickerId;
    /** buy: emerald amount to spend (1..999). sell: SELL_ALL. */
    private final int amount;

    public TradeAssetPacket(BlockPos terminalPos, byte tickerId, int amount) {
        this.terminalPos = terminalPos;
        this.tickerId = tickerId;
        this.amount = amount;
    }

    /**
     * The read order must match encode: position, byte id, then varint amount.
     */
    public TradeAssetPacket(FriendlyByteBuf buf) {
        this.terminalPos = buf.readBlockPos();
        this.tickerId = buf.readByte();
        this.amount = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBlockPos(terminalPos);
        buf.writeByte(tickerId);
        buf.writeVarInt(amount);
    }

    public void handle(CustomPayloadEvent.Context ctx) {
        // Packets without a server player sender are ignored.
        if (!(ctx.getSender() instanceof ServerPlayer player)) return;
        execute(player);
    }

    private void execute(ServerPlayer player) {
        Market.Ticker t = Market.Ticker.byId(tickerId);
        // Unknown ticker ids are dropped silently.
        if (t == null) return;

        // Reachability: must be near the advertised terminal on a live terminal block.
        double dist = player.distanceToSqr(terminalPos.getX() + 0.5, terminalPos.getY() + 0.5, terminalPos.getZ() + 0.5);
        // The squared distance is measured from the block centre, so 8 * 8 means at most 8 blocks
        // away. The block must still be a terminal, because the position comes from the client.
        if (dist > 8 * 8 || !player.level().getBlockState(terminalPos).is(EmeraldOS.STONKS_TERMINAL.get())) {
            fail(player, "TERMINAL OUT OF REACH - please stand at a Stonks Terminal(tm) to trade.");
            return;
        }

        // Portfolio access: requires a Trade Tablet. No tablet, no gains.
        ItemStack tablet = Upgrades.findTablet(player);
        if (tablet.isEmpty()) {
            fail(player, "No Trade Tablet detected. Your portfolio lives on your tablet(tm). Synergy.");
            return;
        }

        ServerLevel level = player.level();
        long gt = level.getGameTime();
        MarketData md = MarketData.get(level);
        int antennaCount = MarketSyncPacket.countAntennas(level.getServer());
        boolean pro = Upgrades.has(tablet, "emeraldos_pro");
        boolean rugged = md.isRugPulled();
        // The base price is computed once per packet and shared by both the buy and sell paths.
        int mid = Market.priceMilli(t, gt, md.shocks(), antennaCount, rugged);

        if (amount == SELL_ALL) {
            sell(player, tablet, t, level, md, gt, antennaCount, rugged, mid, pro);
        } else if (amount > 0 && amount <= 999) {
            buy(player, tablet, t, level, md, gt, antennaCount, rugged, mid, pro);
        }
    }

    /** Spend emeralds to buy into the ticker: the long side of the spread / margin / gas. */
    private void buy(ServerPlayer player, ItemStack tablet, Market.Ticker t, ServerLevel level, MarketData md,
                     long gt, int antennaCount, boolean rugged, int mid, boolean pro) {
        if (rugged && t == Market.Ticker.LAPIS) {
            fail(player, "LAPIS trading suspended pending 'investigation'. The founder sends his regards.");
            return;
        }

        Inventory inv = player.getInventory();
        int available = countEmeralds(inv);
        if (available < amount) {
            fail(player, "ORDER REJECTED - insufficient emeralds. Dollar-cost average harder.");
            return;
        }
        // Emeralds leave the inventory before any pricing runs. The count check above guarantees
        // removeEmeralds can take the full amount.
        removeEmeralds(inv, amount);

        // Non-pro tablets pay a 0.5 emerald network fee per buy.
        long spendMilli = amount * 1000L - (pro ? 0L : Market.NETWORK_FEE_MILLI);
        // Since execute only passes 1..999, spendMilli is at least 500, so this floor never
        // triggers on that path.
        if (spendMilli < 0) spendMilli = 0;

        // Buy into the panicked price too if the FOMO-sell cooldown is live.
        long existing = Market.getHoldingsMilli(tablet, t);
        long fomo = Market.getFomoSellTime(tablet, t);
        int personal = Market.personalPriceMilli(t, gt, md.shocks(), antennaCount, rugged, existing, fomo);
        int buyPrice = Market.buyPriceMilli(personal, pro);
        // Units are thousandths. For example, a 10 emerald non-pro buy gives spendMilli 9500, and
        // at buyPrice 2000 (2.00 em) that buys 9500 * 1000 / 2000 = 4750, or 4.750 units.
        long bought = spendMilli * 1000L / buyPrice;

        // Blend the weighted-average cost so P&L stays correct across multiple buys.
        int oldAvg = Market.getAvgCostMilli(tablet, t);
        long newHolds = existing + bought;
        // This is a weighted average that truncates. For example, 4000 held at 2000 plus 4750
        // bought at 3000 gives 22,250,000 / 8750 = 2542. The fallback to buyPrice covers the case
        // where nothing ends up held.
        int newAvg = newHolds > 0 ? (int) ((existing * oldAvg + bought * buyPrice) / newHolds) : buyPrice;
        Market.setHoldingsMilli(tablet, t, newHolds);
        Market.setAvgCostMilli(tablet, t, newAvg);
        // Peak tracks the base price, not the personal FOMO price.
        Market.setPeakMilli(tablet, t, Math.max(Market.getPeakMilli(tablet, t), mid));
        Market.setFomoSellTime(tablet, t, 0L);

        if (t == Market.Ticker.LAPIS) md.addLapis(bought);

        // Whale detection: a single 100+ emerald buy-in shocks the
        // ticker up 10% for ~1 minute and broadcasts a server-wide alert with
        // the buyer's name. The trade already executed; this is the free flex.
        if (amount >= WHALE_BUY_EMERALDS) {
            md.addShock(new Market.Shock(gt, t.id(), 1.10f, 1200, Market.Shock.WHALE_BUY));
            broadcast(level, ChatFormatting.AQUA, "WHALE ALERT: " + player.getName().getString()
                + " just moved the " + t.symbol() + " market. Nothing suspicious about that.");
        }

        registerTradeAndMaybeCrash(player, tablet, level, md, gt, t);
        afterTrade(player, tablet, gt, md, antennaCount, rugged);

        player.sendSystemMessage(Component.literal(String.format(
            "Bought %.3f %s at %.2f em/unit%s. This is not financial advice. It is a block.",
            bought / 1000.0, t.symbol(), buyPrice / 1000.0, pro ? "" : " (incl. 0.5em network fee)"))
            .withStyle(ChatFormatting.GREEN), true);
    }

    /** Liquidate a position back into emerald items: the short side of the spread / margin / gas. */
    private void sell(ServerPlayer player, ItemStack tablet, Market.Ticker t, ServerLevel level, MarketData md,
                      long gt, int antennaCount, boolean rugged, int mid, boolean pro) {
        long holds = Market.getHoldingsMilli(tablet, t);
        if (holds <= 0) {
            fail(player, "No " + t.symbol() + " position to sell. You cannot paper-hand what you do not own.");
            return;
        }

        int avg = Market.getAvgCostMilli(tablet, t);
        int personal = Market.personalPriceMilli(t, gt, md.shocks(), antennaCount, rugged, holds,
            Market.getFomoSellTime(tablet, t));
        int sellPrice = Market.sellPriceMilli(personal, pro);
        int proceeds = Market.valueEmeralds(holds, sellPrice);
        // The flat fee can take a small position to nothing. Proceeds of 1 pay out 0, and then no
        // emerald item is given.
        int payout = Math.max(0, proceeds - Market.GAS_EMERALDS);  // ~1 emerald network fee on the sell

        // Selling always closes the whole position. Partial sells are not supported, and all
        // per-ticker tablet state is cleared.
        Market.setHoldingsMilli(tablet, t, 0L);
        Market.setAvgCostMilli(tablet, t, 0);
        Market.setPeakMilli(tablet, t, 0);
        // The sell time is stored here and read by personalPriceMilli on later trades. A buy
        // clears it back to 0.
        Market.setFomoSellTime(tablet, t, gt);   // arm the FOMO-buy cooldown

        if (t == Market.Ticker.LAPIS) md.removeLapis(holds);

        if (payout > 0) {
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.EMERALD, payout));
        }

        // Whale detection: dumping a 100+ emerald position crashes
        // the ticker 10% and broadcasts a server-wide "nothing suspicious" alert.
        // Mirrors the buy-side whale above; the liquidation already executed.
        if (proceeds >= WHALE_SELL_EMERALDS) {
            md.addShock(new Market.Shock(gt, t.id(), 0.90f, 1200, Market.Shock.WHALE_SELL));
            broadcast(level, ChatFormatting.AQUA, "WHALE ALERT: " + player.getName().getString()
                + " just dumped " + t.symbol() + ". Nothing suspicious about that.");
        }

        // A zero average means no recorded cost, so the sale is not counted as selling low.
        if (avg > 0 && sellPrice < avg) Market.grant(player, "buy_high_sell_low");

        registerTradeAndMaybeCrash(player, tablet, level, md, gt, t);
        afterTrade(player, tablet, gt, md, antennaCount, rugged);

        player.sendSystemMessage(Component.literal("Position closed: +" + payout
            + " emeralds (after 1em gas). There is no gas.").withStyle(ChatFormatting.GREEN), true);
    }

    /** Counts the tablet's trades per in-game day; past the configured free trades,
     *  each further trade has a growing chance to crash the traded ticker. */
    public static void registerTradeAndMaybeCrash(ServerPlayer player, ItemStack tablet, ServerLevel level,
                                                  MarketData md, long gt, Market.Ticker t) {
        // A day is 24000 game ticks, so gt 50000 falls on day 2. The count resets whenever the
        // stored day differs.
        long day = gt / 24000L;
        long lastDay = Market.getTabletLong(tablet, Market.TRADE_DAY_KEY);
        int trades = Market.getTabletInt(tablet, Market.TRADE_COUNT_KEY);
        if (lastDay != day) {
            trades = 0;
            Market.setTabletLong(tablet, Market.TRADE_DAY_KEY, day);
        }
        trades++;
        Market.setTabletInt(tablet, Market.TRADE_COUNT_KEY, trades);

        int free = EmeraldOSConfig.freeTradesPerDay;

        // The ETF is exempt from the overtrading penalty.
        if (t != Market.Ticker.ETF && trades > free) {
            // Each trade past the allowance adds 6%, and the chance is capped at 50% from the
            // ninth extra trade on. For example, with free = 5, the sixth trade has 0.06 and the
            // fourteenth has min(0.50, 0.54) = 0.50.
            double prob = Math.min(0.50, 0.06 * (trades - free));
            if (level.getRandom().nextDouble() < prob) {
                // The market notices your enthusiasm: -15% shock on this ticker, ~2 min.
                md.addShock(new Market.Shock(gt, t.id(), 0.85f, 2400, Market.Shock.DAY_TRADE));
                player.sendSystemMessage(Component.literal("OVERTRADING DETECTED. The market has noticed your enthusiasm. "
                    + t.symbol() + " -15%.").withStyle(ChatFormatting.RED), false);
            }
        }
    }

    /** Refresh drawdown tracking and push the new state to the client. */
    private static void afterTrade(ServerPlayer player, ItemStack tablet, long gt,
                                   MarketData md, int antennaCount, boolean rugged) {
        MarketSyncPacket.checkDrawdown(player, tablet, gt, md.shocks(), antennaCount, rugged);
        NetworkHandler.sendToPlayer(player, MarketSyncPacket.gather(player, true));
    }

    private static void fail(ServerPlayer player, String msg) {
        player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
    }

    /** Server-wide broadcast to every player, used for whale alerts. */
    private static void broadcast(ServerLevel level, ChatFormatting color, String msg) {
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(msg).withStyle(color), false);
    }

    private static int countEmeralds(Inventory inv) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.EMERALD)) n += s.getCount();
        }
        return n;
    }

    private static void removeEmeralds(Inventory inv, int amount) {
        int left = amount;
        // Slots are drained in index order and the loop stops once the amount is covered.
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.is(Items.EMERALD)) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
    }
}
