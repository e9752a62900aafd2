// Stand-in for Minecraft's DataFixTypes: only what the mod calls (the stand-in fixes no data).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_STOPWATCHES
}
