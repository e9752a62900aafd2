/*
 * Stores the sending player's public-network flag and commission in NetworksData under their UUID,
 * then sends a fresh SyncTradesPacket so the client sees the result. Only holders of a tablet with
 * "emeraldos_pro" may change settings; others get a red refusal and nothing is stored.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.Upgrades;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Updates the player's network settings (public flag and commission). PRO-only. */
public class NetworkSettingsPacket
{
	public static final StreamCodec<RegistryFriendlyByteBuf, NetworkSettingsPacket> STREAM_CODEC = StreamCodec.of(
		(buf, pkt) -> pkt.encode(buf), buf -> new NetworkSettingsPacket(buf));

	private final boolean publicNetwork;
	/**
	 * Raw value from the client; it is range-checked only in execute.
	 */
	private final int commission;

	public NetworkSettingsPacket(final boolean publicNetwork, final int commission)
	{
		this.publicNetwork = publicNetwork;
		this.commission = commission;
	}

	public NetworkSettingsPacket(final FriendlyByteBuf buf)
	{
		this.publicNetwork = buf.readBoolean();
		this.commission = buf.readVarInt();
	}

	public void encode(final FriendlyByteBuf buf)
	{
		buf.writeBoolean(this.publicNetwork);
		buf.writeVarInt(this.commission);
	}

	public void handle(final CustomPayloadEvent.Context ctx)
	{
		if (ctx.getSender() instanceof ServerPlayer player) execute(player);
	}

	public void execute(final ServerPlayer player)
	{
		ItemStack tablet = Upgrades.findTablet(player);
		if (!Upgrades.has(tablet, "emeraldos_pro"))
		{
			player.sendSystemMessage(Component.literal("PRO required. Charging strangers is a premium feature.")
				.withStyle(ChatFormatting.RED), true);
			return;
		}
		// Clamped into 0..NetworksData.MAX_COMMISSION, so -3 becomes 0 and anything above the
		// maximum becomes the maximum.
		int clamped = Math.max(0, Math.min(NetworksData.MAX_COMMISSION, this.commission));
		// Keyed by player UUID in the level's NetworksData, not stored on the tablet.
		NetworksData.get(player.level()).setSettings(player.getUUID(), this.publicNetwork, clamped);
		NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
	}
}
