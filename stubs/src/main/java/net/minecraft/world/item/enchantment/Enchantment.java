// Stand-in for Minecraft's Enchantment: a name and a maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public final class Enchantment {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** "Protection IV"; the level is left out for a one-level enchantment at level 1. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Enchantment e = enchantment.value();
        String name = e.description.getString();
        if (level != 1 || e.maxLevel != 1) name += " " + (level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : level);
        return Component.literal(name);
    }
}
