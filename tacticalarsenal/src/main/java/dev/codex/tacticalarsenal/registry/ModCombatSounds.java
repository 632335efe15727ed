/*
 * Registers five bullet-impact sound events as the class loads and picks which of them to play for
 * a hit. initialize has an empty body, so calling it only forces the class to load, which runs the
 * registrations. playBulletHit plays one or two sounds depending on whether the hit was a headshot
 * and whether the target wore armor, always at pitch 1.0.
 */
package dev.codex.tacticalarsenal.registry;

import dev.codex.tacticalarsenal.TacticalArsenal;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class ModCombatSounds {
    public static final SoundEvent BODY = register("combat.bullet.body");
    public static final SoundEvent KEVLAR = register("combat.bullet.kevlar");
    public static final SoundEvent HEADSHOT = register("combat.bullet.headshot");
    public static final SoundEvent HEADSHOT_ARMOR = register("combat.bullet.headshot_armor");
    public static final SoundEvent HEADSHOT_ARMOR_FLESH = register("combat.bullet.headshot_armor_flesh");

    private ModCombatSounds() {
    }

    public static void initialize() {
    }

    public static void playBulletHit(
            ServerLevel level,
            Vec3 position,
            boolean headshot,
            boolean targetArmored,
            boolean lethal
    ) {
        // Every volume below is multiplied by this boost, e.g. a lethal unarmored headshot plays
        // at 0.55 × 1.12 ≈ 0.62.
        float lethalBoost = lethal ? 1.12F : 1.0F;
        if (headshot) {
            if (targetArmored) {
                play(level, position, HEADSHOT_ARMOR, 0.70F * lethalBoost, 1.0F);
                play(level, position, HEADSHOT_ARMOR_FLESH, 0.24F * lethalBoost, 1.0F);
            } else {
                play(level, position, HEADSHOT, 0.55F * lethalBoost, 1.0F);
            }
            // Headshots stop here, so the body and kevlar sounds are never stacked on top of them.
            return;
        }

        play(level, position, BODY, 0.72F * lethalBoost, 1.0F);
        if (targetArmored) {
            play(level, position, KEVLAR, 0.88F * lethalBoost, 1.0F);
        }
    }

    private static SoundEvent register(String path) {
        Identifier id = TacticalArsenal.id(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static void play(ServerLevel level, Vec3 position, SoundEvent sound, float volume, float pitch) {
        // A null player excludes nobody, so the shooter hears the sound too, and the PLAYERS
        // category puts it under that volume slider.
        level.playSound(null, position.x, position.y, position.z, sound, SoundSource.PLAYERS, volume, pitch);
    }
}
