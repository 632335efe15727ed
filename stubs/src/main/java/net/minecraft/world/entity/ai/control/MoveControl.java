// Stand-in for Minecraft's MoveControl: turns a wanted position or a strafe into the mob's movement inputs.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    private final Mob mob;
    private Operation operation = Operation.WAIT;
    private double wantedX;
    private double wantedZ;
    private double speedModifier;
    private float strafeForwards;
    private float strafeRight;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * The y argument is dropped here: the game's control keeps it, counts it in the distance and
     * jumps toward higher targets.
     */
    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        if (operation != Operation.JUMPING) {
            operation = Operation.MOVE_TO;
        }
    }

    public void strafe(float forwards, float right) {
        this.operation = Operation.STRAFE;
        this.strafeForwards = forwards;
        this.strafeRight = right;
        this.speedModifier = 0.25D;
    }

    /** One tick: face and walk toward the wanted position, or strafe; the order is used up each tick. */
    public void tick() {
        float baseSpeed = (float) mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (operation == Operation.STRAFE) {
            mob.setSpeed((float) (speedModifier * baseSpeed));
            mob.setZza(strafeForwards);
            mob.setXxa(strafeRight);
        } else if (operation == Operation.MOVE_TO) {
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dz * dz < 2.5E-7D) {
                mob.setZza(0.0F);
            } else {
                float target = (float) (Mth.RAD_TO_DEG * Math.atan2(dz, dx)) - 90.0F;
                mob.setYRot(mob.getYRot() + Mth.clamp(Mth.wrapDegrees(target - mob.getYRot()), -90.0F, 90.0F));
                mob.setSpeed((float) (speedModifier * baseSpeed));
                mob.setZza(1.0F);
                mob.setXxa(0.0F);
            }
        } else {
            mob.setZza(0.0F);
            mob.setXxa(0.0F);
        }
        operation = Operation.WAIT;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
