/*
 * Hooks the Fabric attack-entity event so that knife hits made with the main hand are rate-limited
 * per player on the server. Each allowed hit stores the next game tick at which that player may
 * hit again and plays the impact sounds. Blocked attempts are cancelled.
 */
package dev.codex.tacticalarsenal.knife;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public final class KnifeCombatController {
    private static final float FULL_ATTACK_THRESHOLD = 0.999F;

    /**
     * Weak keys let players that are no longer referenced drop out without explicit cleanup.
     */
    private static final Map<Player, Long> NEXT_ALLOWED_HIT_TICKS = new WeakHashMap<>();
    private static boolean initialized;

    private KnifeCombatController() {
    }

    /**
     * The flag, guarded by synchronized, makes repeated calls register the listener only once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }

        initialized = true;
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (hand != InteractionHand.MAIN_HAND
                    || !(player.getMainHandItem().getItem() instanceof KnifeItem)) {
                return InteractionResult.PASS;
            }

            if (level.isClientSide()) {
                // Cooldown and impact sounds are handled on the server only.
                return InteractionResult.PASS;
            }

            long now = level.getGameTime();
            // Players with no entry get Long.MIN_VALUE, so the tick check never blocks their first
            // hit.
            long nextAllowed = NEXT_ALLOWED_HIT_TICKS.getOrDefault(player, Long.MIN_VALUE);

            // FAIL cancels the hit while the cooldown is running or the swing is not fully
            // charged.
            if (now < nextAllowed || player.getAttackStrengthScale(0.0F) < FULL_ATTACK_THRESHOLD) {
                return InteractionResult.FAIL;
            }

            // 10 ticks is exactly one attack every 0.50 seconds.
            NEXT_ALLOWED_HIT_TICKS.put(player, now + KnifeItem.HIT_COOLDOWN_TICKS);
            if (level instanceof ServerLevel serverLevel) {
                KnifeServerSoundController.broadcastEntityImpact(serverLevel, player, entity);
            }
            return InteractionResult.PASS;
        });
    }
}
