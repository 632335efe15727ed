// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game's options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** The mapping itself; it is live (pressable through its key) once created. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : KeyMapping.all()) {
            if (existing != mapping && existing.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
            }
        }
        return mapping;
    }
}
