// Stand-in for Forge's ForgeEventFactory: the hooks WORLD and CLIENT call where the game posts these events.
package net.minecraftforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    public static void onEntityJoinLevel(Entity entity, Level level) {
        EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    public static void onEntityLeaveLevel(Entity entity, Level level) {
        EntityLeaveLevelEvent.BUS.post(new EntityLeaveLevelEvent(entity, level));
    }

    /**
     * Returns nothing, so no listener can stop the death, unlike Forge, where the LivingDeathEvent
     * can be cancelled.
     */
    public static void onLivingDeath(LivingEntity entity, DamageSource source) {
        LivingDeathEvent.BUS.post(new LivingDeathEvent(entity, source));
    }

    /** True: the break goes ahead (nothing in the mod cancels one). */
    public static boolean onBlockBreak(Level level, BlockPos pos, BlockState state, Player player) {
        BlockEvent.BreakEvent.BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        // The posted event is never read here, as this BreakEvent has no cancel state; Forge's
        // BreakEvent can be cancelled by a listener to stop the break.
        return true;
    }

    public static void onPlayerTickPost(Player player) {
        TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(player));
    }

    public static void onStartTracking(Player player, Entity target) {
        PlayerEvent.StartTracking.BUS.post(new PlayerEvent.StartTracking(player, target));
    }

    public static void onLevelLoad(LevelAccessor level) {
        LevelEvent.Load.BUS.post(new LevelEvent.Load(level));
    }

    public static void onClientLoggingOut() {
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }
}
