package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.ChipItem;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client -> server: the player pays 5 emeralds to end a chipped villager's strike.
 */
public class ResolveStrikePacket implements class_8710
{
	public static final class_8710.class_9154<ResolveStrikePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("emeraldospro", "resolve_strike"));
	public static final class_9139<class_2540, ResolveStrikePacket> CODEC = class_9139.method_56437(
		(buf, pkt) -> pkt.encode(buf), ResolveStrikePacket::new);

	public static final int COST = 5;

	private final int entityId;

	public ResolveStrikePacket(final int entityId)
	{
		this.entityId = entityId;
	}

	public ResolveStrikePacket(final class_2540 buf)
	{
		this.entityId = buf.method_10816();
	}

	public void encode(final class_2540 buf)
	{
		buf.method_10804(this.entityId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	public void execute(final class_3222 player)
	{
		// The id is looked up in the player's own world. A missing entity, a different entity
		// type, an unchipped villager or one not on strike ends the call without a message.
		class_1297 e = player.method_37908().method_8469(this.entityId);
		if (!(e instanceof class_1646 villager) || !ChipItem.isChipped(villager) || !ChipItem.isOnStrike(villager)) return;

		// Count and consume the ransom.
		int have = 0;
		for (int i = 0; i < player.method_31548().method_5439(); i++)
		{
			class_1799 s = player.method_31548().method_5438(i);
			if (s.method_31574(class_1802.field_8687)) have += s.method_7947();
		}
		// The full cost is checked before anything is taken, so a failed attempt leaves the
		// inventory untouched.
		if (have < COST)
		{
			player.method_7353(class_2561.method_43470(
				"NEGOTIATION FAILED - the union requires " + COST + " emeralds. They know you don't have it.")
				.method_27692(class_124.field_1061), true);
			return;
		}
		int remaining = COST;
		// Takes emeralds slot by slot until COST is covered: stacks of 3 and 4 lose 3 and then 2.
		for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++)
		{
			class_1799 s = player.method_31548().method_5438(i);
			if (s.method_31574(class_1802.field_8687))
			{
				int take = Math.min(remaining, s.method_7947());
				s.method_7934(take);
				remaining -= take;
			}
		}

		// The strike ends only after payment has been taken.
		ChipItem.endStrike(villager);
		villager.method_5783(class_3417.field_19152, 1.0f, villager.method_6017());
		player.method_7353(class_2561.method_43470(
			"Labor dispute resolved. Employee #" + ChipItem.employeeNumber(villager)
			+ " returns to work. Morale: purchased.")
			.method_27692(class_124.field_1060), true);

		ServerPlayNetworking.send(player, SyncTradesPacket.gather(player, true));
	}
}
