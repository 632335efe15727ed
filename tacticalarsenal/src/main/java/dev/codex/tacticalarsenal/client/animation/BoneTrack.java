/*
 * Keyframes for one bone are sorted by time at construction. A sample blends the two surrounding
 * keyframes using the earlier keyframe's easing, and times outside the keyframe range hold the
 * first or last transform.
 */
package dev.codex.tacticalarsenal.client.animation;

import java.util.Arrays;

/** Immutable, monotonic timeline for one bone. */
public final class BoneTrack {
    private final Keyframe[] keyframes;

    public BoneTrack(Keyframe... keyframes) {
        if (keyframes.length == 0) {
            throw new IllegalArgumentException("A bone track needs at least one keyframe");
        }
        // The array is cloned so that sorting never reorders the caller's array.
        this.keyframes = keyframes.clone();
        Arrays.sort(this.keyframes, (left, right) -> Float.compare(left.timeSeconds(), right.timeSeconds()));
    }

    public Transform sample(float timeSeconds) {
        if (timeSeconds <= keyframes[0].timeSeconds()) {
            return keyframes[0].transform();
        }
        for (int i = 0; i < keyframes.length - 1; i++) {
            Keyframe from = keyframes[i];
            Keyframe to = keyframes[i + 1];
            if (timeSeconds <= to.timeSeconds()) {
                // The 1.0E-4 floor avoids dividing by zero when two keyframes share a time. For
                // example, LINEAR keyframes at 0.0 and 0.2 sampled at 0.05 give progress 0.25.
                float duration = Math.max(1.0E-4F, to.timeSeconds() - from.timeSeconds());
                float progress = from.easingToNext().apply((timeSeconds - from.timeSeconds()) / duration);
                return Transform.blend(from.transform(), to.transform(), progress);
            }
        }
        return keyframes[keyframes.length - 1].transform();
    }
}
