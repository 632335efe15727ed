// Stand-in for Fabric API's LevelExtractionContext: the frame's level state while it is being extracted.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public record LevelExtractionContext(LevelRenderState levelState, Camera camera, DeltaTracker deltaTracker) {
}
