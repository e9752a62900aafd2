// Stand-in for Minecraft's ServerPlayer: a player in a server level; keeps chat and action-bar lines,
// advancements and the entities it tracks, and plays the game's actions (use item, use on block, break).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    final Set<Entity> tracked = new LinkedHashSet<>();
    @Nullable EntityTrackingListener trackingListener;

    /** Join the level with server.getPlayerList().placeNewPlayer(player). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) getActionBarLines().add(message);
        else sendSystemMessage(message);
    }

    /** The listener also hears of the entities tracked already. */
    public void setTrackingListener(@Nullable EntityTrackingListener listener) {
        this.trackingListener = listener;
        if (listener != null) tracked.forEach(listener::startTracking);
    }

    /** Right-click with the item in that hand (Item.use). */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level(), this, hand);
    }

    /** Right-click on a block's top face: the block's own use first (main hand), then the item's useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), pos);
        if (hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = level().getBlockState(pos).useWithoutItem(level(), this, hit);
            if (result.consumesAction()) return result;
        }
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    /** Breaks the block, unless the break event is cancelled; true if it was removed. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir() || !ForgeEventFactory.onBlockBreak(level(), pos, state, this)) return false;
        return level().removeBlock(pos, false);
    }
}
