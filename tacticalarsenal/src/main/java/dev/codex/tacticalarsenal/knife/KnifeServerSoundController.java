/*
 * Plays knife impact sounds on the server: a swing at the attacker's eyes, then a flesh hit at the
 * target's mid-height, using a quieter backstab sound when a living target is struck from behind.
 */
package dev.codex.tacticalarsenal.knife;

import dev.codex.tacticalarsenal.registry.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class KnifeServerSoundController {
    private KnifeServerSoundController() {
    }

    public static void broadcastEntityImpact(ServerLevel level, Player attacker, Entity target) {
        level.playSound(attacker, attacker.getX(), attacker.getEyeY(), attacker.getZ(),
                ModSounds.KNIFE_SWING, SoundSource.PLAYERS, 0.30F, 1.01F);

        // Non-living targets never count as backstabs.
        boolean backstab = target instanceof LivingEntity living && isBehind(attacker, living);
        SoundEvent sound = backstab ? ModSounds.KNIFE_BACKSTAB_FLESH : ModSounds.KNIFE_HIT_FLESH;
        float volume = backstab ? 0.30F : 1.0F;
        float pitch = backstab ? 1.0F : 1.4F;
        level.playSound(attacker, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Compares the target's horizontal facing with the direction to the attacker. For a target at
     * yaw 0 facing +Z, an attacker 2 blocks toward -Z gives a dot of -1, which counts as behind;
     * an attacker toward +X gives 0, which does not.
     */
    private static boolean isBehind(Player attacker, LivingEntity target) {
        Vec3 targetForward = Vec3.directionFromRotation(0.0F, target.getYRot());
        Vec3 targetToAttacker = attacker.position().subtract(target.position());
        double horizontalLengthSquared = targetToAttacker.x * targetToAttacker.x
                + targetToAttacker.z * targetToAttacker.z;
        // An attacker on the target's vertical axis has no direction, so this returns false rather
        // than divide by zero.
        if (horizontalLengthSquared < 1.0E-8D) {
            return false;
        }

        double inverseLength = 1.0D / Math.sqrt(horizontalLengthSquared);
        double dot = targetForward.x * targetToAttacker.x * inverseLength
                + targetForward.z * targetToAttacker.z * inverseLength;
        // A dot below -0.5 means the attacker is within 60 degrees of directly behind.
        return dot < -0.5D;
    }
}
