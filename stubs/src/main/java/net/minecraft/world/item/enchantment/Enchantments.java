// Stand-in for Minecraft's Enchantments: a few enchantments, registered under minecraft:.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class Enchantments {
    /**
     * These are holders made when the class loads, while Minecraft's constants here are resource
     * keys into a data-driven registry.
     */
    public static final Holder<Enchantment> PROTECTION = register("protection", "Protection", 4);
    public static final Holder<Enchantment> SHARPNESS = register("sharpness", "Sharpness", 5);
    public static final Holder<Enchantment> EFFICIENCY = register("efficiency", "Efficiency", 5);
    public static final Holder<Enchantment> UNBREAKING = register("unbreaking", "Unbreaking", 3);
    public static final Holder<Enchantment> MENDING = register("mending", "Mending", 1);

    private Enchantments() {
    }

    private static Holder<Enchantment> register(String id, String name, int maxLevel) {
        return Holder.direct(Registry.register(BuiltInRegistries.ENCHANTMENT, Identifier.withDefaultNamespace(id),
                new Enchantment(Component.literal(name), maxLevel)));
    }
}
