package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Renders both baked Elite pistol halves from the player's third-person hand
 * poses and records their muzzle world positions.
 */
public final class PlayerDualPistolLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Only this weapon id is drawn as two halves by this layer.
     */
    private static final String WEAPON_ID = "elite";

    public PlayerDualPistolLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    public static boolean isDualPistol(ItemStack stack) {
        return stack.getItem() instanceof GunItem gun && gun.definition().id().equals(WEAPON_ID);
    }

    public static boolean isReady() {
        return Cs2MeshManager.hasMesh(WEAPON_ID);
    }

    @Override
    public void submit(
            PoseStack poses,
            SubmitNodeCollector collector,
            int light,
            AvatarRenderState state,
            float yRot,
            float xRot
    ) {
        if (!isDualPistol(state.getMainHandItemStack()) || !isReady()) {
            return;
        }

        // The right arm carries the -X half and the left arm the +X half.
        Vec3 negativeMuzzle = submitHalf(state, HumanoidArm.RIGHT, false, poses, collector, light);
        Vec3 positiveMuzzle = submitHalf(state, HumanoidArm.LEFT, true, poses, collector, light);
        // Muzzles are recorded only when both halves resolved and the render state has a real
        // entity id.
        if (negativeMuzzle != null && positiveMuzzle != null && state.id >= 0) {
            MuzzlePositionTracker.capture(
                    state.id,
                    WEAPON_ID,
                    state.mainArm,
                    negativeMuzzle,
                    positiveMuzzle
            );
        }
    }

    private Vec3 submitHalf(
            AvatarRenderState state,
            HumanoidArm arm,
            boolean positiveX,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        poses.pushPose();
        ((PlayerModel) getParentModel()).translateToHand(state, arm, poses);
        applyVanillaHeldItemFrame(poses, arm);
        Cs2InventoryItemModels.playerFirearmTransform(WeaponCategory.PISTOL, arm == HumanoidArm.LEFT)
                .apply(arm == HumanoidArm.LEFT, poses.last());
        poses.last().mulPose(Cs2MeshManager.thirdPersonHalfTransform(WEAPON_ID, positiveX));
        // Read before submitting, while the pose holds this half's full transform.
        Vec3 muzzle = transformedMuzzle(poses, positiveX);
        Cs2MeshManager.submitPartHalf(
                WEAPON_ID,
                Cs2MeshManager.MeshPart.ALL,
                positiveX,
                poses,
                collector,
                light
        );
        poses.popPose();
        return muzzle;
    }

    /**
     * Held-item frame: -90° about X, 180° about Y, then a 1/16 sideways shift mirrored per arm.
     */
    private static void applyVanillaHeldItemFrame(PoseStack poses, HumanoidArm arm) {
        poses.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poses.mulPose(Axis.YP.rotationDegrees(180.0F));
        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        poses.translate(side / 16.0F, 0.125F, -0.625F);
    }

    private static Vec3 transformedMuzzle(PoseStack poses, boolean positiveX) {
        Vector3fc anchor = Cs2MeshManager.muzzleAnchor(WEAPON_ID, positiveX);
        if (anchor == null || Minecraft.getInstance().getEntityRenderDispatcher().camera == null) {
            return null;
        }
        // Pose space here is camera-relative, so adding the camera position gives world
        // coordinates.
        Vector3f relative = poses.last().pose().transformPosition(new Vector3f(anchor));
        Vec3 camera = Minecraft.getInstance().getEntityRenderDispatcher().camera.position();
        return camera.add(relative.x, relative.y, relative.z);
    }
}
