/*
 * Client-side tablet screen that shows a packet-synced snapshot of reachable villagers and their
 * trades, and turns clicks into requests sent to the server. The constructor and updateFrom copy a
 * SyncTradesPacket into fields, converting each villager and offer into DisplayVillager and
 * DisplayOffer, and rebuildVisible derives the filtered list that the directory draws and
 * hit-tests. Each frame, extractRenderState shows a timed boot screen until bootMs has elapsed,
 * then draws the shared chrome and the view chosen by the view field, with an ad popup on top when
 * one is open. mouseClicked repeats each renderer's layout arithmetic so clicks land on what was
 * drawn, and sends trade, strike, upgrade, invest, auto-sell or network-settings packets. Scroll
 * offset and search query are plain fields shared by the renderers and the input handlers.
 */
package com.talbetec.emeraldos.client;

import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.Upgrades;
import com.talbetec.emeraldos.network.AutoSellPacket;
import com.talbetec.emeraldos.network.BuyUpgradePacket;
import com.talbetec.emeraldos.network.DoTradePacket;
import com.talbetec.emeraldos.network.InvestPacket;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.NetworkSettingsPacket;
import com.talbetec.emeraldos.network.ResolveStrikePacket;
import com.talbetec.emeraldos.network.SyncTradesPacket;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class EmeraldOsScreen extends Screen {
    /**
     * Panel size in GUI pixels; every view positions itself from the centered panel's top-left
     * corner, so the render and click code both depend on these two values.
     */
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 230;
    private static final int TITLE_H = 20;
    private static final int SEARCH_H = 14;
    private static final int AD_H = 14;
    private static final int FOOTER_H = 14;
    /**
     * Row heights for the directory list; renderDirectory, contentHeight and the directory branch
     * of mouseClicked all add these same amounts, so a change here must stay consistent across all
     * three.
     */
    private static final int HEADER_ROW_H = 14;
    private static final int OFFER_ROW_H = 20;
    private static final int NOTE_ROW_H = 12;
    private static final int VILLAGER_GAP = 5;

    /**
     * Colors are ARGB ints; the high byte is alpha, so COL_PANEL is slightly translucent and
     * COL_HOVER is a faint overlay.
     */
    private static final int COL_PANEL = 0xF00D2014;
    private static final int COL_BORDER = 0xFF34E08A;
    private static final int COL_TITLEBAR = 0xFF0B3B22;
    private static final int COL_TEXT = 0xFFDCFFE8;
    private static final int COL_DIM = 0xFF7FBF9A;
    private static final int COL_ACCENT = 0xFF41E38D;
    private static final int COL_HOVER = 0x3341E38D;
    private static final int COL_BAD = 0xFFFF6B6B;
    private static final int COL_GOLD = 0xFFFFD75E;

    /**
     * Values for the view field; the render switch falls back to the home grid for any value not
     * listed.
     */
    private static final int VIEW_DIRECTORY = 0;
    private static final int VIEW_STORE = 1;
    private static final int VIEW_INVEST = 2;
    private static final int VIEW_NEWS = 3;
    private static final int VIEW_NETWORK = 4;
    private static final int VIEW_HOME = 5;
    private static final int VIEW_PORTFOLIOS = 6;

    // Home grid layout: tiles inside the panel body.
    private static final int TILE_COLS = 4;
    private static final int TILE_W = 74;
    private static final int TILE_H = 60;
    private static final int TILE_GAP_X = 8;
    private static final int TILE_GAP_Y = 8;

    /**
     * Rotating boot captions for non-premium users; renderBoot picks one every 450 ms, so with 10
     * entries the cycle repeats every 4.5 seconds.
     */
    private static final String[] BOOT_MESSAGES = {
            "Waking up the emerald hamsters...",
            "Synchronizing gossip database...",
            "Negotiating with Iron Golem firewall...",
            "Applying corporate policy v1.21.1...",
            "Counting emeralds (twice)...",
            "Accepting all cookies on your behalf...",
            "Rendering synergy at native resolution...",
            "Aligning the emeralds to true north...",
            "Consulting the org chart (it is a circle)...",
            "Downloading more RAM (village-sourced)..."
    };

    /**
     * Shorter caption set used instead of BOOT_MESSAGES once premium is owned.
     */
    private static final String[] BOOT_MESSAGES_PREMIUM = {
            "Premium detected. Skipping bloatware...",
            "Buying speed with money...",
            "Fast-tracking you past the people who did not pay..."
    };

    /**
     * Footer status lines, one shown every 4 seconds in order; with 8 entries the loop repeats
     * every 32 seconds.
     */
    private static final String[] FOOTER_MESSAGES = {
            "Battery: 100% (emerald-ion, non-removable)",
            "All trades final. No refunds. No haggling.",
            "Signal by Village Bell Networks LLC",
            "Tip: walking to villagers is still legal.",
            "Now with Multi-Hop(tm): towers gossiping to towers.",
            "Your data is safe with us and our 400 partners.",
            "Uptime: yes.",
            "Emerald OS is not responsible for your poverty."
    };

    // Banner text for the footer strip, plus the popup shown when the banner is clicked.
    private record Ad(String banner, String title, String[] body, ItemStack icon) {}

    /**
     * Ad rotation pool; currentAd selects one entry every 5 seconds by wall-clock time, and the
     * banner click opens whichever entry is current at that moment, which is the one being shown.
     */
    private static final List<Ad> ADS = List.of(
            new Ad(
                    "AD: Hot single pillagers in your area (12 chunks away)",
                    "12 Pillagers Want To Raid Your DMs",
                    new String[]{
                            "They saw your outpost activity and they are intrigued.",
                            "No crossbow experience required. They bring their own.",
                            "Ongoing engagement. Cancel anytime by relocating your base.",
                            "Possible outcomes include, but are not limited to, a raid."
                    },
                    new ItemStack(Items.CROSSBOW)
            ),
            new Ad(
                    "AD: LapisCoin(tm) - definitely not just a rock. TO THE MOON.",
                    "LapisCoin(tm): You're Still Early (You Are Not)",
                    new String[]{
                            "Ser. This is a generational wealth event and you are fading it.",
                            "Backed by real, physical rocks. That is more than fiat can say.",
                            "The chart looks exactly like it did right before it last mooned.",
                            "Not financial advice. Obviously. Wink. Do your own research."
                    },
                    new ItemStack(Items.LAPIS_LAZULI)
            ),
            new Ad(
                    "AD: One weird trick. Iron Golems HATE him.",
                    "Local Man Discovers One Weird Trick",
                    new String[]{
                            "He hands them a flower. That is the entire trick.",
                            "Iron Golem Industries does not want you to know this.",
                            "Villagers near him report a suspicious lack of incidents.",
                            "Click to unlock the trick. (The trick is being nice.)"
                    },
                    new ItemStack(Items.POPPY)
            ),
            new Ad(
                    "AD: Kelp! The superfood Illagers don't want you to know about.",
                    "I Replaced Every Meal With Kelp And I Feel Amazing",
                    new String[]{
                            "As a wellness creator, I do not gatekeep. I gate-share.",
                            "Ocean-sourced, mob-approved, and aggressively renewable.",
                            "The Illager-industrial complex fears this humble frond.",
                            "Dry it, journal about it. Your temple, your rules, your kelp."
                    },
                    new ItemStack(Items.KELP)
            ),
            // Self-referential ad: the chip pitching itself.
            new Ad(
                    "AD: Obedience Chips(tm) - because dialogue is expensive.",
                    "Obedience Chips(tm): Alignment, Simplified",
                    new String[]{
                            "Why negotiate with staff when you can update their firmware?",
                            "Clears resistance, provocation, and 'having a point' instantly.",
                            "One chip. Zero pushback. Infinite, frictionless synergy.",
                            "HR describes it as 'the conversation, but concluded.'"
                    },
                    new ItemStack(EmeraldOS.OBEDIENCE_CHIP.get())
            ),
            new Ad(
                    "AD: Refinance your village. Rates as low as your morale.",
                    "Refinance The Whole Village. What Could Go Wrong.",
                    new String[]{
                            "Consolidate every hut into one convenient generational debt.",
                            "Rates as low as your morale, which our data says is very low.",
                            "Your well is now collateral. Congratulations on the liquidity.",
                            "Section 4.2 applies. Section 4.2 has always applied."
                    },
                    new ItemStack(Items.EMERALD)
            ),
            new Ad(
                    "AD: TotemCoin(tm) - undying gains. Not investment advice.",
                    "TotemCoin(tm): Gains That Simply Refuse To Die",
                    new String[]{
                            "Every dip is temporary. Every holder, sadly, is not.",
                            "One (1) totem backs the entire supply. Diamond hands only.",
                            "When it pops, it pops back up. That is the tokenomics.",
                            "Not investment advice. Not medical advice. Not, legally, advice."
                    },
                    new ItemStack(Items.TOTEM_OF_UNDYING)
            ),
            new Ad(
                    "AD: Learn to trade in one weekend. Villagers hate this.",
                    "Learn To Trade In One Weekend (Terms Apply)",
                    new String[]{
                            "A self-paced masterclass in extracting value from your neighbors.",
                            "Module 1: Emeralds. Module 2: More Emeralds. Module 3: Fees.",
                            "Villagers hate this. That is a feature, per the brochure.",
                            "Certificate not recognized by any village, guild, or reality."
                    },
                    new ItemStack(Items.WRITABLE_BOOK)
            )
    );

    /**
     * Shared icon stacks reused every frame rather than allocated per draw.
     */
    private static final ItemStack EMERALD = new ItemStack(Items.EMERALD);
    private static final ItemStack ICON_STORE = new ItemStack(Items.GOLD_INGOT);
    private static final ItemStack ICON_INVEST = new ItemStack(Items.DIAMOND);
    private static final ItemStack ICON_AUTOSELL = new ItemStack(Items.HOPPER);
    private static final ItemStack ICON_NEWS = new ItemStack(Items.PAPER);
    private static final ItemStack ICON_NETWORK = new ItemStack(Items.BELL);
    private static final ItemStack ICON_PORTFOLIOS = new ItemStack(Items.CHEST);

    /**
     * Wall-clock time when the screen was built; the boot progress and message rotation are
     * measured from here.
     */
    private final long bootStart;
    /**
     * Starts true; finishBoot clears it once, either when bootMs elapses during rendering or when
     * the Skip text is clicked.
     */
    private boolean booting = true;

    /**
     * Every villager from the last sync, in packet order and unfiltered.
     */
    private List<DisplayVillager> villagers = new ArrayList<>();
    /**
     * What the directory actually shows: the same list object as villagers when the query is
     * empty, otherwise copies holding only matching offers.
     */
    private List<DisplayVillager> visible = new ArrayList<>();
    private List<SyncTradesPacket.NewsEntry> news = new ArrayList<>();
    private boolean searchUnlocked;
    private boolean premium;
    private boolean pro;
    private boolean haggle;
    /**
     * EmCoin holdings in thousandths of a coin, as received from the server; renderInvest divides
     * by 1000 for display.
     */
    private long emcMilli;
    /**
     * Local copies of the owner's network settings; the Network view edits them and pushes them to
     * the server, and the next sync overwrites them with the server's values.
     */
    private boolean netPublic = true;
    private int netCommission;
    /**
     * Search text typed in the directory; capped at 30 characters by charTyped.
     */
    private String query = "";
    private int view = VIEW_HOME;
    /**
     * Pixel offset into the scrolled list, shared by the directory and portfolio views; each
     * renderer clamps it to its own range, and view changes reset it to 0.
     */
    private double scroll;
    /**
     * Time of the last AutoSell tap; starting far in the past keeps the confirmation note hidden
     * until the first tap.
     */
    private long autoSellFlash = -10000L;
    /**
     * Ad shown as a modal when non-null; while set, mouseClicked consumes every click.
     */
    private Ad popupAd;

    /**
     * Records the boot start before copying the packet so the boot timer begins when the screen
     * opens.
     */
    public EmeraldOsScreen(SyncTradesPacket packet) {
        super(Component.literal("Emerald OS"));
        this.bootStart = Util.getMillis();
        updateFrom(packet);
    }

    /**
     * Replaces all synced state with the packet's contents, resolving item tags against the client
     * level's registries, so a loaded level is required. The current query is kept and reapplied
     * through rebuildVisible, so an active search survives a resync.
     */
    public void updateFrom(SyncTradesPacket packet) {
        RegistryAccess registries = Minecraft.getInstance().level.registryAccess();
        List<DisplayVillager> list = new ArrayList<>();
        for (SyncTradesPacket.VillagerEntry entry : packet.entries) {
            list.add(DisplayVillager.of(entry, registries));
        }
        this.villagers = list;
        this.news = packet.news;
        this.searchUnlocked = packet.searchUnlocked;
        this.premium = packet.premium;
        this.pro = packet.pro;
        this.haggle = packet.haggle;
        this.emcMilli = packet.emcMilli;
        this.netPublic = packet.netPublic;
        this.netCommission = packet.netCommission;
        rebuildVisible();
    }

    /**
     * Counts owned upgrades among the four flags; the result drives boot length and the "(Tier n)"
     * label.
     */
    private int tierCount() {
        int n = 0;
        if (searchUnlocked) n++;
        if (premium) n++;
        if (pro) n++;
        if (haggle) n++;
        return n;
    }

    // The status symbol: each Emerald OS tier divides boot time by ~1.8.
    private long bootMs() {
        // Each tier multiplies the boot time by 0.55, with a 250 ms floor: 0 tiers gives 2800 ms,
        // 1 gives 1540, 2 gives 847, 3 gives 465 and 4 gives 256.
        return Math.max(250L, (long) (2800.0 * Math.pow(0.55, tierCount())));
    }

    /**
     * Filters per offer rather than per villager: a villager stays only if at least one offer
     * matches, and it is shown with just those offers, so villagers with no offers always drop out
     * while a query is active.
     */
    private void rebuildVisible() {
        if (query.isEmpty()) {
            this.visible = villagers;
            return;
        }
        // The query is lowercased once here; matchesQuery expects it already lowercased and
        // lowercases only the item-side text.
        String q = query.toLowerCase(Locale.ROOT);
        List<DisplayVillager> out = new ArrayList<>();
        for (DisplayVillager v : villagers) {
            List<DisplayOffer> matched = new ArrayList<>();
            for (DisplayOffer o : v.offers) {
                if (matchesQuery(o.result, q)) matched.add(o);
            }
            // withOffers keeps each offer's original index, so a trade clicked in filtered results
            // still targets the right offer on the villager.
            if (!matched.isEmpty()) out.add(v.withOffers(matched));
        }
        this.visible = out;
    }

    // Name match OR enchantment match. Searching "protection" should find books.
    private static boolean matchesQuery(ItemStack result, String q) {
        // Substring match on the lowercased display name, so "pick" matches any pickaxe; for an
        // enchanted result the loop below also checks each enchantment's full name with its level,
        // so "prot" matches a book showing "Protection IV".
        if (result.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) return true;
        ItemEnchantments ench = EnchantmentHelper.getEnchantmentsForCrafting(result);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : ench.entrySet()) {
            String name = Enchantment.getFullname(entry.getKey(), entry.getIntValue())
                    .getString().toLowerCase(Locale.ROOT);
            if (name.contains(q)) return true;
        }
        return false;
    }

    /**
     * Keeps the world running while the tablet is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Frame order matters: background, panel, optional boot screen, then chrome, the active view
     * and finally the popup so it covers everything else.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Vanilla background behind the panel
        extractBackground(graphics, mouseX, mouseY, partialTick);
        // Integer centering of the panel; mouseClicked computes left and top the same way, so the
        // hit tests line up with the drawing.
        int left = (this.width - PANEL_W) / 2;
        int top = (this.height - PANEL_H) / 2;

        // 1px border around the panel
        graphics.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, COL_BORDER);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, COL_PANEL);

        // The boot check runs here on each frame, so boot ends on the first frame after bootMs
        // elapses without any timer.
        long elapsed = Util.getMillis() - bootStart;
        // bootMs() shrinks with every tier: buy the upgrades, skip the boot.
        if (booting && elapsed >= bootMs()) {
            finishBoot();
        }

        if (booting) {
            renderBoot(graphics, left, top, elapsed);
            return;
        }

        // Chrome goes first because the views rely on bodyTop and bodyBottom to leave its bars
        // uncovered.
        renderChrome(graphics, left, top);
        switch (view) {
            case VIEW_DIRECTORY -> renderDirectory(graphics, left, top, mouseX, mouseY);
            case VIEW_STORE -> renderStore(graphics, left, top, mouseX, mouseY);
            case VIEW_INVEST -> renderInvest(graphics, left, top, mouseX, mouseY);
            case VIEW_NEWS -> renderNews(graphics, left, top, mouseX, mouseY);
            case VIEW_NETWORK -> renderNetwork(graphics, left, top, mouseX, mouseY);
            case VIEW_PORTFOLIOS -> renderPortfolios(graphics, left, top, mouseX, mouseY);
            default -> renderHome(graphics, left, top, mouseX, mouseY);
        }
        if (popupAd != null) {
            renderAdPopup(graphics, left, top, mouseX, mouseY);
        }
    }

    // --- Boot sequence: the fake suspense screen ---

    private void renderBoot(GuiGraphicsExtractor graphics, int left, int top, long elapsed) {
        // Fraction of the boot elapsed, clamped to 1: with 2800 ms total, 1400 ms elapsed fills
        // half the bar.
        float progress = Math.min(1f, (float) elapsed / bootMs());
        int cx = left + PANEL_W / 2;
        int cy = top + PANEL_H / 2 - 16;

        // Pose push and pop bracket the 3x scale so the emerald is drawn large without scaling
        // anything drawn afterwards.
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx - 24, cy - 58, 0);
        pose.scale(3f, 3f, 1f);
        graphics.item(EMERALD, 0, 0);
        pose.popPose();

        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.scale(2f, 2f, 1f);
        graphics.centeredText(this.font, "Emerald OS", 0, 0, COL_ACCENT);
        pose.popPose();

        // Version text gains a tier suffix only when at least one upgrade is owned, for example "
        // (Tier 2)".
        int tiers = tierCount();
        String version = (premium ? "v1.21.1 PREMIUM Edition" : "v1.21.1 Corporate Edition")
                + (tiers > 0 ? " (Tier " + tiers + ")" : "");
        graphics.centeredText(this.font, version, cx, cy + 20, premium ? COL_GOLD : COL_DIM);

        // Progress bar 180 px wide: a border rectangle, a dark track, then the filled portion
        // sized by progress.
        int barW = 180;
        int barX = cx - barW / 2;
        int barY = cy + 40;
        graphics.fill(barX - 1, barY - 1, barX + barW + 1, barY + 7, COL_BORDER);
        graphics.fill(barX, barY, barX + barW, barY + 6, NEWS_FILL);
        graphics.fill(barX, barY, barX + (int) (barW * progress), barY + 6, COL_ACCENT);

        // Caption index advances every 450 ms and wraps with the modulo, so any array length
        // works.
        String[] messages = premium ? BOOT_MESSAGES_PREMIUM : BOOT_MESSAGES;
        String msg = messages[(int) (elapsed / 450L % messages.length)];
        graphics.centeredText(this.font, msg, cx, barY + 14, COL_DIM);

        // Skip appears for non-premium users only in the last tenth of the boot; mouseClicked
        // checks the same 0.9 threshold and recomputes this text's y as the panel center minus 16,
        // plus 40, plus 30.
        if (!premium && progress >= 0.9f) {
            graphics.centeredText(this.font, "[ Skip ]", cx, barY + 30, COL_TEXT);
        }
    }

    // --- Home grid tiles ---

    private record HomeTile(String id, String label, ItemStack icon, String tierTag, boolean locked, boolean action) {}

    /**
     * Tile order sets grid position: index 0 to 3 fill the first row and 4 to 6 the second. Tier
     * flags are read on each call, so buying an upgrade unlocks its tiles after the next sync.
     */
    private List<HomeTile> homeTiles() {
        List<HomeTile> t = new ArrayList<>();
        t.add(new HomeTile("tradelink", "TradeLink", EMERALD, "", false, false));
        t.add(new HomeTile("store", "Store", ICON_STORE, "", false, false));
        // Locked tiles open the Store instead of the app.
        t.add(new HomeTile("invest", "Investments", ICON_INVEST, "PRO", !pro, false));
        t.add(new HomeTile("autosell", "AutoSell", ICON_AUTOSELL, "PRO", !pro, true));
        t.add(new HomeTile("news", "Village News", ICON_NEWS, "HAGGLE+", !haggle, false));
        t.add(new HomeTile("network", "My Network", ICON_NETWORK, "PRO", !pro, false));
        t.add(new HomeTile("portfolios", "Portfolios", ICON_PORTFOLIOS, "HAGGLE+", !haggle, false));
        return t;
    }

    /**
     * Returns {x, y, width, height} for a tile index. The grid is 4 × 74 + 3 × 8 = 320 px wide,
     * centered 10 px in from the panel edge; index 5 lands at column 1, row 1, that is 82 px right
     * and 68 px down from the grid origin.
     */
    private int[] tileRect(int left, int top, int index) {
        int col = index % TILE_COLS;
        int row = index / TILE_COLS;
        int gridW = TILE_COLS * TILE_W + (TILE_COLS - 1) * TILE_GAP_X;
        int gridLeft = left + (PANEL_W - gridW) / 2;
        int gridTop = bodyTop(top) + 22;
        int tx = gridLeft + col * (TILE_W + TILE_GAP_X);
        int ty = gridTop + row * (TILE_H + TILE_GAP_Y);
        return new int[]{tx, ty, TILE_W, TILE_H};
    }

    // --- Chrome: nav bar + search + ad strip + footer ---

    private void renderChrome(GuiGraphicsExtractor graphics, int left, int top) {
        // Nav bar
        graphics.fill(left, top, left + PANEL_W, top + TITLE_H, COL_TITLEBAR);
        // The title text starts at x + 22 so it clears the 16 px emerald icon.
        graphics.item(EMERALD, left + 3, top + 2);
        // PRO wins over PREMIUM in the label, and any tier turns the title gold.
        String tier = pro ? " PRO" : (premium ? " PREMIUM" : "");
        graphics.text(this.font, "EmeraldOS - TradeLink(tm)" + tier, left + 22, top + 6,
                tier.isEmpty() ? COL_TEXT : COL_GOLD);
        // The count reflects the filtered list, so an active search lowers the "online" figure.
        String online = visible.size() + (visible.size() == 1 ? " employee" : " employees") + " online";
        int onlineW = this.font.width(online);
        graphics.text(this.font, online, left + PANEL_W - onlineW - 22, top + 6, COL_DIM);
        renderSignalBars(graphics, left + PANEL_W - 16, top + 5);

        // The search row exists only in the directory and only once search is bought; bodyTop adds
        // its height under the same condition.
        if (searchUnlocked && view == VIEW_DIRECTORY) {
            int sy = top + TITLE_H;
            graphics.fill(left, sy, left + PANEL_W, sy + SEARCH_H, 0xFF081A10);
            String text = query.isEmpty()
                    ? "type to search trades..."
                    : query + ((Util.getMillis() / 400L % 2L == 0L) ? "_" : "");
            graphics.text(this.font, "SEARCH: ", left + 6, sy + 3, COL_ACCENT);
            graphics.text(this.font, text, left + 6 + this.font.width("SEARCH: "),
                    sy + 3, query.isEmpty() ? COL_DIM : COL_TEXT);
        }

        // No ad for paying customers. Shown on the directory and home screens only.
        if (!premium && (view == VIEW_DIRECTORY || view == VIEW_HOME)) {
            // Ad strip sits directly above the footer; bodyBottom subtracts AD_H under the same
            // condition so content never overlaps it.
            int ay = top + PANEL_H - FOOTER_H - AD_H;
            graphics.fill(left, ay, left + PANEL_W, ay + AD_H, 0xFF231A08);
            graphics.text(this.font, currentAd().banner(), left + 6, ay + 3, COL_GOLD);
        }

        // Footer: rotating system status lines
        int footerY = top + PANEL_H - FOOTER_H;
        graphics.fill(left, footerY, left + PANEL_W, top + PANEL_H, COL_TITLEBAR);
        // Footer line changes every 4 seconds, indexed by wall-clock time.
        String status = FOOTER_MESSAGES[(int) (Util.getMillis() / 4000L % FOOTER_MESSAGES.length)];

        // [HOME] button on every view except home itself; the status line is clipped before it.
        String home = "[HOME]";
        // [HOME] is right-aligned 6 px from the panel edge; the status text is scissored to end 4
        // px before it so long lines never run under the button.
        int homeX = left + PANEL_W - 6 - this.font.width(home);
        int statusRight = (view != VIEW_HOME) ? homeX - 4 : left + PANEL_W - 4;
        graphics.enableScissor(left, footerY, statusRight, top + PANEL_H);
        graphics.text(this.font, status, left + 6, footerY + 3, COL_DIM);
        graphics.disableScissor();

        if (view != VIEW_HOME) {
            graphics.text(this.font, home, homeX, footerY + 3, COL_GOLD);
        }
    }

    // The body starts below the search row when it is shown.
    private int bodyTop(int top) {
        // Example: in the directory with search owned the body starts 34 px below the panel top;
        // in any other case 20 px.
        return top + TITLE_H + ((searchUnlocked && view == VIEW_DIRECTORY) ? SEARCH_H : 0);
    }

    /**
     * Example: a non-premium directory ends 28 px above the panel bottom (footer plus ad); Store
     * or Invest ends 14 px above.
     */
    private int bodyBottom(int top) {
        boolean adShown = !premium && (view == VIEW_DIRECTORY || view == VIEW_HOME);
        return top + PANEL_H - FOOTER_H - (adShown ? AD_H : 0);
    }

    // --- HOME: the app grid ---

    private void renderHome(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        // Home has no scrolling: seven fixed tiles under a headline, plus an optional note after
        // an AutoSell tap.
        int bodyTop = bodyTop(top);
        int cx = left + PANEL_W / 2;

        graphics.centeredText(this.font, "- ALL YOUR APPS, ONE TABLET -", cx, bodyTop + 6, COL_GOLD);

        List<HomeTile> tiles = homeTiles();
        // The AutoSell confirmation stays visible for 1.5 seconds after autoSellFlash.
        boolean flashing = Util.getMillis() - autoSellFlash < 1500L;
        for (int i = 0; i < tiles.size(); i++) {
            HomeTile tile = tiles.get(i);
            int[] r = tileRect(left, top, i);
            int tx = r[0];
            int ty = r[1];

            // Hover uses half-open bounds, the same as the click test, so an edge pixel belongs to
            // exactly one tile.
            boolean hover = mouseX >= tx && mouseX < tx + TILE_W && mouseY >= ty && mouseY < ty + TILE_H;
            int bg = tile.locked() ? 0xFF0A1A12 : (hover ? 0xFF14522D : 0xFF0A2A1A);
            graphics.fill(tx, ty, tx + TILE_W, ty + TILE_H, bg);
            if (hover && !tile.locked()) {
                graphics.fill(tx, ty, tx + TILE_W, ty + 1, COL_ACCENT);
                graphics.fill(tx, ty + TILE_H - 1, tx + TILE_W, ty + TILE_H, COL_ACCENT);
                graphics.fill(tx, ty, tx + 1, ty + TILE_H, COL_ACCENT);
                graphics.fill(tx + TILE_W - 1, ty, tx + TILE_W, ty + TILE_H, COL_ACCENT);
            }

            // Icon at 2x
            int iconX = tx + TILE_W / 2 - 16;
            // Item icons are 16 px; at 2x they are 32 px, so starting 16 px left of the tile
            // center centers the icon.
            int iconY = ty + 6;
            var pose = graphics.pose();
            pose.pushPose();
            pose.translate(iconX, iconY, 0);
            pose.scale(2f, 2f, 1f);
            graphics.item(tile.icon(), 0, 0);
            pose.popPose();

            if (tile.locked()) {
                graphics.fill(tx + 1, ty + 1, tx + TILE_W - 1, ty + TILE_H - 1, 0x66000000);
                // tiny padlock glyph drawn as pixels (no font dependency): just a box+shackle
                int px = tx + TILE_W - 12;
                int py = ty + 6;
                graphics.fill(px, py + 3, px + 7, py + 8, COL_DIM);
                graphics.fill(px + 1, py, px + 2, py + 4, COL_DIM);
                graphics.fill(px + 5, py, px + 6, py + 4, COL_DIM);
                graphics.fill(px + 1, py, px + 6, py + 1, COL_DIM);
            }

            int labelColor = tile.locked() ? COL_DIM : COL_TEXT;
            graphics.centeredText(this.font, tile.label(), tx + TILE_W / 2, ty + 40, labelColor);
            if (!tile.tierTag().isEmpty()) {
                int tagColor = tile.locked() ? COL_GOLD : COL_ACCENT;
                graphics.centeredText(this.font, tile.tierTag(), tx + TILE_W / 2, ty + 50, tagColor);
            }
        }

        if (flashing) {
            // Places the note under the second tile row by taking the y of tile index 4 and adding
            // one tile height plus 6 px.
            int noteY = tileRect(left, top, 4)[1] + TILE_H + 6;
            graphics.centeredText(this.font, "Contract emeralds liquidated.", cx, noteY, COL_ACCENT);
        }
    }

    /**
     * Draws the scrollable list of visible villagers, each as a header, an optional note row and
     * one row per offer, then a scrollbar and an item tooltip. Row positions here must match
     * contentHeight and the directory branch of mouseClicked.
     */
    private void renderDirectory(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int bodyBottom = bodyBottom(top);
        int viewH = bodyBottom - bodyTop;

        // Scroll is clamped on each draw because mouseScrolled adjusts it without limits; the
        // extra 6 px lets the last row clear the bottom edge.
        int contentH = contentHeight();
        double maxScroll = Math.max(0, contentH - viewH + 6);
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // The empty message depends on the query: with text it reports no matches, without text it
        // means the sync listed no villagers.
        if (visible.isEmpty()) {
            int cx = left + PANEL_W / 2;
            int cy = (bodyTop + bodyBottom) / 2;
            if (!query.isEmpty()) {
                graphics.centeredText(this.font, "No results for '" + query + "'.", cx, cy - 8, COL_TEXT);
                graphics.centeredText(this.font, "Have you tried wanting something else?", cx, cy + 6, COL_DIM);
            } else {
                graphics.centeredText(this.font, "No employees connected.", cx, cy - 16, COL_TEXT);
                graphics.centeredText(this.font, "Chip villagers, or chain Antennas from where you", cx, cy, COL_DIM);
                graphics.centeredText(this.font, "stand - towers relay to towers within 96m.", cx, cy + 10, COL_DIM);
            }
            return;
        }

        // Remembers which stack the cursor is over so the tooltip can be queued after the scissor
        // is released.
        ItemStack hovered = ItemStack.EMPTY;
        graphics.enableScissor(left, bodyTop, left + PANEL_W, bodyBottom);

        // Rows start 4 px into the body and shift up by the scroll offset; rows outside the body
        // are clipped by the scissor, not skipped.
        int y = bodyTop + 4 - (int) scroll;
        int rowX = left + 8;
        int rowW = PANEL_W - 22;
        for (DisplayVillager villager : visible) {
            // Any trouble flag colors the header red and locks every offer of that villager.
            boolean trouble = villager.resisting || villager.onStrike || villager.exclusiveLocked;
            graphics.text(this.font, villager.title, rowX, y + 3,
                    trouble ? COL_BAD : COL_ACCENT);
            // Right-aligned tag: commission per trade and/or the relay tower distance.
            String rightTag;
            int tagColor;
            // Example: commission 3 reached through a tower 40 m away gives "+3em - tower 40m";
            // commission alone gives "+3 em/trade".
            if (villager.commission > 0 && villager.viaAntenna) {
                rightTag = "+" + villager.commission + "em - tower " + villager.distance + "m";
                tagColor = COL_GOLD;
            } else if (villager.commission > 0) {
                rightTag = "+" + villager.commission + " em/trade";
                tagColor = COL_GOLD;
            } else if (villager.viaAntenna) {
                rightTag = "via tower - " + villager.distance + "m";
                tagColor = COL_DIM;
            } else {
                rightTag = "";
                tagColor = COL_DIM;
            }
            if (!rightTag.isEmpty()) {
                graphics.text(this.font, rightTag,
                        rowX + rowW - this.font.width(rightTag) - 4, y + 3, tagColor);
            }
            y += HEADER_ROW_H;

            // At most one note row: a trouble state, or the empty-offers note.
            if (villager.resisting) {
                graphics.text(this.font, "FIGHTING THE CHIP - trades locked. Apply an Obedience Chip(tm).",
                        rowX + 6, y + 1, COL_BAD);
                y += NOTE_ROW_H;
            } else if (villager.exclusiveLocked) {
                graphics.text(this.font, "UNDER EXCLUSIVE CONTRACT - compliance sold separately.",
                        rowX + 6, y + 1, COL_BAD);
                y += NOTE_ROW_H;
            } else if (villager.onStrike) {
                String strike = "ON STRIKE - demands: dental. [PAY 5 TO RESOLVE]";
                // The strike row's hover also requires the cursor inside the body, so a row
                // scrolled under the chrome does not highlight.
                boolean hover = mouseX >= rowX && mouseX < rowX + rowW
                        && mouseY >= y && mouseY < y + NOTE_ROW_H
                        && mouseY >= bodyTop && mouseY < bodyBottom;
                graphics.text(this.font, strike, rowX + 6, y + 1, hover ? COL_GOLD : COL_BAD);
                y += NOTE_ROW_H;
            } else if (villager.offers.isEmpty()) {
                graphics.text(this.font, villager.emptyNote, rowX + 6, y + 1, COL_DIM);
                y += NOTE_ROW_H;
            }

            for (DisplayOffer offer : villager.offers) {
                // Locked offers get no hover highlight or tooltip and are dimmed with a dark
                // overlay drawn after their contents.
                boolean locked = trouble || offer.outOfStock;
                boolean hover = !locked
                        && mouseX >= rowX && mouseX < rowX + rowW
                        && mouseY >= y && mouseY < y + OFFER_ROW_H
                        && mouseY >= bodyTop && mouseY < bodyBottom;
                if (hover) {
                    graphics.fill(rowX, y, rowX + rowW, y + OFFER_ROW_H, COL_HOVER);
                }
                // Offer layout: first cost at rowX + 2, an optional "+" and second cost at rowX +
                // 32, then the arrow and result; the arrow moves from rowX + 24 to rowX + 54 when
                // a second cost exists.
                int iy = y + 2;
                graphics.item(offer.costA, rowX + 2, iy);
                graphics.itemDecorations(this.font, offer.costA, rowX + 2, iy);
                int arrowX = rowX + 24;
                if (!offer.costB.isEmpty()) {
                    graphics.text(this.font, "+", rowX + 22, y + 6, COL_DIM);
                    graphics.item(offer.costB, rowX + 32, iy);
                    graphics.itemDecorations(this.font, offer.costB, rowX + 32, iy);
                    arrowX = rowX + 54;
                }
                graphics.text(this.font, "->", arrowX, y + 6, COL_ACCENT);
                int resultX = arrowX + 16;
                graphics.item(offer.result, resultX, iy);
                graphics.itemDecorations(this.font, offer.result, resultX, iy);

                // Right side: out of stock > fee > haggle discount > remaining uses
                String right;
                int rightColor;
                if (offer.outOfStock) {
                    right = "MAINTENANCE";
                    rightColor = COL_BAD;
                } else if (!premium && Upgrades.feeApplies(offer.costA)) {
                    right = "+" + Upgrades.FEE + " fee - " + (offer.maxUses - offer.uses) + " left";
                    rightColor = COL_GOLD;
                } else if (haggle && offer.costA.is(Items.EMERALD)
                        && Upgrades.haggledCost(offer.costA.getCount()) < offer.costA.getCount()) {
                    right = "pays " + Upgrades.haggledCost(offer.costA.getCount()) + " (haggled)";
                    rightColor = COL_GOLD;
                } else {
                    right = (offer.maxUses - offer.uses) + " left";
                    rightColor = COL_DIM;
                }
                graphics.text(this.font, right,
                        rowX + rowW - this.font.width(right) - 4, y + 6, rightColor);

                if (locked) {
                    graphics.fill(rowX, y, rowX + rowW, y + OFFER_ROW_H, 0x77000000);
                }
                if (hover) {
                    // Left of the arrow's right end the tooltip shows a cost: the second cost once
                    // the cursor is at rowX + 30 or further and one exists, otherwise the first;
                    // anything further right shows the result.
                    if (mouseX < arrowX + 14) {
                        hovered = mouseX >= rowX + 30 && !offer.costB.isEmpty() ? offer.costB : offer.costA;
                    } else {
                        hovered = offer.result;
                    }
                }
                y += OFFER_ROW_H;
            }
            y += VILLAGER_GAP;
        }

        graphics.disableScissor();

        // Scrollbar
        if (contentH > viewH) {
            // Thumb size is proportional to the visible share with a 12 px minimum: viewH 182 and
            // contentH 400 give 33124 / 400 = 82 px, moved across the remaining 100 px by scroll /
            // maxScroll.
            int trackX = left + PANEL_W - 8;
            int thumbH = Math.max(12, viewH * viewH / contentH);
            int thumbY = bodyTop + (int) ((viewH - thumbH) * (scroll / maxScroll));
            graphics.fill(trackX, bodyTop, trackX + 3, bodyBottom, NEWS_FILL);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, COL_ACCENT);
        }

        // Tooltip last so it draws over the rows
        if (!hovered.isEmpty()) {
            graphics.setTooltipForNextFrame(this.font, hovered, mouseX, mouseY);
        }
    }

    // --- Store view ---

    private record Product(String id, String name, String desc, int price) {}

    /**
     * Store catalog rebuilt on each call so it follows the owned flags; it holds three to five
     * entries, and the click handler walks the same list with the same 33 px row pitch.
     */
    private List<Product> products() {
        List<Product> list = new ArrayList<>();
        list.add(new Product("emeraldos_search", "Search Bar",
                "Find trades by typing. Revolutionary.", 16));
        list.add(new Product("emeraldos_premium", "Emerald OS Premium(tm)",
                "No ads, no fees, 3x faster boot.", 32));
        // Pro is offered only once Premium is owned, Haggle only once Pro is owned.
        if (premium) {
            list.add(new Product("emeraldos_pro", "Emerald OS PRO(tm)",
                    "Auto-sell + EmCoin investments. Serious business.", 64));
        }
        if (pro) {
            list.add(new Product("emeraldos_haggle", "Emerald OS HAGGLE(tm)",
                    "Chip-assisted negotiation. Employees 'volunteer' discounts.", 128));
        }
        // The gag entry: always listed, never for sale.
        list.add(new Product("gag", "Emerald OS 2.0",
                "Coming never.", 9999));
        return list;
    }

    /**
     * Draws the catalog rows with their state tag, the emerald balance counted from the local
     * inventory, and a fine-print line at the bottom of the body.
     */
    private void renderStore(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int cx = left + PANEL_W / 2;
        graphics.centeredText(this.font, "- EMERALD STORE -", cx, bodyTop + 6, COL_GOLD);
        graphics.centeredText(this.font, "Balance: " + countEmeralds() + " emeralds", cx, bodyTop + 17, COL_DIM);

        // First row starts 30 px into the body; each row is 28 px tall and the next starts 33 px
        // lower, leaving a 5 px gap.
        int y = bodyTop + 30;
        for (Product product : products()) {
            // Owned rows and the "gag" row never highlight, matching the click handler, which
            // sends no purchase for them.
            boolean owned = owned(product);
            boolean gag = "gag".equals(product.id);
            boolean hover = !owned && !gag
                    && mouseX >= left + 12 && mouseX < left + PANEL_W - 12
                    && mouseY >= y && mouseY < y + 28;
            graphics.fill(left + 12, y, left + PANEL_W - 12, y + 28, hover ? 0xFF14522D : 0xFF0A2A1A);
            graphics.text(this.font, product.name, left + 18, y + 4, COL_TEXT);
            graphics.text(this.font, product.desc, left + 18, y + 16, COL_DIM);
            String tag = owned ? "OWNED" : (gag ? "SOLD OUT" : product.price + " em - BUY");
            int tagColor = owned ? COL_ACCENT : (gag ? COL_BAD : COL_GOLD);
            graphics.text(this.font, tag, left + PANEL_W - 18 - this.font.width(tag), y + 10, tagColor);
            y += 33;
        }

        // Terms and conditions line, scaled down to fit the panel width.
        String tc = "By purchasing you agree: all sales final, licenses valid on this specific device only. Section 4.2 applies.";
        // Shrinks the fine print so it fits in the panel width minus 16 px; short text stays at
        // scale 1.
        float sc = Math.min(1f, (float) (PANEL_W - 16) / this.font.width(tc));
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, bodyBottom(top) - 7, 0);
        pose.scale(sc, sc, 1f);
        graphics.centeredText(this.font, tc, 0, 0, COL_DIM);
        pose.popPose();
    }

    /**
     * Maps store ids to the synced tier flags; any other id, including "gag", is never owned.
     */
    private boolean owned(Product product) {
        return ("emeraldos_search".equals(product.id) && searchUnlocked)
                || ("emeraldos_premium".equals(product.id) && premium)
                || ("emeraldos_pro".equals(product.id) && pro)
                || ("emeraldos_haggle".equals(product.id) && haggle);
    }

    // --- EmCoin investments ---

    private static final int[] INVEST_AMOUNTS = {16, 64};
    /**
     * Layout and color constants for the news feed boxes; NEWS_FILL is also reused as the track
     * color for the boot bar, the chart background and the scrollbars.
     */
    private static final int NEWS_PAD = 3;
    private static final int NEWS_LINE = 10;
    private static final int NEWS_GAP = 3;
    private static final int NEWS_BORDER = 0xFF1E5C3A;
    private static final int NEWS_FILL = 0xFF06180E;

    /**
     * Shows the EmCoin price, a trend against one minute of game time earlier (1200 ticks), a
     * 40-bar history chart, current holdings and the buy and sell-all buttons. Prices come from
     * Upgrades.emcPriceMilli for a given game time, so the chart is recomputed from the clock on
     * each frame.
     */
    private void renderInvest(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int cx = left + PANEL_W / 2;
        long gameTime = Minecraft.getInstance().level.getGameTime();
        int priceMilli = Upgrades.emcPriceMilli(gameTime);
        // Trend compares the current price with the price 1200 ticks earlier; a tie counts as UP.
        int prevMilli = Upgrades.emcPriceMilli(gameTime - 1200L);

        graphics.centeredText(this.font, "- EMERALD INVESTMENTS -", cx, bodyTop + 6, COL_GOLD);
        String trend = priceMilli >= prevMilli ? "UP (probably)" : "DOWN (buy the dip?)";
        int trendColor = priceMilli >= prevMilli ? COL_ACCENT : COL_BAD;
        graphics.text(this.font, String.format("EMC: %.2f em", priceMilli / 1000.0),
                left + 16, bodyTop + 20, COL_TEXT);
        graphics.text(this.font, trend, left + PANEL_W - 16 - this.font.width(trend),
                bodyTop + 20, trendColor);

        // Price chart: 40 bars, one sample every 80 game ticks, newest on the right.
        int chartX = left + 16;
        // The click handler rebuilds the button row's y as bodyTop + 32 + 44 + 34, which is this
        // chartY plus chartH plus 34, so these offsets must change together.
        int chartY = bodyTop + 32;
        int chartH = 44;
        graphics.fill(chartX - 2, chartY - 2, chartX + 280 + 2, chartY + chartH + 2, NEWS_FILL);
        for (int k = 0; k < 40; k++) {
            int p = Upgrades.emcPriceMilli(gameTime - (39 - k) * 80L);
            // Bar height maps a price linearly onto 4 to 40 px: 500 milli gives 4 px and 10800
            // milli gives 4 + 36 = 40 px. The newest bar, k = 39, is gold.
            int h = 4 + (int) ((p - 500) / 10300.0 * (chartH - 8));
            int color = k == 39 ? COL_GOLD : COL_ACCENT;
            graphics.fill(chartX + k * 7, chartY + chartH - h,
                    chartX + k * 7 + 5, chartY + chartH, color);
        }

        // Current worth of the holdings is computed by Upgrades.emcValue from the stored
        // thousandths and the current price, for display only.
        int value = Upgrades.emcValue(emcMilli, priceMilli);
        graphics.text(this.font, String.format("Holdings: %.3f EMC (~%d em)", emcMilli / 1000.0, value),
                left + 16, chartY + chartH + 8, COL_TEXT);
        graphics.text(this.font, "Balance: " + countEmeralds() + " em",
                left + 16, chartY + chartH + 20, COL_DIM);

        // Buy and sell-all buttons
        int by = chartY + chartH + 34;
        // Buttons are laid out left to right with 12 px gaps, and SELL ALL follows the last buy
        // button; the click handler repeats the same widths.
        int bx = left + 16;
        for (int amount : INVEST_AMOUNTS) {
            String label = "[ BUY " + amount + " ]";
            boolean hover = mouseX >= bx && mouseX < bx + this.font.width(label)
                    && mouseY >= by && mouseY < by + 10;
            graphics.text(this.font, label, bx, by, hover ? COL_TEXT : COL_GOLD);
            bx += this.font.width(label) + 12;
        }
        String sell = "[ SELL ALL ]";
        boolean hoverSell = mouseX >= bx && mouseX < bx + this.font.width(sell)
                && mouseY >= by && mouseY < by + 10;
        graphics.text(this.font, sell, bx, by, hoverSell ? COL_TEXT : COL_BAD);

        graphics.centeredText(this.font, "Not FDIC insured. FDIC does not exist here.", cx, by + 16, COL_DIM);
        graphics.centeredText(this.font, "Prices indicative. Execution may differ. (It differs.)", cx, by + 28, COL_DIM);
    }

    // --- Village News Network: infinite feed ---

    // Every 4 seconds the feed rolls to a fresh line: a real news entry with its
    // timestamp, or corporate filler.

    private static String newsStamp(long gameTime) {
        // Converts a game-time tick count into a day and clock: 24000 ticks per day, 1000 per
        // hour. Example: 30500 gives day 1, time of day 6500, that is "Day 1, 06:30".
        long day = gameTime / 24000L;
        // The double modulo keeps time of day between 0 and 23999 even for a negative tick count.
        long timeOfDay = ((gameTime % 24000L) + 24000L) % 24000L;
        int hour = (int) (timeOfDay / 1000L);
        int minute = (int) ((timeOfDay % 1000L) * 60L / 1000L);
        return String.format(Locale.ROOT, "Day %d, %02d:%02d", day, hour, minute);
    }

    // splitmix64 mix: arrival index -> random-looking filler choice.
    // Pure function of the number, so the feed has no memory to run out of.
    private static long feedHash(long x) {
        long h = x * 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    // One slot in three is real when there are any stories; they rotate through the feed in order.
    private boolean feedIsReal(long arrival) {
        // Slots 0, 3, 6 and so on are real stories, but only when the synced list is not empty;
        // every other slot is filler.
        return !news.isEmpty() && Math.floorMod(arrival, 3L) == 0L;
    }

    // Text for one feed slot: a stamped real entry or a filler line.
    private String feedLine(long arrival) {
        if (feedIsReal(arrival)) {
            // Real slots cycle through the stories in order: with 3 stories, arrival 9 maps to
            // slot index 3, which wraps to story 0.
            int idx = Math.floorMod(arrival / 3L, news.size());
            SyncTradesPacket.NewsEntry entry = news.get(idx);
            return newsStamp(entry.gameTime) + "  " + entry.text;
        }
        long h = feedHash(arrival);
        // floorMod keeps the index non-negative even when the hash is negative as a signed long.
        String template = NewsFiller.LINES[Math.floorMod(h, NewsFiller.LINES.length)];
        if (template.contains("%d")) {
            // Fill in a four-digit employee number
            int emp = (int) (Math.floorMod(h >> 8, 9000L) + 1000L);
            return String.format(Locale.ROOT, template, emp);
        }
        return template;
    }

    /**
     * Replaces the alpha byte of an ARGB color: withAlpha(0xFF06180E, 0x55) gives 0x5506180E.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    // One feed "cell": its wrapped text plus measured height, computed once
    // per render frame so the draw pass and the row layout agree to the pixel.
    private record NewsBox(long arrival, List<FormattedCharSequence> lines, int h) {}

    /**
     * Draws the news feed as a stack of text boxes anchored to the body bottom, with the newest
     * slot last. The slot number comes from wall-clock time, so the feed advances by itself and
     * nothing about it is stored between frames.
     */
    private void renderNews(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int bodyBottom = bodyBottom(top);
        int cx = left + PANEL_W / 2;
        graphics.centeredText(this.font, "- VILLAGE NEWS NETWORK -", cx, bodyTop + 6, COL_GOLD);
        graphics.centeredText(this.font, "The feed refreshes itself. You may not look away.", cx, bodyTop + 17, COL_DIM);

        String live = "LIVE";
        int liveX = left + PANEL_W - 8 - this.font.width(live);
        int liveY = bodyTop + 4;
        // LIVE dot blinks on a 600 ms period by toggling between two reds.
        boolean lit = (Util.getMillis() / 600L % 2L == 0L);
        graphics.fill(liveX - 8, liveY + 1, liveX - 3, liveY + 6, lit ? COL_BAD : 0xFF3A0E0E);
        graphics.text(this.font, live, liveX, liveY, COL_BAD);

        // The feed: a bottom-anchored stack of framed boxes, newest at the
        // bottom. The whole stack is laid out anew every frame from the
        // arrival count.
        int feedTop = bodyTop + 30;
        int boxLeft = left + 8;
        int boxW = PANEL_W - 16;
        int wrapW = boxW - 6;
        // Current slot number: advances once every 4000 ms.
        long n = Util.getMillis() / 4000L;

        // Build boxes newest-first until they fill the room; the first box is
        // always kept even if it outgrows the feed.
        List<NewsBox> boxes = new ArrayList<>();
        // Boxes are measured upward from the body bottom. On the news view the body runs from 20
        // to 216 px below the panel top, so the feed area spans 166 px; one-line boxes are 16 px
        // plus a 3 px gap, and eight of them fit before the next top would pass feedTop.
        int cursorY = bodyBottom;
        for (long arrival = n; arrival >= 0; arrival--) {
            List<FormattedCharSequence> lines =
                    this.font.split(Component.literal(feedLine(arrival)), wrapW);
            // An empty split would give a zero-line box; wrapping a single space guarantees at
            // least one line of height.
            if (lines.isEmpty()) lines = this.font.split(Component.literal(" "), wrapW);
            int h = lines.size() * NEWS_LINE + 6;
            int boxTop = cursorY - h;
            // Stops at the first box that would cross feedTop, but never before one box has been
            // added, so a very long newest entry still shows and relies on the scissor for
            // clipping.
            if (boxTop < feedTop && !boxes.isEmpty()) break;
            boxes.add(new NewsBox(arrival, lines, h));
            cursorY = boxTop - NEWS_GAP;
        }

        // Scissor as a backstop: even a stack that somehow outgrows the feed
        // is clipped to the body instead of leaking messages into the footer.
        graphics.enableScissor(left, feedTop, left + PANEL_W, bodyBottom);
        // Boxes are stored newest first, so drawing walks upward from the bottom and the last
        // entries drawn are the oldest.
        int count = boxes.size();
        int by = bodyBottom;
        for (int i = 0; i < count; i++) {
            NewsBox b = boxes.get(i);
            int boxTop = by - b.h();
            // The two oldest boxes on screen fade out.
            int alpha = (i == count - 1) ? 0x55 : (i == count - 2) ? 0xAA : 0xFF;
            int border = withAlpha(NEWS_BORDER, alpha);
            int fill = withAlpha(NEWS_FILL, alpha);
            // Real stories use the bright text color, filler uses the dim one, both carrying the
            // box's fade alpha.
            int textCol = withAlpha(feedIsReal(b.arrival()) ? COL_TEXT : COL_DIM, alpha);
            graphics.fill(boxLeft - 1, boxTop - 1, boxLeft + boxW + 1, by + 1, border);
            graphics.fill(boxLeft, boxTop, boxLeft + boxW, by, fill);
            int ly = boxTop + NEWS_PAD;
            for (FormattedCharSequence line : b.lines()) {
                graphics.text(this.font, line, boxLeft + 3, ly, textCol);
                ly += NEWS_LINE;
            }
            by = boxTop - NEWS_GAP;
        }
        graphics.disableScissor();
    }

    // --- Portfolios: the retirement program nobody asked employees about ---

    private static final String[] MORALE = {
            "Morale unaffected. He does not know.",
            "Has stopped opening the tablet. Calls it 'self-care'.",
            "Described the dip as 'a learning opportunity'.",
            "Cautiously optimistic. Has told no one, in case.",
            "Has started giving unsolicited financial advice.",
            "Has requested to be addressed as 'an investor'."
    };
    /**
     * Line height and gap between rows in the Portfolios list; portfolioHeight and
     * renderPortfolios both use them.
     */
    private static final int PORT_LINE = 10;
    private static final int PORT_GAP = 4;

    // Morale bucket from P/L so commentary changes as Market tickers move.
    private static int moraleBucket(double pl) {
        // Buckets P/L percent into an index into MORALE: -40 or lower gives 0, above -40 up to -15
        // gives 1, below 0 gives 2, below 15 gives 3, below 50 gives 4, and 50 or more gives 5.
        // For example, +10 gives 3.
        if (pl <= -40) return 0;
        if (pl <= -15) return 1;
        if (pl < 0) return 2;
        if (pl < 15) return 3;
        if (pl < 50) return 4;
        return 5;
    }

    // One Portfolios row: name+P/L, then pre-wrapped commentary lines.
    private record PortfolioRow(String who, String plTag, int plColor, List<FormattedCharSequence> noteLines) {}

    /**
     * Builds one row per synced villager, unfiltered by search. Everything except the current
     * prices derives from the employee number through feedHash, so a villager keeps the same
     * tickers, size and entry time on every frame while P/L follows the market.
     */
    private List<PortfolioRow> buildPortfolios() {
        List<PortfolioRow> rows = new ArrayList<>();
        long gameTime = Minecraft.getInstance().level.getGameTime();
        Market.Ticker[] all = Market.Ticker.values();
        int wrapW = PANEL_W - 28;
        for (DisplayVillager v : villagers) {
            // Babies get a fixed note and no P/L tag.
            if (v.baby) {
                rows.add(portfolioRow(v.who, "", COL_DIM, wrapW,
                        "Not legally permitted to invest. Has expressed interest."));
                continue;
            }
            // The hash of the employee number drives every random-looking choice below, each from
            // a different bit range.
            int seed = v.empNo;
            long h = feedHash(seed);
            // One in five never got around to it.
            if (Math.floorMod(h, 100L) < 20L) {
                rows.add(portfolioRow(v.who, "", COL_DIM, wrapW,
                        "Employee #" + seed + " keeps savings in a chest. HR calls this 'flight risk'."));
                continue;
            }
            // One or two tickers; if the second pick equals the first, it moves to the next ticker
            // so a holding never lists the same symbol twice.
            int numT = 1 + (int) Math.floorMod(h >> 7, 2L);
            int i1 = Math.floorMod(h >> 9, all.length);
            int i2 = Math.floorMod(h >> 17, all.length);
            if (i2 == i1) i2 = (i1 + 1) % all.length;
            int[] idxs = numT == 2 ? new int[]{i1, i2} : new int[]{i1};
            // Entry time lies between 24000 and 203999 ticks in the past. Example: number 1234
            // gives 1234 × 977 = 1205618, modulo 180000 is 125618, plus 24000 is 149618 ticks ago.
            long entryTime = gameTime - (seed * 977L % 180_000L + 24_000L);
            double entryVal = 0;
            double curVal = 0;
            StringBuilder holdings = new StringBuilder();
            for (int k = 0; k < idxs.length; k++) {
                Market.Ticker tk = all[idxs[k]];
                // Units range from 0.5 to just under 8, using 10 hash bits per ticker, starting at
                // bit 24 for the first and bit 34 for the second.
                double units = 0.5 + (Math.floorMod(h >> (24 + k * 10), 1000L) / 1000.0) * 7.5;
                int entry = Market.priceMilli(tk, entryTime, List.of(), 0, false);
                int cur = Market.priceMilli(tk, gameTime, List.of(), 0, false);
                entryVal += entry * units;
                curVal += cur * units;
                if (holdings.length() > 0) holdings.append(", ");
                holdings.append(String.format(Locale.ROOT, "%.1f %s", units, tk.symbol()));
            }
            // P/L percent over the whole holding: entry value 1000 and current value 1100 give
            // +10.0, which colors green and selects morale bucket 3. A zero entry value reports 0.
            double pl = entryVal > 0 ? (curVal - entryVal) * 100.0 / entryVal : 0;
            String plTag = String.format(Locale.ROOT, "%+.1f%%", pl);
            int plColor = pl >= 0 ? COL_ACCENT : COL_BAD;
            rows.add(portfolioRow(v.who, plTag, plColor, wrapW, holdings.toString(), MORALE[moraleBucket(pl)]));
        }
        return rows;
    }

    // Wrap-and-collect helper: strings in, wrapped lines out.
    private PortfolioRow portfolioRow(String who, String plTag, int plColor, int wrapW, String... notes) {
        // Wraps each note separately to wrapW and concatenates the lines, so each note starts on a
        // new line.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String note : notes) {
            lines.addAll(this.font.split(Component.literal(note), wrapW));
        }
        return new PortfolioRow(who, plTag, plColor, lines);
    }

    /**
     * Total list height: 2 px top margin plus, per row, one name line, its note lines and a 4 px
     * gap; a row with two note lines adds 10 + 20 + 4 = 34.
     */
    private int portfolioHeight(List<PortfolioRow> rows) {
        int h = 2;
        for (PortfolioRow r : rows) {
            h += PORT_LINE + r.noteLines().size() * PORT_LINE + PORT_GAP;
        }
        return h;
    }

    /**
     * Same scrolling scheme as the directory, sharing the scroll field, but measured from listTop,
     * which sits 30 px below the body top under the two headings.
     */
    private void renderPortfolios(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int bodyBottom = bodyBottom(top);
        int cx = left + PANEL_W / 2;
        graphics.centeredText(this.font, "- EMPLOYEE RETIREMENT PROGRAM(tm) -", cx, bodyTop + 6, COL_GOLD);
        graphics.centeredText(this.font, "Their earnings, professionally reallocated.", cx, bodyTop + 17, COL_DIM);

        // Rows are rebuilt each frame, so P/L tracks the game clock while the view is open.
        int listTop = bodyTop + 30;
        List<PortfolioRow> rows = buildPortfolios();
        if (rows.isEmpty()) {
            int cy = (listTop + bodyBottom) / 2;
            graphics.centeredText(this.font, "No employees enrolled.", cx, cy - 8, COL_TEXT);
            graphics.centeredText(this.font, "Chip some villagers. Give them dreams to lose.", cx, cy + 4, COL_DIM);
            return;
        }
        // maxScroll and the clamp mirror the directory: the extra 6 px leaves room below the last
        // row.
        int viewH = bodyBottom - listTop;
        int contentH = portfolioHeight(rows);
        double maxScroll = Math.max(0, contentH - viewH + 6);
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        graphics.enableScissor(left, listTop, left + PANEL_W, bodyBottom);
        int rowX = left + 8;
        int rowW = PANEL_W - 22;
        int y = listTop + 2 - (int) scroll;
        for (PortfolioRow r : rows) {
            graphics.text(this.font, r.who(), rowX, y, COL_ACCENT);
            if (!r.plTag().isEmpty()) {
                graphics.text(this.font, r.plTag(),
                        rowX + rowW - this.font.width(r.plTag()), y, r.plColor());
            }
            y += PORT_LINE;
            for (FormattedCharSequence line : r.noteLines()) {
                graphics.text(this.font, line, rowX + 6, y, COL_DIM);
                y += PORT_LINE;
            }
            y += PORT_GAP;
        }
        graphics.disableScissor();

        if (contentH > viewH) {
            int trackX = left + PANEL_W - 8;
            int thumbH = Math.max(12, viewH * viewH / contentH);
            int thumbY = listTop + (int) ((viewH - thumbH) * (scroll / maxScroll));
            graphics.fill(trackX, listTop, trackX + 3, bodyBottom, NEWS_FILL);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, COL_ACCENT);
        }
    }

    // --- Network view: public/private toggle and commission ---

    private record NetButton(String label, int x, int y, int w, int delta) {}

    /**
     * Returns {x, y, width} for the public/private toggle; its label changes with the state, so
     * the width is measured every call. Render and click both add the same -2 to +10 px vertical
     * hit band.
     */
    private int[] netToggleRect(int left, int top) {
        String toggle = netPublic ? "[ GO PRIVATE ]" : "[ GO PUBLIC ]";
        int w = this.font.width(toggle);
        int x = left + PANEL_W / 2 - w / 2;
        int y = bodyTop(top) + 38;
        return new int[]{x, y, w};
    }

    /**
     * Returns the four commission buttons in order -10, -1, +1, +10, or nothing while private or
     * outside the Network view. The gap left between the second and third button is exactly the
     * width of the current commission label, which renderNetwork centers there.
     */
    private List<NetButton> commissionButtons(int left, int top) {
        List<NetButton> out = new ArrayList<>();
        if (view != VIEW_NETWORK || !netPublic) return out;
        int cy = bodyTop(top) + 62;
        String minus10 = "[-10]";
        String minus = "[-]";
        String plus = "[+]";
        String plus10 = "[+10]";
        // The middle label changes width with the number, so button positions shift as the
        // commission changes and are recomputed on each call.
        String mid = netCommission + " em/trade";
        int gap = 6;
        int total = this.font.width(minus10) + gap + this.font.width(minus) + gap
                + this.font.width(mid) + gap + this.font.width(plus) + gap
                + this.font.width(plus10);
        // The row is centered on the panel using its total width including the four 6 px gaps.
        int x = left + PANEL_W / 2 - total / 2;
        out.add(new NetButton(minus10, x, cy, this.font.width(minus10), -10));
        x += this.font.width(minus10) + gap;
        out.add(new NetButton(minus, x, cy, this.font.width(minus), -1));
        x += this.font.width(minus) + gap + this.font.width(mid) + gap;
        out.add(new NetButton(plus, x, cy, this.font.width(plus), 1));
        x += this.font.width(plus) + gap;
        out.add(new NetButton(plus10, x, cy, this.font.width(plus10), 10));
        return out;
    }

    /**
     * Shows the current visibility, the toggle, commission buttons while public, and fine print
     * whose top moves up by 24 px when the buttons are absent.
     */
    private void renderNetwork(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        int bodyTop = bodyTop(top);
        int cx = left + PANEL_W / 2;
        graphics.centeredText(this.font, "- VILLAGE BELL NETWORKS: MY NETWORK -", cx, bodyTop + 6, COL_GOLD);
        String status = netPublic
                ? "Status: PUBLIC - strangers may trade your staff, for a cut."
                : "Status: PRIVATE - your staff are invisible to other tablets.";
        graphics.centeredText(this.font, status, cx, bodyTop + 20, netPublic ? COL_ACCENT : COL_DIM);

        int[] tr = netToggleRect(left, top);
        String toggle = netPublic ? "[ GO PRIVATE ]" : "[ GO PUBLIC ]";
        boolean tHover = mouseX >= tr[0] && mouseX < tr[0] + tr[2]
                && mouseY >= tr[1] - 2 && mouseY < tr[1] + 10;
        graphics.text(this.font, toggle, tr[0], tr[1], tHover ? COL_TEXT : COL_GOLD);

        List<NetButton> btns = commissionButtons(left, top);
        for (NetButton b : btns) {
            boolean hover = mouseX >= b.x() && mouseX < b.x() + b.w()
                    && mouseY >= b.y() - 2 && mouseY < b.y() + 10;
            graphics.text(this.font, b.label(), b.x(), b.y(), hover ? COL_TEXT : COL_GOLD);
        }
        // The commission label is centered between the end of the "-" button and the start of the
        // "+" button; the size check keeps it tied to the buttons actually being present.
        if (netPublic && btns.size() >= 3) {
            int minusEnd = btns.get(1).x() + btns.get(1).w();
            int plusStart = btns.get(2).x();
            String mid = netCommission + " em/trade";
            graphics.text(this.font, mid,
                    (minusEnd + plusStart) / 2 - this.font.width(mid) / 2, btns.get(0).y(), COL_TEXT);
        }

        // Fine print
        int ey = bodyTop + (netPublic ? 84 : 60);
        graphics.centeredText(this.font, "Private: your staff vanish from other tablets.", cx, ey, COL_DIM);
        graphics.centeredText(this.font, "Public: strangers trade, you skim a cut per trade.", cx, ey + 11, COL_DIM);
        graphics.centeredText(this.font, "Commission is billed on top; paid out on your next sync.", cx, ey + 22, COL_DIM);
    }

    /**
     * Sends both settings together on every change, so the server receives the full local state,
     * not a delta.
     */
    private void sendNetworkSettings() {
        NetworkHandler.sendToServer(new NetworkSettingsPacket(netPublic, netCommission));
    }

    // --- Ad popup: modal advertisement over the panel ---

    private static final int POPUP_W = 264;
    /**
     * Popup card layout: a title bar, a left column for the 48 px icon (16 px item drawn at 3x),
     * and wrapped text to its right.
     */
    private static final int POPUP_TITLEBAR = 14;
    private static final int POPUP_PAD = 6;
    private static final int POPUP_LINE = 10;
    private static final int POPUP_FOOTER = 12;
    private static final int POPUP_ICON_COL = 56;
    private static final int POPUP_ICON_PX = 48;

    /**
     * Picks the ad by wall-clock time, one every 5 seconds across the eight entries, for a
     * 40-second cycle.
     */
    private Ad currentAd() {
        return ADS.get((int) (Util.getMillis() / 5000L % ADS.size()));
    }

    // Geometry shared by the renderer and hit-testing, so the X box is
    // drawn and clicked at the same place.
    private record PopupGeom(int x, int y, int w, int h,
                             List<FormattedCharSequence> title,
                             List<FormattedCharSequence> body) {}

    /**
     * Computes card position, size and wrapped text from popupAd, so it must be called only while
     * a popup is open. Both renderAdPopup and the click handler use it, keeping the close box in
     * the same place.
     */
    private PopupGeom popupGeom(int left, int top) {
        Ad ad = popupAd;
        // Text column width is 264 − 56 − 6 = 202 px.
        int bodyWidth = POPUP_W - POPUP_ICON_COL - POPUP_PAD;
        List<FormattedCharSequence> title = this.font.split(Component.literal(ad.title()), bodyWidth);
        List<FormattedCharSequence> body = new ArrayList<>();
        for (String line : ad.body()) {
            body.addAll(this.font.split(Component.literal(line), bodyWidth));
        }
        int textH = (title.size() + body.size()) * POPUP_LINE;
        int contentH = Math.max(textH, POPUP_ICON_PX);
        // Height is 38 px of fixed parts plus content of at least 48 px; two title lines and six
        // body lines give 80 px of text and a 118 px card. The cap of PANEL_H − 16 = 214 px keeps
        // it inside the panel, with text past the cap overflowing the card.
        int h = POPUP_TITLEBAR + POPUP_PAD + contentH + POPUP_FOOTER + POPUP_PAD;
        // Cap the card height so it stays inside the panel.
        h = Math.min(h, PANEL_H - 16);
        // The card is centered horizontally and vertically within the panel.
        int x = left + (PANEL_W - POPUP_W) / 2;
        int y = top + (PANEL_H - h) / 2;
        return new PopupGeom(x, y, POPUP_W, h, title, body);
    }

    private void renderAdPopup(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        var pose = graphics.pose();
        // Lift the popup above everything drawn so far
        pose.pushPose();
        // Raising z by 400 makes the wash and card draw over item icons drawn earlier in the
        // frame.
        pose.translate(0.0F, 0.0F, 400.0F);

        // Full-panel modal: wash the tablet behind it
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xB0000000);

        PopupGeom geom = popupGeom(left, top);
        int cardX = geom.x();
        int cardY = geom.y();
        int w = geom.w();
        int h = geom.h();
        graphics.fill(cardX - 1, cardY - 1, cardX + w + 1, cardY + h + 1, COL_BORDER);
        graphics.fill(cardX, cardY, cardX + w, cardY + h, COL_PANEL);

        // Titlebar with the close box
        graphics.fill(cardX, cardY, cardX + w, cardY + POPUP_TITLEBAR, COL_TITLEBAR);
        graphics.text(this.font, "SPONSORED CONTENT", cardX + 6, cardY + 3, COL_DIM);
        // Close box is a 10 px square 12 px from the card's right edge and 2 px below its top;
        // mouseClicked derives the same square from popupGeom.
        int xBoxX = cardX + w - 12;
        int xBoxY = cardY + 2;
        boolean xHover = mouseX >= xBoxX && mouseX < xBoxX + 10 && mouseY >= xBoxY && mouseY < xBoxY + 10;
        graphics.fill(xBoxX, xBoxY, xBoxX + 10, xBoxY + 10, xHover ? COL_BAD : 0xFF3A0E0E);
        graphics.text(this.font, "X", xBoxX + 3, xBoxY + 1, xHover ? COL_TEXT : COL_GOLD);

        // Ad body: giant item icon (poor man's image)
        Ad ad = popupAd;
        pose.pushPose();
        pose.translate(cardX + POPUP_PAD + 2, cardY + POPUP_TITLEBAR + POPUP_PAD, 0);
        pose.scale(3f, 3f, 1f);
        graphics.item(ad.icon(), 0, 0);
        pose.popPose();

        // Text starts at the icon column's right edge and runs down, title lines in gold then body
        // lines.
        int textX = cardX + POPUP_ICON_COL;
        int ty = cardY + POPUP_TITLEBAR + POPUP_PAD;
        for (FormattedCharSequence seq : geom.title()) {
            graphics.text(this.font, seq, textX, ty, COL_GOLD);
            ty += POPUP_LINE;
        }
        for (FormattedCharSequence seq : geom.body()) {
            graphics.text(this.font, seq, textX, ty, COL_TEXT);
            ty += POPUP_LINE;
        }

        String footer = "Sponsored. This ad was selected for you because: you exist.";
        // Footer text is scaled down to fit the card width minus padding, never up.
        float fscale = Math.min(1f, (float) (w - POPUP_PAD * 2) / this.font.width(footer));
        pose.pushPose();
        pose.translate(cardX + w / 2f, cardY + h - POPUP_FOOTER + 1, 0);
        pose.scale(fscale, fscale, 1f);
        graphics.centeredText(this.font, footer, 0, 0, COL_DIM);
        pose.popPose();
        pose.popPose();
    }

    /**
     * Sums emeralds in every slot of the local player's inventory for display; the server does its
     * own accounting when packets arrive.
     */
    private int countEmeralds() {
        Inventory inv = Minecraft.getInstance().player.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.is(Items.EMERALD)) {
                total += slot.getCount();
            }
        }
        return total;
    }

    private void renderSignalBars(GuiGraphicsExtractor graphics, int x, int y) {
        // Four ascending signal bars: 3 lit, 1 dim
        for (int i = 0; i < 4; i++) {
            // Bars are 2 px wide on a 3 px pitch and grow 3, 5, 7 and 9 px tall from a shared
            // baseline at y + 10; the fourth is always dim.
            int h = 3 + i * 2;
            int color = i < 3 ? COL_ACCENT : 0xFF2A5C42;
            graphics.fill(x + i * 3, y + 10 - h, x + i * 3 + 2, y + 10, color);
        }
    }

    /**
     * Mirrors renderDirectory's row arithmetic: a header per villager, one note row for any
     * trouble flag or an empty offer list, the offer rows and the gap. Example: a villager with
     * three offers and no note adds 14 + 60 + 5 = 79 px to the starting 8.
     */
    private int contentHeight() {
        int h = 8;
        for (DisplayVillager villager : visible) {
            h += HEADER_ROW_H;
            if (villager.resisting || villager.exclusiveLocked || villager.onStrike || villager.offers.isEmpty()) {
                h += NOTE_ROW_H;
            }
            h += villager.offers.size() * OFFER_ROW_H;
            h += VILLAGER_GAP;
        }
        return h;
    }

    /**
     * Dispatches a left click through ordered checks: popup, boot, [HOME], ad banner, then the
     * handler for the current view, with the directory last. Each branch recomputes the geometry
     * its renderer used, and most return true so clicks on the panel never fall through to other
     * widgets.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled; other buttons go to the default Screen handling.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mouseX = event.x();
        double mouseY = event.y();
        int left = (this.width - PANEL_W) / 2;
        int top = (this.height - PANEL_H) / 2;

        // Popup owns all clicks: only the X box does anything, the rest is swallowed.
        if (popupAd != null) {
            // Any click while the popup is open is consumed; only the close box clears popupAd.
            PopupGeom geom = popupGeom(left, top);
            int xBoxX = geom.x() + geom.w() - 12;
            int xBoxY = geom.y() + 2;
            if (mouseX >= xBoxX && mouseX < xBoxX + 10
                    && mouseY >= xBoxY && mouseY < xBoxY + 10) {
                clickSound();
                popupAd = null;
            }
            return true;
        }

        // During boot every click is consumed, and only the Skip text can end it early.
        if (booting) {
            long elapsed = Util.getMillis() - bootStart;
            float progress = Math.min(1f, (float) elapsed / bootMs());
            if (!premium && progress >= 0.9f) {
                int cx = left + PANEL_W / 2;
                // Rebuilds the Skip text's y from renderBoot: panel center minus 16 is cy, plus 40
                // is the bar, plus 30 is the text; the x test accepts 24 px on each side of
                // center.
                int skipY = top + PANEL_H / 2 - 16 + 40 + 30;
                if (Math.abs(mouseX - cx) < 24 && mouseY >= skipY - 2 && mouseY < skipY + 10) {
                    finishBoot();
                }
            }
            return true;
        }

        // [HOME] in the footer: one tap back to the menu from any deep view.
        if (view != VIEW_HOME) {
            // The [HOME] hit box spans the footer height and extends 2 px past each side of the
            // label text.
            int footerY = top + PANEL_H - FOOTER_H;
            String home = "[HOME]";
            int hw = this.font.width(home);
            int hx = left + PANEL_W - 6 - hw;
            if (mouseY >= footerY && mouseY < top + PANEL_H
                    && mouseX >= hx - 2 && mouseX < hx + hw + 2) {
                clickSound();
                view = VIEW_HOME;
                scroll = 0;
                return true;
            }
        }

        // Clicking the ad banner opens the popup.
        // Shown only on the directory/home chrome; premium users never see it.
        if (!premium && (view == VIEW_DIRECTORY || view == VIEW_HOME)) {
            // The banner area covers the full panel width, so a click anywhere on the strip opens
            // the ad current at that moment.
            int ay = top + PANEL_H - FOOTER_H - AD_H;
            if (mouseY >= ay && mouseY < ay + AD_H && mouseX >= left && mouseX < left + PANEL_W) {
                popupAd = currentAd();
                clickSound();
                return true;
            }
        }

        // Home grid: tiles launch views, fire actions, or send locked apps to the Store
        if (view == VIEW_HOME) {
            // Tiles are re-derived from the tier flags so click targets and locks match what
            // renderHome drew.
            List<HomeTile> tiles = homeTiles();
            for (int i = 0; i < tiles.size(); i++) {
                HomeTile tile = tiles.get(i);
                int[] r = tileRect(left, top, i);
                if (mouseX >= r[0] && mouseX < r[0] + r[2]
                        && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                    clickSound();
                    // Clicking a locked app opens the Store where the tier can be bought.
                    if (tile.locked()) {
                        // Locked tiles route to the Store regardless of which app they represent.
                        view = VIEW_STORE;
                        scroll = 0;
                        return true;
                    }
                    switch (tile.id()) {
                        case "store" -> {
                            view = VIEW_STORE;
                            scroll = 0;
                        }
                        case "invest" -> {
                            view = VIEW_INVEST;
                            scroll = 0;
                        }
                        case "news" -> {
                            view = VIEW_NEWS;
                            scroll = 0;
                        }
                        case "network" -> {
                            view = VIEW_NETWORK;
                            scroll = 0;
                        }
                        case "portfolios" -> {
                            view = VIEW_PORTFOLIOS;
                            scroll = 0;
                        }
                        // AutoSell does not change view: it asks the server to sell and starts the
                        // 1.5-second confirmation note on the home grid.
                        case "autosell" -> {
                            NetworkHandler.sendToServer(new AutoSellPacket());
                            autoSellFlash = Util.getMillis();
                        }
                        case "tradelink" -> {
                            view = VIEW_DIRECTORY;
                            scroll = 0;
                        }
                        default -> { /* unknown: just the sound */ }
                    }
                    return true;
                }
            }
            return true;
        }

        // Store view: product rows
        if (view == VIEW_STORE) {
            // Same 30 px start and 33 px pitch as renderStore; a click on an owned or "gag" row is
            // consumed without sending anything.
            int y = bodyTop(top) + 30;
            for (Product product : products()) {
                if (mouseX >= left + 12 && mouseX < left + PANEL_W - 12
                        && mouseY >= y && mouseY < y + 28) {
                    if (!owned(product) && !"gag".equals(product.id)) {
                        clickSound();
                        NetworkHandler.sendToServer(new BuyUpgradePacket(product.id));
                    }
                    return true;
                }
                y += 33;
            }
            return true;
        }

        // Investment view: the buy and sell-all buttons
        if (view == VIEW_INVEST) {
            int bodyTop = bodyTop(top);
            // Button row y: bodyTop + 32 (chart top) + 44 (chart height) + 34, matching
            // renderInvest.
            int by = bodyTop + 32 + 44 + 34;
            int bx = left + 16;
            for (int amount : INVEST_AMOUNTS) {
                String label = "[ BUY " + amount + " ]";
                int w = this.font.width(label);
                if (mouseX >= bx && mouseX < bx + w && mouseY >= by - 2 && mouseY < by + 10) {
                    clickSound();
                    NetworkHandler.sendToServer(new InvestPacket(amount));
                    return true;
                }
                bx += w + 12;
            }
            String sell = "[ SELL ALL ]";
            if (mouseX >= bx && mouseX < bx + this.font.width(sell)
                    && mouseY >= by - 2 && mouseY < by + 10) {
                // The buy buttons send their listed amount, and SELL ALL sends
                // InvestPacket.SELL_ALL.
                clickSound();
                // SELL_ALL requests the sell-all; the buy buttons send their listed amount.
                NetworkHandler.sendToServer(new InvestPacket(InvestPacket.SELL_ALL));
                return true;
            }
            return true;
        }

        // News view is non-interactive.
        if (view == VIEW_NEWS) return true;

        // Portfolios view has no buttons.
        if (view == VIEW_PORTFOLIOS) return true;

        // Network view: toggle + commission nudges
        if (view == VIEW_NETWORK) {
            // The toggle flips the local flag first, then sends both settings, so the screen shows
            // the new state before the server's next sync.
            int[] tr = netToggleRect(left, top);
            if (mouseX >= tr[0] && mouseX < tr[0] + tr[2] && mouseY >= tr[1] - 2 && mouseY < tr[1] + 10) {
                clickSound();
                netPublic = !netPublic;
                sendNetworkSettings();
                return true;
            }
            for (NetButton b : commissionButtons(left, top)) {
                if (mouseX >= b.x() && mouseX < b.x() + b.w()
                        && mouseY >= b.y() - 2 && mouseY < b.y() + 10) {
                    clickSound();
                    // Commission is clamped locally to between 0 and NetworksData.MAX_COMMISSION;
                    // at 5, pressing -10 gives 0 rather than -5.
                    netCommission = Math.max(0, Math.min(NetworksData.MAX_COMMISSION, netCommission + b.delta()));
                    sendNetworkSettings();
                    return true;
                }
            }
            return true;
        }

        // Directory clicks are limited to the body and the row width; anything outside falls
        // through to the default handler.
        int bodyTop = bodyTop(top);
        int bodyBottom = bodyBottom(top);
        if (mouseY < bodyTop || mouseY >= bodyBottom) return super.mouseClicked(event, doubleClick);
        int rowX = left + 8;
        int rowW = PANEL_W - 22;
        if (mouseX < rowX || mouseX >= rowX + rowW) return super.mouseClicked(event, doubleClick);

        // Walks the same layout as renderDirectory, starting 4 px into the body and offset by
        // scroll, advancing y past each header and note row until it reaches the clicked row.
        int y = bodyTop + 4 - (int) scroll;
        for (DisplayVillager villager : visible) {
            y += HEADER_ROW_H;

            if (villager.resisting) {
                // Chip-resister: nothing to click
                y += NOTE_ROW_H;
            } else if (villager.exclusiveLocked) {
                // Under exclusive contract: nothing to click
                y += NOTE_ROW_H;
            } else if (villager.onStrike) {
                // This row IS the button: pay up, break the picket
                if (mouseY >= y && mouseY < y + NOTE_ROW_H) {
                    clickSound();
                    NetworkHandler.sendToServer(new ResolveStrikePacket(villager.entityId));
                    return true;
                }
                y += NOTE_ROW_H;
            } else if (villager.offers.isEmpty()) {
                y += NOTE_ROW_H;
            }

            // An offer row click sends the villager's entity id and the offer's original index;
            // locked rows are consumed with no packet.
            for (DisplayOffer offer : villager.offers) {
                if (mouseY >= y && mouseY < y + OFFER_ROW_H) {
                    if (villager.resisting || villager.exclusiveLocked || villager.onStrike
                            || offer.outOfStock) {
                        return true; // locked rows do not execute
                    }
                    clickSound();
                    NetworkHandler.sendToServer(new DoTradePacket(villager.entityId, offer.index));
                    return true;
                }
                y += OFFER_ROW_H;
            }
            y += VILLAGER_GAP;
        }
        return true;
    }

    /**
     * Every wheel notch moves 14 px; the renderers clamp the value on the next frame, so
     * overshooting is harmless.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The news feed advances by itself and ignores the wheel
        if (view == VIEW_NEWS) return true;
        // Positive scrollY (wheel up) lowers the offset and moves the list toward its top.
        scroll -= scrollY * 14;
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Accepts printable characters only (code 32 and up) while the directory search is usable,
        // and stops at 30 characters. Each keystroke refilters and jumps back to the top, since
        // the old offset may exceed the new list.
        if (!booting && view == VIEW_DIRECTORY && searchUnlocked && chr >= 32 && query.length() < 30) {
            query = query + chr;
            rebuildVisible();
            scroll = 0;
            return true;
        }
        return super.charTyped(chr, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 = backspace
        if (!booting && view == VIEW_DIRECTORY && searchUnlocked && keyCode == 259 && !query.isEmpty()) {
            // Removes the last character and refilters; an empty query restores the full villager
            // list.
            query = query.substring(0, query.length() - 1);
            rebuildVisible();
            scroll = 0;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Plays the standard UI click at normal pitch; called before each action so feedback does not
     * wait for the server.
     */
    private void clickSound() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    /**
     * The guard makes this idempotent, so the chime plays once even though both rendering and the
     * Skip click can call it.
     */
    private void finishBoot() {
        if (booting) {
            booting = false;
            // Chime when the boot completes
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME, 1.4f));
        }
    }

    /**
     * Title ranks indexed by villager level minus one; levels outside 1 to 5 are clamped to the
     * ends.
     */
    private static final String[] RANKS = {"Intern", "Associate", "Manager", "Senior VP", "C-Suite"};

    /**
     * Immutable per-villager view model built from a VillagerEntry; only withOffers creates a copy
     * with a narrower offer list.
     */
    private static class DisplayVillager {
        final String who;          // "Name (Profession)" or just the profession
        final String title;        // who + Employee # + rank
        /**
         * Text shown in place of offers when the list is empty, chosen by baby status and
         * profession.
         */
        final String emptyNote;
        final boolean onStrike;
        final boolean resisting;
        final boolean exclusiveLocked;
        final boolean viaAntenna;  // reachable only through a tower
        /**
         * Tower distance in meters, shown only when viaAntenna is set.
         */
        final int distance;
        final int commission;      // extra emeralds per trade
        final int entityId;        // target of strike and trade packets
        final boolean baby;        // babies are listed but never invest
        final int empNo;           // employee number, also seeds the portfolio
        /**
         * Offers in packet order; each carries its own packet index, so this list can be filtered
         * safely.
         */
        final List<DisplayOffer> offers;

        DisplayVillager(int entityId, int empNo, boolean baby, String who, String title, String emptyNote,
                        boolean onStrike, boolean resisting, boolean exclusiveLocked,
                        boolean viaAntenna, int distance, int commission, List<DisplayOffer> offers) {
            this.entityId = entityId;
            this.empNo = empNo;
            this.baby = baby;
            this.who = who;
            this.title = title;
            this.emptyNote = emptyNote;
            this.onStrike = onStrike;
            this.resisting = resisting;
            this.exclusiveLocked = exclusiveLocked;
            this.viaAntenna = viaAntenna;
            this.distance = distance;
            this.commission = commission;
            this.offers = offers;
        }

        /**
         * Copies every field except the offer list, which is replaced by the filtered one.
         */
        DisplayVillager withOffers(List<DisplayOffer> filtered) {
            return new DisplayVillager(entityId, empNo, baby, who, title, emptyNote, onStrike, resisting,
                    exclusiveLocked, viaAntenna, distance, commission, filtered);
        }

        /**
         * Builds the display strings once at sync time. Example: an unnamed level 3 farmer with
         * number 1234 gets the title "Farmer - Employee #1234 - Manager"; a custom name is
         * followed by the profession in parentheses.
         */
        static DisplayVillager of(SyncTradesPacket.VillagerEntry entry, HolderLookup.Provider registries) {
            String profession = prettyProfession(entry.profession, entry.baby);
            // Level is clamped into the RANKS range, so level 0 maps to Intern and level 9 to
            // C-Suite; babies skip the table.
            String rank = entry.baby ? "Unpaid Intern"
                    : RANKS[Math.max(0, Math.min(RANKS.length - 1, entry.level - 1))];
            String name = entry.name.isEmpty() ? profession : entry.name + " (" + profession + ")";
            String title = name + " - Employee #" + entry.empNo + " - " + rank;
            // Empty-offer note precedence: baby first, then the nitwit and none professions, then
            // a generic line.
            String emptyNote;
            if (entry.baby) {
                emptyNote = "Legally cannot sign contracts yet.";
            } else if ("nitwit".equals(entry.profession)) {
                emptyNote = "Deliverables pending. Do not follow up.";
            } else if ("none".equals(entry.profession)) {
                emptyNote = "Currently 'between opportunities'. No offerings.";
            } else {
                emptyNote = "No offerings available.";
            }

            // The loop position becomes the offer's index, which DoTradePacket later sends back to
            // the server.
            List<DisplayOffer> offers = new ArrayList<>();
            for (int i = 0; i < entry.offers.size(); i++) {
                offers.add(DisplayOffer.of(entry.offers.get(i), i, registries));
            }
            return new DisplayVillager(entry.entityId, entry.empNo, entry.baby, name, title, emptyNote, entry.onStrike,
                    entry.resisting, entry.exclusiveLocked, entry.viaAntenna, entry.distance,
                    entry.commission, offers);
        }

        /**
         * Babies always get "Baby Villager"; other ids map two special cases and otherwise replace
         * underscores with spaces and capitalize only the first letter, so "leather_worker"
         * becomes "Leather worker".
         */
        static String prettyProfession(String path, boolean baby) {
            if (baby) return "Baby Villager";
            return switch (path) {
                case "none" -> "Unemployed";
                case "nitwit" -> "Consultant";
                default -> {
                    String s = path.replace('_', ' ');
                    yield s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
                }
            };
        }
    }

    /**
     * Immutable view model for one trade offer: item stacks decoded from the packet's tags plus
     * stock counts for the "left" label.
     */
    private static class DisplayOffer {
        /**
         * Position in the villager's original offer list, kept unchanged by search filtering.
         */
        final int index;
        final ItemStack costA;
        final ItemStack costB;
        final ItemStack result;
        final boolean outOfStock;
        final int uses;
        final int maxUses;

        DisplayOffer(int index, ItemStack costA, ItemStack costB, ItemStack result,
                     boolean outOfStock, int uses, int maxUses) {
            this.index = index;
            this.costA = costA;
            this.costB = costB;
            this.result = result;
            this.outOfStock = outOfStock;
            this.uses = uses;
            this.maxUses = maxUses;
        }

        /**
         * Decodes all three stacks with the same registries; an absent second cost becomes an
         * empty stack, which the directory checks before drawing it.
         */
        static DisplayOffer of(SyncTradesPacket.OfferEntry entry, int index, HolderLookup.Provider registries) {
            return new DisplayOffer(index,
                    parse(entry.costA, registries),
                    parse(entry.costB, registries),
                    parse(entry.result, registries),
                    entry.outOfStock, entry.uses, entry.maxUses);
        }

        /**
         * A null or empty tag becomes ItemStack.EMPTY without parsing; other tags go through
         * parseOptional.
         */
        private static ItemStack parse(CompoundTag tag, HolderLookup.Provider registries) {
            if (tag == null || tag.isEmpty()) return ItemStack.EMPTY;
            return ItemStack.parseOptional(registries, tag);
        }
    }
}
