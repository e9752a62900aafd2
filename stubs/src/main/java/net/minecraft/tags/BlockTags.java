// Stand-in for Minecraft's BlockTags: the block tags the mod tests; Blocks puts blocks in them.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEDS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("beds"));
    public static final TagKey<Block> CROPS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("crops"));

    private BlockTags() {
    }
}
