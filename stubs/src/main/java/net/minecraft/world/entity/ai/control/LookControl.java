// Stand-in for Minecraft's LookControl: turns the mob's head (and pitch) toward what it wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getEyePosition(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(Vec3 point, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wanted = point;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }

    /** Rotates toward the wanted point, at most the given degrees per tick; a mob not walking turns its body too. */
    public void tick() {
        if (wanted != null) {
            Vec3 delta = wanted.subtract(mob.getEyePosition());
            float yaw = (float) (Mth.RAD_TO_DEG * Math.atan2(delta.z, delta.x)) - 90.0F;
            float pitch = (float) -(Mth.RAD_TO_DEG * Math.atan2(delta.y, delta.horizontalDistance()));
            mob.setYHeadRot(mob.getYHeadRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYHeadRot()), -yMaxRotSpeed, yMaxRotSpeed));
            mob.setXRot(mob.getXRot() + Mth.clamp(Mth.wrapDegrees(pitch - mob.getXRot()), -xMaxRotAngle, xMaxRotAngle));
            // The look lasts one tick in this stub; Minecraft holds it two ticks, then eases the
            // head back to the body.
            wanted = null;
        }
        if (mob.getNavigation().isDone()) {
            mob.setYRot(mob.getYHeadRot());
        }
    }
}
