/*
 * Tests the stonks terminal end to end. A player places a terminal, holds a tablet in the off hand
 * and trades by sending TradeAssetPacket through NetworkHandler. Results are then read back from
 * the inventory, the tablet's holdings, MarketData's shocks, chat and action-bar lines, and
 * advancements. Holdings, peaks and average costs are in thousandths of a share, as the "1.213
 * GOLM" display shows, and tests set them directly with Market setters to stage a case without
 * trading. Tests that depend on a random roll reseed the level's random right before the trade.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.Market.Shock;
import com.talbetec.emeraldos.Market.Ticker;
import com.talbetec.emeraldos.client.StonksScreen;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.TradeAssetPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class StonksTest {
    /** The first nextDouble of a random seeded with this is 0.006: an overtrading roll that crashes. */
    private static final long CRASHING_SEED = 1840067945267344782L;

    /** The player places a stonks terminal at pos with the main hand. */
    private static BlockPos terminal(TestWorld w, BlockPos pos) {
        // The terminal item goes into the main hand and is placed by using it on pos; returning
        // pos lets a caller place and keep the position in one expression.
        w.hold(EmeraldOS.STONKS_TERMINAL_ITEM.get());
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        return pos;
    }

    /**
     * amount is emeralds to spend on a buy, as the 10 to 9 drop for a 1-emerald EMC trade shows,
     * or TradeAssetPacket.SELL_ALL to sell the whole holding. The packet names the terminal so the
     * server can refuse one out of reach.
     */
    private static void trade(BlockPos pos, Ticker t, int amount) {
        // Every test asserts straight after this call, so the trade must have taken effect by the
        // time it returns.
        NetworkHandler.sendToServer(new TradeAssetPacket(pos, t.id(), amount));
    }

    private static boolean earned(TestWorld w, String advancement) {
        // Looks the advancement up on the server by the mod's namespace and the given path, then
        // asks the player's own progress whether it is complete.
        return w.player.getAdvancements().isDone(
                w.host.server.getAdvancements().get(Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, advancement)));
    }

    private static void tick(TestWorld w, int ticks) {
        for (int i = 0; i < ticks; i++) w.host.server.tick();
    }

    // Job 17
    @Test
    void terminalOpensStonksScreenAndPaysTheNitwitDividend() {
        TestWorld w = new TestWorld();
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        // One whole NITWIT share, which the assert below expects to pay exactly one poisonous
        // potato.
        Market.setHoldingsMilli(w.tablet(), Ticker.NITWIT, 1000);
        // A Minecraft day is 24 000 ticks, so this puts the clock one tick past the first day.
        tick(w, 24_001);
        // A single use of the terminal both opens the screen and pays the dividend.
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        assertInstanceOf(StonksScreen.class, w.host.client.gui.screen());
        assertTrue(w.shown().contains("STONKS TERMINAL(tm) - Emerald Exchange"));
        assertEquals(1, w.count(Items.POISONOUS_POTATO));
    }

    // Job 17: one dividend per game day, only to NITWIT holders
    @Test
    void nitwitDividendPaysOncePerDay() {
        TestWorld w = new TestWorld();
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        ItemStack tablet = w.tablet();
        tick(w, 24_001);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        // No NITWIT is held yet, so this use pays nothing.
        assertEquals(0, w.count(Items.POISONOUS_POTATO));
        Market.setHoldingsMilli(tablet, Ticker.NITWIT, 1000);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        tick(w, 24_000);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        // The count stays at 1 across this use, 24 000 ticks after the use with holdings.
        assertEquals(1, w.count(Items.POISONOUS_POTATO));
        tick(w, 1);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        // One tick later the second potato arrives, so these asserts fix where the next day's
        // dividend begins.
        assertEquals(2, w.count(Items.POISONOUS_POTATO));
    }

    // Job 18
    @Test
    void stonksScreenTradesAtItsTerminal() {
        TestWorld w = new TestWorld();
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 20);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        // Selecting the ticker comes first; the BUY button then trades the selected one.
        w.host.click("GOLM");
        w.host.click("[ BUY 8 ]");
        // 20 - 8 = 12: the BUY button spends exactly 8 emeralds.
        assertEquals(12, w.count(Items.EMERALD));
        assertTrue(Market.getHoldingsMilli(tablet, Ticker.GOLM) > 0);
        assertTrue(w.shown().stream().anyMatch(s -> s.startsWith("You hold: 1.213 GOLM")), w.shown().toString());
        w.host.click("[ SELL ALL ]");
        assertEquals(0, Market.getHoldingsMilli(tablet, Ticker.GOLM));
        // 7.5 em at 6.18 buys 1.213 GOLM; sold at 5.82 that is 7 em, less 1 em gas
        assertEquals(18, w.count(Items.EMERALD));
    }

    // Job 18: reach of 8 blocks to a live terminal, a tablet, LAPIS suspended after the rug
    @Test
    void terminalRefusesOutOfReachNoTabletAndRuggedLapis() {
        TestWorld w = new TestWorld();
        // The terminals at x = 7 and x = 8 sit on either side of the 8-block reach.
        BlockPos near = terminal(w, new BlockPos(7, 0, 0));
        BlockPos far = terminal(w, new BlockPos(8, 0, 0));
        w.give(Items.EMERALD, 10);
        // With no tablet, the tablet check answers first, even for a terminal in reach.
        trade(near, Ticker.EMC, 1);
        assertTrue(w.lastActionBar().startsWith("No Trade Tablet detected"));
        ItemStack tablet = w.tablet();
        trade(far, Ticker.EMC, 1);
        assertTrue(w.lastActionBar().startsWith("TERMINAL OUT OF REACH"));
        // No terminal was placed at this spot, and a missing terminal gets the same reply as a
        // distant one.
        trade(new BlockPos(1, 0, 0), Ticker.EMC, 1);
        assertTrue(w.lastActionBar().startsWith("TERMINAL OUT OF REACH"));
        // None of the refused trades took an emerald.
        assertEquals(10, w.count(Items.EMERALD));
        // The rug pull is set directly, with no Founder's Key.
        MarketData.get(w.level).setRugPulled("Founder");
        trade(near, Ticker.LAPIS, 1);
        assertTrue(w.lastActionBar().startsWith("LAPIS trading suspended"));
        assertEquals(10, w.count(Items.EMERALD));
        // The rug suspends only LAPIS; EMC still trades and takes its 1 emerald.
        trade(near, Ticker.EMC, 1);
        assertEquals(9, w.count(Items.EMERALD));
        assertTrue(Market.getHoldingsMilli(tablet, Ticker.EMC) > 0);
    }

    // Job 18: a 100-emerald buy or sell shocks the ticker and alerts every player
    @Test
    void whalesMoveTheMarketAndAlertEveryone() {
        TestWorld w = new TestWorld();
        ServerPlayer other = w.host.addPlayer("Other");
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        ItemStack tablet = w.tablet();
        // 99 + 100 = 199, exactly enough for the two buys.
        w.give(Items.EMERALD, 199);
        // 99 emeralds is under the whale size, so there is no shock and no alert.
        trade(pos, Ticker.EMC, 99);
        assertTrue(MarketData.get(w.level).shocks().isEmpty());
        trade(pos, Ticker.LAPIS, 100);
        // Holdings are set directly so the sale can be over 100 emeralds without buying first.
        Market.setHoldingsMilli(tablet, Ticker.GOLM, 30_000); // about 170 emeralds
        trade(pos, Ticker.GOLM, TradeAssetPacket.SELL_ALL);
        // Shocks are listed in trade order: a buy pushes the factor up to 1.1 and a sale down to
        // 0.9, each with 1200.
        assertEquals(List.of(new Shock(0, Ticker.LAPIS.id(), 1.1f, 1200, Shock.WHALE_BUY),
                new Shock(0, Ticker.GOLM.id(), 0.9f, 1200, Shock.WHALE_SELL)), MarketData.get(w.level).shocks());
        // The other player's chat has just these two lines, so the 99-emerald trade alerted no
        // one.
        assertEquals(List.of("WHALE ALERT: Player just moved the LAPIS market. Nothing suspicious about that.",
                        "WHALE ALERT: Player just dumped GOLM. Nothing suspicious about that."),
                other.getChatLines().stream().map(c -> c.getString()).toList());
    }

    // Job 18: past freeTradesPerDay a trade may crash its ticker; DIRT is exempt
    @Test
    void overtradingPastTheFreeTradesCrashesTheTicker() {
        TestWorld w = new TestWorld();
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        w.tablet();
        w.give(Items.EMERALD, 10);
        // Each free trade gets the crashing roll, yet none makes a shock, so trades within the
        // daily allowance are not put at risk.
        for (int i = 0; i < EmeraldOSConfig.freeTradesPerDay; i++) {
            w.level.getRandom().setSeed(CRASHING_SEED);
            trade(pos, Ticker.EMC, 1);
        }
        assertTrue(MarketData.get(w.level).shocks().isEmpty());
        w.level.getRandom().setSeed(CRASHING_SEED);
        // The first trade past the allowance still makes no shock when it is on ETF.
        trade(pos, Ticker.ETF, 1);
        assertTrue(MarketData.get(w.level).shocks().isEmpty());
        w.level.getRandom().setSeed(CRASHING_SEED);
        // The same roll on NITWIT crashes it with factor 0.85 for 2400, marked DAY_TRADE, and
        // warns the trader in chat.
        trade(pos, Ticker.NITWIT, 1);
        assertEquals(List.of(new Shock(0, Ticker.NITWIT.id(), 0.85f, 2400, Shock.DAY_TRADE)), MarketData.get(w.level).shocks());
        assertTrue(w.player.getChatLines().stream().anyMatch(c -> c.getString().startsWith("OVERTRADING DETECTED")));
    }

    // Job 18: diamond_hands at half the peak; buy_high_sell_low when sold under the average cost
    @Test
    void drawdownAndLossesEarnTheirAdvancements() {
        TestWorld w = new TestWorld();
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 10);
        // GOLM's price in thousandths with an empty shock list, so no shock moves it.
        int golm = Market.priceMilli(Ticker.GOLM, 0, List.of(), 0, false);
        Market.setHoldingsMilli(tablet, Ticker.GOLM, 1000);
        // The current value is then one thousandth over half the peak, just short of the drawdown.
        Market.setPeakMilli(tablet, Ticker.GOLM, 2 * golm - 1);
        // The EMC trade does not touch GOLM; it is what makes the server check the tablet's
        // holdings again.
        trade(pos, Ticker.EMC, 1);
        assertFalse(earned(w, "diamond_hands"));
        // At exactly half the peak the advancement is earned, so the bound is inclusive.
        Market.setPeakMilli(tablet, Ticker.GOLM, 2 * golm);
        trade(pos, Ticker.EMC, 1);
        assertTrue(earned(w, "diamond_hands"));

        // Selling at exactly the average cost is no loss, so nothing is earned.
        Market.setAvgCostMilli(tablet, Ticker.GOLM, Market.sellPriceMilli(golm, false));
        trade(pos, Ticker.GOLM, TradeAssetPacket.SELL_ALL);
        assertFalse(earned(w, "buy_high_sell_low"));
        // SELL_ALL emptied the holding, so it is restocked for the second sale.
        Market.setHoldingsMilli(tablet, Ticker.GOLM, 1000);
        // An average cost one thousandth above the sale price makes the sale a loss.
        Market.setAvgCostMilli(tablet, Ticker.GOLM, Market.sellPriceMilli(golm, false) + 1);
        trade(pos, Ticker.GOLM, TradeAssetPacket.SELL_ALL);
        assertTrue(earned(w, "buy_high_sell_low"));
    }

    // Job 20
    @Test
    void foundersKeyRugPullsLapis() {
        TestWorld w = new TestWorld();
        ServerPlayer other = w.host.addPlayer("Other");
        BlockPos pos = terminal(w, new BlockPos(2, 0, 0));
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 64);
        // All 64 emeralds go into LAPIS, leaving none in the inventory.
        trade(pos, Ticker.LAPIS, 64);
        long held = Market.getHoldingsMilli(tablet, Ticker.LAPIS);
        // The expected payout is the holding's emerald value at the current LAPIS price, including
        // any shocks.
        int payout = Market.valueEmeralds(held, Market.priceMilli(Ticker.LAPIS, 0, MarketData.get(w.level).shocks(), 0, false));
        assertTrue(payout > 0);
        ItemStack key = w.hold(EmeraldOS.FOUNDERS_KEY.get());
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(MarketData.get(w.level).isRugPulled());
        assertEquals(0, MarketData.get(w.level).lapisTotalMilli());
        assertEquals(0, Market.getHoldingsMilli(tablet, Ticker.LAPIS));
        // The inventory held no emeralds before the rug pull, so its count equals the payout.
        assertEquals(payout, w.count(Items.EMERALD));
        // The key is used up by the rug pull.
        assertTrue(key.isEmpty());
        assertTrue(other.getChatLines().get(0).getString().startsWith("BREAKING: LAPIS rug pulled by Player."));
        assertTrue(earned(w, "nothing_personal_kid"));
    }

    // Job 20: the key needs more than half the LAPIS supply, and works only once
    @Test
    void foundersKeyNeedsAMajorityAndWorksOnce() {
        TestWorld w = new TestWorld();
        MarketData md = MarketData.get(w.level);
        ItemStack tablet = w.tablet();
        ItemStack key = w.hold(EmeraldOS.FOUNDERS_KEY.get());
        // setHoldingsMilli does not change this supply total, so the share is always held against
        // 10 000.
        md.addLapis(10_000);
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(w.lastActionBar().startsWith("Founder status requires >50% of LAPIS supply. You hold 0%."));
        // 5000 of 10 000 is exactly 50%, not more, so it is refused and the key is kept.
        Market.setHoldingsMilli(tablet, Ticker.LAPIS, 5000);
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(w.lastActionBar().contains("You hold 50%."));
        assertFalse(md.isRugPulled());
        assertEquals(1, key.getCount());
        // 5000 of 9999 is just over half, so the same holding now rug pulls.
        md.removeLapis(1);
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(md.isRugPulled());

        Market.setHoldingsMilli(tablet, Ticker.LAPIS, 5000);
        // A fresh key is needed, since the first one was used up.
        w.hold(EmeraldOS.FOUNDERS_KEY.get());
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(w.lastActionBar().startsWith("LAPIS has already been rug pulled"));
        // The refused second rug pull leaves the holding untouched.
        assertEquals(5000, Market.getHoldingsMilli(tablet, Ticker.LAPIS));
    }
}
