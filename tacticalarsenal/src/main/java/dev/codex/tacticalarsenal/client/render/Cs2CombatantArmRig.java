/*
 * Draws a combatant's two arms as three meshes each (upper arm, lower arm, hand). Drawing uses
 * either a rigid chain that follows the humanoid model's arm bones or two-bone IK that puts each
 * hand on a point derived from the held gun. submitArms picks the mode. The "elite" gun solves
 * both arms to their own grip anchors. Other guns put the main arm on the weapon's grip anchor and
 * the support arm on an offset point. Non-gun items, or a gun without a mesh or grip anchor, fall
 * back to rigid arms. Only static constants are shared, and every pose push is paired with a pop.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** CS2 arms with live two-bone IK to the held weapon's grip and support anchors. */
final class Cs2CombatantArmRig {
    private static final String RIGHT_UPPER = "right_upper_arm";
    private static final String RIGHT_LOWER = "right_lower_arm";
    private static final String RIGHT_HAND = "right_hand";
    private static final String LEFT_UPPER = "left_upper_arm";
    private static final String LEFT_LOWER = "left_lower_arm";
    private static final String LEFT_HAND = "left_hand";

    /**
     * Offset from the upper-arm pivot to the elbow in the mesh source basis; the left-side
     * constants mirror the right-side ones in X.
     */
    private static final Vector3fc RIGHT_UPPER_TO_ELBOW_SOURCE =
            new Vector3f(-0.19104218F, -0.22861698F, -0.02947535F);

    private static final Vector3fc RIGHT_ELBOW_TO_HAND_SOURCE =
            new Vector3f(-0.15903258F, -0.2169767F, 0.08288944F);

    private static final Vector3fc LEFT_UPPER_TO_ELBOW_SOURCE =
            new Vector3f(0.19104198F, -0.22861809F, -0.02947518F);

    private static final Vector3fc LEFT_ELBOW_TO_HAND_SOURCE =
            new Vector3f(0.15903185F, -0.21697778F, 0.08288925F);

    /**
     * Copies converted to Minecraft's basis for the IK solver, while the rigid path uses the
     * source vectors after orientSource2Character; both negate Y and Z, so the two paths agree.
     */
    private static final Vector3fc RIGHT_UPPER_TO_ELBOW = minecraftVector(RIGHT_UPPER_TO_ELBOW_SOURCE);
    private static final Vector3fc RIGHT_ELBOW_TO_HAND = minecraftVector(RIGHT_ELBOW_TO_HAND_SOURCE);
    private static final Vector3fc LEFT_UPPER_TO_ELBOW = minecraftVector(LEFT_UPPER_TO_ELBOW_SOURCE);
    private static final Vector3fc LEFT_ELBOW_TO_HAND = minecraftVector(LEFT_ELBOW_TO_HAND_SOURCE);
    /**
     * Right-side lengths serve both arms because the left vectors differ only in rounding; upper
     * is about 0.299 and lower about 0.282.
     */
    private static final float UPPER_LENGTH = RIGHT_UPPER_TO_ELBOW.length();
    private static final float LOWER_LENGTH = RIGHT_ELBOW_TO_HAND.length();
    /**
     * Keeps the clamped reach strictly inside the interval |U-L| to U+L, so the elbow triangle
     * never collapses to a fully straight or fully folded arm.
     */
    private static final float IK_MARGIN = 0.004F;
    private static final float PISTOL_SUPPORT_SIDE = 0.05F;
    private static final float PISTOL_SUPPORT_FORWARD = 0.012F;
    private static final float FOREGRIP_SIDE = 0.02F;

    private Cs2CombatantArmRig() {
    }

    /**
     * All six arm meshes must exist for the given prefix; submitArms draws nothing otherwise.
     */
    static boolean isReady(String meshPrefix) {
        return Cs2MeshManager.hasMesh(meshPrefix + '_' + RIGHT_UPPER)
                && Cs2MeshManager.hasMesh(meshPrefix + '_' + RIGHT_LOWER)
                && Cs2MeshManager.hasMesh(meshPrefix + '_' + RIGHT_HAND)
                && Cs2MeshManager.hasMesh(meshPrefix + '_' + LEFT_UPPER)
                && Cs2MeshManager.hasMesh(meshPrefix + '_' + LEFT_LOWER)
                && Cs2MeshManager.hasMesh(meshPrefix + '_' + LEFT_HAND);
    }

