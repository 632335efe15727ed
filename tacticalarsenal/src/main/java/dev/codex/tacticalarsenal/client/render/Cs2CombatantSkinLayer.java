/*
 * Render layer that draws a combatant's CS2 skin as ten meshes placed on the humanoid model's
 * bones. It draws nothing unless every mesh exists for its prefix, and it also skips entities that
 * are both invisible and invisible to the viewing player. The head, body and legs follow their
 * bones directly. The six arm meshes go to Cs2CombatantArmRig, which may pose them with IK toward
 * a held gun.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/** Submits the CS2 skin meshes for each body part, including the detailed arms. */
final class Cs2CombatantSkinLayer extends RenderLayer<CombatantRenderState, HumanoidModel<CombatantRenderState>> {
    /**
     * The six arm entries must match the names Cs2CombatantArmRig builds, so readiness here also
     * covers everything the rig checks.
     */
    private static final List<String> PART_NAMES = List.of(
            "head",
            "body",
            "right_upper_arm",
            "right_lower_arm",
            "right_hand",
            "left_upper_arm",
            "left_lower_arm",
            "left_hand",
            "right_leg",
            "left_leg");

    private final String meshPrefix;

    Cs2CombatantSkinLayer(
            RenderLayerParent<CombatantRenderState, HumanoidModel<CombatantRenderState>> parent,
            String meshPrefix) {
        super(parent);
        this.meshPrefix = meshPrefix;
    }

    /** True only when the complete body, including both detailed arm chains, is available. */
    static boolean isReady(String meshPrefix) {
        for (String partName : PART_NAMES) {
            if (!Cs2MeshManager.hasMesh(meshPrefix + '_' + partName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void submit(
            PoseStack poses,
            SubmitNodeCollector collector,
            int light,
            CombatantRenderState state,
            float yRot,
            float xRot) {
        if (!isReady(meshPrefix) || (state.isInvisible && state.isInvisibleToPlayer)) {
            return;
        }

        HumanoidModel<CombatantRenderState> model = getParentModel();
        submitPart("head", model.head, poses, collector, light);
        submitPart("body", model.body, poses, collector, light);
        // The rig draws in the same pose stack, and its IK segments are placed at absolute
        // positions rather than under a pushed bone transform.
        Cs2CombatantArmRig.submitArms(meshPrefix, model, state, poses, collector, light);
        submitPart("right_leg", model.rightLeg, poses, collector, light);
        submitPart("left_leg", model.leftLeg, poses, collector, light);
    }

    private void submitPart(
            String partName,
            ModelPart bone,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        // The push and pop keep each bone's transform from leaking into the next part.
        poses.pushPose();
        bone.translateAndRotate(poses);
        orientSource2Character(poses);
        Cs2MeshManager.submit(meshPrefix + '_' + partName, poses, collector, light);
        poses.popPose();
    }

    /**
     * Same half turn about X as the arm rig, so every part shares one source-to-character flip.
     */
    private static void orientSource2Character(PoseStack poses) {
        poses.mulPose(new Quaternionf().rotationX(Mth.PI));
    }
}
