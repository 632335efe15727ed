/*
 * Remaps progress from 0 to 1 into eased progress; every curve maps 0 to 0 and 1 to 1. BoneTrack
 * applies the earlier keyframe's curve to each segment.
 */
package dev.codex.tacticalarsenal.client.animation;

/** Easing curves applied to normalized interpolation progress between keyframes. */
public enum Easing {
    LINEAR {
        @Override
        public float apply(float value) {
            return value;
        }
    },
    SMOOTH_STEP {
        @Override
        public float apply(float value) {
            return value * value * (3.0F - 2.0F * value);
        }
    },
    EASE_OUT_CUBIC {
        @Override
        public float apply(float value) {
            // Mirror of EASE_IN_CUBIC: it starts fast and slows toward 1.
            float inverse = 1.0F - value;
            return 1.0F - inverse * inverse * inverse;
        }
    },
    EASE_IN_CUBIC {
        @Override
        public float apply(float value) {
            return value * value * value;
        }
    };

    public abstract float apply(float value);
}
