/*
 * Saves world data to disk with a server and loads it into a fresh one on the same directory. The
 * first test builds the state through play (placing an antenna, killing a golem near a villager,
 * sending network settings); the second fills every field of AntennaData, MarketData, NetworksData
 * and NewsData directly; the third writes bare NBT files to check the defaults for missing fields.
 * Each load starts a new server or ModHost, so the data can only come back from the saved files.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talbetec.emeraldos.example.ModHost;
import com.talbetec.emeraldos.network.NetworkHandler;
import com.talbetec.emeraldos.network.NetworkSettingsPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SavedDataTest {

    // Job 23
    @Test
    void worldStateSurvivesSaveAndLoad() throws Exception {
        Path dir = Files.createTempDirectory("emeraldos");
        ModHost host = new ModHost(dir);
        ServerPlayer player = host.player;
        BlockPos antenna = new BlockPos(20, 0, -40);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.ANTENNA_ITEM.get()));
        // Placing the antenna item is what records the position in AntennaData.
        player.useItemOn(InteractionHand.MAIN_HAND, antenna);
        // The villager is the witness the golem death needs to file a news story.
        host.overworld.addFreshEntity(EntityType.VILLAGER.create(host.overworld));
        IronGolem golem = EntityType.IRON_GOLEM.create(host.overworld);
        host.overworld.addFreshEntity(golem);
        golem.hurt(new DamageSource(player), 1000f);
        ItemStack tablet = new ItemStack(EmeraldOS.TRADE_TABLET.get());
        Upgrades.grant(tablet, Upgrades.PRO);
        player.setItemInHand(InteractionHand.OFF_HAND, tablet);
        NetworkHandler.sendToServer(new NetworkSettingsPacket(false, 15));
        String story = NewsData.get(host.overworld).entries().get(0).text();
        host.server.save();

        // A second ModHost on the same directory loads only what save wrote.
        ServerLevel loaded = new ModHost(dir).overworld;

        assertEquals(Set.of(antenna.asLong()), AntennaData.get(loaded).positions());
        List<Market.Shock> shocks = MarketData.get(loaded).shocks();
        // The golem death is the only event here, so exactly one shock is expected.
        assertEquals(1, shocks.size());
        assertEquals(Market.Shock.GOLEM_DEATH, shocks.get(0).reason());
        assertEquals(story, NewsData.get(loaded).entries().get(0).text());
        NetworksData.Entry network = NetworksData.get(loaded).getSettings(player.getUUID());
        assertFalse(network.publicNetwork);
        assertEquals(15, network.commission);
    }

    // Job 23: every field of every saved data comes back as it was saved.
    @Test
    void codecsKeepEveryField() throws Exception {
        Path world = Files.createTempDirectory("emeraldos").resolve("world");
        MinecraftServer server = new MinecraftServer(world, 0L);
        ServerLevel level = server.overworld();
        UUID a = new UUID(1, 2), b = new UUID(3, 4);
        AntennaData.get(level).add(new BlockPos(-5, 64, 7));
        AntennaData.get(level).add(new BlockPos(300, -10, -300));
        MarketData market = MarketData.get(level);
        // Ticker id 3 is written directly as a byte, so no Ticker constant is involved.
        Market.Shock golem = new Market.Shock(100L, (byte) 3, 0.7f, 2400, Market.Shock.GOLEM_DEATH);
        Market.Shock raid = new Market.Shock(5000L, Market.Shock.MARKET_WIDE, 0.75f, 6000, Market.Shock.RAID);
        market.addShock(golem);
        market.addShock(raid);
        market.addLapis(12_345L);
        market.setRugPulled("Player");
        market.setLastRaidShockTime(5000L);
        NetworksData.get(level).setSettings(a, false, 40);
        NetworksData.get(level).addPending(a, 7L);
        // b gets a pending payout and no settings; after loading it reads as public with
        // commission 0.
        NetworksData.get(level).addPending(b, 3L);
        NewsData.get(level).add(10L, "first");
        NewsData.get(level).add(20L, "second");
        server.save();

        // A new server on the same world path has only the saved files to load from.
        ServerLevel loaded = new MinecraftServer(world, 0L).overworld();

        assertEquals(Set.of(new BlockPos(-5, 64, 7).asLong(), new BlockPos(300, -10, -300).asLong()),
                AntennaData.get(loaded).positions());
        MarketData m = MarketData.get(loaded);
        assertEquals(List.of(golem, raid), m.shocks());
        assertEquals(12_345L, m.lapisTotalMilli());
        assertTrue(m.isRugPulled());
        assertEquals("Player", m.rugPullerName());
        assertEquals(5000L, m.lastRaidShockTime());
        assertNetwork(NetworksData.get(loaded).getSettings(a), false, 40, 7L);
        assertNetwork(NetworksData.get(loaded).getSettings(b), true, 0, 3L);
        assertEquals(List.of(new NewsData.Entry(10L, "first"), new NewsData.Entry(20L, "second")),
                NewsData.get(loaded).entries());
    }

    // Job 23: saves missing fields (an older or hand-edited world) load with the defaults.
    @Test
    void missingFieldsDecodeToDefaults() throws Exception {
        Path world = Files.createTempDirectory("emeraldos").resolve("world");
        UUID owner = new UUID(5, 6);
        // An empty compound gives the antenna data no positions field; the other files each get a
        // list with one empty element.
        write(world, AntennaData.DATA_NAME, new CompoundTag());
        write(world, MarketData.DATA_NAME, listOf("shocks", new CompoundTag()));
        CompoundTag row = new CompoundTag();
        row.store("owner", UUIDUtil.CODEC, owner);
        write(world, NetworksData.DATA_NAME, listOf("networks", row));
        write(world, NewsData.DATA_NAME, listOf("entries", new CompoundTag()));

        ServerLevel loaded = new MinecraftServer(world, 0L).overworld();

        assertTrue(AntennaData.get(loaded).positions().isEmpty());
        MarketData m = MarketData.get(loaded);
        // An empty shock decodes to zeros, except a factor of 1 and a half-life of 1.
        assertEquals(List.of(new Market.Shock(0L, (byte) 0, 1f, 1, (byte) 0)), m.shocks());
        assertEquals(0L, m.lapisTotalMilli());
        assertFalse(m.isRugPulled());
        assertEquals("", m.rugPullerName());
        assertEquals(0L, m.lastRaidShockTime());
        // A network row holding only the owner loads as private with commission 0 and no pending
        // payout, unlike b above, which reads as public.
        assertNetwork(NetworksData.get(loaded).getSettings(owner), false, 0, 0L);
        assertEquals(List.of(new NewsData.Entry(0L, "")), NewsData.get(loaded).entries());
    }

    private static CompoundTag listOf(String key, CompoundTag element) {
        ListTag list = new ListTag();
        list.add(element);
        CompoundTag tag = new CompoundTag();
        tag.put(key, list);
        return tag;
    }

    private static void write(Path world, String name, CompoundTag tag) throws Exception {
        // Files are named by the mod id, an underscore and the data name, with a .dat suffix,
        // under the world's data directory.
        NbtIo.write(tag, world.resolve("data").resolve(EmeraldOS.MOD_ID + "_" + name + ".dat"));
    }

    private static void assertNetwork(NetworksData.Entry e, boolean publicNetwork, int commission, long pending) {
        assertEquals(publicNetwork, e.publicNetwork);
        assertEquals(commission, e.commission);
        assertEquals(pending, e.pendingPayout);
    }
}
