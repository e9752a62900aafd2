/*
 * Carries one signed amount from client to server. On the server it either buys EMC shares with
 * that many emeralds or, for the SELL_ALL sentinel, sells the whole EMC position back into
 * emeralds. execute first requires the tablet from Upgrades.findTablet to carry "emeraldos_pro".
 * It then prices EMC for this player from game time, world shocks, the server-wide antenna count,
 * the rug-pull flag, current holdings and the FOMO sell stamp. Both branches end by registering
 * the trade through TradeAssetPacket and sending a fresh SyncTradesPacket; every early return
 * skips both.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.Market;
import com.talbetec.emeraldos.MarketData;
import com.talbetec.emeraldos.Upgrades;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client -> server: buy EMC units (amount > 0) or close the whole position
 * (amount == SELL_ALL). Execution happens server-side against live prices.
 */
public class InvestPacket
{
	/**
	 * NetworkHandler registers it with STREAM_CODEC on the emeraldospro:main channel for the
	 * client-to-server direction.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, InvestPacket> STREAM_CODEC = StreamCodec.of(
		(buf, pkt) -> pkt.encode(buf), buf -> new InvestPacket(buf));

	/** Sentinel: sell everything. */
	public static final int SELL_ALL = -1;

	/**
	 * Emeralds to invest, or SELL_ALL. It is the only field, so encode and the buffer constructor
	 * each move exactly one varint.
	 */
	private final int amount;

	public InvestPacket(final int amount)
	{
		this.amount = amount;
	}

	public InvestPacket(final FriendlyByteBuf buf)
	{
		this.amount = buf.readVarInt();
	}

	public void encode(final FriendlyByteBuf buf)
	{
		buf.writeVarInt(this.amount);
	}

	public void handle(final CustomPayloadEvent.Context ctx)
	{
		// A context with no sending server player is dropped without effect.
		if (ctx.getSender() instanceof ServerPlayer player) execute(player);
	}

	public void execute(final ServerPlayer player)
	{
		ItemStack tablet = Upgrades.findTablet(player);
		// Without the PRO upgrade the request is ignored silently, with no message.
		if (!Upgrades.has(tablet, "emeraldos_pro")) return;

		ServerLevel world = player.level();
		long gt = world.getGameTime();
		MarketData md = MarketData.get(world);
		int antennaCount = MarketSyncPacket.countAntennas(world.getServer());
		boolean rugPulled = md.isRugPulled();
		long sharesMilli = Upgrades.getEmcMilli(tablet);
		long fomoSellTime = Market.getFomoSellTime(tablet, Market.Ticker.EMC);
		// The price is taken once, before the branch, so buying and selling use the same
		// priceMilli, in thousandths of an emerald per EMC.
		int priceMilli = Market.personalPriceMilli(Market.Ticker.EMC, gt, md.shocks(), antennaCount, rugPulled, sharesMilli, fomoSellTime);

		if (this.amount == SELL_ALL)
		{
			int gross = Upgrades.emcValue(sharesMilli, priceMilli);
			if (sharesMilli <= 0L)
			{
				fail(player, "No position to sell. The best trade is sometimes no trade. (Not here though.)");
				return;
			}
			// The exit fee is subtracted and clamped at zero, so a position worth less than
			// Upgrades.FEE is still wiped but pays nothing.
			int net = Math.max(0, gross - Upgrades.FEE);
			Upgrades.setEmcMilli(tablet, 0L);
			// Selling stamps the current game time, which feeds personalPriceMilli on the next
			// trade; buying resets the stamp to 0.
			Market.setFomoSellTime(tablet, Market.Ticker.EMC, gt);
			if (net > 0)
				player.getInventory().placeItemBackInInventory(new ItemStack(Items.EMERALD, net));
			player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.2f);
			player.sendSystemMessage(Component.literal(
				"Position closed: +" + net + " emeralds (after " + Upgrades.FEE + " emerald exit fee). Paper hands.")
				.withStyle(ChatFormatting.GREEN), true);
		}
		else
		{
			// Amounts outside 1..999, apart from SELL_ALL, are dropped silently, which caps a
			// single purchase.
			if (this.amount <= 0 || this.amount > 999) return;
			// Count the player's emeralds.
			int have = 0;
			Inventory inv = player.getInventory();
			for (int i = 0; i < inv.getContainerSize(); i++)
			{
				ItemStack s = inv.getItem(i);
				if (s.is(Items.EMERALD)) have += s.getCount();
			}
			// The full count is checked before anything is removed, so a short player never loses
			// part of their emeralds.
			if (have < this.amount)
			{
				fail(player, "INVESTMENT DECLINED - insufficient emeralds. Dollar-cost average harder.");
				return;
			}
			// Remove emeralds.
			int remaining = this.amount;
			// Emeralds are taken slot by slot in index order. Since have is at least amount,
			// remaining reaches 0 before the loop ends.
			for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++)
			{
				ItemStack s = inv.getItem(i);
				if (s.is(Items.EMERALD))
				{
					int take = Math.min(remaining, s.getCount());
					s.shrink(take);
					remaining -= take;
				}
			}
			// Shares bought = invested value / price.
			long boughtMilli = this.amount * 1000000L / priceMilli;
			// Shares are held in thousandths, computed as amount * 1,000,000 / priceMilli with
			// truncation. For example, 10 emeralds at priceMilli 2500 (2.5 em/EMC) give 10,000,000
			// / 2500 = 4000, which is 4.000 EMC.
			Upgrades.setEmcMilli(tablet, Upgrades.getEmcMilli(tablet) + boughtMilli);
			Market.setFomoSellTime(tablet, Market.Ticker.EMC, 0L); // clears the FOMO sell stamp
			player.sendSystemMessage(Component.literal(
				String.format("Bought %.3f EMC at %.2f em/EMC. This is financial advice from a tablet.", boughtMilli / 1000.0, priceMilli / 1000.0))
				.withStyle(ChatFormatting.GREEN), true);
		}
		// Reached by both a completed sale and a completed purchase.
		TradeAssetPacket.registerTradeAndMaybeCrash(player, tablet, world, md, gt, Market.Ticker.EMC);
		NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
	}

	private static void fail(final ServerPlayer player, final String msg)
	{
		player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
	}
}
