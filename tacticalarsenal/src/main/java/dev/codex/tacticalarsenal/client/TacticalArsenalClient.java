/*
 * Sets up the client side of the mod when the game starts. It initializes the client config first,
 * then each client subsystem in a fixed sequence. It adds a dual-pistol render layer to player
 * renderers. It also registers a tick hook that opens the settings screen once per session when
 * first-run setup is still needed.
 */
package dev.codex.tacticalarsenal.client;

import dev.codex.tacticalarsenal.client.animation.GunReloadAnimationLibrary;
import dev.codex.tacticalarsenal.client.render.Cs2ArmorRenderer;
import dev.codex.tacticalarsenal.client.render.Cs2InventoryItemModels;
import dev.codex.tacticalarsenal.client.render.Cs2MeshManager;
import dev.codex.tacticalarsenal.client.render.GunHud;
import dev.codex.tacticalarsenal.client.render.PlayerDualPistolLayer;
import dev.codex.tacticalarsenal.client.render.TracerRenderer;
import dev.codex.tacticalarsenal.client.screen.Cs2SettingsScreen;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

public final class TacticalArsenalClient implements ClientModInitializer {
        /**
         * Static, so it is cleared only when the game restarts; it limits the automatic setup
         * screen to one opening per session even if setup stays incomplete.
         */
        private static boolean firstRunScreenShownThisSession;

        @Override
        public void onInitializeClient() {
                // Config is initialized before anything else, so the config is loaded by the time
                // the tick hook below asks needsFirstRunSetup.
                TacticalArsenalClientConfig.initialize();
                GunReloadAnimationLibrary.initialize();
                Cs2InventoryItemModels.initialize();
                Cs2MeshManager.initialize();
                Cs2ArmorRenderer.initialize();
                ModCombatantsClient.initialize();
                GunClientController.initialize();
                KnifeClientController.initialize();
                GunHud.initialize();
                TracerRenderer.initialize();
                // Runs for each living-entity renderer; only AvatarRenderer instances receive the
                // dual-pistol layer, and every other renderer is left unchanged.
                LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
                        if (entityRenderer instanceof AvatarRenderer<?> playerRenderer) {
                                registrationHelper.register(new PlayerDualPistolLayer(playerRenderer));
                        }
                });
                ClientTickEvents.END_CLIENT_TICK.register(client -> {
                        // Waits until a world is loaded, a player exists and no other screen is
                        // open, so the setup screen never replaces a menu or appears on the title
                        // screen.
                        if (!firstRunScreenShownThisSession
                                && TacticalArsenalClientConfig.needsFirstRunSetup()
                                && client.player != null
                                && client.level != null
                                && client.gui.screen() == null) {
                                // The flag is set before the screen opens, so later ticks cannot
                                // open it again while it is showing or after the player closes it.
                                firstRunScreenShownThisSession = true;
                                client.setScreenAndShow(new Cs2SettingsScreen(null, true));
                        }
                });
        }
}
