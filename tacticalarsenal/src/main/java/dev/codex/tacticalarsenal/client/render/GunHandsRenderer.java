/*
 * Draws the player's own skinned arm in the first-person view so that its palm lands on a gun or
 * knife grip point. Each public entry point first checks handsUnavailable, then pushes a pose, may
 * apply an animation or roll transform, and calls renderArmAtGrip. renderArmAtGrip rotates about
 * the target and offsets by a palm anchor computed under the same camera pose that
 * renderVanillaArm applies. Grip targets are fixed camera-space points mirrored by arm side, while
 * the support hand derives its point from the gun mesh's grip and muzzle anchors.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.client.animation.Bone;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.client.animation.Transform;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class GunHandsRenderer {
    private GunHandsRenderer() {
    }

    /**
     * Draws the main-hand grip arm and, depending on the configured hand mode, the support arm: in
     * LEGACY_2_2 mode the support arm appears only while the animation engine reports a reload,
     * and in any other mode both arms are drawn.
     */
    public static void render(
            AbstractClientPlayer player,
            GunDefinition gun,
            float partialTick,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        // The "elite" gun gets no hands from this method.
        if (handsUnavailable(player) || gun.id().equals("elite")) {
            return;
        }

        HumanoidArm mainArm = player.getMainArm();

        if (TacticalArsenalClientConfig.handRenderMode() == HandRenderMode.LEGACY_2_2) {
            renderCs2GripHand(player, mainArm, partialTick, poseStack, collector, packedLight);
            if (GunAnimationEngine.INSTANCE.isReloading()) {
                renderCs2SupportHand(
                        player,
                        mainArm.getOpposite(),
                        gun,
                        partialTick,
                        poseStack,
                        collector,
                        packedLight
                );
            }
            return;
        }

        renderCs2GripHand(player, mainArm, partialTick, poseStack, collector, packedLight);
        renderCs2SupportHand(
                player,
                mainArm.getOpposite(),
                gun,
                partialTick,
                poseStack,
                collector,
                packedLight
        );
    }

    /**
     * Draws one arm for dual wielding: the engine's per-side dual-wield transform is applied
     * first, then the arm is posed at dualGripTarget, which sits nearer the centre and further
     * forward than the primary grip (x 0.30 against 0.48, z -0.74 against -0.642).
     */
    public static void renderDualHand(
            AbstractClientPlayer player,
            HumanoidArm side,
            float partialTick,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        if (handsUnavailable(player)) {
            return;
        }

        // Push and pop keep the animation and grip transforms from leaking into the caller's pose
        // stack.
        poseStack.pushPose();
        apply(
                poseStack,
                GunAnimationEngine.INSTANCE.dualWieldHandTransform(side, partialTick)
        );
        renderArmAtGrip(
                player,
                side,
                dualGripTarget(side),
                30.0F,
                -4.0F,
                60.0F,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
    }

    /**
     * Uses the same grip point and angles as renderCs2GripHand but applies no animation transform,
     * so the arm stays still.
     */
    public static void renderIdleGripHand(
            AbstractClientPlayer player,
            HumanoidArm side,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        if (handsUnavailable(player)) {
            return;
        }
        poseStack.pushPose();
        renderArmAtGrip(
                player,
                side,
                primaryGripTarget(side),
                -8.0F,
                -7.0F,
                -8.0F,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
    }

    /**
     * Rolls the arm about the knife grip point before posing it there, using the same side-signed
     * roll as applyKnifeViewmodelTransform, except for the karambit, whose arm keeps zero roll
     * while its model rolls -100 degrees.
     */
    public static void renderKnifeHand(
            AbstractClientPlayer player,
            String knifeId,
            HumanoidArm mainArm,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        if (handsUnavailable(player)) {
            return;
        }

        Vector3f target = knifeGripTarget(knifeId, mainArm);
        float side = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;

        poseStack.pushPose();
        // Translating to the target, rotating and translating back makes the roll pivot on the
        // grip point rather than on the camera origin.
        poseStack.translate(target.x, target.y, target.z);
        float handRoll = knifeId.equals("karambit") ? 0.0f : knifeViewmodelRoll(knifeId);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * handRoll));
        poseStack.translate(-target.x, -target.y, -target.z);

        renderArmAtGrip(
                player,
                mainArm,
                target,
                45.0F,
                0.0F,
                105.0F,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
    }

    /**
     * Moves a knife model from its legacy grip point to the current one. The last translate brings
     * sourceGrip to the origin, scale and the side-signed roll act there, and the first translate
     * puts that point at targetGrip. A right-handed butterfly is scaled by 1.61 and rolled 35
     * degrees, and for a left hand the roll becomes -35.
     */
    public static void applyKnifeViewmodelTransform(String knifeId, HumanoidArm mainArm, PoseStack poseStack) {
        Vector3f sourceGrip = legacyKnifeGripTarget(mainArm);
        Vector3f targetGrip = knifeGripTarget(knifeId, mainArm);
        float side = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        float scale = knifeViewmodelScale(knifeId);
        poseStack.translate(targetGrip.x, targetGrip.y, targetGrip.z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * knifeViewmodelRoll(knifeId)));
        poseStack.scale(scale, scale, scale);
        poseStack.translate(-sourceGrip.x, -sourceGrip.y, -sourceGrip.z);
    }

    /**
     * Fixed per-arm points where knife models hold their grip before applyKnifeViewmodelTransform
     * remaps them.
     */
    private static Vector3f legacyKnifeGripTarget(HumanoidArm mainArm) {
        return mainArm == HumanoidArm.RIGHT
                ? new Vector3f(0.070625f, 0.047506f, 0.015122f)
                : new Vector3f(-0.070625f, 0.144501f, 0.223103f);
    }

    /**
     * A right arm gives (-0.13, 0.22, -0.025), and a left arm flips x to 0.13.
     */
    private static Vector3f knifeGripTarget(String knifeId, HumanoidArm mainArm) {
        float side = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        return new Vector3f(-side * 0.130000f, 0.220000f, -0.025000f);
    }

    /**
     * Unknown knife ids fall back to scale 1.40.
     */
    private static float knifeViewmodelScale(String knifeId) {
        return switch (knifeId) {
            case "karambit" -> 2.17f;
            case "butterfly" -> 1.61f;
            default -> 1.40f;
        };
    }

    /**
     * Roll in degrees around Z; the callers sign it by arm side, and unknown ids use 8.
     */
    private static float knifeViewmodelRoll(String knifeId) {
        return switch (knifeId) {
            case "butterfly" -> 35.0f;
            case "karambit" -> -100.0f;
            default -> 8.0f;
        };
    }

    /**
     * Arms are skipped for invisible players, when the config hides hands, or when the hand scale
     * is zero or negative, because that scale multiplies both the arm part's pose and the palm
     * anchor.
     */
    private static boolean handsUnavailable(AbstractClientPlayer player) {
        return player.isInvisible()
                || TacticalArsenalClientConfig.hideHands()
                || TacticalArsenalClientConfig.handScale() <= 0.0F;
    }

    /**
     * Applies the animated RIGHT_HAND bone, mirrored for a left main arm, and then poses the arm
     * at the primary grip point with pitch -8, outward -7 and roll -8 degrees.
     */
    private static void renderCs2GripHand(
            AbstractClientPlayer player,
            HumanoidArm side,
            float partialTick,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        poseStack.pushPose();
        apply(
                poseStack,
                mirroredHandTransform(Bone.RIGHT_HAND, player.getMainArm(), partialTick)
        );
        renderArmAtGrip(
                player,
                side,
                primaryGripTarget(side),
                -8.0F,
                -7.0F,
                -8.0F,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
    }

    /**
     * Draws the arm opposite the main arm. Pistols and SMGs get tighter angles than other
     * categories, and the LEFT_HAND bone is mirrored by the main arm. The grip point is computed
     * relative to the main arm, which is why side is flipped back before supportGripTarget.
     */
    private static void renderCs2SupportHand(
            AbstractClientPlayer player,
            HumanoidArm side,
            GunDefinition gun,
            float partialTick,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        boolean compact = switch (gun.category()) {
            case PISTOL, SMG -> true;
            default -> false;
        };

        poseStack.pushPose();
        apply(
                poseStack,
                mirroredHandTransform(Bone.LEFT_HAND, player.getMainArm(), partialTick)
        );
        renderArmAtGrip(
                player,
                side,
                supportGripTarget(gun, side.getOpposite()),
                compact ? -17.0F : -12.0F,
                compact ? -24.0F : -17.0F,
                compact ? -15.0F : -17.0F,
                poseStack,
                collector,
                packedLight
        );
        poseStack.popPose();
    }

    /**
     * For a right main arm the engine's transform is used as it is. Otherwise it is reflected
     * across the x = 0 plane: x translation is negated, along with the quaternion's y and z
     * components, which reverses rotations around those axes and keeps rotation around x.
     */
    private static Transform mirroredHandTransform(
            Bone bone,
            HumanoidArm activeHand,
            float partialTick
    ) {
        Transform transform = GunAnimationEngine.INSTANCE.boneTransform(bone, partialTick);
        if (activeHand == HumanoidArm.RIGHT) {
            return transform;
        }
        Vector3fc translation = transform.translation();
        Quaternionfc rotation = transform.rotation();
        return new Transform(
                new Vector3f(-translation.x(), translation.y(), translation.z()),
                new Quaternionf(rotation.x(), -rotation.y(), -rotation.z(), rotation.w()),
                transform.scale()
        );
    }

    private static Vector3f primaryGripTarget(HumanoidArm side) {
        // Main-hand grip point in viewmodel camera space, mirrored for the left arm.
        float arm = side == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        return new Vector3f(arm * 0.480000f, -0.365000f, -0.642000f);
    }

    /**
     * Dual-wield grip point, mirrored in x for the left arm.
     */
    private static Vector3f dualGripTarget(HumanoidArm side) {
        float arm = side == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        return new Vector3f(arm * 0.300000f, -0.340000f, -0.740000f);
    }

    /**
     * Places the support hand along the gun from its grip anchor toward its muzzle anchor, then
     * turns that offset into viewmodel space around the main-hand grip.
     */
    private static Vector3f supportGripTarget(GunDefinition gun, HumanoidArm mainArm) {
        Vector3fc grip = Cs2MeshManager.gripAnchor(gun.id());
        Vector3fc muzzle = Cs2MeshManager.muzzleAnchor(gun.id());
        // Without both mesh anchors, the primary grip is moved inward, up and forward instead: a
        // right arm gives (0.3456, -0.31, -0.792).
        if (grip == null || muzzle == null) {
            Vector3f fallback = primaryGripTarget(mainArm);
            fallback.x *= 0.72f;
            fallback.y += 0.055f;
            fallback.z -= 0.150f;
            return fallback;
        }

        // Place the support hand a category-dependent distance from the grip
        // toward the muzzle.
        float forwardDistance = switch (gun.category()) {
            case PISTOL -> 0.045f;
            case SMG -> 0.15f;
            case RIFLE -> 0.23f;
            case SNIPER_RIFLE -> 0.270f;
            case SHOTGUN -> 0.280f;
            case MACHINE_GUN -> 0.250f;
        };
        // The max guards the division: if the muzzle is not ahead of the grip along z, the length
        // becomes 0.001 and the fraction clamps to 0.55. For example, a rifle whose muzzle is 0.5
        // ahead gives 0.23 / 0.5 = 0.46, which is inside 0.08 to 0.55.
        float modelLength = Math.max(0.001f, muzzle.z() - grip.z());
        float fraction = Mth.clamp(forwardDistance / modelLength, 0.080f, 0.550f);
        // The whole grip-to-muzzle vector is scaled, so the muzzle's x and y offsets also shift
        // the hand, which is then dropped by 0.015 for pistols or 0.035 for other guns.
        Vector3f rawHandle = new Vector3f(muzzle).sub(grip).mul(fraction);
        rawHandle.y -= gun.category() == WeaponCategory.PISTOL
                ? 0.015f
                : 0.035f;
        // Scale the offset, then rotate it from model axes into the viewmodel
        // axes relative to the main-hand grip.
        rawHandle.mul(0.950f);
        rawHandle.rotateX((float) Math.toRadians(-14.0));
        float side = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        // The Y rotation is 215 degrees for a right main arm and 145 for a left one, so the offset
        // is mirrored per side.
        rawHandle.rotateY((float) Math.toRadians(180.0f + side * 35.0f));
        rawHandle.add(primaryGripTarget(mainArm));
        return rawHandle;
    }

    /**
     * Uses the configured hand scale as the arm thickness.
     */
    private static void renderArmAtGrip(
            AbstractClientPlayer player,
            HumanoidArm side,
            Vector3f target,
            float pitchDegrees,
            float outwardDegrees,
            float rollDegrees,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        renderArmAtGrip(
                player,
                side,
                target,
                pitchDegrees,
                outwardDegrees,
                rollDegrees,
                TacticalArsenalClientConfig.handScale(),
                poseStack,
                collector,
                packedLight
        );
    }

    /**
     * Places the arm so its palm tip sits on target. The palm anchor comes from the same camera
     * pose that renderVanillaArm applies, so translating by its negation moves that palm point to
     * the rotated frame's origin, which is at target. Pitch is used as given, while the outward
     * and roll angles are signed by arm side, so the left arm mirrors the right.
     */
    private static void renderArmAtGrip(
            AbstractClientPlayer player,
            HumanoidArm side,
            Vector3f target,
            float pitchDegrees,
            float outwardDegrees,
            float rollDegrees,
            float thickness,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        float arm = side == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        // Anchor to the palm tip of the first-person arm.
        Vector3f handAnchor = palmAnchor(player, side, thickness);

        poseStack.translate(target.x, target.y, target.z);
        // The rotations run X, then Y, then Z about the target, and a different order would give a
        // different arm orientation.
        poseStack.mulPose(Axis.XP.rotationDegrees(pitchDegrees));
        poseStack.mulPose(Axis.YP.rotationDegrees(arm * outwardDegrees));
        poseStack.mulPose(Axis.ZP.rotationDegrees(arm * rollDegrees));
        poseStack.translate(-handAnchor.x, -handAnchor.y, -handAnchor.z);

        renderVanillaArm(player, side, thickness, poseStack, collector, packedLight);
    }

    /**
     * Slim skins use a narrower sideways palm offset than classic skins.
     */
    private static Vector3f palmAnchor(
            AbstractClientPlayer player,
            HumanoidArm arm,
            float thickness
    ) {
        return calculateVanillaPalmAnchor(
                arm,
                thickness,
                player.getSkin().model() == PlayerModelType.SLIM
        );
    }

    /**
     * Draws the vanilla first-person arm with the player's skin and sleeve layer, scaling the arm
     * part's initial pose by thickness only for the length of this call.
     */
    private static void renderVanillaArm(
            AbstractClientPlayer player,
            HumanoidArm side,
            float thickness,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight
    ) {
        boolean right = side == HumanoidArm.RIGHT;
        applyVanillaArmCameraPose(poseStack, side);

        AvatarRenderer<AbstractClientPlayer> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(player);
        PlayerModel model = renderer.getModel();
        ModelPart arm = right ? model.rightArm : model.leftArm;
        PartPose originalPose = arm.getInitialPose();
        arm.setInitialPose(new PartPose(
                originalPose.x(), originalPose.y(), originalPose.z(),
                originalPose.xRot(), originalPose.yRot(), originalPose.zRot(),
                originalPose.xScale() * thickness,
                originalPose.yScale() * thickness,
                originalPose.zScale() * thickness
        ));
        Identifier skin = player.getSkin().body().texturePath();
        // The finally block restores the original pose, so the scaled pose does not stay on the
        // model after this call, even if rendering throws.
        try {
            if (right) {
                renderer.renderRightHand(
                        poseStack,
                        collector,
                        packedLight,
                        skin,
                        player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE)
                );
            } else {
                renderer.renderLeftHand(
                        poseStack,
                        collector,
                        packedLight,
                        skin,
                        player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE)
                );
            }
        } finally {
            arm.setInitialPose(originalPose);
        }
    }

    /**
     * renderVanillaArm and calculateVanillaPalmAnchor both use this pose, so any change here moves
     * the mesh and the anchor together.
     */
    private static void applyVanillaArmCameraPose(PoseStack poseStack, HumanoidArm side) {
        // Fixed camera-space pose that places the vanilla arm mesh in view.
        float arm = side == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        poseStack.translate(arm * 0.64000005f, -0.6f, -0.71999997f);
        poseStack.mulPose(Axis.YP.rotationDegrees(arm * 45.0f));
        poseStack.translate(arm * -1.0f, 3.6f, 3.5f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(arm * 120.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(arm * -135.0f));
        poseStack.translate(arm * 5.6f, 0.0f, 0.0f);
    }

    /**
     * Replays the camera pose on a fresh PoseStack and transforms a point at the end of the arm to
     * get the palm position in that frame. sourceX is -arm/16 for classic skins and half that for
     * slim ones.
     */
    private static Vector3f calculateVanillaPalmAnchor(HumanoidArm side, float thickness, boolean slim) {
        float arm = side == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        PoseStack poseStack = new PoseStack();
        applyVanillaArmCameraPose(poseStack, side);

        // Apply the arm part's offset and rotation and the thickness scale, then
        // take the palm tip point of the arm mesh.
        poseStack.translate(-arm * 5.0f / 16.0f, 0.125f, 0.0f);
        poseStack.mulPose(new Quaternionf().rotationZ(arm * 0.1f));
        poseStack.scale(thickness, thickness, thickness);

        float sourceX = slim ? -arm / 32.0f : -arm / 16.0f;
        return poseStack.last().pose().transformPosition(new Vector3f(sourceX, 0.5f, 0.0f));
    }

    /**
     * Applies a Transform as translation, then rotation, then scale, so rotation and scale act
     * about the translated origin. The rotation is copied into a new Quaternionf before use.
     */
    private static void apply(PoseStack poseStack, Transform transform) {
        poseStack.translate(
                transform.translation().x(),
                transform.translation().y(),
                transform.translation().z()
        );
        poseStack.mulPose(new Quaternionf(transform.rotation()));
        poseStack.scale(
                transform.scale().x(),
                transform.scale().y(),
                transform.scale().z()
        );
    }
}
