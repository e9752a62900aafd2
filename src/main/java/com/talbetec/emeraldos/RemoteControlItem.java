package com.talbetec.emeraldos;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The Remote Control(tm): use it to switch it on or off, use it on a block to
 * mark that block, and on the marked block again to clear the mark. While it
 * is on, RemoteControlEvents walks the holder's obedient staff to the mark, or
 * after the holder when nothing is marked.
 */
public class RemoteControlItem extends Item {
    public static final String ACTIVE_KEY = "emeraldos_remote_active";
    public static final String TARGET_KEY = "emeraldos_remote_target";

    public RemoteControlItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isActive(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBooleanOr(ACTIVE_KEY, false);
    }

    /** The marked block, or null when none is marked. */
    public static @Nullable BlockPos getTarget(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag().read(TARGET_KEY, BlockPos.CODEC).orElse(null);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = player.getItemInHand(hand);
        boolean active = !isActive(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ACTIVE_KEY, active));
        Upgrades.status(player, Component.literal(active
                ? "Remote Control(tm) ON. Your staff now walk where you point."
                : "Remote Control(tm) OFF. Your staff may resume pretending to have free will.")
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (level.isClientSide() || player == null) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        // Using it on the block already marked clears the mark; any other block becomes the mark.
        if (pos.equals(getTarget(stack))) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(TARGET_KEY));
            Upgrades.status(player, Component.literal("Mark cleared. Staff will follow you instead.")
                    .withStyle(ChatFormatting.YELLOW), true);
        } else {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.store(TARGET_KEY, BlockPos.CODEC, pos));
            Upgrades.status(player, Component.literal("Marked " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                    + ". Staff will report there.").withStyle(ChatFormatting.GREEN), true);
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
