// Stand-in for Minecraft's Attribute: a named entity value with a default and a range.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

public final class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Mth.clamp(value, min, max);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
