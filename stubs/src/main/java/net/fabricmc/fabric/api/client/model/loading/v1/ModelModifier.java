// Stand-in for Fabric API's ModelModifier: callbacks that may replace a model as it is baked.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface AfterBakeItem {
        ItemModel modifyModelAfterBake(ItemModel model, Context context);

        @FunctionalInterface
        interface Context {
            Identifier itemId();
        }
    }
}
