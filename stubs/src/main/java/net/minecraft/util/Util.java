// Stand-in for Minecraft's Util: only what the mod calls.
package net.minecraft.util;

import java.util.function.LongSupplier;

public final class Util {
    /** Nanoseconds from a monotonic clock; a host may swap in its own clock. */
    public static LongSupplier timeSource = System::nanoTime;

    private Util() {}

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }
}
