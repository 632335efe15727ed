// Stand-in for Minecraft's LivingEntityRenderer: poses the model from the state, submits it and then each layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();
    protected final ItemModelResolver itemModelResolver;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return layers;
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // partialTick is ignored and the view yaw stands in for body yaw, unlike the game, which
        // interpolates the entity's separate body yaw.
        state.bodyRot = entity.getYRot();
        state.yRot = entity.getYHeadRot() - entity.getYRot();
        state.xRot = entity.getXRot();
        // This is copied from isInvisible, so submit never picks the translucent type, unlike the
        // game, which sets it from whether the local player can see the entity.
        state.isInvisibleToPlayer = state.isInvisible;
    }

    /**
     * Model space has Y down and 24 units (1.5 blocks) from the neck pivot to the feet, so it is flipped and
     * lifted to stand on the entity's position, facing its body yaw.
     */
    @Override
    public void submit(S state, PoseStack poses, SubmitNodeCollector collector) {
        poses.pushPose();
        poses.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poses.scale(-1.0F, -1.0F, 1.0F);
        poses.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        boolean bodyVisible = !state.isInvisible;
        boolean translucent = !bodyVisible && !state.isInvisibleToPlayer;
        RenderType type = getRenderType(state, bodyVisible, translucent, false);
        if (type != null) {
            collector.submitModel(model, state, poses, type, state.lightCoords, OverlayTexture.NO_OVERLAY);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poses, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poses.popPose();
    }

    protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        if (translucent) {
            return RenderTypes.entityTranslucent(texture);
        }
        return bodyVisible ? RenderTypes.entityCutoutNoCull(texture) : null;
    }
}
