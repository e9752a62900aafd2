package com.talbetec.emeraldos.client;

import com.talbetec.emeraldos.network.MarketSyncPacket;
import com.talbetec.emeraldos.network.SyncTradesPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-side packet application.
 */
public final class ClientPacketHandler {

    private ClientPacketHandler() {}

    /** Applies a tablet sync: refresh in place, or open the screen fresh. */
    public static void handleSync(SyncTradesPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // A refresh only updates an EmeraldOsScreen that is already open. If any other screen is
        // open, the refresh is dropped and no screen is opened.
        if (packet.refresh && mc.gui.screen() instanceof EmeraldOsScreen os) {
            os.updateFrom(packet);
        } else if (!packet.refresh) {
            mc.gui.setScreen(new EmeraldOsScreen(packet));
        }
    }

    /** Applies a market sync: refresh in place, or open fresh. */
    public static void handleMarketSync(MarketSyncPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        // Same rule as handleSync: a refresh never opens a StonksScreen, it only updates one that
        // is already showing.
        if (packet.refresh && mc.gui.screen() instanceof StonksScreen stonks) {
            stonks.updateFrom(packet);
        } else if (!packet.refresh) {
            mc.gui.setScreen(new StonksScreen(packet));
        }
    }
}
