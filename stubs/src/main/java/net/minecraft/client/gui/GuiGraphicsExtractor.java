// Stand-in for Minecraft's GuiGraphicsExtractor: records each GUI element drawn instead of drawing it; item icons are
// submitted through their item models into a collector of their own.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphicsExtractor {
    /** One drawn element: kind (fill, blit, text), texture or text, bounds and colour. */
    public record Drawn(String kind, String detail, int x, int y, int width, int height, int color) {
        @Override
        public String toString() {
            return String.format("%s %s at %d,%d size %dx%d colour %08X", kind, detail, x, y, width, height, color);
        }
    }

    private final int guiWidth;
    private final int guiHeight;
    private final List<Drawn> drawn = new ArrayList<>();
    private final SubmitNodeCollector items = new SubmitNodeCollector();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** What the item icons submitted, in GUI pixels (x right, y down). */
    public SubmitNodeCollector items() {
        return items;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Corners may come in either order; an empty area draws nothing.
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int width = Math.abs(x2 - x1);
        int height = Math.abs(y2 - y1);
        if (width > 0 && height > 0) {
            drawn.add(new Drawn("fill", "", left, top, width, height, color));
        }
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // u, v and the region and texture sizes are ignored, so only where the texture lands is
        // kept; the game draws that part of the texture.
        drawn.add(new Drawn("blit " + pipeline, texture.toString(), x, y, width, height, 0xFFFFFFFF));
    }

    /** An item icon in the 16-pixel slot at (x, y): its model resolved in the GUI context, full bright. */
    public void item(ItemStack stack, int x, int y) {
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getEntityRenderDispatcher().itemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI,
                minecraft.level, null, 0);
        PoseStack poses = new PoseStack();
        poses.translate(x + 8.0F, y + 8.0F, 0.0F);
        poses.scale(16.0F, -16.0F, 16.0F);
        state.submit(poses, items, Brightness.FULL_BRIGHT.pack(), OverlayTexture.NO_OVERLAY, 0);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // shadow is ignored; the game also draws a darker copy one pixel down and right.
        drawn.add(new Drawn("text", '"' + text + '"', x, y, font.width(text), font.lineHeight, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text.getString(), centerX - font.width(text) / 2, y, color, true);
    }
}
