/*
 * Post-processes the third-person matrices that the mesh manager returns for held weapons. Both
 * injections run when the target method returns and replace its result, reading that class's
 * private grip-anchor map to pick the point each change pivots around. The karambit is tilted into
 * a reverse grip; ids that resolve to a gun definition are rolled half a turn and enlarged 1.5
 * times. The half-transform injection does the same for guns drawn in two halves, moving the pivot
 * along X for the positive-X half of the Elite. Ids without an anchor keep the manager's matrix.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.render.Cs2MeshManager;
import dev.codex.tacticalarsenal.gun.GunDefinitions;

import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Cs2MeshManager.class)
public abstract class Cs2MeshManagerFirearmScaleMixin {
    private static final float FIREARM_SCALE_MULTIPLIER = 1.5f;
    private static final float UPRIGHT_ROLL_CORRECTION_RADIANS = (float) Math.PI;
    private static final float KARAMBIT_REVERSE_GRIP_RADIANS =
            (float) Math.toRadians(-57.18f);
    private static final float ELITE_HALF_GRIP_SEPARATION = 0.508f;

    @Shadow @Final private static Map<String, Vector3fc> THIRD_PERSON_GRIP_ANCHORS;

    /**
     * Tilts the karambit into a reverse grip, and turns upright and enlarges
     * held firearms around their grip anchor.
     */
    @Inject(
            method = "thirdPersonTransform(Ljava/lang/String;Z)Lorg/joml/Matrix4fc;",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void tacticalArsenal$orientAndScaleHeldFirearm(
            String weaponId,
            boolean leftHand,
            CallbackInfoReturnable<Matrix4fc> callback
    ) {
        // Checked before the gun lookup and followed by an unconditional return, so the karambit
        // never gets the firearm roll and scale.
        if (weaponId.equals("karambit")) {
            Vector3fc knifeGrip = THIRD_PERSON_GRIP_ANCHORS.get(weaponId);
            if (knifeGrip != null) {
                // Rotating about X by -57.18 degrees between the two grip translations tilts the
                // blade around the grip point instead of around the model origin.
                Matrix4f corrected = new Matrix4f(callback.getReturnValue())
                        .translate(knifeGrip.x(), knifeGrip.y(), knifeGrip.z())
                        .rotateX(KARAMBIT_REVERSE_GRIP_RADIANS);
                callback.setReturnValue(corrected.translate(
                        -knifeGrip.x(),
                        -knifeGrip.y(),
                        -knifeGrip.z()
                ));
            }
            return;
        }

        // Only ids with a gun definition are changed; knives and other non-gun ids keep the
        // returned matrix.
        if (GunDefinitions.byId(weaponId) == null) {
            return;
        }

        // A gun with no anchor entry is left as returned, since there is no point to pivot around.
        Vector3fc grip = THIRD_PERSON_GRIP_ANCHORS.get(weaponId);
        if (grip != null) {
            callback.setReturnValue(orientAndScaleAroundGrip(callback.getReturnValue(), grip));
        }
    }

    @Inject(
            method = "thirdPersonHalfTransform(Ljava/lang/String;Z)Lorg/joml/Matrix4fc;",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void tacticalArsenal$orientAndScaleHeldFirearmHalf(
            String weaponId,
            boolean positiveX,
            CallbackInfoReturnable<Matrix4fc> callback
    ) {
        if (GunDefinitions.byId(weaponId) == null) {
            return;
        }
        Vector3fc baseGrip = THIRD_PERSON_GRIP_ANCHORS.get(weaponId);
        if (baseGrip == null) {
            return;
        }

        // The positive-X Elite pistol turns around its own grip, offset along X from the shared anchor.
        Vector3fc physicalGrip = weaponId.equals("elite") && positiveX
                ? new Vector3f(
                        baseGrip.x() + ELITE_HALF_GRIP_SEPARATION,
                        baseGrip.y(),
                        baseGrip.z()
                )
                : baseGrip;
        callback.setReturnValue(orientAndScaleAroundGrip(
                callback.getReturnValue(),
                physicalGrip
        ));
    }

    /**
     * Maps a point p to grip + 1.5 * Rz(pi)(p - grip); a point 0.2 above the grip ends 0.3 below
     * it, because the half-turn roll flips X and Y before the scale.
     */
    private static Matrix4fc orientAndScaleAroundGrip(Matrix4fc original, Vector3fc grip) {
        return new Matrix4f(original)
                .translate(grip.x(), grip.y(), grip.z())
                .rotateZ(UPRIGHT_ROLL_CORRECTION_RADIANS)
                .scale(FIREARM_SCALE_MULTIPLIER)
                .translate(-grip.x(), -grip.y(), -grip.z());
    }
}
