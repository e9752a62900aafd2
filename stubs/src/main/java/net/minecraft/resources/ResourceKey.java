// Stand-in for Minecraft's ResourceKey: only what the mod calls. The value type T is taken from the call site.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    /** The key of a registry itself, e.g. Registries.ITEM. */
    public static <T> ResourceKey<T> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier id) {
        return new ResourceKey<>(registryKey.identifier(), id);
    }
}
