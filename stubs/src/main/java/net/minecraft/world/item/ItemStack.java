// Stand-in for Minecraft's ItemStack: an item, a count and data components; saved as {id, count, components}.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        // Taken from the item alone; Minecraft reads the stack's max-stack-size component, so a
        // stack may override it.
        return getItem().getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        // Only components set on this stack are seen, unlike Minecraft, where the item's default
        // components show through.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.components.putAll(components);
        return out;
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The tooltip a player sees on hovering the stack: its name, then the item's hover text. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Minecraft also adds lines for components such as enchantments and attributes, and id and
        // durability in advanced tooltips.
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** {id, count, components: {component id: saved value}}. */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // An empty stack saves as air with count 0 here; Minecraft refuses to encode an empty
        // stack.
        tag.putString("id", registries.lookupOrThrow(Registries.ITEM).getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.forEach((type, value) -> saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encode(type, value)));
            tag.put("components", saved);
        }
        return tag;
    }

    /** The stack saved in the tag; EMPTY for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Registry<Item> items = registries.lookupOrThrow(Registries.ITEM);
        Item item = items.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag saved = tag.getCompoundOrEmpty("components");
        for (String key : saved.keySet()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            if (type != null) stack.components.put(type, type.codec().decode(saved.get(key)));
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
