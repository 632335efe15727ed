/*
 * A keyframe holds a time in seconds, a transform and the easing toward the next keyframe;
 * negative times are rejected.
 */
package dev.codex.tacticalarsenal.client.animation;

public record Keyframe(float timeSeconds, Transform transform, Easing easingToNext) {
    public Keyframe {
        if (timeSeconds < 0.0f) {
            throw new IllegalArgumentException("Keyframe time cannot be negative");
        }
    }
}
