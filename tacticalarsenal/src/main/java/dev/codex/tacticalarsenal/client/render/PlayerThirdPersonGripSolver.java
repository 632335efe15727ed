/*
 * Works out the support-arm rotation for a two-handed third-person weapon pose. poseSupportArm
 * rebuilds the weapon's render matrix from the arm, held-item and mesh transforms, and brings the
 * grip and a lowered grip-to-muzzle line into the model-root frame. It then measures where the
 * main palm sits in its own arm's bone frame and mirrors that point onto the support arm to get
 * its reach. A quadratic finds the spot on the line at that distance from the support shoulder,
 * and the arm is rotated so its palm direction points there. A missing anchor or any non-finite
 * step returns false before the arm is touched.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Places only the support-arm bone for a third-person weapon held in the main
 * hand. The baked grip anchor fixes the main hand; a second solve rotates the
 * support arm to contact an inferred support point on the visible weapon body.
 */
public final class PlayerThirdPersonGripSolver {
    /**
     * One model pixel in blocks; ModelPart pivots are stored in pixels.
     */
    private static final float MODEL_UNIT = 1.0F / 16.0F;
    /**
     * Bounds, as fractions of the lowered grip-to-muzzle line, that a support contact may fall
     * within.
     */
    private static final float MIN_CONTACT_FRACTION = 0.04F;
    private static final float MAX_CONTACT_FRACTION = 0.70F;
    private static final float EPSILON = 1.0E-6F;

    private PlayerThirdPersonGripSolver() {
    }

