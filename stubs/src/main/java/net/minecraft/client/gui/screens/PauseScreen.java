// Stand-in for Minecraft's PauseScreen: the game menu opened by escape while in a world.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        // Only two buttons are added; the game's menu also has options, advancements, statistics
        // and more.
        int left = width / 2 - 102;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> minecraft.setScreenAndShow(null))
                .bounds(left, height / 4 + 32, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), button -> minecraft.leaveWorld())
                .bounds(left, height / 4 + 128, 204, 20).build());
    }
}
