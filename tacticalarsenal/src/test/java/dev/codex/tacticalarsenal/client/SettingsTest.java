/*
 * Checks the mod's settings screen, opened from the pause menu. The first-run screen appears only
 * on the session's first join. Escape drops unsaved changes, while Save and close keeps them
 * across a re-read of the config. The screen's text follows the game language. After each test the
 * config is put back to the default mode and a 40% reduction, so no settings leak into later
 * tests.
 */
package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.client.screen.Cs2SettingsScreen;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsTest {
    private Minecraft mc;

    @BeforeEach
    void join() {
        mc = TestGame.join();
    }

    @AfterEach
    void leave() {
        TacticalArsenalClientConfig.apply(TacticalArsenalClientConfig.DEFAULT_HAND_RENDER_MODE, 40, false);
        TestGame.leave(mc);
    }

    @Test
    void firstRunScreenOpensOnceSavePersistsAndEscapeDiscards() {
        // The session's first join opened the first-run screen; this later join opens nothing.
        assertInstanceOf(Cs2SettingsScreen.class, TestGame.firstJoinScreen);
        assertNull(mc.gui.screen());
        assertTrue(TacticalArsenalClientConfig.needsFirstRunSetup());

        Screen settings = openFromPauseMenu();
        // One click moves the holding mode a step away from the default, and the slide to 0.75
        // sets the hand reduction to 75%.
        settings.clickWidget("Holding mode");
        settings.slide(0.75D);
        // Escape returns to the pause menu, and the checks below find the default mode and 40%
        // still in place: nothing was applied.
        mc.pressEscape();
        assertInstanceOf(PauseScreen.class, mc.gui.screen());
        assertEquals(HandRenderMode.LEGACY_2_2, TacticalArsenalClientConfig.handRenderMode());
        assertEquals(40, TacticalArsenalClientConfig.handReductionPercent());

        settings = openFromPauseMenu();
        settings.clickWidget("Holding mode");
        settings.slide(0.75D);
        settings.clickWidget("Save and close");
        // initialize reads the config again, so the values checked next are the saved ones.
        TacticalArsenalClientConfig.initialize();
        // The same click and slide as before now stick: hands are hidden and the reduction is 75.
        assertEquals(HandRenderMode.HIDE_HANDS, TacticalArsenalClientConfig.handRenderMode());
        assertEquals(75, TacticalArsenalClientConfig.handReductionPercent());
    }

    @Test
    void settingsTextIsTurkishWhenTheGameIs() {
        mc.options.languageCode = "tr_tr";
        Screen settings = openFromPauseMenu();

        // The title and widget labels follow the language code, including the %40 form of the
        // reduction label.
        assertEquals("CS2 Silah ve El Ayarları", settings.getTitle().getString());
        assertTrue(settings.widgets().stream().map(widget -> widget.getMessage().getString()).toList()
            .containsAll(List.of("El küçültme: %40", "Kaydet ve kapat")));
    }

    private Screen openFromPauseMenu() {
        // Opens the pause menu only when no screen is showing, so the helper also works after
        // Escape has left the pause menu open.
        if (mc.gui.screen() == null) {
            mc.pauseGame();
        }
        // clickWidget returns whether a widget labelled CS2 was found and clicked.
        assertTrue(mc.gui.screen().clickWidget("CS2"));
        return assertInstanceOf(Cs2SettingsScreen.class, mc.gui.screen());
    }
}
