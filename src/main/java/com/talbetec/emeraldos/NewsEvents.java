package com.talbetec.emeraldos;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The feed writes itself: incidents witnessed by villagers become news
 * entries.
 */
@Mod.EventBusSubscriber(modid = EmeraldOS.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NewsEvents {
    private NewsEvents() {
    }

    /** Radius within which a villager witnesses theft. */
    private static final int THEFT_RADIUS = 8;
    /** Radius within which a villager witnesses a golem being killed. */
    private static final int GOLEM_WITNESS_RADIUS = 16;

    /** Cooldown (ticks) so mass breakage files one report, not hundreds. */
    private static final long THEFT_COOLDOWN = 600L;
    /**
     * Long.MIN_VALUE marks "no report yet". It is tested before subtracting, because now minus
     * MIN_VALUE would overflow. This value is static, so it is shared by every level and is not
     * saved; it starts over when a server level loads, so a world opened later in the same game
     * is not held to the game time of the one before.
     */
    private static long lastTheftTick = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel) lastTheftTick = Long.MIN_VALUE;
    }

    // Golem destruction is witnessed by villagers; booking it writes a feed
    // entry naming the witness and the offender.
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem)) return;
        // Only the server side writes news.
        if (golem.level().isClientSide() || !(golem.level() instanceof ServerLevel level)) return;
        // Only golems killed by a player make a report. Other deaths and non-player damage sources
        // are ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        Villager witness = nearestVillager(level, golem.blockPosition(), GOLEM_WITNESS_RADIUS);
        if (witness == null) return; // no witness, no report.

        // The golem number is its entity id modulo 100; for example, id 1234 becomes #34.
        String text = "Employee #" + ChipItem.employeeNumber(witness) + " watched "
            + player.getName().getString() + " destroy Golem Unit #" + (golem.getId() % 100)
            + ". The incident is being processed emotionally.";
        NewsData.get(level).add(level.getGameTime(), text);
    }

    // Workplace theft: a villager is nearby when someone breaks chests,
    // barrels, beds or crops. The witness sets the headline.
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel level)) return;

        BlockState state = event.getState();
        boolean property = state.is(Blocks.CHEST)
            || state.is(Blocks.BARREL)
            || state.is(BlockTags.BEDS)
            || state.is(BlockTags.CROPS);
        // Breaking any other block never makes a report.
        if (!property) return;

        BlockPos pos = event.getPos();
        Villager witness = nearestVillager(level, pos, THEFT_RADIUS);
        // The witness check comes before the cooldown, so breaks with no one watching do not use
        // up the cooldown window.
        if (witness == null) return;

        long now = level.getGameTime();
        // 600 ticks is 30 seconds at 20 ticks per second. The cooldown is global, not per player
        // or per position.
        if (lastTheftTick != Long.MIN_VALUE && now - lastTheftTick < THEFT_COOLDOWN) return;
        lastTheftTick = now;

        // Break events may carry no player, so that case gets an anonymous name.
        String who = event.getPlayer() == null ? "an unidentified individual"
            : event.getPlayer().getName().getString();
        String text = "Employee #" + ChipItem.employeeNumber(witness)
            + " reports workplace theft by " + who + ". The barrel remembers.";
        NewsData.get(level).add(now, text);
    }

    /** The closest villager within the given box radius, or null. */
    private static Villager nearestVillager(ServerLevel level, BlockPos pos, int radius) {
        // The search area is a cube 2*radius+1 blocks wide (17 for radius 8). A villager in a
        // corner can be farther than radius and still count.
        AABB area = new AABB(pos).inflate(radius);
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, area);
        Villager nearest = null;
        double best = Double.MAX_VALUE;
        for (Villager villager : villagers) {
            // The nearest villager is measured by squared distance to the block centre; the first
            // of several equal distances is kept.
            double d = villager.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (d < best) {
                best = d;
                nearest = villager;
            }
        }
        return nearest;
    }
}
