/*
 * Runs the client side of gun handling once per client tick. It tracks the gun in the main hand,
 * cycles scope levels or toggles burst on the use key, and drives the animation engine and reload
 * sounds. It then picks one trigger path (revolver, burst, automatic or semi-automatic) that sends
 * FirePayloads to the server and plays a predicted local shot with recoil and an accuracy penalty.
 * All state sits in static fields shared by tick and the public query methods, and a gun switch or
 * leaving the world resets it. initialize must run once to register tick.
 */
package dev.codex.tacticalarsenal.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.client.audio.GunReloadSoundPlayer;
import dev.codex.tacticalarsenal.gun.FireMode;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;
import dev.codex.tacticalarsenal.network.FirePayload;
import dev.codex.tacticalarsenal.network.ReloadPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class GunClientController {
    /**
     * ADS fraction at which the scope overlay latches on; it only lets go at the much lower exit
     * threshold below, so the overlay does not flicker around a single cutoff.
     */
    private static final float SCOPE_OVERLAY_ADS_THRESHOLD = 0.72F;
    private static final float SCOPE_OVERLAY_EXIT_THRESHOLD = 0.02F;
    /**
     * Offset limit used by scopedShotConeExceedsOneCentimetre: one centimetre of offset per metre
     * of distance.
     */
    private static final float ONE_CENTIMETRE_AT_ONE_METRE = 0.01F;
    /**
     * 0.4 seconds; a shot fired later than this after the previous one restarts the recoil pattern
     * at sequence 0.
     */
    private static final long PATTERN_RESET_NANOS = 400_000_000L;

    static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(TacticalArsenal.id("weapons"));
    /**
     * R by default. tick drains every queued click, and startReload ignores presses while a reload
     * is already running.
     */
    private static final KeyMapping RELOAD = KeyMappingHelper.registerKeyMapping(new KeyMapping(
        "key.tactical_arsenal.reload",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        CATEGORY
    ));

    /**
     * Gun last seen in the main hand, compared by identity each tick to detect a switch.
     */
    private static GunItem currentGun;
    private static boolean previousAttack;
    private static boolean previousUse;
    /**
     * Fractional shot allowance for automatic fire. It starts at 1 so the first tick of a press
     * fires, and it is capped at 2.
     */
    private static double automaticBudget = 1.0D;
    /**
     * Earliest nanoTime for the next semi-automatic shot; canInterruptShellReload also reads it.
     */
    private static long nextSemiShotNanos;
    private static long lastLocalShotNanos;
    private static int shotSequence;
    /**
     * Inaccuracy added by the last predicted shot, capped at 0.75 and decayed over time by
     * recoveredAccuracyPenalty.
     */
    private static float accuracyPenalty;
    /**
     * Logical zoom step toggled by the use key; 0 means unscoped.
     */
    private static int scopeLevel;
    /**
     * Keeps the last non-zero level until the ADS animation has fully lowered, so the scope stays
     * drawn while zooming out.
     */
    private static int visualScopeLevel;
    /**
     * Previous and current FOV feed the partial-tick lerp, and the current FOV eases toward the
     * target each tick.
     */
    private static float previousVisualScopeFov = 90.0F;
    private static float visualScopeFov = 90.0F;
    private static float targetVisualScopeFov = 90.0F;
    private static boolean scopeOverlayLatched;
    private static boolean burstMode;
    private static int burstShotsRemaining;
    private static long nextBurstShotNanos;
    private static long nextBurstAllowedNanos;
    /**
     * Zero means the revolver trigger is not being held.
     */
    private static long revolverChargeStartNanos;
    private static long nextRevolverShotNanos;
    /**
     * Earliest time the next revolver shot may land after the last one; it survives trigger
     * releases.
     */
    private static long revolverCycleReadyNanos;

    private GunClientController() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(GunClientController::tick);
    }

    /**
     * Reads the hand directly rather than currentGun, so it is correct even before tick has run.
     */
    public static boolean isHoldingGun() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getMainHandItem().getItem() instanceof GunItem;
    }

    public static GunDefinition currentDefinition() {
        return currentGun == null ? null : currentGun.definition();
    }

    public static boolean isAiming() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null
            && minecraft.gui.screen() == null
            && currentGun != null
            && currentGun.definition().canScope()
            && scopeLevel > 0
            && !GunAnimationEngine.INSTANCE.isReloading();
    }

    /**
     * Can stay above zero after scopeLevel returns to 0, until the zoom-out animation settles.
     */
    public static int currentScopeLevel() {
        return currentGun != null && currentGun.definition().canScope() ? visualScopeLevel : 0;
    }

    /**
     * partialTick is clamped to 0..1; with previous 40, current 30 and partialTick 0.5 this
     * returns 35.
     */
    public static float currentScopeFov(float partialTick) {
        return Mth.lerp(Mth.clamp(partialTick, 0.0F, 1.0F), previousVisualScopeFov, visualScopeFov);
    }

    /**
     * Also updates the latch. It switches on only while scoped with ADS at 0.72 or more, and off
     * once the visual level is 0 or ADS drops to 0.02 or less.
     */
    public static boolean isScopeOverlayActive(float partialTick) {
        float ads = GunAnimationEngine.INSTANCE.ads(partialTick);
        if (!scopeOverlayLatched && scopeLevel > 0 && currentScopeLevel() > 0 && ads >= SCOPE_OVERLAY_ADS_THRESHOLD) {
            scopeOverlayLatched = true;
        }
        if (scopeOverlayLatched && (currentScopeLevel() == 0 || ads <= SCOPE_OVERLAY_EXIT_THRESHOLD)) {
            scopeOverlayLatched = false;
        }
        return scopeOverlayLatched;
    }

    public static boolean isBurstMode() {
        return currentGun != null && currentGun.definition().burstCapable() && burstMode;
    }

    /**
     * Predicts the largest shot offset as spread plus base, movement, airborne and decayed fire
     * inaccuracy, always treating the shot as scoped. The result is false unless the held item is
     * still currentGun and is scoped.
     */
    public static boolean scopedShotConeExceedsOneCentimetre() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || currentGun == null || player.getMainHandItem().getItem() != currentGun || !currentGun.definition().canScope() || scopeLevel <= 0) {
            return false;
        }

        GunDefinition gun = currentGun.definition();
        boolean scoped = true;
        boolean alternateFireMode = burstMode && gun.burstCapable();
        float inaccuracy = player.isCrouching()
            ? gun.crouchingInaccuracy(scoped, alternateFireMode)
            : gun.standingInaccuracy(scoped, alternateFireMode);
        // Converts blocks per tick to units per second (×20 ticks, × units per block); the divisor
        // is kept at least 1, and the factor is clamped to 0..1.
        double sourceSpeed = player.getDeltaMovement().horizontalDistance() * 20.0D * GunDefinition.SOURCE_UNITS_PER_BLOCK;
        float moveFactor = Mth.clamp((float) (sourceSpeed / Math.max(1.0F, gun.maximumMoveSpeed(scoped))), 0.0F, 1.0F);
        inaccuracy += gun.movementInaccuracy(scoped, alternateFireMode) * moveFactor;
        if (!player.onGround()) {
            // Vertical speed is normalised against 0.42. At that speed or faster the jump phase
            // equals jumpInitial, at zero it is jumpApex, and the larger of the phase and
            // jumpInaccuracy is added.
            float verticalFactor = Mth.clamp((float) (Math.abs(player.getDeltaMovement().y) / 0.42D), 0.0F, 1.0F);
            float jumpPhase = Mth.lerp(verticalFactor, gun.accuracy().jumpApex(), gun.accuracy().jumpInitial());
            inaccuracy += Math.max(gun.jumpInaccuracy(scoped, alternateFireMode), jumpPhase);
        }
        inaccuracy += recoveredAccuracyPenalty(player, gun, System.nanoTime());
        // A negative sum counts as zero offset.
        float maximumOffset = Math.max(0.0F, gun.spread(scoped, alternateFireMode) + inaccuracy);
        return maximumOffset >= ONE_CENTIMETRE_AT_ONE_METRE;
    }

    private static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // With no player or world, every field is cleared and the animation engine gets a null
        // gun, so nothing carries into the next session.
        if (player == null || minecraft.level == null) {
            currentGun = null;
            previousAttack = false;
            previousUse = false;
            resetPredictedAccuracy();
            scopeLevel = 0;
            visualScopeLevel = 0;
            resetVisualScopeFov(null);
            scopeOverlayLatched = false;
            burstMode = false;
            burstShotsRemaining = 0;
            resetRevolverTrigger();
            revolverCycleReadyNanos = 0L;
            GunAnimationEngine.INSTANCE.tick(null, false, false, 0.0F);
            GunReloadSoundPlayer.reset();
            return;
        }

        ItemStack stack = player.getMainHandItem();
        GunItem gun = stack.getItem() instanceof GunItem value ? value : null;
        if (gun != currentGun) {
            // A revolver charge still held on the gun being put away is released with an all-false
            // payload.
            if (currentGun != null && currentGun.definition().revolver() && revolverChargeStartNanos != 0L) {
                ClientPlayNetworking.send(new FirePayload(false, false, false));
            }
            currentGun = gun;
            previousAttack = false;
            previousUse = false;
            automaticBudget = 1.0D;
            nextSemiShotNanos = 0L;
            resetPredictedAccuracy();
            scopeLevel = 0;
            visualScopeLevel = 0;
            resetVisualScopeFov(gun == null ? null : gun.definition());
            scopeOverlayLatched = false;
            burstMode = false;
            burstShotsRemaining = 0;
            nextBurstShotNanos = 0L;
            nextBurstAllowedNanos = 0L;
            resetRevolverTrigger();
            revolverCycleReadyNanos = 0L;
            GunReloadSoundPlayer.reset();
        }

        boolean use = gun != null && minecraft.gui.screen() == null && minecraft.options.keyUse.isDown();
        // Acts only on the press edge and is ignored during a reload.
        if (gun != null && use && !previousUse && !GunAnimationEngine.INSTANCE.isReloading()) {
            if (gun.definition().canScope()) {
                int previousLevel = scopeLevel;
                // Cycles 0..zoomLevels; with 2 levels successive presses give 1, 2, 0, 1.
                scopeLevel = (scopeLevel + 1) % (gun.definition().zoomLevels() + 1);
                if (scopeLevel > 0) {
                    float nextFov = gun.definition().zoomFov(scopeLevel);
                    boolean fullyUnscoped = visualScopeLevel == 0 || GunAnimationEngine.INSTANCE.ads(1.0F) <= 0.001F;
                    // Zooming in from fully unscoped snaps the FOV to the new value; zooming
                    // between levels eases from the current one.
                    if (previousLevel == 0 && fullyUnscoped) {
                        previousVisualScopeFov = nextFov;
                        visualScopeFov = nextFov;
                    }
                    targetVisualScopeFov = nextFov;
                    visualScopeLevel = scopeLevel;
                }
            } else if (gun.definition().burstCapable()) {
                // For non-scoping burst-capable guns, use toggles burst mode and drops any burst
                // in progress.
                burstMode = !burstMode;
                burstShotsRemaining = 0;
            }
        }
        previousUse = use;
        boolean aiming = gun != null && isAiming();
        double horizontalSpeed = Math.sqrt(player.getDeltaMovement().x * player.getDeltaMovement().x
            + player.getDeltaMovement().z * player.getDeltaMovement().z);
        // Speed is normalised by 0.13 blocks per tick. The sprint pose needs over 8% of that, so a
        // sprint flag while nearly still does not count.
        float movementAmount = Mth.clamp((float) (horizontalSpeed / 0.13D), 0.0F, 1.0F);
        boolean sprinting = player.isSprinting() && movementAmount > 0.08F;
        GunAnimationEngine.INSTANCE.tick(gun, aiming, sprinting, movementAmount);

        previousVisualScopeFov = visualScopeFov;
        // Exponential ease with a half-life of 55% of zoomSeconds, at least 0.012 s, over a 0.05 s
        // tick. A 0.05 s half-life gives a blend of 0.5, halving the remaining FOV gap each tick.
        float zoomHalfLife = Math.max(0.012F, gun == null ? 0.05F : gun.definition().zoomSeconds() * 0.55F);
        float zoomBlend = 1.0F - (float) Math.exp(-Math.log(2.0D) * 0.05F / zoomHalfLife);
        visualScopeFov += (targetVisualScopeFov - visualScopeFov) * zoomBlend;
        // Once unscoped and the ADS animation is back to about zero, the visual level and overlay
        // latch are dropped.
        if (scopeLevel == 0 && GunAnimationEngine.INSTANCE.ads(1.0F) <= 0.001F) {
            visualScopeLevel = 0;
            scopeOverlayLatched = false;
        }

        // Runs before the no-gun return, so it also receives a null gun.
        GunReloadSoundPlayer.tick(player, gun, GunAnimationEngine.INSTANCE.isReloading());

        if (gun == null) {
            previousAttack = false;
            return;
        }

        while (RELOAD.consumeClick()) {
            startReload(gun, stack);
        }

        boolean attack = minecraft.gui.screen() == null && minecraft.options.keyAttack.isDown();
        // While reloading, bursts and the revolver charge are cancelled. Only a fresh attack on a
        // shotgun may cancel the reload, and firing then continues in this same tick.
        if (GunAnimationEngine.INSTANCE.isReloading()) {
            burstShotsRemaining = 0;
            resetRevolverTrigger();
            if (!canInterruptShellReload(gun, stack, attack)) {
                previousAttack = attack;
                return;
            }
            GunAnimationEngine.INSTANCE.cancelReload();
            GunReloadSoundPlayer.reset();
            automaticBudget = 1.0D;
        }

        // Revolver handling takes precedence, then burst mode, then automatic; any other gun fires
        // only on the press edge.
        if (gun.definition().revolver()) {
            tickRevolver(gun, stack, attack, aiming);
        } else if (burstMode && gun.definition().burstCapable()) {
            tickBurst(gun, stack, attack, aiming);
        } else if (gun.definition().fireMode() == FireMode.AUTOMATIC) {
            tickAutomatic(gun, stack, attack, aiming);
        } else if (attack && !previousAttack) {
            trySemiAutomatic(gun, stack, aiming);
        }
        previousAttack = attack;
    }

    /**
     * Interruption needs a new press on a shotgun whose reserve is not counted in magazines and
     * that still holds rounds. Semi-automatic shotguns also need their shot cooldown elapsed.
     */
    private static boolean canInterruptShellReload(GunItem gun, ItemStack stack, boolean attack) {
        GunDefinition definition = gun.definition();
        if (!attack || previousAttack || definition.category() != WeaponCategory.SHOTGUN
            || definition.reserveAsMagazines() || gun.ammo(stack) <= 0) {
            return false;
        }
        return definition.fireMode() == FireMode.AUTOMATIC || System.nanoTime() >= nextSemiShotNanos;
    }

    /**
     * The payload is sent every held tick. The first tick of a hold schedules the shot after
     * revolverFireDelay, but no earlier than the previous cycle allows. Each predicted shot moves
     * the next one shotInterval ahead, so holding keeps firing at that rate. Releasing sends one
     * all-false payload; running dry while held resets the trigger without one.
     */
    private static void tickRevolver(GunItem gun, ItemStack stack, boolean attack, boolean aiming) {
        if (attack && gun.ammo(stack) > 0) {
            long now = System.nanoTime();
            if (!previousAttack || revolverChargeStartNanos == 0L) {
                revolverChargeStartNanos = now;
                nextRevolverShotNanos = Math.max(
                    now + gun.definition().revolverFireDelayNanos(),
                    revolverCycleReadyNanos
                );
            }
            ClientPlayNetworking.send(new FirePayload(aiming, false, true));
            if (now >= nextRevolverShotNanos) {
                playPredictedShot(gun, stack, aiming, false);
                revolverCycleReadyNanos = now + gun.definition().shotIntervalNanos();
                nextRevolverShotNanos = revolverCycleReadyNanos;
            }
        } else {
            if (!attack && previousAttack) {
                ClientPlayNetworking.send(new FirePayload(false, false, false));
            }
            resetRevolverTrigger();
        }
    }

    private static void resetRevolverTrigger() {
        revolverChargeStartNanos = 0L;
        nextRevolverShotNanos = 0L;
    }

    /**
     * A new press starts a burst of up to 3 shots, or fewer when ammo is lower, spaced by
     * burstShotInterval. The shots continue after release, and the next burst cannot start until
     * burstCycleTime after this one began.
     */
    private static void tickBurst(GunItem gun, ItemStack stack, boolean attack, boolean aiming) {
        long now = System.nanoTime();
        if (attack && !previousAttack && burstShotsRemaining == 0 && now >= nextBurstAllowedNanos && gun.ammo(stack) > 0) {
            burstShotsRemaining = Math.min(3, gun.ammo(stack));
            nextBurstShotNanos = now;
            nextBurstAllowedNanos = now + (long) (gun.definition().burstCycleTimeSeconds() * 1_000_000_000D);
        }

        if (burstShotsRemaining > 0 && now >= nextBurstShotNanos) {
            ClientPlayNetworking.send(new FirePayload(aiming, true, true));
            playPredictedShot(gun, stack, aiming, true);
            burstShotsRemaining--;
            // Adding to the schedule rather than to now keeps the spacing even when ticks arrive
            // late; at most one shot still fires per tick.
            nextBurstShotNanos += (long) (gun.definition().burstShotIntervalSeconds() * 1_000_000_000D);
        }
    }

    /**
     * Each held tick adds rpm/1200 rounds (rpm/60 per second over 20 ticks), so 600 rpm adds 0.5
     * and shoots every other tick. At most one predicted shot fires per tick, while the payload is
     * sent every held tick.
     */
    private static void tickAutomatic(GunItem gun, ItemStack stack, boolean attack, boolean aiming) {
        if (attack && gun.ammo(stack) > 0) {
            if (!previousAttack) {
                automaticBudget = 1.0D;
            } else {
                automaticBudget = Math.min(2.0D, automaticBudget + gun.definition().roundsPerMinute() / 1200.0D);
            }
            ClientPlayNetworking.send(new FirePayload(aiming, false, true));
            if (automaticBudget >= 1.0D) {
                automaticBudget -= 1.0D;
                playPredictedShot(gun, stack, aiming, false);
            }
        } else {
            automaticBudget = 1.0D;
        }
    }

    /**
     * Shares nextSemiShotNanos with canInterruptShellReload.
     */
    private static void trySemiAutomatic(GunItem gun, ItemStack stack, boolean aiming) {
        long now = System.nanoTime();
        if (gun.ammo(stack) > 0 && now >= nextSemiShotNanos) {
            nextSemiShotNanos = now + gun.definition().shotIntervalNanos();
            ClientPlayNetworking.send(new FirePayload(aiming, false, true));
            playPredictedShot(gun, stack, aiming, false);
        }
    }

    /**
     * Does nothing when the stack is empty. The decayed penalty is measured before
     * lastLocalShotNanos moves, because recovery depends on the time since the previous shot.
     * Recoil uses the current sequence, and the new penalty is decay plus fireInaccuracy, capped
     * at 0.75.
     */
    private static void playPredictedShot(GunItem gun, ItemStack stack, boolean scoped, boolean alternateFireMode) {
        if (gun.ammo(stack) <= 0) {
            return;
        }
        long now = System.nanoTime();
        LocalPlayer player = Minecraft.getInstance().player;
        float recoveredPenalty = recoveredAccuracyPenalty(player, gun.definition(), now);

        if (now - lastLocalShotNanos > PATTERN_RESET_NANOS) {
            shotSequence = 0;
        }
        lastLocalShotNanos = now;
        int sequence = shotSequence;
        GunAnimationEngine.INSTANCE.onFire(gun.definition(), sequence, scoped, player.getMainArm());
        applyCameraRecoil(player, gun.definition(), sequence, scoped);
        accuracyPenalty = Math.min(0.75F, recoveredPenalty + gun.definition().fireInaccuracy(scoped, alternateFireMode));
        shotSequence = sequence + 1;
        // Guns flagged unzoomsAfterShot drop back to unscoped after every shot.
        if (gun.definition().unzoomsAfterShot()) {
            scopeLevel = 0;
        }
    }

    /**
     * Decays tenfold per recovery period: a penalty of 0.2 with 0.5 s recovery is 0.02 after 0.5
     * s. It returns 0 before any shot, and recovery is floored at 0.01 s.
     */
    private static float recoveredAccuracyPenalty(LocalPlayer player, GunDefinition gun, long now) {
        if (player == null || lastLocalShotNanos == 0L || accuracyPenalty <= 0.0F) {
            return 0.0F;
        }
        float elapsedSeconds = Math.max(0.0F, (now - lastLocalShotNanos) / 1_000_000_000.0F);
        float recovery = Math.max(0.01F, gun.recoverySeconds(player.isCrouching(), shotSequence));
        return accuracyPenalty * (float) Math.exp(-Math.log(10.0D) * elapsedSeconds / recovery);
    }

    private static void resetPredictedAccuracy() {
        lastLocalShotNanos = 0L;
        shotSequence = 0;
        accuracyPenalty = 0.0F;
    }

    /**
     * Starts only when not already reloading, the magazine is not full and reserve ammo remains.
     * It clears scope and trigger state, starts the animation and sounds with the same empty flag
     * and unit count, then asks the server to reload.
     */
    private static void startReload(GunItem gun, ItemStack stack) {
        if (GunAnimationEngine.INSTANCE.isReloading()
            || gun.ammo(stack) >= gun.definition().magazineSize()
            || gun.reserveAmmo(stack) <= 0) {
            return;
        }
        boolean empty = gun.ammo(stack) == 0;
        int reloadUnits = gun.plannedReloadUnits(stack);
        scopeLevel = 0;
        burstShotsRemaining = 0;
        resetRevolverTrigger();
        revolverCycleReadyNanos = 0L;
        GunAnimationEngine.INSTANCE.onReload(empty, reloadUnits);
        GunReloadSoundPlayer.start(Minecraft.getInstance().player, gun, empty, reloadUnits);
        ClientPlayNetworking.send(ReloadPayload.INSTANCE);
    }

    /**
     * Pitch is subtracted, since a lower X rotation looks up, scaled by 0.55 and clamped to ±90
     * degrees; yaw is scaled by 0.65.
     */
    private static void applyCameraRecoil(LocalPlayer player, GunDefinition gun, int sequence, boolean scoped) {
        if (player == null) {
            return;
        }
        float pitch = gun.recoilPitchDegrees(scoped, sequence);
        float yaw = gun.recoilYawDegrees(scoped, sequence);
        player.setXRot(Mth.clamp(player.getXRot() - pitch * 0.55F, -90.0F, 90.0F));
        player.setYRot(player.getYRot() + yaw * 0.65F);
    }

    /**
     * Scoping guns start at their first zoom level's FOV, so the first zoom-in has nothing to ease
     * from; other guns use 90.
     */
    private static void resetVisualScopeFov(GunDefinition gun) {
        float fov = gun != null && gun.canScope() ? gun.zoomFov(1) : 90.0F;
        previousVisualScopeFov = fov;
        visualScopeFov = fov;
        targetVisualScopeFov = fov;
    }
}
