/*
 * Defines the mod's common config values, each with a default and an allowed range, and builds
 * them into one spec. On load and reload, bake copies each value into plain static fields in
 * EmeraldOS, Upgrades and this class, so other code reads fields instead of querying the config.
 * Until the first load those fields keep their own defaults.
 */
package com.talbetec.emeraldos;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = EmeraldOS.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EmeraldOSConfig {

    /**
     * Every define below must run before SPEC is built, which static field order guarantees.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.IntValue TABLET_RANGE = BUILDER
            .comment("How far (blocks) the Trade Tablet reaches chipped villagers directly.",
                    "The uplink is strong, but not infinite. Yet.")
            .defineInRange("tabletRange", 32, 8, 128);

    public static final ForgeConfigSpec.IntValue ANTENNA_RANGE = BUILDER
            .comment("Coverage radius (blocks) of a Village Bell Networks LLC tower.",
                    "More coverage, more synergy.")
            .defineInRange("antennaRange", 48, 8, 256);

    public static final ForgeConfigSpec.IntValue TOWER_LINK_RANGE = BUILDER
            .comment("How far (blocks) a tower's signal hops to another tower. Multi-Hop(tm).")
            .defineInRange("towerLinkRange", 96, 16, 512);

    public static final ForgeConfigSpec.IntValue CONVENIENCE_FEE = BUILDER
            .comment("The convenience fee (emeralds) added to small emerald payments.",
                    "It is very convenient. For us.")
            .defineInRange("convenienceFee", 1, 0, 64);

    public static final ForgeConfigSpec.IntValue FEE_THRESHOLD = BUILDER
            .comment("Emerald payments strictly below this many emeralds incur the convenience fee.")
            .defineInRange("feeThreshold", 3, 0, 64);

    public static final ForgeConfigSpec.IntValue FREE_TRADES_PER_DAY = BUILDER
            .comment("Trades per Minecraft-day before the day-trade 'overtrading' crash rolls begin.",
                    "We are only looking out for your portfolio.")
            .defineInRange("freeTradesPerDay", 5, 0, 64);

    public static final ForgeConfigSpec.IntValue REMOTE_RANGE = BUILDER
            .comment("Command radius (blocks) of the Remote Control(tm). Consent not included.")
            .defineInRange("remoteRange", 48, 8, 128);

    /**
     * Declared after all values, so the built spec includes each of them.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Mirrors of config values for quick reads; the defaults match the config defaults so code
     * reading them before load gets the same numbers.
     */
    public static double remoteRange = 48.0;
    public static int freeTradesPerDay = 5;

    private EmeraldOSConfig() {
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        bake(event);
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        bake(event);
    }

    private static void bake(ModConfigEvent event) {
        // Config events for any other spec are ignored, so only this spec's values are copied.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // The int values widen to double for the range fields.
        EmeraldOS.RANGE = TABLET_RANGE.get();
        EmeraldOS.ANTENNA_RANGE = ANTENNA_RANGE.get();
        EmeraldOS.TOWER_LINK_RANGE = TOWER_LINK_RANGE.get();
        Upgrades.FEE = CONVENIENCE_FEE.get();
        Upgrades.FEE_THRESHOLD = FEE_THRESHOLD.get();
        remoteRange = REMOTE_RANGE.get();
        freeTradesPerDay = FREE_TRADES_PER_DAY.get();
    }
}
