// Stand-in for Forge's DeferredRegister: keeps the mod's entries and registers them on RegisterEvent.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modId;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        RegistryObject<I> entry = new RegistryObject<>(Identifier.fromNamespaceAndPath(modId, name), factory);
        // An entry added after RegisterEvent has fired is kept but never registered here, while
        // Forge throws for it.
        entries.add(entry);
        return entry;
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registry.key(), Identifier.fromNamespaceAndPath(modId, name));
    }

    /** The stand-in's RegisterEvent has one bus for every group. */
    public void register(BusGroup modBus) {
        // The modBus argument is unused; Forge attaches the listener to the given bus.
        RegisterEvent.BUS.addListener(event -> {
            if (event.getRegistryKey().equals(registry.key())) {
                entries.forEach(entry -> entry.register(registry));
            }
        });
    }
}
