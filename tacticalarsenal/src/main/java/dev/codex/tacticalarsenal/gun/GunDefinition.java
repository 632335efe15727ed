/*
 * Holds one weapon's stats and derives gameplay numbers from them: shot timing, range in blocks,
 * damage after distance falloff, reserve size, zoom field of view, accuracy values and per-shot
 * recoil angles. Most accuracy and recoil stats are ModeValue pairs, and every getter picks the
 * primary or alternate entry through usesAlternateMode, so scoping, a default alternate mode or an
 * explicit request all switch to the alternate column. Recoil is reproducible: each angle comes
 * from the profile seed and the shot index through the noise hash, so the same seed, shot index
 * and scope state give the same kick.
 */
package dev.codex.tacticalarsenal.gun;

import net.minecraft.util.Mth;

/**
 * Immutable weapon data taken from CS2's Source-engine values. Range is
 * converted from Source units to blocks and damage is scaled to Minecraft health.
 */
public record GunDefinition(
        String id,
        FireMode fireMode,
        WeaponCategory category,
        int projectiles,
        float damage,
        int magazineSize,
        int reserveAmount,
        boolean reserveAsMagazines,
        float cycleTimeSeconds,
        float alternateCycleTimeSeconds,
        boolean burstCapable,
        float burstCycleTimeSeconds,
        float burstShotIntervalSeconds,
        boolean revolver,
        float sourceRangeUnits,
        float rangeModifier,
        float headMultiplier,
        float armorRatio,
        float penetrationPower,
        AccuracyProfile accuracy,
        RecoilProfile recoil,
        boolean alternateModeByDefault,
        int zoomLevels,
        float zoomFov1,
        float zoomFov2,
        float zoomSeconds,
        boolean unzoomsAfterShot,
        boolean hideViewmodelWhenZoomed,
        boolean suppressed,
        float reloadSeconds,
        float reloadAnimationSeconds,
        float emptyReloadAnimationSeconds,
        float reloadInsertSeconds,
        float emptyReloadInsertSeconds,
        float deploySeconds) {
    /**
     * Divisor from range units to blocks; for example 8192 units / 52.493 ≈ 156 blocks.
     */
    public static final float SOURCE_UNITS_PER_BLOCK = 52.493f;
    /**
     * Multiplier from raw damage to Minecraft health, so a damage of 100 becomes 20 health.
     */
    public static final float HEALTH_SCALE = 0.2f;

    public float roundsPerMinute() {
        // A cycle time of 0.1 s gives 600 RPM; a zero cycle time yields infinity under float
        // division instead of throwing.
        return 60.0f / this.cycleTimeSeconds;
    }

    public long shotIntervalNanos() {
        // The float seconds are widened to double before scaling, then truncated toward zero to
        // whole nanoseconds.
        return (long) (this.cycleTimeSeconds * 1_000_000_000.0d);
    }

    public long revolverFireDelayNanos() {
        // Revolvers get a fixed 0.2 s fire delay; every other weapon gets none.
        return this.revolver ? 200_000_000L : 0L;
    }

    public float maximumRange() {
        // Divides by the same constant used by damageAtDistance, so both measure blocks alike.
        return this.sourceRangeUnits / SOURCE_UNITS_PER_BLOCK;
    }

    /**
     * CS2 range falloff: damage is multiplied by the range modifier once per
     * 500 Source units travelled, then scaled to Minecraft health.
     */
    public float damageAtDistance(double blocks) {
        // Negative distances are clamped to zero and so behave as point blank.
        double sourceUnits = Math.max(0.0d, blocks) * SOURCE_UNITS_PER_BLOCK;
        double falloffDistances = sourceUnits / 500.0d;
        // Example: modifier 0.85 at 50 blocks gives 2624.65 units, 5.249 falloff steps and
        // 0.85^5.249 ≈ 0.426; the exponent is fractional, so the falloff is smooth rather than
        // stepped.
        double modifier = Math.pow(this.rangeModifier, falloffDistances);
        // Continuing the example, a base damage of 30 gives 30 × 0.2 × 0.426 ≈ 2.56 health.
        return (float) (this.damage * HEALTH_SCALE * modifier);
    }

    public float armoredDamageFactor() {
        // Half the armor ratio; a ratio of 1.5 yields 0.75.
        return this.armorRatio * 0.5f;
    }

    public int maximumReserveRounds() {
        // With reserveAsMagazines set, reserveAmount counts whole magazines, so 3 magazines of 30
        // give 90 rounds; otherwise it already counts rounds.
        return this.reserveAsMagazines ? this.reserveAmount * this.magazineSize : this.reserveAmount;
    }

    public boolean canScope() {
        return this.zoomLevels > 0;
    }

    public float zoomFov(int level) {
        // The second field of view is used only when level is at least 2 and the weapon has at
        // least two zoom levels; any other level, including 0 or a negative one, falls back to
        // zoomFov1.
        return level >= 2 && this.zoomLevels >= 2 ? this.zoomFov2 : this.zoomFov1;
    }

    public boolean usesAlternateMode(boolean scoped) {
        return usesAlternateMode(scoped, false);
    }

    public boolean usesAlternateMode(boolean scoped, boolean requestedAlternate) {
        // A weapon with alternateModeByDefault set reads only its alternate values through these
        // getters, whatever the other two flags say.
        return this.alternateModeByDefault || scoped || requestedAlternate;
    }

    public int tracerFrequency(boolean scoped, boolean requestedAlternate) {
        return 1;
    }

    public float spread(boolean scoped) {
        return spread(scoped, false);
    }

    public float spread(boolean scoped, boolean requestedAlternate) {
        // Each accuracy getter below follows this pattern: the named ModeValue is resolved by the
        // same three-flag mode rule.
        return this.accuracy.spread.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float standingInaccuracy(boolean scoped) {
        return standingInaccuracy(scoped, false);
    }

    public float standingInaccuracy(boolean scoped, boolean requestedAlternate) {
        return this.accuracy.stand.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float crouchingInaccuracy(boolean scoped) {
        return crouchingInaccuracy(scoped, false);
    }

    public float crouchingInaccuracy(boolean scoped, boolean requestedAlternate) {
        return this.accuracy.crouch.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float movementInaccuracy(boolean scoped) {
        return movementInaccuracy(scoped, false);
    }

    public float movementInaccuracy(boolean scoped, boolean requestedAlternate) {
        return this.accuracy.move.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float jumpInaccuracy(boolean scoped) {
        return jumpInaccuracy(scoped, false);
    }

    public float jumpInaccuracy(boolean scoped, boolean requestedAlternate) {
        return this.accuracy.jump.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float fireInaccuracy(boolean scoped) {
        return fireInaccuracy(scoped, false);
    }

    public float fireInaccuracy(boolean scoped, boolean requestedAlternate) {
        return this.accuracy.fire.select(usesAlternateMode(scoped, requestedAlternate));
    }

    public float maximumMoveSpeed(boolean scoped) {
        return this.accuracy.maxSpeed.select(usesAlternateMode(scoped));
    }

    public float recoverySeconds(boolean crouching, int shotIndex) {
        // Crouching selects the crouch recovery pair, otherwise the standing pair; the result
        // moves from the first value to the final one as shotIndex passes through the transition
        // window.
        float first = crouching ? this.accuracy.recoveryCrouch : this.accuracy.recoveryStand;
        float last = crouching ? this.accuracy.recoveryCrouchFinal : this.accuracy.recoveryStandFinal;
        // The fraction is 0 at or before recoveryTransitionStart and 1 at or after
        // recoveryTransitionEnd; start 3, end 7 and shot 5 give 2 / 4 = 0.5. The max(1, …) keeps
        // the divisor positive when end is not after start, so the value then snaps from first to
        // last.
        float fraction = Mth.clamp((shotIndex - this.accuracy.recoveryTransitionStart)
                / (float) Math.max(1, this.accuracy.recoveryTransitionEnd - this.accuracy.recoveryTransitionStart),
                0.0f, 1.0f);
        return Mth.lerp(fraction, first, last);
    }

    public float recoilPitchDegrees(boolean scoped, int shotIndex) {
        boolean alternate = usesAlternateMode(scoped);
        float magnitude = this.recoil.magnitude.select(alternate);
        float variance = this.recoil.magnitudeVariance.select(alternate);
        // Pitch is the magnitude plus noise scaled by the variance, drawn on a channel distinct
        // from the two yaw draws.
        float rawPitch = magnitude + noise(this.recoil.seed, shotIndex, 0x11) * variance;
        // Automatic weapons kick harder as a spray goes on: the scale grows by 0.022 per shot and
        // stops growing at shot 12, giving 1 + 12 × 0.022 = 1.264.
        float automaticScale = this.fireMode == FireMode.AUTOMATIC
                ? 1.0f + Math.min(shotIndex, 12) * 0.022f
                : 1.0f;
        // The raw value is divided by 30 and raised to at least 0.15 before scaling; magnitude 21
        // with no variance gives 0.7, or 0.7 × 1.264 ≈ 0.885 on shot 12 of an automatic.
        return Math.max(0.15f, rawPitch / 30.0f) * automaticScale;
    }

    public float recoilYawDegrees(boolean scoped, int shotIndex) {
        boolean alternate = usesAlternateMode(scoped);
        float angleVariance = this.recoil.angleVariance.select(alternate);
        float magnitude = this.recoil.magnitude.select(alternate) / 30.0f;
        float[] sprayWave = {
                0.02f, -0.05f, -0.10f, -0.18f, -0.27f, -0.34f,
                -0.31f, -0.21f, -0.06f, 0.12f, 0.28f, 0.39f,
                0.44f, 0.36f, 0.22f, 0.04f, -0.15f, -0.31f,
                -0.39f, -0.28f, -0.09f, 0.14f, 0.31f, 0.40f
        };
        // Seeded per-shot drift of at most about ±0.07, added on top of either yaw source below.
        float authoredDrift = noise(this.recoil.seed, shotIndex, 0x2b) * 0.07f;
        // Automatic weapons read the fixed 24-entry pattern, and floorMod keeps the index in 0..23
        // even for a negative shotIndex, so shot 25 reuses entry 1; other modes use seeded noise
        // of up to about ±0.34.
        float spray = this.fireMode == FireMode.AUTOMATIC
                ? sprayWave[Math.floorMod(shotIndex, sprayWave.length)]
                : noise(this.recoil.seed, shotIndex, 0x47) * 0.34f;
        // The yaw scales by magnitude / 30 and by angleVariance / 70, the latter floored at 0.2;
        // entry -0.34 with zero drift, magnitude 30 and variance 70 gives -0.34 × 1 × 1 = -0.34.
        return (spray + authoredDrift) * magnitude * Math.max(0.2f, angleVariance / 70.0f);
    }

    // Deterministic hash of (seed, shot, channel) mapped to roughly [-1, 1].
    private static float noise(int seed, int shotIndex, int channel) {
        // Inputs are widened as unsigned so the later shifts and multiplies act on 64 bits without
        // sign extension.
        long value = Integer.toUnsignedLong(seed);
        // The int products wrap on overflow before they are widened.
        value ^= Integer.toUnsignedLong(shotIndex * 0x9E37_79B9);
        value ^= Integer.toUnsignedLong(channel * 0x85EB_CA6B);
        value ^= value >>> 16;
        value *= 0x7FEB_352DL;
        value ^= value >>> 15;
        value *= 0x846C_A68BL;
        value ^= value >>> 16;
        // Only the low 24 bits are kept: 0 maps to -1 and 16,777,215 maps to exactly 1.
        return (value & 0x00FF_FFFFL) / 8_388_607.5f - 1.0f;
    }

    /**
     * A stat's two values; select returns the alternate one for true, and same builds a pair where
     * the mode makes no difference.
     */
    public record ModeValue(float primary, float alternate) {
        public static ModeValue same(float value) {
            return new ModeValue(value, value);
        }

        public float select(boolean useAlternate) {
            return useAlternate ? this.alternate : this.primary;
        }
    }

    /**
     * Per-mode inaccuracy values plus the two recovery pairs and the shot window that
     * recoverySeconds interpolates across.
     */
    public record AccuracyProfile(
            ModeValue spread,
            ModeValue crouch,
            ModeValue stand,
            ModeValue jump,
            ModeValue land,
            ModeValue fire,
            ModeValue move,
            ModeValue maxSpeed,
            float jumpInitial,
            float jumpApex,
            float recoveryCrouch,
            float recoveryStand,
            float recoveryCrouchFinal,
            float recoveryStandFinal,
            int recoveryTransitionStart,
            int recoveryTransitionEnd) {
    }

    /**
     * The seed feeds every noise call for this weapon, so weapons sharing a seed, recoil stats and
     * fire mode recoil identically.
     */
    public record RecoilProfile(
            int seed,
            ModeValue angleVariance,
            ModeValue magnitude,
            ModeValue magnitudeVariance) {
    }
}
