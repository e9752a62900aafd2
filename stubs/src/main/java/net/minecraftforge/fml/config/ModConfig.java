// Stand-in for Forge's ModConfig: a spec bound to <modid>-<type>.toml in the host's config folder.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class ModConfig {
    public enum Type { COMMON }

    private final ForgeConfigSpec spec;
    private final String fileName;
    private Path file;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads the file from configDir (writing the defaults when it is missing), then fires Loading. */
    public void load(Path configDir) {
        file = configDir.resolve(fileName);
        spec.load(file);
        ModConfigEvent.Loading.BUS.post(new ModConfigEvent.Loading(this));
    }

    /** Reads the same file again, then fires Reloading. */
    public void reload() {
        spec.load(file);
        ModConfigEvent.Reloading.BUS.post(new ModConfigEvent.Reloading(this));
    }
}
