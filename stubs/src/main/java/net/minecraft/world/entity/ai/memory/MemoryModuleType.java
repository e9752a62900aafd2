// Stand-in for Minecraft's MemoryModuleType: the kinds of brain memory the mod sets.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>();
}
