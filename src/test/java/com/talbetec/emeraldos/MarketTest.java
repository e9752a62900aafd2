/*
 * Tests the market in two ways: full TestWorld scenarios that send InvestPacket and AutoSellPacket
 * as the tablet would and then check emeralds, EMC balances and action-bar text, and direct calls
 * into Market for the price math. World events (a golem killed, a wandering trader arriving,
 * raiders joining a raid) must add Shock records to MarketData, and those shocks feed back into
 * the prices. The price helper fixes the trailing arguments so the plain price can be compared
 * with a shocked one.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.Market.Shock;
import com.talbetec.emeraldos.Market.Ticker;
import com.talbetec.emeraldos.network.AutoSellPacket;
import com.talbetec.emeraldos.network.InvestPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class MarketTest {
    /**
     * Passes 0 and false as the trailing arguments; the LAPIS floor check below passes true in
     * their place.
     */
    private static int price(Ticker t, long time, Shock... shocks) {
        return Market.priceMilli(t, time, List.of(shocks), 0, false);
    }

    // Job 11
    @Test
    void investmentsBuyAndSellEmcFromTheTablet() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet(Upgrades.PRO);
        w.give(Items.EMERALD, 20);
        w.openApp("Investments");
        // Buying 16 of the 20 emeralds leaves 4.
        w.host.click("[ BUY 16 ]");
        assertEquals(4, w.count(Items.EMERALD));
        assertEquals(16_000_000L / price(Ticker.EMC, 0), Upgrades.getEmcMilli(tablet)); // 3.200 EMC at 5 em
        w.host.click("[ SELL ALL ]");
        assertEquals(0, Upgrades.getEmcMilli(tablet));
        // Selling at the same time 0 pays the 16 back less the configured exit fee.
        assertEquals(4 + 16 - Upgrades.FEE, w.count(Items.EMERALD));
    }

    // Job 11: PRO only, 1..999 emeralds, enough emeralds, a position to sell; the fee never pays out less than 0
    @Test
    void investmentsRefuseWhatTheRulesForbid() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 10);
        // The tablet has no PRO yet, so the packet is dropped without any message.
        NetworkHandler.sendToServer(new InvestPacket(8));
        assertEquals(10, w.count(Items.EMERALD));
        assertTrue(w.player.getActionBarLines().isEmpty());

        Upgrades.grant(tablet, Upgrades.PRO);
        // 1000 and 0 fall outside 1..999 and are also dropped silently, unlike the refusal for too
        // few emeralds just below.
        NetworkHandler.sendToServer(new InvestPacket(1000));
        NetworkHandler.sendToServer(new InvestPacket(0));
        assertEquals(10, w.count(Items.EMERALD));
        assertTrue(w.player.getActionBarLines().isEmpty());
        // 11 is in range but more than the 10 held, so it is refused with a message.
        NetworkHandler.sendToServer(new InvestPacket(11));
        assertTrue(w.lastActionBar().startsWith("INVESTMENT DECLINED"));
        assertEquals(10, w.count(Items.EMERALD));
        NetworkHandler.sendToServer(new InvestPacket(InvestPacket.SELL_ALL));
        assertTrue(w.lastActionBar().startsWith("No position to sell"));

        // Fifty ticks bring the game time to 50, which is the sell time recorded below.
        for (int i = 0; i < 50; i++) w.host.server.tick();
        Upgrades.setEmcMilli(tablet, 100); // worth half an emerald, less than the exit fee
        NetworkHandler.sendToServer(new InvestPacket(InvestPacket.SELL_ALL));
        assertEquals(0, Upgrades.getEmcMilli(tablet));
        // Payout minus fee is clamped at zero, so no emeralds are added or taken, yet the position
        // is cleared and the sell time still stamped.
        assertEquals(10, w.count(Items.EMERALD));
        assertEquals(50, Market.getFomoSellTime(tablet, Ticker.EMC));
    }

    // Job 12
    @Test
    void autoSellSellsEverythingSellableInRange() {
        TestWorld w = new TestWorld();
        // The villager buys 20 wheat for 1 emerald; 50 wheat allow two trades and leave 10, too
        // few for a third.
        TestWorld.obedient(w.chipped(3, w.player, TestWorld.offer(Items.WHEAT, 20, Items.EMERALD, 1)));
        w.tablet(Upgrades.PRO);
        w.give(Items.WHEAT, 50);
        w.openApp("AutoSell");
        assertEquals(2, w.count(Items.EMERALD));
        assertEquals(10, w.count(Items.WHEAT));
        assertTrue(w.lastActionBar().startsWith("AUTO-SELL complete: 2 trades, +2 emeralds"));
    }

    // Job 12: skips resisting, striking and private foreign staff and two-cost offers; stops at stock
    @Test
    void autoSellSkipsWhoItMustAndStopsAtStock() {
        TestWorld w = new TestWorld();
        MerchantOffer wheat = TestWorld.offer(Items.WHEAT, 20, Items.EMERALD, 1);
        // A provoked (resisting) villager is skipped, which the unchanged use count of its offer
        // confirms.
        ChipItem.setProvoked(w.chipped(2, w.player, wheat), true);
        ChipItem.startStrike(w.chipped(3, w.player, TestWorld.offer(Items.WHEAT, 20, Items.EMERALD, 1)), 1000);
        ServerPlayer rival = w.host.addPlayer("Rival");
        // The rival's network is set to private, so the rival's chipped villager must be skipped.
        NetworksData.get(w.level).setSettings(rival.getUUID(), false, 0);
        w.chipped(4, rival, TestWorld.offer(Items.WHEAT, 20, Items.EMERALD, 1));
        // The first offer needs paper as a second cost and is skipped even though paper is held;
        // the second has one use, so exactly one trade of 20 wheat for 3 emeralds happens, giving
        // 3 emeralds and 80 wheat.
        w.chipped(5, w.player,
                new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.PAPER), new ItemStack(Items.EMERALD), 12),
                new MerchantOffer(new ItemStack(Items.WHEAT, 20), ItemStack.EMPTY, new ItemStack(Items.EMERALD, 3), 1));
        w.tablet(Upgrades.PRO);
        w.give(Items.WHEAT, 100);
        w.give(Items.PAPER, 10);
        NetworkHandler.sendToServer(new AutoSellPacket());
        assertEquals(3, w.count(Items.EMERALD));
        assertEquals(80, w.count(Items.WHEAT));
        assertEquals(10, w.count(Items.PAPER));
        assertEquals(0, wheat.getUses());
        // With that single use spent, a second run finds nothing.
        NetworkHandler.sendToServer(new AutoSellPacket());
        assertTrue(w.lastActionBar().startsWith("AUTO-SELL: nothing sellable found"));
    }

    // Job 19
    @Test
    void worldEventsShockTheirTickers() {
        TestWorld w = new TestWorld();
        MarketData md = MarketData.get(w.level);
        IronGolem golem = EntityType.IRON_GOLEM.create(w.level);
        w.level.addFreshEntity(golem);
        // The golem is killed by the player; the wandering trader's arrival adds the second shock.
        golem.hurt(new DamageSource(w.player), 1000);
        w.level.addFreshEntity(EntityType.WANDERING_TRADER.create(w.level));
        assertEquals(List.of(new Shock(0, Ticker.GOLM.id(), 0.7f, 2400, Shock.GOLEM_DEATH),
                new Shock(0, Ticker.LAPIS.id(), 1.6f, 3600, Shock.TRADER_ARRIVED)), md.shocks());
        // The GOLM price at time 0 must equal the base times 0.7, to within 1 milli.
        assertEquals((int) (price(Ticker.GOLM, 0) * 0.7), Market.priceMilli(Ticker.GOLM, 0, md.shocks(), 0, false), 1);
    }

    // Job 19: raiders of an active raid dip the whole market, at most once per 6000 ticks
    @Test
    void raidShockKeepsItsCooldown() {
        TestWorld w = new TestWorld();
        MarketData md = MarketData.get(w.level);
        // After 6000 ticks the first active raider does not count, since the stored time 0 is
        // still inside the cooldown.
        for (int i = 0; i < 6000; i++) w.host.server.tick();
        raider(w, true); // 6000 ticks after the stored 0: still within the cooldown
        w.host.server.tick();
        // At tick 6001 a raider outside a raid is ignored, so the list stays empty.
        raider(w, false);
        assertTrue(md.shocks().isEmpty());
        // The first active raider at 6001 adds the shock; the second in the same tick is blocked
        // by the fresh cooldown, so only one is stored.
        raider(w, true);
        raider(w, true);
        assertEquals(List.of(new Shock(6001, Shock.MARKET_WIDE, 0.75f, 6000, Shock.RAID)), md.shocks());
    }

    private static void raider(TestWorld w, boolean activeRaid) {
        Raider raider = EntityType.PILLAGER.create(w.level);
        raider.setActiveRaid(activeRaid);
        w.level.addFreshEntity(raider);
    }

    // Prices: half-life decay, market-wide shocks, DIRT ignoring shocks, the LAPIS post-rug floor
    @Test
    void shocksDecayByHalfLifeAndHitOnlyTheirTicker() {
        Shock golemDeath = new Shock(1000, Ticker.GOLM.id(), 0.7f, 2400, Shock.GOLEM_DEATH);
        // At its start tick the shock applies its full factor of 0.7.
        assertEquals(0.7, price(Ticker.GOLM, 1000, golemDeath) / (double) price(Ticker.GOLM, 1000), 0.001);
        // One half-life later (1000 + 2400 = 3400) the 30% dip is halved to 15%, giving 0.85.
        assertEquals(0.85, price(Ticker.GOLM, 3400, golemDeath) / (double) price(Ticker.GOLM, 3400), 0.001);
        // A shock tied to GOLM leaves EMC untouched.
        assertEquals(price(Ticker.EMC, 3400), price(Ticker.EMC, 3400, golemDeath));

        Shock raid = new Shock(0, Shock.MARKET_WIDE, 0.75f, 6000, Shock.RAID);
        assertEquals(0.75, price(Ticker.VBN, 0, raid) / (double) price(Ticker.VBN, 0), 0.001);
        // ETF ignores both a market-wide shock and one tied to itself.
        assertEquals(price(Ticker.ETF, 0), price(Ticker.ETF, 0, raid, new Shock(0, Ticker.ETF.id(), 3f, 100, Shock.WHALE_BUY)));

        // With true passed, a 5x LAPIS shock still prices at the 10 milli floor.
        assertEquals(10, Market.priceMilli(Ticker.LAPIS, 0, List.of(new Shock(0, Ticker.LAPIS.id(), 5f, 100, Shock.TRADER_ARRIVED)), 0, true));
        // A near-zero factor is held up by the same 10 milli floor.
        assertEquals(10, price(Ticker.NITWIT, 0, new Shock(0, Ticker.NITWIT.id(), 0.0001f, 100, Shock.WHALE_SELL)));
    }

    // Prices: the big-holder walk (over 64 emeralds, not DIRT) and the ramp after selling out
    @Test
    void personalPriceWalksBigHoldersAndRampsAfterSelling() {
        // 12,800 milli EMC at 5 emeralds each is exactly 64 emeralds, not over, so the price is
        // unchanged.
        int base = price(Ticker.EMC, 0); // 5 em: 12.8 EMC is worth 64
        assertEquals(base, Market.personalPriceMilli(Ticker.EMC, 0, List.of(), 0, false, 12_800, 0));
        // Just above 64 emeralds the ratio must match 12 steps, each either 0.98 or 1.02; the loop
        // accepts any count of down steps from 0 to 12.
        double ratio = Market.personalPriceMilli(Ticker.EMC, 0, List.of(), 0, false, 13_000, 0) / (double) base;
        boolean walked = false;
        for (int down = 0; down <= 12; down++) walked |= Math.abs(ratio - Math.pow(0.98, down) * Math.pow(1.02, 12 - down)) < 0.001;
        assertTrue(walked, "ratio " + ratio);
        int dirt = price(Ticker.ETF, 0);
        // ETF holdings are not walked, however large.
        assertEquals(dirt, Market.personalPriceMilli(Ticker.ETF, 0, List.of(), 0, false, 1_000_000, 0));

        int later = price(Ticker.EMC, 5000);
        // With 1000 as the last argument the price is raised 1.2x at time 5000 and 1.4x at time
        // 30,000, each to within 1 milli.
        assertEquals(later * 1.2, Market.personalPriceMilli(Ticker.EMC, 5000, List.of(), 0, false, 0, 1000), 1);
        int much = price(Ticker.EMC, 30_000);
        assertEquals(much * 1.4, Market.personalPriceMilli(Ticker.EMC, 30_000, List.of(), 0, false, 0, 1000), 1);
    }

    // Prices: buy and sell spreads with their floors; addShock prunes shocks past 10 half-lives
    @Test
    void spreadsAndShockPruning() {
        // The buy spread is +3%, or +6% with the flag; selling uses the same spreads downward.
        assertEquals(1030, Market.buyPriceMilli(1000, false));
        assertEquals(1060, Market.buyPriceMilli(1000, true));
        assertEquals(970, Market.sellPriceMilli(1000, false));
        assertEquals(940, Market.sellPriceMilli(1000, true));
        // 5 milli with +6% would round to 5, but the buy price has a floor of 10; the sell floor
        // is 1.
        assertEquals(10, Market.buyPriceMilli(5, true));
        assertEquals(1, Market.sellPriceMilli(1, true));

        MarketData md = new MarketData();
        Shock old = new Shock(0, Ticker.EMC.id(), 2f, 100, Shock.WHALE_BUY);
        Shock mid = new Shock(1000, Ticker.EMC.id(), 2f, 100, Shock.WHALE_BUY);
        Shock last = new Shock(1001, Ticker.EMC.id(), 2f, 100, Shock.WHALE_BUY);
        // Ten half-lives of 100 ticks is 1000: at 1000 the first shock is exactly 1000 ticks old
        // and kept, while adding one at 1001 makes it older than that and prunes it.
        md.addShock(old);
        md.addShock(mid);
        assertEquals(List.of(old, mid), md.shocks());
        md.addShock(last);
        assertEquals(List.of(mid, last), md.shocks());
    }
}
