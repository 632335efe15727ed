// Stand-in for Minecraft's SwingAnimation component: how and how long an item swings.
package net.minecraft.world.item.component;

import net.minecraft.world.item.SwingAnimationType;

public record SwingAnimation(SwingAnimationType type, int duration) {
}
