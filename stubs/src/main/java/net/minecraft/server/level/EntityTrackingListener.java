// Stand-in hook (not in Minecraft): told when a server player starts or stops tracking an entity.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public interface EntityTrackingListener {
    void startTracking(Entity entity);

    void stopTracking(Entity entity);
}
