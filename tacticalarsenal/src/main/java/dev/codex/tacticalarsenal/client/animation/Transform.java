/*
 * Holds an immutable position, rotation and scale for model-space animation. Each instance copies
 * its inputs, and its rotation is normalized on construction. Poses are built from degree angles
 * with `of`, combined component by component with `then`, and interpolated with `blend`. Every
 * operation returns a new instance.
 */
package dev.codex.tacticalarsenal.client.animation;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Immutable local transform in model space. Euler rotations are applied in order X, then Y, then Z. */
public final class Transform {
    /**
     * Zero translation, the identity quaternion and unit scale.
     */
    public static final Transform IDENTITY = new Transform(new Vector3f(), new Quaternionf(), new Vector3f(1f));

    private final Vector3f translation;
    private final Quaternionf rotation;
    private final Vector3f scale;

    public Transform(Vector3fc translation, Quaternionfc rotation, Vector3fc scale) {
        this.translation = new Vector3f(translation);
        // Normalizing on entry keeps later `mul` and `slerp` results at unit length.
        this.rotation = new Quaternionf(rotation).normalize();
        this.scale = new Vector3f(scale);
    }

    public static Transform of(float translationX, float translationY, float translationZ,
                               float rotationXDegrees, float rotationYDegrees, float rotationZDegrees) {
        // For example, 90 degrees becomes about 1.5708 radians. Scale is always set to 1.
        final float degreesToRadians = (float) (Math.PI / 180.0);
        return new Transform(
                new Vector3f(translationX, translationY, translationZ),
                new Quaternionf().rotationXYZ(
                        rotationXDegrees * degreesToRadians,
                        rotationYDegrees * degreesToRadians,
                        rotationZDegrees * degreesToRadians),
                new Vector3f(1f));
    }

    /**
     * Returns the internal vector through its read-only interface, so callers can't mutate it
     * through this view.
     */
    public Vector3fc translation() {
        return translation;
    }

    public Quaternionfc rotation() {
        return rotation;
    }

    public Vector3fc scale() {
        return scale;
    }

    /**
     * Translations are summed, rotations are multiplied in the order this then next, and scales
     * are multiplied per axis.
     */
    public Transform then(Transform next) {
        return new Transform(
                new Vector3f(translation).add(next.translation),
                new Quaternionf(rotation).mul(next.rotation),
                new Vector3f(scale).mul(next.scale));
    }

    public static Transform blend(Transform start, Transform end, float alpha) {
        // Alpha is clamped to [0, 1]. For example, 1.5 yields `end` exactly and -0.2 yields
        // `start`.
        final float clamped = Math.max(0f, Math.min(1f, alpha));
        return new Transform(
                new Vector3f(start.translation).lerp(end.translation, clamped),
                new Quaternionf(start.rotation).slerp(end.rotation, clamped),
                new Vector3f(start.scale).lerp(end.scale, clamped));
    }
}
