/*
 * Prices are computed in layers, all on integer milli-emeralds. baseline gives a time-only curve
 * per ticker, priceMilli multiplies in matching shocks, personalPriceMilli adds a per-holder
 * adjustment, and the buy/sell helpers apply spreads. valueEmeralds converts a position to whole
 * emeralds. A player's position per ticker (holdings, average cost, peak, sell time) lives in the
 * tablet item's custom data under keys built by Ticker. grant awards the mod's advancements.
 */
package com.talbetec.emeraldos;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * EmeraldOS Pro: the market itself. Tickers are functions of game time plus a
 * small set of server-authored {@link Shock}s that decay exponentially.
 * Player-specific effects live in personalPriceMilli(). All money math runs on
 * milli-emerald integers.
 */
public final class Market {

    private Market() {}

    /**
     * Example at a price of 1000: buying costs 1030 (1060 for pro) and selling yields 970 (940 for
     * pro).
     */
    public static final double BUY_SPREAD = 1.03;
    public static final double BUY_SPREAD_PRO = 1.06;
    public static final double SELL_SPREAD = 0.97;
    public static final double SELL_SPREAD_PRO = 0.94;
    public static final int NETWORK_FEE_MILLI = 500;

    public static final int GAS_EMERALDS = 1;

    public static final String TRADE_DAY_KEY = "emeraldos_trade_day";
    public static final String TRADE_COUNT_KEY = "emeraldos_trade_count";

    /**
     * Each id is the byte that Shock.tickerId stores and that byId looks up. ETF's symbol is DIRT,
     * so its storage keys contain "dirt".
     */
    public enum Ticker {
        EMC((byte) 0, "EMC", "EmeraldCoin"),
        LAPIS((byte) 1, "LAPIS", "LapisCoin"),
        VBN((byte) 2, "VBN", "Village Bell Networks"),
        GOLM((byte) 3, "GOLM", "Iron Golem Industries"),
        NITWIT((byte) 4, "NITWIT", "NitwitDAO"),
        ETF((byte) 5, "DIRT", "Consolidated Dirt Holdings");

        private final byte id;
        private final String symbol;
        private final String displayName;

        Ticker(byte id, String symbol, String displayName) {
            this.id = id;
            this.symbol = symbol;
            this.displayName = displayName;
        }

        public byte id() {
            return id;
        }

