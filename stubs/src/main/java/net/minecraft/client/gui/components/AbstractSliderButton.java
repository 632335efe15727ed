// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value the player drags; subclasses label and apply it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Drags the slider to a value (clamped to 0..1); a changed value is applied, then the label follows. */
    public void slideTo(double newValue) {
        double previous = value;
        value = Math.max(0.0D, Math.min(1.0D, newValue));
        if (previous != value) {
            applyValue();
        }
        updateMessage();
    }

    /** A click without dragging leaves the value where it is. */
    @Override
    public void onClick() {
    }
}
