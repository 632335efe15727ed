/*
 * Fabric armor renderer that draws the helmet and kevlar items as meshes from Cs2MeshManager.
 * initialize registers one shared instance for both items. render picks a branch by slot and item,
 * and each branch pushes a pose, follows the head or body part, offsets, orients, scales, submits
 * the mesh and pops. The helmet is drawn only in the head slot and the kevlar only in the chest
 * slot; any other pairing draws nothing.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.registry.ModItems;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class Cs2ArmorRenderer implements ArmorRenderer {
    private static final Cs2ArmorRenderer INSTANCE = new Cs2ArmorRenderer();

    private static final String HELMET_MESH = "cs_helmet";
    private static final String KEVLAR_MESH = "cs_kevlar";

    private static final float HELMET_SCALE = 2.45F;
    private static final float HELMET_X = -0.0077F;
    private static final float HELMET_Y = -0.2603F;
    private static final float HELMET_Z = 0.0052F;

    private static final float KEVLAR_SCALE = 1.44F;
    private static final float KEVLAR_X = -0.0045F;
    private static final float KEVLAR_Y = 0.3627F;
    private static final float KEVLAR_Z = 0.0031F;

    private Cs2ArmorRenderer() {
    }

    /**
     * Nothing is drawn for these items until this registration has run.
     */
    public static void initialize() {
        ArmorRenderer.register(INSTANCE, ModItems.CS_HELMET, ModItems.CS_KEVLAR);
    }

    @Override
    public void render(
            PoseStack pose,
            SubmitNodeCollector collector,
            ItemStack stack,
            HumanoidRenderState state,
            EquipmentSlot slot,
            int light,
            HumanoidModel<HumanoidRenderState> parentModel
    ) {
        if (slot == EquipmentSlot.HEAD && stack.getItem() == ModItems.CS_HELMET) {
            renderHelmet(pose, collector, light, parentModel);
        } else if (slot == EquipmentSlot.CHEST && stack.getItem() == ModItems.CS_KEVLAR) {
            renderKevlar(pose, collector, light, parentModel);
        }
    }

    private static void renderHelmet(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            HumanoidModel<HumanoidRenderState> parentModel
    ) {
        pose.pushPose();
        // Applies the head part's pivot and rotation, so the helmet turns with the head.
        parentModel.head.translateAndRotate(pose);
        // The offset is applied before orient and scale, so it is in the head part's own units and
        // is neither rotated nor scaled.
        pose.translate(HELMET_X, HELMET_Y, HELMET_Z);
        orientSource2Equipment(pose);
        // The scale comes last, so the mesh grows 2.45 times about the offset point while the
        // offset itself stays unscaled.
        pose.scale(HELMET_SCALE, HELMET_SCALE, HELMET_SCALE);
        Cs2MeshManager.submit(HELMET_MESH, pose, collector, light);
        pose.popPose();
    }

    private static void renderKevlar(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            HumanoidModel<HumanoidRenderState> parentModel
    ) {
        pose.pushPose();
        // The body part's pivot and rotation are applied, so the vest follows the body.
        parentModel.body.translateAndRotate(pose);
        pose.translate(KEVLAR_X, KEVLAR_Y, KEVLAR_Z);
        orientSource2Equipment(pose);
        // The kevlar uses a smaller scale than the helmet, 1.44, also applied after the offset so
        // the offset stays unscaled.
        pose.scale(KEVLAR_SCALE, KEVLAR_SCALE, KEVLAR_SCALE);
        Cs2MeshManager.submit(KEVLAR_MESH, pose, collector, light);
        pose.popPose();
    }

    // Half turn about Z, then a quarter turn back about Y.
    private static void orientSource2Equipment(PoseStack pose) {
        // With post-multiplied rotations, vertices are turned about Y first and then about Z.
        pose.mulPose(new Quaternionf().rotationZ(Mth.PI));
        pose.mulPose(new Quaternionf().rotationY(-Mth.HALF_PI));
    }
}
