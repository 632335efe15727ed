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
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Skin-aware first-person hands rendered at fixed weapon-specific grip anchors.
 */
public final class GunHandsRenderer {
    /**
     * Palm anchors are computed once from the same camera pose used at render time, so scaling and
     * grip placement pivot on the point where the vanilla arm's palm ends up.
     */
    private static final Vector3f RIGHT_PALM_ANCHOR = calculateVanillaPalmAnchor(HumanoidArm.RIGHT);
    private static final Vector3f LEFT_PALM_ANCHOR = calculateVanillaPalmAnchor(HumanoidArm.LEFT);

    private GunHandsRenderer() {}

    /**
     * Legacy mode draws only the main-hand arm, while the other mode also draws a support hand on
     * the opposite side.
     */
    public static void render(AbstractClientPlayer player, GunDefinition gun, float partialTick,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        if (handsUnavailable(player)) {
            return;
        }
        // The gun with id "elite" gets no hands from this path, so its hands come only from
        // renderDualHand or not at all.
        if (gun.id().equals("elite")) {
            return;
        }

        HumanoidArm gripArm = player.getMainArm();
        if (TacticalArsenalClientConfig.handRenderMode() == HandRenderMode.LEGACY_2_2) {
            renderLegacyGripHand(player, gripArm, partialTick, poses, collector, light);
            return;
        }

        renderCs2GripHand(player, gripArm, partialTick, poses, collector, light);
        // The support hand's grip target is computed relative to the main arm, which is why the
        // opposite of the support arm is passed on.
        renderCs2SupportHand(player, gripArm.getOpposite(), gun, partialTick, poses, collector, light);
    }

