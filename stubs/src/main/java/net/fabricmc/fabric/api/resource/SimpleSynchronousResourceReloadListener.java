// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: told when the game (re)loads resources.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SimpleSynchronousResourceReloadListener {
    Identifier getFabricId();

    void onResourceManagerReload(ResourceManager resourceManager);
}
