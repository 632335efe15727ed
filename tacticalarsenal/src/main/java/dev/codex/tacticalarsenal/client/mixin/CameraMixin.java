/*
 * Widens or narrows the camera field of view for a scoped gun once the vanilla calculateFov has
 * run. It blends the vanilla result toward the scope FOV, using the ADS animation progress as the
 * blend amount.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.gun.GunDefinition;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void tacticalArsenal$applyAdsFov(float partialTick, CallbackInfoReturnable<Float> callback) {
        GunDefinition definition = GunClientController.currentDefinition();
        int zoomLevel = GunClientController.currentScopeLevel();
        // The vanilla value is kept when no gun definition is current, the scope level is 0, or
        // the gun cannot scope.
        if (definition == null || zoomLevel == 0 || !definition.canScope()) {
            return;
        }

        float progress = GunAnimationEngine.INSTANCE.ads(partialTick);
        // Progress at or below 0.001 is treated as not aiming, so the vanilla value passes through
        // unchanged.
        if (progress <= 0.001F) {
            return;
        }
        float normalFov = callback.getReturnValueF();
        // Example: progress 0.5, vanilla 70 and scope 30 give 70 + 0.5 * (30 - 70) = 50. At
        // progress 1 the scope FOV is returned exactly.
        callback.setReturnValue(Mth.lerp(progress, normalFov, GunClientController.currentScopeFov(partialTick)));
    }
}
