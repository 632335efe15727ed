/*
 * Holds the fixed third-person pose of each dual pistol, and dualPistol returns the left or right
 * one.
 */
package dev.codex.tacticalarsenal.client.render;

import net.minecraft.client.resources.model.cuboid.ItemTransform;

import org.joml.Vector3f;

// Third-person placement of weapons held in the player's hands.
final class ThirdPersonWeaponTransforms {
    /**
     * Rotation in degrees, then translation, then scale; both hands use a uniform 0.8 scale.
     */
    private static final ItemTransform DUAL_PISTOL_RIGHT = new ItemTransform(
            new Vector3f(-115.9470f, -79.9764f, 55.0000f),
            new Vector3f(-0.0057700f, -0.2371000f, -0.2466000f),
            new Vector3f(0.80f, 0.80f, 0.80f)
    );

    private static final ItemTransform DUAL_PISTOL_LEFT = new ItemTransform(
            new Vector3f(127.7081f, -78.5900f, -60.4417f),
            new Vector3f(0.0100560f, -0.2774580f, 0.0232950f),
            new Vector3f(0.80f, 0.80f, 0.80f)
    );

    private ThirdPersonWeaponTransforms() {
    }

    /**
     * true selects the left-hand pose and false the right.
     */
    static ItemTransform dualPistol(boolean left) {
        return left ? DUAL_PISTOL_LEFT : DUAL_PISTOL_RIGHT;
    }
}
