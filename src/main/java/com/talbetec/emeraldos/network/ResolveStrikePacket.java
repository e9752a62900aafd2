/*
 * The client names a villager by entity id. The server checks that the entity is a chipped
 * villager on strike, takes COST emeralds from the player's inventory, ends the strike, plays the
 * celebrate sound, and reports the employee number. It finishes by sending a fresh
 * SyncTradesPacket to the player. Any failed check returns before emeralds are touched.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.ChipItem;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client -> server: the player pays 5 emeralds to end a chipped villager's strike.
 */
public class ResolveStrikePacket
{
	public static final StreamCodec<RegistryFriendlyByteBuf, ResolveStrikePacket> STREAM_CODEC = StreamCodec.of(
		(buf, pkt) -> pkt.encode(buf), buf -> new ResolveStrikePacket(buf));

	/**
	 * Used both for the inventory check and in the refusal message.
	 */
	public static final int COST = 5;

	/**
	 * Looked up only in the sending player's current level.
	 */
	private final int entityId;

	public ResolveStrikePacket(final int entityId)
	{
		this.entityId = entityId;
	}

	public ResolveStrikePacket(final FriendlyByteBuf buf)
	{
		this.entityId = buf.readVarInt();
	}

	public void encode(final FriendlyByteBuf buf)
	{
		buf.writeVarInt(this.entityId);
	}

	public void handle(final CustomPayloadEvent.Context ctx)
	{
		if (ctx.getSender() instanceof ServerPlayer player) execute(player);
	}

	public void execute(final ServerPlayer player)
	{
		Entity e = player.level().getEntity(this.entityId);
		// A missing entity, a non-villager, an unchipped villager or one not on strike all return
		// silently, with no cost.
		if (!(e instanceof Villager villager) || !ChipItem.isChipped(villager) || !ChipItem.isOnStrike(villager)) return;

		// Count and consume the ransom.
		int have = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++)
		{
			ItemStack s = player.getInventory().getItem(i);
			if (s.is(Items.EMERALD)) have += s.getCount();
		}
		// Counted first, so a player short of COST loses nothing.
		if (have < COST)
		{
			player.sendSystemMessage(Component.literal(
				"NEGOTIATION FAILED - the union requires " + COST + " emeralds. They know you don't have it.")
				.withStyle(ChatFormatting.RED), true);
			return;
		}
		int remaining = COST;
		// Taken from the lowest slots first. For example, slots holding 3 and 4 emeralds give 3
		// and then 2, leaving 2.
		for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++)
		{
			ItemStack s = player.getInventory().getItem(i);
			if (s.is(Items.EMERALD))
			{
				int take = Math.min(remaining, s.getCount());
				s.shrink(take);
				remaining -= take;
			}
		}

		// The strike ends only after payment is fully taken.
		ChipItem.endStrike(villager);
		// Uses the villager's own voice pitch for the celebrate sound.
		villager.playSound(SoundEvents.VILLAGER_CELEBRATE, 1.0f, villager.getVoicePitch());
		player.sendSystemMessage(Component.literal(
			"Labor dispute resolved. Employee #" + ChipItem.employeeNumber(villager)
			+ " returns to work. Morale: purchased.")
			.withStyle(ChatFormatting.GREEN), true);

		NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
	}
}
