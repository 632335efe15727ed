/*
 * Lists the hand render modes that can be chosen in the settings screen's cycle button. Each
 * constant holds a label key and a tooltip key, which are resolved through Cs2Language whenever
 * displayName or tooltip is called.
 */
package dev.codex.tacticalarsenal.client.settings;

import dev.codex.tacticalarsenal.client.i18n.Cs2Language;

import net.minecraft.network.chat.Component;

public enum HandRenderMode {
    CS2_TWO_HANDED(
            "options.tactical_arsenal.hand_mode.cs2_two_handed",
            "options.tactical_arsenal.hand_mode.cs2_two_handed.tooltip"
    ),
    LEGACY_2_2(
            "options.tactical_arsenal.hand_mode.legacy_2_2",
            "options.tactical_arsenal.hand_mode.legacy_2_2.tooltip"
    ),
    HIDE_HANDS(
            "options.tactical_arsenal.hand_mode.hide_hands",
            "options.tactical_arsenal.hand_mode.hide_hands.tooltip"
    );

    /**
     * Only the translation keys are stored; the text is looked up again on every call, so it
     * follows the current language.
     */
    private final String labelKey;
    private final String tooltipKey;

    HandRenderMode(String labelKey, String tooltipKey) {
        this.labelKey = labelKey;
        this.tooltipKey = tooltipKey;
    }

    public Component displayName() {
        return Cs2Language.text(this.labelKey);
    }

    public Component tooltip() {
        return Cs2Language.text(this.tooltipKey);
    }
}
