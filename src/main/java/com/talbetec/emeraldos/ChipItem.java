/*
 * Turns a villager into a "chipped" employee and stores every chip fact as keys in the villager's
 * persistent data: chipped, obedient, provoked, strike end tick, owner and obedience owner.
 * Right-clicking an unchipped villager on the server sets the chip flag and owner, uses one chip
 * outside creative, then plays sound, particles and a colored status message chosen by whether the
 * villager's UUID hash marks it a dissident. The resulting chip and resistance state is broadcast
 * to tracking clients through ChipStatusPacket. Resistance is derived on each call rather than
 * stored: a chipped villager that is not obedient resists if it is a dissident or has been
 * provoked.
 */
package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.ChipStatusPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * Tier one: the emeraldos chip. Right-click a villager to "onboard" them.
 * Most comply with their upgraded accommodations. Some refuse. Those require
 * an obedience treatment (aka tier two) before their chip develops correctly.
 *
 * Provocation tracking: the chip eventually develops "emotions".
 * Not the good kind. The HR kind.
 */
public class ChipItem extends Item {

    public static final String CHIP_KEY = "emeraldos_chipped";
    public static final String OBEDIENT_KEY = "emeraldos_obedient";
    public static final String STRIKE_KEY = "emeraldos_strike_until";
    public static final String PROVOKED_KEY = "emeraldos_provoked";
    public static final String OWNER_KEY = "emeraldos_owner";
    public static final String OBEDIENCE_OWNER_KEY = "emeraldos_obedience_owner";

    public ChipItem(Item.Properties properties) {
        super(properties);
    }

    /** The tally number assigned to every onboarded resident. */
    public static int employeeNumber(Villager villager) {
        // floorMod keeps the remainder in 0..8999 even for negative hashes, so the result is
        // always 1000..9999; a hash of -7 gives 8993 and number 9993. Different villagers can
        // share a number.
        return Math.floorMod(villager.getUUID().hashCode(), 9000) + 1000;
    }

    public static boolean isChipped(Villager villager) {
        return villager.getPersistentData().getBooleanOr(CHIP_KEY, false);
    }

    // Deterministic: some unlucky villagers were born with unionizable grudges.
    public static boolean isDissident(Villager villager) {
        // Fixed by the UUID, so a villager is a dissident from spawn and stays one; a hash of -10
        // gives floorMod 0 and marks it, a hash of 11 gives 1 and does not.
        return Math.floorMod(villager.getUUID().hashCode(), 5) == 0;
    }

    public static boolean isObedient(Villager villager) {
        return villager.getPersistentData().getBooleanOr(OBEDIENT_KEY, false);
    }

    public static boolean isProvoked(Villager villager) {
        return villager.getPersistentData().getBooleanOr(PROVOKED_KEY, false);
    }

    public static void setProvoked(Villager villager, boolean provoked) {
        villager.getPersistentData().putBoolean(PROVOKED_KEY, provoked);
    }

    /** True while a chipped villager is actively resisting (dissident or provoked). */
    public static boolean isResisting(Villager villager) {
        // Obedience overrides both causes: an obedient villager never resists, and an unchipped
        // one never does either.
        return isChipped(villager) && !isObedient(villager) && (isDissident(villager) || isProvoked(villager));
    }

    public static @Nullable UUID getOwner(Villager villager) {
        // Null when no owner has been stored, such as for a villager that was never chipped.
        return villager.getPersistentData().read(OWNER_KEY, UUIDUtil.CODEC).orElse(null);
    }

    public static void setOwner(Villager villager, UUID owner) {
        villager.getPersistentData().store(OWNER_KEY, UUIDUtil.CODEC, owner);
    }

    public static @Nullable UUID getObedienceOwner(Villager villager) {
        return villager.getPersistentData().read(OBEDIENCE_OWNER_KEY, UUIDUtil.CODEC).orElse(null);
    }

    public static void setObedienceOwner(Villager villager, UUID owner) {
        villager.getPersistentData().store(OBEDIENCE_OWNER_KEY, UUIDUtil.CODEC, owner);
    }

    public static boolean isOnStrike(Villager villager) {
        // A missing key reads as 0, which is never after the current game time, so an unstruck
        // villager is not on strike.
        return villager.getPersistentData().getLongOr(STRIKE_KEY, 0L) > villager.level().getGameTime();
    }

    public static void startStrike(Villager villager, long durationTicks) {
        // Stores the end tick: at game time 1000 with 200 ticks it stores 1200, and the strike
        // lasts while time is below 1200.
        villager.getPersistentData().putLong(STRIKE_KEY, villager.level().getGameTime() + durationTicks);
    }

    public static void endStrike(Villager villager) {
        // Zero makes isOnStrike false at once, the same as a missing key.
        villager.getPersistentData().putLong(STRIKE_KEY, 0L);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-villagers are passed on so other interaction handling can act.
        if (!(target instanceof Villager villager)) {
            return InteractionResult.PASS;
        }
        if (player.level().isClientSide()) {
            // The client only reports success; every state change happens on the server.
            return InteractionResult.SUCCESS;
        }
        // Returns before the chip is consumed, so a chipped villager cannot take a second chip.
        if (isChipped(villager)) {
            Upgrades.status(player, Component.literal(
                    "Employee #" + employeeNumber(villager) + " is already enrolled. Please do not double-chip the staff.")
                    .withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.SUCCESS;
        }

        // The flag and owner are set before the dissident check and the packet, so isResisting
        // below already sees the villager as chipped.
        villager.getPersistentData().putBoolean(CHIP_KEY, true);
        setOwner(villager, player.getUUID());
        // Creative-mode players keep the chip.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // A dissident still gets chipped; it only takes the refusal effects and, until made
        // obedient, counts as resisting.
        boolean fight = isDissident(villager);
        if (fight) {
            villager.level().playSound(null, villager.blockPosition(), SoundEvents.VILLAGER_NO,
                    SoundSource.NEUTRAL, 1.0F, 0.9F);
            if (villager.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        villager.getX(), villager.getY() + 1.2, villager.getZ(), 8, 0.3, 0.3, 0.3, 0.0);
            }
            Upgrades.status(player, Component.literal(
                    "Employee #" + employeeNumber(villager)
                    + " is FIGHTING THE CHIP. Trades locked pending obedience review. (Apply an Obedience Chip.)")
                    .withStyle(ChatFormatting.RED), true);
        } else {
            villager.level().playSound(null, villager.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.NEUTRAL, 1.0F, 1.4F);
            if (villager.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        villager.getX(), villager.getY() + 1.2, villager.getZ(), 8, 0.3, 0.3, 0.3, 0.0);
            }
            Upgrades.status(player, Component.literal(
                    "Employee #" + employeeNumber(villager)
                    + " onboarded. Orientation packet delivered. Welcome to the Program!")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        // Sent on both paths; the resisting flag is true for a dissident here and false otherwise,
        // since a fresh villager has not been provoked.
        NetworkHandler.sendToTrackingAndSelf(villager, new ChipStatusPacket(villager.getId(), true, isResisting(villager)));
        if (player instanceof ServerPlayer sp) Market.grant(sp, "welcome_to_the_program");
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.literal("Right-click a villager to enroll them in the Program.").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.literal("Some will fight it. HR has a chip for that too.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
