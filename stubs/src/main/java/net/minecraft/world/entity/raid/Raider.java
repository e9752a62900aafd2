// Stand-in for Minecraft's Raider: a raid mob that may belong to an active raid (set by the host).
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Raider extends LivingEntity {
    private boolean activeRaid;

    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public boolean hasActiveRaid() {
        return activeRaid;
    }

    public void setActiveRaid(boolean activeRaid) {
        this.activeRaid = activeRaid;
    }
}
