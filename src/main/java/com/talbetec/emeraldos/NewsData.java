/*
 * Keeps a capped, oldest-first list of timestamped text entries as overworld saved data. Loading
 * runs the stored list through CODEC into the private constructor, and saving encodes a snapshot
 * of the live list. Each add appends, trims from the front and marks the data dirty so the storage
 * writes it out. Both get overloads resolve to the overworld's storage, so every dimension shares
 * one feed.
 */
package com.talbetec.emeraldos;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The news feed: a rolling log of incidents. Persisted as overworld saved
 * data, capped at {@link #MAX_ENTRIES} with the oldest entries evicted first.
 */
public class NewsData extends SavedData {
    public static final String DATA_NAME = "emeraldos_news";
    public static final int MAX_ENTRIES = 20;

    public record Entry(long gameTime, String text) {
        /**
         * Missing time or text fields decode to their defaults instead of failing the whole list.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("time", 0L).forGetter(Entry::gameTime),
            Codec.STRING.optionalFieldOf("text", "").forGetter(Entry::text)
        ).apply(i, Entry::new));
    }

    /**
     * Encoding gets an immutable copy of the entries rather than the live list.
     */
    public static final Codec<NewsData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(d -> List.copyOf(d.entries))
    ).apply(i, NewsData::new));

    public static final SavedDataType<NewsData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, DATA_NAME),
        NewsData::new,
        CODEC,
        DataFixTypes.SAVED_DATA_STOPWATCHES
    );

    private final List<Entry> entries = new ArrayList<>();

    public NewsData() {
    }

    /**
     * Loaded entries are taken as they are, so a saved list longer than MAX_ENTRIES is only
     * trimmed on the next add.
     */
    private NewsData(List<Entry> loaded) {
        entries.addAll(loaded);
    }

    public static NewsData get(MinecraftServer server) {
        return get(server.overworld());
    }

    public static NewsData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public void add(long gameTime, String text) {
        // After appending, the loop drops index 0 until the size is at most MAX_ENTRIES, so adding
        // a 21st entry evicts the oldest and leaves 20.
        entries.add(new Entry(gameTime, text));
        while (entries.size() > MAX_ENTRIES) entries.remove(0);
        setDirty();
    }

    /** Chronological order, oldest first. */
    public List<Entry> entries() {
        // This is the live list, not a copy, so a caller that changes it skips both the cap and
        // setDirty.
        return entries;
    }
}
