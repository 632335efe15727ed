// Stand-in for Minecraft's ClientInput: turns the movement keys into the player's move vector each tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    private final Options options;
    protected Vec2 moveVector = Vec2.ZERO;

    public ClientInput(Options options) {
        this.options = options;
    }

    /** Reads the held movement keys: x is left (+) or right (-), y is forward (+) or back (-), at most length 1. */
    public void tick() {
        float left = (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F);
        float forward = (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F);
        moveVector = new Vec2(left, forward).normalized();
    }

    public Vec2 getMoveVector() {
        return moveVector;
    }
}
