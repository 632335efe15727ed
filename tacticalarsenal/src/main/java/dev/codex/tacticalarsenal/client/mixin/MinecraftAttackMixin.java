package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.client.KnifeClientController;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftAttackMixin {
    /**
     * A held gun fires from the attack key through GunClientController, so the vanilla attack
     * never starts; a knife attack starts only when KnifeClientController accepts it.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void tacticalArsenal$startWeaponAttack(CallbackInfoReturnable<Boolean> callback) {
        // The || short-circuits, so tryStartAttack is never called while a gun is held. Returning
        // false reports that no attack began.
        if (GunClientController.isHoldingGun() || !KnifeClientController.tryStartAttack()) {
            callback.setReturnValue(false);
        }
    }
}
