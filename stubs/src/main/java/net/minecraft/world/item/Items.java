// Stand-in for Minecraft's Items: the vanilla items the mod and the host name, under minecraft:.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * A plain item here; in Minecraft air is the air block's item.
     */
    public static final Item AIR = register("air", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item BOOK = register("book", 64);
    public static final Item WRITABLE_BOOK = register("writable_book", 1);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", 1);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item POISONOUS_POTATO = register("poisonous_potato", 64);
    /**
     * Poppy, kelp, hopper and bell are plain items here, so they place nothing; in Minecraft all
     * four are block items.
     */
    public static final Item POPPY = register("poppy", 64);
    public static final Item KELP = register("kelp", 64);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);
    public static final Item HOPPER = register("hopper", 64);
    public static final Item BELL = register("bell", 64);
    public static final Item CHEST = register("chest", Blocks.CHEST);
    public static final Item BARREL = register("barrel", Blocks.BARREL);

    private Items() {
    }

    private static Item register(String name, int maxStackSize) {
        return register(name, p -> new Item(p.stacksTo(maxStackSize)));
    }

    private static Item register(String name, Block block) {
        return register(name, p -> new BlockItem(block, p.useBlockDescriptionPrefix()));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id, factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
