// Stand-in for Minecraft's RenderPipelines: named pipelines the GUI draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /**
     * The game defines many more pipelines.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {
    }
}
