// Stand-in for Minecraft's Level: blocks by position, entities by id, game time, a random, sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    private final boolean clientSide;
    private final RandomSource random;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<SoundEvent> sounds = new ArrayList<>();

    protected Level(boolean clientSide) {
        this(clientSide, RandomSource.create());
    }

    protected Level(boolean clientSide, RandomSource random) {
        this.clientSide = clientSide;
        this.random = random;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the block: the old one, if another block, hears of its removal, then the new one of its placing. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored, so the neighbour updates and client syncing that
        // Minecraft's flags control never happen; only the removal and place hooks run.
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock() && this instanceof ServerLevel level) {
            old.affectNeighborsAfterRemoval(level, pos, false);
        }
        state.onPlace(this, pos, old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always leaves air, while Minecraft leaves the fluid state's block, so removed
        // waterlogged blocks become water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** Adds the entity (made for this level) and posts Forge's join event. */
    public boolean addFreshEntity(Entity entity) {
        // The entity is stored before the join event, whatever the event returns, and true is
        // always returned; in Forge a cancelled join keeps the entity out.
        entities.put(entity.getId(), entity);
        ForgeEventFactory.onEntityJoinLevel(entity, this);
        return true;
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound; position, volume, pitch and the excluded player are ignored and
        // no player hears it, unlike Minecraft.
        sounds.add(sound);
    }

    /** The sounds played so far, in order. */
    public List<SoundEvent> getPlayedSounds() {
        return sounds;
    }
}
