package com.talbetec.emeraldos;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Multi-Hop(tm): the towers a player's tablet reaches. A tower within
 * antenna range of the player connects, and so does every tower within tower
 * link range of a connected one: towers relay to towers.
 */
public final class AntennaMesh {
    private AntennaMesh() {}

    public static List<BlockPos> connectedTowers(ServerPlayer player) {
        List<BlockPos> pending = new ArrayList<>();
        for (long a : AntennaData.get(player.level()).positions()) {
            pending.add(BlockPos.of(a));
        }
        List<BlockPos> connected = new ArrayList<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        double reachSq = EmeraldOS.ANTENNA_RANGE * EmeraldOS.ANTENNA_RANGE;
        for (BlockPos pos : List.copyOf(pending)) {
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= reachSq) {
                pending.remove(pos);
                connected.add(pos);
                frontier.add(pos);
            }
        }
        double linkSq = EmeraldOS.TOWER_LINK_RANGE * EmeraldOS.TOWER_LINK_RANGE;
        while (!frontier.isEmpty()) {
            BlockPos from = frontier.poll();
            for (BlockPos pos : List.copyOf(pending)) {
                if (from.distSqr(pos) <= linkSq) {
                    pending.remove(pos);
                    connected.add(pos);
                    frontier.add(pos);
                }
            }
        }
        return connected;
    }
}
