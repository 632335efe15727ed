// Stand-in for Minecraft's Screen: a titled set of widgets, built by init() and drawn by extractRenderState.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the game when the screen opens or the window resizes: rebuilds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only widgets are drawn; Minecraft's Screen draws a background before them.
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Escape closes the screen. */
    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    /** Clicks the widget whose label is the text given, or else the first one that starts with it (case ignored). */
    public boolean clickWidget(String label) {
        AbstractWidget widget = find(label);
        if (widget == null) {
            return false;
        }
        widget.onClick();
        return true;
    }

    /** Drags the first slider to a value in 0..1. */
    public boolean slide(double value) {
        for (AbstractWidget widget : widgets) {
            if (widget instanceof AbstractSliderButton slider) {
                slider.slideTo(value);
                return true;
            }
        }
        return false;
    }

    private AbstractWidget find(String label) {
        for (AbstractWidget widget : widgets) {
            if (widget.getMessage().getString().equalsIgnoreCase(label)) {
                return widget;
            }
        }
        for (AbstractWidget widget : widgets) {
            if (widget.getMessage().getString().toLowerCase(java.util.Locale.ROOT).startsWith(label.toLowerCase(java.util.Locale.ROOT))) {
                return widget;
            }
        }
        return null;
    }
}
