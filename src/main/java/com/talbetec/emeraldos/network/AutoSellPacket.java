/*
 * Sells items in bulk to every reachable chipped villager for the sending player, on the server,
 * when the tablet has emeraldos_pro. execute walks the villagers from
 * SyncTradesPacket.collectCovered and skips any the player may not use. It then keeps filling each
 * offer that pays emeralds for one cost item while the inventory can cover it. count and remove
 * scan the whole inventory, so a cost can be paid from several partial stacks. After a chat
 * summary, a fresh SyncTradesPacket shows the reduced stock.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.ChipItem;
import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.Upgrades;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** EmeraldOS PRO only: sell everything sellable in range for max efficiency. */
public class AutoSellPacket {
    /**
     * The packet carries no data, so decoding just builds a new instance and encoding writes
     * nothing.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AutoSellPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> p.encode(b), b -> new AutoSellPacket(b));

    /** Upper bound on trades executed by a single auto-sell. */
    private static final int MAX_TRADES = 256;

    public AutoSellPacket() {}

    public AutoSellPacket(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    public void handle(CustomPayloadEvent.Context ctx) {
        // Requests without a server-side player as sender are ignored.
        if (!(ctx.getSender() instanceof ServerPlayer player)) return;
        execute(player);
    }

    private void execute(ServerPlayer player) {
        ItemStack tablet = Upgrades.findTablet(player);
        // Without PRO the request is dropped silently, with no message and no resync.
        if (!Upgrades.has(tablet, "emeraldos_pro")) return;

        Inventory inv = player.getInventory();
        NetworksData networks = NetworksData.get(player.level());
        int executed = 0;
        int emeralds = 0;

        for (Villager villager : SyncTradesPacket.collectCovered(player)) {
            // resisting and striking villagers are excluded from auto-sell
            if (ChipItem.isResisting(villager)) continue;
            if (ChipItem.isOnStrike(villager)) continue;
            // employees bound to another player's obedience or private network are excluded too
            UUID obOwner = ChipItem.getObedienceOwner(villager);
            // Another player's obedience owner blocks the villager outright, and another owner
            // blocks it unless that owner's network is public.
            if (obOwner != null && !obOwner.equals(player.getUUID())) continue;
            UUID owner = ChipItem.getOwner(villager);
            if (owner != null && !owner.equals(player.getUUID())
                    && !networks.getSettings(owner).publicNetwork) continue;
            boolean traded = false;
            for (MerchantOffer offer : villager.getOffers()) {
                // Only offers paying emeralds for a single cost item are sold; an offer with a
                // second cost is skipped.
                if (!offer.getResult().is(Items.EMERALD) || !offer.getCostB().isEmpty()) continue;
                ItemStack costA = offer.getCostA();
                // Each pass is one trade. notifyTrade records the use so isOutOfStock eventually
                // ends the loop, as does running short of costA; 40 wheat against 20 wheat for 1
                // emerald gives at most two passes.
                while (executed < MAX_TRADES && !offer.isOutOfStock()
                        && count(inv, costA) >= costA.getCount()) {
                    remove(inv, costA, costA.getCount());
                    ItemStack result = offer.assemble();
                    emeralds += result.getCount();
                    inv.placeItemBackInInventory(result);
                    villager.notifyTrade(offer);
                    executed++;
                    traded = true;
                }
            }
            // One acceptance sound per villager that traded, not one per trade.
            if (traded) villager.playSound(SoundEvents.VILLAGER_YES, 1f, villager.getVoicePitch());
        }

        if (executed == 0) {
            player.sendSystemMessage(Component.literal(
                    "AUTO-SELL: nothing sellable found. The market has spoken.")
                    .withStyle(ChatFormatting.YELLOW), true);
        } else {
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.8f);
            player.sendSystemMessage(Component.literal("AUTO-SELL complete: " + executed
                    + " trades, +" + emeralds + " emeralds. Your possessions have been optimized.")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        // refresh the tablet with fresh (now-depleted) stock
        NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
    }

    /**
     * isSameItemSameComponents needs both item and components to match, so renamed or enchanted
     * stacks of the same item are not counted.
     */
    private static int count(Inventory inv, ItemStack cost) {
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, cost)) total += s.getCount();
        }
        return total;
    }

    /**
     * Takes from slots in index order until amount is met; the while condition checked count
     * first, so amount reaches zero.
     */
    private static void remove(Inventory inv, ItemStack cost, int amount) {
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, cost)) continue;
            int take = Math.min(amount, s.getCount());
            s.shrink(take);
            amount -= take;
        }
    }
}
