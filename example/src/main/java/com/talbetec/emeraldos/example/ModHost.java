// Stand-in for Forge's mod loading: loads the mod once per JVM as Forge would, then starts a server and joins the client.
package com.talbetec.emeraldos.example;

import com.talbetec.emeraldos.EmeraldOS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHost;
import net.minecraftforge.registries.RegisterEvent;

public final class ModHost {
    /** What each creative tab lists, built once when the mod loads. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    private static boolean modLoaded;
    /** The client's clock in nanoseconds, moved by advanceClock, so screens can be waited on without sleeping. */
    private static final AtomicLong CLOCK = new AtomicLong();

    public final MinecraftServer server;
    public final ServerLevel overworld;
    /** The player the client plays as. */
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    /** The world in dir/world (a world saved there before is read back), the config in dir/config. */
    public ModHost(Path dir) {
        Util.timeSource = CLOCK::get;
        loadMod();
        ModLoadingContext.get().getConfigs().forEach(config -> config.load(dir.resolve("config")));
        server = new MinecraftServer(dir.resolve("world"), 0L); // posts LevelEvent.Load for its levels
        overworld = server.overworld();
        if (client.player != null) {
            client.disconnect();
        }
        player = newPlayer("Player");
        NetworkHost.connect(player);
        client.joinWorld(player);
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Another server player in the overworld (not bound to the client). */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer other = newPlayer(name);
        server.getPlayerList().placeNewPlayer(other);
        return other;
    }

    /** Reads the config files again (ModConfigEvent.Reloading). */
    public void reloadConfig() {
        ModLoadingContext.get().getConfigs().forEach(ModConfig::reload);
    }

    /** Moves the client's clock (Util.getMillis) on by the given milliseconds. */
    public static void advanceClock(long millis) {
        CLOCK.addAndGet(millis * 1_000_000L);
    }

    /** Paints the open screen. */
    public GuiGraphicsExtractor paint() {
        return client.gui.paint(0, 0, 0f);
    }

    /** Left-clicks the first place the open screen draws the given text, as a player would. */
    public void click(String text) {
        GuiGraphicsExtractor.DrawnText at = paint().texts.stream()
                .filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new IllegalStateException("The screen does not show " + text));
        client.gui.screen().mouseClicked(new MouseButtonEvent(at.x() + 2, at.y() + 2, 0), false);
    }

    private ServerPlayer newPlayer(String name) {
        return new ServerPlayer(server, overworld, name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    }

    /** Forge's part: construct the mod, register its subscribers, fire registration, build the tabs and renderers. */
    private static void loadMod() {
        if (modLoaded) {
            return;
        }
        modLoaded = true;
        ModLoadingContext.get().setActiveMod(EmeraldOS.class.getAnnotation(Mod.class).value());
        new EmeraldOS();
        BusGroup modBus = FMLJavaModLoadingContext.get().getModBusGroup();
        try {
            // Scan the mod's classes, as Forge scans the mod jar (here the classes folder), for subscribers.
            Path root = Path.of(EmeraldOS.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root.resolve("com/talbetec/emeraldos"))) {
                files = walk.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : files) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, ModHost.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                    modBus.register(c);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        RegisterEvent.BUS.post(new RegisterEvent(Registries.BLOCK));
        RegisterEvent.BUS.post(new RegisterEvent(Registries.ITEM));
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabKeys()) {
            TABS.put(tab, BuildCreativeModeTabContentsEvent.BUS.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers());
    }
}
