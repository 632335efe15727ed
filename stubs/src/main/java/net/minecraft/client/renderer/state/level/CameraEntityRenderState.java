// Stand-in for Minecraft's CameraEntityRenderState: what the camera's entity adds to the view (hurt tilt, bobbing).
package net.minecraft.client.renderer.state.level;

public class CameraEntityRenderState {
    public boolean isLiving;
    public boolean isPlayer;
    public boolean isDeadOrDying;
    public float deathTime;
    public float hurtTime;
    public int hurtDuration;
    public float hurtDir;
    public float backwardsInterpolatedWalkDistance;
    public float bob;
}
