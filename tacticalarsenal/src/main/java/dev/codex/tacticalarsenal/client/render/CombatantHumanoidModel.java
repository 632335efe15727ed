/*
 * Humanoid model for combatants that moves its part pivots to fit the skin mesh and turns the arms
 * to aim a held gun. The constructor moves the pivots of the head, hat, body, arms and legs and
 * stores those positions as the initial pose. setupAnim runs the vanilla animation first. It then
 * puts the vanilla pivots back while the skin mesh for meshPrefix is not loaded. When the main
 * hand holds a GunItem, it overwrites the arm rotations. The "elite" gun gets a mirrored pose on
 * both arms. Other guns get a main and support arm pose, with pistol or long-gun angles chosen by
 * weapon category.
 */
package dev.codex.tacticalarsenal.client.render;

import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

final class CombatantHumanoidModel extends HumanoidModel<CombatantRenderState> {
    /**
     * Vanilla pivots are put back by restoreVanillaPivots when the skin mesh is missing.
     */
    private static final float VANILLA_RIGHT_ARM_X = -5.0F;
    private static final float VANILLA_LEFT_ARM_X = 5.0F;
    private static final float VANILLA_ARM_Y = 2.0F;
    private static final float VANILLA_RIGHT_LEG_X = -1.9F;
    private static final float VANILLA_LEFT_LEG_X = 1.9F;
    private static final float VANILLA_LEG_Y = 12.0F;
    private static final float HEAD_X = 0.0F;
    private static final float HEAD_Y = -2.64317F;
    private static final float HEAD_Z = -0.15672F;

    /**
     * Pivots fitted to the skin mesh; each left value mirrors the right one in X.
     */
    private static final float RIGHT_ARM_X = -2.91794F;
    private static final float RIGHT_ARM_Y = -1.16794F;
    private static final float RIGHT_ARM_Z = -0.05405F;

    private static final float LEFT_ARM_X = 2.91794F;
    private static final float LEFT_ARM_Y = -1.16792F;
    private static final float LEFT_ARM_Z = -0.05405F;

    private static final float RIGHT_LEG_X = -1.50133F;
    private static final float RIGHT_LEG_Y = 8.0176F;
    private static final float RIGHT_LEG_Z = -0.62245F;

    private static final float LEFT_LEG_X = 1.50133F;
    private static final float LEFT_LEG_Y = 8.01757F;
    private static final float LEFT_LEG_Z = -0.62245F;

    /**
     * Angles in radians, added to the head's pitch and yaw; -1.42 is about -81 degrees.
     */
    private static final float PISTOL_MAIN_PITCH = -1.42F;
    private static final float PISTOL_SUPPORT_PITCH = -1.38F;
    private static final float PISTOL_MAIN_YAW = 0.10F;
    private static final float PISTOL_SUPPORT_YAW = 0.18F;
    private static final float DUAL_PISTOL_PITCH = -1.42F;
    private static final float DUAL_PISTOL_YAW = 0.12F;
    private static final float LONG_GUN_MAIN_PITCH = -1.47F;
    private static final float LONG_GUN_SUPPORT_PITCH = -1.50F;
    private static final float LONG_GUN_MAIN_YAW = 0.30F;
    private static final float LONG_GUN_SUPPORT_YAW = 0.58F;

    /**
     * Chooses which skin mesh's loaded state decides between fitted and vanilla pivots; the
     * renderer gives the skin layer the same prefix.
     */
    private final String meshPrefix;

    CombatantHumanoidModel(ModelPart root, String meshPrefix) {
        super(root);
        this.meshPrefix = meshPrefix;
        rebase(head, HEAD_X, HEAD_Y, HEAD_Z);
        rebase(hat, HEAD_X, HEAD_Y, HEAD_Z);
        rebase(body, 0.0F, 0.0F, 0.0F);
        rebase(rightArm, RIGHT_ARM_X, RIGHT_ARM_Y, RIGHT_ARM_Z);
        rebase(leftArm, LEFT_ARM_X, LEFT_ARM_Y, LEFT_ARM_Z);
        rebase(rightLeg, RIGHT_LEG_X, RIGHT_LEG_Y, RIGHT_LEG_Z);
        rebase(leftLeg, LEFT_LEG_X, LEFT_LEG_Y, LEFT_LEG_Z);
    }

