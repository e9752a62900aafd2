/*
 * One Forge SimpleChannel, named "main" under the mod id with protocol version 1, carries every
 * packet of the mod. register binds each packet class to its direction, its STREAM_CODEC and its
 * handle method. consumerMainThread makes handle run on the main thread rather than the network
 * thread. The three send helpers differ only in the PacketDistributor target: one player, everyone
 * tracking an entity plus the entity itself, or the server.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.EmeraldOS;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** Registers the mod's packets on its Forge channel and sends them. */
public final class NetworkHandler
{
	/**
	 * Built once when the class loads; both sides name the same channel and protocol number.
	 */
	private static final SimpleChannel CHANNEL = ChannelBuilder
		.named(Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, "main"))
		.networkProtocolVersion(1)
		.simpleChannel();

	/**
	 * Static-only holder, so it is never instantiated.
	 */
	private NetworkHandler()
	{
	}

	/**
	 * Must run before any send helper, since unregistered packet classes have no codec on the
	 * channel.
	 */
	public static void register()
	{
		// Server-to-client packets hand themselves to the client in handle.
		CHANNEL.messageBuilder(ChipStatusPacket.class, NetworkDirection.PLAY_TO_CLIENT)
			.codec(ChipStatusPacket.STREAM_CODEC).consumerMainThread(ChipStatusPacket::handle).add();
		CHANNEL.messageBuilder(SyncTradesPacket.class, NetworkDirection.PLAY_TO_CLIENT)
			.codec(SyncTradesPacket.STREAM_CODEC).consumerMainThread(SyncTradesPacket::handle).add();
		CHANNEL.messageBuilder(MarketSyncPacket.class, NetworkDirection.PLAY_TO_CLIENT)
			.codec(MarketSyncPacket.STREAM_CODEC).consumerMainThread(MarketSyncPacket::handle).add();

		// Each client-to-server packet's handle calls execute with the sending player.
		CHANNEL.messageBuilder(DoTradePacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(DoTradePacket.STREAM_CODEC).consumerMainThread(DoTradePacket::handle).add();
		CHANNEL.messageBuilder(BuyUpgradePacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(BuyUpgradePacket.STREAM_CODEC).consumerMainThread(BuyUpgradePacket::handle).add();
		CHANNEL.messageBuilder(ResolveStrikePacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(ResolveStrikePacket.STREAM_CODEC).consumerMainThread(ResolveStrikePacket::handle).add();
		CHANNEL.messageBuilder(AutoSellPacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(AutoSellPacket.STREAM_CODEC).consumerMainThread(AutoSellPacket::handle).add();
		CHANNEL.messageBuilder(InvestPacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(InvestPacket.STREAM_CODEC).consumerMainThread(InvestPacket::handle).add();
		CHANNEL.messageBuilder(TradeAssetPacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(TradeAssetPacket.STREAM_CODEC).consumerMainThread(TradeAssetPacket::handle).add();
		CHANNEL.messageBuilder(NetworkSettingsPacket.class, NetworkDirection.PLAY_TO_SERVER)
			.codec(NetworkSettingsPacket.STREAM_CODEC).consumerMainThread(NetworkSettingsPacket::handle).add();
	}

	/**
	 * Used after server-side changes, such as trades, settings or strikes, to push a fresh
	 * SyncTradesPacket to the acting player only.
	 */
	public static void sendToPlayer(ServerPlayer player, Object packet)
	{
		CHANNEL.send(packet, PacketDistributor.PLAYER.with(player));
	}

	/** Every player tracking the entity, and the entity itself when it is a player. */
	public static void sendToTrackingAndSelf(Entity entity, Object packet)
	{
		CHANNEL.send(packet, PacketDistributor.TRACKING_ENTITY_AND_SELF.with(entity));
	}

	public static void sendToServer(Object packet)
	{
		// Target for the client-to-server packets registered above with PLAY_TO_SERVER.
		CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
	}
}
