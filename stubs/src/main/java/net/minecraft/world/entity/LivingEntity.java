// Stand-in for Minecraft's LivingEntity: health, damage and death (posting Forge's LivingDeathEvent), a Brain.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class LivingEntity extends Entity {
    private final Brain<?> brain = new Brain<>();
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /** Takes the damage; at zero health the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || dead) return false;
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    public void kill() {
        hurt(new DamageSource(null), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        ForgeEventFactory.onLivingDeath(this, source);
        // Removed at once here, unlike Minecraft, where a dead living entity stays about twenty
        // ticks for its death animation before removal.
        discard();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean isBaby() {
        return false;
    }

    public float getVoicePitch() {
        float wobble = (level().getRandom().nextFloat() - level().getRandom().nextFloat()) * 0.2F;
        return wobble + (isBaby() ? 1.5F : 1.0F);
    }
}
