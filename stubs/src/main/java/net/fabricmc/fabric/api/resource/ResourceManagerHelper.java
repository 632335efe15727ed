// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of each pack type, run when resources load.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

    private final PackType type;
    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper(PackType type) {
        this.type = type;
    }

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, ResourceManagerHelper::new);
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        for (SimpleSynchronousResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                return; // the same id registered twice counts once
            }
        }
        listeners.add(listener);
    }

    /** Loads this pack type's resources from the classpath and hands them to every listener, in registration order. */
    public ResourceManager reload() {
        ResourceManager manager = new ResourceManager(type, Thread.currentThread().getContextClassLoader());
        for (SimpleSynchronousResourceReloadListener listener : List.copyOf(listeners)) {
            listener.onResourceManagerReload(manager);
        }
        return manager;
    }
}
