package com.talbetec.emeraldos;

import com.talbetec.emeraldos.example.ModHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/** A fresh world with the mod loaded by the example's host, and the few moves the tests repeat. */
public class TestWorld {
    private static long nextVillager;

    public final ModHost host;
    public final ServerLevel level;
    public final ServerPlayer player;

    public TestWorld() {
        try {
            host = new ModHost(Files.createTempDirectory("emeraldos"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        level = host.overworld;
        player = host.player;
    }

    /** A farmer at (x, 0, 0); a dissident fights the chip (ChipItem.isDissident goes by UUID). */
    public Villager villager(double x, boolean dissident, MerchantOffer... offers) {
        Villager villager = EntityType.VILLAGER.create(level);
        // UUID(0, k) hashes to k, so k % 5 == 0 makes a dissident.
        villager.setUUID(new UUID(0L, ++nextVillager * 5 + (dissident ? 0 : 1)));
        villager.setPos(x, 0, 0);
        villager.setVillagerData(new VillagerData(VillagerProfession.FARMER, 1));
        for (MerchantOffer offer : offers) villager.getOffers().add(offer);
        level.addFreshEntity(villager);
        return villager;
    }

    /** A chipped villager owned by the given player. */
    public Villager chipped(double x, ServerPlayer owner, MerchantOffer... offers) {
        Villager villager = villager(x, false, offers);
        villager.getPersistentData().putBoolean(ChipItem.CHIP_KEY, true);
        ChipItem.setOwner(villager, owner.getUUID());
        return villager;
    }

    public static MerchantOffer offer(Item cost, int count, Item result, int resultCount) {
        return new MerchantOffer(new ItemStack(cost, count), ItemStack.EMPTY, new ItemStack(result, resultCount), 12);
    }

    /** Puts the item in the main hand; the inventory's other slots are filled by give. */
    public ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A trade tablet with the given upgrades, held in the off hand. */
    public ItemStack tablet(String... upgrades) {
        ItemStack tablet = new ItemStack(EmeraldOS.TRADE_TABLET.get());
        for (String upgrade : upgrades) Upgrades.grant(tablet, upgrade);
        player.setItemInHand(InteractionHand.OFF_HAND, tablet);
        return tablet;
    }

    public void give(Item item, int count) {
        player.getInventory().add(new ItemStack(item, count));
    }

    public int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** Uses the tablet and waits out the boot screen. */
    public void openTablet() {
        player.useItem(InteractionHand.OFF_HAND);
        ModHost.advanceClock(5_000);
    }

    /** Opens the tablet, taps a home tile and returns what the screen then shows. */
    public List<String> openApp(String tile) {
        openTablet();
        host.click(tile);
        return shown();
    }

    /** Obedient staff never strike, so a random strike cannot lock the rows a test clicks. */
    public static Villager obedient(Villager villager) {
        villager.getPersistentData().putBoolean(ChipItem.OBEDIENT_KEY, true);
        return villager;
    }

    /** Every string the open screen draws, in order. */
    public List<String> shown() {
        return host.paint().texts.stream().map(t -> t.text()).toList();
    }

    public String lastActionBar() {
        List<Component> lines = player.getActionBarLines();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }
}