    static void submitArms(
            String meshPrefix,
            HumanoidModel<CombatantRenderState> model,
            CombatantRenderState state,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        if (!isReady(meshPrefix)) {
            return;
        }

        ItemStack mainHand = state.getMainHandItemStack();
        if (mainHand.getItem() instanceof GunItem gun) {
            // Dual pistols take the per-side grip anchor and half transform for each arm, and
            // there is no support arm.
            if (gun.definition().id().equals("elite")) {
                // Dual pistols: solve each arm to its own grip anchor.
                submitIkArm(meshPrefix, HumanoidArm.RIGHT, model.rightArm,
                        heldGripTarget(model, state, gun, HumanoidArm.RIGHT, true), poses, collector, light);
                submitIkArm(meshPrefix, HumanoidArm.LEFT, model.leftArm,
                        heldGripTarget(model, state, gun, HumanoidArm.LEFT, true), poses, collector, light);
                return;
            }

            HumanoidArm mainArm = state.mainArm;
            HumanoidArm supportArm = mainArm.getOpposite();
            ModelPart mainBone = model.getArm(mainArm);
            ModelPart supportBone = model.getArm(supportArm);
            // Returns null when the gun has no mesh; a missing grip anchor is handled by the same
            // check below.
            PoseStack weaponTransform = heldWeaponTransform(model, state, gun, mainArm, false);
            Vector3fc gripAnchor = Cs2MeshManager.gripAnchor(gun.definition().id());
            // If either the transform or the anchor is missing, there is no point to reach for, so
            // both arms stay rigid.
            if (weaponTransform != null && gripAnchor != null) {
                Vector3f mainTarget = transformPoint(weaponTransform, gripAnchor);
                Vector3f supportTarget = supportTarget(
                        weaponTransform,
                        gripAnchor,
                        gun.definition().category(),
                        supportArm);
                submitIkArm(meshPrefix, mainArm, mainBone, mainTarget, poses, collector, light);
                submitIkArm(meshPrefix, supportArm, supportBone, supportTarget, poses, collector, light);
                return;
            }
            submitRigidArm(meshPrefix, mainArm, mainBone, poses, collector, light);
            submitRigidArm(meshPrefix, supportArm, supportBone, poses, collector, light);
            return;
        }

        // An empty or non-gun main hand draws both arms from their bones.
        submitRigidArm(meshPrefix, HumanoidArm.RIGHT, model.rightArm, poses, collector, light);
        submitRigidArm(meshPrefix, HumanoidArm.LEFT, model.leftArm, poses, collector, light);
    }

    /**
     * The three meshes are chained by accumulating translations in the bone's flipped frame: the
     * elbow offset, then the hand offset from there. Reordering the translations or submits would
     * misplace the lower segments.
     */
    private static void submitRigidArm(
            String meshPrefix,
            HumanoidArm arm,
            ModelPart bone,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        String side = sideName(arm);
        Vector3fc upperToElbow = sourceUpperToElbow(arm);
        Vector3fc elbowToHand = sourceElbowToHand(arm);

        poses.pushPose();
        bone.translateAndRotate(poses);
        orientSource2Character(poses);
        Cs2MeshManager.submit(meshPrefix + '_' + side + "_upper_arm", poses, collector, light);
        poses.translate(upperToElbow.x(), upperToElbow.y(), upperToElbow.z());
        Cs2MeshManager.submit(meshPrefix + '_' + side + "_lower_arm", poses, collector, light);
        poses.translate(elbowToHand.x(), elbowToHand.y(), elbowToHand.z());
        Cs2MeshManager.submit(meshPrefix + '_' + side + "_hand", poses, collector, light);
        poses.popPose();
    }

    private static void submitIkArm(
            String meshPrefix,
            HumanoidArm arm,
            ModelPart bone,
            Vector3fc requestedTarget,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        // Only the bone's pivot is used, converted from model pixels to blocks; the bone's
        // rotation is ignored because the IK supplies its own.
        Vector3f shoulder = new Vector3f(bone.x / 16.0F, bone.y / 16.0F, bone.z / 16.0F);
        ArmSolution solution = solve(arm, shoulder, requestedTarget);
        String side = sideName(arm);
        // Each segment is drawn at an absolute position in the layer's current pose space, not
        // nested under the bone.
        submitAbsolute(meshPrefix + '_' + side + "_upper_arm", solution.shoulder(),
                solution.upperRotation(), poses, collector, light);
        submitAbsolute(meshPrefix + '_' + side + "_lower_arm", solution.elbow(),
                solution.lowerRotation(), poses, collector, light);
        submitAbsolute(meshPrefix + '_' + side + "_hand", solution.hand(),
                solution.handRotation(), poses, collector, light);
    }

