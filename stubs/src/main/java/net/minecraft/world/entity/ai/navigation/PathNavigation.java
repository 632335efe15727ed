// Stand-in for Minecraft's PathNavigation: the stand-in walks straight toward the goal (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    /** A straight path to the block: there is always one in the stand-in. */
    public Path createPath(BlockPos target, int accuracy) {
        // This stub always gives a path; Minecraft returns null when none is found.
        return new Path();
    }

    public void stop() {
        goal = null;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
    }

    /** Hands the goal to the move control each tick until the mob stands within half a block of it. */
    public void tick() {
        if (goal == null) {
            return;
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        if (dx * dx + dz * dz < 0.25D) {
            goal = null;
            return;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
