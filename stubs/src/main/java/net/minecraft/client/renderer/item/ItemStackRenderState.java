// Stand-in for Minecraft's ItemStackRenderState: the layers an item model produced, submitted later.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;

public class ItemStackRenderState {
    ItemDisplayContext displayContext;
    private final List<LayerRenderState> layers = new ArrayList<>();

    public void clear() {
        displayContext = null;
        layers.clear();
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    /**
     * Records nothing here, while Minecraft keeps these elements to tell item renders apart.
     */
    public void appendModelIdentityElement(Object element) {
    }

    /**
     * Ignored here, while in Minecraft this marks the render as animated.
     */
    public void setAnimated() {
    }

    public void submit(PoseStack poses, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (LayerRenderState layer : layers) {
            layer.submit(poses, collector, light, overlay, outlineColor);
        }
    }

    public enum FoilType {
        NONE,
        STANDARD
    }

    public final class LayerRenderState {
        private ItemTransform transform = ItemTransform.NO_TRANSFORM;
        private Matrix4fc localTransform;
        private FoilType foilType = FoilType.NONE;
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argument;
        private Identifier model;

        public void setItemTransform(ItemTransform transform) {
            this.transform = transform;
        }

        public void setLocalTransform(Matrix4fc localTransform) {
            this.localTransform = localTransform;
        }

        /**
         * Ignored here, as is setExtents below, while Minecraft stores both on the layer.
         */
        public void setUsesBlockLight(boolean usesBlockLight) {
        }

        public void setExtents(Supplier<Vector3fc[]> extents) {
        }

        public void setFoilType(FoilType foilType) {
            this.foilType = foilType;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        /** The host's plain baked model: recorded by its model id. */
        public void setModel(Identifier model) {
            this.model = model;
        }

        void submit(PoseStack poses, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            poses.pushPose();
            transform.apply(leftHand, poses.last());
            // Item geometry lives in the unit block; its centre goes to the origin.
            poses.translate(-0.5F, -0.5F, -0.5F);
            if (localTransform != null) {
                poses.mulPose(localTransform);
            }
            if (specialRenderer != null) {
                specialRenderer.submit(argument, poses, collector, light, overlay, foilType != FoilType.NONE, outlineColor);
            } else if (model != null) {
                collector.submitItem(poses, model, light, overlay);
            }
            poses.popPose();
        }
    }
}