    public static boolean poseSupportArm(
            PlayerModel model,
            AvatarRenderState state,
            GunDefinition gun
    ) {
        String weaponId = gun.id();
        // The elite id and any weapon without an imported mesh are not solved here.
        if (weaponId.equals("elite") || !Cs2MeshManager.hasMesh(weaponId)) {
            return false;
        }
        Vector3fc rawGrip = Cs2MeshManager.gripAnchor(weaponId);
        Vector3fc rawMuzzle = Cs2MeshManager.muzzleAnchor(weaponId);
        if (rawGrip == null || rawMuzzle == null) {
            return false;
        }

        // A null main arm is treated as right.
        HumanoidArm mainArm = state.mainArm == null ? HumanoidArm.RIGHT : state.mainArm;
        HumanoidArm supportArm = mainArm.getOpposite();
        ModelPart mainPart = model.getArm(mainArm);
        ModelPart supportPart = model.getArm(supportArm);

        // Render the weapon through the actual biped body transforms; arm-local
        // space is derived from the same ModelPart rotations used by rendering.
        PoseStack weaponPoses = new PoseStack();
        // This follows the same chain as the held render: hand, held-item frame, category
        // transform, then the mesh's third-person transform. A change in that render path has to
        // be matched here, or the computed grip will not sit where the weapon is drawn.
        model.translateToHand(state, mainArm, weaponPoses);
        applyVanillaHeldItemFrame(weaponPoses, mainArm);
        boolean leftHand = mainArm == HumanoidArm.LEFT;
        Cs2InventoryItemModels.playerFirearmTransform(gun.category(), leftHand)
                .apply(leftHand, weaponPoses.last());
        weaponPoses.last().mulPose(Cs2MeshManager.thirdPersonTransform(weaponId, leftHand));

        PoseStack rootPoses = new PoseStack();
        model.root().translateAndRotate(rootPoses);
        // ModelPart pivots and rotations are expressed relative to the model root. Rendered points
        // are therefore pulled back through the inverse root matrix into that frame.
        Matrix4f rootInverse = new Matrix4f(rootPoses.last().pose()).invert();
        Matrix4fc weaponMatrix = weaponPoses.last().pose();

        Vector3f grip = toRootSpace(weaponMatrix, rootInverse, rawGrip);
        Vector3f supportShoulder = shoulder(supportPart);
        Vector3f mainPalmLocal = armLocalPoint(mainPart, grip);
        if (!finite(mainPalmLocal) || mainPalmLocal.lengthSquared() < EPSILON) {
            return false;
        }
        // Mirror the main palm's bone-local point onto the support arm.
        Vector3f supportPalmLocal = new Vector3f(
                -mainPalmLocal.x,
                mainPalmLocal.y,
                mainPalmLocal.z
        );
        // Only the support arm's rotation changes, so its palm stays this far from the shoulder.
        // The contact point must lie at this distance.
        float reach = supportPalmLocal.length();
        float rawAxisLength = new Vector3f(rawMuzzle).sub(rawGrip).length();
        if (!Float.isFinite(rawAxisLength) || rawAxisLength < EPSILON) {
            return false;
        }
        // A rifle whose grip-to-muzzle axis is 0.5 long wants 0.23/0.5 = 0.46 of the way along. A
        // pistol with a 0.3 axis wants 0.15. Very short or very long axes are clamped to
        // 0.08..0.55.
        float desiredFraction = Mth.clamp(
                supportDistance(gun.category()) / rawAxisLength,
                0.08F,
                0.55F
        );
        // Lower the grip-to-muzzle axis by a category-specific amount so the
        // support hand contacts the weapon body rather than its center axis.
        float underside = gun.category() == WeaponCategory.PISTOL ? 0.015F : 0.035F;
        // The drop is applied on raw mesh Y before transforming, so it follows the weapon's own
        // down direction.
        Vector3f rawUnderGrip = new Vector3f(rawGrip).add(0.0F, -underside, 0.0F);
        Vector3f rawUnderMuzzle = new Vector3f(rawMuzzle).add(0.0F, -underside, 0.0F);
        Vector3f lineStart = toRootSpace(weaponMatrix, rootInverse, rawUnderGrip);
        Vector3f lineEnd = toRootSpace(weaponMatrix, rootInverse, rawUnderMuzzle);
        Vector3f line = lineEnd.sub(lineStart, new Vector3f());
        float contactFraction = reachableContactFraction(
                lineStart,
                line,
                supportShoulder,
                reach,
                desiredFraction
        );
        Vector3f contact = new Vector3f(lineStart).fma(contactFraction, line);

        Vector3f shoulderToContact = contact.sub(supportShoulder, new Vector3f());
        if (!finite(shoulderToContact) || shoulderToContact.lengthSquared() < EPSILON) {
            return false;
        }
        // supportPalmLocal is in the support arm's bone frame. The shortest rotation taking it
        // onto shoulderToContact is therefore the whole arm rotation, independent of any rotation
        // the arm had before.
        Quaternionf palmToContact = new Quaternionf()
                .rotationTo(supportPalmLocal, shoulderToContact);
        // getEulerAnglesZYX returns the X, Y and Z angles in the same ZYX order that armLocalPoint
        // uses to rebuild a part's frame, so they can be set straight onto the part.
        Vector3f euler = palmToContact.getEulerAnglesZYX(new Vector3f());
        if (!finite(euler)) {
            return false;
        }
        supportPart.setRotation(euler.x, euler.y, euler.z);
        return true;
    }

    /**
     * Rotates -90 degrees about X, then 180 degrees about Y, then offsets by one pixel sideways,
     * 0.125 up and -0.625 along Z. Only the X offset flips for a left arm.
     */
    private static void applyVanillaHeldItemFrame(PoseStack poses, HumanoidArm arm) {
        poses.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poses.mulPose(Axis.YP.rotationDegrees(180.0F));
        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        poses.translate(side * MODEL_UNIT, 0.125F, -0.625F);
    }

    private static Vector3f toRootSpace(
            Matrix4fc weaponMatrix,
            Matrix4fc rootInverse,
            Vector3fc rawPoint
    ) {
        // Maps a raw mesh point into render space through the weapon matrix, then into model-root
        // space.
        Vector3f rendered = weaponMatrix.transformPosition(new Vector3f(rawPoint));
        return rootInverse.transformPosition(rendered);
    }

    private static Vector3f shoulder(ModelPart arm) {
        return new Vector3f(arm.x * MODEL_UNIT, arm.y * MODEL_UNIT, arm.z * MODEL_UNIT);
    }

