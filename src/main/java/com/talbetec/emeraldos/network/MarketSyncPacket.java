/*
 * Builds a per-player market snapshot on the server and sends it to the client. It holds the
 * antenna count, the rug-pull flag, the PRO flag, the shock list, per-ticker holdings, average
 * cost and FOMO sell time, and a terminal position. gather reads MarketData, AntennaData from
 * every level, and the tablet. encode and the buffer constructor must write and read the fields in
 * exactly the same order. On the client, handle passes the decoded packet to ClientPacketHandler.
 * The static checkDrawdown and nitwitDividend helpers work on the tablet server-side and are not
 * part of the payload.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.AntennaData;
import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.MarketData;
import com.talbetec.emeraldos.Upgrades;
import com.talbetec.emeraldos.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Market state sent to the client. */
public class MarketSyncPacket
{
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketSyncPacket> STREAM_CODEC = StreamCodec.of(
		(buf, pkt) -> pkt.encode(buf), buf -> new MarketSyncPacket(buf));

	/** Refresh flag, set by the sender. */
	public final boolean refresh;
	/**
	 * Total antennas across all server levels, as returned by countAntennas.
	 */
	public final int antennaCount;
	public final boolean rugPulled;
	public final boolean pro;
	public final List<Market.Shock> shocks;
	/** Indexed by Ticker.id(). */
	public final long[] holdingsMilli;
	/**
	 * Average cost per ticker, in thousandths, indexed like holdingsMilli.
	 */
	public final int[] avgCostMilli;
	/**
	 * Per-ticker FOMO sell stamp in game ticks, indexed like holdingsMilli.
	 */
	public final long[] fomoSellTime;
	/** The terminal block this info belongs to (ORIGIN when unknown). */
	public final BlockPos terminalPos;

