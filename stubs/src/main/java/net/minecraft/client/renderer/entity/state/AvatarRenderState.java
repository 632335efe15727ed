// Stand-in for Minecraft's AvatarRenderState: a player-like humanoid with a skin and sleeves.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;

public class AvatarRenderState extends HumanoidRenderState {
    public Identifier skinTexture = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    public boolean showRightSleeve = true;
    public boolean showLeftSleeve = true;
}
