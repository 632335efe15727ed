/*
 * Humanoid render state that also holds the entity id, -1 until set.
 */
package dev.codex.tacticalarsenal.client.render;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

final class CombatantRenderState extends HumanoidRenderState {
    int entityId = -1;
}
