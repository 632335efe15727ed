/*
 * Builds the procedural keyframe clips that animate a held gun for equip, fire and reload. create
 * is the entry point: it chooses a fire variant by id and category and a reload variant by id.
 * Each variant times its keys from the gun's deploy, cycle or reload seconds. Magazine reloads
 * take their phase times from reloadTimeline, so the magazine, both hands and the action share the
 * same moments. That timeline is hand-tuned for a few ids and made of fractions of the reload
 * duration otherwise. shellReload is a separate public builder that repeats one load cycle per
 * shell, and the class keeps no state of its own.
 */
package dev.codex.tacticalarsenal.client.animation;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import java.util.ArrayList;
import java.util.List;

/** Weapon-specific reload and firing clips for the hand-held rig. */
public final class GunAnimationLibrary {

    /**
     * Static-only holder; the private constructor blocks instances.
     */
    private GunAnimationLibrary() {
    }

    /**
     * Bundles the four clips a gun needs in AnimationSet's field order: equip, fire, the partial
     * reload (empty=false) and the empty reload (empty=true).
     */
    public static AnimationSet create(GunDefinition gun) {
        return new AnimationSet(
                equip(gun),
                fire(gun),
                reload(gun, false),
                reload(gun, true));
    }

    /**
     * Deploy motion lasting deploySeconds. It starts from a displaced, rotated pose, reaches a
     * slight overshoot at 72% of the duration and eases to identity at the end. With deploySeconds
     * 0.8 the keys sit at 0, 0.576 and 0.8.
     */
    private static AnimationClip equip(GunDefinition gun) {
        float duration = gun.deploySeconds();
        return AnimationClip.builder(gun.id() + "/equip", duration)
                .track(Bone.ROOT,
                        key(0.00f, Transform.of(0.34f, -0.52f, 0.34f, 30f, -25f, 18f), Easing.EASE_OUT_CUBIC),
                        key(duration * 0.72f, Transform.of(-0.02f, 0.015f, 0.00f, -1f, 1.5f, 0), Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .build();
    }

    /**
     * Picks a fire variant by id first, then by category. Ids awp and ssg08 get the bolt cycle,
     * and any other SHOTGUN except xm1014 gets the pump. Everything else, xm1014 included, gets
     * slideFire, with 0.34 action travel for PISTOL and 0.20 otherwise.
     */
    private static AnimationClip fire(GunDefinition gun) {
        if (gun.id().equals("awp") || gun.id().equals("ssg08")) {
            return boltFire(gun);
        }
        if (gun.category() == WeaponCategory.SHOTGUN && !gun.id().equals("xm1014")) {
            return pumpFire(gun);
        }
        return slideFire(gun, gun.category() == WeaponCategory.PISTOL ? 0.34f : 0.20f);
    }

    /**
     * A short recoil kick on the root plus a quick back-and-forward of the action. The kick scales
     * with the pitch that recoilPitchDegrees(false, 0) returns.
     */
    private static AnimationClip slideFire(GunDefinition gun, float actionTravel) {
        // The 0.12 s floor keeps the clip from collapsing for very fast cycle times; a 0.08 s
        // cycle still gets a 0.12 s clip.
        float duration = Math.max(gun.cycleTimeSeconds(), 0.12f);
        // Backward push capped at 0.13: pitch 2 gives 0.084, while pitch 4 would give 0.168 and is
        // clamped.
        float impulse = Math.min(0.13f, gun.recoilPitchDegrees(false, 0) * 0.042f);
        // The action reaches full travel at 28% of the clip but no later than 0.035 s. Duration
        // 0.12 gives 0.0336, and any duration from 0.125 up gives 0.035.
        float actionBack = Math.min(duration * 0.28f, 0.035f);
        // The action returns at 82% of the clip, capped at 0.19 s for desert_eagle and 0.09 s
        // otherwise. With duration 0.2 that is 0.164 against 0.09, so the cap wins.
        float actionForward = Math.min(duration * 0.82f, gun.id().equals("desert_eagle") ? 0.19f : 0.09f);
        // The root peak comes at 0.03 s or 25% of the duration, whichever is earlier, and rotates
        // by -0.34 times the recoil pitch before easing back to identity at the end.
        return AnimationClip.builder(gun.id() + "/fire", duration)
                .track(Bone.ROOT,
                        key(0f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(Math.min(0.03f, duration * 0.25f),
                                Transform.of(0f, 0.02f, impulse, -gun.recoilPitchDegrees(false, 0) * 0.34f, 0f, 0f),
                                Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .track(Bone.ACTION,
                        key(0f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(actionBack, Transform.of(0f, 0f, actionTravel, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(actionForward, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .build();
    }

    /**
     * Bolt cycle with fixed key times in seconds; only the last key on each track uses
     * cycleTimeSeconds, and that value is used unclamped. The root kick settles by 0.28 s. The
     * action then turns 28 degrees, slides back to 0.38 at 0.54 s and returns by 1.08 s. The right
     * hand uses the same times from 0.34 to 1.08, so hand and action move together.
     */
    private static AnimationClip boltFire(GunDefinition gun) {
        float duration = gun.cycleTimeSeconds();
        return AnimationClip.builder(gun.id() + "/fire", duration)
                .track(Bone.ROOT,
                        key(0f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(0.055f, Transform.of(0f, 0.035f, 0.14f, -7.5f, 0.8f, -1f), Easing.EASE_OUT_CUBIC),
                        key(0.28f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.ACTION,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(0.34f, Transform.of(0f, 0f, 0.02f, 0f, 0f, 28f), Easing.EASE_OUT_CUBIC),
                        key(0.54f, Transform.of(0f, 0f, 0.38f, 0f, 0f, 28f), Easing.EASE_OUT_CUBIC),
                        key(0.90f, Transform.of(0f, 0f, 0.04f, 0f, 0f, 28f), Easing.EASE_IN_CUBIC),
                        key(1.08f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.RIGHT_HAND,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(0.20f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.34f, Transform.of(-0.09f, 0.11f, 0.07f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(0.54f, Transform.of(-0.071f, 0.102f, 0.098f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(0.90f, Transform.of(-0.088f, 0.109f, 0.073f, 0f, 0f, 0f), Easing.EASE_IN_CUBIC),
                        key(1.08f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .build();
    }

    /**
     * Pump cycle: the action and support hand both move back at back and return at forward, and
     * both times are derived from the cycle time.
     */
    private static AnimationClip pumpFire(GunDefinition gun) {
        // The clip is at least 0.34 s long, however short the cycle time is.
        float duration = Math.max(0.34f, gun.cycleTimeSeconds());
        // back is 42% of the clip capped at 0.34 s, and forward is 74% capped at back + 0.28, so
        // forward always comes after back. Cycle 0.9 gives back 0.34 and forward 0.62; cycle 0.34
        // gives 0.1428 and 0.2516.
        float back = Math.min(duration * 0.42f, 0.34f);
        float forward = Math.min(duration * 0.74f, back + 0.28f);
        return AnimationClip.builder(gun.id() + "/fire", duration)
                .track(Bone.ROOT,
                        key(0f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(0.055f, Transform.of(0f, 0.04f, 0.13f, -7f, 1.4f, -1.5f), Easing.EASE_OUT_CUBIC),
                        key(0.26f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.ACTION,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(back, Transform.of(0f, 0f, 0.34f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(forward, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.LEFT_HAND,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(back, Transform.of(0.019f, -0.008f, 0.027f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(forward, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .build();
    }

    /**
     * Builds a shell-by-shell reload clip that repeats one load cycle per
     * requested shell (at least one), then works the action at the end.
     */
    public static AnimationClip shellReload(GunDefinition gun, int requestedShells) {
        // Zero or negative requests still produce one cycle, and the clip id records the clamped
        // count.
        int shells = Math.max(1, requestedShells);
        float cycle = shellReloadCycle(gun);
        // Total length grows linearly with the shell count: cycle 0.5 and 3 shells give 1.5 s.
        float duration = cycle * shells;
        List<Keyframe> root = new ArrayList<>();
        List<Keyframe> supportHand = new ArrayList<>();
        // Both tracks open and close at identity. The loop adds three root keys and four hand keys
        // per shell, each offset into that shell's own cycle window, so the times keep rising.
        root.add(key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP));
        supportHand.add(key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP));
        for (int shell = 0; shell < shells; shell++) {
            // Each shell's keys sit at fixed fractions of its window. For shell 1 of a 0.5 s
            // cycle, the root keys land at 0.59, 0.79 and 0.91.
            float start = shell * cycle;
            root.add(key(start + cycle * 0.18f, Transform.of(0.08f, -0.06f, 0.08f, 10f, 18f, 6f), Easing.SMOOTH_STEP));
            root.add(key(start + cycle * 0.58f, Transform.of(0.12f, -0.02f, 0.05f, 5f, 13f, 3f), Easing.EASE_IN_CUBIC));
            root.add(key(start + cycle * 0.82f, Transform.of(0.07f, -0.04f, 0.07f, 8f, 17f, 5f), Easing.EASE_OUT_CUBIC));
            supportHand.add(key(start + cycle * 0.12f, Transform.of(0.08f, -0.20f, 0.04f, 18f, 10f, 8f), Easing.SMOOTH_STEP));
            supportHand.add(key(start + cycle * 0.42f, Transform.of(0.17f, -0.31f, 0.01f, 27f, 18f, 15f), Easing.EASE_IN_CUBIC));
            supportHand.add(key(start + cycle * 0.61f, Transform.of(0.10f, -0.08f, -0.04f, 8f, 7f, 5f), Easing.EASE_OUT_CUBIC));
            supportHand.add(key(start + cycle * 0.84f, Transform.of(0.05f, -0.03f, 0.00f, 3f, 2f, 2f), Easing.SMOOTH_STEP));
        }
        root.add(key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP));
        supportHand.add(key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP));
        // The action moves only once, near the end. With duration 1.5 and cycle 0.5 it holds until
        // 1.36, is back by 0.25 at 1.42 and returns at 1.5.
        return AnimationClip.builder(gun.id() + "/reload_shells_" + shells, duration)
                .track(Bone.ROOT, root.toArray(Keyframe[]::new))
                .track(Bone.LEFT_HAND, supportHand.toArray(Keyframe[]::new))
                .track(Bone.ACTION,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(Math.max(0f, duration - cycle * 0.28f), Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(Math.max(0f, duration - cycle * 0.16f), Transform.of(0f, 0f, 0.25f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .build();
    }

    /** Duration of one shell-load cycle, never shorter than 0.2 seconds. */
    public static float shellReloadCycle(GunDefinition gun) {
        // This is both the length of each cycle in shellReload and its unit of total duration;
        // reloadSeconds 0.15 yields 0.2.
        return Math.max(0.20f, gun.reloadSeconds());
    }

    /**
     * Magazine reload. elite goes to its own two-weapon clip. Every other gun uses the timeline
     * phases for the root, magazine and both hands, plus the action when actionBack is positive.
     */
    private static AnimationClip reload(GunDefinition gun, boolean empty) {
        if (gun.id().equals("elite")) {
            return dualBerettasReload(gun, empty);
        }
        // Timelines from reloadTimeline have a nonzero actionBack only when empty is true. So only
        // empty reloads animate the action and get the extra support-hand keys below.
        ReloadTimeline timeline = reloadTimeline(gun, empty);
        float duration = gun.reloadSeconds();
        // settle is the last posed key before the end. It normally sits 0.16 s before the end,
        // moves to 0.18 s after actionForward when the action finishes late, and never goes past
        // duration. A generic 2.0 s empty reload has actionForward 1.76, so settle is max(1.94,
        // 1.84) = 1.94.
        float settle = Math.min(duration, Math.max(timeline.actionForward + 0.18f, duration - 0.16f));
        // The magazine stays put until clipOut, drops at dropMagazine, dips further, rises to a
        // near-seated pose at clipIn and reaches identity at addAmmo. Its two middle keys use max
        // so they always follow dropMagazine. For desert_eagle non-empty (drop 0.4, clipIn 0.7)
        // they land at 0.48 and 0.52, where clipIn - 0.34 alone would give 0.36.
        AnimationClip.Builder builder = AnimationClip.builder(gun.id() + (empty ? "/reload_empty" : "/reload"), duration)
                .track(Bone.ROOT,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(Math.min(0.18f, timeline.clipOut * 0.6f),
                                Transform.of(0.08f, -0.05f, 0.10f, 8f, 20f, 7f), Easing.SMOOTH_STEP),
                        key(timeline.clipIn,
                                Transform.of(0.11f, -0.03f, 0.08f, 5f, 16f, 4f), Easing.SMOOTH_STEP),
                        key(settle,
                                Transform.of(0.03f, 0f, 0.02f, 1f, 4f, 0f), Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .track(Bone.MAGAZINE,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(timeline.clipOut, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                        key(timeline.dropMagazine,
                                Transform.of(0.02f, -0.72f, 0.08f, 4f, 0f, 10f), Easing.EASE_OUT_CUBIC),
                        key(Math.max(timeline.dropMagazine + 0.08f, timeline.clipIn - 0.34f),
                                Transform.of(0.40f, -1.30f, 0.30f, 12f, -8f, 28f), Easing.SMOOTH_STEP),
                        key(Math.max(timeline.dropMagazine + 0.1f, timeline.clipIn - 0.18f),
                                Transform.of(0.28f, -0.46f, 0.18f, 8f, -6f, 18f), Easing.EASE_IN_CUBIC),
                        key(timeline.clipIn,
                                Transform.of(0.02f, -0.16f, 0.02f, 2f, 0f, 3f), Easing.EASE_IN_CUBIC),
                        key(timeline.addAmmo, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR));

        // The support hand's middle keys share the magazine's times so hand and magazine travel
        // together. Afterwards the hand either works the action or simply returns.
        List<Keyframe> supportHand = new ArrayList<>();
        supportHand.add(key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP));
        // The first reach comes at 62% of clipOut or 12% of the duration, whichever is earlier.
        supportHand.add(key(Math.min(timeline.clipOut * 0.62f, duration * 0.12f),
                Transform.of(0.09f, -0.06f, -0.02f, 8f, 10f, 7f), Easing.SMOOTH_STEP));
        supportHand.add(key(timeline.clipOut,
                Transform.of(0.16f, -0.13f, 0.02f, 18f, 17f, 14f), Easing.EASE_IN_CUBIC));
        supportHand.add(key(timeline.dropMagazine,
                Transform.of(0.22f, -0.39f, 0.12f, 31f, 24f, 25f), Easing.EASE_OUT_CUBIC));
        supportHand.add(key(Math.max(timeline.dropMagazine + 0.08f, timeline.clipIn - 0.34f),
                Transform.of(0.30f, -0.72f, 0.24f, 40f, 30f, 34f), Easing.SMOOTH_STEP));
        supportHand.add(key(Math.max(timeline.dropMagazine + 0.1f, timeline.clipIn - 0.18f),
                Transform.of(0.23f, -0.38f, 0.13f, 28f, 22f, 25f), Easing.EASE_IN_CUBIC));
        supportHand.add(key(timeline.clipIn,
                Transform.of(0.12f, -0.09f, 0.01f, 13f, 12f, 10f), Easing.EASE_IN_CUBIC));
        supportHand.add(key(timeline.addAmmo,
                Transform.of(0.06f, -0.02f, -0.02f, 5f, 5f, 4f), Easing.SMOOTH_STEP));
        if (timeline.actionBack > 0f) {
            // The reach toward the action starts 0.18 s before actionBack but at least 0.05 s
            // after addAmmo. In the generic 2.0 s example that is max(1.33, 1.40) = 1.40.
            supportHand.add(key(Math.max(timeline.addAmmo + 0.05f, timeline.actionBack - 0.18f),
                    Transform.of(0.15f, 0.16f, -0.04f, -17f, 22f, 9f), Easing.SMOOTH_STEP));
            supportHand.add(key(timeline.actionBack,
                    Transform.of(0.19f, 0.24f, -0.08f, -28f, 27f, 14f), Easing.EASE_IN_CUBIC));
            // This key and the one at actionForward share times with the ACTION track (actionBack
            // + 0.075 and actionForward) so hand and action move together; changing one set means
            // changing the other.
            supportHand.add(key(Math.min(duration, timeline.actionBack + 0.075f),
                    Transform.of(0.25f, 0.17f, 0.12f, -18f, 31f, 17f), Easing.EASE_OUT_CUBIC));
            supportHand.add(key(timeline.actionForward,
                    Transform.of(0.18f, 0.22f, -0.05f, -25f, 25f, 13f), Easing.EASE_IN_CUBIC));
            // The hand lets go 0.13 s after actionForward, capped at duration.
            supportHand.add(key(Math.min(duration, timeline.actionForward + 0.13f),
                    Transform.IDENTITY, Easing.SMOOTH_STEP));
        } else {
            // Without an action stroke, the hand returns 0.28 s after addAmmo, capped at duration.
            supportHand.add(key(Math.min(duration, timeline.addAmmo + 0.28f),
                    Transform.IDENTITY, Easing.SMOOTH_STEP));
        }
        // The closing key at duration is added in both branches; a capped key just before it can
        // share the same time.
        supportHand.add(key(duration, Transform.IDENTITY, Easing.LINEAR));
        builder.track(Bone.LEFT_HAND, supportHand.toArray(Keyframe[]::new));

        // The right hand makes only a small counter-movement and shares the settle time with the
        // root.
        builder.track(Bone.RIGHT_HAND,
                key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                key(Math.min(0.16f, timeline.clipOut * 0.55f),
                        Transform.of(-0.02f, 0.01f, 0.015f, -2f, -4f, -2f), Easing.SMOOTH_STEP),
                key(settle,
                        Transform.of(-0.01f, 0.005f, 0.008f, -1f, -2f, -1f), Easing.SMOOTH_STEP),
                key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP));
        // The action track is added only when actionBack is positive. At full extension the action
        // reaches actionTravel and actionRotation; at actionForward it holds 12% of the travel and
        // 25% of the rotation. For example, awp's 0.4 and 28 become 0.048 and 7 degrees.
        if (timeline.actionBack > 0f) {
            builder.track(Bone.ACTION,
                    key(0f, Transform.IDENTITY, Easing.LINEAR),
                    key(timeline.actionBack, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                    key(Math.min(duration, timeline.actionBack + 0.075f),
                            Transform.of(0f, 0f, timeline.actionTravel, 0f, 0f, timeline.actionRotation),
                            Easing.EASE_OUT_CUBIC),
                    key(timeline.actionForward,
                            Transform.of(0f, 0f, timeline.actionTravel * 0.12f, 0f, 0f, timeline.actionRotation * 0.25f),
                            Easing.EASE_IN_CUBIC),
                    key(Math.min(duration, timeline.actionForward + 0.1f), Transform.IDENTITY, Easing.SMOOTH_STEP),
                    key(duration, Transform.IDENTITY, Easing.LINEAR));
        }
        return builder.build();
    }

    /**
     * Two-weapon reload with fixed key times up to 3.68 s; only the final keys use reloadSeconds,
     * and empty changes only the clip id. The left side goes first, with its magazine out from
     * 0.267 s and back at 1.667 s. The right side follows, out from 0.333 s, held down until 2.40
     * s and back at 2.80 s.
     */
    private static AnimationClip dualBerettasReload(GunDefinition gun, boolean empty) {
        float duration = gun.reloadSeconds();
        AnimationClip.Builder builder = AnimationClip.builder(
                gun.id() + (empty ? "/reload_empty_dual" : "/reload_dual"), duration)
                .track(Bone.ROOT,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.20f, Transform.of(0f, -0.025f, 0.035f, 2.5f, 0f, 0f), Easing.SMOOTH_STEP),
                        key(1.15f, Transform.of(0f, -0.055f, 0.07f, 5f, 0f, 0f), Easing.SMOOTH_STEP),
                        key(2.45f, Transform.of(0f, -0.04f, 0.055f, 3.5f, 0f, 0f), Easing.SMOOTH_STEP),
                        key(3.60f, Transform.of(0f, -0.01f, 0.015f, 1f, 0f, 0f), Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .track(Bone.LEFT_WEAPON,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.20f, Transform.of(-0.025f, -0.01f, 0.025f, 3f, 5f, -6f), Easing.SMOOTH_STEP),
                        key(0.43f, Transform.of(-0.06f, -0.08f, 0.055f, 9f, 12f, -15f), Easing.EASE_OUT_CUBIC),
                        key(1.18f, Transform.of(-0.115f, -0.245f, 0.145f, 18f, 24f, -29f), Easing.SMOOTH_STEP),
                        key(1.50f, Transform.of(-0.09f, -0.165f, 0.10f, 13f, 18f, -22f), Easing.EASE_IN_CUBIC),
                        key(1.67f, Transform.of(-0.04f, -0.065f, 0.045f, 6f, 8f, -10f), Easing.EASE_OUT_CUBIC),
                        key(2.10f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(3.18f, Transform.of(-0.02f, 0.005f, 0.025f, -2f, 5f, -5f), Easing.SMOOTH_STEP),
                        key(3.37f, Transform.of(-0.035f, 0.018f, 0.045f, -4f, 7f, -8f), Easing.EASE_OUT_CUBIC),
                        key(3.55f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.RIGHT_WEAPON,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.20f, Transform.of(0.025f, -0.01f, 0.025f, 3f, -5f, 6f), Easing.SMOOTH_STEP),
                        key(0.43f, Transform.of(0.055f, -0.06f, 0.05f, 8f, -11f, 14f), Easing.EASE_OUT_CUBIC),
                        key(1.67f, Transform.of(0.035f, -0.08f, 0.055f, 8f, -8f, 11f), Easing.SMOOTH_STEP),
                        key(2.35f, Transform.of(0.105f, -0.235f, 0.14f, 18f, -23f, 28f), Easing.SMOOTH_STEP),
                        key(2.70f, Transform.of(0.08f, -0.155f, 0.095f, 13f, -17f, 21f), Easing.EASE_IN_CUBIC),
                        key(2.80f, Transform.of(0.04f, -0.07f, 0.05f, 7f, -9f, 11f), Easing.EASE_OUT_CUBIC),
                        key(3.10f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(3.35f, Transform.of(0.02f, 0.005f, 0.025f, -2f, -5f, 5f), Easing.SMOOTH_STEP),
                        key(3.53f, Transform.of(0.035f, 0.018f, 0.045f, -4f, -7f, 8f), Easing.EASE_OUT_CUBIC),
                        key(3.68f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.LEFT_HAND,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.43f, Transform.of(-0.015f, -0.015f, 0.010f, 3f, 5f, -5f), Easing.SMOOTH_STEP),
                        key(1.50f, Transform.of(-0.035f, -0.035f, 0.020f, 7f, 10f, -11f), Easing.EASE_IN_CUBIC),
                        key(1.67f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .track(Bone.RIGHT_HAND,
                        key(0f, Transform.IDENTITY, Easing.SMOOTH_STEP),
                        key(0.43f, Transform.of(0.015f, -0.015f, 0.010f, 3f, -5f, 5f), Easing.SMOOTH_STEP),
                        key(2.70f, Transform.of(0.035f, -0.035f, 0.020f, 7f, -10f, 11f), Easing.EASE_IN_CUBIC),
                        key(2.80f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.SMOOTH_STEP))
                .track(Bone.LEFT_MAGAZINE,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(0.267f, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                        key(0.433f, Transform.of(-0.015f, -0.400f, 0.080f, 4f, 0f, -9f), Easing.EASE_OUT_CUBIC),
                        key(0.80f, Transform.of(-0.120f, -1.350f, 0.220f, 12f, 7f, -28f), Easing.EASE_OUT_CUBIC),
                        key(1.25f, Transform.of(-0.180f, -1.550f, 0.280f, 15f, 9f, -34f), Easing.LINEAR),
                        key(1.50f, Transform.of(-0.060f, -0.540f, 0.130f, 8f, 4f, -17f), Easing.EASE_IN_CUBIC),
                        key(1.60f, Transform.of(-0.025f, -0.190f, 0.045f, 3f, 1f, -6f), Easing.EASE_IN_CUBIC),
                        key(1.667f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.LINEAR))
                .track(Bone.RIGHT_MAGAZINE,
                        key(0f, Transform.IDENTITY, Easing.LINEAR),
                        key(0.333f, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                        // Mirrors the left magazine path.
                        key(0.433f, Transform.of(0.015f, -0.400f, 0.080f, 4f, 0f, 9f), Easing.EASE_OUT_CUBIC),
                        key(0.80f, Transform.of(0.120f, -1.350f, 0.220f, 12f, -7f, 28f), Easing.EASE_OUT_CUBIC),
                        key(2.40f, Transform.of(0.180f, -1.550f, 0.280f, 15f, -9f, 34f), Easing.LINEAR),
                        key(2.70f, Transform.of(0.060f, -0.540f, 0.130f, 8f, -4f, 17f), Easing.EASE_IN_CUBIC),
                        key(2.733f, Transform.of(0.025f, -0.190f, 0.045f, 3f, -1f, 6f), Easing.EASE_IN_CUBIC),
                        key(2.80f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                        key(duration, Transform.IDENTITY, Easing.LINEAR));
        // The left action strokes from 3.18 to 3.367 s and the right one from 3.34 to 3.533 s.
        // These line up with the small kicks at 3.37 and 3.53 on the weapon tracks.
        builder.track(Bone.LEFT_ACTION,
                key(0f, Transform.IDENTITY, Easing.LINEAR),
                key(3.18f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                key(3.28f, Transform.of(0f, 0f, 0.34f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                key(3.367f, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                key(duration, Transform.IDENTITY, Easing.LINEAR));
        builder.track(Bone.RIGHT_ACTION,
                key(0f, Transform.IDENTITY, Easing.LINEAR),
                key(3.34f, Transform.IDENTITY, Easing.EASE_OUT_CUBIC),
                key(3.46f, Transform.of(0f, 0f, 0.34f, 0f, 0f, 0f), Easing.EASE_OUT_CUBIC),
                key(3.533f, Transform.IDENTITY, Easing.EASE_IN_CUBIC),
                key(duration, Transform.IDENTITY, Easing.LINEAR));
        return builder.build();
    }

    /**
     * Placement of the phases of a gun's reload. Some guns use hand-tuned
     * timings; all others are derived from the reload duration.
     */
    public static ReloadTimeline reloadTimeline(GunDefinition gun, boolean empty) {
        // Four ids get hand-tuned times in seconds, and each sets actionBack and actionForward to
        // 0 for a non-empty reload. Only awp gives the action a rotation (28). These times are
        // absolute, so they do not scale if reloadSeconds changes.
        return switch (gun.id()) {
            case "ak47" -> new ReloadTimeline(0.367f, 0.600f, 1.067f, 1.100f,
                    empty ? 1.600f : 0f, empty ? 1.760f : 0f, 0.30f, 0f);
            case "m4a1_silencer" -> new ReloadTimeline(0.433f, 0.633f, 1.167f, 1.367f,
                    empty ? 2.000f : 0f, empty ? 2.160f : 0f, 0.20f, 0f);
            case "awp" -> new ReloadTimeline(0.267f, 0.667f, 1.533f, 2.000f,
                    empty ? 2.633f : 0f, empty ? 2.967f : 0f, 0.40f, 28f);
            case "desert_eagle" -> empty
                    ? new ReloadTimeline(0.200f, 0.500f, 0.933f, 1.033f, 1.400f, 1.500f, 0.34f, 0f)
                    : new ReloadTimeline(0.133f, 0.400f, 0.700f, 0.767f, 0f, 0f, 0.34f, 0f);
            default -> genericTimeline(gun, empty);
        };
    }

    /**
     * Phases as fractions of reloadSeconds. With 2.0 s: clipOut 0.36, drop 0.58, clipIn 1.12 and
     * addAmmo 1.28, plus actionBack 1.58 and actionForward 1.76 when empty. PISTOL travel is 0.32
     * and all others 0.22, with no rotation.
     */
    private static ReloadTimeline genericTimeline(GunDefinition gun, boolean empty) {
        float duration = gun.reloadSeconds();
        return new ReloadTimeline(
                duration * 0.18f,
                duration * 0.29f,
                duration * 0.56f,
                duration * 0.64f,
                empty ? duration * 0.79f : 0f,
                empty ? duration * 0.88f : 0f,
                gun.category() == WeaponCategory.PISTOL ? 0.32f : 0.22f,
                0f);
    }

    /**
     * Shorthand so each key reads as time, pose and easing.
     */
    private static Keyframe key(float time, Transform transform, Easing easing) {
        return new Keyframe(time, transform, easing);
    }

    /**
     * The field order matches the argument order in create.
     */
    public record AnimationSet(
            AnimationClip equip,
            AnimationClip fire,
            AnimationClip reload,
            AnimationClip emptyReload) {
    }

    /**
     * Seconds from reload start to each reload phase, plus the travel and
     * rotation of the action when it is worked.
     */
    public record ReloadTimeline(
            float clipOut,
            float dropMagazine,
            float clipIn,
            float addAmmo,
            float actionBack,
            float actionForward,
            float actionTravel,
            float actionRotation) {
    }
}
