/*
 * Keeps a per-level set of antenna block positions, each packed into a long by BlockPos.asLong,
 * inside the level's saved data. add and remove mark the data dirty so the change is written with
 * the level, and positions hands out a copy that AntennaChunks unpacks to decide which chunks to
 * force.
 */
package com.talbetec.emeraldos;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persists antenna block positions per level so their chunks stay forced across restarts. */
public class AntennaData extends SavedData {
    public static final String DATA_NAME = "emeraldos_antennas";

    /**
     * The field is optional, so saved data lacking "antennas" still decodes and yields an empty
     * set; on save the getter always supplies the current positions.
     */
    public static final Codec<AntennaData> CODEC = RecordCodecBuilder.create(inst -> inst
            .group(Codec.LONG_STREAM.optionalFieldOf("antennas")
                    .forGetter(d -> Optional.of(d.antennas.stream().mapToLong(Long::longValue))))
            .apply(inst, AntennaData::new));

    /**
     * The no-arg constructor is the factory used when the level has no stored entry yet, giving an
     * empty set.
     */
    public static final SavedDataType<AntennaData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, DATA_NAME),
            AntennaData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_STOPWATCHES);

    private final Set<Long> antennas = new HashSet<>();

    public AntennaData() {}

    private AntennaData(Optional<LongStream> stream) {
        // An absent field leaves the set empty.
        stream.ifPresent(ls -> ls.forEach(antennas::add));
    }

    public static AntennaData get(ServerLevel level) {
        // Creates and registers a fresh empty instance on first access, so callers never get null.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void add(BlockPos pos) {
        antennas.add(pos.asLong());
        setDirty();
    }

    public void remove(BlockPos pos) {
        antennas.remove(pos.asLong());
        setDirty();
    }

    public Set<Long> positions() {
        // A copy, so callers may iterate it while antennas are added or removed.
        return new HashSet<>(antennas);
    }
}
