// Stand-in for Minecraft's IronGolem: a living entity with 100 health.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class IronGolem extends LivingEntity {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 100.0F;
    }
}
