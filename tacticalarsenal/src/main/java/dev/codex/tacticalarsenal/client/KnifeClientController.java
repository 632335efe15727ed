/*
 * Predicts knife melee attacks on the client. An attempt is refused while the hands are busy, the
 * attack is not fully charged, or a per-knife tick cooldown is pending. Otherwise the crosshair
 * target is classified as miss, wall, hit or backstab, a timed animation clip starts and the
 * matching sound plays. Static state is shared by tryStartAttack, the end-of-tick callback and
 * playback, and changing the held item resets all of it. Renderers poll playback each frame, and a
 * clip is dropped once its duration plus a fixed blend-out window has passed.
 */
package dev.codex.tacticalarsenal.client;

import dev.codex.tacticalarsenal.client.animation.KnifeAnimationLibrary;
import dev.codex.tacticalarsenal.client.audio.KnifeAttackSoundPlayer;
import dev.codex.tacticalarsenal.knife.KnifeItem;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Local prediction for melee animation starts and impact sounds.
 */
public final class KnifeClientController {
    /**
     * Length of the blend-out after a clip ends, in seconds; playback and expireFinishedClip both
     * add it to the clip duration.
     */
    private static final float ATTACK_BLEND_OUT_SECONDS = 0.2F;
    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    /**
     * Last knife seen in the main hand, or null; when it changes, the clip, cooldown and variant
     * are reset.
     */
    private static KnifeItem currentKnife;
    private static ActiveClip activeClip;
    /**
     * Game tick before which attacks are refused; Long.MIN_VALUE means no cooldown is pending.
     */
    private static long nextAllowedAttackTick = Long.MIN_VALUE;
    /**
     * Either 0 or 1, so clip suffixes run 1, 2, 1, 2 across successive attacks.
     */
    private static int nextAttackVariant;

    private KnifeClientController() {
    }

    public static void initialize() {
        KnifeAnimationLibrary.initialize();
        ClientTickEvents.END_CLIENT_TICK.register(KnifeClientController::tick);
    }

