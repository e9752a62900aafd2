/*
 * Runs a server and client together through TestWorld: a villager is chipped on the server, then
 * moved or the server ticked, and the client-side ClientChipCache flags and one rendered frame are
 * checked. drawnAt turns the nodes a frame submits into ordered labels ("body", then one label per
 * item drawn right after it), so each test can compare whole lists. The cache is read by entity
 * id, so any check must use the id of the villager the server sent.
 */
package com.talbetec.emeraldos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talbetec.emeraldos.client.ChippedVillagerRenderState;
import com.talbetec.emeraldos.client.ClientChipCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientChipTest {

    // Job 22
    @Test
    void clientLearnsChipWhenItStartsTrackingAVillager() {
        TestWorld w = new TestWorld();
        // The villager starts at x 300, so the player's client is not tracking it yet and the
        // cache has nothing for its id.
        Villager v = w.chipped(300, w.player);
        assertFalse(ClientChipCache.isChipped(v.getId()));

        // Moving it to x 4 and ticking once lets the server start tracking it for the player, and
        // the chip status arrives with that.
        v.setPos(4, 0, 0);
        w.host.server.tick();

        assertTrue(ClientChipCache.isChipped(v.getId()));
        assertEquals(List.of("body", "villager_chip"), drawnAt(w, v));
    }

    // Job 22: status goes to the players tracking the villager; a villager that leaves is forgotten; logout clears.
    @Test
    void chipStatusReachesTrackersAndIsForgotten() {
        TestWorld w = new TestWorld();
        ServerPlayer other = w.host.addPlayer("Other");
        Villager near = w.villager(4, true);
        Villager far = w.villager(300, false);
        // Two chips, one for each villager; the far one at x 300 is chipped on the server even
        // though no client tracks it.
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EmeraldOS.VILLAGER_CHIP.get(), 2));

        other.interactOn(near, InteractionHand.MAIN_HAND);
        other.interactOn(far, InteractionHand.MAIN_HAND);
        assertTrue(ClientChipCache.isChipped(near.getId()) && ClientChipCache.isResisting(near.getId()));
        assertFalse(ClientChipCache.isChipped(far.getId()));

        // At x 200 the player stops tracking it after a tick, and both flags for its id must go,
        // not only the chipped one.
        near.setPos(200, 0, 0);
        w.host.server.tick();
        assertFalse(ClientChipCache.isChipped(near.getId()) || ClientChipCache.isResisting(near.getId()));

        near.setPos(4, 0, 0);
        w.host.server.tick();
        assertTrue(ClientChipCache.isChipped(near.getId()) && ClientChipCache.isResisting(near.getId()));
        // Disconnecting clears the cache even for a villager that is still tracked.
        w.host.client.disconnect();
        assertFalse(ClientChipCache.isChipped(near.getId()) || ClientChipCache.isResisting(near.getId()));
    }

    // Job 22: plain villagers draw no badge, resisting ones a redstone marker too, none past 40 blocks; above the head;
    // each item keeps its own stack until the frame is drawn.
    @Test
    void rendererDrawsBadgeAndRedstoneMarker() {
        TestWorld w = new TestWorld();
        Villager plain = w.villager(3, false);
        Villager rebel = w.villager(5, true);
        Villager distant = w.villager(60, false);
        // A count of 2 covers the rebel and the distant villager; the plain villager stays
        // unchipped.
        w.hold(EmeraldOS.VILLAGER_CHIP.get()).setCount(2);
        w.player.interactOn(rebel, InteractionHand.MAIN_HAND);
        w.player.interactOn(distant, InteractionHand.MAIN_HAND);
        // The villager at x 60 is chipped in the cache yet drawn below with no badge, so the
        // distance cut-off lives in the renderer and not in the cache.
        assertTrue(ClientChipCache.isChipped(distant.getId()));

        assertEquals(List.of("body"), drawnAt(w, plain));
        assertEquals(List.of("body", "villager_chip", "redstone"), drawnAt(w, rebel));
        assertEquals(List.of("body"), drawnAt(w, distant));

        // Only the rebel draws items, so after this filter node 0 is its chip and node 1 its
        // redstone marker.
        List<SubmitNodeCollector.Node> nodes = w.host.client.renderLevel(0f).nodes.stream()
                .filter(n -> n.what() instanceof ItemStackRenderState).toList();
        // Node translations are relative to the camera, so adding the eye height turns them into
        // world heights.
        float cameraY = (float) w.player.getEyePosition().y();
        float chipY = nodes.get(0).pose().getTranslation(new Vector3f()).y + cameraY;
        float redstoneY = nodes.get(1).pose().getTranslation(new Vector3f()).y + cameraY;
        // The chip must sit above the bounding box but within half a block of its top.
        assertTrue(chipY > rebel.getBbHeight() && chipY < rebel.getBbHeight() + 0.5f, "chip at " + chipY);
        assertTrue(redstoneY > chipY, "redstone at " + redstoneY);
    }

    /** What one client frame draws for the villager: its body (posed at its x), then the items submitted right after it. */
    private static List<String> drawnAt(TestWorld w, Villager v) {
        List<SubmitNodeCollector.Node> nodes = w.host.client.renderLevel(0f).nodes;
        // Scans for the first body node whose x translation matches the villager's x to within
        // 1e-4, which tells apart villagers placed at different x.
        int i = 0;
        while (i < nodes.size() && !(nodes.get(i).what() instanceof ChippedVillagerRenderState
                && Math.abs(nodes.get(i).pose().getTranslation(new Vector3f()).x - v.getX()) < 1e-4)) i++;
        List<String> out = new ArrayList<>();
        // No matching body means the villager was not drawn at all, and the empty list says so.
        if (i == nodes.size()) return out;
        out.add("body");
        // Takes only the item nodes that come straight after the body; the first node of any other
        // kind ends the list.
        for (i++; i < nodes.size() && nodes.get(i).what() instanceof ItemStackRenderState item; i++) {
            ItemStack stack = item.stack; // read after the whole frame was submitted, as it is drawn
            // Redstone gets its own label and every other item is named by its registry path, such
            // as "villager_chip".
            out.add(stack.is(Items.REDSTONE) ? "redstone" : BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        }
        return out;
    }
}
