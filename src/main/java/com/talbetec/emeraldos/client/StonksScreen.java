/*
 * Draws a centred trading panel every frame and turns left clicks on its ticker tabs, order
 * buttons and advice button into local state changes or trade packets sent to the server. The
 * constructor and updateFrom copy a sync packet's fields through applyPayload, and every price on
 * screen is recomputed each frame from that state and the client world's game time through
 * priceAt. The render methods and mouseClicked each rebuild the same geometry from width, height
 * and the panel constants, so a layout change in one must be repeated in the other. Game time
 * drives prices and headline choice, while wall-clock milliseconds drive the news scroll, the
 * footer rotation and the advice label.
 */
package com.talbetec.emeraldos.client;

import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.TradeAssetPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Stonks Terminal: a candlestick chart of the selected ticker, a
 * scrolling news ticker, and buy/sell buttons that send trades to the
 * server.
 *
 * Client-only, built purely from UI draws (fills, text, scissor).
 *
 * Every displayed price flows through the shared Market formulas. The
 * ticker headlines are generated per frame from the synced market state.
 */
public class StonksScreen extends Screen {

    /**
     * Sizes in GUI pixels. The vertical offsets used by renderReadout, renderOrderButtons and
     * mouseClicked are sums of these heights plus fixed pixel counts.
     */
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 230;
    private static final int TITLE_H = 20;
    private static final int TAB_H = 14;
    private static final int FOOTER_H = 14;
    private static final int NEWS_H = 12;
    private static final int CHART_H = 58;

    /**
     * ARGB colours. The panel's F0 alpha leaves it slightly translucent, and COL_HOVER's 0x33
     * alpha only tints whatever lies beneath it.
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
    private static final int COL_CHARTBG = 0xFF06180E;

    /**
     * The chart spans CANDLES * BUCKET_TICKS = 4800 ticks of history, and each candle is probed at
     * SUBSAMPLES + 1 = 9 evenly spaced times.
     */
    private static final int CANDLES = 12;
    private static final int BUCKET_TICKS = 400;
    private static final int SUBSAMPLES = 8;
    /** Horizon for the trend arrow next to each ticker tab. */
    private static final int TREND_LOOKBACK = 1200;
    /**
     * Each value is both the button label and the amount sent. Drawing and hit testing loop over
     * this same array, so the buttons and their click areas stay aligned.
     */
    private static final int[] BUY_AMOUNTS = {8, 16};

    /**
     * Indexed by ticker id in renderChart, so it needs one entry per ticker in id order. Only the
     * entry chosen for VBN goes through String.format with the antenna count; the others are drawn
     * as they are.
     */
    private static final String[] GARNISH = {
        "The blue chip. Allegedly.",
        "Definitely not just a rock.",
        "Fundamentals: %d towers.",
        "Crashes when golems do.",
        "Dividends payable in potato.",
        "A fund. It holds things. Diversified, allegedly.",
    };

    /** Filler headlines so the ticker never scrolls empty. */
    private static final String[] FILLER = {
        "EMC UP 12% AFTER FARMER #{n} SAYS 'HMM'",
        "ANALYSTS 'CONFIDENT' (SOURCE: VIBES)",
        "VBN BEATS EXPECTATIONS NOBODY HAD",
        "{s} TO THE MOON, EXPERTS FLEE",
        "INTERN #{n} PROMOTED TO CHIEF VIBES OFFICER",
        "GOLM DIPS AS IRON GOLEM #{n} 'NEEDS A MINUTE'",
        "NITWIT DAO VOTES TO DO NOTHING, UNANIMOUSLY",
        "BREAKING: {s} DOES A NUMBER, NUMBER GOES UP",
        "MARKET CLOSED FOR EMOTIONAL REASONS",
        "FARMER #{n} BUYS DIP, DIP BUYS FARMER",
        "LAPIS 'FINE', INSISTS FOUNDER FROM YACHT",
        "{s} VOLATILITY BLAMED ON MERCURY RETROGRADE",
        "GOLM HALTED AFTER GOLEM #{n} FLEXES MENACINGLY",
        "{s} FORMS CULT, CULT FORMS {s}",
        "VILLAGER #{n} INVENTS MONEY, IMMEDIATELY REGRETS IT",
        "EXPERTS AGREE {s} IS 'A THING THAT EXISTS'",
        "EMERALD SUPPLY 'FINE', SAYS VILLAGER HOARDING EMERALDS",
        "BREAKING: NOTHING, BUT LOUDLY",
    };

