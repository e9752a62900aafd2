// Stand-in for Minecraft's PlayerAdvancements: the criteria a player was awarded.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    /** True if the criterion exists and was not awarded before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return advancement.value().criteria().contains(criterion)
                && awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    /** Every criterion of the advancement was awarded. */
    public boolean isDone(AdvancementHolder advancement) {
        return awarded.getOrDefault(advancement, Set.of()).containsAll(advancement.value().criteria());
    }
}
