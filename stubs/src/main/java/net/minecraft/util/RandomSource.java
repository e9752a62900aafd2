// Stand-in for Minecraft's RandomSource: only what the mod calls (nextInt, nextFloat, nextDouble come from java.util.Random).
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    private RandomSource(long seed) {
        super(seed);
    }

    public static RandomSource create() {
        return create(System.nanoTime());
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }
}
