package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.example.ModHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Tests the village news feed: a player killing an iron golem near a villager, or breaking a
 * villager's property, must file one NewsData entry, and the tablet's Village News app must show
 * it. The helpers place and kill golems and place and break blocks at (x, 0, 0), so the distance
 * to the villager at x 3 is controlled by x alone.
 */
class NewsTest {
    private static void golemKilled(TestWorld w, double x, Entity killer) {
        IronGolem golem = EntityType.IRON_GOLEM.create(w.level);
        golem.setPos(x, 0, 0);
        w.level.addFreshEntity(golem);
        // A null killer stands for a death no player caused.
        golem.hurt(new DamageSource(killer), 1000);
    }

    private static List<NewsData.Entry> news(TestWorld w) {
        return NewsData.get(w.level).entries();
    }

    // Job 13
    @Test
    void golemKilledNearAVillagerMakesTheNewsFeed() {
        TestWorld w = new TestWorld();
        Villager witness = w.villager(3, false);
        golemKilled(w, 6, w.player);
        assertEquals(1, news(w).size());
        assertTrue(news(w).get(0).text().startsWith("Employee #" + ChipItem.employeeNumber(witness) + " watched Player destroy Golem Unit #"));
        w.tablet(Upgrades.HAGGLE);
        w.openTablet();
        // The advance lands on the next slot whose index (millis / 4000) is a multiple of 3; if it
        // already is one, the outer % 3 makes the advance 0.
        ModHost.advanceClock((3 - Util.getMillis() / 4000 % 3) % 3 * 4000); // the newest slot is a story
        w.host.click("Village News");
        List<String> shown = w.shown();
        // Only the lines after the "LIVE" header are the feed.
        List<String> feed = shown.subList(shown.indexOf("LIVE") + 1, shown.size());
        String story = "Day 0, 00:00  " + news(w).get(0).text();
        // The lines are joined with spaces, since a long story may be split over several shown
        // lines.
        assertTrue(String.join(" ", feed).contains(story), feed.toString());
        // At least one line must not be part of the story, which shows the filler is shown too.
        assertTrue(feed.stream().anyMatch(line -> !story.contains(line)), "filler");
    }

    // Job 13: no report for a golem that no player killed or no villager saw
    @Test
    void golemStoryNeedsAPlayerAndAWitness() {
        TestWorld w = new TestWorld();
        w.villager(3, false);
        golemKilled(w, 6, null);
        // This golem dies 18 blocks from the villager, too far for a witness.
        golemKilled(w, 21, w.player);
        assertEquals(List.of(), news(w));
    }

    // Job 13: theft is breaking a chest, barrel, bed or crop within 8 of a villager, one report per 600 ticks, in each world
    @Test
    void theftNeedsPropertyAWitnessAndTheCooldown() {
        TestWorld w = new TestWorld();
        w.villager(3, false);
        // Stone is not property; the chest at x 12 is 9 blocks away and too far, while x 11 is 8
        // away and still counts.
        assertFalse(stolen(w, Blocks.STONE, 4));
        assertFalse(stolen(w, Blocks.CHEST, 12));
        assertTrue(stolen(w, Blocks.CHEST, 11));
        // Right after the chest report the cooldown blocks the barrel, through tick 599; the 600th
        // tick frees it.
        assertFalse(stolen(w, Blocks.BARREL, 5));
        tick(w, 599);
        assertFalse(stolen(w, Blocks.BARREL, 5));
        tick(w, 1);
        assertTrue(stolen(w, Blocks.BARREL, 5));
        tick(w, 600);
        assertTrue(stolen(w, Blocks.RED_BED, 5));
        tick(w, 600);
        assertTrue(stolen(w, Blocks.WHEAT, 5));
        assertTrue(news(w).get(0).text().endsWith(" reports workplace theft by Player. The barrel remembers."));

        // Each world keeps its own cooldown, so a report at time 0 in a new world is not blocked
        // by the first world's.
        TestWorld next = new TestWorld(); // another world in the same game, its game time back at 0
        next.villager(3, false);
        assertTrue(stolen(next, Blocks.CHEST, 4));
    }

    /** The player breaks the block placed at (x, 0, 0); true if that filed a story. */
    private static boolean stolen(TestWorld w, Block block, int x) {
        int before = news(w).size();
        w.level.setBlockAndUpdate(new BlockPos(x, 0, 0), block.defaultBlockState());
        // Sizes are compared before and after, so any new entry counts as a story.
        w.player.destroyBlock(new BlockPos(x, 0, 0));
        return news(w).size() > before;
    }

    private static void tick(TestWorld w, int ticks) {
        for (int i = 0; i < ticks; i++) w.host.server.tick();
    }
}
