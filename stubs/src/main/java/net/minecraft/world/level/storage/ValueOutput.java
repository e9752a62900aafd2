// Stand-in for Minecraft's ValueOutput: only what the mod calls. CompoundTag implements it.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    <T> void store(String key, Codec<T> codec, T value);
}
