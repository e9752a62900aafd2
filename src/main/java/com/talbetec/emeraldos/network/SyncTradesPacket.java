/*
 * Builds and carries the server-to-client snapshot behind the tablet screen: the reachable chipped
 * villagers with their trades, the tablet's upgrade flags, the viewer's network settings and, on
 * the haggle tier, news. On the server, gather calls collectCovered to find villagers, turns each
 * visible one into a VillagerEntry holding OfferEntry rows, and reads flags from the tablet.
 * Gathering also changes the world: it may put villagers on strike and pays out pending commission
 * into the player's inventory. STREAM_CODEC writes through encode and reads through the
 * FriendlyByteBuf constructor, so those two must keep the same field order. On the client, handle
 * passes the decoded packet to ClientPacketHandler.
 */
package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.AntennaMesh;
import com.talbetec.emeraldos.ChipItem;
import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.NewsData;
import com.talbetec.emeraldos.Upgrades;
import com.talbetec.emeraldos.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Server → client: the covered villagers' trade data.
 */
public class SyncTradesPacket {

    /**
     * Ties writing to encode and reading to the buffer constructor; RegistryFriendlyByteBuf is a
     * FriendlyByteBuf, so both accept it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTradesPacket> STREAM_CODEC =
            StreamCodec.of(SyncTradesPacket::writePacket, b -> new SyncTradesPacket(b));

    /**
     * Rolled once per sync for each eligible villager, so a player with ten such villagers in
     * range sees about 0.3 new strikes per sync on average.
     */
    private static final float STRIKE_CHANCE = 0.03f;
    /**
     * 20 * 60 * 2 = 2400 ticks, which is two minutes at 20 ticks per second.
     */
    private static final long STRIKE_TICKS = 20 * 60 * 2; // 2 minutes

    /**
     * Copied unchanged from gather's refresh argument.
     */
    public final boolean refresh;
    public final boolean searchUnlocked;
    public final boolean premium;
    public final boolean pro;
    public final boolean haggle;
    public final long emcMilli;
    /**
     * These two are the viewer's own network settings, not those of the villagers' owners.
     */
    public final boolean netPublic;
    public final int netCommission;
    public final List<VillagerEntry> entries;
    public final List<NewsEntry> news;

    public SyncTradesPacket(boolean refresh, boolean searchUnlocked, boolean premium,
                            boolean pro, boolean haggle, long emcMilli,
                            boolean netPublic, int netCommission,
                            List<VillagerEntry> entries, List<NewsEntry> news) {
        this.refresh = refresh;
        this.searchUnlocked = searchUnlocked;
        this.premium = premium;
        this.pro = pro;
        this.haggle = haggle;
        this.emcMilli = emcMilli;
        this.netPublic = netPublic;
        this.netCommission = netCommission;
        this.entries = entries;
        this.news = news;
    }

