// Stand-in for Minecraft's ClipContext: a ray from -> to, with which block shapes and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        // Block mode, fluid mode and entity are ignored. Minecraft's ClipContext keeps all three.
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** The stand-in's blocks have one shape, so every mode clips against it. */
    public enum Block {
        COLLIDER, OUTLINE
    }

    /** The stand-in world has no fluids. */
    public enum Fluid {
        NONE
    }
}
