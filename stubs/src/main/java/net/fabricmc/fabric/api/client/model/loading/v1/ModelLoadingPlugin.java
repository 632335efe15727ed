// Stand-in for Fabric API's ModelLoadingPlugin: lets mods hook item model baking (after-bake modifiers only).
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    void initialize(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        ModelLoadingPlugins.REGISTERED.add(plugin);
    }

    /** The host's view: plugins in registration order, run each time models are baked. */
    static List<ModelLoadingPlugin> registered() {
        return List.copyOf(ModelLoadingPlugins.REGISTERED);
    }

    interface Context {
        Event<ModelModifier.AfterBakeItem> modifyItemModelAfterBake();
    }
}

final class ModelLoadingPlugins {
    static final List<ModelLoadingPlugin> REGISTERED = new ArrayList<>();

    private ModelLoadingPlugins() {
    }
}
