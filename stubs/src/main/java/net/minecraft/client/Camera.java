// Stand-in for Minecraft's Camera: follows the player's eyes and works out the field of view.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** The field of view the game starts from (the options' default). */
    private static final float BASE_FOV = 70.0F;

    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float fov = BASE_FOV;

    /** Moves the camera to the entity's eyes, looking where it looks, and works out this frame's field of view. */
    public void setup(Entity entity, float partialTick) {
        this.position = entity.getEyePosition();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.fov = calculateFov(partialTick);
    }

    private float calculateFov(float partialTick) {
        return BASE_FOV;
    }

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    /** The field of view the last setup worked out (after any mod's changes to it). */
    public float fov() {
        return fov;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }
}