    /**
     * renderFooter shows one message at a time, advancing every 4000 ms.
     */
    private static final String[] FOOTER_MESSAGES = {
        "Not FDIC insured. FDIC does not exist here.",
        "Past performance guarantees future performance.",
        "The spread is a service. You're welcome.",
        "Do your own research. Then ignore it.",
        "MARKET CLOSED FOR EMOTIONAL REASONS.",
        "Buy high, sell low, blame the moon.",
    };

    /**
     * Sent back with every trade so the server knows which terminal the order came from.
     */
    private BlockPos terminalPos;
    private int antennaCount;
    private boolean rugPulled;
    private boolean pro;
    private List<Market.Shock> shocks = new ArrayList<>();
    /**
     * Indexed by ticker id. These starting arrays are sized to the ticker count, but applyPayload
     * replaces them with the packet's arrays. Holdings and costs are in thousandths, and the
     * readout divides by 1000.
     */
    private long[] holdingsMilli = new long[Market.Ticker.values().length];
    private int[] avgCostMilli = new int[Market.Ticker.values().length];
    private long[] fomoSellTime = new long[Market.Ticker.values().length];

    /**
     * Neither updateFrom nor applyPayload touches the selected tab, so a refresh keeps it.
     */
    private Market.Ticker active = Market.Ticker.EMC;
    /**
     * Starts well in the past so that adviceActive reports false and the advice button shows its
     * normal label when the screen opens.
     */
    private long adviceClickedAt = -10_000;

