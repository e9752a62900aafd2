// Stand-in for Minecraft's Entity: id, UUID, position, box, persistent data, name; no physics.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid;
    private Level level;
    private double x, y, z;
    public int tickCount;
    private final CompoundTag persistentData = new CompoundTag();
    private @Nullable Component customName;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Two raw longs from the level's random, unlike Minecraft, which draws from the entity's
        // own random and sets the UUID's version bits.
        this.uuid = new UUID(level.getRandom().nextLong(), level.getRandom().nextLong());
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getBbHeight() * 0.85, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + getBbHeight(), z + r);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    /** Forge's per-entity data, kept with the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the entity out of its level. */
    public void discard() {
        if (removed) return;
        removed = true;
        level.removeEntity(this);
    }

    public void tick() {
        // Only the counter moves here, while Minecraft's tick also runs the entity's base logic.
        tickCount++;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always plays here, while Minecraft skips entities that are silent.
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }
}
