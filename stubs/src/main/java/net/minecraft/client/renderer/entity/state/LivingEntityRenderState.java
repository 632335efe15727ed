// Stand-in for Minecraft's LivingEntityRenderState: body and head angles (degrees) and visibility.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head yaw relative to the body. */
    public float yRot;
    public float xRot;
    public boolean isInvisibleToPlayer;
}
