/*
 * Server-side gate for gun firing and reloading, with mutable state kept per player in a map keyed
 * by UUID. handleFire checks the held gun and any reload in progress, and resets state on a weapon
 * switch. It then applies one rate limiter: revolver charge, three-shot burst, a tick-based
 * automatic budget, or a semi-auto interval. After that it consumes a round and passes the shot to
 * BallisticsService with a recoil pattern index and a decaying accuracy penalty. handleReload
 * schedules a reload in game ticks, which only advances through the end-of-tick hook that
 * initialize registers; that hook also drops state for players no longer on the server.
 */
package dev.codex.tacticalarsenal.server;

import dev.codex.tacticalarsenal.gun.FireMode;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class GunServerController {
    /**
     * 0.4 seconds: a gap longer than this between shots restarts the recoil pattern at index 0.
     */
    private static final long PATTERN_RESET_NANOS = 400_000_000L;
    /**
     * Entries are created on first fire or reload and removed by tick once the player can no
     * longer be found.
     */
    private static final Map<UUID, PlayerGunState> PLAYER_STATES = new HashMap<>();

    private GunServerController() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(GunServerController::tick);
    }

    public static void handleFire(ServerPlayer player, boolean aiming, boolean requestedBurstMode, boolean triggerHeld) {
        // Releasing the trigger discards revolver charge, so the next press must wait the full
        // fire delay again.
        if (!triggerHeld) {
            PlayerGunState state = PLAYER_STATES.get(player.getUUID());
            if (state != null) {
                state.revolverChargeStartNanos = 0L;
                state.lastRevolverRequestTick = -1L;
            }
            return;
        }
        if (!player.isAlive() || player.isSpectator()) return;

        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem gun)) return;

        PlayerGunState state = PLAYER_STATES.computeIfAbsent(player.getUUID(), ignored -> new PlayerGunState());
        GunDefinition definition = gun.definition();
        boolean interruptingShellReload = false;
        if (state.reload != null) {
            // A reload is bound to the exact stack instance by identity, so swapping stacks or
            // guns cancels it instead of blocking fire.
            if (state.reload.stack != stack || state.reload.gun != gun) {
                state.reload = null;
            } else {
                // Only a shotgun loading single shells with at least one round chambered may fire
                // during a reload; any other reload swallows the shot.
                interruptingShellReload = definition.category() == WeaponCategory.SHOTGUN && !definition.reserveAsMagazines()
                    && gun.ammo(stack) > 0;
                if (!interruptingShellReload) return;
            }
        }
        // Switching guns clears timers, budget, pattern and spread so one weapon's limits do not
        // carry over to the next.
        if (state.lastGun != gun) {
            state.lastGun = gun;
            state.lastAutomaticRequestTick = -1L;
            state.automaticBudget = 1.0D;
            state.nextAllowedSemiShotNanos = 0L;
            state.patternIndex = 0;
            state.accuracyPenalty = 0F;
            state.burstShots = 0;
            state.nextAllowedBurstShotNanos = 0L;
            state.nextAllowedBurstSequenceNanos = 0L;
            state.revolverChargeStartNanos = 0L;
            state.lastRevolverRequestTick = -1L;
            state.nextAllowedRevolverShotNanos = 0L;
        }

        long now = System.nanoTime();
        // With no ammo, a half-finished burst and any revolver charge are dropped rather than
        // resumed on the next loaded shot.
        if (gun.ammo(stack) <= 0) {
            state.burstShots = 0;
            state.revolverChargeStartNanos = 0L;
            return;
        }
        boolean burstMode = requestedBurstMode && definition.burstCapable();
        if (definition.revolver()) {
            if (!allowRevolverShot(player, definition, state, now)) return;
        } else if (burstMode) {
            if (!allowBurstShot(definition, state, now)) return;
        } else if (definition.fireMode() == FireMode.AUTOMATIC) {
            // Shots accumulate per game tick at the weapon's rate; a gap resets the budget to one shot.
            long tick = player.level().getGameTime();
            // At 600 rounds per minute the budget grows 0.5 per tick: fire at budget 1 leaves 0,
            // the next tick gives 0.5 (blocked), the tick after gives 1.0 (fires), which is 10
            // shots per second. A repeat in the same tick adds nothing.
            long elapsedTicks = state.lastAutomaticRequestTick < 0L ? Long.MAX_VALUE : tick - state.lastAutomaticRequestTick;
            if (elapsedTicks > 2L) {
                state.automaticBudget = 1.0D;
            } else if (elapsedTicks > 0L) {
                // The 2.0 cap lets at most one extra shot bank up when requests arrive late.
                state.automaticBudget = Math.min(2.0D, state.automaticBudget + elapsedTicks * definition.roundsPerMinute() / 1_200.0D);
            }
            state.lastAutomaticRequestTick = tick;
            if (state.automaticBudget < 1.0D) return;
            state.automaticBudget -= 1.0D;
        } else {
            if (now < state.nextAllowedSemiShotNanos) return;
            // Measured from this shot, so a semi-auto gun fires at most once per
            // shotIntervalNanos.
            state.nextAllowedSemiShotNanos = now + definition.shotIntervalNanos();
        }
        if (!gun.consumeRound(stack)) return;
        // The reload is only cancelled once a round was actually taken.
        if (interruptingShellReload) state.reload = null;
        // Computed before lastShotNanos is overwritten because the decay uses the time since the
        // previous shot.
        float accuracyPenalty = recoverAccuracyPenalty(player, definition, state, now);
        if (now - state.lastShotNanos > PATTERN_RESET_NANOS) state.patternIndex = 0;
        state.lastShotNanos = now;

        boolean scoped = aiming && definition.canScope();
        BallisticsService.fire(player, definition, scoped, burstMode, state.patternIndex, accuracyPenalty);
        // The shot's own inaccuracy is added on top of the decayed value and capped at 0.75; the
        // next shot decays from this figure.
        state.accuracyPenalty = Math.min(0.75F, accuracyPenalty + definition.fireInaccuracy(scoped, burstMode));
        state.patternIndex++;
    }

    private static boolean allowRevolverShot(ServerPlayer player, GunDefinition gun, PlayerGunState state, long now) {
        long tick = player.level().getGameTime();
        long elapsedTicks = state.lastRevolverRequestTick < 0L ? Long.MAX_VALUE : tick - state.lastRevolverRequestTick;
        // Charging restarts when trigger requests lapse for more than two ticks, or after a
        // release or reload cleared it.
        if (elapsedTicks > 2L || state.revolverChargeStartNanos == 0L) state.revolverChargeStartNanos = now;
        state.lastRevolverRequestTick = tick;
        // A shot needs both a full charge and the post-shot interval to have elapsed.
        if (now - state.revolverChargeStartNanos < gun.revolverFireDelayNanos() || now < state.nextAllowedRevolverShotNanos) {
            return false;
        }
        state.nextAllowedRevolverShotNanos = now + gun.shotIntervalNanos();
        return true;
    }

    private static boolean allowBurstShot(GunDefinition gun, PlayerGunState state, long now) {
        if (state.burstShots == 0) {
            if (now < state.nextAllowedBurstSequenceNanos) return false;
            state.burstSequenceStartNanos = now;
        } else if (now < state.nextAllowedBurstShotNanos) {
            return false;
        }
        state.burstShots++;
        long shotGap = (long) (gun.burstShotIntervalSeconds() * 1.0E9D);
        // Shot times are measured from the sequence start, so a late tick does not push back later
        // shots: with a 0.07 s interval, shot k is allowed at start plus k times 70 ms.
        state.nextAllowedBurstShotNanos = state.burstSequenceStartNanos + state.burstShots * shotGap;
        // After the third shot the next sequence waits until start plus the cycle time, and the
        // counter returns to zero.
        if (state.burstShots >= 3) {
            state.nextAllowedBurstSequenceNanos = state.burstSequenceStartNanos + (long) (gun.burstCycleTimeSeconds() * 1.0E9D);
            state.burstShots = 0;
        }
        return true;
    }

    public static void handleReload(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // Nothing happens when the item is not a gun, the magazine is full, or there is no
        // reserve.
        if (!(stack.getItem() instanceof GunItem gun) || gun.ammo(stack) >= gun.definition().magazineSize() || gun.reserveAmmo(stack) <= 0) {
            return;
        }
        PlayerGunState state = PLAYER_STATES.computeIfAbsent(player.getUUID(), ignored -> new PlayerGunState());
        if (state.reload != null) return;
        boolean empty = gun.ammo(stack) == 0;
        GunDefinition definition = gun.definition();
        int reloadUnits = gun.plannedReloadUnits(stack);
        if (reloadUnits <= 0) return;
        float insertSeconds = empty ? definition.emptyReloadInsertSeconds() : definition.reloadInsertSeconds();
        long start = player.level().getGameTime();
        // Seconds become game ticks at 20 per second, rounded up, so 1.3 s gives 26 ticks and 1.01
        // s gives 21.
        long insertGameTime = start + (long) Math.ceil(insertSeconds * 20.0F);
        // Magazine reloads take reloadSeconds once; shell-by-shell reloads scale with units, so
        // 0.5 s for 4 shells gives 2 s, 40 ticks.
        float totalSeconds = definition.reserveAsMagazines() ? definition.reloadSeconds() : definition.reloadSeconds() * reloadUnits;
        long finishGameTime = start + (long) Math.ceil(totalSeconds * 20.0F);
        // Starting a reload abandons any burst in progress and revolver charge.
        state.burstShots = 0;
        state.revolverChargeStartNanos = 0L;
        state.lastRevolverRequestTick = -1L;
        state.reload = new ReloadState(gun, stack, insertGameTime, finishGameTime, reloadUnits);
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PlayerGunState>> iterator = PLAYER_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerGunState> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Players missing from the player list lose their state here, which also ends any
            // reload they had.
            if (player == null) {
                iterator.remove();
                continue;
            }

            PlayerGunState state = entry.getValue();
            if (state.reload == null) continue;
            ItemStack stack = player.getMainHandItem();
            if (stack != state.reload.stack || stack.getItem() != state.reload.gun) {
                state.reload = null;
                continue;
            }
            long gameTime = player.level().getGameTime();
            // Catches up on every insert that is due if ticks were delayed; a failed insert sets
            // remaining to zero and ends the loop, and the interval of at least one tick
            // guarantees progress.
            while (state.reload.remainingUnits > 0 && gameTime >= state.reload.nextInsertGameTime) {
                boolean inserted = state.reload.gun.reloadOneUnit(stack);
                int remaining = inserted ? state.reload.remainingUnits - 1 : 0;
                long intervalTicks = Math.max(1L, (long) Math.ceil(state.reload.gun.definition().reloadSeconds() * 20.0F));
                state.reload = new ReloadState(state.reload.gun, state.reload.stack,
                    state.reload.nextInsertGameTime + intervalTicks, state.reload.finishGameTime, remaining);
            }
            // At the finish time any units still pending are inserted at once until one fails,
            // then the reload ends.
            if (gameTime >= state.reload.finishGameTime) {
                while (state.reload.remainingUnits > 0 && state.reload.gun.reloadOneUnit(stack)) {
                    state.reload = new ReloadState(state.reload.gun, state.reload.stack, state.reload.nextInsertGameTime,
                        state.reload.finishGameTime, state.reload.remainingUnits - 1);
                }
                state.reload = null;
            }
        }
    }

    // The penalty decays exponentially, falling to a tenth over each recovery period.
    private static float recoverAccuracyPenalty(ServerPlayer player, GunDefinition gun, PlayerGunState state, long now) {
        // No previous shot or no penalty means full accuracy.
        if (state.lastShotNanos == 0L || state.accuracyPenalty <= 0F) {
            return 0F;
        }
        float elapsedSeconds = Math.max(0F, (now - state.lastShotNanos) / 1_000_000_000F);
        float recovery = Math.max(0.01F, gun.recoverySeconds(player.isCrouching(), state.patternIndex));
        // With a 0.5 s recovery, a penalty of 0.4 read 0.25 s later becomes 0.4 times ten to the
        // power minus 0.5, about 0.126.
        return state.accuracyPenalty * (float) Math.exp(-Math.log(10.0D) * elapsedSeconds / recovery);
    }

    /**
     * Nanosecond fields use System.nanoTime; tick fields use the player's level game time, where
     * minus one means no request yet.
     */
    private static final class PlayerGunState {
        private GunItem lastGun;
        private long lastAutomaticRequestTick = -1L;
        private double automaticBudget = 1.0D;
        private long nextAllowedSemiShotNanos;
        private long lastShotNanos;
        private int patternIndex;
        private float accuracyPenalty;
        private int burstShots;
        private long burstSequenceStartNanos;
        private long nextAllowedBurstShotNanos;
        private long nextAllowedBurstSequenceNanos;
        private long revolverChargeStartNanos;
        private long lastRevolverRequestTick = -1L;
        private long nextAllowedRevolverShotNanos;
        private ReloadState reload;
    }

    /**
     * Immutable; tick replaces it with a new instance for each inserted unit, advancing the next
     * insert time.
     */
    private record ReloadState(GunItem gun, ItemStack stack, long nextInsertGameTime, long finishGameTime, int remainingUnits) {
    }
}
