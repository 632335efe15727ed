/*
 * Builds on-screen text for the weapon and hand settings from two fixed key-to-string tables, one
 * English and one Turkish, without going through the game's resource-pack language files. Each
 * call to text reads the client's current language code, so switching language takes effect on the
 * next call with no cached state. A key missing from the Turkish table falls back to the English
 * entry, and a key missing from both is shown as the raw key. When arguments are given, the chosen
 * string is used as a String.format pattern.
 */
package dev.codex.tacticalarsenal.client.i18n;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Cs2Language {
    /**
     * English strings keyed by translation key; Map.ofEntries gives an immutable map and throws at
     * class load if a key is repeated. Entries containing %s are format patterns and need their
     * literal percent signs doubled.
     */
    private static final Map<String, String> ENGLISH = Map.ofEntries(
            Map.entry("screen.tactical_arsenal.cs2_settings.title", "CS2 Weapon & Hand Settings"),
            Map.entry("screen.tactical_arsenal.cs2_settings.description",
                    "Changes client-side visuals only; weapon damage and gameplay are unaffected."),
            Map.entry("screen.tactical_arsenal.cs2_settings.reopen_hint",
                    "You can reopen this screen later using the gold CS2 button in the pause menu."),
            Map.entry("screen.tactical_arsenal.cs2_settings.hold_mode", "Holding mode"),
            Map.entry("screen.tactical_arsenal.cs2_settings.hand_reduction", "Hand reduction: %s%%"),
            Map.entry("screen.tactical_arsenal.cs2_settings.hand_reduction.tooltip",
                    "Shrinks the hands from 0% to 100%. Default: 40%."),
            Map.entry("screen.tactical_arsenal.cs2_settings.reset", "Reset to defaults"),
            Map.entry("screen.tactical_arsenal.cs2_settings.reset.tooltip",
                    "Restores the 2.2.0-style hold and 40% hand reduction."),
            Map.entry("screen.tactical_arsenal.cs2_settings.done", "Save and close"),
            Map.entry("screen.tactical_arsenal.cs2_settings.first_setup", "First-time Setup"),
            Map.entry("screen.tactical_arsenal.cs2_settings.settings", "Settings"),
            Map.entry("screen.tactical_arsenal.cs2_settings.open", "Open CS2 weapon hand and holding settings"),
            Map.entry("options.tactical_arsenal.hand_mode.cs2_two_handed", "Mode 1: CS2 two-handed"),
            Map.entry(
                    "options.tactical_arsenal.hand_mode.cs2_two_handed.tooltip",
                    "Uses the two-handed CS2 hold and hand animations from version 2.3.0."),
            Map.entry("options.tactical_arsenal.hand_mode.legacy_2_2", "Mode 2: 2.2.0 style"),
            Map.entry("options.tactical_arsenal.hand_mode.legacy_2_2.tooltip",
                    "Usually shows one hand; Dual Berettas remain two-handed."),
            Map.entry("options.tactical_arsenal.hand_mode.hide_hands", "Mode 3: Hide hands"),
            Map.entry(
                    "options.tactical_arsenal.hand_mode.hide_hands.tooltip",
                    "Hides player hands in first person while keeping guns, knives, and grenades visible."));

    /**
     * Turkish strings for the same keys. The hand-reduction label puts the percent sign before the
     * number, so its pattern is %%%s rather than %s%%.
     */
    private static final Map<String, String> TURKISH = Map.ofEntries(
            Map.entry("screen.tactical_arsenal.cs2_settings.title", "CS2 Silah ve El Ayarları"),
            Map.entry("screen.tactical_arsenal.cs2_settings.description",
                    "Yalnızca istemci görünümünü değiştirir; silah hasarları ve oynanış etkilenmez."),
            Map.entry("screen.tactical_arsenal.cs2_settings.reopen_hint",
                    "Bu ekranı daha sonra duraklatma menüsündeki altın CS2 düğmesiyle yeniden açabilirsin."),
            Map.entry("screen.tactical_arsenal.cs2_settings.hold_mode", "Tutuş modu"),
            Map.entry("screen.tactical_arsenal.cs2_settings.hand_reduction", "El küçültme: %%%s"),
            Map.entry("screen.tactical_arsenal.cs2_settings.hand_reduction.tooltip",
                    "Elleri %0 ile %100 arasında küçült\u00FCr. Varsay\u0131lan: %40."),
            Map.entry("screen.tactical_arsenal.cs2_settings.reset", "Varsay\u0131lana d\u00F6n"),
            Map.entry("screen.tactical_arsenal.cs2_settings.reset.tooltip",
                    "2.2.0 tarz\u0131 tutu\u015Fu ve %40 el k\u00FC\u00E7\u00FCltmesini geri y\u00FCkler."),
            Map.entry("screen.tactical_arsenal.cs2_settings.done", "Kaydet ve kapat"),
            Map.entry("screen.tactical_arsenal.cs2_settings.first_setup", "\u0130lk Kurulum"),
            Map.entry("screen.tactical_arsenal.cs2_settings.settings", "Ayarlar\u0131"),
            Map.entry("screen.tactical_arsenal.cs2_settings.open", "CS2 silah eli ve tutu\u015F ayarlar\u0131n\u0131 a\u00E7"),
            Map.entry("options.tactical_arsenal.hand_mode.cs2_two_handed", "Mod 1: CS2 tarz\u0131 iki elli"),
            Map.entry("options.tactical_arsenal.hand_mode.cs2_two_handed.tooltip",
                    "2.3.0 s\u00FCr\u00FCm\u00FCndeki iki elli CS2 tutu\u015Funu ve el animasyonlar\u0131n\u0131 kullan\u0131r."),
            Map.entry("options.tactical_arsenal.hand_mode.legacy_2_2", "Mod 2: 2.2.0 tarz\u0131"),
            Map.entry("options.tactical_arsenal.hand_mode.legacy_2_2.tooltip",
                    "Genellikle tek el g\u00F6sterir; Dual Berettas iki elli kal\u0131r."),
            Map.entry("options.tactical_arsenal.hand_mode.hide_hands", "Mod 3: Elleri gizle"),
            Map.entry("options.tactical_arsenal.hand_mode.hide_hands.tooltip",
                    "Birinci \u015Fah\u0131sta silah, b\u0131\u00E7ak ve bombalar g\u00F6r\u00FCn\u00FCr kal\u0131rken oyuncu ellerini gizler."));

    private Cs2Language() {}

    /**
     * Returns a literal Component, not a translatable one, so the text is fixed at the language
     * active when it is built.
     */
    public static Component text(String key, Object... arguments) {
        Minecraft minecraft = Minecraft.getInstance();
        // Each link is null-checked so the call returns English rather than throwing while the
        // client or its options are not yet set up; the code is compared ignoring case, and every
        // other language uses the English table.
        boolean turkish = minecraft != null
                && minecraft.options != null
                && "tr_tr".equalsIgnoreCase(minecraft.options.languageCode);
        // Lookup order is Turkish, then English, then the key itself; for example an unknown key
        // "foo.bar" yields the text "foo.bar" in either language.
        String format = (turkish ? TURKISH : ENGLISH).getOrDefault(key, ENGLISH.getOrDefault(key, key));
        // Without arguments the string is shown as stored, so a pattern such as "Hand reduction:
        // %s%%" keeps its placeholder and doubled percent sign.
        if (arguments.length == 0) {
            return Component.literal(format);
        }
        // Locale.ROOT keeps number formatting independent of the JVM default locale; for example
        // the hand-reduction key with 40 gives "Hand reduction: 40%" in English and "El küçültme:
        // %40" in Turkish.
        return Component.literal(String.format(Locale.ROOT, format, arguments));
    }
}
