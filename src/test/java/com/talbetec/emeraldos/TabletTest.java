/*
 * Tests the tablet's client screen: a timed boot screen, home tiles, the ad popup, the TradeLink
 * directory with its search and scrolling, and Portfolios. Each test builds a TestWorld, places
 * villagers at chosen x positions, opens an app and reads back what host.paint() draws, as strings
 * or with their positions. ModHost.advanceClock moves the screen's clock in milliseconds, which
 * the boot and ad tests rely on. Villagers that must not strike are marked obedient so their rows
 * can always be clicked.
 */
package com.talbetec.emeraldos;

import static com.talbetec.emeraldos.TestWorld.obedient;
import static com.talbetec.emeraldos.TestWorld.offer;
import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.example.ModHost;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class TabletTest {
    static Villager named(Villager v, String name) {
        v.setCustomName(Component.literal(name));
        return v;
    }

    static List<String> titles(TestWorld w) {
        // A directory row contains " - Employee #", and its first space-separated word is the
        // villager's custom name, so names used with this must be one word.
        return w.shown().stream().filter(s -> s.contains(" - Employee #")).map(s -> s.split(" ")[0]).toList();
    }

    static Screen screen(TestWorld w) {
        return w.host.client.gui.screen();
    }

    // job 6
    @Test
    void tabletListsChippedVillagersInRangeNearestFirst() {
        TestWorld w = new TestWorld();
        w.tablet();
        // Chipped villagers stand 20 and 5 blocks away, an unchipped one at 4, and another 40
        // blocks off the other way.
        named(w.chipped(20, w.player), "Far");
        named(w.chipped(5, w.player), "Near");
        named(w.villager(4, false), "Unchipped");
        named(w.chipped(-40, w.player), "Away");
        // An antenna at x = 40 puts the villager at x = 70, 30 blocks past it, within reach.
        AntennaData.get(w.level).add(new BlockPos(40, 0, 0));
        named(w.chipped(70, w.player), "Tower");
        List<String> shown = w.openApp("TradeLink");
        // The unchipped villager and the one 40 blocks off are left out, and rows run nearest
        // first with the tower-reached villager last.
        assertEquals(List.of("Near", "Far", "Tower"), titles(w));
        assertEquals(List.of("via tower - 70m"), shown.stream().filter(s -> s.startsWith("via tower")).toList());
    }

    // job 6: other networks, and the payout waiting for the viewer, 54 stacks a sync
    @Test
    void directoryShowsOthersOnlyOnPublicNetworksAndDeliversPayouts() {
        TestWorld w = new TestWorld();
        w.tablet();
        NetworksData networks = NetworksData.get(w.level);
        var owner = w.host.addPlayer("Owner");
        // Another player's villager shows because a network starts public.
        named(w.chipped(3, owner), "Theirs");
        w.openApp("TradeLink");
        assertEquals(List.of("Theirs"), titles(w));
        networks.setSettings(owner.getUUID(), true, 4);
        // A public network with a commission shows it on that owner's rows.
        assertTrue(w.openApp("TradeLink").contains("+4 em/trade"));
        networks.setSettings(owner.getUUID(), false, 4);
        w.openApp("TradeLink");
        // Going private removes the owner's villagers from everyone else's directory.
        assertEquals(List.of(), titles(w));

        // Pending emeralds are delivered to the viewer when their tablet syncs.
        networks.addPending(w.player.getUUID(), 7);
        w.openTablet();
        w.openTablet();
        assertEquals(7, w.count(Items.EMERALD));
        assertTrue(w.player.getChatLines().get(0).getString().startsWith("Network commission payout: 7 emeralds."));

        networks.addPending(w.player.getUUID(), 64L * 54 + 10); // one sync pays 54 stacks, the rest waits
        w.openTablet();
        // 64 * 54 + 10 = 3466 are pending; 3456 are paid now and 10 stay pending.
        assertTrue(w.player.getChatLines().get(1).getString().startsWith("Network commission payout: 3456 emeralds."));
        assertEquals(10, networks.getSettings(w.player.getUUID()).pendingPayout);
    }

    // job 7
    @Test
    void screenBootsToHomeWhoseTilesOpenApps() {
        TestWorld w = new TestWorld();
        w.tablet();
        // Using the tablet directly, with no wait, shows the boot splash.
        w.player.useItem(InteractionHand.OFF_HAND);
        assertTrue(w.shown().contains("Emerald OS"));
        ModHost.advanceClock(5_000);
        assertTrue(w.shown().contains("- ALL YOUR APPS, ONE TABLET -"));
        w.host.click("Store");
        assertTrue(w.shown().contains("- EMERALD STORE -"));
        w.host.click("[HOME]");
        assertTrue(w.shown().contains("- ALL YOUR APPS, ONE TABLET -"));
        // The home screen has no [HOME] button of its own.
        assertFalse(w.shown().contains("[HOME]"));
    }

    // job 7: boot time falls with every tier; Skip over the last tenth, never for Premium
    @Test
    void bootIsShorterPerTierAndSkippable() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        w.player.useItem(InteractionHand.OFF_HAND);
        // After 2 seconds the basic tier is still booting and cannot be skipped yet.
        ModHost.advanceClock(2_000);
        assertTrue(w.shown().contains("v1.21.1 Corporate Edition"));
        assertFalse(w.shown().contains("[ Skip ]"));
        // At 2.6 seconds Skip has appeared, and clicking it goes straight home.
        ModHost.advanceClock(600);
        w.host.click("[ Skip ]");
        assertTrue(w.shown().contains("- ALL YOUR APPS, ONE TABLET -"));

        Upgrades.grant(tablet, Upgrades.SEARCH);
        Upgrades.grant(tablet, Upgrades.PREMIUM);
        w.player.useItem(InteractionHand.OFF_HAND);
        // With Premium the boot is still running at 800 ms and has no Skip.
        ModHost.advanceClock(800);
        assertTrue(w.shown().contains("v1.21.1 PREMIUM Edition (Tier 2)"));
        assertFalse(w.shown().contains("[ Skip ]"));
        // By 900 ms the Premium boot has finished on its own.
        ModHost.advanceClock(100);
        assertTrue(w.shown().contains("- ALL YOUR APPS, ONE TABLET -"));
    }

    // job 7: locked tiles open the Store
    @Test
    void lockedTilesOpenTheStore() {
        TestWorld w = new TestWorld();
        w.tablet(Upgrades.PREMIUM, Upgrades.PRO);
        assertTrue(w.openApp("Investments").contains("- EMERALD INVESTMENTS -"));
        w.host.click("[HOME]");
        // Village News is locked without its upgrade, so its tile opens the Store instead.
        w.host.click("Village News");
        assertTrue(w.shown().contains("- EMERALD STORE -"));
        w.host.click("[HOME]");
        w.host.click("My Network");
        assertTrue(w.shown().contains("- VILLAGE BELL NETWORKS: MY NETWORK -"));
    }

    // job 7: the banner opens its ad, which swallows clicks until closed; Premium has none
    @Test
    void adBannerOpensItsPopup() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        w.openTablet();
        // The first drawn line starting "AD: " is the banner.
        String banner = w.shown().stream().filter(s -> s.startsWith("AD: ")).findFirst().orElseThrow();
        w.host.click(banner);
        List<String> shown = w.shown();
        // The popup's lines run from "SPONSORED CONTENT" to the end, as it is drawn after
        // everything else.
        List<String> popup = shown.subList(shown.indexOf("SPONSORED CONTENT"), shown.size());
        ModHost.advanceClock(5_000);
        // Five seconds on the banner shows a different ad, but the popup keeps its own.
        assertFalse(w.shown().contains(banner));
        assertTrue(w.shown().containsAll(popup), "the popup keeps the ad it opened with");
        // This click on a home tile is swallowed by the popup; after X closes it, the home screen
        // is still showing.
        w.host.click("TradeLink");
        w.host.click("X");
        assertFalse(w.shown().contains("SPONSORED CONTENT"));
        assertTrue(w.shown().contains("- ALL YOUR APPS, ONE TABLET -"));

        Upgrades.grant(tablet, Upgrades.PREMIUM);
        w.openTablet();
        assertTrue(w.shown().stream().noneMatch(s -> s.startsWith("AD: ")));
    }

    // job 7: search, once bought, by name or an enchanted book's stored enchantment; typing and backspace
    @Test
    void searchFiltersOffersByNameOrEnchantment() {
        TestWorld w = new TestWorld();
        ItemStack tablet = w.tablet();
        // An enchanted book storing Protection IV, to be found by its enchantment's name.
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        ItemEnchantments.Mutable ench = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        ench.set(Enchantments.PROTECTION, 4);
        book.set(DataComponents.STORED_ENCHANTMENTS, ench.toImmutable());
        // Three offers in all: bread and the book from one villager, paper from another.
        obedient(w.chipped(3, w.player, offer(Items.EMERALD, 3, Items.BREAD, 1),
                new MerchantOffer(new ItemStack(Items.EMERALD, 3), ItemStack.EMPTY, book, 12)));
        obedient(w.chipped(4, w.player, offer(Items.EMERALD, 3, Items.PAPER, 1)));
        // Three emeralds pay for exactly one trade.
        w.give(Items.EMERALD, 3);
        w.openApp("TradeLink");
        type(w, "bread");
        assertEquals(3, arrows(w), "typing does nothing before Search is bought");

        Upgrades.grant(tablet, Upgrades.SEARCH);
        w.openApp("TradeLink");
        // "PROT" matches no item name, only the book's stored enchantment, and it matches
        // regardless of case.
        type(w, "PROT");
        assertEquals(1, arrows(w));
        // The count is of villagers with a matching offer.
        assertTrue(w.shown().contains("1 employee online"));
        w.host.click("->");
        assertEquals(1, w.count(Items.ENCHANTED_BOOK), "the filtered row trades its own offer");
        // Four presses erase the four letters of PROT, so the filter is empty and all three offers
        // show again.
        for (int i = 0; i < 4; i++) screen(w).keyPressed(259, 0, 0);
        assertEquals(3, arrows(w));
        type(w, "bread");
        assertEquals(1, arrows(w));
        // Letters add to the query, and "breadx" matches nothing.
        type(w, "x");
        assertTrue(w.shown().contains("No results for 'breadx'."));
    }

    static void type(TestWorld w, String text) {
        // Each character goes to charTyped with no modifier keys.
        for (char c : text.toCharArray()) screen(w).charTyped(c, 0);
    }

    static long arrows(TestWorld w) {
        // Each drawn "->" is one offer row's trade button.
        return w.shown().stream().filter("->"::equals).count();
    }

    // job 7: the wheel scrolls the directory within its content, and a click trades the row drawn there
    @Test
    void scrollingMovesRowsAndClicksFollow() {
        TestWorld w = new TestWorld();
        w.tablet(Upgrades.PREMIUM);
        Item[] goods = {Items.BREAD, Items.PAPER, Items.BOOK, Items.KELP, Items.POPPY, Items.DIAMOND};
        // Six obedient villagers at distances 1 to 6, each selling a different good, so a bought
        // item names the row that traded.
        for (int i = 0; i < goods.length; i++) named(obedient(w.chipped(i + 1, w.player, offer(Items.EMERALD, 3, goods[i], 1))), "V" + i);
        w.give(Items.EMERALD, 3);
        w.openApp("TradeLink");
        int y = titleY(w, "V2");
        // Three notches of the wheel move the rows up 42 pixels.
        screen(w).mouseScrolled(200, 100, 0, -3);
        assertEquals(y - 42, titleY(w, "V2"));
        // A much larger scroll stops at the end of the list, between 42 and 80 pixels above the
        // start.
        screen(w).mouseScrolled(200, 100, 0, -30);
        int bottom = titleY(w, "V2");
        assertTrue(bottom < y - 42 && bottom > y - 80, "scroll stops at the end of the list");
        w.host.click("->");
        assertEquals(1, w.count(Items.PAPER), "first row drawn after scrolling is V1's");
        // Scrolling far back up stops exactly at the starting position.
        screen(w).mouseScrolled(200, 100, 0, 30);
        assertEquals(y, titleY(w, "V2"));
    }

    static int titleY(TestWorld w, String name) {
        // Picks the first drawn text starting with the name and " (", which is that villager's
        // directory title, and returns its y.
        return w.host.paint().texts.stream().filter(t -> t.text().startsWith(name + " (")).mapToInt(DrawnText::y)
                .findFirst().orElseThrow();
    }

    // job 15
    @Test
    void portfoliosListEveryEmployee() {
        TestWorld w = new TestWorld();
        // Portfolios is opened with Haggle owned.
        w.tablet(Upgrades.PREMIUM, Upgrades.PRO, Upgrades.HAGGLE);
        for (int i = 0; i < 4; i++) named(w.chipped(i + 2, w.player), "P" + i);
        // The baby is nearest, so its row comes before every adult's.
        named(w.chipped(1, w.player), "Kid").setBaby(true);
        w.openApp("Portfolios");
        List<DrawnText> texts = w.host.paint().texts;
        List<String> shown = texts.stream().map(DrawnText::text).toList();
        assertTrue(shown.contains("- EMPLOYEE RETIREMENT PROGRAM(tm) -"));
        int kid = shown.indexOf("Kid (Baby Villager)");
        assertTrue(shown.get(kid + 1).startsWith("Not legally permitted to invest."));
        for (int i = 0; i < 4; i++) {
            int row = shown.indexOf("P" + i + " (Farmer)");
            assertTrue(row > kid, "one row per employee, nearest first");
            String next = shown.get(row + 1);
            // An employee who keeps savings in a chest has no return to show and is skipped.
            if (next.contains(" keeps savings in a chest.")) continue;
            assertTrue(next.matches("[+-]\\d+\\.\\d%"), next);
            // A negative return is drawn in one colour and any other return in another.
            assertEquals(next.startsWith("-") ? 0xFFFF6B6B : 0xFF41E38D, texts.get(row + 1).color());
            // The line after the return is a one-decimal amount followed by a word.
            assertTrue(shown.get(row + 2).matches("\\d\\.\\d \\w+.*"), shown.get(row + 2));
        }
    }

    // job 15: nobody enrolled
    @Test
    void portfoliosWithoutEmployees() {
        TestWorld w = new TestWorld();
        w.tablet(Upgrades.HAGGLE);
        // With no employees the app shows only the empty-list message.
        assertTrue(w.openApp("Portfolios").contains("No employees enrolled."));
    }
}
