/*
 * Holds server-wide market state in one saved-data object: the active shock list, the LAPIS supply
 * total, the rug-pull flag with the puller's name, and the time of the last raid shock. Both get
 * overloads resolve to the overworld's storage, so all dimensions share one instance. Each mutator
 * calls setDirty so the change is persisted through CODEC.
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
 * Server-wide market state.
 * Single SavedData holding the shock list, plus a few cross-system globals.
 */
public class MarketData extends SavedData {

    public static final String DATA_NAME = "emeraldos_market";

    /**
     * Saves a copy of the shock list. Missing fields load as an empty list, 0, false or an empty
     * name.
     */
    public static final Codec<MarketData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Market.Shock.CODEC.listOf().optionalFieldOf("shocks", List.of()).forGetter(d -> List.copyOf(d.shocks)),
            Codec.LONG.optionalFieldOf("lapisTotal", 0L).forGetter(d -> d.lapisTotalMilli),
            Codec.BOOL.optionalFieldOf("rugPulled", false).forGetter(d -> d.rugPulled),
            Codec.STRING.optionalFieldOf("rugPuller", "").forGetter(d -> d.rugPullerName),
            Codec.LONG.optionalFieldOf("lastRaid", 0L).forGetter(d -> d.lastRaidShockTime)
    ).apply(i, MarketData::new));

    /**
     * A new empty instance comes from the no-argument constructor when no saved data exists.
     */
    public static final SavedDataType<MarketData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, DATA_NAME),
            MarketData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_STOPWATCHES
    );

    /**
     * Only addShock prunes this list, so expired shocks stay here until the next shock is added.
     */
    private final List<Market.Shock> shocks = new ArrayList<>();

    /** Aggregate LAPIS supply across the server, in milli-coins. */
    private long lapisTotalMilli;

    private boolean rugPulled;
    private String rugPullerName = "";
    private long lastRaidShockTime;

    public MarketData() {
    }

    private MarketData(List<Market.Shock> shocks, long lapisTotalMilli, boolean rugPulled,
                       String rugPullerName, long lastRaidShockTime) {
        this.shocks.addAll(shocks);
        this.lapisTotalMilli = lapisTotalMilli;
        this.rugPulled = rugPulled;
        this.rugPullerName = rugPullerName;
        this.lastRaidShockTime = lastRaidShockTime;
    }

    public static MarketData get(MinecraftServer server) {
        return get(server.overworld());
    }

    public static MarketData get(ServerLevel level) {
        // Always through the overworld so there's exactly one copy of the markets.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    // ----- Shocks -----

    public void addShock(Market.Shock shock) {
        long now = shock.startTime();
        // Shocks are pruned relative to the new shock's start once older than 10 half-lives. At
        // that age decay is 0.5^10 ≈ 0.001, so a magnitude-0.7 shock contributes a factor of about
        // 0.9997.
        shocks.removeIf(s -> (now - s.startTime()) > 10L * s.halfLifeTicks());
        shocks.add(shock);
        setDirty();
    }

    /**
     * Returns the stored list itself, not a copy. Changing it directly does not call setDirty.
     */
    public List<Market.Shock> shocks() {
        return shocks;
    }

    // ----- Globals -----

    public long lapisTotalMilli() {
        return lapisTotalMilli;
    }

    public void addLapis(long milliUnits) {
        this.lapisTotalMilli += milliUnits;
        // A negative argument can lower the total, but never below 0.
        if (lapisTotalMilli < 0) {
            lapisTotalMilli = 0;
        }
        setDirty();
    }

    public void removeLapis(long milliUnits) {
        // Example: a total of 3000 minus 5000 clamps to 0 instead of going negative.
        this.lapisTotalMilli = Math.max(0L, lapisTotalMilli - milliUnits);
        setDirty();
    }

    public boolean isRugPulled() {
        return rugPulled;
    }

    public String rugPullerName() {
        return rugPullerName;
    }

    /**
     * No method clears the flag once it is set. A null name is stored as an empty string.
     */
    public void setRugPulled(String pullerName) {
        this.rugPulled = true;
        this.rugPullerName = pullerName == null ? "" : pullerName;
        setDirty();
    }

    public long lastRaidShockTime() {
        return lastRaidShockTime;
    }

    public void setLastRaidShockTime(long time) {
        this.lastRaidShockTime = time;
        setDirty();
    }
}
