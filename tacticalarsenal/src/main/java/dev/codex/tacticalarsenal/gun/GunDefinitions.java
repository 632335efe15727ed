/*
 * Reads the bundled weapon JSON once, when the class is first initialised, turning each entry of
 * its "weapons" array into a GunDefinition and exposing them in file order as ALL. A second static
 * field indexes the same definitions by id for byId. Any problem, whether a missing resource, an
 * unreadable stream, a missing or mistyped field, an unknown enum name, a count other than 34 or a
 * repeated id, throws during class initialisation, so the class either loads with the whole
 * catalogue or fails to load.
 */
package dev.codex.tacticalarsenal.gun;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Loads the CS2 firearm catalogue bundled with the mod. */
public final class GunDefinitions {
    private static final String RESOURCE = "/data/tactical_arsenal/weapons/cs2_weapons.json";

    /**
     * ALL must stay above BY_ID: static fields initialise in textual order, and index(ALL) would
     * receive null if the two were swapped.
     */
    public static final List<GunDefinition> ALL = load();
    private static final Map<String, GunDefinition> BY_ID = index(ALL);

    private GunDefinitions() {
    }

    public static GunDefinition byId(String id) {
        // Returns null for an id that is not in the catalogue.
        return BY_ID.get(id);
    }

    private static List<GunDefinition> load() {
        // The leading slash resolves from the classpath root, and getResourceAsStream returns null
        // rather than throwing when the file is absent, hence the explicit check.
        try (InputStream stream = GunDefinitions.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException("Missing bundled CS2 weapon data: " + RESOURCE);
            }

            // Expects a top-level object holding a "weapons" array; any other shape throws from
            // the getAs calls.
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // Stream.toList gives an unmodifiable list, so callers cannot alter ALL.
            List<GunDefinition> definitions = root.getAsJsonArray("weapons").asList().stream()
                    .map(element -> decode(element.getAsJsonObject()))
                    .toList();
            // The catalogue size is fixed at 34 entries; adding or removing a weapon in the JSON
            // means changing this check as well.
            if (definitions.size() != 34) {
                throw new IllegalStateException("Expected 34 CS2 firearms, found " + definitions.size());
            }
            return definitions;
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read bundled CS2 weapon data", exception);
        }
    }

    private static Map<String, GunDefinition> index(List<GunDefinition> definitions) {
        // put returns the earlier value when an id repeats, which is how duplicates are caught
        // before the immutable copy is made.
        Map<String, GunDefinition> result = new LinkedHashMap<>();
        for (GunDefinition definition : definitions) {
            if (result.put(definition.id(), definition) != null) {
                throw new IllegalStateException("Duplicate weapon id " + definition.id());
            }
        }
        return Map.copyOf(result);
    }

    private static GunDefinition decode(JsonObject weapon) {
        JsonObject accuracy = weapon.getAsJsonObject("accuracy");
        JsonObject recoil = weapon.getAsJsonObject("recoil");

        // Arguments must follow the record's component order exactly; many neighbours share a
        // type, so a swapped pair still compiles and silently loads the wrong values.
        return new GunDefinition(
                string(weapon, "id"),
                FireMode.valueOf(string(weapon, "fireMode")),
                WeaponCategory.valueOf(string(weapon, "category")),
                integer(weapon, "projectiles"),
                number(weapon, "damage"),
                integer(weapon, "magazineSize"),
                integer(weapon, "reserveAmount"),
                bool(weapon, "reserveAsMagazines"),
                number(weapon, "cycleTimeSeconds"),
                number(weapon, "alternateCycleTimeSeconds"),
                bool(weapon, "burstCapable"),
                number(weapon, "burstCycleTimeSeconds"),
                number(weapon, "burstShotIntervalSeconds"),
                bool(weapon, "revolver"),
                number(weapon, "sourceRangeUnits"),
                number(weapon, "rangeModifier"),
                number(weapon, "headMultiplier"),
                number(weapon, "armorRatio"),
                number(weapon, "penetrationPower"),
                new GunDefinition.AccuracyProfile(
                        mode(accuracy, "spread"),
                        mode(accuracy, "crouch"),
                        mode(accuracy, "stand"),
                        mode(accuracy, "jump"),
                        mode(accuracy, "land"),
                        mode(accuracy, "fire"),
                        mode(accuracy, "move"),
                        mode(accuracy, "maxSpeed"),
                        number(accuracy, "jumpInitial"),
                        number(accuracy, "jumpApex"),
                        number(accuracy, "recoveryCrouch"),
                        number(accuracy, "recoveryStand"),
                        number(accuracy, "recoveryCrouchFinal"),
                        number(accuracy, "recoveryStandFinal"),
                        integer(accuracy, "recoveryTransitionStart"),
                        integer(accuracy, "recoveryTransitionEnd")),
                new GunDefinition.RecoilProfile(
                        integer(recoil, "seed"),
                        mode(recoil, "angleVariance"),
                        mode(recoil, "magnitude"),
                        mode(recoil, "magnitudeVariance")),
                bool(weapon, "alternateModeByDefault"),
                integer(weapon, "zoomLevels"),
                number(weapon, "zoomFov1"),
                number(weapon, "zoomFov2"),
                number(weapon, "zoomSeconds"),
                bool(weapon, "unzoomsAfterShot"),
                bool(weapon, "hideViewmodelWhenZoomed"),
                bool(weapon, "suppressed"),
                number(weapon, "reloadSeconds"),
                number(weapon, "reloadAnimationSeconds"),
                number(weapon, "emptyReloadAnimationSeconds"),
                number(weapon, "reloadInsertSeconds"),
                number(weapon, "emptyReloadInsertSeconds"),
                number(weapon, "deploySeconds"));
    }

    private static GunDefinition.ModeValue mode(JsonObject object, String name) {
        JsonArray values = object.getAsJsonArray(name);
        // Each mode stat is a JSON array read as [primary, alternate]; extra elements are ignored
        // and fewer than two throw.
        return new GunDefinition.ModeValue(values.get(0).getAsFloat(), values.get(1).getAsFloat());
    }

    private static String string(JsonObject object, String name) {
        // These helpers have no defaults: an absent key makes get return null and the getAs call
        // then throws.
        return object.get(name).getAsString();
    }

    private static float number(JsonObject object, String name) {
        return object.get(name).getAsFloat();
    }

    private static int integer(JsonObject object, String name) {
        return object.get(name).getAsInt();
    }

    private static boolean bool(JsonObject object, String name) {
        return object.get(name).getAsBoolean();
    }
}
