/*
 * Registers the mod's content and behaviour at startup. onInitialize calls the item, sound,
 * combat-sound, combatant, networking, gun-server and knife-combat initializers in the order
 * written and then logs a summary. id builds the namespaced identifiers that the rest of the mod
 * uses.
 */
package dev.codex.tacticalarsenal;

import dev.codex.tacticalarsenal.gun.GunDefinitions;
import dev.codex.tacticalarsenal.knife.KnifeCombatController;
import dev.codex.tacticalarsenal.network.ModNetworking;
import dev.codex.tacticalarsenal.registry.ModCombatSounds;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;
import dev.codex.tacticalarsenal.server.GunServerController;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TacticalArsenal implements ModInitializer {
    public static final String MOD_ID = "tactical_arsenal";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModItems.initialize();
        ModSounds.initialize();
        ModCombatSounds.initialize();
        ModCombatants.initialize();
        ModNetworking.initialize();
        GunServerController.initialize();
        KnifeCombatController.initialize();
        // Only the weapon count is computed, from GunDefinitions.ALL; the knife and combatant
        // counts in the message are fixed text.
        LOGGER.info("Tactical Arsenal loaded with {} CS2-profile weapons, 3 knives and 6 tactical combatants", GunDefinitions.ALL.size());
    }

    /**
     * Puts path under the mod namespace, so id("weapons") names tactical_arsenal:weapons.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
