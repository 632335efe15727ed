// Stand-in for Minecraft's ChatFormatting: text colours and styles by name.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only four of the game's many formats.
     */
    GOLD, AQUA, RED, BOLD
}
