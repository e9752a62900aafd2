// Stand-in for Minecraft's ValueInput: only what the mod calls. CompoundTag implements it.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    long getLongOr(String key, long fallback);

    <T> Optional<T> read(String key, Codec<T> codec);
}
