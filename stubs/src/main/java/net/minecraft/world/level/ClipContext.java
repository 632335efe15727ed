// Stand-in for Minecraft's ClipContext: a ray from -> to, with which block shapes and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block block() {
        return block;
    }

    public Fluid fluid() {
        return fluid;
    }

    /** The stand-in's blocks have one shape, so every mode clips against it. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    /** The stand-in world has no fluids. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
