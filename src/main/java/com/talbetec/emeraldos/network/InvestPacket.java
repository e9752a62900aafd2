package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.MarketData;
import com.talbetec.emeraldos.Upgrades;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client -> server: buy EMC units (amount > 0) or close the whole position
 * (amount == SELL_ALL). Execution happens server-side against live prices.
 */
public class InvestPacket implements class_8710
{
	/**
	 * Payload id under the "emeraldospro" namespace; NetworkHandler registers it with CODEC for
	 * the client-to-server direction.
	 */
	public static final class_8710.class_9154<InvestPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("emeraldospro", "invest"));
	public static final class_9139<class_2540, InvestPacket> CODEC = class_9139.method_56437(
		(buf, pkt) -> pkt.encode(buf), InvestPacket::new);

	/** Sentinel: sell everything. */
	public static final int SELL_ALL = -1;

	private final int amount;

	public InvestPacket(final int amount)
	{
		this.amount = amount;
	}

	public InvestPacket(final class_2540 buf)
	{
		// Reads the single field written by encode; both sides must keep the same field order.
		this.amount = buf.method_10816();
	}

	public void encode(final class_2540 buf)
	{
		buf.method_10804(this.amount);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	public void execute(final class_3222 player)
	{
		class_1799 tablet = Upgrades.findTablet(player);
		// Players without the PRO upgrade on their tablet get no reply and nothing changes.
		if (!Upgrades.has(tablet, "emeraldos_pro")) return;

		class_3218 world = player.method_51469();
		long gt = world.method_8510();
		MarketData md = MarketData.get(world);
		int antennaCount = MarketSyncPacket.countAntennas(world.method_8503());
		boolean rugPulled = md.isRugPulled();
		long sharesMilli = Upgrades.getEmcMilli(tablet);
		long fomoUntil = Market.getFomoSellTime(tablet, Market.Ticker.EMC);
		// The price is computed once from the pre-trade holdings and FOMO stamp and used for
		// either branch.
		int milli = Market.personalPriceMilli(Market.Ticker.EMC, gt, md.shocks(), antennaCount, rugPulled, sharesMilli, fomoUntil);

		if (this.amount == SELL_ALL)
		{
			int gross = Upgrades.emcValue(sharesMilli, milli);
			if (sharesMilli <= 0L)
			{
				fail(player, "No position to sell. The best trade is sometimes no trade. (Not here though.)");
				return;
			}
			// Clamped so a position worth less than the fee pays out nothing instead of a negative
			// count; the shares are still cleared below.
			int net = Math.max(0, gross - Upgrades.FEE);
			Upgrades.setEmcMilli(tablet, 0L);
			// Selling stamps the current game time; buying resets it to 0. Both feed
			// personalPriceMilli.
			Market.setFomoSellTime(tablet, Market.Ticker.EMC, gt);
			if (net > 0)
				player.method_31548().method_7398(new class_1799(class_1802.field_8687, net));
			player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.5f, 1.2f);
			player.method_7353(class_2561.method_43470(
				"Position closed: +" + net + " emeralds (after " + Upgrades.FEE + " emerald exit fee). Paper hands.")
				.method_27692(class_124.field_1060), true);
		}
		else
		{
			// Only 1 to 999 emeralds per buy; other values, including SELL_ALL which is handled
			// above, are dropped without a message.
			if (this.amount <= 0 || this.amount > 999) return;
			// Count the player's emeralds.
			int have = 0;
			class_1661 inv = player.method_31548();
			for (int i = 0; i < inv.method_5439(); i++)
			{
				class_1799 s = inv.method_5438(i);
				if (s.method_31574(class_1802.field_8687)) have += s.method_7947();
			}
			// The total is checked before anything is removed, so a buy never consumes only part
			// of the stake.
			if (have < this.amount)
			{
				fail(player, "INVESTMENT DECLINED - insufficient emeralds. Dollar-cost average harder.");
				return;
			}
			// Remove emeralds.
			int remaining = this.amount;
			for (int i = 0; i < inv.method_5439() && remaining > 0; i++)
			{
				class_1799 s = inv.method_5438(i);
				if (s.method_31574(class_1802.field_8687))
				{
					int take = Math.min(remaining, s.method_7947());
					s.method_7934(take);
					remaining -= take;
				}
			}
			// Shares bought = invested value / price.
			long boughtMilli = this.amount * 1000000L / milli;
			Upgrades.setEmcMilli(tablet, Upgrades.getEmcMilli(tablet) + boughtMilli);
			Market.setFomoSellTime(tablet, Market.Ticker.EMC, 0L); // clears the FOMO sell stamp
			player.method_7353(class_2561.method_43470(
				String.format("Bought %.3f EMC at %.2f em/EMC. This is financial advice from a tablet.", boughtMilli / 1000.0, milli / 1000.0))
				.method_27692(class_124.field_1060), true);
		}
		// Runs after a successful buy or sell; the early returns above skip it.
		TradeAssetPacket.registerTradeAndMaybeCrash(player, tablet, world, md, gt, Market.Ticker.EMC);
		ServerPlayNetworking.send(player, SyncTradesPacket.gather(player, true));
	}

	private static void fail(final class_3222 player, final String msg)
	{
		player.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1061), true);
	}
}
