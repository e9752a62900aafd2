package com.talbetec.emeraldos;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-player Network settings: {@link Entry#publicNetwork} toggles whether
 * their Network is public, {@link Entry#commission} is the commission
 * percentage they charge, and {@link Entry#pendingPayout} accumulates unclaimed
 * payouts until they are taken.
 *
 * <p>An explicit entry is optional; players without one implicitly count as
 * PUBLIC with 0% commission.
 */
public class NetworksData extends SavedData {
    /**
     * Together with the "emeraldospro" namespace in TYPE, this forms the saved-data key; renaming
     * either leaves existing saves unread.
     */
    public static final String DATA_NAME = "emeraldos_networks";

    /** Maximum commission a player may set. */
    public static final int MAX_COMMISSION = 99;

    /**
     * Fields are public and mutable. Writing them directly does not call setDirty, so changes made
     * that way are only saved if something else marks the store dirty.
     */
    public static class Entry {
        /** Whether this Network is public. */
        public boolean publicNetwork;
        /** Commission percentage, {@code 0..MAX_COMMISSION}. */
        public int commission;
        /** Accumulated, unclaimed payouts. */
        public long pendingPayout;

        public Entry(boolean publicNetwork, int commission, long pendingPayout) {
            this.publicNetwork = publicNetwork;
            this.commission = commission;
            this.pendingPayout = pendingPayout;
        }
    }

    /** One persisted entry: owner uuid plus that player's Network settings and
     *  accumulated pending payout. */
    private record Row(UUID owner, boolean publicNetwork, int commission, long pending) {
        /**
         * A row missing an optional field decodes as false / 0 / 0, so only "owner" is required.
         */
        static final Codec<Row> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Row::owner),
            Codec.BOOL.optionalFieldOf("public", false).forGetter(Row::publicNetwork),
            Codec.INT.optionalFieldOf("commission", 0).forGetter(Row::commission),
            Codec.LONG.optionalFieldOf("pending", 0L).forGetter(Row::pending)
        ).apply(i, Row::new));
    }

    /**
     * The store is saved as a single "networks" list; a save without that field loads as an empty
     * store.
     */
    public static final Codec<NetworksData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Row.CODEC.listOf().optionalFieldOf("networks", List.of()).forGetter(NetworksData::rows)
    ).apply(i, NetworksData::new));

    public static final SavedDataType<NetworksData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, DATA_NAME),
        NetworksData::new,
        CODEC,
        DataFixTypes.SAVED_DATA_STOPWATCHES
    );

    private final Map<UUID, Entry> map = new HashMap<>();

    public NetworksData() {
    }

    /**
     * If two rows share an owner, the later row replaces the earlier one.
     */
    private NetworksData(List<Row> rows) {
        for (Row row : rows) {
            map.put(row.owner(), new Entry(row.publicNetwork(), row.commission(), row.pending()));
        }
    }

    /**
     * Row order follows HashMap iteration, so it can differ between saves.
     */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>(map.size());
        for (Map.Entry<UUID, Entry> e : map.entrySet()) {
            out.add(new Row(e.getKey(),
                e.getValue().publicNetwork, e.getValue().commission, e.getValue().pendingPayout));
        }
        return out;
    }

    /** Always the overworld's store, so every dimension reads the same data. */
    public static NetworksData get(MinecraftServer server) {
        return get(server.overworld());
    }

    public static NetworksData get(ServerLevel level) {
        // The first call creates and registers an empty store. All callers resolve to the
        // overworld, whatever level they pass.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Returns the stored record for {@code owner}, or a default transient
     *  {@code PUBLIC / 0%} entry if they have none — reading this must not
     *  itself mark the world dirty or write a phantom entry. */
    public Entry getSettings(UUID owner) {
        Entry e = map.get(owner);
        // The fallback is not put in the map. Edits to it are lost, and reading never adds entries
        // or marks dirty.
        return e != null ? e : new Entry(true, 0, 0L);
    }

    public void setSettings(UUID owner, boolean publicNetwork, int commission) {
        // Out-of-range values are clamped rather than rejected. For example, 150 becomes 99 and -5
        // becomes 0.
        int clamped = Math.max(0, Math.min(MAX_COMMISSION, commission));
        // A new entry starts as PUBLIC, 0% and 0 pending before the requested values are applied.
        Entry e = map.computeIfAbsent(owner, k -> new Entry(true, 0, 0L));
        e.publicNetwork = publicNetwork;
        e.commission = clamped;
        setDirty();
    }

    public void addPending(UUID owner, long amount) {
        // Skipping zero avoids creating an empty entry and dirtying the save. Negative amounts are
        // applied as given and reduce the balance.
        if (amount == 0L) return;
        Entry e = map.computeIfAbsent(owner, k -> new Entry(true, 0, 0L));
        e.pendingPayout += amount;
        setDirty();
    }

    /** Drain and return the {@code owner}'s pending payout balance, or {@code 0}
     *  if they have none. */
    public long takePending(UUID owner) {
        Entry e = map.get(owner);
        // Nothing changes here, so the save is not dirtied.
        if (e == null || e.pendingPayout == 0L) return 0L;
        long payout = e.pendingPayout;
        // The balance is cleared before returning, so an immediate second call returns 0.
        e.pendingPayout = 0L;
        setDirty();
        return payout;
    }
}
