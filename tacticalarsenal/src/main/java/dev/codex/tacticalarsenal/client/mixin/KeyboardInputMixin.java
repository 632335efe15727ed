/*
 * Slows movement input while aiming a gun. It scales the vanilla move vector by the gun's aimed
 * maximum move speed divided by its unaimed one.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.gun.GunDefinition;

import net.minecraft.client.player.ClientInput;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientInput.class)
public abstract class KeyboardInputMixin {
    @Inject(method = "getMoveVector", at = @At("RETURN"), cancellable = true)
    private void tacticalArsenal$applyScopedMoveSpeed(CallbackInfoReturnable<Vec2> callback) {
        GunDefinition definition = GunClientController.currentDefinition();
        if (definition == null || !GunClientController.isAiming()) {
            return;
        }

        // The divisor is at least 1, so a zero or tiny unaimed speed cannot divide by zero. The
        // ratio is clamped to 0.1–1, so aiming never speeds movement up. Example: aimed 150 and
        // unaimed 250 give 0.6.
        float ratio = definition.maximumMoveSpeed(true) / Math.max(1.0F, definition.maximumMoveSpeed(false));
        callback.setReturnValue(callback.getReturnValue().scale(Mth.clamp(ratio, 0.1F, 1.0F)));
    }
}
