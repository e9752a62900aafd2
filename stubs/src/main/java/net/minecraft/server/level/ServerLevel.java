// Stand-in for Minecraft's ServerLevel: game time, seeded random, saved data, forced chunks, particles,
// players and which entities each of them tracks (within 128 blocks).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.ForgeEventFactory;

public class ServerLevel extends Level {
    /**
     * One fixed range for every entity here, while Minecraft's range depends on the entity type
     * and the server's settings.
     */
    private static final double TRACKING_RANGE_SQR = 128.0 * 128.0;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final List<ParticleOptions> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage, long seed) {
        super(false, RandomSource.create(seed));
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** Forces (or releases) chunk x, z; true if that changed anything. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Forced chunks, each x in the low 32 bits and z in the high 32. */
    public LongSet getForcedChunks() {
        return forcedChunks;
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // Only the type is recorded here and count is returned, unlike Minecraft, which sends the
        // particles to nearby players and returns how many players got them.
        particles.add(type);
        return count;
    }

    /** The particles sent so far, in order. */
    public List<ParticleOptions> getSentParticles() {
        return particles;
    }

    /** One game tick: time, every entity, then tracking. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(getAllEntities())) if (!e.isRemoved()) e.tick();
        updateTracking();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        updateTracking();
        // Always true here, while Minecraft returns false when an entity with the same UUID is
        // already in the level.
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        updateTracking();
    }

    public List<ServerPlayer> playersTracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (p.tracked.contains(entity)) out.add(p);
        return out;
    }

    private void updateTracking() {
        List<Entity> all = new ArrayList<>(getAllEntities());
        for (ServerPlayer p : players()) {
            for (Entity e : new ArrayList<>(p.tracked)) {
                if (e.isRemoved() || e.level() != this || e.distanceToSqr(p) > TRACKING_RANGE_SQR) {
                    p.tracked.remove(e);
                    if (p.trackingListener != null) p.trackingListener.stopTracking(e);
                }
            }
            for (Entity e : all) {
                if (e != p && !e.isRemoved() && e.distanceToSqr(p) <= TRACKING_RANGE_SQR && p.tracked.add(e)) {
                    ForgeEventFactory.onStartTracking(p, e);
                    if (p.trackingListener != null) p.trackingListener.startTracking(e);
                }
            }
        }
    }
}
