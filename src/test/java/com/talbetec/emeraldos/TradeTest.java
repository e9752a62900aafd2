/*
 * Exercises the trade tablet's TradeLink app through TestWorld. Each test sets up chipped
 * villagers with offers, then either opens the app or sends DoTradePacket and ResolveStrikePacket
 * as the client would. It then checks inventory counts, the action-bar line, chat and the
 * refreshed tablet text. Emerald counts carry over from trade to trade within a test, so each
 * count assertion depends on every earlier step. Where a strike or provocation roll matters, the
 * level random is reseeded just before the call that rolls, because any roll in between would
 * shift the sequence.
 */
package com.talbetec.emeraldos;

import static com.talbetec.emeraldos.TestWorld.obedient;
import static com.talbetec.emeraldos.TestWorld.offer;
import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.network.DoTradePacket;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.ResolveStrikePacket;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class TradeTest {
    /**
     * The exact line the tablet shows for a striking employee. The tests click it and check that
     * it disappears, so it must match the app's wording.
     */
    private static final String STRIKE_NOTE = "ON STRIKE - demands: dental. [PAY 5 TO RESOLVE]";

    /** Sends the trade as the tablet does and returns the action-bar line it earned. */
    static String trade(TestWorld w, Villager v, int index) {
        // Goes through the packet path rather than calling trade code directly, so the server-side
        // checks run as in play. Reading the action bar straight after sending returns this
        // trade's line only if the packet is handled before sendToServer returns.
        NetworkHandler.sendToServer(new DoTradePacket(v.getId(), index));
        return w.lastActionBar();
    }

    // job 8
    @Test
    void tradeFromTheDirectory() {
        TestWorld w = new TestWorld();
        w.tablet();
        w.chipped(3, w.player, offer(Items.EMERALD, 5, Items.BREAD, 6));
        w.give(Items.EMERALD, 7);
        w.openApp("TradeLink");
        w.host.click("->");
        assertEquals(6, w.count(Items.BREAD));
        // 7 - 5 leaves 2 because a 5-emerald cost carries no convenience fee; the fee test shows
        // the fee on a cost of 2 but not on 3.
        assertEquals(2, w.count(Items.EMERALD));
        assertTrue(w.lastActionBar().startsWith("Transaction approved."));
        // A fresh offer lists 12 remaining uses in the fee test, so 11 here shows the listing was
        // rebuilt after the trade.
        assertTrue(w.shown().contains("11 left"), "the tablet refreshes");
    }

    // job 8: every refusal takes nothing, and the tablet drops what it can no longer reach
    @Test
    void refusedTradesTakeNothing() {
        TestWorld w = new TestWorld();
        w.tablet();
        w.give(Items.EMERALD, 10);
        MerchantOffer bread = offer(Items.EMERALD, 3, Items.BREAD, 1);
        // Index 1 is a paper offer built with 0 max uses, so it is out of stock from the start,
        // and index 2 does not exist.
        Villager own = obedient(w.chipped(2, w.player, bread,
                new MerchantOffer(new ItemStack(Items.EMERALD, 3), ItemStack.EMPTY, new ItemStack(Items.PAPER), 0)));
        ChipItem.setObedienceOwner(own, w.player.getUUID());
        Villager contracted = w.chipped(3, w.player, bread);
        ChipItem.setObedienceOwner(contracted, UUID.randomUUID());
        ServerPlayer owner = w.host.addPlayer("Owner");
        Villager foreign = w.chipped(4, owner, bread);
        // The owner's network is set closed with no commission, which the test player's tablet
        // meets as PRIVATE NETWORK.
        NetworksData.get(w.level).setSettings(owner.getUUID(), false, 0);
        Villager resisting = w.chipped(5, w.player, bread);
        ChipItem.setProvoked(resisting, true);
        Villager striking = w.chipped(6, w.player, bread);
        ChipItem.startStrike(striking, 1000);
        Villager unchipped = w.villager(7, false, bread);
        w.openApp("TradeLink");

        assertTrue(trade(w, contracted, 0).startsWith("UNDER EXCLUSIVE CONTRACT"));
        assertTrue(trade(w, foreign, 0).startsWith("PRIVATE NETWORK"));
        assertTrue(trade(w, resisting, 0).startsWith("EMPLOYEE NON-COMPLIANT"));
        assertTrue(trade(w, striking, 0).startsWith("EMPLOYEE ON STRIKE"));
        // An index past the end and one below zero both give ERROR 404, so both bounds are
        // checked.
        assertTrue(trade(w, own, 2).startsWith("ERROR 404"));
        assertTrue(trade(w, own, -1).startsWith("ERROR 404"));
        assertTrue(trade(w, own, 1).startsWith("OUT OF STOCK"));
        assertTrue(trade(w, unchipped, 0).startsWith("CONNECTION LOST"));
        assertTrue(w.shown().stream().anyMatch(s -> s.startsWith("Farmer - Employee #" + ChipItem.employeeNumber(own))));
        // Moving own to x 40 takes it out of the tablet's reach; the trade fails and the refreshed
        // listing drops its employee line.
        own.setPos(40, 0, 0);
        assertTrue(trade(w, own, 0).startsWith("CONNECTION LOST"));
        assertTrue(w.shown().stream().noneMatch(s -> s.contains("#" + ChipItem.employeeNumber(own))), "refreshed");
        assertEquals(10, w.count(Items.EMERALD));
        assertEquals(0, w.count(Items.BREAD) + w.count(Items.PAPER));
    }

    // job 8: the convenience fee below its threshold, waived by Premium, never on item costs
    @Test
    void convenienceFeeAppliesBelowThresholdUnlessPremium() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        Villager v = obedient(w.chipped(3, w.player, offer(Items.EMERALD, 2, Items.BREAD, 1),
                offer(Items.EMERALD, 3, Items.PAPER, 1), offer(Items.WHEAT, 1, Items.BOOK, 1)));
        w.give(Items.EMERALD, 10);
        w.give(Items.WHEAT, 5);
        assertTrue(w.openApp("TradeLink").contains("+1 fee - 12 left"));
        assertTrue(trade(w, v, 0).endsWith("(+1 emerald convenience fee)"));
        // 10 - 2 cost - 1 fee = 7.
        assertEquals(7, w.count(Items.EMERALD));
        // A 3-emerald cost draws no fee, so 7 - 3 = 4 and the plain thanks line appears.
        assertTrue(trade(w, v, 1).endsWith("thanks you for your business."));
        assertEquals(4, w.count(Items.EMERALD));
        // The book costs only wheat, so no fee is added: emeralds stay at 4 and wheat drops from 5
        // to 4.
        trade(w, v, 2);
        assertEquals(4, w.count(Items.EMERALD));
        assertEquals(4, w.count(Items.WHEAT));
        // With Premium the same 2-emerald trade carries no fee: 4 - 2 = 2, and bread reaches 2.
        Upgrades.grant(tablet, Upgrades.PREMIUM);
        trade(w, v, 0);
        assertEquals(2, w.count(Items.EMERALD));
        assertEquals(2, w.count(Items.BREAD));
    }

    // job 8: HAGGLE takes a quarter off emerald costs of 2 or more, and may provoke the unruly
    @Test
    void haggledTradesPayLessAndMayProvoke() {
        TestWorld w = new TestWorld();
        w.tablet(Upgrades.PREMIUM, Upgrades.HAGGLE);
        Villager v = w.chipped(3, w.player, offer(Items.EMERALD, 10, Items.BREAD, 1), offer(Items.EMERALD, 2, Items.PAPER, 1));
        Villager loyal = obedient(w.chipped(4, w.player, offer(Items.EMERALD, 10, Items.BREAD, 1)));
        w.give(Items.EMERALD, 30);
        // A quarter of 10 is 2.5 and the listing shows 8, so the discount rounds down to 2.
        assertTrue(w.openApp("TradeLink").contains("pays 8 (haggled)"));
        w.level.getRandom().setSeed(0); // provocation roll (after two voice-pitch rolls) 0.24: calm
        assertTrue(trade(w, v, 0).endsWith("(haggled: paid 8 of 10)"));
        assertEquals(22, w.count(Items.EMERALD));
        w.level.getRandom().setSeed(0);
        // A quarter of 2 rounds down to nothing, so the full 2 is paid with no haggle note: 22 - 2
        // = 20.
        assertTrue(trade(w, v, 1).endsWith("thanks you for your business."));
        assertEquals(20, w.count(Items.EMERALD));
        assertFalse(ChipItem.isResisting(v));
        w.level.getRandom().setSeed(3); // provocation roll 0.071 < 12%
        trade(w, loyal, 0);
        assertFalse(ChipItem.isProvoked(loyal), "obedient staff cannot be provoked");
        w.level.getRandom().setSeed(3);
        trade(w, v, 0);
        assertTrue(ChipItem.isResisting(v));
        assertTrue(w.player.getChatLines().get(0).getString().contains("They are FIGHTING THE CHIP."));
        assertTrue(w.shown().contains("FIGHTING THE CHIP - trades locked. Apply an Obedience Chip(tm)."));
        // 30 - 8 - 2 - 8 - 8 = 4: all four trades went through, including the one that provoked v.
        assertEquals(4, w.count(Items.EMERALD));
    }

    // job 8: a stranger's trade pays the owner's commission, folded into emerald costs or charged apart
    @Test
    void commissionIsChargedAndCreditedToTheOwner() {
        TestWorld w = new TestWorld();
        w.tablet();
        ServerPlayer owner = w.host.addPlayer("Owner");
        NetworksData.get(w.level).setSettings(owner.getUUID(), true, 3);
        Villager v = w.chipped(3, owner, offer(Items.EMERALD, 5, Items.BREAD, 1), offer(Items.WHEAT, 20, Items.EMERALD, 1),
                new MerchantOffer(new ItemStack(Items.WHEAT), new ItemStack(Items.EMERALD, 2), new ItemStack(Items.PAPER), 12));
        w.give(Items.EMERALD, 10);
        w.give(Items.WHEAT, 21);
        w.level.getRandom().setSeed(0); // no strike on the refresh
        assertTrue(trade(w, v, 0).endsWith("(+3 em network commission)"));
        // The commission is folded into the emerald cost: 10 - 5 - 3 = 2.
        assertEquals(2, w.count(Items.EMERALD));
        // This offer costs only wheat, so the 3-emerald commission is charged apart, and 2
        // emeralds cannot cover it.
        assertTrue(trade(w, v, 1).startsWith("TRANSACTION DECLINED"));
        w.give(Items.EMERALD, 2);
        assertTrue(trade(w, v, 2).startsWith("TRANSACTION DECLINED"), "2 em cost + 3 em commission");
        // Neither decline took anything: wheat stays at 21 and emeralds at 2 + 2 = 4.
        assertEquals(21, w.count(Items.WHEAT));
        assertEquals(4, w.count(Items.EMERALD));
        w.level.getRandom().setSeed(0);
        trade(w, v, 1);
        // 21 - 20 leaves 1 wheat; emeralds go 4 - 3 commission + 1 received = 2.
        assertEquals(1, w.count(Items.WHEAT));
        assertEquals(2, w.count(Items.EMERALD));
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.TRADE_TABLET.get()));
        owner.useItem(InteractionHand.MAIN_HAND);
        // The owner collects 3 from each of the two commissioned trades that went through, 6 in
        // all.
        assertTrue(owner.getChatLines().get(0).getString().startsWith("Network commission payout: 6 emeralds."));
    }

    // job 9
    @Test
    void strikingEmployeeReturnsForFiveEmeralds() {
        TestWorld w = new TestWorld();
        w.tablet();
        Villager v = w.chipped(3, w.player, offer(Items.EMERALD, 3, Items.BREAD, 1));
        w.give(Items.EMERALD, 7);
        w.level.getRandom().setSeed(5121); // strike roll 0.006 < 3%, then 0.63
        w.openApp("TradeLink");
        assertTrue(ChipItem.isOnStrike(v));
        w.host.click(STRIKE_NOTE);
        assertFalse(ChipItem.isOnStrike(v));
        // The strike costs 5 to resolve: 7 - 5 = 2.
        assertEquals(2, w.count(Items.EMERALD));
        assertTrue(w.lastActionBar().startsWith("Labor dispute resolved."));
        assertFalse(w.shown().contains(STRIKE_NOTE));
    }

    // job 9: only non-obedient staff strike; too few emeralds takes nothing; no strike, no charge
    @Test
    void strikeRulesAndFailedNegotiation() {
        TestWorld w = new TestWorld();
        w.tablet();
        Villager loyal = obedient(w.chipped(2, w.player));
        Villager v = w.chipped(3, w.player);
        w.give(Items.EMERALD, 4);
        w.level.getRandom().setSeed(5203); // two strike rolls under 3%
        w.openApp("TradeLink");
        assertFalse(ChipItem.isOnStrike(loyal));
        assertTrue(ChipItem.isOnStrike(v));
        // Four emeralds fall short of the 5-emerald cost, so negotiation fails and v stays on
        // strike.
        w.host.click(STRIKE_NOTE);
        assertTrue(w.lastActionBar().startsWith("NEGOTIATION FAILED"));
        assertTrue(ChipItem.isOnStrike(v));
        w.give(Items.EMERALD, 1);
        NetworkHandler.sendToServer(new ResolveStrikePacket(loyal.getId()));
        // No charge for a villager not on strike: the 4 left after the failed negotiation plus the
        // 1 given make 5.
        assertEquals(5, w.count(Items.EMERALD));
    }
}
