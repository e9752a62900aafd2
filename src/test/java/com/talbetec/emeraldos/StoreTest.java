/*
 * Tests the Store app's upgrade ladder and the PRO-only My Network settings. Upgrades are bought
 * either by clicking the Store's price buttons through the host or by sending BuyUpgradePacket,
 * and the server's reply is read from the last action-bar line. The prices the clicks show are 16
 * for Search, 32 for Premium, 64 for PRO and 128 for Haggle. Commission tests build a second
 * player and run a trade for them, then check that the owner is paid.
 */
package com.talbetec.emeraldos;

import static com.talbetec.emeraldos.TestWorld.offer;
import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.network.BuyUpgradePacket;
import com.talbetec.emeraldos.network.DoTradePacket;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.NetworkSettingsPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.network.CustomPayloadEvent;
import org.junit.jupiter.api.Test;

class StoreTest {
    static String buy(TestWorld w, String upgrade) {
        // Reads the action bar right after sending, so the reply must be there once the send
        // returns.
        NetworkHandler.sendToServer(new BuyUpgradePacket(upgrade));
        return w.lastActionBar();
    }

    // job 10
    @Test
    void storeSellsSearchForEmeralds() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 20);
        w.openApp("Store");
        w.host.click("16 em - BUY");
        assertTrue(Upgrades.has(tablet, Upgrades.SEARCH));
        // Search costs 16: 20 - 16 = 4.
        assertEquals(4, w.count(Items.EMERALD));
        assertTrue(w.lastActionBar().startsWith("Search unlocked."));
        assertTrue(w.shown().contains("OWNED"));
    }

    // job 10: tiers in order, never twice, never on credit, never without a tablet
    @Test
    void upgradeLadderRules() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        w.give(Items.EMERALD, 200);
        // Both refusals come before any payment; the final count of 104 has none of them charged.
        assertTrue(buy(w, Upgrades.PRO).startsWith("PRO requires Premium."));
        assertTrue(buy(w, Upgrades.HAGGLE).startsWith("HAGGLE requires PRO."));
        // The PRO price button is not drawn until Premium is owned.
        assertFalse(w.openApp("Store").contains("64 em - BUY"));
        w.host.click("32 em - BUY");
        // Premium then PRO: 200 - 32 - 64 = 104.
        w.host.click("64 em - BUY");
        assertTrue(Upgrades.has(tablet, Upgrades.PRO));
        assertEquals(104, w.count(Items.EMERALD));
        // Haggle costs 128, more than the 104 left, so the purchase is declined and nothing is
        // taken.
        w.host.click("128 em - BUY");
        assertTrue(w.lastActionBar().startsWith("PURCHASE DECLINED"));
        assertFalse(Upgrades.has(tablet, Upgrades.HAGGLE));
        assertTrue(buy(w, Upgrades.PREMIUM).startsWith("Already owned."));
        // With the off hand emptied, even the unowned Search is refused for the missing tablet.
        w.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertTrue(buy(w, Upgrades.SEARCH).startsWith("No tablet detected."));
        assertEquals(104, w.count(Items.EMERALD));
    }

    // job 14
    @Test
    void myNetworkCommissionIsPaidOnTheOwnersNextSync() {
        TestWorld w = new TestWorld();
        // My Network needs PRO, which in turn needs Premium.
        w.tablet(Upgrades.PREMIUM, Upgrades.PRO);
        // The owner's villager sells 1 bread for 5 emeralds.
        Villager v = w.chipped(3, w.player, offer(Items.EMERALD, 5, Items.BREAD, 1));
        w.openApp("My Network");
        // The commission starts at 0, so one press sets it to 10.
        w.host.click("[+10]");
        assertTrue(w.shown().contains("10 em/trade"));
        ServerPlayer stranger = w.host.addPlayer("Stranger");
        stranger.getInventory().add(new ItemStack(Items.EMERALD, 20));
        // The packet is handled with a context for the stranger, so it is the stranger who trades.
        new DoTradePacket(v.getId(), 0).handle(new CustomPayloadEvent.Context(stranger));
        // 20 - 5 - 10 = 5: the buyer pays the price plus the owner's commission.
        assertEquals(5, stranger.getInventory().getItem(0).getCount());
        w.openTablet();
        w.openTablet();
        assertEquals(10, w.count(Items.EMERALD));
        // The chat holds a single payout line, so the commission is paid once, not once per
        // opening.
        assertEquals(List.of("Network commission payout: 10 emeralds. Passive income. The org chart thanks you."),
                w.player.getChatLines().stream().map(c -> c.getString()).toList());
    }

    // job 14: PRO only; the commission is clamped by the client and the server; going private
    @Test
    void networkSettingsRules() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet(Upgrades.PREMIUM);
        NetworksData networks = NetworksData.get(w.level);
        NetworkHandler.sendToServer(new NetworkSettingsPacket(false, 5));
        assertTrue(w.lastActionBar().startsWith("PRO required."));
        // The refusal leaves the defaults in place: public, with no commission.
        assertTrue(networks.getSettings(w.player.getUUID()).publicNetwork);
        assertEquals(0, networks.getSettings(w.player.getUUID()).commission);

        Upgrades.grant(tablet, Upgrades.PRO);
        w.openApp("My Network");
        // The server clamps a negative commission up to 0.
        NetworkHandler.sendToServer(new NetworkSettingsPacket(true, -5));
        assertEquals(0, networks.getSettings(w.player.getUUID()).commission);
        // The server clamps 150 down to 99.
        NetworkHandler.sendToServer(new NetworkSettingsPacket(true, 150));
        assertEquals(99, networks.getSettings(w.player.getUUID()).commission);
        assertTrue(w.shown().contains("99 em/trade"), "the tablet shows what the server stored");
        w.host.click("[+10]");
        w.host.click("[-10]");
        // +10 from 99 is held at 99 by the client, and -10 then gives 89.
        assertEquals(89, networks.getSettings(w.player.getUUID()).commission);
        w.host.click("[ GO PRIVATE ]");
        assertFalse(networks.getSettings(w.player.getUUID()).publicNetwork);
        assertTrue(w.shown().contains("Status: PRIVATE - your staff are invisible to other tablets."));
        // Going private takes away the commission buttons.
        assertFalse(w.shown().contains("[+10]"));
    }
}
