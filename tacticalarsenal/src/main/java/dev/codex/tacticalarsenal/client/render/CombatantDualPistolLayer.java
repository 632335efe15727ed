/*
 * Draws the "elite" gun as two mesh halves, one in each hand of a combatant, and records where
 * each muzzle sits in the world. This happens only when the main-hand item is that gun and its
 * mesh is loaded. submit checks both conditions, then calls submitHalf once per arm. Each half
 * pushes a pose, moves into the hand frame, stacks the item and mesh transforms, reads the muzzle
 * point, submits the mesh half and pops the pose. The renderer runs the same two static checks to
 * clear the main-hand item state.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.gun.GunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

final class CombatantDualPistolLayer
        extends RenderLayer<CombatantRenderState, HumanoidModel<CombatantRenderState>> {

    /**
     * One key used three ways: it matches the gun definition id, it names the mesh in
     * Cs2MeshManager, and it tags the muzzle capture.
     */
    private static final String WEAPON_ID = "elite";

    CombatantDualPistolLayer(RenderLayerParent<CombatantRenderState, HumanoidModel<CombatantRenderState>> renderer) {
        super(renderer);
    }

    @Override
    public void submit(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            CombatantRenderState renderState,
            float yRot,
            float xRot
    ) {
        // The renderer clears the held item under exactly these two checks, so the pistols are
        // drawn here only when that item was cleared.
        if (!isDualPistol(renderState.getMainHandItemStack()) || !isReady()) {
            return;
        }

        // The half follows the arm, not the main arm: the right arm always gets the right half and
        // the left arm the left half.
        Vec3 rightMuzzle = submitHalf(renderState, HumanoidArm.RIGHT, false, pose, collector, light);
        Vec3 leftMuzzle = submitHalf(renderState, HumanoidArm.LEFT, true, pose, collector, light);
        // entityId stays -1 until extractRenderState copies the real id, so a state filled any
        // other way records no muzzles.
        if (rightMuzzle != null && leftMuzzle != null && renderState.entityId >= 0) {
            MuzzlePositionTracker.capture(renderState.entityId, WEAPON_ID, renderState.mainArm, rightMuzzle, leftMuzzle);
        }
    }

    static boolean isDualPistol(ItemStack stack) {
        return stack.getItem() instanceof GunItem gun && gun.definition().id().equals(WEAPON_ID);
    }

    static boolean isReady() {
        return Cs2MeshManager.hasMesh(WEAPON_ID);
    }

    private Vec3 submitHalf(
            CombatantRenderState renderState,
            HumanoidArm arm,
            boolean leftHalf,
            PoseStack pose,
            SubmitNodeCollector collector,
            int light
    ) {
        // The push and pop keep this hand's transforms out of the other half and out of later
        // layers.
        pose.pushPose();
        getParentModel().translateToHand(renderState, arm, pose);
        // The order is hand, held-item frame, item transform, then mesh half transform, so the
        // muzzle read next matches the drawn mesh.
        applyVanillaHeldItemFrame(pose, arm);
        ItemTransform transform = Cs2InventoryItemModels.combatantDualPistolTransform(arm == HumanoidArm.LEFT);
        transform.apply(arm == HumanoidArm.LEFT, pose.last());
        pose.last().mulPose(Cs2MeshManager.thirdPersonHalfTransform(WEAPON_ID, leftHalf));
        // The muzzle is read from the same matrix the mesh is drawn with, before popPose discards
        // it.
        Vec3 muzzle = transformedMuzzle(pose, leftHalf);
        Cs2MeshManager.submitPartHalf(WEAPON_ID, Cs2MeshManager.MeshPart.ALL, leftHalf, pose, collector, light);
        pose.popPose();
        return muzzle;
    }

    /**
     * The pose is turned -90 degrees about X, then 180 degrees about Y, then moved 1/16 sideways,
     * 0.125 up and -0.625 along Z. For the right arm the sideways move is +0.0625; for the left
     * arm it is -0.0625.
     */
    private static void applyVanillaHeldItemFrame(PoseStack pose, HumanoidArm arm) {
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));

        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        pose.translate(side / 16.0F, 0.125F, -0.625F);
    }

    // World-space muzzle position, or null when the anchor or camera is unavailable.
    private static Vec3 transformedMuzzle(PoseStack pose, boolean leftHalf) {
        Vector3fc anchor = Cs2MeshManager.muzzleAnchor(WEAPON_ID, leftHalf);
        if (anchor == null || Minecraft.getInstance().getEntityRenderDispatcher().camera == null) {
            return null;
        }

        // The matrix gives a position relative to the camera, so adding the camera position turns
        // it into world coordinates.
        Vector3f relative = pose.last().pose().transformPosition(new Vector3f(anchor));
        Vec3 camera = Minecraft.getInstance().getEntityRenderDispatcher().camera.position();
        return camera.add(relative.x, relative.y, relative.z);
    }
}