    /**
     * Solves the elbow and hand with the law of cosines. The hand lies on the shoulder-to-target
     * ray at the clamped reach, and the elbow is bent toward a side-dependent pole. Each segment's
     * rotation then maps the bind-pose direction onto the solved one.
     */
    private static ArmSolution solve(HumanoidArm arm, Vector3fc shoulder, Vector3fc requestedTarget) {
        Vector3f towardTarget = new Vector3f(requestedTarget).sub(shoulder);
        float requestedDistance = towardTarget.length();
        if (requestedDistance < 1.0E-5F) {
            // Target sits on the shoulder; fall back to a fixed direction.
            towardTarget.set(0.0F, 0.25F, -0.25F);
            requestedDistance = towardTarget.length();
        }
        // towardTarget becomes a unit direction; requestedDistance is never zero here because of
        // the fallback above.
        towardTarget.div(requestedDistance);

        float minimumReach = Math.abs(UPPER_LENGTH - LOWER_LENGTH) + IK_MARGIN;
        float maximumReach = UPPER_LENGTH + LOWER_LENGTH - IK_MARGIN;
        // A target 0.7 away clamps to about 0.577, so the hand stops short along the same ray. A
        // target almost on the shoulder clamps up to about 0.022.
        float reach = Math.max(minimumReach, Math.min(maximumReach, requestedDistance));

        Vector3f hand = new Vector3f(shoulder).fma(reach, towardTarget);
        // Distance along the shoulder-hand line to the foot of the elbow's perpendicular. For
        // reach 0.5 this gives (0.0896 - 0.0792 + 0.25) / 1.0 ≈ 0.260, and bendHeight is
        // sqrt(0.0896 - 0.0678) ≈ 0.148.
        float shoulderProjection = (UPPER_LENGTH * UPPER_LENGTH - LOWER_LENGTH * LOWER_LENGTH
                + reach * reach) / (2.0F * reach);
        // Clamping at zero absorbs rounding that could push the square root's argument slightly
        // negative.
        float bendHeight = (float) Math.sqrt(Math.max(0.0F,
                UPPER_LENGTH * UPPER_LENGTH - shoulderProjection * shoulderProjection));

        // The pole leans outward toward the arm's own side (negative X for right, positive for
        // left), a little up and toward positive Z, so each elbow bends away from the body.
        float side = arm == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        Vector3f pole = new Vector3f(side, 0.42F, 0.16F);
        // Removes the pole's component along the reach direction, leaving a vector perpendicular
        // to it.
        pole.fma(-pole.dot(towardTarget), towardTarget);
        // The pole was parallel to the reach direction, so world up projected off that direction
        // is used instead.
        if (pole.lengthSquared() < 1.0E-6F) {
            pole.set(0.0F, 1.0F, 0.0F).fma(-towardTarget.y, towardTarget);
        }
        pole.normalize();

        Vector3f elbow = new Vector3f(shoulder)
                .fma(shoulderProjection, towardTarget)
                .fma(bendHeight, pole);
        Vector3f desiredUpper = new Vector3f(elbow).sub(shoulder);
        Vector3f desiredLower = new Vector3f(hand).sub(elbow);

        // Bind vectors use the Minecraft basis to match the solved positions.
        Vector3fc bindUpper = upperToElbow(arm);
        Vector3fc bindLower = elbowToHand(arm);

        // Constrain the roll around each bone axis using the plane of the bent arm, so the
        // segments don't twist arbitrarily around their own axis.
        Vector3f bindNormal = new Vector3f(bindUpper).cross(bindLower).normalize();
        Vector3f desiredNormal = new Vector3f(desiredUpper).cross(desiredLower);
        // Segments that are nearly collinear give no usable plane, so the normal comes from the
        // pole and the reach direction instead.
        if (desiredNormal.lengthSquared() < 1.0E-8F) {
            desiredNormal.set(pole).cross(towardTarget);
        }
        desiredNormal.normalize();

        Quaternionf upperRotation = alignSegment(bindUpper, desiredUpper, bindNormal, desiredNormal);
        Quaternionf lowerRotation = alignSegment(bindLower, desiredLower, bindNormal, desiredNormal);
        // The hand reuses the forearm rotation, so it stays rigid relative to the lower arm.
        return new ArmSolution(new Vector3f(shoulder), elbow, hand, upperRotation,
                lowerRotation, new Quaternionf(lowerRotation));
    }

