// Stand-in for Forge's ForgeConfigSpec: int values in a range, read from a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

public final class ForgeConfigSpec {
    private final List<IntValue> values;

    private ForgeConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    /** Writes the defaults when the file is missing; a missing, non-integer or out-of-range value keeps its default. */
    public void load(Path file) {
        try {
            if (!Files.exists(file)) {
                StringBuilder toml = new StringBuilder();
                for (IntValue value : values) {
                    for (String line : value.comment) {
                        toml.append("# ").append(line).append('\n');
                    }
                    toml.append("# Range: ").append(value.min).append(" ~ ").append(value.max).append('\n');
                    toml.append(value.name).append(" = ").append(value.def).append("\n\n");
                }
                Files.createDirectories(file.getParent());
                Files.writeString(file, toml);
            }
            Config config = new TomlParser().parse(Files.readString(file));
            for (IntValue value : values) {
                Object raw = config.get(value.name);
                // An out-of-range value falls back to the default and the file stays as written,
                // while Forge clamps it to the nearest bound (150 with max 100 gives 100) and
                // saves the corrected file.
                value.value = (raw instanceof Integer || raw instanceof Long)
                        && ((Number) raw).longValue() >= value.min && ((Number) raw).longValue() <= value.max
                        ? ((Number) raw).intValue() : value.def;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            IntValue value = new IntValue(name, comment, def, min, max);
            comment = new String[0];
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static final class IntValue {
        private final String name;
        private final String[] comment;
        private final int def;
        private final int min;
        private final int max;
        private int value;

        private IntValue(String name, String[] comment, int def, int min, int max) {
            this.name = name;
            this.comment = comment;
            this.def = def;
            this.min = min;
            this.max = max;
            this.value = def;
        }

        /**
         * Gives the default before load runs, while Forge throws when a value is read before its
         * config is loaded.
         */
        public int get() {
            return value;
        }
    }
}
