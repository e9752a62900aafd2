/*
 * Checks what the mod sets up at load and how its config is read. One test looks up every item and
 * block in the registries, requires exactly the eight items in the tools tab and no mod item in
 * any other tab, finds the config spec by its file name, and sends a ChipStatusPacket through the
 * channel to the client cache. The other tests write a toml file into a temp directory, start a
 * ModHost on it and compare the baked static fields, again after reloads.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talbetec.emeraldos.client.ClientChipCache;
import com.talbetec.emeraldos.example.ModHost;
import com.talbetec.emeraldos.network.ChipStatusPacket;
import com.talbetec.emeraldos.network.NetworkHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.Test;

class ModLoadTest {
    /**
     * These registry paths must be exactly the tools tab's contents, with no extra items.
     */
    private static final String[] ITEMS = {"villager_chip", "obedience_chip", "trade_tablet", "antenna",
            "chip_base", "stonks_terminal", "founders_key", "remote_control"};

    // Job 1
    @Test
    void modRegistersItemsBlocksTabConfigAndChannel() {
        TestWorld w = new TestWorld();
        for (String name : ITEMS) {
            assertTrue(BuiltInRegistries.ITEM.getValue(id(name)) != null, name);
        }
        assertEquals(EmeraldOS.VILLAGER_CHIP.get(), BuiltInRegistries.ITEM.getValue(id("villager_chip")));
        assertEquals(EmeraldOS.ANTENNA.get(), BuiltInRegistries.BLOCK.getValue(id("antenna")));
        assertEquals(EmeraldOS.STONKS_TERMINAL.get(), BuiltInRegistries.BLOCK.getValue(id("stonks_terminal")));
        assertEquals(EmeraldOS.ANTENNA.get(), EmeraldOS.ANTENNA_ITEM.get().getBlock());

        List<String> tools = ModHost.TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).sorted().toList();
        // Both lists are sorted, so the order inside the tab is not checked, only the set.
        assertEquals(List.of(ITEMS).stream().sorted().toList(), tools);
        ModHost.TABS.forEach((tab, entries) -> {
            if (tab != CreativeModeTabs.TOOLS_AND_UTILITIES) {
                // Any item with the mod namespace in another tab fails the test.
                for (ItemStack s : entries) assertTrue(!"emeraldospro".equals(BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace()), tab + " lists " + s);
            }
        });

        assertTrue(ModLoadingContext.get().getConfigs().stream().anyMatch(c -> c.getSpec() == EmeraldOSConfig.SPEC
                && c.getFileName().equals("emeraldospro-common.toml")));

        // The id 424242 belongs to no spawned entity; the packet alone fills the cache for that
        // id.
        NetworkHandler.sendToPlayer(w.player, new ChipStatusPacket(424242, true, true));
        assertTrue(ClientChipCache.isChipped(424242) && ClientChipCache.isResisting(424242));
    }

    // Job 2
    @Test
    void configFileValuesReachTheBakedFields() throws Exception {
        Path dir = Files.createTempDirectory("emeraldos");
        writeConfig(dir, 64, 100, 200, 2, 5, 9, 32);
        new ModHost(dir);
        assertBaked(64, 100, 200, 2, 5, 9, 32);
    }

    // Job 2: a value in range is taken on reload; one out of range (above max or below min) keeps its default.
    @Test
    void configReloadTakesInRangeValuesAndRejectsOutOfRangeOnes() throws Exception {
        Path dir = Files.createTempDirectory("emeraldos");
        // Every value here is out of range, so all seven fields keep their defaults.
        writeConfig(dir, 500, 4, 8, 65, -1, 99, 200);
        ModHost host = new ModHost(dir);
        assertBaked(32, 48, 96, 1, 3, 5, 48);

        // All seven values are taken, so each lies within its allowed range.
        writeConfig(dir, 8, 256, 16, 0, 64, 0, 128);
        host.reloadConfig();
        assertBaked(8, 256, 16, 0, 64, 0, 128);

        // An out-of-range value on reload goes back to the default, not to the value loaded before
        // it: tablet range 129 gives 32, not the earlier 8.
        writeConfig(dir, 129, 7, 513, 64, 65, 65, 7);
        host.reloadConfig();
        assertBaked(32, 48, 96, 64, 3, 5, 48);
    }

    private static void writeConfig(Path dir, int tablet, int antenna, int link, int fee, int threshold, int free, int remote)
            throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Writes top-level keys with no section header, one per line.
        Files.writeString(dir.resolve("config/emeraldospro-common.toml"), "tabletRange = " + tablet + "\nantennaRange = "
                + antenna + "\ntowerLinkRange = " + link + "\nconvenienceFee = " + fee + "\nfeeThreshold = " + threshold
                + "\nfreeTradesPerDay = " + free + "\nremoteRange = " + remote + "\n");
    }

    private static void assertBaked(int tablet, int antenna, int link, int fee, int threshold, int free, int remote) {
        assertEquals(tablet, EmeraldOS.RANGE);
        assertEquals(antenna, EmeraldOS.ANTENNA_RANGE);
        assertEquals(link, EmeraldOS.TOWER_LINK_RANGE);
        assertEquals(fee, Upgrades.FEE);
        assertEquals(threshold, Upgrades.FEE_THRESHOLD);
        assertEquals(free, EmeraldOSConfig.freeTradesPerDay);
        assertEquals(remote, EmeraldOSConfig.remoteRange);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, path);
    }
}
