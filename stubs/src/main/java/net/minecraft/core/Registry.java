// Stand-in for Minecraft's Registry: an ordered id <-> value map that refuses duplicate ids.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idOf = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // Nothing here ever freezes a registry, unlike Minecraft, which throws on registering into
        // a frozen one.
        if (!key.isFor(registry.key)) {
            throw new IllegalArgumentException(key + " does not belong to registry " + registry.key.identifier());
        }
        if (registry.byId.containsKey(key.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        if (registry.idOf.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + registry.key.identifier());
        }
        registry.byId.put(key.identifier(), value);
        registry.idOf.put(value, key.identifier());
        return value;
    }

    /**
     * Unknown ids give null here, while Minecraft's defaulted registries, the item registry among
     * them, give their default value.
     */
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Identifier getKey(T value) {
        return idOf.get(value);
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = idOf.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }
}
