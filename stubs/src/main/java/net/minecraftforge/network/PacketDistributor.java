// Stand-in for Forge's PacketDistributor: resolves who a message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>(((ServerLevel) entity.level()).playersTracking(entity));
        if (entity instanceof ServerPlayer self && !players.contains(self)) {
            players.add(self);
        }
        return players;
    });
    /** No players: the message goes to the server. */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> null);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public Target with(T arg) {
        return new Target(players.apply(arg));
    }

    public Target noArg() {
        return with(null);
    }

    /** players: the receiving players, or null for the server. */
    public record Target(List<ServerPlayer> players) {
    }
}
