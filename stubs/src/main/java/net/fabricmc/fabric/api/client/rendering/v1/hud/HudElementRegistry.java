// Stand-in for Fabric API's HudElementRegistry: the HUD's elements in drawing order, vanilla ones first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Each vanilla element draws one fixed image at a fixed place, whatever the player's
        // state, unlike the game, which draws separate icons for each armor, health and food
        // point.
        ELEMENTS.put(VanillaHudElements.CROSSHAIR, (graphics, delta) -> sprite(graphics, "crosshair",
                graphics.guiWidth() / 2 - 7, graphics.guiHeight() / 2 - 7, 15, 15));
        ELEMENTS.put(VanillaHudElements.HOTBAR, (graphics, delta) -> hotbar(graphics));
        ELEMENTS.put(VanillaHudElements.ARMOR_BAR, (graphics, delta) -> sprite(graphics, "armor_full",
                graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 49, 81, 9));
        ELEMENTS.put(VanillaHudElements.HEALTH_BAR, (graphics, delta) -> sprite(graphics, "heart/full",
                graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 39, 81, 9));
        ELEMENTS.put(VanillaHudElements.FOOD_BAR, (graphics, delta) -> sprite(graphics, "food_full",
                graphics.guiWidth() / 2 + 10, graphics.guiHeight() - 39, 81, 9));
    }

    private HudElementRegistry() {
    }

    private static void sprite(GuiGraphicsExtractor graphics, String name, int x, int y, int width, int height) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("textures/gui/sprites/hud/" + name + ".png"),
                x, y, 0.0F, 0.0F, width, height, width, height, width, height);
    }

    /** The hotbar: the held stack in its selected first slot, the off-hand stack in the slot left of the bar. */
    private static void hotbar(GuiGraphicsExtractor graphics) {
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 22;
        sprite(graphics, "hotbar", x, y, 182, 22);
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the main-hand stack goes in the bar, always at the first slot; the game draws all
        // nine hotbar stacks and a frame around the selected one.
        graphics.item(player.getMainHandItem(), x + 3, y + 3);
        graphics.item(player.getOffhandItem(), x - 26, y + 3);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
        ELEMENTS.put(id, replacer.apply(original));
    }

    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("HUD element " + id + " already exists");
        }
        List<Map.Entry<Identifier, HudElement>> entries = new ArrayList<>(ELEMENTS.entrySet());
        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(anchor)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalArgumentException("No HUD element " + anchor);
        }
        entries.add(index + 1, Map.entry(id, element));
        ELEMENTS.clear();
        entries.forEach(entry -> ELEMENTS.put(entry.getKey(), entry.getValue()));
    }

    /** The host's HUD pass: every element in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : List.copyOf(ELEMENTS.values())) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }
}
