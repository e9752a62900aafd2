// Stand-in for Minecraft's ServerAdvancementManager: loads data/<namespace>/advancement/<path>.json from
// every classpath directory and jar (only the criteria are read).
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    /**
     * Advancements are read once, when this is built, and never reloaded, unlike Minecraft, where
     * a reload reads them again.
     */
    public ServerAdvancementManager() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!entry.isDirectory()) try (InputStream in = jar.getInputStream(entry)) {
                            load(entry.getName(), in);
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(root.resolve("data"))) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                load(root.relativize(file).toString().replace('\\', '/'), in);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(String name, InputStream in) {
        String[] parts = name.split("/", 4);
        if (parts.length < 4 || !parts[0].equals("data") || !parts[2].equals("advancement") || !name.endsWith(".json")) return;
        Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
        // A malformed file throws here and stops all loading, unlike Minecraft, which logs the
        // parse error and skips that advancement.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        advancements.put(id, new AdvancementHolder(id, new Advancement(json.getAsJsonObject("criteria").keySet())));
    }

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
