// Stand-in for Minecraft's Font: measures text as the default font's 6-pixel advance per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 here; in the game, narrow glyphs such as i are narrower.
        return text.codePointCount(0, text.length()) * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
