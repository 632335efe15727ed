// Stand-in for Minecraft's RenderType: here just a name and, for textured types, the texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    public String name() {
        return name;
    }

    /** The texture drawn with, or null for untextured types such as lines. */
    public Identifier texture() {
        return texture;
    }

    @Override
    public String toString() {
        return texture == null ? name : name + " " + texture;
    }
}
