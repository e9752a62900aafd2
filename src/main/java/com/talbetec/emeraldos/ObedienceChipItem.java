/*
 * Installs obedience on a villager: it marks the villager obedient, records the user as obedience
 * owner and ends any strike. The install runs only if the villager already carries a base chip and
 * is not yet obedient. A villager that is not resisting and whose chip belongs to another player
 * is refused, while a resisting one can be pacified by anyone. On success one item is used up
 * outside creative mode, a sound and particles play, the user gets a message, tracking clients get
 * a chip status packet, and Market.grant is called with "compliance_officer". Every path past the
 * villager check returns SUCCESS, so a refused use still consumes the interaction.
 */
package com.talbetec.emeraldos;

import com.talbetec.emeraldos.network.ChipStatusPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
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

/**
 * Use on a chipped villager to install a compliance module, making them
 * obedient to the installer and ending any strike.
 */
public class ObedienceChipItem extends Item {
    public ObedienceChipItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Villager villager)) return InteractionResult.PASS;
        // The client only reports success; all state changes and messages come from the server
        // pass.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        if (!ChipItem.isChipped(villager)) {
            Upgrades.status(player, Component.literal(
                "No base chip detected. Obedience requires infrastructure."
            ).withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.SUCCESS;
        }
        if (ChipItem.isObedient(villager)) {
            Upgrades.status(player, Component.literal(
                "No resistance detected. Employee #" + ChipItem.employeeNumber(villager)
                    + " already agrees with everything."
            ).withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.SUCCESS;
        }

        // Read before any mutation: endStrike below changes this state.
        boolean resisting = ChipItem.isResisting(villager);

        // Annexation guard: a non-resisting villager chipped by someone else can't be taken over
        if (!resisting) {
            // A null chip owner passes the guard, so anyone may install on a villager with no
            // recorded owner.
            UUID chipOwner = ChipItem.getOwner(villager);
            if (chipOwner != null && !chipOwner.equals(player.getUUID())) {
                Upgrades.status(player, Component.literal(
                    "INSTALL BLOCKED - this employee is on someone else's payroll. "
                        + "Pacifying rebels is public service; annexing loyal staff is theft."
                ).withStyle(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
        }

        // The flag and owner are set before endStrike runs, and resisting was captured earlier, so
        // the message choice below is not affected by the strike ending.
        villager.getPersistentData().putBoolean(ChipItem.OBEDIENT_KEY, true);
        ChipItem.setObedienceOwner(villager, player.getUUID());
        ChipItem.endStrike(villager);

        // Consume the chip
        if (!player.getAbilities().instabuild) stack.shrink(1);

        // With a null player argument the sound goes to everyone nearby, the user included.
        villager.level().playSound(null, villager.blockPosition(), SoundEvents.BEACON_ACTIVATE,
            SoundSource.NEUTRAL, 0.6f, 1.6f);
        if (villager.level() instanceof ServerLevel serverLevel) {
            // This spawns 16 particles spread 0.3, 0.4 and 0.3 blocks around a point 1.4 blocks
            // above the villager's feet.
            serverLevel.sendParticles(ParticleTypes.END_ROD, villager.getX(),
                villager.getY() + 1.4, villager.getZ(), 16, 0.3, 0.4, 0.3, 0.02);
        }

        // This branch follows the state captured before install: a resisting villager gets the
        // pacification text, any other the preemptive one.
        if (resisting) {
            Upgrades.status(player, Component.literal(
                "Obedience module installed. Employee #" + ChipItem.employeeNumber(villager)
                    + " now agrees with everything. Trades unlocked."
            ).withStyle(ChatFormatting.GREEN), true);
        } else {
            Upgrades.status(player, Component.literal(
                "Preemptive compliance module installed. Employee #"
                    + ChipItem.employeeNumber(villager) + " had no objections. Now they never will."
            ).withStyle(ChatFormatting.GREEN), true);
        }
        // Tell tracking clients about the new chip status
        NetworkHandler.sendToTrackingAndSelf(villager,
            new ChipStatusPacket(villager.getId(), true, false));
        // The grant is only made when the user is a ServerPlayer.
        if (player instanceof ServerPlayer serverPlayer) Market.grant(serverPlayer, "compliance_officer");
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip is fixed text and does not read anything from the stack.
        tooltip.accept(Component.literal("Pacifies a villager who is fighting the chip.")
            .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.literal("Compliance is a premium product.")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
