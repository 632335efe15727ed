/*
 * An animation assembled through Builder, which gathers one BoneTrack per bone in an EnumMap and
 * builds the clip from it. Map.copyOf makes the clip's map unmodifiable, so later builder calls do
 * not alter a clip that is already built. sample looks up the bone's track and caps the time at
 * the duration, and bones without a track yield Transform.IDENTITY.
 */
package dev.codex.tacticalarsenal.client.animation;

import java.util.EnumMap;
import java.util.Map;

/** Named bone tracks sampled by time within a fixed duration. */
public final class AnimationClip {
    private final String name;
    private final float durationSeconds;
    private final Map<Bone, BoneTrack> tracks;

    private AnimationClip(String name, float durationSeconds, Map<Bone, BoneTrack> tracks) {
        this.name = name;
        this.durationSeconds = durationSeconds;
        this.tracks = Map.copyOf(tracks);
    }

    public String name() {
        return this.name;
    }

    public float durationSeconds() {
        return this.durationSeconds;
    }

    public Transform sample(Bone bone, float timeSeconds) {
        BoneTrack track = this.tracks.get(bone);
        // Only the upper end is clamped here; times below the first keyframe are handled by
        // BoneTrack, which returns the first keyframe's transform.
        return track == null ? Transform.IDENTITY : track.sample(Math.min(timeSeconds, this.durationSeconds));
    }

    public static Builder builder(String name, float durationSeconds) {
        return new Builder(name, durationSeconds);
    }

    public static final class Builder {
        private final String name;
        private final float durationSeconds;
        private final Map<Bone, BoneTrack> tracks = new EnumMap<>(Bone.class);

        private Builder(String name, float durationSeconds) {
            // A zero or negative duration is rejected, which keeps ClipPlayer.progress from
            // dividing by zero.
            if (durationSeconds <= 0.0F) {
                throw new IllegalArgumentException("Animation duration must be positive");
            }
            this.name = name;
            this.durationSeconds = durationSeconds;
        }

        public Builder track(Bone bone, Keyframe... keyframes) {
            // Adding the same bone twice replaces the earlier track.
            this.tracks.put(bone, new BoneTrack(keyframes));
            return this;
        }

        public AnimationClip build() {
            return new AnimationClip(this.name, this.durationSeconds, this.tracks);
        }
    }
}
