// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_NO = of("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = of("entity.villager.yes");
    public static final SoundEvent VILLAGER_AMBIENT = of("entity.villager.ambient");
    public static final SoundEvent VILLAGER_CELEBRATE = of("entity.villager.celebrate");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent NOTE_BLOCK_CHIME = of("block.note_block.chime");
    public static final SoundEvent TOTEM_USE = of("item.totem.use");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent UI_BUTTON_CLICK = of("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        // Unlike Minecraft, these sounds are made here without being entered in any registry.
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
