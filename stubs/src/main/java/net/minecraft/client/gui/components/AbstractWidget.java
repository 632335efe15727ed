// Stand-in for Minecraft's AbstractWidget: a labelled box on a screen that can be clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** A left click on the widget. */
    public abstract void onClick();

    /** Draws the widget as a box with its label centred in it. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Every widget is a flat grey box here; Minecraft's buttons draw sprites.
        graphics.fill(x, y, x + width, y + height, 0xFF404040);
        graphics.text(net.minecraft.client.Minecraft.getInstance().font, message,
                x + (width - net.minecraft.client.Minecraft.getInstance().font.width(message)) / 2,
                y + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
