// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to spawn logic.
package net.minecraft.world;

/**
 * Holds no difficulty, unlike Minecraft's.
 */
public final class DifficultyInstance {
}
