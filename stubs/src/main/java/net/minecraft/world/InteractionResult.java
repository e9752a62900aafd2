// Stand-in for Minecraft's InteractionResult: what an interaction did.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS;

    /** True when the interaction did something (it stops further handlers). */
    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}
