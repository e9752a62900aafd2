// Stand-in for Minecraft's MinecraftServer: one overworld whose saved data lives in <worldDir>/data
// (a new server on the same folder loads what save() wrote), players, advancements, ticking.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.ForgeEventFactory;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld;

    /** worldDir null keeps the saved data in memory only. Posts Forge's level load event. */
    public MinecraftServer(@Nullable Path worldDir, long seed) {
        overworld = new ServerLevel(this, new DimensionDataStorage(worldDir == null ? null : worldDir.resolve("data")), seed);
        ForgeEventFactory.onLevelLoad(overworld);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** One server tick: every level. */
    public void tick() {
        for (ServerLevel level : getAllLevels()) level.tick();
    }

    /** Writes every level's changed saved data. */
    public void save() {
        for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
    }
}
