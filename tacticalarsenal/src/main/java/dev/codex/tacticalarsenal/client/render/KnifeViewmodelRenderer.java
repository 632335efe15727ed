/*
 * Draws a first-person knife viewmodel from imported meshes when they exist and falls back to the
 * held-item renderer otherwise. render picks the arm and a mirror sign, samples the main-hand
 * animation clip from the client controller, damps it through viewSafe, and builds a layout matrix
 * that centres and scales the mesh on its grip. renderImportedKnife then submits either the four
 * butterfly parts, each with its own animation track, or a single mesh. A false return or a
 * missing layout sends drawing to renderFallback. Each pose change is bracketed by push and pop,
 * so the caller's PoseStack is restored.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.client.KnifeClientController;
import dev.codex.tacticalarsenal.client.animation.KnifeAnimationLibrary;
import dev.codex.tacticalarsenal.client.animation.KnifeAnimationLibrary.Pose;
import dev.codex.tacticalarsenal.client.animation.KnifeAnimationLibrary.Transform;
import dev.codex.tacticalarsenal.knife.KnifeItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class KnifeViewmodelRenderer {
    /**
     * Longest edge, in blocks, that createLayout scales any knife mesh's inventory extents to,
     * whether that means shrinking or enlarging it.
     */
    private static final float VIEWMODEL_MAX_LENGTH = 0.40F;
    /**
     * This single constant scales all animated translation consistently,
     * while rotation remains authored.
     */
    private static final float ATTACK_TRANSLATION_FACTOR = 0.12F;
    /**
     * Cap applied per axis after scaling. A clip translation of 1.0 becomes 0.12 and is clamped to
     * 0.08, while 0.5 becomes 0.06 and passes unchanged.
     */
    private static final float MAX_ATTACK_TRANSLATION = 0.08F;
    /**
     * Mesh ids drawn for the butterfly; their order matches the body, blade, rear and lock tracks
     * in renderImportedKnife.
     */
    private static final String[] BUTTERFLY_PART_IDS = {
            "butterfly_body", "butterfly_blade", "butterfly_rear", "butterfly_lock"
    };

    private KnifeViewmodelRenderer() {
    }

    public static void render(
            ItemInHandRenderer itemRenderer,
            AbstractClientPlayer player,
            ItemStack stack,
            InteractionHand hand,
            float equipProgress,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        // Non-knife stacks draw nothing here, not even the fallback.
        if (!(stack.getItem() instanceof KnifeItem knife)) {
            return;
        }

        HumanoidArm arm = hand == InteractionHand.MAIN_HAND
                ? player.getMainArm()
                : player.getMainArm().getOpposite();
        // Mirror sign: +1 for a right arm and -1 for a left one. It flips the X offsets, yaw and
        // roll below.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Only main-hand knives read controller playback; off-hand knives keep a null playback.
        KnifeClientController.Playback playback = hand == InteractionHand.MAIN_HAND
                ? KnifeClientController.playback(knife)
                : null;
        // When playback exists, blendOutProgress blends the sampled pose toward identity.
        Pose animation = playback == null
                ? KnifeAnimationLibrary.sample("", 0.0F)
                : KnifeAnimationLibrary.sample(
                        playback.clipId(),
                        playback.elapsedSeconds()
                ).blendToIdentity(playback.blendOutProgress());
        animation = viewSafe(animation, side);

        poses.pushPose();
        // equipProgress is clamped to 0..1 and lowers the knife by up to 0.04. At 0.5 the offset
        // is (side*0.20, -0.12, -1.08).
        poses.translate(side * 0.20F, -0.10F - Math.min(1.0F, Math.max(0.0F, equipProgress)) * 0.04F, -1.08F);
        // A null layout means the mesh has no inventory extents.
        KnifeLayout layout = createLayout(knife.id(), side);
        if (layout == null) {
            renderFallback(itemRenderer, player, stack, arm, poses, collector, light);
        } else if (!renderImportedKnife(knife.id(), animation, layout, poses, collector, light)) {
            renderFallback(itemRenderer, player, stack, arm, poses, collector, light);
        }
        poses.popPose();
    }

    private static boolean renderImportedKnife(
            String id,
            Pose animation,
            KnifeLayout layout,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        // A butterfly missing any of its part meshes falls through to the single-mesh check under
        // its own id.
        if (id.equals("butterfly") && hasButterflyParts()) {
            renderTrack(BUTTERFLY_PART_IDS[0], animation.body(), layout.model, poses, collector, light);
            renderTrack(BUTTERFLY_PART_IDS[1], animation.blade(), layout.model, poses, collector, light);
            renderTrack(BUTTERFLY_PART_IDS[2], animation.rear(), layout.model, poses, collector, light);
            renderTrack(BUTTERFLY_PART_IDS[3], animation.lock(), layout.model, poses, collector, light);
            return true;
        }
        if (!Cs2MeshManager.hasMesh(id)) {
            return false;
        }
        renderTrack(id, animation.body(), layout.model, poses, collector, light);
        return true;
    }

    private static void renderTrack(
            String meshId,
            Transform animation,
            Matrix4fc model,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        // The layout matrix goes on before the animation. The clip's translation and rotation
        // therefore act in the raw mesh axes and units, ahead of grip centring and scaling.
        poses.pushPose();
        poses.mulPose(model);
        apply(poses, animation);
        Cs2MeshManager.submit(meshId, poses, collector, light);
        poses.popPose();
    }

    private static boolean hasButterflyParts() {
        for (String part : BUTTERFLY_PART_IDS) {
            if (!Cs2MeshManager.hasMesh(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the matrix from raw mesh space into the view slot. In JOML's post-multiplied order,
     * points are first moved so the grip sits at the origin. They are then uniformly scaled,
     * rolled, pitched by -28 degrees, yawed by side*-55 degrees and finally offset. Returns null
     * when no extents exist.
     */
    private static KnifeLayout createLayout(String id, float side) {
        Vector3fc[] extents = Cs2MeshManager.inventoryExtents(id);
        if (extents.length == 0) {
            return null;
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
        // Scale comes from the largest axis span: a mesh spanning 0.8 on its longest axis gets
        // 0.40/0.8 = 0.5. The 0.0001 floor keeps a flat or single-point mesh from dividing by
        // zero.
        float largest = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        float scale = VIEWMODEL_MAX_LENGTH / Math.max(0.0001F, largest);
        Vector3fc grip = Cs2MeshManager.gripAnchor(id);
        // Without a grip anchor, the centre of the bounding box is used as the pivot.
        float gripX = grip == null ? (minX + maxX) * 0.5F : grip.x();
        float gripY = grip == null ? (minY + maxY) * 0.5F : grip.y();
        float gripZ = grip == null ? (minZ + maxZ) * 0.5F : grip.z();
        // Roll is set per knife and mirrored by side. A right-handed karambit rolls -60 degrees,
        // and a left-handed one rolls +60.
        float roll = switch (id) {
            case "karambit" -> -side * 60.0F;
            case "butterfly" -> side * 70.0F;
            default -> side * 24.0F;
        };

        Matrix4f model = new Matrix4f()
                .translate(side * 0.10F, 0.025F, 0.08F)
                .rotateY((float) Math.toRadians(-side * 55.0F))
                .rotateX((float) Math.toRadians(-28.0))
                .rotateZ((float) Math.toRadians(roll))
                .scale(scale)
                .translate(-gripX, -gripY, -gripZ);
        return new KnifeLayout(model);
    }

    /**
     * Only the four knife tracks are damped and mirrored; both hand tracks pass through unchanged.
     */
    private static Pose viewSafe(Pose source, float side) {
        return new Pose(
                viewSafe(source.body(), side),
                viewSafe(source.blade(), side),
                viewSafe(source.rear(), side),
                viewSafe(source.lock(), side),
                source.handL(),
                source.handR()
        );
    }

    private static Transform viewSafe(Transform source, float side) {
        float x = clamp(source.translation().x() * ATTACK_TRANSLATION_FACTOR);
        float y = clamp(source.translation().y() * ATTACK_TRANSLATION_FACTOR);
        float z = clamp(source.translation().z() * ATTACK_TRANSLATION_FACTOR);
        Quaternionf rotation = new Quaternionf(source.rotation());
        // For a left arm the pose is mirrored across the YZ plane. The X translation flips, and
        // negating the quaternion's y and z reverses yaw and roll while pitch keeps its sign.
        if (side < 0.0F) {
            x = -x;
            rotation.set(rotation.x(), -rotation.y(), -rotation.z(), rotation.w());
        }
        // Normalizing keeps the returned rotation a unit quaternion, whatever the sampled or
        // blended input held.
        return new Transform(new Vector3f(x, y, z), rotation.normalize());
    }

    private static float clamp(float value) {
        return Math.max(-MAX_ATTACK_TRANSLATION, Math.min(MAX_ATTACK_TRANSLATION, value));
    }

    /**
     * Translates before rotating, so the rotation turns the part about its translated origin.
     */
    private static void apply(PoseStack poses, Transform transform) {
        poses.translate(
                transform.translation().x(),
                transform.translation().y(),
                transform.translation().z()
        );
        poses.mulPose(new Quaternionf(transform.rotation()));
    }

    private static void renderFallback(
            ItemInHandRenderer itemRenderer,
            AbstractClientPlayer player,
            ItemStack stack,
            HumanoidArm arm,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light
    ) {
        poses.pushPose();
        // This is the same side-mirrored offset that starts the layout matrix in createLayout, so
        // both paths begin at one slot.
        poses.translate((arm == HumanoidArm.RIGHT ? 1.0F : -1.0F) * 0.10F, 0.025F, 0.08F);
        ItemDisplayContext context = arm == HumanoidArm.RIGHT
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // The held-item model keeps its legacy grip: the hand is drawn at the knife grip and the
        // model is moved onto it.
        String knifeId = ((KnifeItem) stack.getItem()).id();
        GunHandsRenderer.renderKnifeHand(player, knifeId, arm, poses, collector, light);
        GunHandsRenderer.applyKnifeViewmodelTransform(knifeId, arm, poses);
        itemRenderer.renderItem(player, stack, context, poses, collector, light);
        poses.popPose();
    }

    /**
     * Holds the matrix built by createLayout; a fresh one is built on every render call.
     */
    private record KnifeLayout(Matrix4fc model) {
    }
}
