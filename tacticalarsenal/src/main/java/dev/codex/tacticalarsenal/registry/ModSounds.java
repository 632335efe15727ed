/*
 * Registers every gun and knife sound event when the class loads and answers lookups for them. The
 * knife sounds are fixed fields. For each gun in GunDefinitions.ALL, the static block registers
 * one event per cue, named weapon.<gun>.<cue>, and builds a fire profile holding volume, base
 * pitch and random pitch span. cue and the fire helpers look sounds up by gun id and throw
 * IllegalArgumentException for any id that was not registered. initialize has an empty body;
 * calling it forces the class, and so the registrations, to load.
 */
package dev.codex.tacticalarsenal.registry;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunDefinitions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public final class ModSounds {
    /**
     * These are the public cue names callers pass to cue(); fire is kept private and is reached
     * through fire().
     */
    public static final String RELOAD_START = "reload_start";
    public static final String CLIP_OUT = "clip_out";
    public static final String CLIP_IN = "clip_in";
    public static final String CLIP_HIT = "clip_hit";
    public static final String ADD_AMMO = "add_ammo";
    public static final String ACTION_BACK = "action_back";
    public static final String ACTION_FORWARD = "action_forward";
    public static final String SHELL_INSERT = "shell_insert";
    public static final SoundEvent KNIFE_SWING = register("weapon.knife.swing");
    public static final SoundEvent KNIFE_HIT_FLESH = register("weapon.knife.hit_flesh");
    public static final SoundEvent KNIFE_HIT_WALL = register("weapon.knife.hit_wall");
    public static final SoundEvent KNIFE_BACKSTAB_FLESH = register("weapon.knife.backstab_flesh");

    private static final String FIRE = "fire";
    /**
     * This array must sit above the static block that iterates over it, because static
     * initializers run in source order.
     */
    private static final String[] CUES = {
        FIRE,
        RELOAD_START,
        CLIP_OUT,
        CLIP_IN,
        CLIP_HIT,
        ADD_AMMO,
        ACTION_BACK,
        ACTION_FORWARD,
        SHELL_INSERT
    };
    private static final Map<String, Map<String, SoundEvent>> WEAPONS = new LinkedHashMap<>();
    private static final Map<String, FireProfile> FIRE_PROFILES = new LinkedHashMap<>();
    static {
        for (GunDefinition gun : GunDefinitions.ALL) {
            Map<String, SoundEvent> cues = new LinkedHashMap<>();
            for (String cue : CUES) {
                var id = TacticalArsenal.id("weapon." + gun.id() + "." + cue);
                SoundEvent event = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
                cues.put(cue, event);
            }
            // Map.copyOf freezes each gun's cue map, and the code only ever looks sounds up in it.
            WEAPONS.put(gun.id(), Map.copyOf(cues));
            FIRE_PROFILES.put(gun.id(), fireProfile(gun.id()));
        }
    }

    private ModSounds() {
    }

    public static void initialize() {
    }

    private static SoundEvent register(String path) {
        var id = TacticalArsenal.id(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public static SoundEvent fire(String weaponId) {
        return cue(weaponId, FIRE);
    }

    public static SoundEvent cue(String weaponId, String cue) {
        Map<String, SoundEvent> weapon = WEAPONS.get(weaponId);
        // An unknown gun and an unknown cue both lead to the same exception.
        if (weapon != null && weapon.containsKey(cue)) {
            return weapon.get(cue);
        }

        throw new IllegalArgumentException("Unknown Tactical Arsenal sound: " + weaponId + "/" + cue);
    }

    public static float fireVolume(String weaponId) {
        return profile(weaponId).volume();
    }

    public static float firePitch(String weaponId, RandomSource random) {
        FireProfile profile = profile(weaponId);
        float range = profile.randomMax() - profile.randomMin();
        // Picks a pitch uniformly from pitch + randomMin up to just below pitch + randomMax. For
        // example, sg556 ranges from 0.96 to just below 1.04, and a gun with no span always gets
        // exactly its base pitch.
        return profile.pitch() + profile.randomMin() + random.nextFloat() * range;
    }

    private static FireProfile profile(String weaponId) {
        FireProfile profile = FIRE_PROFILES.get(weaponId);
        if (profile != null) {
            return profile;
        }

        throw new IllegalArgumentException("Unknown Tactical Arsenal fire profile: " + weaponId);
    }

    private static FireProfile fireProfile(String weaponId) {
        // Any id not listed in a switch falls back to volume 1.0, pitch 1.0 and no random span.
        float volume = switch (weaponId) {
            case "ak47" -> 1.10F;
            case "m4a1_silencer", "tec9", "cz75a", "revolver", "p90", "bizon", "xm1014", "ssg08" -> 0.80F;
            case "usp_silencer" -> 0.60F;
            case "desert_eagle", "p250", "ump45", "nova", "mag7", "sawedoff", "famas", "sg556", "aug" -> 0.90F;
            case "mac10" -> 0.65F;
            case "mp9" -> 0.75F;
            case "m249" -> 1.70F;
            default -> 1.0F;
        };
        float pitch = switch (weaponId) {
            case "glock" -> 0.90F;
            case "galilar", "elite" -> 1.10F;
            case "m4a4" -> 1.20F;
            default -> 1.0F;
        };

        // The glock only ever pitches down.
        if (weaponId.equals("glock")) {
            // Returning early skips the span switch, which gives the glock a pitch range from 0.87
            // up to just below 0.90.
            return new FireProfile(volume, pitch, -0.03F, 0.0F);
        }

        float pitchRange = switch (weaponId) {
            case "fiveseven", "famas" -> 0.01F;
            case "p250" -> 0.02F;
            case "mac10", "cz75a", "desert_eagle", "elite", "mp9", "mp7", "mp5sd", "p90", "bizon", "ump45", "galilar", "m4a4", "aug", "scar20", "g3sg1", "awp", "ssg08", "xm1014", "sawedoff" -> 0.03F;
            case "sg556" -> 0.04F;
            case "hkp2000", "tec9" -> 0.05F;
            default -> 0.0F;
        };

        // Every other gun varies evenly above and below its base pitch by its span.
        return new FireProfile(volume, pitch, -pitchRange, pitchRange);
    }

    /**
     * randomMin and randomMax are offsets added to pitch, not absolute pitches.
     */
    private record FireProfile(float volume, float pitch, float randomMin, float randomMax) {
    }
}
