// Stand-in for Minecraft's MobCategory: natural spawning groups.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only MISC in this stub; Minecraft has more categories.
     */
    MISC
}
