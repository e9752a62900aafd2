// Stand-in for Minecraft's Villager: data, offers, baby flag; walks straight to its brain's walk target.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Villager extends LivingEntity {
    /** Blocks per tick at speed modifier 1. */
    private static final double WALK_SPEED = 0.5;
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private MerchantOffers offers = new MerchantOffers();
    private boolean baby;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void notifyTrade(MerchantOffer offer) {
        // Only counts the use, unlike Minecraft, which also rewards trade experience and fires
        // trade events.
        offer.increaseUses();
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public void tick() {
        super.tick();
        WalkTarget walk = getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
        if (walk == null) return;
        Vec3 to = walk.getTarget().currentPosition();
        double dx = to.x() - getX(), dz = to.z() - getZ(), dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= walk.getCloseEnoughDist()) {
            getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return;
        }
        double step = Math.min(dist, WALK_SPEED * walk.getSpeedModifier());
        // Moves in a straight line through anything, unlike Minecraft, where brain behaviors
        // path-find to the walk target.
        setPos(getX() + dx / dist * step, getY(), getZ() + dz / dist * step);
    }
}