    /**
     * Renders one hand of a dual-wielded pair using the dual-wield hand transform.
     */
    public static void renderDualHand(AbstractClientPlayer player, HumanoidArm arm, float partialTick,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        if (handsUnavailable(player)) {
            return;
        }
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.dualWieldHandTransform(arm, partialTick));
        if (TacticalArsenalClientConfig.handRenderMode() == HandRenderMode.LEGACY_2_2) {
            // side is +1 for the right arm and -1 for the left, so the offsets and the Y and Z
            // rotations mirror for the left hand while X stays the same.
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            poses.translate(-side * 0.34F, 0.04F, 0.10F);
            poses.mulPose(Axis.XP.rotationDegrees(-12.0F));
            poses.mulPose(Axis.YP.rotationDegrees(-side * 4.0F));
            poses.mulPose(Axis.ZP.rotationDegrees(-side * 7.0F));
            // Scaling must come after the grip offsets and rotations so that the hand shrinks or
            // grows around its palm, not around the camera origin.
            scaleLegacyArmAroundPalm(poses, arm);
            renderVanillaArm(player, arm, poses, collector, light);
        } else {
            renderArmAtGrip(player, arm, dualGripTarget(arm), -12.0F, -4.0F, -7.0F, poses, collector, light);
        }
        poses.popPose();
    }

    public static void renderIdleGripHand(AbstractClientPlayer player, HumanoidArm arm, PoseStack poses,
            SubmitNodeCollector collector, int light) {
        if (handsUnavailable(player)) {
            return;
        }
        poses.pushPose();
        renderArmAtGrip(player, arm, primaryGripTarget(arm), -8.0F, -7.0F, -8.0F, poses, collector, light);
        poses.popPose();
    }

    /**
     * A hand scale of zero or below is treated like hidden hands, so the later scale calls never
     * collapse or invert the arm.
     */
    private static boolean handsUnavailable(AbstractClientPlayer player) {
        return player.isInvisible()
                || TacticalArsenalClientConfig.hideHands()
                || TacticalArsenalClientConfig.handScale() <= 0.0F;
    }

    private static void renderLegacyGripHand(AbstractClientPlayer player, HumanoidArm arm,
            float partialTick, PoseStack poses, SubmitNodeCollector collector, int light) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.RIGHT_HAND, partialTick));
        poses.translate(-side * 0.055F, 0.055F, 0.09F);
        poses.mulPose(Axis.XP.rotationDegrees(-8.0F));
        poses.mulPose(Axis.YP.rotationDegrees(-side * 7.0F));
        poses.mulPose(Axis.ZP.rotationDegrees(-side * 8.0F));
        scaleLegacyArmAroundPalm(poses, arm);
        renderVanillaArm(player, arm, poses, collector, light);
        poses.popPose();
    }

    private static void renderCs2GripHand(AbstractClientPlayer player, HumanoidArm arm, float partialTick,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        poses.pushPose();
        // Bone.RIGHT_HAND always drives the grip hand; when the main arm is left, its transform is
        // mirrored instead of reading a separate bone.
        apply(poses, mirroredHandTransform(Bone.RIGHT_HAND, player.getMainArm(), partialTick));
        renderArmAtGrip(player, arm, primaryGripTarget(arm), -8.0F, -7.0F, -8.0F, poses, collector, light);
        poses.popPose();
    }

    private static void renderCs2SupportHand(AbstractClientPlayer player, HumanoidArm arm, GunDefinition gun,
            float partialTick, PoseStack poses, SubmitNodeCollector collector, int light) {
        // Pistols and SMGs use steeper support-arm angles because their support grip sits close to
        // the main hand.
        boolean compact = switch (gun.category()) {
            case PISTOL, SMG -> true;
            default -> false;
        };
        poses.pushPose();
        apply(poses, mirroredHandTransform(Bone.LEFT_HAND, player.getMainArm(), partialTick));
        // Passing arm.getOpposite() gives the main arm, because supportGripTarget builds its
        // offset from the main hand's grip.
        renderArmAtGrip(player, arm, supportGripTarget(gun, arm.getOpposite()),
                compact ? -17.0F : -12.0F, compact ? -24.0F : -17.0F, compact ? -15.0F : -17.0F,
                poses, collector, light);
        poses.popPose();
    }

    /**
     * Mirroring across the X axis negates the x translation and the quaternion's y and z parts,
     * while x and w stay the same. That reflects a rotation through the YZ plane, and scale stays
     * unchanged.
     */
    private static Transform mirroredHandTransform(Bone bone, HumanoidArm mainArm, float partialTick) {
        Transform transform = GunAnimationEngine.INSTANCE.boneTransform(bone, partialTick);
        if (mainArm == HumanoidArm.RIGHT) {
            return transform;
        }
        return new Transform(
                new Vector3f(-transform.translation().x(), transform.translation().y(), transform.translation().z()),
                new Quaternionf(transform.rotation().x(), -transform.rotation().y(),
                        -transform.rotation().z(), transform.rotation().w()),
                transform.scale());
    }

    /**
     * Grip position of the main hand in first-person camera space.
     */
    private static Vector3f primaryGripTarget(HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return new Vector3f(side * 0.48F, -0.365F, -0.642F);
    }

    private static Vector3f dualGripTarget(HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return new Vector3f(side * 0.30F, -0.34F, -0.74F);
    }

    private static Vector3f supportGripTarget(GunDefinition gun, HumanoidArm mainArm) {
        Vector3fc grip = Cs2MeshManager.gripAnchor(gun.id());
        Vector3fc muzzle = Cs2MeshManager.muzzleAnchor(gun.id());
        if (grip != null && muzzle != null) {
            // The switch covers every category with no default, so adding a WeaponCategory
            // constant fails to compile until a distance is added here.
            float distance = switch (gun.category()) {
                case PISTOL -> 0.045F;
                case SMG -> 0.15F;
                case RIFLE -> 0.23F;
                case SNIPER_RIFLE -> 0.27F;
                case SHOTGUN -> 0.28F;
                case MACHINE_GUN -> 0.25F;
            };
            // Clamped to at least 0.001 so that a muzzle at or behind the grip in z does not
            // divide by zero or flip the sign.
            float forwardSpan = Math.max(0.001F, muzzle.z() - grip.z());
            // The support hand sits at a fraction of the grip-to-muzzle line. For example, a rifle
            // with a 0.5 span gives 0.23 / 0.5 = 0.46, and a very long span still places it at
            // least 8% along the line.
            float fraction = Mth.clamp(distance / forwardSpan, 0.08F, 0.55F);
            Vector3f rawOffset = new Vector3f(muzzle).sub(grip).mul(fraction);
            // The hand is dropped slightly below the barrel line, less for pistols, so it sits
            // under the gun rather than inside it.
            rawOffset.y -= gun.category() == WeaponCategory.PISTOL ? 0.015F : 0.035F;

            rawOffset.mul(0.95F);
            // The mesh-space offset is tilted and then turned about 180 degrees plus or minus 35
            // degrees, which brings it into the camera-space frame of primaryGripTarget. The
            // 35-degree yaw mirrors with the main arm.
            rawOffset.rotateX((float) Math.toRadians(-14.0));
            float side = mainArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            rawOffset.rotateY((float) Math.toRadians(180.0F + side * 35.0F));
            return rawOffset.add(primaryGripTarget(mainArm));
        }

        // Without mesh anchors, the support hand falls back to a fixed offset from the main grip:
        // 72% of its sideways distance, slightly higher, and 0.15 further forward.
        Vector3f target = primaryGripTarget(mainArm);
        target.x *= 0.72F;
        target.y += 0.055F;
        target.z -= 0.15F;
        return target;
    }

    /**
     * The order is: move to the target, rotate, scale, then shift by the negative palm anchor. The
     * vanilla arm pose inside renderVanillaArm then lands its palm on the target regardless of
     * scale.
     */
    private static void renderArmAtGrip(AbstractClientPlayer player, HumanoidArm arm, Vector3f target,
            float xRot, float yRot, float zRot, PoseStack poses, SubmitNodeCollector collector, int light) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        Vector3f palm = palmAnchor(arm);
        poses.translate(target.x, target.y, target.z);
        poses.mulPose(Axis.XP.rotationDegrees(xRot));
        poses.mulPose(Axis.YP.rotationDegrees(side * yRot));
        poses.mulPose(Axis.ZP.rotationDegrees(side * zRot));
        float scale = TacticalArsenalClientConfig.handScale();
        poses.scale(scale, scale, scale);

        // Keep the palm at the grip position so scaling the hand does not
        // pull it away from the weapon.
        poses.translate(-palm.x, -palm.y, -palm.z);
        renderVanillaArm(player, arm, poses, collector, light);
    }

    /**
     * Translate, scale, translate back is a scale pivoted on the palm, so the palm point stays
     * fixed while the arm resizes.
     */
    private static void scaleLegacyArmAroundPalm(PoseStack poses, HumanoidArm arm) {
        float scale = TacticalArsenalClientConfig.handScale();
        Vector3f palm = palmAnchor(arm);
        poses.translate(palm.x, palm.y, palm.z);
        poses.scale(scale, scale, scale);
        poses.translate(-palm.x, -palm.y, -palm.z);
    }

    private static Vector3f palmAnchor(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? RIGHT_PALM_ANCHOR : LEFT_PALM_ANCHOR;
    }

    /**
     * This appends the vanilla first-person arm pose to the current stack, so the caller must have
     * pushed a pose it will pop.
     */
    private static void renderVanillaArm(AbstractClientPlayer player, HumanoidArm arm, PoseStack poses,
            SubmitNodeCollector collector, int light) {
        boolean right = arm == HumanoidArm.RIGHT;
        applyVanillaArmCameraPose(poses, arm);

        AvatarRenderer<AbstractClientPlayer> renderer = Minecraft.getInstance()
                .getEntityRenderDispatcher().getPlayerRenderer(player);
        Identifier skin = player.getSkin().body().texturePath();
        if (right) {
            // The sleeve layer follows the player's own skin-customization setting for each arm.
            renderer.renderRightHand(poses, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            renderer.renderLeftHand(poses, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
    }

    /**
     * Mirrors vanilla ItemInHandRenderer's first-person arm layout, including its
     * 5.6-pixel side translation.
     */
    private static void applyVanillaArmCameraPose(PoseStack poses, HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // These steps must stay identical to the vanilla layout. calculateVanillaPalmAnchor
        // replays them, and any drift moves the palm away from the grip.
        poses.translate(side * 0.64000005F, -0.6F, -0.71999997F);
        poses.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        poses.translate(side * -1.0F, 3.6F, 3.5F);
        poses.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
        poses.mulPose(Axis.XP.rotationDegrees(200.0F));
        poses.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
        poses.translate(side * 5.6F, 0.0F, 0.0F);
    }

    private static Vector3f calculateVanillaPalmAnchor(HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // A fresh PoseStack starts at identity, so the result is the palm position in camera space
        // with no animation or scale applied.
        PoseStack poses = new PoseStack();
        applyVanillaArmCameraPose(poses, arm);
        // Mirror ArmedModel#translateToHand, then approximate the palm's slant.
        poses.translate(-side * 5.0F / 16.0F, 0.125F, 0.0F);
        poses.mulPose(new Quaternionf().rotationZ(side * 0.1F));
        // The local point is 1/16 toward the body and half a block down the arm, which is taken as
        // the palm before it is transformed to camera space.
        return poses.last().pose().transformPosition(new Vector3f(-side / 16.0F, 0.5F, 0.0F));
    }

    private static void apply(PoseStack poses, Transform transform) {
        poses.translate(transform.translation().x(), transform.translation().y(), transform.translation().z());
        poses.mulPose(new Quaternionf(transform.rotation()));
        poses.scale(transform.scale().x(), transform.scale().y(), transform.scale().z());
    }
}
