/*
 * Position is pulled toward a target on each tick with no overshoot. impulse adds velocity, tick
 * advances by the exact solution for the given delta, and sample interpolates between the last two
 * tick positions. reset zeroes position, previous position and velocity.
 */
package dev.codex.tacticalarsenal.client.animation;

import net.minecraft.util.Mth;

/**
 * Closed-form critically damped oscillator.  It has no overshoot and keeps spring
 * behaviour independent from the rendering frame rate.
 */
public final class CriticalSpring {
    private final float angularFrequency;
    private float previousPosition;
    private float position;
    private float velocity;

    public CriticalSpring(float angularFrequency) {
        this.angularFrequency = angularFrequency;
    }

    public void impulse(float amount) {
        this.velocity += amount;
    }

    public void tick(float target, float deltaSeconds) {
        // The pre-step position is stored so that sample can interpolate between ticks.
        this.previousPosition = this.position;

        float displacement = this.position - target;
        // The closed form is target + (x0 + c*t)*exp(-w*t), where x0 is the displacement, c = v0 +
        // w*x0 and w is the angular frequency. Its derivative, (v0 - w*c*t)*exp(-w*t), gives the
        // new velocity.
        float coefficient = this.velocity + this.angularFrequency * displacement;
        float decay = (float) Math.exp(-this.angularFrequency * deltaSeconds);

        this.position = target + (displacement + coefficient * deltaSeconds) * decay;
        this.velocity = (this.velocity - this.angularFrequency * coefficient * deltaSeconds) * decay;
    }

    public float sample(float partialTick) {
        return Mth.lerp(Math.max(0.0F, Math.min(1.0F, partialTick)), this.previousPosition, this.position);
    }

    public void reset() {
        this.previousPosition = 0.0F;
        this.position = 0.0F;
        this.velocity = 0.0F;
    }
}
