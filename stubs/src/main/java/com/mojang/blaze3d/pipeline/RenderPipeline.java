// Stand-in for Minecraft's RenderPipeline: only its name is kept, for the frame record.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
    @Override
    public String toString() {
        return name;
    }
}
