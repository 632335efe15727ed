/*
 * Adds a gold, bold "CS2" button to the pause screen after its normal init, pinned near the
 * top-right corner. Pressing it opens Cs2SettingsScreen with the pause screen as its parent, and
 * its tooltip text comes from Cs2Language.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.i18n.Cs2Language;
import dev.codex.tacticalarsenal.client.screen.Cs2SettingsScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void tacticalArsenal$addCs2SettingsButton(CallbackInfo callback) {
        // The clamps keep the button on screen at any size: a 320-wide screen gives width 84 and x
        // 232 (320 - 84 - 4), a 50-wide screen shrinks it to 42, and it is never narrower than 1
        // pixel or placed left of 0.
        int width = Math.min(84, Math.max(1, this.width - 8));
        int x = Math.max(0, this.width - width - 4);
        // y stays at 4 unless the screen is shorter than 24, when it becomes height - 20, down to
        // 0.
        int y = Math.min(4, Math.max(0, this.height - 20));
        addRenderableWidget(Button.builder(
                        Component.literal("CS2")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        button -> minecraft.setScreenAndShow(new Cs2SettingsScreen(this))
                )
                .bounds(x, y, width, Math.min(20, Math.max(1, this.height)))
                .tooltip(Tooltip.create(Cs2Language.text("screen.tactical_arsenal.cs2_settings.open")))
                .build());
    }
}
