// Stand-in for Minecraft's Advancement: only the names of its criteria (all are needed to be done).
package net.minecraft.advancements;

import java.util.Set;

public record Advancement(Set<String> criteria) {
}
