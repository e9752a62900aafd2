package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.AntennaData;
import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.MarketData;
import com.talbetec.emeraldos.Upgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/** Market state sent to the client. */
public class MarketSyncPacket implements class_8710
{
	public static final class_8710.class_9154<MarketSyncPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("emeraldospro", "market_sync"));
	public static final class_9139<class_2540, MarketSyncPacket> CODEC = class_9139.method_56437(
		(buf, pkt) -> pkt.encode(buf), MarketSyncPacket::new);

	/** Refresh flag, set by the sender. */
	public final boolean refresh;
	public final int antennaCount;
	public final boolean rugPulled;
	public final boolean pro;
	public final List<Market.Shock> shocks;
	/** Indexed by Ticker.id(). */
	public final long[] holdingsMilli;
	public final int[] avgCostMilli;
	public final long[] fomoSellTime;
	/** The terminal block this info belongs to (ORIGIN when unknown). */
	public final class_2338 terminalPos;

	public MarketSyncPacket(final boolean refresh, final int antennaCount, final boolean rugPulled, final boolean pro,
							final List<Market.Shock> shocks, final long[] holdingsMilli, final int[] avgCostMilli, final long[] fomoSellTime,
							final class_2338 terminalPos)
	{
		this.refresh = refresh;
		this.antennaCount = antennaCount;
		this.rugPulled = rugPulled;
		this.pro = pro;
		this.shocks = shocks;
		this.holdingsMilli = holdingsMilli;
		this.avgCostMilli = avgCostMilli;
		this.fomoSellTime = fomoSellTime;
		this.terminalPos = terminalPos;
	}

	/** Sum of every antenna on the server (any dimension). */
	public static int countAntennas(final MinecraftServer server)
	{
		int n = 0;
		// Counts every loaded world, so antennas in any dimension affect prices everywhere.
		for (class_3218 w : server.method_3738()) n += AntennaData.get(w).positions().size();
		return n;
	}

	public static MarketSyncPacket gather(final class_3222 player, final boolean refresh)
	{
		// Uses the default position documented on terminalPos.
		return gather(player, refresh, class_2338.field_10980);
	}

	public static MarketSyncPacket gather(final class_3222 player, final boolean refresh, final class_2338 terminalPos)
	{
		class_3218 world = player.method_51469();
		MarketData md = MarketData.get(world);
		int antennaCount = countAntennas(world.method_8503());
		class_1799 tablet = Upgrades.findTablet(player);
		boolean pro = Upgrades.has(tablet, "emeraldos_pro");
		// All three arrays have one slot per ticker and are indexed by id(), so ids must run from
		// 0 to the ticker count minus one.
		long[] holdings = new long[Market.Ticker.values().length];
		int[] avg = new int[Market.Ticker.values().length];
		long[] fomo = new long[Market.Ticker.values().length];
		for (Market.Ticker t : Market.Ticker.values())
		{
			holdings[t.id()] = Market.getHoldingsMilli(tablet, t);
			avg[t.id()] = Market.getAvgCostMilli(tablet, t);
			fomo[t.id()] = Market.getFomoSellTime(tablet, t);
		}
		return new MarketSyncPacket(refresh, antennaCount, md.isRugPulled(), pro,
			new ArrayList<>(md.shocks()), holdings, avg, fomo, terminalPos);
	}

	/**
	 * Only tracks prices for tickers where the player actually holds a position.
	 * Fires the Diamond Hands advancement at a 50% drawdown from the tracked peak.
	 */
	public static void checkDrawdown(final class_3222 player, final class_1799 tablet, final long gameTime, final List<Market.Shock> shocks, final int antennaCount, final boolean rugPulled)
	{
		if (tablet.method_7960()) return;
		for (Market.Ticker t : Market.Ticker.values())
		{
			long sh = Market.getHoldingsMilli(tablet, t);
			if (sh <= 0L) continue; // no position, nothing to track
			int milli = Market.priceMilli(t, gameTime, shocks, antennaCount, rugPulled);
			int peak = Market.getPeakMilli(tablet, t);
			// The peak only ratchets upward and only while a position is held. The advancement
			// fires at or below half of it: a peak of 2000 fires at 1000, and a peak of 2001 also
			// fires at 1000 because of integer division.
			if (milli >= peak)
			{
				Market.setPeakMilli(tablet, t, milli);
			}
			else if (peak > 0 && milli <= peak / 2)
			{
				Market.grant(player, "diamond_hands");
			}
		}
	}

	/** NITWIT dividend: one poisonous potato per game day if held. */
	public static void nitwitDividend(final class_3222 player, final class_1799 tablet, final long gameTime)
	{
		if (tablet.method_7960() || Market.getHoldingsMilli(tablet, Market.Ticker.NITWIT) <= 0L) return;
		String key = "emeraldos_nitwit_dividend";
		long last = Market.getTabletLong(tablet, key);
		// Pays only when strictly more than 24000 ticks have passed since the last stamp; the
		// stamp is written before the potato is given.
		if (gameTime - last > 24000L)
		{
			Market.setTabletLong(tablet, key, gameTime);
			player.method_31548().method_7398(new class_1799(class_1802.field_8635));
			player.method_7353(class_2561.method_43470("NitwitDAO dividend received: 1 poisonous potato. HODL.")
				.method_27692(class_124.field_1060), false);
		}
	}

	public MarketSyncPacket(final class_2540 buf)
	{
		this.refresh = buf.readBoolean();
		this.antennaCount = buf.method_10816();
		this.rugPulled = buf.readBoolean();
		this.pro = buf.readBoolean();
		// The shock count is sent first so the decoder knows how many entries follow.
		int n = buf.method_10816();
		this.shocks = new ArrayList<>(n);
		for (int i = 0; i < n; i++) this.shocks.add(Market.Shock.decode(buf));
		// The ticker count is not sent, so client and server must share the same ticker set or the
		// stream misaligns.
		int tn = Market.Ticker.values().length;
		this.holdingsMilli = new long[tn];
		this.avgCostMilli = new int[tn];
		this.fomoSellTime = new long[tn];
		for (int i = 0; i < tn; i++)
		{
			this.holdingsMilli[i] = buf.method_10792();
			this.avgCostMilli[i] = buf.method_10816();
			this.fomoSellTime[i] = buf.method_10792();
		}
		this.terminalPos = buf.method_10811();
	}

	/**
	 * Field order must match the reading constructor exactly. The three arrays must be at least
	 * the ticker count long.
	 */
	public void encode(final class_2540 buf)
	{
		buf.method_52964(this.refresh);
		buf.method_10804(this.antennaCount);
		buf.method_52964(this.rugPulled);
		buf.method_52964(this.pro);
		buf.method_10804(this.shocks.size());
		for (Market.Shock s : this.shocks) s.encode(buf);
		int tn = Market.Ticker.values().length;
		for (int i = 0; i < tn; i++)
		{
			buf.method_10791(this.holdingsMilli[i]);
			buf.method_10804(this.avgCostMilli[i]);
			buf.method_10791(this.fomoSellTime[i]);
		}
		buf.method_10807(this.terminalPos);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
