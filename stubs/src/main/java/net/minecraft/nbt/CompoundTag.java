// Stand-in for Minecraft's CompoundTag: only what the mod calls. It also serves as the ValueInput/ValueOutput of entity saves.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

public class CompoundTag implements Tag, ValueInput, ValueOutput {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte id() {
        return 10;
    }

    /**
     * Returns nothing here, where the game's put returns the tag it replaced, or null.
     */
    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putBoolean(String key, boolean value) {
        put(key, NumericTag.of((byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        put(key, NumericTag.of(value));
    }

    public void putLong(String key, long value) {
        put(key, NumericTag.of(value));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        put(key, codec.encodeStart(value).getOrThrow());
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().byteValue() != 0 : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().longValue() : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    /** Empty when the key is missing or its tag does not decode. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.parse(t).result();
    }

    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return out;
    }

    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Gives the map's own form of keys and tag records, not the SNBT text the game's toString
     * produces.
     */
    public String toString() {
        return tags.toString();
    }
}