    // Moves the pivot and makes it the part's initial pose.
    private static void rebase(ModelPart part, float x, float y, float z) {
        part.setPos(x, y, z);
        // Storing the pose as the initial one means a reset of the part returns to these offsets
        // rather than the vanilla ones.
        part.setInitialPose(part.storePose());
    }

    @Override
    public void setupAnim(CombatantRenderState state) {
        // super runs first so the head rotation is already set; the code below reads it and
        // overwrites only the arms.
        super.setupAnim(state);
        if (!Cs2CombatantSkinLayer.isReady(meshPrefix)) {
            restoreVanillaPivots();
        }

        ItemStack mainHand = state.getMainHandItemStack();
        // Any item that is not a gun keeps the vanilla arm pose.
        if (!(mainHand.getItem() instanceof GunItem gun)) {
            return;
        }

        // This must stay the same string as WEAPON_ID in CombatantDualPistolLayer, or the arm pose
        // and the drawn pistols will disagree.
        if (gun.definition().id().equals("elite")) {
            poseDualPistols(state);
            return;
        }

        if (gun.definition().category() == WeaponCategory.PISTOL) {
            poseTwoHandedAim(state, PISTOL_MAIN_PITCH, PISTOL_SUPPORT_PITCH, PISTOL_MAIN_YAW, PISTOL_SUPPORT_YAW);
        } else {
            poseTwoHandedAim(state, LONG_GUN_MAIN_PITCH, LONG_GUN_SUPPORT_PITCH, LONG_GUN_MAIN_YAW, LONG_GUN_SUPPORT_YAW);
        }
    }

    private void restoreVanillaPivots() {
        head.setPos(0.0F, 0.0F, 0.0F);
        hat.setPos(0.0F, 0.0F, 0.0F);
        body.setPos(0.0F, 0.0F, 0.0F);
        rightArm.setPos(VANILLA_RIGHT_ARM_X, VANILLA_ARM_Y, 0.0F);
        leftArm.setPos(VANILLA_LEFT_ARM_X, VANILLA_ARM_Y, 0.0F);
        rightLeg.setPos(VANILLA_RIGHT_LEG_X, VANILLA_LEG_Y, 0.0F);
        leftLeg.setPos(VANILLA_LEFT_LEG_X, VANILLA_LEG_Y, 0.0F);
    }

    private void poseDualPistols(CombatantRenderState state) {
        // Crouching adds 0.4 rad of pitch. With a head pitch of 0, each arm goes from -1.42 to
        // -1.02.
        float crouchPitch = state.isCrouching ? 0.4F : 0.0F;
        rightArm.xRot = head.xRot + DUAL_PISTOL_PITCH + crouchPitch;
        // Yaw is spread in opposite directions: with a head yaw of 0, the right arm gets -0.12 and
        // the left arm +0.12.
        rightArm.yRot = head.yRot - DUAL_PISTOL_YAW;
        rightArm.zRot = 0.0F;
        leftArm.xRot = head.xRot + DUAL_PISTOL_PITCH + crouchPitch;
        leftArm.yRot = head.yRot + DUAL_PISTOL_YAW;
        leftArm.zRot = 0.0F;
    }

    private void poseTwoHandedAim(
            CombatantRenderState state,
            float mainPitch,
            float supportPitch,
            float mainYaw,
            float supportYaw
    ) {
        HumanoidArm mainArm = state.mainArm;
        ModelPart main = getArm(mainArm);
        ModelPart support = getArm(mainArm.getOpposite());
        // side flips the yaw signs for a left main arm. Pistol, head yaw 0: right-handed gives
        // main -0.10 and support +0.18; left-handed gives main +0.10 and support -0.18.
        float side = mainArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float crouchPitch = state.isCrouching ? 0.4F : 0.0F;

        main.xRot = head.xRot + mainPitch + crouchPitch;
        main.yRot = head.yRot - side * mainYaw;
        // Roll is zeroed to clear whatever the vanilla animation set.
        main.zRot = 0.0F;

        support.xRot = head.xRot + supportPitch + crouchPitch;
        support.yRot = head.yRot + side * supportYaw;
        support.zRot = 0.0F;
    }
}
