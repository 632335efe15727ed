// Stand-in for Minecraft's TooltipFlag: normal or advanced tooltips.
package net.minecraft.world.item;

/**
 * Only NORMAL. Minecraft also has ADVANCED.
 */
public enum TooltipFlag {
    NORMAL
}
