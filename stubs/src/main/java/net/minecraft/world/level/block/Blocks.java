// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host name, under minecraft:, and
// the contents of the block tags.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Tag contents are fixed when the class loads, while Minecraft fills block tags from data
     * packs and can change them on reload.
     */
    private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block CHEST = register("chest");
    public static final Block BARREL = register("barrel");
    public static final Block WHITE_BED = register("white_bed", BlockTags.BEDS);
    public static final Block RED_BED = register("red_bed", BlockTags.BEDS);
    public static final Block WHEAT = register("wheat", BlockTags.CROPS);
    public static final Block CARROTS = register("carrots", BlockTags.CROPS);
    public static final Block POTATOES = register("potatoes", BlockTags.CROPS);

    private Blocks() {
    }

    @SafeVarargs
    private static Block register(String name, TagKey<Block>... tags) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)));
        for (TagKey<Block> tag : tags) TAGS.computeIfAbsent(tag, t -> new HashSet<>()).add(block);
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    public static boolean isTagged(Block block, TagKey<Block> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(block);
    }
}
