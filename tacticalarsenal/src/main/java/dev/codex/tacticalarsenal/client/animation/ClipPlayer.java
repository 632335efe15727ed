/*
 * Advances one clip by delta seconds on each tick and samples bones between ticks using the
 * partial tick, at 20 ticks per second. play restarts from zero, tick stops at the end and holds
 * the final pose, and stop clears the clip so sampling returns identity.
 */
package dev.codex.tacticalarsenal.client.animation;

/** Plays one finite clip and exposes partial-tick interpolated transforms. */
public final class ClipPlayer {
    private AnimationClip clip;
    private float elapsedSeconds;
    private boolean playing;

    public void play(AnimationClip clip) {
        this.clip = clip;
        this.elapsedSeconds = 0.0F;
        this.playing = true;
    }

    public void stop() {
        this.clip = null;
        this.elapsedSeconds = 0.0F;
        this.playing = false;
    }

    public void tick(float deltaSeconds) {
        if (!this.playing || this.clip == null) {
            return;
        }
        this.elapsedSeconds += deltaSeconds;
        if (this.elapsedSeconds >= this.clip.durationSeconds()) {
            this.elapsedSeconds = this.clip.durationSeconds();
            this.playing = false;
        }
    }

    public Transform sample(Bone bone, float partialTick) {
        if (this.clip == null) {
            return Transform.IDENTITY;
        }
        float timeSeconds = Math.min(
                this.clip.durationSeconds(),
                this.elapsedSeconds + Math.max(0.0F, partialTick) / 20.0F
        );
        return this.clip.sample(bone, timeSeconds);
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public float progress(float partialTick) {
        if (this.clip == null) {
            return 0.0F;
        }
        // Fraction of the clip played, capped at 1. For example, a 0.5 second clip at elapsed 0.25
        // and partialTick 0 gives 0.5.
        return Math.min(1.0F, (this.elapsedSeconds + partialTick / 20.0F) / this.clip.durationSeconds());
    }
}
