/*
 * Draws a gun in first person: the hands through GunHandsRenderer, then the weapon, either as an
 * imported mesh from Cs2MeshManager or as three item stacks that differ only in their item model.
 * Every draw first applies the animation root transform from GunAnimationEngine, then per-part
 * bone transforms, inside matched push/pop pairs so the caller's PoseStack is left as it was
 * received. The "elite" weapon is drawn as two pistols, one per arm. The same pose chain is
 * replayed on a fresh PoseStack to find the muzzle point, and grip targets are computed in view
 * space.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.client.animation.Bone;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.client.animation.Transform;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class GunViewmodelRenderer {
    /**
     * Imported meshes move their action bone by a tenth of the animated translation, with Z
     * negated (see applyImportedAction).
     */
    private static final float IMPORTED_ACTION_TRANSLATION_SCALE = 0.1F;
    /**
     * Grip point for the firing hand in view space; X is mirrored by arm, so a left main arm puts
     * it at x = -0.48.
     */
    private static final float PRIMARY_GRIP_X = 0.48F;
    private static final float PRIMARY_GRIP_Y = -0.365F;
    private static final float PRIMARY_GRIP_Z = -0.642F;
    /**
     * Grip point for each hand when dual-wielding, mirrored by arm the same way.
     */
    private static final float DUAL_GRIP_X = 0.30F;
    private static final float DUAL_GRIP_Y = -0.34F;
    private static final float DUAL_GRIP_Z = -0.74F;
    /**
     * Shared by applyImportedWeaponPose and supportGripTarget; yaw is applied as 180 + side * 35,
     * so 215 degrees for the right arm and 145 for the left.
     */
    private static final float IMPORTED_WEAPON_SCALE = 0.95F;
    private static final float IMPORTED_WEAPON_PITCH = -14.0F;
    private static final float IMPORTED_WEAPON_YAW = 35.0F;
    /**
     * Part stacks per gun item, built on first render by createParts and reused on every later
     * frame; entries are never removed.
     */
    private static final Map<GunItem, PartStacks> PARTS = new HashMap<>();

    private GunViewmodelRenderer() {
    }

    /**
     * Draws the main-hand viewmodel: hands first under the root transform, then either the
     * dual-pistol path, the imported mesh path, or the item-stack path.
     */
    public static void render(
            ItemInHandRenderer itemRenderer,
            AbstractClientPlayer player,
            ItemStack original,
            float partialTick,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        if (!(original.getItem() instanceof GunItem gun)) {
            return;
        }
        // Scoped weapons that ask for it draw nothing, not even the hands, while the scope overlay
        // is showing.
        if (gun.definition().hideViewmodelWhenZoomed()
                && GunClientController.isScopeOverlayActive(partialTick)) {
            return;
        }
        PartStacks parts = PARTS.computeIfAbsent(gun, GunViewmodelRenderer::createParts);
        Transform rootTransform = GunAnimationEngine.INSTANCE.rootTransform(partialTick);
        // The hands get their own push/pop so the weapon pass below starts again from the caller's
        // pose and re-applies the root transform itself.
        poses.pushPose();
        apply(poses, rootTransform);
        GunHandsRenderer.render(player, gun.definition(), partialTick, poses, collector, light);
        poses.popPose();
        // renderDualBerettas returns true on both of its paths, so for "elite" the single-weapon
        // code below is never reached.
        if (gun.definition().id().equals("elite")
                && renderDualBerettas(player, gun, parts, rootTransform, partialTick, poses, collector,
                itemRenderer, light)) {
            return;
        }
        String weaponId = gun.definition().id();
        poses.pushPose();
        apply(poses, rootTransform);
        // Imported path: the body is drawn at the grip pose, then the magazine and the action each
        // get a nested pose so one bone's transform does not carry into the other part.
        if (Cs2MeshManager.hasMesh(weaponId)) {
            applyImportedWeaponPose(poses, weaponId, player.getMainArm());
            Cs2MeshManager.submitPart(weaponId, Cs2MeshManager.MeshPart.BODY, poses, collector, light);
            poses.pushPose();
            // The revolver's cylinder stays attached to the body.
            if (!weaponId.equals("revolver")) {
                apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.MAGAZINE, partialTick));
            }
            Cs2MeshManager.submitPart(weaponId, Cs2MeshManager.MeshPart.MAGAZINE, poses, collector, light);
            poses.popPose();
            poses.pushPose();
            // The action bone goes through applyImportedAction rather than apply, because imported
            // meshes need the scaled, Z-flipped translation.
            applyImportedAction(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.ACTION, partialTick));
            Cs2MeshManager.submitPart(weaponId, Cs2MeshManager.MeshPart.ACTION, poses, collector, light);
            poses.popPose();
            // Closes the push made before the hasMesh check.
            poses.popPose();
            return;
        }
        // Fixed offset for the item-model path; every part uses the right-hand display context
        // whichever arm is main.
        poses.translate(0.37F, -0.34F, -0.58F);
        itemRenderer.renderItem(player, parts.body, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.MAGAZINE, partialTick));
        itemRenderer.renderItem(player, parts.magazine, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.popPose();
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.ACTION, partialTick));
        itemRenderer.renderItem(player, parts.action, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.popPose();
        poses.popPose();
    }

    /**
     * Draws an off-hand gun with no root or bone animation. With an imported mesh it draws the
     * idle grip hand and the whole mesh at the opposite arm's grip pose; otherwise the original
     * stack goes through vanilla item rendering with the display context matching that arm.
     */
    public static void renderOffhand(
            ItemInHandRenderer itemRenderer,
            AbstractClientPlayer player,
            ItemStack original,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        if (!(original.getItem() instanceof GunItem gun)) {
            return;
        }
        String weaponId = gun.definition().id();
        HumanoidArm arm = player.getMainArm().getOpposite();
        if (Cs2MeshManager.hasMesh(weaponId)) {
            poses.pushPose();
            GunHandsRenderer.renderIdleGripHand(player, arm, poses, collector, light);
            applyImportedWeaponPose(poses, weaponId, arm);
            Cs2MeshManager.submit(weaponId, poses, collector, light);
            poses.popPose();
            return;
        }
        itemRenderer.renderItem(
                player,
                original,
                arm == HumanoidArm.RIGHT
                        ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                poses,
                collector,
                light
        );
    }

    /**
     * Draws both pistols and always returns true, so the caller skips its single-weapon path. With
     * an imported mesh each arm gets its own half; otherwise renderFallbackBerettaPair is used.
     */
    private static boolean renderDualBerettas(
            AbstractClientPlayer player,
            GunItem gun,
            PartStacks parts,
            Transform rootTransform,
            float partialTick,
            PoseStack poses,
            SubmitNodeCollector collector,
            ItemInHandRenderer itemRenderer,
            int light
    ) {
        String weaponId = gun.definition().id();
        if (Cs2MeshManager.hasMesh(weaponId)) {
            // The main arm is drawn first, then the opposite arm.
            HumanoidArm firstArm = player.getMainArm();
            renderImportedBeretta(player, weaponId, firstArm, rootTransform, partialTick, poses, collector, light);
            renderImportedBeretta(
                    player,
                    weaponId,
                    firstArm.getOpposite(),
                    rootTransform,
                    partialTick,
                    poses,
                    collector,
                    light
            );
            return true;
        }

        renderFallbackBerettaPair(player, parts, rootTransform, partialTick, poses, collector, itemRenderer, light);
        return true;
    }

    private static void renderImportedBeretta(
            AbstractClientPlayer player,
            String weaponId,
            HumanoidArm arm,
            Transform rootTransform,
            float partialTick,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        // Each hand holds one half of the mirrored dual-pistol mesh.
        boolean positiveX = arm == HumanoidArm.LEFT;
        // The outer pose carries the root, per-arm weapon and per-arm fire transforms, so the hand
        // and the pistol recoil together. The inner push keeps the grip pose off the hand.
        poses.pushPose();
        apply(poses, rootTransform);
        apply(poses, GunAnimationEngine.INSTANCE.dualWieldWeaponTransform(arm, partialTick));
        apply(poses, GunAnimationEngine.INSTANCE.dualWieldFireTransform(arm, partialTick));
        GunHandsRenderer.renderDualHand(player, arm, partialTick, poses, collector, light);
        poses.pushPose();
        applyImportedBerettaPose(poses, weaponId, arm, positiveX);
        // Only the half of each part on this arm's side of X is submitted; the left arm takes the
        // positive-X half.
        Cs2MeshManager.submitPartHalf(weaponId, Cs2MeshManager.MeshPart.BODY, positiveX, poses, collector, light);
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.dualWieldBoneTransform(Bone.MAGAZINE, arm, partialTick));
        Cs2MeshManager.submitPartHalf(weaponId, Cs2MeshManager.MeshPart.MAGAZINE, positiveX, poses, collector, light);
        poses.popPose();
        poses.pushPose();
        applyImportedAction(poses, GunAnimationEngine.INSTANCE.dualWieldBoneTransform(Bone.ACTION, arm, partialTick));
        Cs2MeshManager.submitPartHalf(weaponId, Cs2MeshManager.MeshPart.ACTION, positiveX, poses, collector, light);
        poses.popPose();
        poses.popPose();
        poses.popPose();
    }

    /**
     * Returns where the muzzle sits in view space by replaying the imported-mesh pose chain on a
     * fresh PoseStack, with turn bob applied first. Returns null when the weapon has no imported
     * mesh or no muzzle anchor, so item-model guns never get a point.
     */
    static Vector3f firstPersonMuzzle(
            LocalPlayer player,
            GunItem gun,
            int patternIndex,
            float partialTick
    ) {
        String weaponId = gun.definition().id();
        if (!Cs2MeshManager.hasMesh(weaponId)) {
            return null;
        }
        PoseStack poses = new PoseStack();
        applyTurnBob(poses, player, partialTick);
        Transform rootTransform = GunAnimationEngine.INSTANCE.rootTransform(partialTick);
        Vector3fc anchor;
        if (weaponId.equals("elite")) {
            // Dual pistols alternate hands shot by shot.
            HumanoidArm arm = (patternIndex & 1) == 0
                    ? player.getMainArm()
                    : player.getMainArm().getOpposite();
            boolean positiveX = arm == HumanoidArm.LEFT;
            apply(poses, rootTransform);
            apply(poses, GunAnimationEngine.INSTANCE.dualWieldWeaponTransform(arm, partialTick));
            apply(poses, GunAnimationEngine.INSTANCE.dualWieldFireTransform(arm, partialTick));
            applyImportedBerettaPose(poses, weaponId, arm, positiveX);
            // The anchor is looked up for the same half that applyImportedBerettaPose placed.
            anchor = Cs2MeshManager.muzzleAnchor(weaponId, positiveX);
        } else {
            apply(poses, rootTransform);
            applyImportedWeaponPose(poses, weaponId, player.getMainArm());
            anchor = Cs2MeshManager.muzzleAnchor(weaponId);
        }
        if (anchor == null) {
            return null;
        }
        // The anchor is copied into a new vector before transforming, so the Vector3fc returned by
        // muzzleAnchor is not written to.
        return poses.last().pose().transformPosition(new Vector3f(anchor));
    }

    /**
     * Tilts the pose by a tenth of the gap between the interpolated view rotation and the lagging
     * bob rotation. For example, a view pitch of 30 against a bob pitch of 20 gives 1 degree about
     * X. Pitch is applied before yaw.
     */
    private static void applyTurnBob(PoseStack poses, LocalPlayer player, float partialTick) {
        float xBob = Mth.lerp(partialTick, player.xBobO, player.xBob);
        float yBob = Mth.lerp(partialTick, player.yBobO, player.yBob);
        float pitchDegrees = (player.getViewXRot(partialTick) - xBob) * 0.1F;
        float yawDegrees = (player.getViewYRot(partialTick) - yBob) * 0.1F;
        poses.mulPose(new Quaternionf().rotationX((float) Math.toRadians(pitchDegrees)));
        poses.mulPose(new Quaternionf().rotationY((float) Math.toRadians(yawDegrees)));
    }

    /**
     * Returns a new vector on each call, so callers may change it; supportGripTarget and the
     * fallback in applyImportedWeaponPose both rely on that.
     */
    static Vector3f primaryGripTarget(HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return new Vector3f(
                side * PRIMARY_GRIP_X,
                PRIMARY_GRIP_Y,
                PRIMARY_GRIP_Z
        );
    }

    static Vector3f dualGripTarget(HumanoidArm arm) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return new Vector3f(side * DUAL_GRIP_X, DUAL_GRIP_Y, DUAL_GRIP_Z);
    }

    /**
     * Finds where the support hand should hold an imported weapon, as a view-space point.
     */
    static Vector3f supportGripTarget(GunDefinition gun, HumanoidArm mainArm) {
        Vector3fc grip = Cs2MeshManager.gripAnchor(gun.id());
        Vector3fc muzzle = Cs2MeshManager.muzzleAnchor(gun.id());
        // Without both anchors the primary grip is pulled inward, up and forward. For the right
        // arm that gives x = 0.48 * 0.72 = 0.3456, y = -0.365 + 0.055 = -0.31, z = -0.642 - 0.15 =
        // -0.792.
        if (grip == null || muzzle == null) {
            Vector3f target = primaryGripTarget(mainArm);
            target.x *= 0.72F;
            target.y += 0.055F;
            target.z -= 0.15F;
            return target;
        }

        // Distance from the grip toward the muzzle where the support hand sits.
        float spacing = switch (gun.category()) {
            case PISTOL -> 0.045F;
            case SMG -> 0.15F;
            case RIFLE -> 0.23F;
            case SHOTGUN -> 0.28F;
            case SNIPER_RIFLE -> 0.27F;
            case MACHINE_GUN -> 0.25F;
        };
        // The span is floored at 0.001 so a muzzle level with or behind the grip cannot cause
        // division by zero or a negative fraction. For a rifle over a span of 0.8 the fraction is
        // 0.23 / 0.8 = 0.2875; a span of 0.2 gives 1.15, which is clamped to 0.55.
        float forwardSpan = Math.max(0.001F, muzzle.z() - grip.z());
        float fraction = Mth.clamp(spacing / forwardSpan, 0.08F, 0.55F);
        // The fraction is applied to the full grip-to-muzzle vector, so X and Y drift along the
        // barrel together with Z.
        Vector3f rawOffset = new Vector3f(muzzle).sub(grip).mul(fraction);
        // Lowers the hand below the barrel line, less for pistols.
        rawOffset.y -= gun.category() == WeaponCategory.PISTOL ? 0.015F : 0.035F;
        // Scale, then pitch, then yaw is the order in which applyImportedWeaponPose's pose acts on
        // a mesh point, so the offset lands in view space relative to the grip target it is added
        // to.
        rawOffset.mul(IMPORTED_WEAPON_SCALE);
        rawOffset.rotateX((float) Math.toRadians(IMPORTED_WEAPON_PITCH));
        float side = mainArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        rawOffset.rotateY((float) Math.toRadians(180.0F + side * IMPORTED_WEAPON_YAW));
        return rawOffset.add(primaryGripTarget(mainArm));
    }

    /**
     * Places an imported mesh for one arm. With a grip anchor, translating by minus the grip after
     * scaling and rotating puts that mesh point exactly at primaryGripTarget. Without one, a fixed
     * mirrored offset is used and the mesh is centred on its inventory bounding box instead.
     */
    private static void applyImportedWeaponPose(PoseStack poses, String weaponId, HumanoidArm arm) {
        Vector3fc grip = Cs2MeshManager.gripAnchor(weaponId);
        if (grip == null) {
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            poses.translate(side * 0.41F, -0.30F, -0.74F);
            poses.mulPose(new Quaternionf().rotationY(
                    (float) Math.toRadians(180.0F + side * IMPORTED_WEAPON_YAW)
            ));
            poses.mulPose(new Quaternionf().rotationX((float) Math.toRadians(IMPORTED_WEAPON_PITCH)));
            poses.scale(IMPORTED_WEAPON_SCALE, IMPORTED_WEAPON_SCALE, IMPORTED_WEAPON_SCALE);
            anchorImportedMesh(poses, weaponId);
            return;
        }

        Vector3f target = primaryGripTarget(arm);
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poses.translate(target.x, target.y, target.z);
        poses.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F + side * IMPORTED_WEAPON_YAW)));
        poses.mulPose(new Quaternionf().rotationX((float) Math.toRadians(IMPORTED_WEAPON_PITCH)));
        poses.scale(IMPORTED_WEAPON_SCALE, IMPORTED_WEAPON_SCALE, IMPORTED_WEAPON_SCALE);
        poses.translate(-grip.x(), -grip.y(), -grip.z());
    }

    /**
     * Dual-pistol version of the grip pose, using its own yaw (31 degrees), pitch, a side-mirrored
     * 3-degree roll and a 0.83 scale. With no grip anchor for this half, the half is only centred
     * on its bounds, with no move to the dual grip target and no rotation.
     */
    private static void applyImportedBerettaPose(
            PoseStack poses,
            String weaponId,
            HumanoidArm arm,
            boolean positiveX
    ) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        Vector3fc grip = Cs2MeshManager.gripAnchor(weaponId, positiveX);
        if (grip == null) {
            anchorImportedMesh(poses, Cs2MeshManager.halfExtents(weaponId, positiveX));
            return;
        }

        Vector3f target = dualGripTarget(arm);
        poses.translate(target.x, target.y, target.z);
        poses.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F + side * 31.0F)));
        poses.mulPose(new Quaternionf().rotationX((float) Math.toRadians(-14.0F)));
        poses.mulPose(new Quaternionf().rotationZ((float) Math.toRadians(side * 3.0F)));
        poses.scale(0.83F, 0.83F, 0.83F);
        poses.translate(-grip.x(), -grip.y(), -grip.z());
    }

    /**
     * Item-model fallback for dual pistols: each arm's hand gets its own dual-wield transforms,
     * but a single set of body, magazine and action stacks is drawn once, under the root transform
     * and the non-dual bone transforms only.
     */
    private static void renderFallbackBerettaPair(
            AbstractClientPlayer player,
            PartStacks parts,
            Transform rootTransform,
            float partialTick,
            PoseStack poses,
            SubmitNodeCollector collector,
            ItemInHandRenderer itemRenderer,
            int light
    ) {
        for (HumanoidArm arm : HumanoidArm.values()) {
            poses.pushPose();
            apply(poses, rootTransform);
            apply(poses, GunAnimationEngine.INSTANCE.dualWieldWeaponTransform(arm, partialTick));
            apply(poses, GunAnimationEngine.INSTANCE.dualWieldFireTransform(arm, partialTick));
            GunHandsRenderer.renderDualHand(player, arm, partialTick, poses, collector, light);
            poses.popPose();
        }
        poses.pushPose();
        apply(poses, rootTransform);
        itemRenderer.renderItem(player, parts.body, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.MAGAZINE, partialTick));
        itemRenderer.renderItem(player, parts.magazine, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.popPose();
        poses.pushPose();
        apply(poses, GunAnimationEngine.INSTANCE.boneTransform(Bone.ACTION, partialTick));
        itemRenderer.renderItem(player, parts.action, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, poses, collector, light);
        poses.popPose();
        poses.popPose();
    }

    /**
     * Centres the mesh on its inventory-view bounds; used only by the no-grip fallback in
     * applyImportedWeaponPose.
     */
    private static void anchorImportedMesh(PoseStack poses, String weaponId) {
        anchorImportedMesh(poses, Cs2MeshManager.inventoryExtents(weaponId));
    }

    // Centers the mesh on the midpoint of its bounding box.
    private static void anchorImportedMesh(PoseStack poses, Vector3fc[] extents) {
        // An empty array leaves the pose unchanged.
        if (extents.length == 0) {
            return;
        }
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        for (Vector3fc extent : extents) {
            minX = Math.min(minX, extent.x());
            minY = Math.min(minY, extent.y());
            minZ = Math.min(minZ, extent.z());
            maxX = Math.max(maxX, extent.x());
            maxY = Math.max(maxY, extent.y());
            maxZ = Math.max(maxZ, extent.z());
        }
        // For an X range of -0.2 to 0.6 this translates by -0.2, moving the midpoint to the
        // origin.
        poses.translate(
                -(minX + maxX) * 0.5F,
                -(minY + maxY) * 0.5F,
                -(minZ + maxZ) * 0.5F
        );
    }

    /**
     * Model ids are the weapon id with a part suffix, for example "elite_body", "elite_magazine"
     * and "elite_action".
     */
    private static PartStacks createParts(GunItem gun) {
        String id = gun.definition().id();
        return new PartStacks(
                part(gun, id + "_body"),
                part(gun, id + "_magazine"),
                part(gun, id + "_action")
        );
    }

    /**
     * A stack of the gun item itself whose ITEM_MODEL component is swapped, so the same item
     * renders with a different model per part.
     */
    private static ItemStack part(GunItem gun, String model) {
        ItemStack stack = new ItemStack(gun);
        stack.set(DataComponents.ITEM_MODEL, TacticalArsenal.id(model));
        return stack;
    }

    /**
     * Applies translation, then rotation, then scale, so the scale also acts on anything drawn
     * after it. The rotation is copied into a new quaternion before use.
     */
    private static void apply(PoseStack poses, Transform transform) {
        poses.translate(transform.translation().x(), transform.translation().y(), transform.translation().z());
        poses.mulPose(new Quaternionf(transform.rotation()));
        poses.scale(transform.scale().x(), transform.scale().y(), transform.scale().z());
    }

    // Imported meshes use a smaller unit scale and an inverted Z axis for the action bone.
    private static void applyImportedAction(PoseStack poses, Transform transform) {
        // For example, a Z translation of 2 becomes a move of -0.2.
        Vector3fc translation = transform.translation();
        poses.translate(
                translation.x() * IMPORTED_ACTION_TRANSLATION_SCALE,
                translation.y() * IMPORTED_ACTION_TRANSLATION_SCALE,
                -translation.z() * IMPORTED_ACTION_TRANSLATION_SCALE
        );
        poses.mulPose(new Quaternionf(transform.rotation()));
        poses.scale(transform.scale().x(), transform.scale().y(), transform.scale().z());
    }

    /**
     * Holds the three cached stacks drawn by the item-model paths.
     */
    private record PartStacks(ItemStack body, ItemStack magazine, ItemStack action) { }
}
