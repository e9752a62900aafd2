package com.talbetec.emeraldos;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Chunkloading for Village Bell Antennas(tm). Chunkloading for consent,
 * delivered as a feature. Every antenna forces its own chunk and every
 * neighbor it reaches, so the signal keeps broadcasting whether or not
 * anyone is around to listen.
 */
public final class AntennaChunks {
    private AntennaChunks() {}

    public static void force(ServerLevel level, BlockPos pos) {
        for (long c : coveredBy(pos)) {
            level.setChunkForced((int) (c >> 32), (int) c, true);
        }
    }

    public static void release(ServerLevel level, BlockPos removed) {
        // Keep any chunk still covered by a surviving antenna's 3x3.
        Set<Long> stillCovered = coveredByAll(level);
        for (long c : coveredBy(removed)) {
            if (!stillCovered.contains(c)) {
                level.setChunkForced((int) (c >> 32), (int) c, false);
            }
        }
    }

    /**
     * Re-forces every saved antenna's 3x3. Overlapping squares are merged by the set, so each
     * chunk is forced once.
     */
    public static void forceAll(ServerLevel level) {
        for (long c : coveredByAll(level)) {
            level.setChunkForced((int) (c >> 32), (int) c, true);
        }
    }

    private static Set<Long> coveredBy(BlockPos pos) {
        Set<Long> set = new HashSet<>();
        // >> 4 is floor division by 16, so block x = -1 lands in chunk -1, not chunk 0.
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set.add(pack(cx + dx, cz + dz));
            }
        }
        return set;
    }

    private static Set<Long> coveredByAll(ServerLevel level) {
        Set<Long> set = new HashSet<>();
        for (long a : AntennaData.get(level).positions()) {
            set.addAll(coveredBy(BlockPos.of(a)));
        }
        return set;
    }

    private static long pack(int cx, int cz) {
        // Chunk x goes in the high 32 bits and chunk z in the low 32. Masking z keeps a negative z
        // from sign-extending over x. Callers unpack with (int) (c >> 32) and (int) c.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
