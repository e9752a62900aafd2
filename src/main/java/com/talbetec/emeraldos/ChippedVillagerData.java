package com.talbetec.emeraldos;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Per-villager EmeraldOS state: chip, obedience and provocation flags, the strike end time,
 * and the owning players. Implemented on villagers by a mixin that also saves and loads it.
 */
public interface ChippedVillagerData {
    /**
     * Stored per villager and written to the villager's saved data; a villager with no saved entry
     * reads back as not chipped.
     */
    boolean emeraldos$isChipped();
    void emeraldos$setChipped(boolean chipped);

    boolean emeraldos$isObedient();
    void emeraldos$setObedient(boolean obedient);

    boolean emeraldos$isProvoked();
    void emeraldos$setProvoked(boolean provoked);

    /**
     * Defaults to 0 when nothing was saved.
     */
    long emeraldos$getStrikeUntil();
    void emeraldos$setStrikeUntil(long strikeUntil);

    /**
     * Null means no owner; a null owner is not written to the save and loads back as null.
     */
    @Nullable UUID emeraldos$getOwner();
    void emeraldos$setOwner(@Nullable UUID owner);

    @Nullable UUID emeraldos$getObedienceOwner();
    void emeraldos$setObedienceOwner(@Nullable UUID owner);
}
