// Stand-in for Forge's EntityLeaveLevelEvent: an entity left a level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class EntityLeaveLevelEvent {
    public static final EventBus<EntityLeaveLevelEvent> BUS = new EventBus<>();
    private final Entity entity;
    private final Level level;

    public EntityLeaveLevelEvent(Entity entity, Level level) {
        this.entity = entity;
        this.level = level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }
}