    /**
     * A part's frame is its pivot translation followed by its ZYX rotation. Inverting that frame
     * maps a root-space point into bone space.
     */
    private static Vector3f armLocalPoint(ModelPart arm, Vector3fc rootPoint) {
        Matrix4f armMatrix = new Matrix4f()
                .translate(arm.x * MODEL_UNIT, arm.y * MODEL_UNIT, arm.z * MODEL_UNIT)
                .rotate(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot));
        return armMatrix.invert().transformPosition(new Vector3f(rootPoint));
    }

    /**
     * Preferred grip-to-support distance along the axis for each category, in the same raw mesh
     * units as rawAxisLength.
     */
    private static float supportDistance(WeaponCategory category) {
        return switch (category) {
            case PISTOL -> 0.045F;
            case SMG -> 0.150F;
            case RIFLE -> 0.230F;
            case SNIPER_RIFLE -> 0.270F;
            case SHOTGUN -> 0.280F;
            case MACHINE_GUN -> 0.250F;
        };
    }

    /**
     * Solves |offset + t*line|^2 = reach^2 for t as a*t^2 + b*t + c = 0, with a = |line|^2, b =
     * 2*offset.line and c = |offset|^2 - reach^2. With line (0,0,1), offset (0,-0.5,0) and reach
     * 0.6, this gives a = 1, b = 0 and c = -0.11, so the roots are about -0.33 and 0.33. Only 0.33
     * is in range, so it is returned. A degenerate line returns desiredFraction.
     */
    private static float reachableContactFraction(
            Vector3fc lineStart,
            Vector3fc line,
            Vector3fc shoulder,
            float reach,
            float desiredFraction
    ) {
        Vector3f offset = new Vector3f(lineStart).sub(shoulder);
        float a = line.lengthSquared();
        if (!Float.isFinite(a) || a < EPSILON) {
            return desiredFraction;
        }
        float b = 2.0F * offset.dot(line);
        float c = offset.lengthSquared() - reach * reach;
        float discriminant = b * b - 4.0F * a * c;
        if (!Float.isFinite(discriminant) || discriminant < 0.0F) {
            // A negative discriminant means no point on the line lies exactly at the reach
            // distance.
            return nearestContactFraction(offset, line, a);
        }
        float root = (float) Math.sqrt(discriminant);
        float first = (-b - root) / (2.0F * a);
        float second = (-b + root) / (2.0F * a);
        boolean firstValid = inContactRange(first);
        boolean secondValid = inContactRange(second);
        // When both roots are in range, the one nearer the desired fraction wins, and a tie goes
        // to the first.
        if (firstValid && secondValid) {
            return Math.abs(first - desiredFraction) <= Math.abs(second - desiredFraction)
                    ? first
                    : second;
        }
        if (firstValid) {
            return first;
        }
        if (secondValid) {
            return second;
        }
        // No intersection lies in the contact range: fall back to the point on
        // the line closest to the shoulder, clamped to the range.
        return nearestContactFraction(offset, line, a);
    }

    /**
     * t = -offset.line/|line|^2 gives the point on the line closest to the shoulder before
     * clamping. A non-finite result gives the minimum fraction.
     */
    private static float nearestContactFraction(
            Vector3fc offset,
            Vector3fc line,
            float lineLengthSquared
    ) {
        float projected = -offset.dot(line) / lineLengthSquared;
        return Float.isFinite(projected)
                ? Mth.clamp(projected, MIN_CONTACT_FRACTION, MAX_CONTACT_FRACTION)
                : MIN_CONTACT_FRACTION;
    }

    /**
     * NaN and infinite values fail the range test.
     */
    private static boolean inContactRange(float value) {
        return Float.isFinite(value)
                && value >= MIN_CONTACT_FRACTION
                && value <= MAX_CONTACT_FRACTION;
    }

    private static boolean finite(Vector3fc vector) {
        return Float.isFinite(vector.x())
                && Float.isFinite(vector.y())
                && Float.isFinite(vector.z());
    }
}
