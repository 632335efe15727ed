// Stand-in for Minecraft's HumanoidArmorLayer: draws worn armor per slot, or hands it to a registered ArmorRenderer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends RenderLayer<S, M> {
    private final ArmorModelSet<A> models;
    private final EquipmentLayerRenderer equipmentRenderer;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> models,
            EquipmentLayerRenderer equipmentRenderer) {
        super(renderer);
        this.models = models;
        this.equipmentRenderer = equipmentRenderer;
    }

    @Override
    public void submit(PoseStack poses, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitSlot(state.chestEquipment, EquipmentSlot.CHEST, poses, collector, light, state);
        submitSlot(state.legsEquipment, EquipmentSlot.LEGS, poses, collector, light, state);
        submitSlot(state.feetEquipment, EquipmentSlot.FEET, poses, collector, light, state);
        submitSlot(state.headEquipment, EquipmentSlot.HEAD, poses, collector, light, state);
    }

    @SuppressWarnings("unchecked")
    private void submitSlot(ItemStack stack, EquipmentSlot slot, PoseStack poses, SubmitNodeCollector collector, int light,
            S state) {
        // Any non-empty stack in a slot is drawn here, while Minecraft first requires an
        // equippable component for that slot.
        if (stack.isEmpty()) {
            return;
        }
        ArmorRenderer custom = ArmorRenderer.get(stack.getItem());
        if (custom != null) {
            custom.render(poses, collector, stack, state, slot, light,
                    (HumanoidModel<HumanoidRenderState>) (HumanoidModel<?>) getParentModel());
            return;
        }
        A model = models.get(slot);
        model.setupAnim(state);
        equipmentRenderer.renderLayers(stack, model, state, poses, collector, light);
    }
}