    /**
     * Swing-twist alignment. The swing turns the bind direction onto the desired one. Then both
     * plane normals are projected perpendicular to the desired axis, and the signed angle between
     * them, taken with atan2, becomes a twist about that axis. The result applies the swing first
     * and the twist second.
     */
    private static Quaternionf alignSegment(
            Vector3fc bindDirection,
            Vector3fc desiredDirection,
            Vector3fc bindNormal,
            Vector3fc desiredNormal) {
        Vector3f from = new Vector3f(bindDirection).normalize();
        Vector3f to = new Vector3f(desiredDirection).normalize();
        Quaternionf swing = new Quaternionf().rotationTo(from, to);

        Vector3f rotatedNormal = new Vector3f(bindNormal);
        swing.transform(rotatedNormal);
        rotatedNormal.fma(-rotatedNormal.dot(to), to).normalize();
        Vector3f targetNormal = new Vector3f(desiredNormal);
        targetNormal.fma(-targetNormal.dot(to), to).normalize();

        // The sine comes from the cross product's component along the axis, which gives the twist
        // its sign; the dot product alone cannot.
        float sine = new Vector3f(rotatedNormal).cross(targetNormal).dot(to);
        float cosine = Math.max(-1.0F, Math.min(1.0F, rotatedNormal.dot(targetNormal)));
        float twistAngle = (float) Math.atan2(sine, cosine);
        return new Quaternionf().rotationAxis(twistAngle, to.x, to.y, to.z)
                .mul(swing)
                .normalize();
    }

    /**
     * Places the mesh pivot, then applies the solved rotation, then the source flip. The rotation
     * was solved for Minecraft-basis bind vectors, so the flip must come after it.
     */
    private static void submitAbsolute(
            String meshId,
            Vector3fc pivot,
            Quaternionf rotation,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        poses.pushPose();
        poses.translate(pivot.x(), pivot.y(), pivot.z());
        poses.mulPose(rotation);
        orientSource2Character(poses);
        Cs2MeshManager.submit(meshId, poses, collector, light);
        poses.popPose();
    }

    /**
     * Returns the grip point in model space for one hand. Without a transform or anchor, the
     * fallback lies at full reach along positive Y from the shoulder pivot, so the arm straightens
     * that way.
     */
    private static Vector3f heldGripTarget(
            HumanoidModel<CombatantRenderState> model,
            CombatantRenderState state,
            GunItem gun,
            HumanoidArm arm,
            boolean dual) {
        PoseStack transform = heldWeaponTransform(model, state, gun, arm, dual);
        Vector3fc baseAnchor = dual
                ? Cs2MeshManager.gripAnchor(gun.definition().id(), arm == HumanoidArm.LEFT)
                : Cs2MeshManager.gripAnchor(gun.definition().id());
        if (transform != null && baseAnchor != null) {
            return transformPoint(transform, baseAnchor);
        }

        ModelPart bone = model.getArm(arm);
        return new Vector3f(bone.x / 16.0F, bone.y / 16.0F + UPPER_LENGTH + LOWER_LENGTH - IK_MARGIN,
                bone.z / 16.0F);
    }

    /**
     * Rebuilds in a fresh PoseStack the transform from weapon-mesh space to model space. It starts
     * at the model's hand, then applies the held-item frame, the category or dual item transform,
     * and finally the mesh's third-person transform. Each step multiplies on the right, so the
     * order matters.
     */
    private static PoseStack heldWeaponTransform(
            HumanoidModel<CombatantRenderState> model,
            CombatantRenderState state,
            GunItem gun,
            HumanoidArm arm,
            boolean dual) {
        if (!Cs2MeshManager.hasMesh(gun.definition().id())) {
            return null;
        }

        PoseStack transform = new PoseStack();
        model.translateToHand(state, arm, transform);
        applyVanillaHeldItemFrame(transform, arm);
        ItemTransform itemTransform = dual
                ? Cs2InventoryItemModels.combatantDualPistolTransform(arm == HumanoidArm.LEFT)
                : Cs2InventoryItemModels.combatantFirearmTransform(gun.definition().category(),
                        arm == HumanoidArm.LEFT);
        // The left flag lets the item transform mirror itself for the left hand.
        itemTransform.apply(arm == HumanoidArm.LEFT, transform.last());
        transform.last().mulPose(dual
                ? Cs2MeshManager
                        .thirdPersonHalfTransform(gun.definition().id(), arm == HumanoidArm.LEFT)
                : Cs2MeshManager
                        .thirdPersonTransform(gun.definition().id(), arm == HumanoidArm.LEFT));
        return transform;
    }

