/*
 * Replaces three lookups in the gun animation library: the reload clip, the shell reload clip and
 * the reload event timeline. Each injection runs at the start of its target and, when it sets a
 * return value, the target's own body is skipped; when it returns without one, the library's code
 * runs as normal. Reload clips come from the per-weapon reload library, with the Elite kept on the
 * default reload. The timeline is built from the gun's reload durations and insert times, except
 * for four listed ids that keep the library's timeline.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.animation.AnimationClip;
import dev.codex.tacticalarsenal.client.animation.GunAnimationLibrary;
import dev.codex.tacticalarsenal.client.animation.GunReloadAnimationLibrary;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GunAnimationLibrary.class)
public abstract class GunAnimationLibraryMixin {
    /**
     * Uses the weapon-specific reload clip when one exists.
     */
    @Inject(method = "reload", at = @At("HEAD"), cancellable = true)
    private static void tacticalArsenal$useWeaponReload(
            GunDefinition gun,
            boolean empty,
            CallbackInfoReturnable<AnimationClip> callback
    ) {
        // Elite keeps the default reload animation.
        if (gun.id().equals("elite")) {
            return;
        }

        // A null clip means the weapon has no dedicated clip, so the callback is left alone and
        // the library's own clip is used.
        AnimationClip clip = GunReloadAnimationLibrary.clip(gun.id(), empty);
        if (clip != null) {
            callback.setReturnValue(clip);
        }
    }

    /**
     * Uses the weapon-specific shell reload clip when one exists, loading at
     * least one shell.
     */
    @Inject(method = "shellReload", at = @At("HEAD"), cancellable = true)
    private static void tacticalArsenal$useWeaponShellReload(
            GunDefinition gun,
            int requestedShells,
            CallbackInfoReturnable<AnimationClip> callback
    ) {
        // Requests of zero or fewer shells are raised to one before the lookup.
        AnimationClip clip = GunReloadAnimationLibrary.shellReload(
                gun.id(),
                Math.max(1, requestedShells)
        );
        if (clip != null) {
            callback.setReturnValue(clip);
        }
    }

    /**
     * Derives the reload event timings from the gun's reload durations. The
     * AK-47, M4A1-S, AWP and Desert Eagle keep the original timeline.
     */
    @Inject(method = "reloadTimeline", at = @At("HEAD"), cancellable = true)
    private static void tacticalArsenal$syncReloadEvents(
            GunDefinition gun,
            boolean empty,
            CallbackInfoReturnable<GunAnimationLibrary.ReloadTimeline> callback
    ) {
        // These ids return without a value, so the library's own timeline code runs for them.
        if (gun.id().equals("ak47")
                || gun.id().equals("m4a1_silencer")
                || gun.id().equals("awp")
                || gun.id().equals("desert_eagle")) {
            return;
        }
        // A duration that is zero, negative, NaN or infinite falls back to the gun's reload time.
        float duration = empty ? gun.emptyReloadAnimationSeconds()
                : gun.reloadAnimationSeconds();
        if (duration <= 0.0f || !Float.isFinite(duration)) {
            duration = gun.reloadSeconds();
        }

        float addAmmo = empty ? gun.emptyReloadInsertSeconds()
                : gun.reloadInsertSeconds();
        // The moment ammo is added defaults to 64% of the duration when no usable insert time is
        // set, and is then capped at the duration.
        if (addAmmo <= 0.0f || !Float.isFinite(addAmmo)) {
            addAmmo = duration * 0.64f;
        }
        addAmmo = Math.min(duration, addAmmo);

        // Worked example, duration 2.0 with the 1.28 default: clipOut = min(0.5888, 0.48) = 0.48,
        // dropMagazine = min(0.8704, 0.72) = 0.72, clipIn = max(0.77, 1.28 - 0.11) = 1.17, which
        // stays within addAmmo.
        float clipOut = Math.min(addAmmo * 0.46f, duration * 0.24f);
        float dropMagazine = Math.min(addAmmo * 0.68f, duration * 0.36f);
        float clipIn = Math.max(dropMagazine + 0.05f,
                addAmmo - Math.max(0.055f, duration * 0.055f));
        // Capping clipIn at addAmmo keeps the magazine from seating after the ammo count changes.
        clipIn = Math.min(addAmmo, clipIn);

        // The action is cycled only on empty reloads or for machine guns; otherwise both action
        // times stay 0.
        boolean cycleAction = empty || gun.category() == WeaponCategory.MACHINE_GUN;
        // In the same example an empty reload gives actionBack = max(1.33, 1.56) = 1.56 and
        // actionForward = max(1.64, 1.82) = 1.82, both capped at the 2.0 duration.
        float actionBack = cycleAction
                ? Math.min(duration, Math.max(addAmmo + 0.05f, duration * 0.78f))
                : 0.0f;
        float actionForward = cycleAction
                ? Math.min(duration, Math.max(actionBack + 0.08f, duration * 0.91f))
                : 0.0f;
        float actionTravel = gun.category() == WeaponCategory.PISTOL ? 0.32f : 0.22f;
        // Only the revolver and SSG 08 rotate their action, by 18 and 24 respectively; every other
        // id passes 0.
        float actionRotation = switch (gun.id()) {
            case "revolver" -> 18.0f;
            case "ssg08" -> 24.0f;
            default -> 0.0f;
        };

        callback.setReturnValue(new GunAnimationLibrary.ReloadTimeline(
                clipOut,
                dropMagazine,
                clipIn,
                addAmmo,
                actionBack,
                actionForward,
                actionTravel,
                actionRotation
        ));
    }
}
