// Stand-in for Minecraft's PlayerModelPart: the skin layers a player can show or hide.
package net.minecraft.world.entity.player;

/**
 * Only the two sleeves. Minecraft also has cape, jacket, pants legs and hat.
 */
public enum PlayerModelPart {
    LEFT_SLEEVE,
    RIGHT_SLEEVE
}
