// Stand-in for Minecraft's ItemModelResolver: finds an item's baked model (after mod modifiers) and fills its render state.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    private final Map<Identifier, ItemModel> models = new HashMap<>();
    private Event<ModelModifier.AfterBakeItem> afterBake;

    /** Forgets the baked models; the next lookup runs the model loading plugins again. */
    public void reload() {
        models.clear();
        afterBake = null;
    }

    /** The baked model for an item model id: the plain item model, as the plugins' modifiers left it. */
    public ItemModel getModel(Identifier id) {
        if (afterBake == null) {
            Event<ModelModifier.AfterBakeItem> event = Event.create(modifiers -> (model, context) -> {
                for (ModelModifier.AfterBakeItem modifier : modifiers) {
                    model = modifier.modifyModelAfterBake(model, context);
                }
                return model;
            });
            ModelLoadingPlugin.Context context = () -> event;
            ModelLoadingPlugin.registered().forEach(plugin -> plugin.initialize(context));
            afterBake = event;
        }
        // Any id gets a model in this stub, while Minecraft gives its missing model for an id
        // without a definition.
        return models.computeIfAbsent(id, key -> afterBake.invoker().modifyModelAfterBake(new BakedItemModel(key), () -> key));
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            ClientLevel level, ItemOwner owner, int seed) {
        state.clear();
        if (stack.isEmpty()) {
            return;
        }
        state.displayContext = displayContext;
        Identifier modelId = stack.get(DataComponents.ITEM_MODEL);
        if (modelId == null) {
            modelId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        }
        getModel(modelId).update(state, stack, this, displayContext, level, owner, seed);
    }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            LivingEntity entity) {
        ClientLevel level = entity.level() instanceof ClientLevel clientLevel ? clientLevel : null;
        updateForTopItem(state, stack, displayContext, level, entity, entity.getId() + displayContext.ordinal());
    }

    /** The plain model baked from an item model definition: one layer, recorded by its id. */
    private record BakedItemModel(Identifier id) implements ItemModel {
        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
            state.newLayer().setModel(id);
        }
    }
}
