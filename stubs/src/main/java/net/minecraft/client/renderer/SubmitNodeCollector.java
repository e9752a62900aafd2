// Stand-in for Minecraft's SubmitNodeCollector: keeps what the renderers submitted, with its pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** what: the render state of an item or of an entity body, read when the frame is drawn. */
    public record Node(Object what, Matrix4f pose, int light) {}

    public final List<Node> nodes = new ArrayList<>();

    public void submit(Object what, PoseStack pose, int light) {
        nodes.add(new Node(what, new Matrix4f(pose.last().pose()), light));
    }
}
