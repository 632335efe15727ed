/*
 * Draws the gun HUD for the local player by replacing three vanilla HUD elements and adding an
 * ammo panel, all wired up by initialize. The crosshair element checks each frame whether the main
 * hand holds a GunItem and otherwise hands drawing back to the vanilla crosshair; for guns it
 * picks a scope overlay or a movement-dependent crosshair. Hearts and armor icons give way to one
 * status panel showing health, armor, absorption and extra max health. The ammo panel reads
 * magazine and reserve counts from the held stack, burst state from GunClientController and reload
 * progress from GunAnimationEngine.
 */
package dev.codex.tacticalarsenal.client.render;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.gun.GunItem;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class GunHud {
    private static final Identifier SCOPE_CIRCLE = TacticalArsenal.id("textures/gui/scope/circle.png");
    private static final Identifier CS2_SHIELD = TacticalArsenal.id("textures/gui/hud/cs2_shield.png");

    private GunHud() {}

    public static void initialize() {
        // The wrapper keeps a reference to the vanilla crosshair so it can still be drawn whenever
        // the main hand holds no gun.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> crosshair(original));
        // The armor bar becomes an element that draws nothing, because the armor value is shown
        // inside the status panel instead.
        HudElementRegistry.replaceElement(VanillaHudElements.ARMOR_BAR, original -> (graphics, deltaTracker) -> {});
        // The original health bar is discarded rather than wrapped, so vanilla hearts never
        // appear, with or without a gun in hand.
        HudElementRegistry.replaceElement(VanillaHudElements.HEALTH_BAR, original -> GunHud::drawCsStatus);
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, TacticalArsenal.id("ammo_hud"), GunHud::drawAmmo);
    }

    private static HudElement crosshair(HudElement original) {
        return (graphics, deltaTracker) -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Only the main hand is checked, so a gun held in the off hand leaves the vanilla
            // crosshair in place.
            if (minecraft.player != null && minecraft.player.getMainHandItem().getItem() instanceof GunItem gun) {
                drawCrosshair(graphics, deltaTracker, gun);
                return;
            }
            original.extractRenderState(graphics, deltaTracker);
        };
    }

    private static void drawCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, GunItem gun) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        // A scoping gun shows its scope overlay instead of a crosshair while the overlay is
        // active; when it is not active, guns that hide the viewmodel when zoomed show no
        // crosshair at all, and other guns fall through to the normal crosshair.
        if (gun.definition().canScope()) {
            if (GunClientController.isScopeOverlayActive(partialTick)) {
                boolean inaccurate = GunClientController.scopedShotConeExceedsOneCentimetre();
                // The same hideViewmodelWhenZoomed flag that blanks the hip-fire crosshair also
                // chooses the full-screen sniper overlay over the plain assault dot.
                if (gun.definition().hideViewmodelWhenZoomed()) {
                    drawSniperScope(graphics, inaccurate);
                } else {
                    drawAssaultScope(graphics, inaccurate);
                }
                return;
            }
            if (gun.definition().hideViewmodelWhenZoomed()) {
                return;
            }
        }

        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        Minecraft minecraft = Minecraft.getInstance();
        float movement = minecraft.player == null ? 0.0F
                : (float) minecraft.player.getDeltaMovement().horizontalDistance();
        // The gap widens with horizontal speed and is capped 8 above the base of 4: a speed of 0.2
        // blocks per tick gives round(4.8) = 5, so the gap is 9, and speeds from 0.3125 up all
        // reach the cap of 12.
        int gap = 4 + Math.min(8, Math.round(movement * 24.0F));
        // Being off the ground adds a flat 7, so the widest gap is 19.
        if (minecraft.player != null && !minecraft.player.onGround()) {
            gap += 7;
        }
        int length = 4;
        int color = 0xE8E8F4FF;
        // The right and bottom arms start one pixel further out to make room for the one-pixel
        // centre column; with a gap of 4 the left arm covers centerX-8 to centerX-4 and the right
        // arm covers centerX+5 to centerX+9.
        graphics.fill(centerX - gap - length, centerY, centerX - gap, centerY + 1, color);
        graphics.fill(centerX + gap + 1, centerY, centerX + gap + length + 1, centerY + 1, color);
        graphics.fill(centerX, centerY - gap - length, centerX + 1, centerY - gap, color);
        graphics.fill(centerX, centerY + gap + 1, centerX + 1, centerY + gap + length + 1, color);
    }

    private static void drawSniperScope(GuiGraphicsExtractor graphics, boolean inaccurate) {
        ScopeBounds scope = drawSniperScopeTextures(graphics);
        int centerX = scope.centerX;
        int centerY = scope.centerY;
        int radius = scope.side / 2;
        // These translucent black hairlines run the full diameter of the scope circle, centred on
        // the scope rather than on the raw screen centre.
        graphics.fill(centerX - radius, centerY, centerX + radius, centerY + 1, 0xE6000000);
        graphics.fill(centerX, centerY - radius, centerX + 1, centerY + radius, 0xE6000000);

        // The sniper overlay shows a dot only when the shot cone is too wide, and that dot is
        // always red, whereas the assault dot is always drawn and turns from green to red.
        if (inaccurate) {
            drawAimDot(graphics, centerX, centerY, true);
        }
    }

    private static void drawAssaultScope(GuiGraphicsExtractor graphics, boolean inaccurate) {
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        drawAimDot(graphics, centerX, centerY, inaccurate);
    }

    private static void drawAimDot(GuiGraphicsExtractor graphics, int centerX, int centerY, boolean inaccurate) {
        int glow = inaccurate ? 0xB8FF3030 : 0xB829FF70;
        int core = inaccurate ? 0xFFFFA0A0 : 0xFFE4FFF0;
        // A 3x3 translucent glow goes down first, then an opaque 1x1 core on its centre pixel.
        graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, glow);
        graphics.fill(centerX, centerY, centerX + 1, centerY + 1, core);
    }

    /**
     * Fits the scope texture to the screen's shorter axis and blacks out the
     * area around it.
     */
    private static ScopeBounds drawSniperScopeTextures(GuiGraphicsExtractor graphics) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The floor of 32 keeps the scope visible in tiny windows, but it can make the side larger
        // than the screen, giving negative left or top values below.
        int side = Math.max(32, Math.min(width, height));
        return drawScopeTextures(graphics, side, true);
    }

    private static ScopeBounds drawScopeTextures(GuiGraphicsExtractor graphics, int side, boolean blackOutSides) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // With an 854x480 GUI and a side of 480, left is 187 and top is 0, which leaves black bars
        // 187 wide at the sides and zero-height bars at top and bottom.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        if (blackOutSides) {
            int black = 0xFF000000;
            // Clamping to 0 and to the screen size keeps each black-out rectangle inside the
            // screen when the square is larger than one axis.
            graphics.fill(0, 0, Math.max(0, left), height, black);
            graphics.fill(Math.min(width, left + side), 0, width, height, black);
            graphics.fill(0, 0, width, Math.max(0, top), black);
            graphics.fill(0, Math.min(height, top + side), width, height, black);
        }
        // The whole 512x512 texture is scaled to a side-by-side square.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SCOPE_CIRCLE,
                left, top, 0.0F, 0.0F, side, side, 512, 512, 512, 512);
        // The centre uses integer halving, so for an odd side it falls one pixel toward the
        // top-left.
        return new ScopeBounds(left, top, side, left + side / 2, top + side / 2);
    }

    private record ScopeBounds(int left, int top, int side, int centerX, int centerY) {}

    private static void drawCsStatus(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        int health = Math.max(0, Mth.ceil(minecraft.player.getHealth()));
        int armor = Math.max(0, minecraft.player.getArmorValue());
        int absorption = Math.max(0, Mth.ceil(minecraft.player.getAbsorptionAmount()));
        // Only the part of max health above 20 is shown, so a max health of 24 gives "MAX +4", and
        // any value of 20 or less hides the text.
        int healthBoost = Math.max(0, Mth.ceil(minecraft.player.getMaxHealth() - 20.0F));
        String healthText = Integer.toString(health);
        String armorText = Integer.toString(armor);
        String absorptionText = absorption > 0 ? "+" + absorption : "";
        String boostText = healthBoost > 0 ? "MAX +" + healthBoost : "";
        int left = 12;
        // When the GUI is narrower than 500 the panel sits 72 above the bottom instead of 42.
        int top = graphics.guiHeight() - (graphics.guiWidth() < 500 ? 72 : 42);
        int healthTextX = left + 25;
        // Each x position builds on the width of the text before it, so a three-digit health value
        // pushes the divider, shield and armor number to the right.
        int dividerX = healthTextX + minecraft.font.width(healthText) + 8;
        int shieldX = dividerX + 7;
        int armorTextX = shieldX + 16;
        int cursorX = armorTextX + minecraft.font.width(armorText);
        // The width is at least 94 and adds an 8-pixel gap plus the text width for each optional
        // label, which matches how cursorX moves forward when they are drawn.
        int width = Math.max(94, cursorX - left + 10
                + (absorptionText.isEmpty() ? 0 : 8 + minecraft.font.width(absorptionText))
                + (boostText.isEmpty() ? 0 : 8 + minecraft.font.width(boostText)));

        graphics.fill(left, top, left + width, top + 28, 0xB0121820);
        graphics.fill(left, top, left + 3, top + 28, 0xFFD6F49A);
        int crossX = left + 12;
        int crossY = top + 14;
        // A 5x15 bar and a 15x5 bar centred on the same point form the health cross.
        graphics.fill(crossX - 2, crossY - 7, crossX + 3, crossY + 8, 0xFFD6F49A);
        graphics.fill(crossX - 7, crossY - 2, crossX + 8, crossY + 3, 0xFFD6F49A);
        graphics.text(minecraft.font, healthText, healthTextX, top + 10, 0xFFFFFFFF, true);

        graphics.fill(dividerX, top + 6, dividerX + 1, top + 22, 0x607D8794);
        // The full 128x144 shield texture is scaled down to a 12x16 icon.
        graphics.blit(RenderPipelines.GUI_TEXTURED, CS2_SHIELD, shieldX, top + 6,
                0.0F, 0.0F, 12, 16, 128, 144, 128, 144);
        graphics.text(minecraft.font, armorText, armorTextX, top + 10, 0xFFFFFFFF, true);
        cursorX += 8;
        if (!absorptionText.isEmpty()) {
            graphics.text(minecraft.font, absorptionText, cursorX, top + 10, 0xFFFFC85A, true);
            cursorX += minecraft.font.width(absorptionText) + 8;
        }
        if (!boostText.isEmpty()) {
            graphics.text(minecraft.font, boostText, cursorX, top + 10, 0xFF67D8FF, true);
        }
    }

    private static void drawAmmo(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        ItemStack stack = minecraft.player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem gun)) return;

        // The reserve count is labelled as magazines or rounds according to the gun definition,
        // for example "25  |  90 RND".
        String reserveUnit = gun.definition().reserveAsMagazines() ? "MAG" : "RND";
        String ammo = gun.ammo(stack) + "  |  " + gun.reserveAmmo(stack) + " " + reserveUnit;
        // The panel is at least 78 wide and otherwise text width plus 18, right-aligned with a
        // 12-pixel margin.
        int width = Math.max(78, minecraft.font.width(ammo) + 18);
        int left = graphics.guiWidth() - width - 12;
        int top = graphics.guiHeight() - 42;
        graphics.fill(left, top, left + width, top + 28, 0xB0121820);
        graphics.fill(left, top, left + 3, top + 28, 0xFFE29A3B);

        // The name is copied before the burst suffix is appended, so the component returned by
        // getName is never changed.
        Component weaponLabel = GunClientController.isBurstMode()
                ? gun.getName(stack).copy().append(Component.translatable("hud.tactical_arsenal.burst_suffix"))
                : gun.getName(stack);
        graphics.text(minecraft.font, weaponLabel, left + 9, top + 5, 0xFFD8DEE8, true);
        graphics.text(minecraft.font, ammo, left + 9, top + 16, 0xFFFFFFFF, true);

        if (GunAnimationEngine.INSTANCE.isReloading()) {
            float progress = GunAnimationEngine.INSTANCE.reloadProgress(deltaTracker.getGameTimeDeltaPartialTick(false));
            // The bar fills progress of width minus 9 from left+6, so with a width of 78 and
            // progress of 0.5 it is round(34.5) = 35 pixels, and the "reloading" label sits 10
            // pixels above the panel.
            int barWidth = Math.round((width - 9) * progress);
            graphics.fill(left + 6, top + 25, left + 6 + barWidth, top + 27, 0xFFE29A3B);
            graphics.text(minecraft.font,
                    Component.translatable("hud.tactical_arsenal.reloading"), left + 9, top - 10, 0xFFE29A3B, true);
        }
    }
}
