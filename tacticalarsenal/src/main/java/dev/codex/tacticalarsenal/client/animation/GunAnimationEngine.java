/*
 * Drives the client-side first-person gun animation state. tick advances smoothed aim, movement
 * and sprint blends, three clip players and three recoil springs by a fixed 1/20 s step, while
 * onFire and onReload start clips and add spring impulses. Render code then calls rootTransform,
 * boneTransform and the dualWield methods with a partial tick, which interpolate between previous
 * and current tick values and compose sampled clip poses. A gun change seen by tick resets all
 * state and rebuilds the animation set; until tick has seen a gun, animations is null and onFire
 * and onReload return early.
 */
package dev.codex.tacticalarsenal.client.animation;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public final class GunAnimationEngine {
    /**
     * Single shared instance; the constructor is private, so all callers drive the same state.
     */
    public static final GunAnimationEngine INSTANCE = new GunAnimationEngine();

    private final ClipPlayer equipPlayer = new ClipPlayer();
    private final ClipPlayer firePlayer = new ClipPlayer();
    private final ClipPlayer reloadPlayer = new ClipPlayer();
    /**
     * Each tick pulls these springs toward a target of 0, and onFire kicks them with impulses
     * scaled from the gun's recoil angles.
     */
    private final CriticalSpring recoilPitch = new CriticalSpring(18.0f);
    private final CriticalSpring recoilYaw = new CriticalSpring(20.0f);
    private final CriticalSpring recoilBack = new CriticalSpring(24.0f);

    /**
     * Compared by reference in tick to detect a switch of held gun.
     */
    private GunItem currentGun;
    private GunAnimationLibrary.AnimationSet animations;
    /**
     * Each blend keeps its value from the previous tick so render calls can interpolate by partial
     * tick.
     */
    private float previousAds;
    private float ads;
    private float previousMovement;
    private float movement;
    private float previousSprint;
    private float sprint;
    /**
     * idleTime counts seconds since the last reset; strideTime is a phase whose rate depends on
     * movement, so it stops advancing while standing still.
     */
    private float idleTime;
    private float strideTime;
    /**
     * Arm that fired the most recent shot of the "elite" gun, used to route fire clip samples to
     * one hand.
     */
    private HumanoidArm lastDualWieldFireArm = HumanoidArm.RIGHT;

    private GunAnimationEngine() {
    }

    /**
     * Must run once per game tick, because every time step below assumes 1/20 s.
     */
    public void tick(GunItem gun, boolean aiming, boolean sprinting, float movementAmount) {
        if (gun != this.currentGun) {
            this.currentGun = gun;
            // reset clears the old gun's animations and blends before the new set is built, and
            // the equip clip then starts from a zero pose.
            reset();
            if (gun != null) {
                animations = GunAnimationLibrary.create(gun.definition());
                equipPlayer.play(animations.equip());
            }
        }
        if (gun == null) return;

        float deltaSeconds = 1.0f / 20.0f;
        previousAds = ads;
        // Aiming is suppressed while a reload clip plays, so ADS eases back out during reloads.
        float aimTarget = aiming && !reloadPlayer.isPlaying() ? 1.0f : 0.0f;
        // Half-life for the aim blend; the 0.012 s floor keeps the division below finite when
        // zoomSeconds is 0.
        float zoomTime = Math.max(0.012f, gun.definition().zoomSeconds() * 0.55f);
        // Exponential smoothing with factor 1 - 2^(-dt/halfLife): with zoomSeconds 0.2, zoomTime
        // is 0.11, so blend ≈ 0.27 and ads goes from 0 to about 0.27 on the first tick.
        float blend = 1.0f - (float) Math.exp(-Math.log(2.0) * deltaSeconds / zoomTime);
        ads += (aimTarget - ads) * blend;
        previousMovement = movement;
        previousSprint = sprint;
        float movementTarget = Mth.clamp(movementAmount, 0.0f, 1.0f);
        // Movement half-life is 0.065 s, giving blend ≈ 0.41 per tick.
        float movementBlend = 1.0f - (float) Math.exp(-Math.log(2.0) * deltaSeconds / 0.065f);
        movement += (movementTarget - movement) * movementBlend;
        // Sprint pose only applies when not aiming and not reloading.
        float sprintTarget = sprinting && !aiming && !reloadPlayer.isPlaying() ? 1.0f : 0.0f;
        // Sprint eases in with a shorter half-life than it eases out.
        float sprintTime = sprintTarget > sprint ? 0.075f : 0.110f;
        float sprintBlend = 1.0f - (float) Math.exp(-Math.log(2.0) * deltaSeconds / sprintTime);
        sprint += (sprintTarget - sprint) * sprintBlend;

        equipPlayer.tick(deltaSeconds);
        firePlayer.tick(deltaSeconds);
        reloadPlayer.tick(deltaSeconds);
        // The springs settle back to rest after each impulse.
        recoilPitch.tick(0.0f, deltaSeconds);
        recoilYaw.tick(0.0f, deltaSeconds);
        recoilBack.tick(0.0f, deltaSeconds);
        idleTime += deltaSeconds;
        // Phase rate runs from 3.8 to 8.2 per second and is then scaled by movement: at movement 1
        // the phase gains 0.41 per tick; at 0.5 the rate is 6.0 × 0.5, which gives 0.15 per tick.
        strideTime += deltaSeconds * Mth.lerp(movement, 3.8f, 8.2f) * movement;
    }

    public void onFire(GunDefinition gun, int sequence, boolean scoped, HumanoidArm mainArm) {
        // Shots during a reload produce no animation or recoil.
        if (animations == null || reloadPlayer.isPlaying()) return;
        // Even sequence numbers assign the shot to mainArm and odd ones to the opposite arm.
        if (gun.id().equals("elite")) {
            // Fired shots alternate between guns; reload animations drive both guns.
            lastDualWieldFireArm = (sequence & 1) == 0 ? mainArm : mainArm.getOpposite();
        }
        firePlayer.play(animations.fire());
        float pitch = gun.recoilPitchDegrees(scoped, sequence);
        float yaw = gun.recoilYawDegrees(scoped, sequence);
        recoilPitch.impulse(pitch * 7.5f);
        recoilYaw.impulse(yaw * 6.0f);
        // Backward kick grows with pitch and is capped: pitch 2 gives 0.75 + 0.9 = 1.65, pitch 4
        // would give 2.55 and is clamped to 2.4.
        recoilBack.impulse(Math.min(2.4f, 0.75f + pitch * 0.45f));
    }

    public void onReload(boolean empty, int reloadUnits) {
        // A reload request is ignored while one is already playing; otherwise the fire clip is cut
        // so it cannot overlap the reload.
        if (animations == null || reloadPlayer.isPlaying()) return;
        firePlayer.stop();
        // Guns whose reserve is not counted in magazines get a reload clip built for reloadUnits;
        // others pick the empty or normal reload from the set.
        if (currentGun != null && !currentGun.definition().reserveAsMagazines()) {
            reloadPlayer.play(GunAnimationLibrary.shellReload(currentGun.definition(), reloadUnits));
        } else {
            reloadPlayer.play(empty ? animations.emptyReload() : animations.reload());
        }
    }

    public boolean isReloading() { return reloadPlayer.isPlaying(); }
    public void cancelReload() { reloadPlayer.stop(); }
    /**
     * Returns 0 whenever no reload clip is playing.
     */
    public float reloadProgress(float partialTick) {
        return reloadPlayer.isPlaying() ? reloadPlayer.progress(partialTick) : 0.0f;
    }

    public float ads(float partialTick) {
        return Mth.lerp(Mth.clamp(partialTick, 0.0f, 1.0f), previousAds, ads);
    }

    public float sprint(float partialTick) {
        return Mth.lerp(Mth.clamp(partialTick, 0.0f, 1.0f), previousSprint, sprint);
    }

    /**
     * Only the "elite" gun uses this; the fire clip's root pose goes to the arm that fired last,
     * and the other arm gets identity.
     */
    public Transform dualWieldFireTransform(HumanoidArm arm, float partialTick) {
        if (currentGun == null || !currentGun.definition().id().equals("elite")) return Transform.IDENTITY;
        return arm == lastDualWieldFireArm ? firePlayer.sample(Bone.ROOT, partialTick) : Transform.IDENTITY;
    }

    /**
     * The reload clip moves each arm's weapon through its own per-arm bone.
     */
    public Transform dualWieldWeaponTransform(HumanoidArm arm, float partialTick) {
        if (currentGun == null || !currentGun.definition().id().equals("elite")) return Transform.IDENTITY;
        Bone bone = arm == HumanoidArm.RIGHT ? Bone.RIGHT_WEAPON : Bone.LEFT_WEAPON;
        return reloadPlayer.sample(bone, partialTick);
    }

    public Transform dualWieldHandTransform(HumanoidArm arm, float partialTick) {
        if (currentGun == null || !currentGun.definition().id().equals("elite")) return Transform.IDENTITY;
        Bone bone = arm == HumanoidArm.RIGHT ? Bone.RIGHT_HAND : Bone.LEFT_HAND;
        return reloadPlayer.sample(bone, partialTick);
    }

    /**
     * Maps the shared MAGAZINE and ACTION bones to their per-arm reload bones; other bones pass
     * through unchanged. The fire clip's ACTION pose is added only on the arm that fired last.
     */
    public Transform dualWieldBoneTransform(Bone bone, HumanoidArm arm, float partialTick) {
        Bone reloadBone = switch (bone) {
            case MAGAZINE -> arm == HumanoidArm.RIGHT ? Bone.RIGHT_MAGAZINE : Bone.LEFT_MAGAZINE;
            case ACTION -> arm == HumanoidArm.RIGHT ? Bone.RIGHT_ACTION : Bone.LEFT_ACTION;
            default -> bone;
        };
        Transform transform = reloadPlayer.sample(reloadBone, partialTick);
        if (bone == Bone.ACTION && arm == lastDualWieldFireArm) {
            transform = transform.then(firePlayer.sample(bone, partialTick));
        }
        return transform;
    }

    public Transform rootTransform(float partialTick) {
        if (currentGun == null) return Transform.IDENTITY;
        // Continuous time for the idle sway: tick time plus the fraction of the current tick.
        float idleSeconds = idleTime + partialTick / 20.0f;
        float renderMovement = Mth.lerp(Mth.clamp(partialTick, 0.0f, 1.0f), previousMovement, movement);
        float renderSprint = sprint(partialTick);
        float walkTimeRate = Mth.lerp(renderMovement, 3.8f, 8.2f);
        // Extends the stride phase into the current tick at the same rate tick would add, so the
        // walk cycle moves smoothly between ticks.
        float stridePhase = strideTime + partialTick / 20.0f * walkTimeRate * renderMovement;
        Transform idle = Transform.of(
                (float) Math.sin(idleSeconds * 1.35f) * 0.004f,
                (float) Math.cos(idleSeconds * 1.70f) * 0.006f,
                0.0f,
                (float) Math.sin(idleSeconds * 1.10f) * 0.18f,
                (float) Math.cos(idleSeconds * 1.30f) * 0.16f,
                0.0f);

        // Walking sway fades out as sprint fades in, so the two cycles do not stack.
        float walkBlend = renderMovement * (1.0f - renderSprint);
        float walkPrimary = (float) Math.sin(stridePhase);
        // The bob runs at twice the stride frequency, and the abs below makes the weapon dip on
        // every half cycle.
        float walkBob = (float) Math.cos(stridePhase * 2.0f);
        Transform locomotion = Transform.of(
                walkPrimary * 0.010f * walkBlend,
                -Math.abs(walkBob) * 0.009f * walkBlend,
                0.0f,
                walkBob * 0.65f * walkBlend,
                walkPrimary * 1.15f * walkBlend,
                -walkPrimary * 0.85f * walkBlend);
        float sprintPrimary = (float) Math.sin(stridePhase * 1.12f);
        float sprintSecondary = (float) Math.cos(stridePhase * 2.24f);
        // Fixed sprint carry pose, reached fully at sprint 1.
        Transform sprintBase = Transform.blend(Transform.IDENTITY, Transform.of(0.130f, -0.130f, 0.080f, 12.0f, 19.0f, 10.0f), renderSprint);
        Transform sprintStride = Transform.of(
                sprintPrimary * 0.032f * renderSprint,
                -Math.abs(sprintSecondary) * 0.036f * renderSprint,
                sprintSecondary * 0.012f * renderSprint,
                sprintSecondary * 2.6f * renderSprint,
                sprintPrimary * 4.8f * renderSprint,
                -sprintPrimary * 4.2f * renderSprint);
        String id = currentGun.definition().id();
        // The "aug" and "sg556" guns use a smaller aimed offset than every other gun.
        Transform aimedRest = (id.equals("aug") || id.equals("sg556"))
                ? Transform.of(-0.120f, 0.070f, -0.100f, 0.0f, -1.5f, 0.0f)
                : Transform.of(-0.315f, 0.165f, -0.220f, 0.0f, -4.0f, 0.0f);
        Transform aimPose = Transform.blend(Transform.IDENTITY, aimedRest, ads(partialTick));
        Transform recoil = Transform.of(
                0.0f,
                0.0f,
                recoilBack.sample(partialTick) * 0.018f,
                -recoilPitch.sample(partialTick) * 0.120f,
                recoilYaw.sample(partialTick) * 0.100f,
                0.0f);
        // For "elite", the fire clip is applied per arm through dualWieldFireTransform instead of
        // at the root.
        Transform fire = id.equals("elite") ? Transform.IDENTITY : firePlayer.sample(Bone.ROOT, partialTick);
        // Layers are composed in this order, with recoil applied last.
        return idle
                .then(locomotion)
                .then(sprintBase)
                .then(sprintStride)
                .then(aimPose)
                .then(equipPlayer.sample(Bone.ROOT, partialTick))
                .then(reloadPlayer.sample(Bone.ROOT, partialTick))
                .then(fire)
                .then(recoil);
    }

    /**
     * The reload clip drives every bone, and the fire clip adds only to the action and the two
     * hands.
     */
    public Transform boneTransform(Bone bone, float partialTick) {
        Transform transform = reloadPlayer.sample(bone, partialTick);
        if (bone == Bone.ACTION || bone == Bone.LEFT_HAND || bone == Bone.RIGHT_HAND) {
            transform = transform.then(firePlayer.sample(bone, partialTick));
        }
        return transform;
    }

    /**
     * Returns every field to its initial value; animations is left null until tick builds a new
     * set.
     */
    private void reset() {
        animations = null;
        equipPlayer.stop();
        firePlayer.stop();
        reloadPlayer.stop();
        recoilPitch.reset();
        recoilYaw.reset();
        recoilBack.reset();
        previousAds = 0.0f;
        ads = 0.0f;
        previousMovement = 0.0f;
        movement = 0.0f;
        previousSprint = 0.0f;
        sprint = 0.0f;
        idleTime = 0.0f;
        strideTime = 0.0f;
        lastDualWieldFireArm = HumanoidArm.RIGHT;
    }
}
