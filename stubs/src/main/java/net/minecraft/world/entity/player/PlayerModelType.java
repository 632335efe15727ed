// Stand-in for Minecraft's PlayerModelType: a skin's arm width, slim (3 pixels) or wide (4).
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
