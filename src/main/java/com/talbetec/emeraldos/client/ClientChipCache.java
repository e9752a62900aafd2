/*
 * Keeps two independent sets of villager entity ids, one for chipped and one for resisting, which
 * are filled by set, pruned by remove and wiped by clear. ChippedVillagerRenderer reads them
 * during extractRenderState. A resisting id that is not chipped draws nothing, because the
 * renderer returns early unless chipped is true.
 */
package com.talbetec.emeraldos.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side record of which villager entity ids are chipped and which are
 * resisting, read during render-state extraction.
 */
public final class ClientChipCache {

    private static final Set<Integer> CHIPPED = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> RESISTING = ConcurrentHashMap.newKeySet();

    private ClientChipCache() {}

    /**
     * Each flag is applied separately, so passing false removes an id left over from an earlier
     * call.
     */
    public static void set(int entityId, boolean chipped, boolean resisting) {
        if (chipped) CHIPPED.add(entityId); else CHIPPED.remove(entityId);
        if (resisting) RESISTING.add(entityId); else RESISTING.remove(entityId);
    }

    public static boolean isChipped(int entityId) {
        return CHIPPED.contains(entityId);
    }

    public static boolean isResisting(int entityId) {
        return RESISTING.contains(entityId);
    }

    public static void remove(int entityId) {
        CHIPPED.remove(entityId);
        RESISTING.remove(entityId);
    }

    public static void clear() {
        CHIPPED.clear();
        RESISTING.clear();
    }
}
