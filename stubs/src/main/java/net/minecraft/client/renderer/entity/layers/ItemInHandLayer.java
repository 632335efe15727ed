// Stand-in for Minecraft's ItemInHandLayer: submits the items extracted for each hand at that hand.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poses, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitArm(state, state.rightHandItemState, HumanoidArm.RIGHT, poses, collector, light);
        submitArm(state, state.leftHandItemState, HumanoidArm.LEFT, poses, collector, light);
    }

    /** The held-item frame: hand pivot, then the item turned to point forward, 1/16 to the hand's side. */
    private void submitArm(S state, ItemStackRenderState item, HumanoidArm arm, PoseStack poses,
            SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) {
            return;
        }
        poses.pushPose();
        getParentModel().translateToHand(state, arm, poses);
        poses.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poses.mulPose(Axis.YP.rotationDegrees(180.0F));
        poses.translate((arm == HumanoidArm.LEFT ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
        // The outline colour is fixed at 0 here, where Minecraft passes the render state's outline
        // colour.
        item.submit(poses, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poses.popPose();
    }
}
