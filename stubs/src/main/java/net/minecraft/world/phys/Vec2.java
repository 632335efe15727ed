// Stand-in for Minecraft's Vec2: a two-component float vector (the player's move input).
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 scale(float factor) {
        return new Vec2(x * factor, y * factor);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Scaled to length 1; a (near) zero vector stays zero. */
    public Vec2 normalized() {
        float length = length();
        return length < 1.0E-4F ? ZERO : new Vec2(x / length, y / length);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
