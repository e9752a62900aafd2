// Stand-in for Minecraft's Item: the hooks items override, a stack size, a name made from the id.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Always PASS here; Minecraft's base use also eats consumable items and equips wearable ones
     * from their components.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public Component getName(ItemStack stack) {
        // Builds an English name from the id, unlike Minecraft, which gives a translatable
        // component from the description key.
        return nameOf(BuiltInRegistries.ITEM.getKey(this));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** A readable name from an id: "emeraldospro:trade_tablet" reads "Trade Tablet". */
    public static Component nameOf(Identifier id) {
        if (id == null) return Component.literal("?");
        StringBuilder out = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(out.toString());
    }

    public static class Properties {
        private int maxStackSize = 64;
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** Names come from ids in the stand-in, and a block item shares its block's id. */
        public Properties useBlockDescriptionPrefix() {
            return this;
        }
    }

    /** What a tooltip may consult; the stand-in's hover texts need nothing. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
