// Stand-in for Forge's EntityRenderersEvent: only RegisterRenderers, which hands renderers to EntityRenderers.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class EntityRenderersEvent {
    private EntityRenderersEvent() {
    }

    public static final class RegisterRenderers {
        public static final EventBus<RegisterRenderers> BUS = new EventBus<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }
    }
}
