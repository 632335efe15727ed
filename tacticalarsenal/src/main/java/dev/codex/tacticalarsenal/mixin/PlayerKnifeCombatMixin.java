/*
 * Stops knife attacks from landing critical hits: at the start of the player's critical-attack
 * check, a knife in the main hand forces the result to false and skips the normal check, while any
 * other item leaves the check untouched.
 */
package dev.codex.tacticalarsenal.mixin;

import dev.codex.tacticalarsenal.knife.KnifeItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerKnifeCombatMixin {
    @Inject(method = "canCriticalAttack", at = @At("HEAD"), cancellable = true)
    private void tacticalArsenal$disableKnifeCriticals(
            final Entity target,
            final CallbackInfoReturnable<Boolean> callback
    ) {
        // The mixin is merged into Player, so casting through Object reaches the real player
        // instance.
        final Player player = (Player) (Object) this;
        if (player.getMainHandItem().getItem() instanceof KnifeItem) {
            callback.setReturnValue(false);
        }
    }
}
