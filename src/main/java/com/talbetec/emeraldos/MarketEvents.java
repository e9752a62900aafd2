package com.talbetec.emeraldos;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** World event hooks: golem deaths, wandering traders and raids move the markets. */
@Mod.EventBusSubscriber(modid = EmeraldOS.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarketEvents {

    /**
     * 6000 ticks is five minutes at 20 ticks per second.
     */
    private static final long RAID_SHOCK_COOLDOWN = 6000L;

    private MarketEvents() {
    }

    /** An iron golem death knocks GOLM down. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem) || golem.level().isClientSide()) {
            return;
        }
        if (!(golem.level() instanceof ServerLevel level)) {
            return;
        }
        MarketData data = MarketData.get(level);
        // GOLM drops to ×0.7 immediately and is back to ×0.85 after 2400 ticks.
        data.addShock(new Market.Shock(level.getGameTime(), Market.Ticker.GOLM.id(), 0.7f, 2400, Market.Shock.GOLEM_DEATH));
    }

    /** Wandering trader arrivals pump LAPIS; raiders joining an active raid dip the whole market. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        if (entity instanceof WanderingTrader) {
            MarketData data = MarketData.get(level);
            // LAPIS rises to ×1.6 and falls to ×1.3 after 3600 ticks.
            data.addShock(new Market.Shock(level.getGameTime(), Market.Ticker.LAPIS.id(), 1.6f, 3600, Market.Shock.TRADER_ARRIVED));
        } else if (entity instanceof Raider raider && raider.hasActiveRaid()) {
            // At most one raid shock per cooldown, since every raider joining triggers this.
            MarketData data = MarketData.get(level);
            long now = level.getGameTime();
            // The comparison is strict, and the stored time starts at 0. So no raid shock fires
            // until game time exceeds 6000.
            if (now - data.lastRaidShockTime() > RAID_SHOCK_COOLDOWN) {
                // Market-wide, so it hits every ticker except DIRT, which skips shocks.
                data.addShock(new Market.Shock(now, Market.Shock.MARKET_WIDE, 0.75f, 6000, Market.Shock.RAID));
                data.setLastRaidShockTime(now);
            }
        }
    }
}
