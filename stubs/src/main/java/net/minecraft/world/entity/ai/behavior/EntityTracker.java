// Stand-in for Minecraft's EntityTracker: follows an entity (at its eyes when lookAtEye).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean lookAtEye;

    public EntityTracker(Entity entity, boolean lookAtEye) {
        this.entity = entity;
        this.lookAtEye = lookAtEye;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 currentPosition() {
        return lookAtEye ? entity.getEyePosition() : entity.position();
    }

    public BlockPos currentBlockPosition() {
        return entity.blockPosition();
    }
}
