/*
 * Runs one trade from a chipped villager's offers for the player, who may be anywhere within
 * personal or antenna coverage. The client names an entity id and offer index. execute resolves
 * the villager and applies the access rules: coverage, obedience owner, private network,
 * resisting, strike. It then validates the offer and prices it with tablet upgrades and any owner
 * commission. Every payment leg is checked before anything is removed, so a declined trade takes
 * nothing. Every refusal or completion in execute ends with a SyncTradesPacket to the player.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.AntennaMesh;
import com.talbetec.emeraldos.ChipItem;
import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.Upgrades;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class DoTradePacket {
    public static final StreamCodec<RegistryFriendlyByteBuf, DoTradePacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> p.encode(b), b -> new DoTradePacket(b));

    /**
     * Entity id in the sender's level and index into that villager's current offers; both come
     * from the client and are checked in execute.
     */
    private final int entityId;
    private final int offerIndex;

    public DoTradePacket(int entityId, int offerIndex) {
        this.entityId = entityId;
        this.offerIndex = offerIndex;
    }

    public DoTradePacket(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
        this.offerIndex = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeVarInt(offerIndex);
    }

    public void handle(CustomPayloadEvent.Context ctx) {
        if (!(ctx.getSender() instanceof ServerPlayer player)) return;
        execute(player);
    }

    /**
     * Whether this villager can be traded with from here: either within the player's
     * own range, or within antenna range of a tower connected to the player.
     */
    public static boolean hasCoverage(ServerPlayer player, Villager villager) {
        // Squared distances avoid a square root; personal range is tested first, so the tower loop
        // only runs for villagers beyond it.
        if (villager.distanceToSqr(player) <= EmeraldOS.RANGE * EmeraldOS.RANGE) return true;
        double towerSq = EmeraldOS.ANTENNA_RANGE * EmeraldOS.ANTENNA_RANGE;
        for (BlockPos pos : AntennaMesh.connectedTowers(player)) {
            // Measures to the centre of each tower block, hence +0.5 on every axis.
            if (villager.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= towerSq) return true;
        }
        return false;
    }

    private void execute(ServerPlayer player) {
        Entity entity = player.level().getEntity(entityId);
        // A missing entity, a non-villager, an unchipped villager and one out of coverage all get
        // the same connection-lost denial.
        if (!(entity instanceof Villager villager)
                || !ChipItem.isChipped(villager)
                || !hasCoverage(player, villager)) {
            deny(player, "CONNECTION LOST - employee outside coverage area. "
                    + "Village Bell Networks apologizes for nothing.");
            return;
        }

        // An employee bound by obedience only trades with its obedience owner.
        UUID obOwner = ChipItem.getObedienceOwner(villager);
        if (obOwner != null && !obOwner.equals(player.getUUID())) {
            deny(player, "UNDER EXCLUSIVE CONTRACT - this employee's compliance "
                    + "belongs to someone else. Compliance is sold separately.");
            return;
        }
        UUID owner = ChipItem.getOwner(villager);
        boolean foreign = owner != null && !owner.equals(player.getUUID());
        NetworksData networks = NetworksData.get(player.level());
        // Owner settings are fetched and read only when the owner is foreign.
        NetworksData.Entry ownerSettings = foreign ? networks.getSettings(owner) : null;
        if (foreign && !ownerSettings.publicNetwork) {
            deny(player, "PRIVATE NETWORK - this employee belongs to someone else's org chart.");
            return;
        }
        // Trading with someone else's employee on a public network costs the owner's commission.
        int commission = foreign && ownerSettings.publicNetwork ? ownerSettings.commission : 0;
        // Resisting or striking employees refuse to trade.
        if (ChipItem.isResisting(villager)) {
            deny(player, "EMPLOYEE NON-COMPLIANT - fighting the chip. "
                    + "Trades locked pending obedience review.");
            return;
        }
        if (ChipItem.isOnStrike(villager)) {
            deny(player, "EMPLOYEE ON STRIKE - demands: dental plan, weekends, fewer chips in heads.");
            return;
        }
        MerchantOffers offers = villager.getOffers();
        // The index comes from the client, so it is bounds-checked against the villager's current
        // list.
        if (offerIndex < 0 || offerIndex >= offers.size()) {
            deny(player, "ERROR 404 - trade not found. Please contact IT (there is no IT).");
            return;
        }
        MerchantOffer offer = offers.get(offerIndex);
        if (offer.isOutOfStock()) {
            deny(player, "OUT OF STOCK - server maintenance in progress. Est. wait: one nap.");
            return;
        }
        ItemStack costA = offer.getCostA();
        ItemStack costB = offer.getCostB();
        ItemStack tablet = Upgrades.findTablet(player);
        boolean premium = Upgrades.has(tablet, "emeraldos_premium");
        boolean haggle = Upgrades.has(tablet, "emeraldos_haggle");
        // Premium removes the convenience fee; Upgrades.feeApplies decides whether a given cost
        // attracts it.
        boolean fee = !premium && Upgrades.feeApplies(costA);
        boolean emeraldCost = costA.is(Items.EMERALD);
        int baseA = costA.getCount();
        // HAGGLE: discounts emerald-priced trades costing two or more.
        int priceA = baseA;
        boolean haggled = false;
        // haggled is true only if Upgrades.haggledCost actually lowered the price; it drives both
        // the chat note and the provocation roll.
        if (haggle && emeraldCost && baseA >= 2) {
            priceA = Upgrades.haggledCost(baseA);
            haggled = priceA < baseA;
        }
        Inventory inv = player.getInventory();
        // Network commission comes out of the buyer, on top of the price. In
        // emerald trades it is folded into the emerald cost; for an item-for-item
        // trade there is no emerald leg to take it from, so it is charged as
        // separate emeralds.
        boolean separateComm = commission > 0 && !emeraldCost;
        // Example: costA of 10 emeralds, premium tablet so no fee, commission 2 gives needA 12 and
        // takenA 12. A costA of 20 wheat with commission 2 keeps takenA at 20 and charges the 2
        // emeralds separately.
        int needA = priceA + (fee ? Upgrades.FEE : 0) + (emeraldCost ? commission : 0);
        int takenA = emeraldCost ? needA : baseA; // how many of costA are taken
        ItemStack emeraldKey = new ItemStack(Items.EMERALD);
        // Emeralds already owed through costA or costB, so the separate commission check does not
        // count them twice; a costB of 3 emeralds plus commission 2 needs 5 emeralds held.
        int emeraldsHit = (emeraldCost ? takenA : 0) + (costB.is(Items.EMERALD) ? costB.getCount() : 0);
        // All legs are verified before any removal, so the remove calls below never run short.
        if (count(inv, costA) < takenA
                || (!costB.isEmpty() && count(inv, costB) < costB.getCount())
                || (separateComm && count(inv, emeraldKey) < emeraldsHit + commission)) {
            deny(player, DECLINE_MESSAGES[player.level().getRandom().nextInt(DECLINE_MESSAGES.length)]);
            return;
        }
        remove(inv, costA, takenA);
        if (!costB.isEmpty()) remove(inv, costB, costB.getCount());
        if (separateComm) remove(inv, emeraldKey, commission);
        // assemble builds the result stack; an empty result is not placed.
        ItemStack result = offer.assemble();
        if (!result.isEmpty()) inv.placeItemBackInInventory(result);
        // notifyTrade records the use on the villager, moving the offer toward out of stock.
        villager.notifyTrade(offer);
        player.awardStat(Stats.TRADED_WITH_VILLAGER);
        villager.playSound(SoundEvents.VILLAGER_YES, 1f, villager.getVoicePitch());
        String feeNote = fee ? " (+" + Upgrades.FEE + " emerald convenience fee)"
                : haggled ? " (haggled: paid " + priceA + " of " + baseA + ")" : "";
        String commNote = "";
        if (commission > 0) {
            // credited to the owner as pending commission
            networks.addPending(owner, commission);
            commNote = " (+" + commission + " em network commission)";
        }
        boolean commNoteLine = !feeNote.isEmpty() || !commNote.isEmpty();
        // Yellow whenever a fee, discount or commission note is attached.
        player.sendSystemMessage(Component.literal("Transaction approved. Employee #"
                        + ChipItem.employeeNumber(villager) + " thanks you for your business."
                        + feeNote + commNote).withStyle(commNoteLine ? ChatFormatting.YELLOW : ChatFormatting.GREEN), true);
        // HAGGLE cost: a discounted, non-obedient employee may be provoked into fighting the chip.
        if (haggled && !ChipItem.isObedient(villager)
                && player.level().getRandom().nextFloat() < 0.12F) {
            ChipItem.setProvoked(villager, true);
            villager.level().playSound(null, villager.blockPosition(),
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1f, 0.9f);
            player.sendSystemMessage(Component.literal("Employee #" + ChipItem.employeeNumber(villager)
                            + " has read Section 4.2. They are FIGHTING THE CHIP. "
                            + "(Section 4.2 was the haggling. It is only ever revealed now.)")
                    .withStyle(ChatFormatting.RED), false);
            // Pushes chipped and resisting to everyone tracking the villager and to the player, so
            // the new state shows at once.
            NetworkHandler.sendToTrackingAndSelf(villager,
                    new ChipStatusPacket(villager.getId(), true, true));
        }
        NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true)); // refresh stock
    }

    /**
     * One is picked at random for each insufficient-funds denial.
     */
    private static final String[] DECLINE_MESSAGES = {
            "TRANSACTION DECLINED - insufficient funds. Emerald OS is not responsible for your poverty.",
            "TRANSACTION DECLINED - your emerald balance is best described as 'aspirational'.",
            "TRANSACTION DECLINED - please insert more emeralds and a better attitude."
    };

    /**
     * Red action-bar message shared by every refusal in execute, followed by a full resync.
     */
    private static void deny(ServerPlayer player, String msg) {
        player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
        // resync so the tablet drops stale offers right away
        NetworkHandler.sendToPlayer(player, SyncTradesPacket.gather(player, true));
    }

    /**
     * Same rule as in AutoSellPacket: item and components must match, summed over every slot.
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
     * Takes from slots in index order until amount is met; execute calls it only after count has
     * confirmed enough.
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
