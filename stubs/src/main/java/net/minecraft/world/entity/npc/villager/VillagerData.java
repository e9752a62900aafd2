// Stand-in for Minecraft's VillagerData: profession and level.
package net.minecraft.world.entity.npc.villager;

/**
 * Minecraft's version also holds the biome type.
 */
public class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }
}
