/*
 * Schedules and plays reload sounds on the client for a single gun at a time, using static state
 * shared by `start`, `tick` and `reset`. `start` builds a time-sorted cue list and plays any cues
 * due at time zero. Each later `tick` advances the clock by one client tick and plays the cues it
 * has reached. Switching guns or ending the reload clears the state. When the gun has its own
 * recorded sound files, those cues are used; otherwise cues are built from vanilla sounds with
 * category-based pitch shifts.
 */
package dev.codex.tacticalarsenal.client.audio;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.client.animation.GunAnimationLibrary;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;
import dev.codex.tacticalarsenal.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Plays locally timed magazine or shell reload sounds only for the active gun. */
public final class GunReloadSoundPlayer {
    private static final float CLIENT_TICK_SECONDS = 0.05f;
    /**
     * Compared by identity in `tick` to notice when the player switches to another gun.
     */
    private static GunItem activeGun;
    /**
     * Always sorted by time, so `nextCue` only moves forward.
     */
    private static List<Cue> cues = List.of();
    /**
     * Index of the first cue that has not played yet.
     */
    private static int nextCue;
    private static float elapsedSeconds;
    private static boolean active;

    private GunReloadSoundPlayer() {
    }

    /** Starts the reload cue sequence, using the gun's CS2 sound files when they are present. */
    public static void start(LocalPlayer player, GunItem gun, boolean empty, int shellCount) {
        reset();
        activeGun = gun;
        active = true;
        final boolean exact = cueAvailable(gun.definition(), "fire");
        cues = gun.definition().reserveAsMagazines()
                ? (exact ? exactMagazineCues(gun.definition(), empty) : magazineCues(gun.definition(), empty))
                : (exact ? exactShellCues(gun.definition(), shellCount) : shellCues(gun.definition(), shellCount));
        // Plays cues scheduled at 0 immediately, without waiting for the first tick.
        playDueCues(player);
    }

    public static void tick(LocalPlayer player, GunItem heldGun, boolean reloading) {
        if (!active) return;
        if (heldGun != activeGun) {
            reset();
            return;
        }
        // Each call advances a fixed 0.05 seconds, so timing follows how often `tick` is called,
        // not the wall clock.
        elapsedSeconds += CLIENT_TICK_SECONDS;
        playDueCues(player);
        // Due cues are played before reset, so cues reached on the tick that ends the reload still
        // sound.
        if (!reloading) reset();
    }

    public static void reset() {
        activeGun = null;
        cues = List.of();
        nextCue = 0;
        elapsedSeconds = 0f;
        active = false;
    }

    private static void playDueCues(LocalPlayer player) {
        // The small epsilon absorbs float drift from summing 0.05 repeatedly. After 20 ticks the
        // total can land just under 1.0, which would otherwise delay a cue at exactly 1.0 by one
        // tick.
        while (nextCue < cues.size() && cues.get(nextCue).timeSeconds <= elapsedSeconds + 0.0001f) {
            Cue cue = cues.get(nextCue++);
            player.playSound(cue.sound, cue.volume, cue.pitch);
        }
    }