    /**
     * Pistols offset the support hand in model space after transforming the main grip. Other
     * categories offset the main grip in weapon-local space before transforming. Example: a rifle
     * with a left support hand uses mainGrip + (0.02, 0.008, 0.270) and then transforms that
     * point.
     */
    private static Vector3f supportTarget(
            PoseStack weaponTransform,
            Vector3fc mainGrip,
            WeaponCategory category,
            HumanoidArm supportArm) {
        if (category == WeaponCategory.PISTOL) {
            // Pistols: keep the supporting hand close to the main grip.
            Vector3f main = transformPoint(weaponTransform, mainGrip);
            float side = supportArm == HumanoidArm.LEFT ? 1.0F : -1.0F;
            return main.add(side * PISTOL_SUPPORT_SIDE, -0.006F,
                    -PISTOL_SUPPORT_FORWARD);
        }

        float forward = switch (category) {
            // The switch must cover every category, but pistols have already returned above.
            case PISTOL -> 0.0F;
            case SMG -> 0.205F;
            case RIFLE -> 0.270F;
            case SNIPER_RIFLE -> 0.295F;
            case SHOTGUN -> 0.285F;
            case MACHINE_GUN -> 0.305F;
        };
        float side = supportArm == HumanoidArm.LEFT ? 1.0F : -1.0F;
        return transformPoint(weaponTransform, new Vector3f(mainGrip)
                .add(side * FOREGRIP_SIDE, 0.008F, forward));
    }

    /**
     * A copy is transformed because transformPosition writes its result into the vector it is
     * given.
     */
    private static Vector3f transformPoint(PoseStack transform, Vector3fc point) {
        return transform.last().pose().transformPosition(new Vector3f(point));
    }

    /**
     * Rotates -90 degrees about X and 180 degrees about Y, then shifts 1/16 sideways (negative for
     * the left arm), 0.125 along local Y and -0.625 along Z. The weapon transforms are then
     * applied from this frame.
     */
    private static void applyVanillaHeldItemFrame(PoseStack poses, HumanoidArm arm) {
        poses.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poses.mulPose(Axis.YP.rotationDegrees(180.0F));
        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        poses.translate(side / 16.0F, 0.125F, -0.625F);
    }

    /**
     * A half turn about X negates Y and Z, the same mapping minecraftVector performs on vectors.
     */
    private static void orientSource2Character(PoseStack poses) {
        poses.mulPose(new Quaternionf().rotationX(Mth.PI));
    }

    private static Vector3fc sourceUpperToElbow(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? RIGHT_UPPER_TO_ELBOW_SOURCE : LEFT_UPPER_TO_ELBOW_SOURCE;
    }

    private static Vector3fc sourceElbowToHand(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? RIGHT_ELBOW_TO_HAND_SOURCE : LEFT_ELBOW_TO_HAND_SOURCE;
    }

    private static Vector3fc upperToElbow(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? RIGHT_UPPER_TO_ELBOW : LEFT_UPPER_TO_ELBOW;
    }

    private static Vector3fc elbowToHand(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? RIGHT_ELBOW_TO_HAND : LEFT_ELBOW_TO_HAND;
    }

    private static String sideName(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? "right" : "left";
    }

    /** Flips Y and Z to bring a source-space vector into Minecraft's renderer-local basis. */
    private static Vector3fc minecraftVector(Vector3fc source) {
        return new Vector3f(source.x(), -source.y(), -source.z());
    }

    /**
     * Positions are in the layer's pose space; each rotation maps the Minecraft-basis bind segment
     * onto its solved direction.
     */
    private record ArmSolution(
            Vector3fc shoulder,
            Vector3fc elbow,
            Vector3fc hand,
            Quaternionf upperRotation,
            Quaternionf lowerRotation,
            Quaternionf handRotation) {
    }
}