    /**
     * Unlike updateFrom, the constructor takes the packet's position unconditionally, then plays a
     * villager sound at pitch 1.6.
     */
    public StonksScreen(MarketSyncPacket packet) {
        super(Component.literal("Stonks Terminal"));
        this.terminalPos = packet.terminalPos;
        applyPayload(packet);
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.VILLAGER_AMBIENT, 1.6F));
    }

    /** Refreshes the screen from a newer sync packet; a zero position keeps the current terminal. */
    public void updateFrom(MarketSyncPacket packet) {
        // A zero position in a refresh packet means no position was supplied, so the screen keeps
        // trading against the terminal it already has.
        if (!BlockPos.ZERO.equals(packet.terminalPos)) {
            terminalPos = packet.terminalPos;
        }
        applyPayload(packet);
    }

    private void applyPayload(MarketSyncPacket packet) {
        this.antennaCount = packet.antennaCount;
        this.rugPulled = packet.rugPulled;
        this.pro = packet.pro;
        // A null shock list becomes an empty one so that priceAt and newsLine can iterate it. The
        // other fields are assigned as received.
        this.shocks = packet.shocks != null ? packet.shocks : new ArrayList<>();
        this.holdingsMilli = packet.holdingsMilli;
        this.avgCostMilli = packet.avgCostMilli;
        this.fomoSellTime = packet.fomoSellTime;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open, so game time advances and the chart and
        // prices stay live.
        return false;
    }

    private long gameTime() {
        return Minecraft.getInstance().level.getGameTime();
    }

    /**
     * Gives the player's personal price by adding that ticker's holdings and fomo sell time to the
     * shared market inputs. Tabs, chart and readout all use it; only the status line asks Market
     * for the base price.
     */
    private int priceAt(Market.Ticker t, long when) {
        return Market.personalPriceMilli(t, when, shocks, antennaCount, rugPulled,
                holdingsMilli[t.id()], fomoSellTime[t.id()]);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Integer division centres the panel, and the panel may extend off screen when the window
        // is smaller than the panel.
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;
        // The border is a rectangle one pixel larger on every side, drawn first so the panel fill
        // covers everything except a one-pixel frame.
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, COL_BORDER);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, COL_PANEL);

        // Draw order decides overlap: later parts paint over earlier ones, and the news and footer
        // bands come last.
        renderTitle(g, left, top);
        renderTabs(g, left, top, mouseX, mouseY);
        renderChart(g, left, top);
        renderReadout(g, left, top);
        renderOrderButtons(g, left, top, mouseX, mouseY);
        renderNews(g, left, top);
        renderFooter(g, left, top, mouseX, mouseY);
    }

    private void renderTitle(GuiGraphicsExtractor g, int left, int top) {
        g.fill(left, top, left + PANEL_W, top + TITLE_H, COL_TITLEBAR);
        g.text(font, "STONKS TERMINAL(tm) - Emerald Exchange", left + 6, top + 6, COL_TEXT);
        if (pro) {
            g.text(font, "PRO", left + PANEL_W - 40, top + 6, COL_GOLD);
        }
        renderSignalBars(g, left + PANEL_W - 16, top + 5);
    }

    /** Decorative signal-strength icon: four rising bars, the first three lit. */
    private void renderSignalBars(GuiGraphicsExtractor g, int x, int y) {
        for (int i = 0; i < 4; i++) {
            // Bar heights are 3, 5, 7 and 9 px, all bottom-aligned at y + 10, each 2 px wide and 3
            // px apart.
            int h = 3 + i * 2;
            int col = i < 3 ? COL_ACCENT : 0xFF2A5C42;
            g.fill(x + i * 3, y + 10 - h, x + i * 3 + 2, y + 10, col);
        }
    }

    private int tabX(int left, int i) {
        // Tabs share the panel width minus 4 px. With six tickers each is 56 px and none is left
        // over at the right.
        return left + 2 + i * tabW();
    }

    private int tabW() {
        // Integer division, so any remainder of the panel width is simply left unused at the
        // right.
        return (PANEL_W - 4) / Market.Ticker.values().length;
    }

    private void renderTabs(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        long now = gameTime();
        int ty = top + TITLE_H;
        int w = tabW();
        for (Market.Ticker t : Market.Ticker.values()) {
            int tx = tabX(left, t.id());
            boolean isActive = (t == active);
            // Uses the same rectangle that mouseClicked tests, so a highlighted tab is exactly the
            // one a click selects.
            boolean hover = mouseX >= tx && mouseX < tx + w && mouseY >= ty && mouseY < ty + TAB_H;
            if (isActive) {
                g.fill(tx, ty, tx + w, ty + TAB_H, COL_TITLEBAR);
                g.fill(tx, ty + TAB_H - 1, tx + w, ty + TAB_H, COL_ACCENT);
            } else if (hover) {
                g.fill(tx, ty, tx + w, ty + TAB_H, COL_HOVER);
            }
            // Trend arrow: current price against the price TREND_LOOKBACK ticks ago.
            // Green up, red down.
            boolean up = priceAt(t, now) >= priceAt(t, now - TREND_LOOKBACK);
            // Because the comparison is >=, an unchanged price still shows the green up arrow.
            String arrow = up ? "\u25b2" : "\u25bc";
            int arrowColor = up ? COL_ACCENT : COL_BAD;
            String sym = t.symbol();
            int symW = font.width(sym);
            int arrowW = font.width(arrow);
            int total = symW + 2 + arrowW;
            // Centres the symbol, a 2 px gap and the arrow as one group within the tab.
            int sx = tx + (w - total) / 2;
            g.text(font, sym, sx, ty + 3, isActive ? COL_TEXT : COL_DIM);
            g.text(font, arrow, sx + symW + 2, ty + 3, arrowColor);
        }
    }

    private void renderChart(GuiGraphicsExtractor g, int left, int top) {
        // The plot area is inset 12 px on each side, giving 316 px of width; the background
        // extends 2 px beyond it.
        int chartL = left + 12;
        int chartR = left + PANEL_W - 12;
        int chartT = top + TITLE_H + TAB_H + 3;
        int chartB = chartT + CHART_H;
        g.fill(chartL - 2, chartT - 2, chartR + 2, chartB + 2, COL_CHARTBG);

        long now = gameTime();
        int[] open = new int[CANDLES];
        int[] close = new int[CANDLES];
        int[] high = new int[CANDLES];
        int[] low = new int[CANDLES];
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        for (int c = 0; c < CANDLES; c++) {
            // Candle c ends (11 - c) * 400 ticks before now. The last candle closes at the current
            // tick, and the first covers 4800 to 4400 ticks ago.
            long bucketEnd = now - (long) (CANDLES - 1 - c) * BUCKET_TICKS;
            long bucketStart = bucketEnd - BUCKET_TICKS;
            int o = priceAt(active, bucketStart);
            int cl = priceAt(active, bucketEnd);
            int h = Math.max(o, cl);
            int l = Math.min(o, cl);
            // Sample inside each bucket so the wicks show its highs and lows.
            for (int k = 0; k <= SUBSAMPLES; k++) {
                // With 8 subsamples, k runs 0 through 8 in 50-tick steps, so the open and close
                // times are probed again alongside seven points between them.
                long t = bucketStart + ((long) BUCKET_TICKS * k) / SUBSAMPLES;
                int p = priceAt(active, t);
                h = Math.max(h, p);
                l = Math.min(l, p);
            }
            open[c] = o;
            close[c] = cl;
            high[c] = h;
            low[c] = l;
            hi = Math.max(hi, h);
            lo = Math.min(lo, l);
        }
        // Adds an 8% margin above and below the price range. When the range is under 12.5
        // thousandths the margin would be below one, so it switches to 8% of the high plus one.
        // For a flat price of 2000 this gives a pad of 161 and an axis from 1839 to 2161.
        double pad = (hi - lo) * 0.08;
        if (pad < 1) {
            pad = hi * 0.08 + 1;
        }
        double dLo = lo - pad;
        double dHi = hi + pad;
        // Keeps the divisor in yFor at least 1.
        double range = Math.max(1, dHi - dLo);

        // 316 / 12 gives 26 px slots with 4 px left over at the right, and a body width of 23 px.
        int slot = (chartR - chartL) / CANDLES;
        int bodyW = Math.max(2, slot - 3);
        for (int c = 0; c < CANDLES; c++) {
            int cx = chartL + c * slot + slot / 2;
            int color = close[c] >= open[c] ? COL_ACCENT : COL_BAD;
            int yHigh = yFor(high[c], dLo, range, chartT, chartB);
            int yLow = yFor(low[c], dLo, range, chartT, chartB);
            // The wick is one pixel wide, and the +1 makes the low end inclusive.
            g.fill(cx, yHigh, cx + 1, yLow + 1, color);
            int yTop = yFor(Math.max(open[c], close[c]), dLo, range, chartT, chartB);
            int yBot = yFor(Math.min(open[c], close[c]), dLo, range, chartT, chartB);
            // When open and close map to the same pixel row, the body is forced to one pixel tall
            // so it still shows.
            if (yBot <= yTop) {
                yBot = yTop + 1;
            }
            // With a 23 px body, the fill runs from cx - 11 to cx + 12, which is 23 px wide and
            // centred on the wick.
            g.fill(cx - bodyW / 2, yTop, cx + bodyW / 2 + 1, yBot, color);
        }

        // A rugged LAPIS keeps its candles, darkened under a translucent black overlay with the
        // delisting text on top.
        if (rugPulled && active == Market.Ticker.LAPIS) {
            int graphT = chartT - 2;
            int graphB = chartB + 2;
            g.fill(chartL - 2, graphT, chartR + 2, graphB, 0xB0000000);
            int cx = (chartL + chartR) / 2;
            g.centeredText(font, "DELISTED", cx, (graphT + graphB) / 2 - 10, COL_BAD);
            g.centeredText(font, "The founder thanks you for your early support.", cx,
                    (graphT + graphB) / 2 + 2, COL_DIM);
        }

        String garnish = active == Market.Ticker.VBN
                ? String.format(GARNISH[active.id()], antennaCount)
                : GARNISH[active.id()];
        g.text(font, garnish, chartL, chartB + 3, COL_DIM);
    }

    private int yFor(int priceMilli, double dLo, double range, int chartT, int chartB) {
        // Maps a price linearly into the plot and clamps it, so dLo lands on chartB and dHi on
        // chartT, 58 px higher; screen y grows downward.
        double frac = (priceMilli - dLo) / range;
        frac = Math.max(0.0, Math.min(1.0, frac));
        return chartB - (int) (frac * (chartB - chartT));
    }

    private void renderReadout(GuiGraphicsExtractor g, int left, int top) {
        long now = gameTime();
        // The readout, spread and P/L all use the personal price.
        int priceMilli = priceAt(active, now);
        long held = holdingsMilli[active.id()];
        int avg = avgCostMilli[active.id()];
        int value = Market.valueEmeralds(held, priceMilli);
        // Starts 13 px below the chart, clearing the garnish line at chartB + 3; the rows follow
        // at 11 to 13 px steps.
        int y = top + TITLE_H + TAB_H + 3 + CHART_H + 13;
        int x = left + 12;

        g.text(font, String.format(Locale.ROOT, "%s  %.2f em",
                active.displayName(), priceMilli / 1000.0), x, y, COL_TEXT);

        g.text(font, String.format(Locale.ROOT, "You hold: %.3f %s (~%d em)",
                held / 1000.0, active.symbol(), value), x, y + 11, COL_TEXT);

        // Requiring avg > 0 keeps the percentage below from dividing by zero.
        if (held > 0 && avg > 0) {
            // For example, a price of 2500 against an average of 2000 gives 25.0, which prints as
            // "P/L: +25.0%".
            double pl = (priceMilli - avg) * 100.0 / avg;
            int plColor = pl >= 0 ? COL_ACCENT : COL_BAD;
            g.text(font, String.format(Locale.ROOT, "Avg cost: %.2f em", avg / 1000.0), x, y + 22, COL_DIM);
            String plStr = String.format(Locale.ROOT, "P/L: %+.1f%%", pl);
            g.text(font, plStr, x + 120, y + 22, plColor);
        } else {
            g.text(font, "No position. Fear of missing out is a strategy.", x, y + 22, COL_DIM);
        }

        // Counted fresh each frame from the local player's inventory.
        g.text(font, "Wallet: " + countEmeralds() + " em", x, y + 33, COL_DIM);

        // Both sides of the spread come from the personal price and the pro flag.
        int buy = Market.buyPriceMilli(priceMilli, pro);
        int sell = Market.sellPriceMilli(priceMilli, pro);
        g.text(font, String.format(Locale.ROOT, "buy %.2f / sell %.2f (the spread is a service)",
                buy / 1000.0, sell / 1000.0), x, y + 46, COL_GOLD);

        // One snarky line, and only when it is true.
        int baseMilli = Market.priceMilli(active, now, shocks, antennaCount, rugPulled);
        String status = null;
        // Judged at the base price against a threshold of 64 emeralds. A position takes priority
        // over the sold-out message.
        if (held > 0 && Market.valueEmeralds(held, baseMilli) > 64) {
            status = "Institutional attention detected. It is circling.";
        } else if (held == 0 && fomoSellTime[active.id()] > 0) {
            status = "You sold. It went up. It knows you are watching.";
        }
        if (status != null) {
            g.text(font, status, x, y + 57, COL_DIM);
        }
    }

    private boolean buysDisabled() {
        // Only a rugged LAPIS blocks buying; SELL ALL stays available.
        return rugPulled && active == Market.Ticker.LAPIS;
    }

    private void renderOrderButtons(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        // Equals chartB + 85, below the readout's last row at chartB + 70; mouseClicked repeats
        // this offset.
        int y = top + TITLE_H + TAB_H + 3 + CHART_H + 85;
        int bx = left + 12;
        boolean noBuy = buysDisabled();
        for (int amount : BUY_AMOUNTS) {
            String label = "[ BUY " + amount + " ]";
            int w = font.width(label);
            // Disabled buttons ignore hover and are drawn grey.
            boolean hover = !noBuy && hit(mouseX, mouseY, bx, y, w, 10);
            int color = noBuy ? 0xFF555F58 : (hover ? COL_TEXT : COL_GOLD);
            g.text(font, label, bx, y, color);
            // Buttons sit left to right with 10 px gaps, and SELL ALL starts where the last buy
            // button ends.
            bx += w + 10;
        }
        String sell = "[ SELL ALL ]";
        int w = font.width(sell);
        boolean hover = hit(mouseX, mouseY, bx, y, w, 10);
        g.text(font, sell, bx, y, hover ? COL_TEXT : COL_BAD);
    }

    private void renderNews(GuiGraphicsExtractor g, int left, int top) {
        // The news band sits directly on top of the footer band.
        int newsY = top + PANEL_H - FOOTER_H - NEWS_H;
        g.fill(left, newsY, left + PANEL_W, newsY + NEWS_H, 0xFF0A2416);
        String news = newsLine();
        int textW = font.width(news);
        // The text moves one pixel every 30 ms. Offset 0 places it at the right edge, and at the
        // full span it has just left the left edge, so it wraps only once fully out of view.
        int span = textW + PANEL_W;
        int offset = (int) ((Util.getMillis() / 30) % span);
        int drawX = left + PANEL_W - offset;
        // Clips the scrolling text to the news band.
        g.enableScissor(left, newsY, left + PANEL_W, newsY + NEWS_H);
        g.text(font, news, drawX, newsY + 2, COL_ACCENT);
        g.disableScissor();
    }

    private void renderFooter(GuiGraphicsExtractor g, int left, int top, int mouseX, int mouseY) {
        int footerY = top + PANEL_H - FOOTER_H;
        g.fill(left, footerY, left + PANEL_W, top + PANEL_H, COL_TITLEBAR);
        // Disclaimer rotates.
        String status = FOOTER_MESSAGES[(int) ((Util.getMillis() / 4000) % FOOTER_MESSAGES.length)];
        g.text(font, status, left + 6, footerY + 3, COL_DIM);

        String label = adviceActive() ? "No." : "[ FINANCIAL ADVICE ]";
        int w = font.width(label);
        // Right-aligned 6 px from the edge, so the click area moves with the label's width;
        // mouseClicked derives it the same way.
        int bx = left + PANEL_W - 6 - w;
        boolean hover = hit(mouseX, mouseY, bx, footerY + 3, w, 10);
        g.text(font, label, bx, footerY + 3, hover ? COL_TEXT : COL_GOLD);
    }

    private boolean adviceActive() {
        // The "No." reply lasts 2000 ms after the latest click.
        return Util.getMillis() - adviceClickedAt < 2000;
    }

    /**
     * The ticker: live shock headlines first (active effects are news),
     * then the economy's filler, six lines per 30-second news cycle.
     */
    private String newsLine() {
        // Rebuilt every frame, with current shocks first and fillers after them.
        List<String> headlines = new ArrayList<>();
        for (Market.Shock s : shocks) {
            headlines.add(shockHeadline(s));
        }
        // The seed advances once every 600 game ticks. Six consecutive seeds are used, so each new
        // cycle drops one filler and adds one, while the other five shift along.
        long seed = gameTime() / 600;
        for (int i = 0; i < 6; i++) {
            headlines.add(filler(seed + i));
        }
        return String.join(" +++ ", headlines);
    }

    private String shockHeadline(Market.Shock s) {
        // A market-wide tickerId, or an id byId does not resolve, is shown as MARKETS.
        String sym = s.tickerId() == Market.Shock.MARKET_WIDE ? "MARKETS"
                : (Market.Ticker.byId(s.tickerId()) != null ? Market.Ticker.byId(s.tickerId()).symbol() : "MARKETS");
        // Golem death, trader, raid and day-trade headlines use fixed text and ignore the resolved
        // symbol; the whale headlines and the fallback use it.
        return switch (s.reason()) {
            case Market.Shock.GOLEM_DEATH -> "GOLM: Iron Golem Industries reports workforce attrition event";
            case Market.Shock.TRADER_ARRIVED -> "LAPIS: mysterious llama-adjacent buyer spotted";
            case Market.Shock.RAID -> "MARKETS: regional unpleasantness prices in";
            case Market.Shock.WHALE_BUY -> sym + ": whale movement detected (bullish, allegedly)";
            case Market.Shock.WHALE_SELL -> sym + ": whale movement detected (bearish, allegedly)";
            case Market.Shock.DAY_TRADE -> "REGULATORS 'MONITORING' LOCAL DAY TRADER (IT IS YOU)";
            default -> sym + ": something happened, we're on it";
        };
    }

    private String filler(long seed) {
        // floorMod keeps the index non-negative even for a negative seed.
        int idx = Math.floorMod(seed, FILLER.length);
        // Gives a number from 1000 to 9999; floorMod stays non-negative even if the long product
        // overflows negative. Seed 0 gives 1000.
        int empNo = 1000 + Math.floorMod(seed * 2654435761L, 9000);
        // replace substitutes every occurrence, so a headline with two {s} gets the same symbol
        // twice.
        String sym = Market.Ticker.values()[Math.floorMod(seed, Market.Ticker.values().length)].symbol();
        return FILLER[idx]
                .replace("{n}", Integer.toString(empNo))
                .replace("{s}", sym);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        double mouseX = event.x();
        double mouseY = event.y();
        // Repeats the render geometry; this must match extractRenderState, or clicks will land off
        // the drawn controls.
        int left = (width - PANEL_W) / 2;
        int top = (height - PANEL_H) / 2;

        int ty = top + TITLE_H;
        int w = tabW();
        if (mouseY >= ty && mouseY < ty + TAB_H) {
            for (Market.Ticker t : Market.Ticker.values()) {
                int tx = tabX(left, t.id());
                if (mouseX >= tx && mouseX < tx + w) {
                    // Clicking the already active tab still consumes the click, but plays no
                    // sound.
                    if (t != active) {
                        active = t;
                        clickSound();
                    }
                    return true;
                }
            }
        }

        int y = top + TITLE_H + TAB_H + 3 + CHART_H + 85;
        int bx = left + 12;
        boolean noBuy = buysDisabled();
        for (int amount : BUY_AMOUNTS) {
            String label = "[ BUY " + amount + " ]";
            int bw = font.width(label);
            // A disabled buy button still consumes the click but sends nothing.
            if (hit(mouseX, mouseY, bx, y, bw, 10)) {
                if (!noBuy) {
                    sendTrade(amount);
                }
                return true;
            }
            bx += bw + 10;
        }
        String sell = "[ SELL ALL ]";
        int sw = font.width(sell);
        if (hit(mouseX, mouseY, bx, y, sw, 10)) {
            // SELL ALL sends the SELL_ALL amount; the buy buttons send their positive amounts.
            sendTrade(TradeAssetPacket.SELL_ALL);
            return true;
        }

        int footerY = top + PANEL_H - FOOTER_H;
        // The label is chosen at click time, so the hit width matches the label currently drawn.
        String advice = adviceActive() ? "No." : "[ FINANCIAL ADVICE ]";
        int aw = font.width(advice);
        int ax = left + PANEL_W - 6 - aw;
        if (hit(mouseX, mouseY, ax, footerY + 3, aw, 10)) {
            // Each click restarts the two-second window.
            adviceClickedAt = Util.getMillis();
            clickSound();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    private void sendTrade(int amount) {
        clickSound();
        // Carries the terminal position, the ticker id and the amount.
        NetworkHandler.sendToServer(new TradeAssetPacket(terminalPos, active.id(), amount));
    }

    private static boolean hit(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The area reaches 2 px above y to cover the text's top, and extends h px downward from y.
        return mouseX >= x && mouseX < x + w && mouseY >= y - 2 && mouseY < y + h;
    }

    private int countEmeralds() {
        // Scans every slot the inventory container reports and sums stacks of emeralds.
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

    private void clickSound() {
        // The standard button click at normal pitch.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }
}