    public static boolean isHoldingKnife() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getMainHandItem().getItem() instanceof KnifeItem;
    }

    /**
     * Returns false only when a non-spectator holds a knife and the attack is blocked. That
     * happens when the hands are busy, the attack strength is below full, or the cooldown tick has
     * not been reached; every other path returns true.
     */
    public static boolean tryStartAttack() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null
                || !(player.getMainHandItem().getItem() instanceof KnifeItem knife)) {
            return true;
        }
        // Synchronizing before the cooldown check keeps a newly equipped knife from inheriting the
        // previous knife's cooldown or clip.
        synchronizeHeldKnife(knife);
        if (player.isSpectator()) {
            return true;
        }

        long gameTime = minecraft.level.getGameTime();
        if (player.isHandsBusy()
                || player.getAttackStrengthScale(0.0F) < 0.999F
                || gameTime < nextAllowedAttackTick) {
            return false;
        }

        Contact contact = predictedContact(minecraft, player);
        // Alternates between the two clip variants (1 and 2)
        int variant = nextAttackVariant + 1;
        nextAttackVariant = (nextAttackVariant + 1) % 2;
        // For example, a knife id of blade with a BACKSTAB contact on the second variant gives
        // blade_backstab2.
        String clipId = knife.id() + "_" + contact.clipName + variant;
        // ATTACK_CLIP_SECONDS is passed to the library as the default duration.
        float duration = KnifeAnimationLibrary.durationSeconds(clipId, KnifeItem.ATTACK_CLIP_SECONDS);
        // Start time uses System.nanoTime, so animation progress is measured in real time rather
        // than in game ticks.
        activeClip = new ActiveClip(knife, clipId, System.nanoTime(), duration);
        // A MISS adds MISS_COOLDOWN_TICKS, and every other contact adds HIT_COOLDOWN_TICKS.
        nextAllowedAttackTick = gameTime + contact.cooldownTicks;
        KnifeAttackSoundPlayer.play(player, contact);
        return true;
    }

    /**
     * Elapsed time is capped at the clip duration, while blendOut runs from 0 to 1 over the
     * blend-out window. For example, with duration 0.5 and elapsed 0.6, the result reports 0.5
     * seconds and blend-out progress 0.1 / 0.2 = 0.5. Returns null and clears the clip once
     * blend-out reaches 1.
     */
    public static Playback playback(KnifeItem knife) {
        ActiveClip clip = activeClip;
        // The comparison is by identity, so only the exact KnifeItem instance that started the
        // clip gets playback.
        if (knife == null || clip == null || clip.knife != knife) {
            return null;
        }

        float elapsed = elapsedSeconds(clip.startedNanos);
        float blendOut = (elapsed - clip.durationSeconds) / ATTACK_BLEND_OUT_SECONDS;
        if (blendOut >= 1.0F) {
            activeClip = null;
            return null;
        }
        return new Playback(
                clip.clipId,
                Math.min(elapsed, clip.durationSeconds),
                clip.durationSeconds,
                Math.max(0.0F, blendOut)
        );
    }

    public record Playback(
            String clipId,
            float elapsedSeconds,
            float clipDurationSeconds,
            float blendOutProgress
    ) {
    }

    /**
     * Runs at the end of each client tick. Not holding a knife passes null and clears the state,
     * so expiry and sounds advance even when no attack is made.
     */
    private static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        KnifeItem held = player != null && player.getMainHandItem().getItem() instanceof KnifeItem knife
                ? knife
                : null;
        synchronizeHeldKnife(held);
        expireFinishedClip();
        KnifeAttackSoundPlayer.tick();
    }

    private static void synchronizeHeldKnife(KnifeItem held) {
        if (held == currentKnife) {
            return;
        }
        currentKnife = held;
        activeClip = null;
        nextAllowedAttackTick = Long.MIN_VALUE;
        nextAttackVariant = 0;
    }

    private static void expireFinishedClip() {
        ActiveClip clip = activeClip;
        if (clip == null) {
            return;
        }
        // The clip survives through the blend-out window, matching the null check in playback.
        float end = clip.durationSeconds + ATTACK_BLEND_OUT_SECONDS;
        if (elapsedSeconds(clip.startedNanos) >= end) {
            activeClip = null;
        }
    }

    /**
     * Reads the current crosshair hit result. A non-living entity counts as HIT, and a block hit
     * counts as WALL only when the block state is not air.
     */
    private static Contact predictedContact(Minecraft minecraft, LocalPlayer player) {
        HitResult hit = minecraft.hitResult;
        if (hit instanceof EntityHitResult entityHit) {
            return entityHit.getEntity() instanceof LivingEntity target
                    && isBehind(player, target)
                    ? Contact.BACKSTAB
                    : Contact.HIT;
        }
        if (hit instanceof BlockHitResult blockHit
                && hit.getType() == HitResult.Type.BLOCK
                && minecraft.level != null
                && !minecraft.level.getBlockState(blockHit.getBlockPos()).isAir()) {
            return Contact.WALL;
        }
        return Contact.MISS;
    }

    /**
     * Compares the horizontal direction from target to attacker with the target's yaw facing. The
     * dot product is the cosine of the angle between them, so a value below -0.5 means the
     * attacker sits within 60 degrees of straight behind. Directly behind gives -1 and true;
     * directly beside gives 0 and false.
     */
    private static boolean isBehind(LocalPlayer attacker, LivingEntity target) {
        Vec3 targetForward = Vec3.directionFromRotation(0.0F, target.getYRot());
        Vec3 targetToAttacker = attacker.position().subtract(target.position());
        double horizontalLengthSquared = targetToAttacker.x * targetToAttacker.x
                + targetToAttacker.z * targetToAttacker.z;
        // An attacker at the same horizontal spot has no direction, so the case returns false
        // before the division by the length.
        if (horizontalLengthSquared < 1.0E-8D) {
            return false;
        }
        double inverseLength = 1.0D / Math.sqrt(horizontalLengthSquared);
        double dot = targetForward.x * targetToAttacker.x * inverseLength
                + targetForward.z * targetToAttacker.z * inverseLength;
        return dot < -0.50D;
    }

    private static float elapsedSeconds(long startedNanos) {
        return (System.nanoTime() - startedNanos) / (float) NANOS_PER_SECOND;
    }

    private record ActiveClip(KnifeItem knife, String clipId, long startedNanos, float durationSeconds) {
    }

    /**
     * clipName forms part of the clip id. WALL and HIT share the hit clip and cooldown, but they
     * remain separate constants that are passed to the sound player.
     */
    public enum Contact {
        MISS("attack", KnifeItem.MISS_COOLDOWN_TICKS),
        WALL("hit", KnifeItem.HIT_COOLDOWN_TICKS),
        HIT("hit", KnifeItem.HIT_COOLDOWN_TICKS),
        BACKSTAB("backstab", KnifeItem.HIT_COOLDOWN_TICKS);

        private final String clipName;
        private final int cooldownTicks;

        Contact(String clipName, int cooldownTicks) {
            this.clipName = clipName;
            this.cooldownTicks = cooldownTicks;
        }
    }
}
