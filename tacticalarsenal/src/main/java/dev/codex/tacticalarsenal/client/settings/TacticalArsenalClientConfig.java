/*
 * Holds the client's hand-rendering settings in static fields that initialize fills from a
 * properties file in the loader's config directory and that apply changes and writes straight
 * back. The getters read these fields, and handScale derives the drawn hand size from the
 * reduction percent. The first_run_setup_done key drives needsFirstRunSetup, so a first-run prompt
 * can show until apply is called with completion requested. Before initialize runs, the fields
 * hold the defaults and setup counts as not done.
 */
package dev.codex.tacticalarsenal.client.settings;

import dev.codex.tacticalarsenal.TacticalArsenal;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client hand settings, kept in a small properties file in the game's config directory.
 */
public final class TacticalArsenalClientConfig {
    /**
     * Also used when the stored name is missing or is not a HandRenderMode constant.
     */
    public static final HandRenderMode DEFAULT_HAND_RENDER_MODE = HandRenderMode.LEGACY_2_2;
    /**
     * At 40, handScale gives (100 - 40) / 100 = 0.6.
     */
    public static final int DEFAULT_HAND_REDUCTION_PERCENT = 40;
    private static final String FILE_NAME = "tactical_arsenal-client.properties";

    private static HandRenderMode handRenderMode = DEFAULT_HAND_RENDER_MODE;
    private static int handReductionPercent = DEFAULT_HAND_REDUCTION_PERCENT;
    /**
     * Stays false until the file says true or apply is asked to complete setup; needsFirstRunSetup
     * returns its negation.
     */
    private static boolean setupDone;

    private TacticalArsenalClientConfig() {
    }

    /**
     * Loads the saved settings; a missing file or an unreadable value leaves that setting at its
     * default.
     */
    public static void initialize() {
        // Reset first so that a later call with a missing or broken file does not keep values from
        // an earlier load or apply.
        handRenderMode = DEFAULT_HAND_RENDER_MODE;
        handReductionPercent = DEFAULT_HAND_REDUCTION_PERCENT;
        setupDone = false;
        Path file = file();
        if (!Files.isRegularFile(file)) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException exception) {
            TacticalArsenal.LOGGER.warn("Could not read {}, using defaults", file, exception);
            return;
        }
        try {
            // A missing key gives "", which valueOf rejects, so the default is used; names must
            // match the constant's case, so "hide_hands" is rejected.
            handRenderMode = HandRenderMode.valueOf(properties.getProperty("hand_render_mode", ""));
        } catch (IllegalArgumentException exception) {
            handRenderMode = DEFAULT_HAND_RENDER_MODE;
        }
        try {
            // A missing key gives "" and a NumberFormatException; numbers out of range are
            // clamped, so 150 becomes 100 and -5 becomes 0.
            handReductionPercent = clampPercent(Integer.parseInt(
                    properties.getProperty("hand_reduction_percent", "").trim()));
        } catch (NumberFormatException exception) {
            handReductionPercent = DEFAULT_HAND_REDUCTION_PERCENT;
        }
        // Anything other than "true" in any case counts as not done, so a missing or edited value
        // brings the first-run setup back.
        setupDone = Boolean.parseBoolean(properties.getProperty("first_run_setup_done", "false").trim());
    }

    public static boolean needsFirstRunSetup() {
        return !setupDone;
    }

    public static HandRenderMode handRenderMode() {
        return handRenderMode;
    }

    public static int handReductionPercent() {
        return handReductionPercent;
    }

    /**
     * The hand size left after the reduction: 40% gives 0.6, 100% gives 0 (hidden).
     */
    public static float handScale() {
        return (100 - handReductionPercent) / 100.0F;
    }

    public static boolean hideHands() {
        return handRenderMode == HandRenderMode.HIDE_HANDS;
    }

    /**
     * Sets both values, marks first-run setup done when asked (it is never unmarked), and saves.
     */
    public static void apply(HandRenderMode mode, int reductionPercent, boolean completeFirstRunSetup) {
        handRenderMode = mode;
        handReductionPercent = clampPercent(reductionPercent);
        setupDone |= completeFirstRunSetup;
        // Every apply rewrites all three keys, including ones that did not change.
        save();
    }

    private static void save() {
        Path file = file();
        Properties properties = new Properties();
        // These keys must match the ones initialize reads, or a saved value falls back to its
        // default on the next load.
        properties.setProperty("hand_render_mode", handRenderMode.name());
        properties.setProperty("hand_reduction_percent", Integer.toString(handReductionPercent));
        properties.setProperty("first_run_setup_done", Boolean.toString(setupDone));
        try {
            // Creates the config directory if it is absent; a failed write is only logged, so the
            // in-memory values and the file can differ until a later save succeeds.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "Tactical Arsenal client settings");
            }
        } catch (IOException exception) {
            TacticalArsenal.LOGGER.warn("Could not save {}", file, exception);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    private static int clampPercent(int percent) {
        // Pins the value to 0..100, e.g. 250 becomes 100 and -3 becomes 0, so handScale stays
        // between 0 and 1.
        return Math.max(0, Math.min(100, percent));
    }
}
