/*
 * Checks the antenna block as the player places and breaks it: the saved position set, the 3x3
 * chunks it forces, the villagers the tablet then covers, the VBN price, forcing again after a
 * reload, and tower hops.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.*;

import com.talbetec.emeraldos.example.ModHost;
import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.SyncTradesPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AntennaTest {
    /** The player places an antenna at pos with the main hand. */
    private static BlockPos antenna(ServerPlayer player, int x, int z) {
        BlockPos pos = new BlockPos(x, 0, z);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.ANTENNA_ITEM.get()));
        player.useItemOn(InteractionHand.MAIN_HAND, pos);
        return pos;
    }

    /** The chunks x0..x0+2, z0..z0+2, keyed as the level keys its forced chunks. */
    private static Set<Long> square(int x0, int z0) {
        Set<Long> chunks = new HashSet<>();
        for (int x = x0; x < x0 + 3; x++) {
            // x fills the low 32 bits and z the high 32; the masks stop a negative x from
            // sign-extending over z, e.g. x = -1 gives 0x00000000FFFFFFFF.
            for (int z = z0; z < z0 + 3; z++) chunks.add((long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32);
        }
        return chunks;
    }

    // Job 16
    @Test
    void antennaExtendsTheTabletAndForcesItsChunks() {
        TestWorld w = new TestWorld();
        Villager far = w.chipped(80, w.player);
        assertFalse(SyncTradesPacket.collectCovered(w.player).contains(far));
        int vbn = Market.priceMilli(Market.Ticker.VBN, 0, List.of(), 0, false);
        // Block x 40 is in chunk 40 >> 4 = 2, so chunks 1..3 by -1..1 are forced.
        BlockPos pos = antenna(w.player, 40, 0);
        assertEquals(Set.of(pos.asLong()), AntennaData.get(w.level).positions());
        assertEquals(square(1, -1), new HashSet<>(w.level.getForcedChunks()));
        assertEquals(List.of(far), SyncTradesPacket.collectCovered(w.player));
        int antennas = MarketSyncPacket.countAntennas(w.host.server);
        // With the one antenna counted, VBN is expected 10% above its price with none, within 1
        // milli.
        assertEquals(vbn * 1.1, Market.priceMilli(Market.Ticker.VBN, 0, List.of(), antennas, false), 1);
    }

    // Job 16: breaking one releases only the chunks no other antenna covers (negative chunks too)
    @Test
    void breakingAnAntennaKeepsChunksAnotherCovers() {
        TestWorld w = new TestWorld();
        BlockPos west = antenna(w.player, -8, -8);
        // West is in chunk (-1, -1) and east in (1, -1); their squares share column x = 0, which
        // must stay forced after west breaks.
        BlockPos east = antenna(w.player, 24, -8);
        Set<Long> both = square(-2, -2);
        both.addAll(square(0, -2));
        assertEquals(both, new HashSet<>(w.level.getForcedChunks()));
        assertTrue(w.player.destroyBlock(west));
        assertEquals(square(0, -2), new HashSet<>(w.level.getForcedChunks()));
        assertEquals(Set.of(east.asLong()), AntennaData.get(w.level).positions());
    }

    // Job 16: a saved antenna's chunks are forced again when the level loads
    @Test
    void levelLoadForcesSavedAntennasAgain() throws Exception {
        Path dir = Files.createTempDirectory("emeraldos");
        ModHost first = new ModHost(dir);
        antenna(first.player, 100, 100);
        first.server.save();
        // The second host reads the saved world back, and the antenna's square around chunk (6, 6)
        // must be forced again.
        ModHost second = new ModHost(dir);
        assertEquals(square(5, 5), new HashSet<>(second.overworld.getForcedChunks()));
    }

    // Job 16: towers relay to towers within towerLinkRange, starting from one within antennaRange
    @Test
    void towerHopsReachOnlyWithinLinkRange() {
        TestWorld w = new TestWorld();
        BlockPos first = antenna(w.player, 47, 0);
        // The hop is 96 blocks from the first tower and the third is 97 from the hop; the test
        // expects a link at 96 and none at 97.
        BlockPos hop = antenna(w.player, 47 + 96, 0);
        antenna(w.player, 47 + 96 + 97, 0);
        assertEquals(List.of(first, hop), AntennaMesh.connectedTowers(w.player));
        // From x = -1 the first tower's center is 48.5 blocks off, which the test expects out of
        // antenna range, so nothing connects.
        w.player.setPos(-1, 0, 0);
        assertEquals(List.of(), AntennaMesh.connectedTowers(w.player));
    }
}
