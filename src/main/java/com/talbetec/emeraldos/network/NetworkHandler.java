package com.talbetec.emeraldos.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Registers the mod's payload types and server-side receivers with Fabric networking. */
public final class NetworkHandler
{
	private NetworkHandler()
	{
	}

	public static void register()
	{
		// Payload types are registered with their codecs before any receiver. Server-to-client
		// types need only the codec.
		PayloadTypeRegistry.playS2C().register(SyncTradesPacket.TYPE, SyncTradesPacket.CODEC);
		PayloadTypeRegistry.playS2C().register(ChipStatusPacket.TYPE, ChipStatusPacket.CODEC);
		PayloadTypeRegistry.playS2C().register(MarketSyncPacket.TYPE, MarketSyncPacket.CODEC);
		PayloadTypeRegistry.playC2S().register(DoTradePacket.TYPE, DoTradePacket.CODEC);
		PayloadTypeRegistry.playC2S().register(BuyUpgradePacket.TYPE, BuyUpgradePacket.CODEC);
		PayloadTypeRegistry.playC2S().register(ResolveStrikePacket.TYPE, ResolveStrikePacket.CODEC);
		PayloadTypeRegistry.playC2S().register(AutoSellPacket.TYPE, AutoSellPacket.CODEC);
		PayloadTypeRegistry.playC2S().register(InvestPacket.TYPE, InvestPacket.CODEC);
		PayloadTypeRegistry.playC2S().register(TradeAssetPacket.TYPE, TradeAssetPacket.CODEC);
		PayloadTypeRegistry.playC2S().register(NetworkSettingsPacket.TYPE, NetworkSettingsPacket.CODEC);

		// Each client-to-server type registered above needs a receiver here, which calls execute
		// with the sending player. A type without one is accepted but never acted on.
		ServerPlayNetworking.registerGlobalReceiver(DoTradePacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(BuyUpgradePacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(ResolveStrikePacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(AutoSellPacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(InvestPacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(TradeAssetPacket.TYPE, (payload, context) -> payload.execute(context.player()));
		ServerPlayNetworking.registerGlobalReceiver(NetworkSettingsPacket.TYPE, (payload, context) -> payload.execute(context.player()));
	}
}
