// Stand-in for Minecraft's HolderLookup: a provider finds the registries by their key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
            return BuiltInRegistries.byKey(key);
        }
    }
}
