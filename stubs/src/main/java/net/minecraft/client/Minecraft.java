// Stand-in for Minecraft's client: only what the mod and the host call.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHost;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** The camera of the last render pass: at the player's eyes; the host may turn it. */
    public final CameraRenderState camera = new CameraRenderState();
    private final SoundManager soundManager = new SoundManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private ServerPlayer boundPlayer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /** Joins the world as the given server player: connects the network and mirrors its level and its tracking. */
    public void joinWorld(ServerPlayer serverPlayer) {
        NetworkHost.connect(serverPlayer);
        boundPlayer = serverPlayer;
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        serverPlayer.setTrackingListener(level);
    }

    public void disconnect() {
        ForgeEventFactory.onClientLoggingOut();
        gui.setScreen(null);
        boundPlayer.setTrackingListener(null);
        NetworkHost.disconnect();
        boundPlayer = null;
        level = null;
        player = null;
    }

    /** One frame of the level: every tracked entity with a registered renderer submits into the collector. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SubmitNodeCollector renderLevel(float partialTicks) {
        camera.pos = boundPlayer.getEyePosition();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (Entity entity : level.getAllEntities()) {
            EntityRenderer renderer = EntityRenderers.create(entity.getType());
            if (renderer == null) continue;
            EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTicks);
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX() - camera.pos.x(), entity.getY() - camera.pos.y(), entity.getZ() - camera.pos.z());
            renderer.submit(state, pose, collector, camera);
        }
        return collector;
    }
}
