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

    /** Prints the name and, unless untextured (such as lines), the texture drawn with. */
    @Override
    public String toString() {
        return texture == null ? name : name + " " + texture;
    }
}