        public String symbol() {
            return symbol;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * For LAPIS this gives emeraldos_lapis_milli. The other key methods differ only in their
         * suffix.
         */
        public String holdingsKey() {
            return "emeraldos_" + symbol.toLowerCase(Locale.ROOT) + "_milli";
        }

        public String avgCostKey() {
            return "emeraldos_" + symbol.toLowerCase(Locale.ROOT) + "_avgcost";
        }

        public String peakKey() {
            return "emeraldos_" + symbol.toLowerCase(Locale.ROOT) + "_peak";
        }

        public String fomoKey() {
            return "emeraldos_" + symbol.toLowerCase(Locale.ROOT) + "_fomo";
        }

        /**
         * Returns null when no ticker has the id, which includes Shock.MARKET_WIDE (-1).
         */
        public static Ticker byId(byte id) {
            for (Ticker t : values()) {
                if (t.id == id) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * A time-limited event that multiplies one ticker (or the whole market, if
     * tickerId == {@link #MARKET_WIDE}) by (1 + (magnitude - 1) * 0.5^(dt/halfLife)).
     */
    public record Shock(long startTime, byte tickerId, float magnitude, int halfLifeTicks, byte reason) {

        /**
         * Missing fields decode to a neutral shock: magnitude 1 makes the factor exactly 1, and a
         * half-life of 1 keeps the decay divisor non-zero.
         */
        public static final Codec<Shock> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.optionalFieldOf("start", 0L).forGetter(Shock::startTime),
                Codec.BYTE.optionalFieldOf("ticker", (byte) 0).forGetter(Shock::tickerId),
                Codec.FLOAT.optionalFieldOf("mag", 1f).forGetter(Shock::magnitude),
                Codec.INT.optionalFieldOf("half", 1).forGetter(Shock::halfLifeTicks),
                Codec.BYTE.optionalFieldOf("reason", (byte) 0).forGetter(Shock::reason)
        ).apply(i, Shock::new));

        public static final byte MARKET_WIDE = -1;

        public static final byte GOLEM_DEATH = 0;
        public static final byte TRADER_ARRIVED = 1;
        public static final byte RAID = 2;
        public static final byte WHALE_BUY = 3;
        public static final byte WHALE_SELL = 4;
        public static final byte DAY_TRADE = 5;

        /**
         * The read order must match encode exactly, field for field.
         */
        public static Shock decode(FriendlyByteBuf buf) {
            return new Shock(buf.readVarLong(), buf.readByte(), buf.readFloat(), buf.readVarInt(), buf.readByte());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarLong(startTime);
            buf.writeByte(tickerId);
            buf.writeFloat(magnitude);
            buf.writeVarInt(halfLifeTicks);
            buf.writeByte(reason);
        }
    }

    // ----- Baselines -----

    public static int emcPriceMilli(long gameTime) {
        // The cast truncates the fractional milli.
        return (int) baselineEmc(gameTime);
    }

    private static double baselineEmc(long t) {
        // Sum of sines around 5 emeralds, floored at 0.5.
        double p = 5000.0 + 3500.0 * Math.sin(t / 1700.0) + 1500.0 * Math.sin(t / 389.0) + 800.0 * Math.sin(t / 97.0);
        // The three sine amplitudes sum to 5800, so the raw value spans -800 to 10800 before the
        // floor. At t=0 every sine is 0, giving 5000.
        return Math.max(500.0, p);
    }

    private static double baseline(Ticker ticker, long t, int antennaCount) {
        switch (ticker) {
            case EMC:
                return baselineEmc(t);
            case LAPIS: {
                // Exponential decay with oscillation on top.
                double decay = 4000.0 * Math.exp(-(double) t / 1_600_000.0);
                // The mania factor stays between 0.45 and 1.55. At t=0 the price is 4000, and
                // after 1,600,000 ticks the decay part has fallen to about 1471.
                double mania = (1.0 + 0.35 * Math.sin(t / 2300.0) + 0.20 * Math.sin(t / 431.0));
                return Math.max(50.0, decay * mania);
            }
            // With 3 antennas and t=0 this is 2000 * 1.3 = 2600.
            case VBN:
                // Each antenna lifts VBN by 10%.
                return (2000.0 + 400.0 * Math.sin(t / 1100.0)) * (1.0 + 0.10 * antennaCount);
            case GOLM:
                // Stays between 4500 and 7500, so no floor is applied.
                return 6000.0 + 1000.0 * Math.sin(t / 2100.0) + 500.0 * Math.sin(t / 300.0);
            case NITWIT: {
                // Each product of sines is bounded by 1, so the terms move at most 790, keeping p
                // between 210 and 1790.
                double p = 1000.0
                        + 300.0 * Math.sin(t / 173.0) * Math.sin(t / 1013.0)
                        + 250.0 * Math.sin(t / 389.0)
                        + 150.0 * Math.sin(t / 57.0) * Math.sin(t / 211.0)
                        + 90.0 * Math.sin(t / 1499.0);
                return Math.max(100.0, p);
            }
            // t / 24000L is integer division, so growth steps once per full day. At t=48000 the
            // growth part is 2000 * 1.01^2 = 2040.2.
            case ETF: {
                // Grows 1% per whole in-game day, with a tiny wiggle.
                double growth = 2000.0 * Math.pow(1.01, t / 24000L);
                return growth * (1.0 + 0.01 * Math.sin(t / 900.0));
            }
        }
        return 1000.0;
    }

    /** Current consensus price per unit, in milli-emeralds, flooring at 0.01. */
    public static int priceMilli(Ticker ticker, long gameTime, List<Shock> shocks, int antennaCount, boolean rugPulled) {
        if (rugPulled && ticker == Ticker.LAPIS) {
            return 10; // Post-rug floor price.
        }
        // A rug pull affects only LAPIS. ETF ignores every shock. Every matching shock, whether
        // for this ticker or market-wide, multiplies in.
        double price = baseline(ticker, gameTime, antennaCount);
        if (shocks != null && ticker != Ticker.ETF) {
            for (Shock s : shocks) {
                if (s.tickerId() != ticker.id() && s.tickerId() != Shock.MARKET_WIDE) {
                    continue;
                }
                // Example: magnitude 0.7, half-life 2400, 2400 ticks after the start gives decay
                // 0.5 and a factor of 1 - 0.3*0.5 = 0.85.
                double decay = Math.pow(0.5, (double) (gameTime - s.startTime()) / s.halfLifeTicks());
                double factor = 1.0 + (s.magnitude() - 1.0) * decay;
                price *= factor;
            }
        }
        // The floor is 10 milli, which is 0.01 emerald.
        return (int) Math.max(10, price);
    }

    /**
     * Consensus price with the optional player-specific layers:
     * a downward-biased walk for big holders, or the ramp after selling out.
     */
    public static int personalPriceMilli(Ticker t, long gameTime, List<Shock> shocks, int antennaCount,
                                         boolean rug, long holdings, long fomoSellTime) {
        int base = priceMilli(t, gameTime, shocks, antennaCount, rug);
        double price = base;
        // At most one layer applies. The walk is for non-ETF positions worth more than 64 emeralds
        // at the consensus price. The ramp is for exactly zero holdings with a recorded sell time:
        // 2000 ticks after selling it multiplies by 1.1, capped at 1.4 from 8000 ticks. Small
        // positions get neither layer.
        if (t != Ticker.ETF && holdings > 0 && valueEmeralds(holdings, base) > 64) {
            // Deterministic walk over the last 12 time buckets, biased downward.
            for (int k = 1; k <= 12; k++) {
                // Buckets are 400 ticks long and hashed per ticker, so every caller sees the same
                // result within a bucket.
                long b = gameTime / 400 - k;
                long h = b * 341873128712L + t.id() * 132897987541L;
                h ^= h >>> 33;
                h *= -49064778989728563L;
                h ^= h >>> 33;
                // The low 16 bits of the hash give a fraction, so about three of four steps go
                // down. Twelve steps span 0.98^12 ≈ 0.785 to 1.02^12 ≈ 1.268.
                double step = (((h & 0xFFFF) / 65536.0) < 0.75) ? 0.98 : 1.02;
                price *= step;
            }
        } else if (holdings == 0 && fomoSellTime > 0) {
            // After selling out, the seen price ramps up over time, by at most 40%.
            price *= 1.0 + Math.min(0.4, (gameTime - fomoSellTime) * 5e-5);
        }
        return (int) Math.max(10, price);
    }

    /**
     * The cast truncates before the floor of 10 is applied.
     */
    public static int buyPriceMilli(int priceMilli, boolean pro) {
        return Math.max(10, (int) (priceMilli * (pro ? BUY_SPREAD_PRO : BUY_SPREAD)));
    }

    public static int sellPriceMilli(int priceMilli, boolean pro) {
        return Math.max(1, (int) (priceMilli * (pro ? SELL_SPREAD_PRO : SELL_SPREAD)));
    }

    /** Emerald value of a position at a per-unit price, floored to whole emeralds. */
    public static int valueEmeralds(long milliUnits, int priceMilli) {
        // Example: 2500 milli-units at 4000 milli gives 10,000,000 / 1,000,000 = 10 emeralds.
        // Remainders are dropped.
        return (int) (milliUnits * priceMilli / 1_000_000L);
    }

    // ----- Tablet CustomData accessors -----

    public static long getHoldingsMilli(ItemStack tablet, Ticker ticker) {
        return getTabletLong(tablet, ticker.holdingsKey());
    }

    public static void setHoldingsMilli(ItemStack tablet, Ticker ticker, long milliUnits) {
        setTabletLong(tablet, ticker.holdingsKey(), milliUnits);
    }

    public static int getAvgCostMilli(ItemStack tablet, Ticker ticker) {
        return getTabletInt(tablet, ticker.avgCostKey());
    }

    public static void setAvgCostMilli(ItemStack tablet, Ticker ticker, int avgCostMilli) {
        setTabletInt(tablet, ticker.avgCostKey(), avgCostMilli);
    }

    public static int getPeakMilli(ItemStack tablet, Ticker ticker) {
        return getTabletInt(tablet, ticker.peakKey());
    }

    public static void setPeakMilli(ItemStack tablet, Ticker ticker, int peakMilli) {
        setTabletInt(tablet, ticker.peakKey(), peakMilli);
    }

    public static long getFomoSellTime(ItemStack tablet, Ticker ticker) {
        return getTabletLong(tablet, ticker.fomoKey());
    }

    public static void setFomoSellTime(ItemStack tablet, Ticker ticker, long gameTime) {
        setTabletLong(tablet, ticker.fomoKey(), gameTime);
    }

    /**
     * A null or empty tablet, missing data or a missing key all read as 0. Each read works on a
     * copied tag.
     */
    public static long getTabletLong(ItemStack tablet, String key) {
        if (tablet == null || tablet.isEmpty()) {
            return 0L;
        }
        CustomData data = tablet.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0L : data.copyTag().getLongOr(key, 0L);
    }

    /**
     * Writes to a null or empty tablet are ignored. The update writes the changed tag back into
     * the stack's component.
     */
    public static void setTabletLong(ItemStack tablet, String key, long value) {
        if (tablet == null || tablet.isEmpty()) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, tablet, tag -> tag.putLong(key, value));
    }

    public static int getTabletInt(ItemStack tablet, String key) {
        if (tablet == null || tablet.isEmpty()) {
            return 0;
        }
        CustomData data = tablet.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getIntOr(key, 0);
    }

    public static void setTabletInt(ItemStack tablet, String key, int value) {
        if (tablet == null || tablet.isEmpty()) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, tablet, tag -> tag.putInt(key, value));
    }

    // ----- Achievements -----

    public static void grant(ServerPlayer player, String path) {
        // Ids resolve in the mod's namespace. An advancement that is not loaded is skipped without
        // error, and the criterion awarded is the one named "unobtainable".
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        AdvancementHolder holder = server.getAdvancements().get(Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, path));
        if (holder != null) {
            player.getAdvancements().award(holder, "unobtainable");
        }
    }
}
