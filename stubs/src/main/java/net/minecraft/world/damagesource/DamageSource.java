// Stand-in for Minecraft's DamageSource: who caused the damage (null for none).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final @Nullable Entity attacker;

    public DamageSource(@Nullable Entity attacker) {
        this.attacker = attacker;
    }

    public @Nullable Entity getEntity() {
        return attacker;
    }
}
