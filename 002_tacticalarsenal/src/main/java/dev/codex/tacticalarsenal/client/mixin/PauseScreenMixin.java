package dev.codex.tacticalarsenal.client.mixin;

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
        // Up to 84 pixels wide with a 4-pixel right margin, shrinking on narrow windows but never
        // below 1 pixel.
        int buttonWidth = Math.min(84, Math.max(1, width - 8));
        int x = Math.max(0, width - buttonWidth - 4);
        // Pinned near the top-right corner. On windows shorter than 24 pixels it moves up so the
        // button stays on screen.
        int y = Math.min(4, Math.max(0, height - 20));
        addRenderableWidget(Button.builder(
                        Component.literal("CS2").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        button -> minecraft.setScreenAndShow(new Cs2SettingsScreen(this)))
                .bounds(x, y, buttonWidth, Math.min(20, Math.max(1, height)))
                .tooltip(Tooltip.create(Component.literal("CS2 silah eli ve tutuş ayarlarını aç")))
                .build());
    }
}
