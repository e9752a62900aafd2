package com.talbetec.emeraldos;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the Remote Control: while a player holds an active remote, every
 * obedient villager inside {@link EmeraldOSConfig#remoteRange remoteRange} that
 * answers to that player walks under the remote's order — to the marked block,
 * or to the holder if no mark is set — server-side through the villager Brain.
 * The remote works only while someone holds it.
 */
@Mod.EventBusSubscriber(modid = EmeraldOS.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RemoteControlEvents {
    private RemoteControlEvents() {
    }

    private static final float WALK_SPEED = 0.6f;
    /** Re-issue orders every half second. */
    private static final int THROTTLE_TICKS = 10;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
        Player player = event.player();
        if (player.level().isClientSide()) return;
        // With a value of 10, orders are reissued every 10 ticks. Between reissues, the villager's
        // own brain may replace the walk target.
        if (player.tickCount % THROTTLE_TICKS != 0) return;

        ItemStack remote = findActiveRemote(player);
        if (remote == null) return;

        // The client-side return above leaves only server levels to reach this cast.
        ServerLevel level = (ServerLevel) player.level();
        BlockPos target = RemoteControlItem.getTarget(remote);
        UUID playerId = player.getUUID();
        double commandRange = EmeraldOSConfig.remoteRange;
        double commandRangeSqr = commandRange * commandRange;
        // The box is a coarse pre-filter; the squared-distance test below cuts it down to a sphere
        // of commandRange.
        AABB range = player.getBoundingBox().inflate(commandRange);

        List<Villager> staff = level.getEntitiesOfClass(Villager.class, range,
            villager -> commandable(villager, playerId)
                && villager.distanceToSqr(player) <= commandRangeSqr);

        for (Villager villager : staff) {
            Brain<?> brain = villager.getBrain();
            // A marked block takes priority over following. The last WalkTarget argument is how
            // close counts as arrived: 2 blocks for the mark, 3 for the holder.
            if (target != null) {
                // Walk to the marked block.
                brain.setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new BlockPosTracker(target), WALK_SPEED, 2));
            } else {
                // Follow the holder, looking at them as they move
                brain.setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(player, false), WALK_SPEED, 3));
                // The look target is set only in follow mode. Walking to a mark leaves the
                // villager's existing look target unchanged.
                brain.setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(player, true));
            }
        }
    }

    /** Only obedient villagers answer the remote, and only to the player who
     *  made them obedient (or to anyone, if no such owner is recorded). */
    private static boolean commandable(Villager villager, UUID playerId) {
        if (!ChipItem.isObedient(villager)) return false;
        UUID owner = ChipItem.getObedienceOwner(villager);
        return owner == null || owner.equals(playerId);
    }

    /**
     * The main hand is checked first. An inactive remote there does not block an active one held
     * in the off hand.
     */
    private static ItemStack findActiveRemote(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof RemoteControlItem && RemoteControlItem.isActive(stack)) {
                return stack;
            }
        }
        return null;
    }
}
