/*
 * Plays knife attack sounds on the client. The swing sound plays on every attack, a flesh hit
 * plays at once, and a wall hit is deferred. `play` records a deadline about 90 ms ahead for wall
 * contacts, and `tick` plays the wall sound once that deadline has passed.
 */
package dev.codex.tacticalarsenal.client.audio;

import dev.codex.tacticalarsenal.client.KnifeClientController;
import dev.codex.tacticalarsenal.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Plays the knife swing and contact sounds; the wall-hit sound is played after a short delay. */
public final class KnifeAttackSoundPlayer {
    private static final long WALL_DELAY_NANOS = 90_000_000L;
    /**
     * `Long.MIN_VALUE` means no wall sound is pending. A second wall contact before the sound
     * plays replaces the deadline, so only one wall sound plays.
     */
    private static long pendingWallNanos = Long.MIN_VALUE;

    private KnifeAttackSoundPlayer() {}

    public static void play(LocalPlayer player, KnifeClientController.Contact contact) {
        player.playSound(ModSounds.KNIFE_SWING, 0.30f, 1.01f);
        switch (contact) {
            case HIT -> player.playSound(ModSounds.KNIFE_HIT_FLESH, 1f, 1.4f);
            case BACKSTAB -> player.playSound(ModSounds.KNIFE_BACKSTAB_FLESH, 0.30f, 1f);
            case WALL -> pendingWallNanos = System.nanoTime() + WALL_DELAY_NANOS;
            default -> {
            }
        }
    }

    public static void tick() {
        // Uses `nanoTime` deadlines, so the delay does not depend on tick rate.
        if (pendingWallNanos != Long.MIN_VALUE && System.nanoTime() >= pendingWallNanos) {
            // Cleared before playing, so the sound is dropped rather than retried when no player
            // is present.
            pendingWallNanos = Long.MIN_VALUE;
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) player.playSound(ModSounds.KNIFE_HIT_WALL, 1f, 1f);
        }
    }
}
