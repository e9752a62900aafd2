/*
 * Adds six fields to every Villager to back the ChippedVillagerData accessors, and stores them
 * with the villager's own save data. The writer runs after vanilla's addAdditionalSaveData and the
 * reader after vanilla's readAdditionalSaveData, both using the same emeraldos_-prefixed keys. On
 * save, the flags and strike time are always written, but the two owner UUIDs are written only
 * when they are set.
 */
package com.talbetec.emeraldos.mixin;

import com.talbetec.emeraldos.ChippedVillagerData;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attaches the EmeraldOS fields to every Villager and writes/reads them
 * with the villager's saved data, so they persist across world saves.
 *
 * Uses {@link ValueOutput}/{@link ValueInput}; their getBooleanOr/getLongOr/read
 * defaults cover missing entries.
 */
@Mixin(Villager.class)
public abstract class VillagerMixin implements ChippedVillagerData {
    @Unique private boolean emeraldos$chipped;
    @Unique private boolean emeraldos$obedient;
    @Unique private boolean emeraldos$provoked;
    @Unique private long emeraldos$strikeUntil;
    @Unique private @Nullable UUID emeraldos$owner;
    @Unique private @Nullable UUID emeraldos$obedienceOwner;

    /**
     * The accessors only read or assign; they do no validation and start no save or client update.
     */
    @Override public boolean emeraldos$isChipped() { return emeraldos$chipped; }
    @Override public void emeraldos$setChipped(boolean v) { this.emeraldos$chipped = v; }
    @Override public boolean emeraldos$isObedient() { return emeraldos$obedient; }
    @Override public void emeraldos$setObedient(boolean v) { this.emeraldos$obedient = v; }
    @Override public boolean emeraldos$isProvoked() { return emeraldos$provoked; }
    @Override public void emeraldos$setProvoked(boolean v) { this.emeraldos$provoked = v; }
    @Override public long emeraldos$getStrikeUntil() { return emeraldos$strikeUntil; }
    @Override public void emeraldos$setStrikeUntil(long v) { this.emeraldos$strikeUntil = v; }
    @Override public @Nullable UUID emeraldos$getOwner() { return emeraldos$owner; }
    @Override public void emeraldos$setOwner(@Nullable UUID v) { this.emeraldos$owner = v; }
    @Override public @Nullable UUID emeraldos$getObedienceOwner() { return emeraldos$obedienceOwner; }
    @Override public void emeraldos$setObedienceOwner(@Nullable UUID v) { this.emeraldos$obedienceOwner = v; }

    /**
     * Injected at TAIL, so the entries are added after everything vanilla writes for the villager.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void emeraldos$addAdditionalSaveData(ValueOutput output, CallbackInfo ci) {
        output.putBoolean("emeraldos_chipped", emeraldos$chipped);
        output.putBoolean("emeraldos_obedient", emeraldos$obedient);
        output.putBoolean("emeraldos_provoked", emeraldos$provoked);
        output.putLong("emeraldos_strike_until", emeraldos$strikeUntil);
        // A null owner is left out instead of being written. On load, the missing key is turned
        // back into null by orElse(null).
        if (emeraldos$owner != null) output.store("emeraldos_owner", UUIDUtil.CODEC, emeraldos$owner);
        if (emeraldos$obedienceOwner != null) {
            output.store("emeraldos_obedience_owner", UUIDUtil.CODEC, emeraldos$obedienceOwner);
        }
    }

    /**
     * Every field is overwritten here, so loading replaces whatever the entity held before; no
     * earlier value survives a reload.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void emeraldos$readAdditionalSaveData(ValueInput input, CallbackInfo ci) {
        // These key strings must match the writer's exactly. Renaming a key on one side only would
        // silently reset that value to its default on the next load.
        emeraldos$chipped = input.getBooleanOr("emeraldos_chipped", false);
        emeraldos$obedient = input.getBooleanOr("emeraldos_obedient", false);
        emeraldos$provoked = input.getBooleanOr("emeraldos_provoked", false);
        emeraldos$strikeUntil = input.getLongOr("emeraldos_strike_until", 0L);
        emeraldos$owner = input.read("emeraldos_owner", UUIDUtil.CODEC).orElse(null);
        emeraldos$obedienceOwner = input.read("emeraldos_obedience_owner", UUIDUtil.CODEC).orElse(null);
    }
}
