// Stand-in for Minecraft's Inventory: 36 slots plus the off hand, a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 36;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE + 1];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    /** Moves as much of the stack as fits (first onto matching stacks, then into empty slots); true if all of it. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                ItemStack slot = items[i];
                boolean fits = pass == 0 ? !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)
                        : slot.isEmpty() && i != SLOT_OFFHAND;
                int move = Math.min(stack.getCount(), stack.getMaxStackSize() - slot.getCount());
                if (!fits || move <= 0) continue;
                if (slot.isEmpty()) items[i] = stack.copyWithCount(move);
                else slot.grow(move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit would be dropped and is lost in the stand-in. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }
}
