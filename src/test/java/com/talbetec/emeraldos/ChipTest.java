/*
 * Checks the two chips and their tooltips by having the test player use them on villagers: who may
 * be enrolled or pacified, who becomes owner, when a chip is used up, the action bar message each
 * case shows, the client-side chip cache and the advancements granted. Each case reads its result
 * from the villager's chip state, the held stack's count and the last action bar line.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talbetec.emeraldos.client.ClientChipCache;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class ChipTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    // Job 3
    @Test
    void chipOnboardsAVillager() {
        TestWorld w = new TestWorld();
        Villager v = w.villager(3, false);
        // The returned stack is the one the interaction uses up, so its emptiness below shows the
        // chip was spent.
        ItemStack chip = w.hold(EmeraldOS.VILLAGER_CHIP.get());

        assertEquals(InteractionResult.SUCCESS, w.player.interactOn(v, HAND));

        assertTrue(ChipItem.isChipped(v));
        assertEquals(w.player.getUUID(), ChipItem.getOwner(v));
        assertTrue(chip.isEmpty());
        assertTrue(w.lastActionBar().contains("onboarded"), w.lastActionBar());
        // The client cache is expected to show the chip as soon as interactOn returns, with no
        // tick in between.
        assertTrue(ClientChipCache.isChipped(v.getId()));
        assertFalse(ClientChipCache.isResisting(v.getId()));
        assertTrue(done(w, "welcome_to_the_program"));
    }

    // Job 3: dissident, already enrolled, non-villager, creative, the client side.
    @Test
    void chipRulesForDissidentsEnrolledOthersAndCreative() {
        TestWorld w = new TestWorld();
        ServerPlayer other = w.host.addPlayer("Other");

        // The true flag makes a villager that resists, as the asserts on rebel show; it is still
        // chipped and owned, only resisting.
        Villager rebel = w.villager(3, true);
        ItemStack chip = w.hold(EmeraldOS.VILLAGER_CHIP.get());
        // Two chips, so one remains after the rebel and any later use shows as a drop below 1.
        chip.setCount(2);
        w.player.interactOn(rebel, HAND);
        assertTrue(ChipItem.isChipped(rebel) && ChipItem.isResisting(rebel));
        assertEquals(w.player.getUUID(), ChipItem.getOwner(rebel));
        assertEquals(1, chip.getCount());
        assertTrue(w.lastActionBar().contains("FIGHTING THE CHIP"), w.lastActionBar());
        assertTrue(ClientChipCache.isChipped(rebel.getId()) && ClientChipCache.isResisting(rebel.getId()));

        // Already enrolled: no chip used, the owner stays.
        Villager theirs = w.chipped(4, other);
        // An enrolled villager still reports SUCCESS, but neither the owner nor the chip count
        // changes.
        assertEquals(InteractionResult.SUCCESS, w.player.interactOn(theirs, HAND));
        assertEquals(other.getUUID(), ChipItem.getOwner(theirs));
        assertEquals(1, chip.getCount());
        assertTrue(w.lastActionBar().contains("already enrolled"), w.lastActionBar());

        // Anything but a villager passes.
        IronGolem golem = EntityType.IRON_GOLEM.create(w.level);
        w.level.addFreshEntity(golem);
        assertEquals(InteractionResult.PASS, w.player.interactOn(golem, HAND));
        assertEquals(1, chip.getCount());

        // The client only reports success; the chip is fitted on the server.
        Villager plain = w.villager(5, false);
        // The same call through the client's player returns SUCCESS without the villager being
        // chipped or a chip spent.
        assertEquals(InteractionResult.SUCCESS, w.host.client.player.interactOn(plain, HAND));
        assertFalse(ChipItem.isChipped(plain));
        assertEquals(1, chip.getCount());

        // Creative keeps the chip.
        w.player.getAbilities().instabuild = true;
        w.player.interactOn(plain, HAND);
        assertTrue(ChipItem.isChipped(plain));
        assertEquals(1, chip.getCount());
    }

    // Job 4
    @Test
    void obedienceChipPacifiesARebel() {
        TestWorld w = new TestWorld();
        Villager rebel = w.villager(3, true);
        w.hold(EmeraldOS.VILLAGER_CHIP.get());
        w.player.interactOn(rebel, HAND);
        ItemStack obedience = w.hold(EmeraldOS.OBEDIENCE_CHIP.get());

        // The second use, with the obedience chip, goes to the same rebel that the base chip left
        // resisting.
        w.player.interactOn(rebel, HAND);

        assertTrue(ChipItem.isObedient(rebel));
        assertFalse(ChipItem.isResisting(rebel));
        assertEquals(w.player.getUUID(), ChipItem.getObedienceOwner(rebel));
        assertTrue(obedience.isEmpty());
        assertTrue(w.lastActionBar().startsWith("Obedience module installed"), w.lastActionBar());
        assertTrue(ClientChipCache.isChipped(rebel.getId()));
        assertFalse(ClientChipCache.isResisting(rebel.getId()));
        assertTrue(done(w, "compliance_officer"));
    }

    // Job 4: no base chip, already obedient, loyal staff of another, rebels of another, preemptive install, strikes.
    @Test
    void obedienceRules() {
        TestWorld w = new TestWorld();
        ServerPlayer other = w.host.addPlayer("Other");
        ItemStack obedience = w.hold(EmeraldOS.OBEDIENCE_CHIP.get());
        // Ten chips, so each install shows as a step down: 10 to 9 for the provoked villager, 8
        // for mine, 7 for the unowned one; refused cases leave the count as it was.
        obedience.setCount(10);

        Villager bare = w.villager(3, false);
        w.player.interactOn(bare, HAND);
        assertFalse(ChipItem.isObedient(bare));
        assertEquals("No base chip detected. Obedience requires infrastructure.", w.lastActionBar());

        Villager loyal = w.chipped(4, other);
        // A loyal villager of another player is refused outright: no obedience, no obedience
        // owner, no chip spent, no advancement.
        w.player.interactOn(loyal, HAND);
        assertFalse(ChipItem.isObedient(loyal));
        assertNull(ChipItem.getObedienceOwner(loyal));
        assertTrue(w.lastActionBar().startsWith("INSTALL BLOCKED"), w.lastActionBar());
        assertEquals(10, obedience.getCount());
        assertFalse(done(w, "compliance_officer"));

        // Someone else's provoked employee resists, so pacifying it is allowed, and it ends the strike.
        Villager provoked = w.chipped(5, other);
        // Provoking it and starting a strike make another player's villager resist, which opens it
        // to pacifying; the base owner stays, and the installer becomes obedience owner.
        ChipItem.setProvoked(provoked, true);
        ChipItem.startStrike(provoked, 1200);
        w.player.interactOn(provoked, HAND);
        assertTrue(ChipItem.isObedient(provoked));
        assertFalse(ChipItem.isOnStrike(provoked));
        assertEquals(other.getUUID(), ChipItem.getOwner(provoked));
        assertEquals(w.player.getUUID(), ChipItem.getObedienceOwner(provoked));
        assertTrue(w.lastActionBar().startsWith("Obedience module installed"), w.lastActionBar());
        assertEquals(9, obedience.getCount());

        // A second install on an obedient villager is refused without using a chip.
        w.player.interactOn(provoked, HAND);
        assertTrue(w.lastActionBar().contains("already agrees with everything"), w.lastActionBar());
        assertEquals(9, obedience.getCount());

        // One's own loyal employee (or one no one owns) takes a preemptive install.
        Villager mine = w.chipped(6, w.player);
        ChipItem.startStrike(mine, 1200);
        w.player.interactOn(mine, HAND);
        assertTrue(ChipItem.isObedient(mine));
        assertFalse(ChipItem.isOnStrike(mine));
        assertTrue(w.lastActionBar().startsWith("Preemptive compliance module installed"), w.lastActionBar());
        Villager unowned = w.villager(7, false);
        // The chip flag is written straight into persistent data, leaving the villager chipped
        // with no owner set.
        unowned.getPersistentData().putBoolean(ChipItem.CHIP_KEY, true);
        w.player.interactOn(unowned, HAND);
        assertTrue(ChipItem.isObedient(unowned));
        assertEquals(7, obedience.getCount());
    }

    // Job 5
    @Test
    void tooltipsDescribeTheChipsAndTheKey() {
        TestWorld w = new TestWorld();
        // Each tooltip is expected to be exactly the item name followed by two description lines.
        assertEquals(List.of("Villager Chip", "Right-click a villager to enroll them in the Program.",
                "Some will fight it. HR has a chip for that too."), tooltip(w, EmeraldOS.VILLAGER_CHIP.get()));
        assertEquals(List.of("Obedience Chip", "Pacifies a villager who is fighting the chip.",
                "Compliance is a premium product."), tooltip(w, EmeraldOS.OBEDIENCE_CHIP.get()));
        assertEquals(List.of("Founders Key", "Unlocks the LAPIS treasury. Requires majority conviction.",
                "Nothing personal."), tooltip(w, EmeraldOS.FOUNDERS_KEY.get()));
    }

    private static List<String> tooltip(TestWorld w, Item item) {
        // Built with an empty tooltip context, the client's player and the normal (not advanced)
        // flag, then flattened to plain strings.
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, w.host.client.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    private static boolean done(TestWorld w, String advancement) {
        // Looks the advancement up by the mod's namespace and the given path, then asks the test
        // player's progress whether it is done.
        return w.player.getAdvancements().isDone(
                w.host.server.getAdvancements().get(Identifier.fromNamespaceAndPath(EmeraldOS.MOD_ID, advancement)));
    }
}
