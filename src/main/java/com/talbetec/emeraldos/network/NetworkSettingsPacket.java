package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.Upgrades;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Updates the player's network settings (public flag and commission). PRO-only. */
public class NetworkSettingsPacket implements class_8710
{
	public static final class_8710.class_9154<NetworkSettingsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("emeraldospro", "network_settings"));
	public static final class_9139<class_2540, NetworkSettingsPacket> CODEC = class_9139.method_56437(
		(buf, pkt) -> pkt.encode(buf), NetworkSettingsPacket::new);

	private final boolean publicNetwork;
	private final int commission;

	public NetworkSettingsPacket(final boolean publicNetwork, final int commission)
	{
		this.publicNetwork = publicNetwork;
		this.commission = commission;
	}

	public NetworkSettingsPacket(final class_2540 buf)
	{
		this.publicNetwork = buf.readBoolean();
		this.commission = buf.method_10816();
	}

	public void encode(final class_2540 buf)
	{
		buf.method_52964(this.publicNetwork);
		buf.method_10804(this.commission);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	public void execute(final class_3222 player)
	{
		// Every check uses the tablet found on the player, so the PRO upgrade must be on that
		// tablet.
		class_1799 tablet = Upgrades.findTablet(player);
		if (!Upgrades.has(tablet, "emeraldos_pro"))
		{
			player.method_7353(class_2561.method_43470("PRO required. Charging strangers is a premium feature.")
				.method_27692(class_124.field_1061), true);
			return;
		}
		// Client values are forced into 0 to 99: 150 becomes 99, -5 becomes 0.
		int clamped = Math.max(0, Math.min(99, this.commission));
		// Settings are stored per player in the world's network data, replacing earlier values.
		NetworksData.get(player.method_51469()).setSettings(player.method_5667(), this.publicNetwork, clamped);
		// Sends a fresh trade sync so the client shows the stored values, not the ones it sent.
		ServerPlayNetworking.send(player, SyncTradesPacket.gather(player, true));
	}
}
