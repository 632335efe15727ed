// Stand-in for Minecraft's RenderTypes: the render types the mod and the host draw with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent", null);

    private RenderTypes() {
    }

    /**
     * Each call builds a new object with no equals, so two calls never match, where Minecraft
     * caches one per texture.
     */
    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }
}
