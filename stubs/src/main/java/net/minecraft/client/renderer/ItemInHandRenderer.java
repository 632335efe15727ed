// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands and held items.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;

    public ItemInHandRenderer(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    /** Both hands of the local player, main hand first, at the camera. */
    public void renderHandsWithItems(float partialTick, PoseStack poses, SubmitNodeCollector collector, LocalPlayer player,
            int light) {
        float pitch = player.getXRot();
        // Swing and equip progress are passed as fixed zeros here, so the hands never swing or dip
        // when the held item changes, unlike the game, which computes both from the player each
        // frame; the pitch read above is never used.
        submitArmWithItem(player, partialTick, pitch, InteractionHand.MAIN_HAND, 0.0F, player.getMainHandItem(), 0.0F,
                poses, collector, light);
        submitArmWithItem(player, partialTick, pitch, InteractionHand.OFF_HAND, 0.0F, player.getOffhandItem(), 0.0F,
                poses, collector, light);
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack poses,
            SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStackRenderState state = new ItemStackRenderState();
        entityRenderDispatcher.itemModelResolver().updateForLiving(state, stack, displayContext, entity);
        state.submit(poses, collector, light, OverlayTexture.NO_OVERLAY, 0);
    }

    /** An empty main hand shows the bare arm; a held item is drawn at that hand's side. */
    private void submitArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equipProgress, PoseStack poses, SubmitNodeCollector collector,
            int light) {
        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        HumanoidArm arm = mainHand ? player.getMainArm() : player.getMainArm().getOpposite();
        poses.pushPose();
        if (stack.isEmpty()) {
            if (mainHand && !player.isInvisible()) {
                renderPlayerArm(poses, collector, light, equipProgress, swingProgress, arm);
            }
        } else {
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            poses.translate(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
            renderItem(player, stack, arm == HumanoidArm.RIGHT
                    ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poses, collector, light);
        }
        poses.popPose();
    }

    /** The bare arm reaching in from the screen's side (the mod's GunHandsRenderer rebuilds the same camera pose). */
    private void renderPlayerArm(PoseStack poses, SubmitNodeCollector collector, int light, float equipProgress,
            float swingProgress, HumanoidArm arm) {
        AbstractClientPlayer player = Minecraft.getInstance().player;
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // swingProgress is never read in this stub, unlike the game, which uses it to move and
        // rotate the bare arm through its swing.
        poses.translate(side * 0.64000005F, -0.6F + equipProgress * -0.6F, -0.71999997F);
        poses.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        poses.translate(side * -1.0F, 3.6F, 3.5F);
        poses.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
        poses.mulPose(Axis.XP.rotationDegrees(200.0F));
        poses.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
        poses.translate(side * 5.6F, 0.0F, 0.0F);
        AvatarRenderer<AbstractClientPlayer> renderer = entityRenderDispatcher.getPlayerRenderer(player);
        if (arm == HumanoidArm.RIGHT) {
            renderer.renderRightHand(poses, collector, light, player.getSkin().body().texturePath(),
                    player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            renderer.renderLeftHand(poses, collector, light, player.getSkin().body().texturePath(),
                    player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
    }
}
