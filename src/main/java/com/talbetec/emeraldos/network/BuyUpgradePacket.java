/*
 * Buys a named tablet upgrade for emeralds on the server. execute maps the id to a price and
 * message, then checks the tablet, tier order, prior ownership and funds in that order. Only then
 * does it deduct emeralds and call Upgrades.grant. Counting every emerald before removing any
 * means a declined purchase takes no partial payment. A successful purchase plays a sound, sends a
 * green message and resyncs the tablet.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.Upgrades;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Buys an upgrade from the tablet APP STORE. Prices are emerald costs. */
public class BuyUpgradePacket {
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyUpgradePacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> p.encode(b), b -> new BuyUpgradePacket(b));

    /**
     * Upgrade id, limited to 32 characters on the wire by both encode and the buffer constructor.
     */
    private final String upgrade;

    public BuyUpgradePacket(String upgrade) {
        this.upgrade = upgrade;
    }

    public BuyUpgradePacket(FriendlyByteBuf buf) {
        this.upgrade = buf.readUtf(32);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(upgrade, 32);
    }

    public void handle(CustomPayloadEvent.Context ctx) {
        if (!(ctx.getSender() instanceof ServerPlayer player)) return;
        execute(player);
    }

    private void execute(ServerPlayer player) {
        int price;
        String msg;
        // Prices: search 16, premium 32, pro 64, haggle 128 emeralds; any other id returns below
        // with no message.
        if ("emeraldos_search".equals(upgrade)) {
            price = 16;
            msg = "Search unlocked. Finding things: now a premium experience.";
        } else if ("emeraldos_premium".equals(upgrade)) {
            price = 32;
            msg = "Welcome to Emerald OS Premium(tm). The fees we invented are now waived. Boot speed: purchased.";
        } else if ("emeraldos_pro".equals(upgrade)) {
            price = 64;
            msg = "Welcome to Emerald OS PRO(tm). Auto-sell and Investments unlocked. You are now a serious business villager.";
        } else if ("emeraldos_haggle".equals(upgrade)) {
            price = 128;
            msg = "Welcome to Emerald OS HAGGLE(tm). Your employees now 'volunteer' discounts. Section 4.2 applies.";
        } else {
            return;
        }
        ItemStack tablet = Upgrades.findTablet(player);
        if (tablet.isEmpty()) {
            fail(player, "No tablet detected. Purchase requires hardware. Hardware sold separately.");
            return;
        }
        // tiered upsell ladder - tiers cannot be skipped
        if ("emeraldos_pro".equals(upgrade) && !Upgrades.has(tablet, "emeraldos_premium")) {
            fail(player, "PRO requires Premium. The ladder must be climbed in order.");
            return;
        }
        if ("emeraldos_haggle".equals(upgrade) && !Upgrades.has(tablet, "emeraldos_pro")) {
            fail(player, "HAGGLE requires PRO. Negotiation is an advanced, upsold feature.");
            return;
        }
        // Checked after the tier rules, so a missing prerequisite is reported first.
        if (Upgrades.has(tablet, upgrade)) {
            fail(player, "Already owned. We admire the enthusiasm though.");
            return;
        }
        // charge emeralds
        int emeralds = 0;
        // Emeralds are matched by item type only, so renamed emeralds count and pay too.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(Items.EMERALD)) emeralds += s.getCount();
        }
        if (emeralds < price) {
            fail(player, "PURCHASE DECLINED - insufficient emeralds. Consider working harder.");
            return;
        }
        int need = price;
        // Drains emerald stacks in slot order. With a price of 64 and stacks of 40 and 30, it
        // takes 40, then 24, leaving 6.
        for (int i = 0; i < player.getInventory().getContainerSize() && need > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.is(Items.EMERALD)) continue;
            int take = Math.min(need, s.getCount());
            s.shrink(take);
            need -= take;
        }
        Upgrades.grant(tablet, upgrade);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.5f);
        player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.GREEN), true);
        // refresh tablet so the tiers hide/change immediately
        NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
    }

    /**
     * Failures show a red action-bar message and, unlike a success, send no resync.
     */
    private static void fail(ServerPlayer player, String msg) {
        player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
    }
}
