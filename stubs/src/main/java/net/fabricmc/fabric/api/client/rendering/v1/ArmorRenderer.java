// Stand-in for Fabric API's ArmorRenderer: replaces the armor layer's drawing for chosen items.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

@FunctionalInterface
public interface ArmorRenderer {
    void render(PoseStack poses, SubmitNodeCollector collector, ItemStack stack, HumanoidRenderState state,
            EquipmentSlot slot, int light, HumanoidModel<HumanoidRenderState> parentModel);

    static void register(ArmorRenderer renderer, ItemLike... items) {
        for (ItemLike item : items) {
            if (ArmorRenderers.BY_ITEM.putIfAbsent(item.asItem(), renderer) != null) {
                throw new IllegalArgumentException("Custom armor renderer already exists for " + item.asItem());
            }
        }
    }

    /** The renderer registered for the item, or null. */
    static ArmorRenderer get(Item item) {
        return ArmorRenderers.BY_ITEM.get(item);
    }
}

final class ArmorRenderers {
    static final Map<Item, ArmorRenderer> BY_ITEM = new HashMap<>();

    private ArmorRenderers() {
    }
}
