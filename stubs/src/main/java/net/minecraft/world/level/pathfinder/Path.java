// Stand-in for Minecraft's Path: the stand-in's navigation walks straight, so a path only says one was found.
package net.minecraft.world.level.pathfinder;

public final class Path {
}