    /** All villagers the player can reach: direct range plus any antenna towers, nearest first. */
    public static List<Villager> collectCovered(ServerPlayer player) {
        ServerLevel world = player.level();
        // Keyed by entity id so a villager seen both directly and through one or more towers is
        // listed once.
        Map<Integer, Villager> found = new LinkedHashMap<>();
        for (Villager v : world.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(EmeraldOS.RANGE), ChipItem::isChipped)) {
            // Direct hits go in first with put; tower hits below use putIfAbsent, so they never
            // replace an entry already found.
            found.put(v.getId(), v);
        }
        for (BlockPos pos : AntennaMesh.connectedTowers(player)) {
            // The tower's block box is grown by ANTENNA_RANGE on every side, giving a cube rather
            // than a sphere around the tower.
            AABB box = new AABB(pos).inflate(EmeraldOS.ANTENNA_RANGE);
            for (Villager v : world.getEntitiesOfClass(Villager.class,
                    box, ChipItem::isChipped)) {
                found.putIfAbsent(v.getId(), v);
            }
        }
        List<Villager> out = new ArrayList<>(found.values());
        // Sorts by squared distance, which orders the same as real distance without a square root
        // per comparison.
        out.sort(Comparator.comparingDouble(v -> v.distanceToSqr(player)));
        return out;
    }

    public static SyncTradesPacket gather(ServerPlayer player, boolean refresh) {
        ServerLevel world = player.level();
        RegistryAccess registries = world.registryAccess();
        NetworksData networks = NetworksData.get(world);
        UUID viewer = player.getUUID();
        List<VillagerEntry> entries = new ArrayList<>();
        // Strike rolls happen before the foreign check below, so a foreign villager hidden from
        // this viewer can still be put on strike.
        for (Villager v : collectCovered(player)) {
            // Any covered employee who is neither obedient nor already out may walk off the job.
            if (!ChipItem.isObedient(v) && !ChipItem.isOnStrike(v)
                    && world.getRandom().nextFloat() < STRIKE_CHANCE) {
                ChipItem.startStrike(v, STRIKE_TICKS);
            }
            UUID owner = ChipItem.getOwner(v);
            // The public network: another operator's villager only shows up
            // when its owner chose to share it.
            boolean foreign = owner != null && !owner.equals(viewer);
            // Hidden foreign villagers add no entry at all, so the client never learns of them.
            if (foreign && !networks.getSettings(owner).publicNetwork) continue;
            // Compares squared values against RANGE squared. The direct search used a cube, so a
            // villager in a corner of that cube, farther than RANGE in a straight line, is flagged
            // as reached through an antenna.
            boolean direct = v.distanceToSqr(player) <= EmeraldOS.RANGE * EmeraldOS.RANGE;
            UUID obOwner = ChipItem.getObedienceOwner(v);
            // Obedience-chipped to someone other than the viewer.
            boolean exclusiveLocked = obOwner != null && !obOwner.equals(viewer);
            // Only foreign villagers carry their owner's commission.
            int commission = foreign ? networks.getSettings(owner).commission : 0;
            // The distance is truncated to whole blocks: a squared distance of 50 gives 7.07,
            // which becomes 7.
            entries.add(VillagerEntry.of(v, registries, !direct,
                    (int) Math.sqrt(v.distanceToSqr(player)), exclusiveLocked, commission));
        }
        // Feature flags from the tablet's installed upgrades.
        ItemStack tablet = Upgrades.findTablet(player);
        boolean search = Upgrades.has(tablet, "emeraldos_search");
        boolean premium = Upgrades.has(tablet, "emeraldos_premium");
        boolean pro = Upgrades.has(tablet, "emeraldos_pro");
        boolean haggle = Upgrades.has(tablet, "emeraldos_haggle");
        long emcMilli = Upgrades.getEmcMilli(tablet);
        // The viewer's own public-network posture, plus a word from the desk
        // about any commission payout that landed since they last looked.
        NetworksData.Entry viewerSettings = networks.getSettings(viewer);
        // The whole pending balance is taken here; any part not paid out is added back on the next
        // line.
        long pending = networks.takePending(viewer);
        if (pending > 0) {
            // At most 3456 (54 stacks) a sync; the rest stays pending for the next one.
            long paid = Math.min(pending, 64L * 54);
            networks.addPending(viewer, pending - paid);
            // The full paid amount goes in as one stack; the cap above bounds its count at 3456.
            player.getInventory().placeItemBackInInventory(new ItemStack(
                    Items.EMERALD,
                    (int) paid));
            player.sendSystemMessage(Component.literal(
                    "Network commission payout: " + paid + " emeralds. Passive income. The org chart thanks you.")
                            .withStyle(ChatFormatting.GREEN), false);
        }
        // The corporate newsroom: haggle tier only.
        List<NewsEntry> news = new ArrayList<>();
        // Without the haggle upgrade the news list is sent empty, not left out, so the wire layout
        // stays the same.
        if (haggle) {
            for (NewsData.Entry e : NewsData.get(world).entries()) {
                news.add(new NewsEntry(e.gameTime(), e.text()));
            }
        }
        return new SyncTradesPacket(refresh, search, premium, pro, haggle, emcMilli,
                viewerSettings.publicNetwork, viewerSettings.commission, entries, news);
    }

    /**
     * Reads fields in exactly the order encode writes them; any change to one must be mirrored in
     * the other.
     */
    public SyncTradesPacket(FriendlyByteBuf buf) {
        this.refresh = buf.readBoolean();
        this.searchUnlocked = buf.readBoolean();
        this.premium = buf.readBoolean();
        this.pro = buf.readBoolean();
        this.haggle = buf.readBoolean();
        this.emcMilli = buf.readVarLong();
        this.netPublic = buf.readBoolean();
        this.netCommission = buf.readVarInt();
        // The list sizes come from the writer's counts and drive the loops that read each entry
        // and news item.
        int count = buf.readVarInt();
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(VillagerEntry.decode(buf));
        }
        int newsCount = buf.readVarInt();
        this.news = new ArrayList<>(newsCount);
        for (int i = 0; i < newsCount; i++) {
            long gameTime = buf.readVarLong();
            String text = buf.readUtf();
            news.add(new NewsEntry(gameTime, text));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(refresh);
        buf.writeBoolean(searchUnlocked);
        buf.writeBoolean(premium);
        buf.writeBoolean(pro);
        buf.writeBoolean(haggle);
        buf.writeVarLong(emcMilli);
        buf.writeBoolean(netPublic);
        buf.writeVarInt(netCommission);
        buf.writeVarInt(entries.size());
        for (VillagerEntry e : entries) e.encode(buf);
        buf.writeVarInt(news.size());
        // Each news item is written inline as game time then text, matching the read loop in the
        // buffer constructor.
        for (NewsEntry e : news) { buf.writeVarLong(e.gameTime); buf.writeUtf(e.text); }
    }

    /** Opens the tablet screen, or refreshes the open one, on the client. */
    public void handle(CustomPayloadEvent.Context ctx) {
        ClientPacketHandler.handleSync(this);
    }

    /**
     * Adapts the instance encode method to the (buffer, value) shape that StreamCodec.of expects.
     */
    private static void writePacket(FriendlyByteBuf buf, SyncTradesPacket pkt) {
        pkt.encode(buf);
    }

    /**
     * One row of the tablet's villager list: identity, status flags, how the villager was reached,
     * commission, and its trades.
     */
    public static class VillagerEntry {
        /**
         * Comes from the villager's getId, the runtime entity id, not a UUID.
         */
        public final int entityId;
        public final int empNo;
        public final String name;
        public final String profession;
        /**
         * Taken from the villager data's level.
         */
        public final int level;
        public final boolean baby;
        /**
         * Both strike and resisting flags are captured when the entry is built, so they reflect
         * the villager just after this sync's strike roll.
         */
        public final boolean onStrike;
        public final boolean resisting;
        /** Obedience-chipped to someone else. */
        public final boolean exclusiveLocked;
        public final boolean viaAntenna;
        /**
         * Whole blocks from the player, truncated by gather.
         */
        public final int distance;
        /** Owner's commission; 0 for the viewer's own villagers. */
        public final int commission;
        public final List<OfferEntry> offers;

        public VillagerEntry(int entityId, int empNo, String name, String profession,
                             int level, boolean baby, boolean onStrike, boolean resisting,
                             boolean exclusiveLocked, boolean viaAntenna, int distance,
                             int commission, List<OfferEntry> offers) {
            this.entityId = entityId;
            this.empNo = empNo;
            this.name = name;
            this.profession = profession;
            this.level = level;
            this.baby = baby;
            this.onStrike = onStrike;
            this.resisting = resisting;
            this.exclusiveLocked = exclusiveLocked;
            this.viaAntenna = viaAntenna;
            this.distance = distance;
            this.commission = commission;
            this.offers = offers;
        }

        public static VillagerEntry of(Villager v, HolderLookup.Provider registries,
                                       boolean viaAntenna, int distance,
                                       boolean exclusiveLocked, int commission) {
            // The profession's registry path is kept, so a namespaced key reduces to its path, and
            // a profession with no key becomes "none".
            VillagerProfession prof = v.getVillagerData().getProfession();
            Identifier professionId = BuiltInRegistries.VILLAGER_PROFESSION.getKey(prof);
            String profession = professionId == null ? "none" : professionId.getPath();
            List<OfferEntry> offers = new ArrayList<>();
            // Babies are sent with an empty offer list, even if getOffers would return something.
            if (!v.isBaby()) {
                for (MerchantOffer offer : v.getOffers()) {
                    offers.add(OfferEntry.of(offer, registries));
                }
            }
            // An empty string marks a villager with no custom name; the wire format has no null
            // name.
            String customName = v.hasCustomName() ? v.getCustomName().getString() : "";
            return new VillagerEntry(
                    v.getId(),
                    ChipItem.employeeNumber(v),
                    customName,
                    profession,
                    v.getVillagerData().getLevel(),
                    v.isBaby(),
                    ChipItem.isOnStrike(v),
                    ChipItem.isResisting(v),
                    exclusiveLocked,
                    viaAntenna,
                    distance,
                    commission,
                    offers
            );
        }

        /**
         * Field order here must match encode below, ending with the offer count and that many
         * OfferEntry records.
         */
        public static VillagerEntry decode(FriendlyByteBuf buf) {
            int entityId = buf.readVarInt();
            int empNo = buf.readVarInt();
            String name = buf.readUtf();
            String profession = buf.readUtf();
            int level = buf.readVarInt();
            boolean baby = buf.readBoolean();
            boolean onStrike = buf.readBoolean();
            boolean resisting = buf.readBoolean();
            boolean exclusiveLocked = buf.readBoolean();
            boolean viaAntenna = buf.readBoolean();
            int distance = buf.readVarInt();
            int commission = buf.readVarInt();
            int count = buf.readVarInt();
            List<OfferEntry> offers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                offers.add(OfferEntry.decode(buf));
            }
            return new VillagerEntry(
                    entityId, empNo, name, profession, level, baby, onStrike, resisting,
                    exclusiveLocked, viaAntenna, distance, commission, offers
            );
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeVarInt(empNo);
            buf.writeUtf(name);
            buf.writeUtf(profession);
            buf.writeVarInt(level);
            buf.writeBoolean(baby);
            buf.writeBoolean(onStrike);
            buf.writeBoolean(resisting);
            buf.writeBoolean(exclusiveLocked);
            buf.writeBoolean(viaAntenna);
            buf.writeVarInt(distance);
            buf.writeVarInt(commission);
            buf.writeVarInt(offers.size());
            for (OfferEntry offer : offers) {
                offer.encode(buf);
            }
        }
    }

    /** One headline from the corporate newsroom, with the game time it landed. */
    public static class NewsEntry {
        public final long gameTime;
        public final String text;

        public NewsEntry(long gameTime, String text) {
            this.gameTime = gameTime;
            this.text = text;
        }
    }

    /** A single trade. Costs and results travel as NBT; empty stacks as empty compounds. */
    public static class OfferEntry {
        public final CompoundTag costA;
        public final CompoundTag costB;
        public final CompoundTag result;
        public final boolean outOfStock;
        public final int uses;
        public final int maxUses;

        public OfferEntry(CompoundTag costA, CompoundTag costB, CompoundTag result,
                          boolean outOfStock, int uses, int maxUses) {
            this.costA = costA;
            this.costB = costB;
            this.result = result;
            this.outOfStock = outOfStock;
            this.uses = uses;
            this.maxUses = maxUses;
        }

        /**
         * Each of the three item slots goes through saveStack, so an empty second cost, common for
         * single-item trades, still yields a tag.
         */
        public static OfferEntry of(MerchantOffer offer, HolderLookup.Provider registries) {
            return new OfferEntry(
                    saveStack(offer.getCostA(), registries),
                    saveStack(offer.getCostB(), registries),
                    saveStack(offer.getResult(), registries),
                    offer.isOutOfStock(),
                    offer.getUses(),
                    offer.getMaxUses()
            );
        }

        /**
         * The guard keeps save from being called on an empty stack and gives the client an empty
         * compound to read in its place.
         */
        private static CompoundTag saveStack(ItemStack stack, HolderLookup.Provider registries) {
            if (stack.isEmpty()) {
                return new CompoundTag();
            }
            // The cast assumes save returns a compound tag for a non-empty stack.
            return (CompoundTag) stack.save(registries);
        }

        /**
         * Reads the three compounds, then the stock flag and counts, in the same order encode
         * writes them.
         */
        public static OfferEntry decode(FriendlyByteBuf buf) {
            CompoundTag costA = buf.readNbt();
            CompoundTag costB = buf.readNbt();
            CompoundTag result = buf.readNbt();
            boolean outOfStock = buf.readBoolean();
            int uses = buf.readVarInt();
            int maxUses = buf.readVarInt();
            return new OfferEntry(costA, costB, result, outOfStock, uses, maxUses);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeNbt(costA);
            buf.writeNbt(costB);
            buf.writeNbt(result);
            buf.writeBoolean(outOfStock);
            buf.writeVarInt(uses);
            buf.writeVarInt(maxUses);
        }
    }
}
