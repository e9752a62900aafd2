/*
 * Runs one scripted session: clears the previous output, starts the host, sets up a farmer with
 * two trades and chips it, opens the tablet and clicks through two screens, then prints what the
 * player saw and saves the painted screen as an image.
 */
package com.talbetec.emeraldos.example;

import com.talbetec.emeraldos.EmeraldOS;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/** The example: loads the mod in the stand-in host and plays one short session. */
public final class PlaySession {
    private PlaySession() {}

    public static void main(String[] args) throws Exception {
        // ModHost reads back any world saved in dir/world, so the old folder is emptied first;
        // reverse order deletes each file before the folder that holds it.
        Path dir = Path.of("target", "example");
        if (Files.exists(dir)) {
            try (Stream<Path> old = Files.walk(dir)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        ModHost host = new ModHost(dir);
        ServerPlayer player = host.player;

        // The fixed UUID and position keep the farmer the same on every run.
        Villager farmer = EntityType.VILLAGER.create(host.overworld);
        farmer.setUUID(new UUID(0L, 1L));
        farmer.setPos(3, 0, 0);
        farmer.setVillagerData(new VillagerData(VillagerProfession.FARMER, 2));
        farmer.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 2), ItemStack.EMPTY, new ItemStack(Items.BREAD, 6), 12));
        farmer.getOffers().add(new MerchantOffer(new ItemStack(Items.WHEAT, 20), ItemStack.EMPTY, new ItemStack(Items.EMERALD), 16));
        host.overworld.addFreshEntity(farmer);

        // Using the chip on the farmer enrolls it, so the tablet opened below can list it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.VILLAGER_CHIP.get()));
        player.getInventory().add(new ItemStack(Items.EMERALD, 16));
        player.interactOn(farmer, InteractionHand.MAIN_HAND);
        host.server.tick();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.TRADE_TABLET.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        // Moves the clock that Util.getMillis reads rather than sleeping, so screens timed on it
        // move on at once.
        ModHost.advanceClock(5_000); // past the boot screen
        // Each click throws IllegalStateException if the painted screen does not show that exact
        // text.
        host.click("TradeLink");
        host.click("->");

        System.out.println("== chat ==");
        player.getChatLines().forEach(line -> System.out.println(line.getString()));
        System.out.println("== action bar ==");
        player.getActionBarLines().forEach(line -> System.out.println(line.getString()));
        System.out.println("== tablet screen ==");
        GuiGraphicsExtractor shown = host.paint();
        shown.texts.forEach(text -> System.out.println(text.text()));
        Path png = Path.of("target", "tablet.png");
        shown.save(png);
        System.out.println("== saved " + png + " ==");
    }
}
