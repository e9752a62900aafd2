package com.talbetec.emeraldos.network;

import com.talbetec.emeraldos.AntennaMesh;
import com.talbetec.emeraldos.ChipItem;
import com.talbetec.emeraldos.EmeraldOS;
import com.talbetec.emeraldos.NetworksData;
import com.talbetec.emeraldos.NewsData;
import com.talbetec.emeraldos.Upgrades;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server → client: the covered villagers' trade data.
 */
public class SyncTradesPacket implements class_8710 {

    /**
     * The channel id must be the same on server and client, or the packet will not be matched to
     * its handler.
     */
    public static final class_8710.class_9154<SyncTradesPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("emeraldospro", "sync_trades"));

    public static final class_9139<class_2540, SyncTradesPacket> CODEC =
            class_9139.method_56437(SyncTradesPacket::writePacket, SyncTradesPacket::new);

    private static final float STRIKE_CHANCE = 0.03f;
    private static final long STRIKE_TICKS = 20 * 60 * 2; // 2 minutes

    public final boolean refresh;
    public final boolean searchUnlocked;
    public final boolean premium;
    public final boolean pro;
    public final boolean haggle;
    public final long emcMilli;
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
    public static List<class_1646> collectCovered(class_3222 player) {
        class_3218 world = player.method_51469();
        // Keyed by entity id, so a villager inside both the direct box and one or more tower boxes
        // appears once.
        Map<Integer, class_1646> found = new LinkedHashMap<>();
        for (class_1646 v : world.method_8390(class_1646.class,
                player.method_5829().method_1014(EmeraldOS.RANGE), ChipItem::isChipped)) {
            // Direct hits use put, and towers use putIfAbsent below, so a villager already found
            // stays in its first-found slot.
            found.put(v.method_5628(), v);
        }
        for (class_2338 pos : AntennaMesh.connectedTowers(player)) {
            class_238 box = new class_238(pos).method_1014(EmeraldOS.ANTENNA_RANGE);
            for (class_1646 v : world.method_8390(class_1646.class,
                    box, ChipItem::isChipped)) {
                found.putIfAbsent(v.method_5628(), v);
            }
        }
        List<class_1646> out = new ArrayList<>(found.values());
        // Sorts by squared distance, which gives the same order as true distance without a square
        // root. The sort is stable, so ties keep their discovery order.
        out.sort(Comparator.comparingDouble(v -> v.method_5858(player)));
        return out;
    }

    public static SyncTradesPacket gather(class_3222 player, boolean refresh) {
        class_3218 world = player.method_51469();
        class_5455 registries = world.method_30349();
        NetworksData networks = NetworksData.get(world);
        UUID viewer = player.method_5667();
        List<VillagerEntry> entries = new ArrayList<>();
        for (class_1646 v : collectCovered(player)) {
            UUID owner = ChipItem.getOwner(v);
            // The public network: another operator's villager only shows up
            // when its owner chose to share it.
            boolean foreign = owner != null && !owner.equals(viewer);
            if (foreign && !networks.getSettings(owner).publicNetwork) continue;
            // Compares squared distances, for example RANGE 16 gives a limit of 256. The search
            // box is a cube, so a villager in one of its corners can be farther than RANGE and is
            // then flagged as reached via antenna.
            boolean direct = v.method_5858(player) <= EmeraldOS.RANGE * EmeraldOS.RANGE;
            UUID obOwner = ChipItem.getObedienceOwner(v);
            // Obedience-chipped to someone other than the viewer.
            boolean exclusiveLocked = obOwner != null && !obOwner.equals(viewer);
            // Only foreign villagers carry their owner's commission.
            int commission = foreign ? networks.getSettings(owner).commission : 0;
            entries.add(VillagerEntry.of(v, (class_7225.class_7874) registries, !direct,
                    (int) Math.sqrt(v.method_5858(player)), exclusiveLocked, commission));
        }
        // Feature flags from the tablet's installed upgrades.
        class_1799 tablet = Upgrades.findTablet(player);
        boolean search = Upgrades.has(tablet, "emeraldos_search");
        boolean premium = Upgrades.has(tablet, "emeraldos_premium");
        boolean pro = Upgrades.has(tablet, "emeraldos_pro");
        boolean haggle = Upgrades.has(tablet, "emeraldos_haggle");
        long emcMilli = Upgrades.getEmcMilli(tablet);
        // The viewer's own public-network posture, plus a word from the desk
        // about any commission payout that landed since they last looked.
        NetworksData.Entry viewerSettings = networks.getSettings(viewer);
        // This runs on every gather, so building a sync packet is also what delivers pending
        // payouts.
        long pending = networks.takePending(viewer);
        if (pending > 0) {
            player.method_31548().method_7398(new class_1799(
                    class_1802.field_8687,
                    (int) Math.min(pending, 64L * 54)));
            player.method_7353(class_2561.method_43470(
                    "Network commission payout: " + pending + " emeralds. Passive income. The org chart thanks you.")
                            .method_27692(class_124.field_1060), false);
        }
        // The corporate newsroom: haggle tier only.
        List<NewsEntry> news = new ArrayList<>();
        // Without the haggle upgrade the news list stays empty but is still sent, as a count of 0.
        if (haggle) {
            for (NewsData.Entry e : NewsData.get(world).entries()) {
                news.add(new NewsEntry(e.gameTime(), e.text()));
            }
        }
        return new SyncTradesPacket(refresh, search, premium, pro, haggle, emcMilli,
                viewerSettings.publicNetwork, viewerSettings.commission, entries, news);
    }

    public SyncTradesPacket(class_2540 buf) {
        // Fields are read in exactly the order encode writes them. Adding, removing or reordering
        // a field on one side only shifts every later read.
        this.refresh = buf.readBoolean();
        this.searchUnlocked = buf.readBoolean();
        this.premium = buf.readBoolean();
        this.pro = buf.readBoolean();
        this.haggle = buf.readBoolean();
        this.emcMilli = buf.method_10792();
        this.netPublic = buf.readBoolean();
        this.netCommission = buf.method_10816();
        // The entry and news lists are each sent as a varint count followed by that many items.
        // Zero is valid and gives an empty list.
        int count = buf.method_10816();
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(VillagerEntry.decode(buf));
        }
        int newsCount = buf.method_10816();
        this.news = new ArrayList<>(newsCount);
        for (int i = 0; i < newsCount; i++) {
            long gameTime = buf.method_10792();
            String text = buf.method_19772();
            news.add(new NewsEntry(gameTime, text));
        }
    }

    public void encode(class_2540 buf) {
        // Write order must mirror the buffer constructor. The booleans take one byte each, and
        // emcMilli is written as a varlong.
        buf.method_52964(refresh);
        buf.method_52964(searchUnlocked);
        buf.method_52964(premium);
        buf.method_52964(pro);
        buf.method_52964(haggle);
        buf.method_10791(emcMilli);
        buf.method_52964(netPublic);
        // The commission is written as a varint, so a negative value would take the full five
        // bytes.
        buf.method_10804(netCommission);
        buf.method_10804(entries.size());
        for (VillagerEntry e : entries) e.encode(buf);
        buf.method_10804(news.size());
        for (NewsEntry e : news) { buf.method_10791(e.gameTime); buf.method_10814(e.text); }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static void writePacket(class_2540 buf, SyncTradesPacket pkt) {
        pkt.encode(buf);
    }

    public static class VillagerEntry {
        public final int entityId;
        public final int empNo;
        public final String name;
        public final String profession;
        public final int level;
        public final boolean baby;
        public final boolean onStrike;
        public final boolean resisting;
        /** Obedience-chipped to someone else. */
        public final boolean exclusiveLocked;
        public final boolean viaAntenna;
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

        public static VillagerEntry of(class_1646 v, class_7225.class_7874 registries,
                                       boolean viaAntenna, int distance,
                                       boolean exclusiveLocked, int commission) {
            class_3852 prof = v.method_7231().method_16924();
            class_2960 rl = class_7923.field_41195.method_10221(prof);
            // Only the path of the profession id is kept, and its namespace is dropped. A
            // profession missing from the registry is sent as "none".
            String profession = rl == null ? "none" : rl.method_12832();
            List<OfferEntry> offers = new ArrayList<>();
            // Babies are sent with no offers, whatever the villager's offer list holds.
            if (!v.method_6109()) {
                for (class_1914 offer : v.method_8264()) {
                    offers.add(OfferEntry.of(offer, registries));
                }
            }
            // A villager without a custom name sends an empty string, not null, so the string
            // write always has a value.
            String customName = v.method_16914() ? v.method_5797().getString() : "";
            return new VillagerEntry(
                    v.method_5628(),
                    ChipItem.employeeNumber(v),
                    customName,
                    profession,
                    v.method_7231().method_16925(),
                    v.method_6109(),
                    ChipItem.isOnStrike(v),
                    ChipItem.isResisting(v),
                    exclusiveLocked,
                    viaAntenna,
                    distance,
                    commission,
                    offers
            );
        }

        public static VillagerEntry decode(class_2540 buf) {
            // Must read in the same order as encode below: five ints, five booleans, two ints,
            // then the counted offers.
            int entityId = buf.method_10816();
            int empNo = buf.method_10816();
            String name = buf.method_19772();
            String profession = buf.method_19772();
            int level = buf.method_10816();
            boolean baby = buf.readBoolean();
            boolean onStrike = buf.readBoolean();
            boolean resisting = buf.readBoolean();
            boolean exclusiveLocked = buf.readBoolean();
            boolean viaAntenna = buf.readBoolean();
            int distance = buf.method_10816();
            int commission = buf.method_10816();
            int count = buf.method_10816();
            List<OfferEntry> offers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                offers.add(OfferEntry.decode(buf));
            }
            return new VillagerEntry(
                    entityId, empNo, name, profession, level, baby, onStrike, resisting,
                    exclusiveLocked, viaAntenna, distance, commission, offers
            );
        }

        public void encode(class_2540 buf) {
            // Entity id, employee number, level, distance and commission all go out as varints.
            buf.method_10804(entityId);
            buf.method_10804(empNo);
            buf.method_10814(name);
            buf.method_10814(profession);
            buf.method_10804(level);
            buf.method_52964(baby);
            buf.method_52964(onStrike);
            buf.method_52964(resisting);
            buf.method_52964(exclusiveLocked);
            buf.method_52964(viaAntenna);
            buf.method_10804(distance);
            buf.method_10804(commission);
            buf.method_10804(offers.size());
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
        public final class_2487 costA;
        public final class_2487 costB;
        public final class_2487 result;
        public final boolean outOfStock;
        public final int uses;
        public final int maxUses;

        public OfferEntry(class_2487 costA, class_2487 costB, class_2487 result,
                          boolean outOfStock, int uses, int maxUses) {
            this.costA = costA;
            this.costB = costB;
            this.result = result;
            this.outOfStock = outOfStock;
            this.uses = uses;
            this.maxUses = maxUses;
        }

        /**
         * The first cost, the second cost and the result each become NBT. A trade with no second
         * cost sends an empty compound in that slot.
         */
        public static OfferEntry of(class_1914 offer, class_7225.class_7874 registries) {
            return new OfferEntry(
                    saveStack(offer.method_19272(), registries),
                    saveStack(offer.method_8247(), registries),
                    saveStack(offer.method_8250(), registries),
                    offer.method_8255(),
                    offer.method_8249(),
                    offer.method_8248()
            );
        }

        private static class_2487 saveStack(class_1799 stack, class_7225.class_7874 registries) {
            // An empty stack is written as an empty compound instead of being encoded as an item.
            // The client has to read an empty compound as "no item".
            if (stack.method_7960()) {
                return new class_2487();
            }
            return (class_2487) stack.method_57358(registries);
        }

        public static OfferEntry decode(class_2540 buf) {
            // The three compounds come back in the order costA, costB, result. This must match
            // encode.
            class_2487 costA = buf.method_10798();
            class_2487 costB = buf.method_10798();
            class_2487 result = buf.method_10798();
            boolean outOfStock = buf.readBoolean();
            int uses = buf.method_10816();
            int maxUses = buf.method_10816();
            return new OfferEntry(costA, costB, result, outOfStock, uses, maxUses);
        }

        public void encode(class_2540 buf) {
            buf.method_10794(costA);
            buf.method_10794(costB);
            buf.method_10794(result);
            buf.method_52964(outOfStock);
            buf.method_10804(uses);
            buf.method_10804(maxUses);
        }
    }
}
