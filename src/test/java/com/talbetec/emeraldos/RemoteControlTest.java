package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;

/**
 * Tests the remote control: using it in the air toggles it on and off, using it on a block sets or
 * clears a mark, and on later ticks obedient staff in range get a walk target for the mark or,
 * with no mark, a walk and look target on the holder. Staff are built by hand: obedient, chip flag
 * set, and an owner only when one is given.
 */
class RemoteControlTest {
    /** A villager at (x, 0, 0), obedient to owner (null: no owner recorded). */
    private static Villager staff(TestWorld w, double x, UUID owner) {
        Villager villager = TestWorld.obedient(w.villager(x, false));
        // Sets the chip flag directly in persistent data, without going through the chip item.
        villager.getPersistentData().putBoolean(ChipItem.CHIP_KEY, true);
        if (owner != null) ChipItem.setObedienceOwner(villager, owner);
        return villager;
    }

    private static void tick(TestWorld w, int ticks) {
        for (int i = 0; i < ticks; i++) w.host.server.tick();
    }

    private static WalkTarget walk(Villager villager) {
        return villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
    }

    // Job 21
    @Test
    void remoteWalksObedientStaffToTheMark() {
        TestWorld w = new TestWorld();
        Villager villager = staff(w, 10, w.player.getUUID());
        w.hold(EmeraldOS.REMOTE_CONTROL.get());
        // The first use turns the remote on; using it on the block at x 20 sets the mark.
        w.player.useItem(InteractionHand.MAIN_HAND);
        w.player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(20, 0, 0));
        tick(w, 60);
        // After 60 ticks the villager stands about 1.5 blocks short of the mark, within half a
        // block.
        assertEquals(18.5, villager.getX(), 0.5);
    }

    // Job 21: on/off, mark and clear, follow the holder; only the holder's obedient staff within remoteRange
    @Test
    void remoteOrdersOnlyTheHoldersStaffInRange() {
        TestWorld w = new TestWorld();
        Villager mine = staff(w, 10, w.player.getUUID());
        Villager unowned = staff(w, 11, null);
        Villager chippedOnly = w.chipped(12, w.player);
        Villager rivals = staff(w, 13, UUID.randomUUID());
        Villager distant = staff(w, EmeraldOSConfig.remoteRange + 1, w.player.getUUID());
        w.hold(EmeraldOS.REMOTE_CONTROL.get());
        BlockPos mark = new BlockPos(30, 0, 5);

        // Two uses turn it on, then off again, so the staff get no walk target.
        w.player.useItem(InteractionHand.MAIN_HAND);
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(w.lastActionBar().startsWith("Remote Control(tm) OFF"));
        tick(w, 10);
        assertNull(walk(mine));

        w.player.useItem(InteractionHand.MAIN_HAND);
        w.player.useItemOn(InteractionHand.MAIN_HAND, mark);
        tick(w, 10);
        assertEquals(mark, ((BlockPosTracker) walk(mine).getTarget()).currentBlockPosition());
        // Staff with no recorded owner obey too, while a chipped villager that is not obedient, a
        // rival's staff and staff beyond remoteRange do not.
        assertNotNull(walk(unowned));
        assertNull(walk(chippedOnly));
        assertNull(walk(rivals));
        assertNull(walk(distant));

        // Using it on the block already marked clears the mark, so after the ticks the staff
        // follow the holder.
        w.player.useItemOn(InteractionHand.MAIN_HAND, mark);
        assertTrue(w.lastActionBar().startsWith("Mark cleared"));
        tick(w, 10);
        assertSame(w.player, ((EntityTracker) walk(mine).getTarget()).getEntity());
        assertSame(w.player, ((EntityTracker) mine.getBrain().getMemory(MemoryModuleType.LOOK_TARGET).orElseThrow()).getEntity());
    }
}
