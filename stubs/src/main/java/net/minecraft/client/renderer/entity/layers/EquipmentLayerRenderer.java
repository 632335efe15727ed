// Stand-in for Minecraft's EquipmentLayerRenderer: submits a worn item's armor model, named by the item.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class EquipmentLayerRenderer {
    public <S extends EntityRenderState> void renderLayers(ItemStack stack, EntityModel<? super S> model, S state,
            PoseStack poses, SubmitNodeCollector collector, int light) {
        // The texture path is built from the item's registry id here, while Minecraft reads it
        // from the equipment asset the item's equippable component names.
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier texture = item.withPath("textures/entity/equipment/humanoid/" + item.getPath() + ".png");
        collector.submitModel(model, state, poses, RenderTypes.entityCutoutNoCull(texture), light, OverlayTexture.NO_OVERLAY);
    }
}
