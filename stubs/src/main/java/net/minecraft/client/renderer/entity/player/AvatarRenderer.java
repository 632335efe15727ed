// Stand-in for Minecraft's AvatarRenderer: draws players (wide or slim model) and their first-person hands.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER)), 0.5F);
        // Only armor and held items are layered here, while Minecraft's player renderer also adds
        // layers such as the cape and the elytra.
        addLayer(new HumanoidArmorLayer<>(this,
                ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), HumanoidModel::new),
                context.getEquipmentRenderer()));
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        HumanoidMobRenderer.extractHumanoidRenderState(entity, state, itemModelResolver);
        // Only EMPTY or ITEM here, while Minecraft picks other poses from the held item and its
        // use, such as a drawn bow.
        state.rightArmPose = state.rightHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        state.leftArmPose = state.leftHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        if (entity instanceof AbstractClientPlayer player) {
            state.skinTexture = player.getSkin().body().texturePath();
            state.showRightSleeve = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
            state.showLeftSleeve = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        }
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skinTexture;
    }

    public void renderRightHand(PoseStack poses, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poses, collector, light, skin, HumanoidArm.RIGHT, sleeve);
    }

    public void renderLeftHand(PoseStack poses, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poses, collector, light, skin, HumanoidArm.LEFT, sleeve);
    }

    /** The bare arm from its initial pose (which callers may have rescaled), tilted 0.1 rad outward. */
    private void renderHand(PoseStack poses, SubmitNodeCollector collector, int light, Identifier skin, HumanoidArm side,
            boolean sleeve) {
        PlayerModel model = getModel();
        ModelPart arm = model.getArm(side);
        ModelPart sleevePart = side == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve;
        arm.resetPose();
        arm.visible = true;
        arm.zRot = side == HumanoidArm.RIGHT ? 0.1F : -0.1F;
        sleevePart.resetPose();
        sleevePart.visible = sleeve;
        collector.submitModelPart(arm, poses, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY);
    }
}
