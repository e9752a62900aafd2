// Stand-in for Minecraft's GuiGraphicsExtractor: paints onto a BufferedImage and records what it drew.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphicsExtractor {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** A string as drawn, at its top-left corner in GUI pixels (after the pose). */
    public record DrawnText(String text, int x, int y, int color) {}

    /** An item icon or tooltip, at its top-left corner in GUI pixels (after the pose). */
    public record DrawnItem(ItemStack stack, int x, int y) {}

    public final BufferedImage image;
    public final List<DrawnText> texts = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<DrawnItem> tooltips = new ArrayList<>();
    private final Graphics2D g;
    private final int scale;
    private final PoseStack pose = new PoseStack();
    private Rectangle scissor;

    /** An image of width x height GUI pixels, each painted as scale x scale image pixels. */
    public GuiGraphicsExtractor(int width, int height, int scale) {
        this.scale = scale;
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public PoseStack pose() {
        return pose;
    }

    /** The pose as a 2D transform in GUI pixels. */
    private AffineTransform poseTransform() {
        Matrix4f m = pose.last().pose();
        return new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
    }

    /** Sets the painter to the pose and colour; returns where the GUI rectangle lands, or null when clipped away. */
    private Rectangle2D place(double x, double y, double w, double h, int argb) {
        AffineTransform t = poseTransform();
        Rectangle2D box = t.createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds2D();
        if (scissor != null && !scissor.intersects(box)) return null;
        t.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
        g.setTransform(t);
        g.setColor(new Color(argb, true));
        return box;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int x = Math.min(x1, x2), y = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        if (place(x, y, w, h, argb) != null) g.fillRect(x, y, w, h);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        g.setTransform(AffineTransform.getScaleInstance(scale, scale));
        g.setClip(scissor);
    }

    public void disableScissor() {
        scissor = null;
        g.setClip(null);
    }

    public void text(Font font, String text, int x, int y, int color) {
        Rectangle2D box = place(x, y, font.width(text), font.lineHeight, color);
        if (box == null) return;
        texts.add(new DrawnText(text, (int) Math.round(box.getX()), (int) Math.round(box.getY()), color));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(text.substring(i, i + 1), x + i * Font.ADVANCE, y + 8);
        }
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.toString(), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    /** A 16x16 square coloured after the item, with the item name's first letter. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String name = stack.getHoverName().getString();
        Rectangle2D box = place(x, y, 16, 16, 0xFF000000 | name.hashCode() * 0x9E3779B1 >>> 8);
        if (box == null) return;
        items.add(new DrawnItem(stack, (int) Math.round(box.getX()), (int) Math.round(box.getY())));
        g.fillRect(x + 1, y + 1, 14, 14);
        g.setColor(Color.WHITE);
        g.drawString(name.substring(0, 1), x + 5, y + 11);
    }

    /** The stack's count, bottom right of its icon, when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF);
        }
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        tooltips.add(new DrawnItem(stack, x, y));
    }

    public void save(Path png) throws IOException {
        Files.createDirectories(png.toAbsolutePath().getParent());
        ImageIO.write(image, "png", png.toFile());
    }
}
