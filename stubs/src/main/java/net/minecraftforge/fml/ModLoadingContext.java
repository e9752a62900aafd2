// Stand-in for Forge's ModLoadingContext: keeps the configs the mod being loaded registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeMod;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Host: the id of the mod whose constructor runs next. */
    public void setActiveMod(String modId) {
        activeMod = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeMod));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
