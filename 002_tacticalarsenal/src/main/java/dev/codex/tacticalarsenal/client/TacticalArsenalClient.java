package dev.codex.tacticalarsenal.client;

import dev.codex.tacticalarsenal.client.render.Cs2ArmorRenderer;
import dev.codex.tacticalarsenal.client.render.Cs2InventoryItemModels;
import dev.codex.tacticalarsenal.client.render.Cs2MeshManager;
import dev.codex.tacticalarsenal.client.render.GunHud;
import dev.codex.tacticalarsenal.client.render.TracerRenderer;
import dev.codex.tacticalarsenal.client.screen.Cs2SettingsScreen;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Client lifecycle owner; shows the settings screen once per session while first-run setup is pending.
 */
public final class TacticalArsenalClient
        implements ClientModInitializer {
    /**
     * Static, so it resets only when the client process restarts, not when a world is left and
     * joined again.
     */
    private static boolean firstRunScreenShownThisSession;

    @Override
    public void onInitializeClient() {
        TacticalArsenalClientConfig.initialize();
        Cs2InventoryItemModels.initialize();
        Cs2MeshManager.initialize();
        Cs2ArmorRenderer.initialize();
        ModCombatantsClient.initialize();
        GunClientController.initialize();
        GunHud.initialize();
        TracerRenderer.initialize();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Waits until a world is loaded and no other screen is open, so the setup screen
            // neither replaces a menu nor shows on the title screen.
            if (firstRunScreenShownThisSession
                    || !TacticalArsenalClientConfig.needsFirstRunSetup()
                    || client.player == null
                    || client.level == null
                    || client.gui.screen() != null) {
                return;
            }
            // Set before opening the screen, so closing it without finishing setup does not reopen
            // it until the next session.
            firstRunScreenShownThisSession = true;
            client.setScreenAndShow(new Cs2SettingsScreen(null, true));
        });
    }
}