	public MarketSyncPacket(final boolean refresh, final int antennaCount, final boolean rugPulled, final boolean pro,
							final List<Market.Shock> shocks, final long[] holdingsMilli, final int[] avgCostMilli, final long[] fomoSellTime,
							final BlockPos terminalPos)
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
		// Each level adds the size of its AntennaData position set, so a level without antennas
		// adds 0.
		for (ServerLevel w : server.getAllLevels()) n += AntennaData.get(w).positions().size();
		return n;
	}

	public static MarketSyncPacket gather(final ServerPlayer player, final boolean refresh)
	{
		// BlockPos.ZERO serves as the ORIGIN marker for an unknown terminal.
		return gather(player, refresh, BlockPos.ZERO);
	}

	public static MarketSyncPacket gather(final ServerPlayer player, final boolean refresh, final BlockPos terminalPos)
	{
		ServerLevel world = player.level();
		MarketData md = MarketData.get(world);
		int antennaCount = countAntennas(world.getServer());
		ItemStack tablet = Upgrades.findTablet(player);
		boolean pro = Upgrades.has(tablet, "emeraldos_pro");
		// The three arrays are sized by the ticker count and filled at t.id(), which requires ids
		// to run from 0 to count-1.
		long[] holdings = new long[Market.Ticker.values().length];
		int[] avg = new int[Market.Ticker.values().length];
		long[] fomo = new long[Market.Ticker.values().length];
		for (Market.Ticker t : Market.Ticker.values())
		{
			holdings[t.id()] = Market.getHoldingsMilli(tablet, t);
			avg[t.id()] = Market.getAvgCostMilli(tablet, t);
			fomo[t.id()] = Market.getFomoSellTime(tablet, t);
		}
		// Shocks are copied into a new ArrayList, so the packet keeps its own list object.
		return new MarketSyncPacket(refresh, antennaCount, md.isRugPulled(), pro,
			new ArrayList<>(md.shocks()), holdings, avg, fomo, terminalPos);
	}

	/**
	 * Only tracks prices for tickers where the player actually holds a position.
	 * Fires the Diamond Hands advancement at a 50% drawdown from the tracked peak.
	 */
	public static void checkDrawdown(final ServerPlayer player, final ItemStack tablet, final long gameTime, final List<Market.Shock> shocks, final int antennaCount, final boolean rugPulled)
	{
		if (tablet.isEmpty()) return;
		for (Market.Ticker t : Market.Ticker.values())
		{
			long holdings = Market.getHoldingsMilli(tablet, t);
			if (holdings <= 0L) continue; // no position, nothing to track
			// Uses the public price, not the personal price that InvestPacket trades at.
			int priceMilli = Market.priceMilli(t, gameTime, shocks, antennaCount, rugPulled);
			int peak = Market.getPeakMilli(tablet, t);
			// An equal or higher price raises the stored peak. For example, with peak 4000 a price
			// of 1900 (at most 2000) grants diamond_hands, while 2100 does neither.
			if (priceMilli >= peak)
			{
				Market.setPeakMilli(tablet, t, priceMilli);
			}
			else if (peak > 0 && priceMilli <= peak / 2)
			{
				Market.grant(player, "diamond_hands");
			}
		}
	}

	/** NITWIT dividend: one poisonous potato per game day if held. */
	public static void nitwitDividend(final ServerPlayer player, final ItemStack tablet, final long gameTime)
	{
		// Without a positive NITWIT holding, no dividend is paid and no stamp is written.
		if (tablet.isEmpty() || Market.getHoldingsMilli(tablet, Market.Ticker.NITWIT) <= 0L) return;
		String key = "emeraldos_nitwit_dividend";
		long last = Market.getTabletLong(tablet, key);
		// 24000 ticks is one game day, and the comparison is strict, so more than a full day must
		// pass since the stored stamp.
		if (gameTime - last > 24000L)
		{
			// The stamp is written before the potato is given, so the next call within a day finds
			// the new time.
			Market.setTabletLong(tablet, key, gameTime);
			player.getInventory().placeItemBackInInventory(new ItemStack(Items.POISONOUS_POTATO));
			player.sendSystemMessage(Component.literal("NitwitDAO dividend received: 1 poisonous potato. HODL.")
				.withStyle(ChatFormatting.GREEN), false);
		}
	}

	public MarketSyncPacket(final FriendlyByteBuf buf)
	{
		this.refresh = buf.readBoolean();
		this.antennaCount = buf.readVarInt();
		this.rugPulled = buf.readBoolean();
		this.pro = buf.readBoolean();
		// A varint count prefix, followed by that many Shock.decode calls.
		int n = buf.readVarInt();
		this.shocks = new ArrayList<>(n);
		for (int i = 0; i < n; i++) this.shocks.add(Market.Shock.decode(buf));
		// The ticker count is not sent; both sides use Ticker.values().length, so client and
		// server must have the same set of tickers.
		int tn = Market.Ticker.values().length;
		this.holdingsMilli = new long[tn];
		this.avgCostMilli = new int[tn];
		this.fomoSellTime = new long[tn];
		// Per ticker, holdings, average cost and sell time are interleaved in that order, matching
		// encode.
		for (int i = 0; i < tn; i++)
		{
			this.holdingsMilli[i] = buf.readVarLong();
			this.avgCostMilli[i] = buf.readVarInt();
			this.fomoSellTime[i] = buf.readVarLong();
		}
		// The terminal position comes last, as encode writes it.
		this.terminalPos = buf.readBlockPos();
	}

	public void encode(final FriendlyByteBuf buf)
	{
		buf.writeBoolean(this.refresh);
		buf.writeVarInt(this.antennaCount);
		buf.writeBoolean(this.rugPulled);
		buf.writeBoolean(this.pro);
		// The count is written first so the reader knows how many shocks follow.
		buf.writeVarInt(this.shocks.size());
		for (Market.Shock s : this.shocks) s.encode(buf);
		int tn = Market.Ticker.values().length;
		for (int i = 0; i < tn; i++)
		{
			buf.writeVarLong(this.holdingsMilli[i]);
			buf.writeVarInt(this.avgCostMilli[i]);
			buf.writeVarLong(this.fomoSellTime[i]);
		}
		buf.writeBlockPos(this.terminalPos);
	}

	/** Opens the Stonks screen, or refreshes the open one, on the client. */
	public void handle(final CustomPayloadEvent.Context ctx) { ClientPacketHandler.handleMarketSync(this); }
}
