// Stand-in for Minecraft's ClientLevel: the entities the bound player tracks, time and registries of its server level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.EntityTrackingListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class ClientLevel extends Level implements EntityTrackingListener {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** The server's entity object itself: the stand-in sends no entity data. */
    @Override
    public void startTracking(Entity entity) {
        addFreshEntity(entity);
    }

    @Override
    public void stopTracking(Entity entity) {
        removeEntity(entity);
        ForgeEventFactory.onEntityLeaveLevel(entity, this);
    }
}
