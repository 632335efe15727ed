/*
 * A render layer that draws the "elite" gun in third person as two halves of one mesh, one half in
 * each hand, and records where both muzzles end up in the world. submit does nothing unless the
 * main-hand stack is that gun and Cs2MeshManager has its mesh. It then runs submitHalf for the
 * right hand with positiveXHalf false and for the left hand with true. submitHalf builds the hand
 * pose, reads the muzzle under that same pose and submits the mesh half.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.gun.GunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class PlayerDualPistolLayer
        extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final String WEAPON_ID = "elite";

    public PlayerDualPistolLayer(
            RenderLayerParent<AvatarRenderState, PlayerModel> renderer
    ) {
        super(renderer);
    }

    public static boolean isDualPistol(ItemStack stack) {
        return stack.getItem() instanceof GunItem gun
                && gun.definition().id().equals(WEAPON_ID);
    }

    public static boolean isReady() {
        return Cs2MeshManager.hasMesh(WEAPON_ID);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight,
            AvatarRenderState state,
            float yRot,
            float xRot
    ) {
        if (!isDualPistol(state.getMainHandItemStack()) || !isReady()) {
            return;
        }

        Vec3 rightMuzzle = submitHalf(
                state,
                HumanoidArm.RIGHT,
                false,
                poseStack,
                collector,
                packedLight
        );
        Vec3 leftMuzzle = submitHalf(
                state,
                HumanoidArm.LEFT,
                true,
                poseStack,
                collector,
                packedLight
        );
        // A null muzzle means the anchor or the camera was missing; the pair is recorded only when
        // both muzzles exist and the entity id is not negative.
        if (rightMuzzle != null && leftMuzzle != null && state.id >= 0) {
            MuzzlePositionTracker.capture(
                    state.id,
                    WEAPON_ID,
                    state.mainArm,
                    rightMuzzle,
                    leftMuzzle
            );
        }
    }

    /**
     * Pose order is the hand attachment from the parent model, then the held-item frame, the
     * per-hand ItemTransform and the mesh half transform. The muzzle is read before popPose, so it
     * uses exactly the pose the mesh is drawn with.
     */
    private Vec3 submitHalf(
            AvatarRenderState state,
            HumanoidArm side,
            boolean positiveXHalf,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        poseStack.pushPose();
        getParentModel().translateToHand(state, side, poseStack);
        applyVanillaHeldItemFrame(poseStack, side);
        // Per-hand placement of each pistol.
        ItemTransform transform = ThirdPersonWeaponTransforms.dualPistol(
                side == HumanoidArm.LEFT
        );
        transform.apply(side == HumanoidArm.LEFT, poseStack.last());
        // Position the selected mesh half within the hand.
        poseStack.last().mulPose(
                Cs2MeshManager.thirdPersonHalfTransform(WEAPON_ID, positiveXHalf)
        );
        Vec3 muzzle = transformedMuzzle(poseStack, positiveXHalf);
        Cs2MeshManager.submitPartHalf(
                WEAPON_ID,
                Cs2MeshManager.MeshPart.ALL,
                positiveXHalf,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
        return muzzle;
    }

    private static void applyVanillaHeldItemFrame(
            PoseStack poseStack,
            HumanoidArm side
    ) {
        // Third-person held-item frame relative to the hand.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        // In 1/16 units, a left hand is offset by (-1, 2, -10) and a right hand by (1, 2, -10).
        float px = 1.0f / 16.0f;
        float sign = side == HumanoidArm.LEFT ? -1.0f : 1.0f;
        poseStack.translate(sign * px, 2.0f * px, -10.0f * px);
    }

    /**
     * Transforms the baked muzzle anchor by the current pose, treated as camera-relative, and adds
     * the camera position to get world coordinates. Returns null when the anchor or the
     * dispatcher's camera is absent.
     */
    private static Vec3 transformedMuzzle(PoseStack poseStack, boolean positiveXHalf) {
        Vector3fc baked = Cs2MeshManager.muzzleAnchor(WEAPON_ID, positiveXHalf);
        if (baked == null || Minecraft.getInstance().getEntityRenderDispatcher().camera == null) {
            return null;
        }
        Vector3f world = poseStack.last()
                .pose()
                .transformPosition(new Vector3f(baked));
        Vec3 camera = Minecraft.getInstance().getEntityRenderDispatcher().camera.position();
        return camera.add(world.x, world.y, world.z);
    }
}
