// Stand-in for Minecraft's SubmitNodeCollector: records every submitted draw (kind, texture, vertices, pose) in order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    /**
     * One submitted draw: kind ("geometry", "model", "part" or "item"), what it drew with (render type and
     * texture, or item model id), how many vertices, the pose matrix at the time, and (for geometry) where each
     * vertex landed after its pose.
     */
    public record Submit(String kind, String name, int vertices, Matrix4f pose, List<Vector3f> points) {
        @Override
        public String toString() {
            return kind + " " + name + " (" + vertices + " vertices)";
        }
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    private final List<Submit> submits = new ArrayList<>();

    public List<Submit> submits() {
        return submits;
    }

    /** Runs the geometry writer now against a buffer that records the vertices it adds. */
    public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {
        CountingBuffer buffer = new CountingBuffer();
        // Unlike the game, which stores the submit and draws it later, the writer runs here at
        // once so its vertices can be recorded.
        renderer.render(poses.last(), buffer);
        submits.add(new Submit("geometry", type.toString(), buffer.points.size(), new Matrix4f(poses.last().pose()),
                List.copyOf(buffer.points)));
    }

    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poses,
            RenderType type, int light, int overlay) {
        record("model", type.toString(), model.root().vertexCount(), poses);
    }

    public void submitModelPart(ModelPart part, PoseStack poses, RenderType type, int light, int overlay) {
        poses.pushPose();
        part.translateAndRotate(poses);
        record("part", type.toString(), part.vertexCount(), poses);
        poses.popPose();
    }

    /** A plain baked item model: a flat item is two quads. */
    public void submitItem(PoseStack poses, Identifier model, int light, int overlay) {
        record("item", model.toString(), 8, poses);
    }

    private void record(String kind, String name, int vertices, PoseStack poses) {
        submits.add(new Submit(kind, name, vertices, new Matrix4f(poses.last().pose()), List.of()));
    }

    private static final class CountingBuffer implements VertexConsumer {
        private final List<Vector3f> points = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            points.add(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