    private static List<Cue> magazineCues(GunDefinition definition, boolean empty) {
        GunAnimationLibrary.ReloadTimeline timeline = GunAnimationLibrary.reloadTimeline(definition, empty);
        List<Cue> result = new ArrayList<>();
        final float pitchOffset = pitchOffset(definition);
        add(result, 0.00f, SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.18f, 1.42f + pitchOffset);
        add(result, timeline.clipOut() * 0.58f, SoundEvents.BUNDLE_REMOVE_ONE, 0.22f, 1.18f + pitchOffset);
        add(result, timeline.clipOut(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, 0.42f, 1.34f + pitchOffset);
        add(result, timeline.clipOut() + 0.018f, SoundEvents.IRON_TRAPDOOR_OPEN, 0.10f, 1.86f + pitchOffset);
        add(result, timeline.dropMagazine(), SoundEvents.CHAIN_HIT, 0.13f, 1.72f + pitchOffset);
        // Keeps the insert sound at least 0.08 s after the drop, even when the clip-in time leaves
        // less than 0.24 s of lead.
        add(result, Math.max(timeline.dropMagazine() + 0.08f, timeline.clipIn() - 0.24f), SoundEvents.BUNDLE_INSERT, 0.19f, 0.93f + pitchOffset);
        add(result, timeline.clipIn(), SoundEvents.ITEM_FRAME_ADD_ITEM, 0.38f, 1.22f + pitchOffset);
        add(result, timeline.clipIn() + 0.022f, SoundEvents.IRON_TRAPDOOR_CLOSE, 0.13f, 1.73f + pitchOffset);
        add(result, timeline.addAmmo(), SoundEvents.STONE_BUTTON_CLICK_ON, 0.16f, 1.31f + pitchOffset);
        // Bolt or slide sounds are added only when the timeline reports an action phase. The two
        // follow-up sounds are capped at the reload length.
        if (timeline.actionBack() > 0f) {
            add(result, timeline.actionBack(), SoundEvents.IRON_TRAPDOOR_OPEN, 0.15f, 1.43f + pitchOffset);
            add(result, Math.min(definition.reloadSeconds(), timeline.actionBack() + 0.075f), SoundEvents.SHEARS_SNIP, 0.16f, 0.88f + pitchOffset);
            add(result, timeline.actionForward(), SoundEvents.IRON_TRAPDOOR_CLOSE, 0.21f, 1.31f + pitchOffset);
            add(result, Math.min(definition.reloadSeconds(), timeline.actionForward() + 0.035f), SoundEvents.STONE_BUTTON_CLICK_OFF, 0.18f, 1.17f + pitchOffset);
        }
        return sorted(result);
    }

    private static List<Cue> exactMagazineCues(GunDefinition definition, boolean empty) {
        // The "elite" gun uses a fixed schedule instead of the timeline.
        if (definition.id().equals("elite")) return exactDualBerettasCues(definition);
        GunAnimationLibrary.ReloadTimeline timeline = GunAnimationLibrary.reloadTimeline(definition, empty);
        List<Cue> result = new ArrayList<>();
        addExact(result, definition, "reload_start", 0f);
        addExact(result, definition, "clip_out", timeline.clipOut());
        addExact(result, definition, "clip_in", timeline.clipIn());
        addExact(result, definition, "clip_hit", Math.min(definition.reloadSeconds(), timeline.clipIn() + 0.065f));
        addExact(result, definition, "add_ammo", timeline.addAmmo());
        boolean hasAction = empty || definition.category() == WeaponCategory.MACHINE_GUN;
        if (hasAction) {
            // Without timeline action times, fallbacks are derived from the reload length. For
            // example, with reloadSeconds 2.5 and addAmmo 1.8, back = max(1.85, 1.95) = 1.95 and
            // forward = max(2.03, 2.275) = 2.275.
            float back = timeline.actionBack() > 0f ? timeline.actionBack() : Math.max(timeline.addAmmo() + 0.05f, definition.reloadSeconds() * 0.78f);
            float forward = timeline.actionForward() > 0f ? timeline.actionForward() : Math.max(back + 0.08f, definition.reloadSeconds() * 0.91f);
            addExact(result, definition, "action_back", Math.min(definition.reloadSeconds(), back));
            addExact(result, definition, "action_forward", Math.min(definition.reloadSeconds(), forward));
        }
        return sorted(result);
    }

    /**
     * Times are fixed in seconds. Two `action_forward` cues play 0.166 s apart.
     */
    private static List<Cue> exactDualBerettasCues(GunDefinition definition) {
        List<Cue> result = new ArrayList<>();
        addExact(result, definition, "reload_start", 0f);
        // One clip-out cue per pistol.
        addExact(result, definition, "clip_out", 0.267f);
        addExact(result, definition, "clip_out", 0.333f);
        addExact(result, definition, "clip_in", 1.667f);
        addExact(result, definition, "clip_hit", 2.800f);
        addExact(result, definition, "add_ammo", 2.933f);
        addExact(result, definition, "action_forward", 3.367f);
        addExact(result, definition, "action_forward", 3.533f);
        return sorted(result);
    }

    private static List<Cue> shellCues(GunDefinition definition, int shells) {
        // At least one shell cycle is always scheduled, even for zero or negative counts.
        shells = Math.max(1, shells);
        float cycle = GunAnimationLibrary.shellReloadCycle(definition);
        final float pitchOffset = pitchOffset(definition);
        List<Cue> result = new ArrayList<>();
        add(result, 0f, SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.17f, 1.36f + pitchOffset);
        for (int i = 0; i < shells; i++) {
            // Each shell takes one cycle. With cycle 0.5 and three shells, the inserts land at
            // 0.29, 0.79 and 1.29, the finish falls at 1.5, and the open sound plays at 1.42.
            float start = i * cycle;
            add(result, start + cycle * 0.17f, SoundEvents.BUNDLE_REMOVE_ONE, 0.20f, 1.11f + pitchOffset);
            add(result, start + cycle * 0.58f, SoundEvents.ITEM_FRAME_ADD_ITEM, 0.34f, 1.35f + pitchOffset);
            add(result, start + cycle * 0.61f, SoundEvents.IRON_HIT, 0.09f, 1.79f + pitchOffset);
        }
        float finish = cycle * shells;
        add(result, Math.max(0f, finish - cycle * 0.16f), SoundEvents.IRON_TRAPDOOR_OPEN, 0.12f, 1.51f + pitchOffset);
        add(result, finish, SoundEvents.IRON_TRAPDOOR_CLOSE, 0.18f, 1.36f + pitchOffset);
        return sorted(result);
    }

    private static List<Cue> exactShellCues(GunDefinition definition, int shells) {
        shells = Math.max(1, shells);
        float cycle = GunAnimationLibrary.shellReloadCycle(definition);
        List<Cue> result = new ArrayList<>();
        addExact(result, definition, "reload_start", 0f);
        for (int i = 0; i < shells; i++) {
            float start = i * cycle;
            addExact(result, definition, "add_ammo", start + cycle * 0.17f);
            addExact(result, definition, "shell_insert", start + cycle * 0.58f);
        }
        float finish = cycle * shells;
        // Both action cues fall inside the last shell's cycle, at 78% and 92% of it.
        addExact(result, definition, "action_back", Math.max(0f, finish - cycle * 0.22f));
        addExact(result, definition, "action_forward", Math.max(0f, finish - cycle * 0.08f));
        return sorted(result);
    }

    private static float pitchOffset(GunDefinition definition) {
        // Pistols sound slightly higher, while sniper rifles and machine guns sound slightly
        // lower.
        return switch (definition.category()) {
            case PISTOL -> 0.10f;
            case SNIPER_RIFLE, MACHINE_GUN -> -0.10f;
            default -> 0f;
        };
    }

    private static void add(List<Cue> cues, float time, SoundEvent sound, float volume, float pitch) {
        // Negative times are clamped to 0, so such cues play at `start`.
        cues.add(new Cue(Math.max(0f, time), sound, volume, pitch));
    }

    private static void addExact(List<Cue> cues, GunDefinition definition, String cue, float time) {
        // Missing sound files are skipped silently. Recorded sounds play at full volume and normal
        // pitch.
        if (cueAvailable(definition, cue)) add(cues, time, ModSounds.cue(definition.id(), cue), 1f, 1f);
    }

    private static boolean cueAvailable(GunDefinition definition, String cue) {
        // A cue counts as available when its first CS2 sound variant exists in the resources.
        return Minecraft.getInstance().getResourceManager()
                .getResource(TacticalArsenal.id("sounds/cs2/" + definition.id() + "/" + cue + "_1.ogg"))
                .isPresent();
    }

    private static List<Cue> sorted(List<Cue> cues) {
        // `List.sort` is stable, so cues with equal times keep their insertion order. The result
        // is then copied into an unmodifiable list.
        cues.sort(Comparator.comparingDouble(Cue::timeSeconds));
        return List.copyOf(cues);
    }

    private record Cue(float timeSeconds, SoundEvent sound, float volume, float pitch) {
    }
}
