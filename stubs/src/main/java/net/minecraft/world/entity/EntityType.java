// Stand-in for Minecraft's EntityType: a registered kind of entity with its size and factory.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public final class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, 0.6F, 1.95F);
    public static final EntityType<Raider> PILLAGER = register("pillager", Raider::new, 0.6F, 1.95F);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);

    private final @Nullable EntityFactory<T> factory;
    private final float width, height;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(factory, width, height));
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T create(Level level) {
        // PLAYER has a null factory, so this throws for it here, unlike Minecraft, where creating
        // a player type gives null.
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Component getDescription() {
        return Item.nameOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
