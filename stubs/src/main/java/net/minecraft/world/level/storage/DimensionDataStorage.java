// Stand-in for Minecraft's DimensionDataStorage: only what the mod calls. Each saved data lives in
// <folder>/<namespace>_<path>.dat, written through its type's codec; a null folder keeps everything in memory.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jspecify.annotations.Nullable;

public class DimensionDataStorage {
    private final @Nullable Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new HashMap<>();

    public DimensionDataStorage(@Nullable Path folder) {
        this.folder = folder;
    }

    /** The data of this type: already loaded, else decoded from its file, else made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, t -> load(type));
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (file == null || !Files.exists(file)) return type.constructor().get();
        try {
            return type.codec().parse(NbtIo.read(file)).getOrThrow();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every dirty data through its codec and marks it clean. */
    public void save() {
        loaded.forEach((type, data) -> {
            Path file = file(type.id());
            if (file == null || !data.isDirty()) return;
            try {
                NbtIo.write(encode(type, data), file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> net.minecraft.nbt.Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart((T) data).getOrThrow();
    }

    private @Nullable Path file(Identifier id) {
        return folder == null ? null : folder.resolve(id.getNamespace() + "_" + id.getPath() + ".dat");
    }
}
