/*
 * Shows a client settings screen for picking a hand render mode and a hand reduction percent, and
 * saves them to TacticalArsenalClientConfig. The constructor copies the current config into
 * working fields. The cycle button and slider callbacks update those fields while the screen is
 * open. Reset puts the defaults back into the fields and widgets. Done passes the fields to the
 * config and returns to the parent screen. Closing any other way returns to the parent without
 * calling apply.
 */
package dev.codex.tacticalarsenal.client.screen;

import dev.codex.tacticalarsenal.client.i18n.Cs2Language;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class Cs2SettingsScreen extends Screen {
    private final Screen parent;
    private final boolean firstRun;
    /**
     * Working copies edited by the widgets; the config only receives them when Done is pressed.
     */
    private HandRenderMode selectedMode;
    private int selectedReductionPercent;
    private CycleButton<HandRenderMode> modeButton;
    private HandReductionSlider reductionSlider;
    /**
     * Y of the first control row, set in init and read by the render pass to decide which header
     * lines have room above the controls.
     */
    private int controlsTop;

    public Cs2SettingsScreen(Screen parent) {
        this(parent, false);
    }

    /**
     * When firstRun is true the controls sit lower and an extra reopen hint line is drawn.
     */
    public Cs2SettingsScreen(Screen parent, boolean firstRun) {
        super(Cs2Language.text("screen.tactical_arsenal.cs2_settings.title"));
        this.parent = parent;
        this.firstRun = firstRun;
        this.selectedMode = TacticalArsenalClientConfig.handRenderMode();
        this.selectedReductionPercent = TacticalArsenalClientConfig.handReductionPercent();
    }

    @Override
    protected void init() {
        // Margins and row height shrink on small windows. Example: width 320, height 240 gives
        // margin 8, content width 304, left 8, gap 6, row height 20.
        int horizontalMargin = Math.min(8, Math.max(0, this.width / 10));
        int contentWidth = Math.min(330, Math.max(1, this.width - horizontalMargin * 2));
        int left = Math.max(0, (this.width - contentWidth) / 2);
        int gap = this.height >= 110 ? 6 : 2;
        int availableHeight = Math.max(30, this.height - 24);
        // The rows share the height left after 24px of padding. In the example (216 - 12) / 3 =
        // 68, capped at 20; very short windows get at least 10.
        int rowHeight = Math.min(20, Math.max(10, (availableHeight - gap * 2) / 3));
        int controlsHeight = rowHeight * 3 + gap * 2;
        int preferredTop = this.firstRun ? 70 : 48;
        // Uses the preferred top (70 first run, 48 otherwise) unless the three rows would run past
        // the bottom edge; never above 2. Example: min(48, 240 - 72 - 4 = 164) = 48.
        this.controlsTop = Math.max(2, Math.min(preferredTop, Math.max(2, this.height - controlsHeight - 4)));

        // The cycle button is seeded with the working mode, so a reopened screen starts on the
        // saved value.
        this.modeButton = CycleButton.<HandRenderMode>builder(HandRenderMode::displayName, this.selectedMode)
                .withValues(List.of(HandRenderMode.values()))
                .withTooltip(mode -> Tooltip.create(mode.tooltip()))
                .create(
                        left, this.controlsTop, contentWidth, rowHeight,
                        Cs2Language.text("screen.tactical_arsenal.cs2_settings.hold_mode"),
                        (button, mode) -> this.selectedMode = mode
                );
        this.addRenderableWidget(this.modeButton);

        // The slider is one row plus one gap below the mode button.
        this.reductionSlider = new HandReductionSlider(
                left,
                this.controlsTop + rowHeight + gap,
                contentWidth,
                rowHeight,
                this.selectedReductionPercent,
                value -> this.selectedReductionPercent = value
        );
        this.reductionSlider.setTooltip(Tooltip.create(
                Cs2Language.text("screen.tactical_arsenal.cs2_settings.hand_reduction.tooltip")
        ));
        this.addRenderableWidget(this.reductionSlider);

        // Reset and Done share the third row. For width 304 the gap is min(6, 15) = 6, so each
        // button is (304 - 6) / 2 = 149 wide; any odd pixel goes to Done.
        int footerY = this.controlsTop + (rowHeight + gap) * 2;
        int footerGap = Math.min(6, Math.max(2, contentWidth / 20));
        int firstWidth = Math.max(1, (contentWidth - footerGap) / 2);
        int secondWidth = Math.max(1, contentWidth - footerGap - firstWidth);
        this.addRenderableWidget(Button.builder(
                        Cs2Language.text("screen.tactical_arsenal.cs2_settings.reset"),
                        button -> this.resetToDefaults()
                )
                .bounds(left, footerY, firstWidth, rowHeight)
                .tooltip(Tooltip.create(Cs2Language.text("screen.tactical_arsenal.cs2_settings.reset.tooltip")))
                .build());

        this.addRenderableWidget(Button.builder(
                        Cs2Language.text("screen.tactical_arsenal.cs2_settings.done"),
                        button -> this.commitAndClose()
                )
                .bounds(left + firstWidth + footerGap, footerY, secondWidth, rowHeight)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        Component logoTitle = Component.literal("CS2 ")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Cs2Language.text(this.firstRun
                        ? "screen.tactical_arsenal.cs2_settings.first_setup"
                        : "screen.tactical_arsenal.cs2_settings.settings"));
        // Header lines are drawn only when controlsTop leaves room. Example: not first run with
        // controlsTop 48 puts the title at y 30 and the description at y 40.
        if (this.controlsTop >= 20) {
            graphics.centeredText(
                    this.font,
                    logoTitle,
                    this.width / 2,
                    Math.max(4, this.controlsTop - (this.firstRun ? 38 : 18)),
                    0xFFFFFFFF
            );
        }

        Component description = Cs2Language.text("screen.tactical_arsenal.cs2_settings.description");
        // The description is skipped when it is wider than the screen minus 8px, since it is drawn
        // on one line.
        if (this.controlsTop >= 36 && this.font.width(description) <= Math.max(1, this.width - 8)) {
            graphics.centeredText(this.font, description, this.width / 2, this.controlsTop - (this.firstRun ? 25 : 8), 0xFFB8B8B8);
        }

        Component reopenHint = Cs2Language.text("screen.tactical_arsenal.cs2_settings.reopen_hint");
        // The reopen hint only appears on the first-run screen, 11px above the controls. With
        // controlsTop 70 the title is at 32, the description at 45 and the hint at 59.
        if (this.firstRun
                && this.controlsTop >= 52
                && this.font.width(reopenHint) <= Math.max(1, this.width - 8)) {
            graphics.centeredText(this.font, reopenHint, this.width / 2, this.controlsTop - 11, 0xFFFFD45C);
        }
    }

    /**
     * Escape and other closes return to the parent without calling apply, so unsaved selections
     * are dropped.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(this.parent);
    }

    /**
     * Changes only the working values and the widgets; the config is untouched until Done.
     */
    private void resetToDefaults() {
        this.selectedMode = TacticalArsenalClientConfig.DEFAULT_HAND_RENDER_MODE;
        this.selectedReductionPercent = TacticalArsenalClientConfig.DEFAULT_HAND_REDUCTION_PERCENT;
        this.modeButton.setValue(this.selectedMode);
        this.reductionSlider.setReductionPercent(this.selectedReductionPercent);
    }

    private void commitAndClose() {
        // The third argument is true unless this is a non-first-run screen opened while first-run
        // setup is still pending.
        TacticalArsenalClientConfig.apply(
                this.selectedMode,
                this.selectedReductionPercent,
                this.firstRun || !TacticalArsenalClientConfig.needsFirstRunSetup()
        );
        this.minecraft.setScreenAndShow(this.parent);
    }

    @FunctionalInterface
    private interface IntValueConsumer {
        void accept(int value);
    }

    /**
     * Maps the slider position 0.0 to 1.0 onto a whole percent 0 to 100 and reports each change
     * through onChange.
     */
    private static final class HandReductionSlider extends AbstractSliderButton {
        private final IntValueConsumer onChange;

        private HandReductionSlider(
                int x,
                int y,
                int width,
                int height,
                int reductionPercent,
                IntValueConsumer onChange
        ) {
            // Out-of-range input is clamped before it is scaled, so 150 gives position 1.0 and 37
            // gives 0.37.
            super(x, y, width, height, Component.empty(), Mth.clamp(reductionPercent, 0, 100) / 100.0D);
            this.onChange = onChange;
            this.updateMessage();
        }

        /**
         * Sets the position in code, refreshes the label and calls applyValue so the screen's
         * working value matches the slider.
         */
        private void setReductionPercent(int reductionPercent) {
            this.value = Mth.clamp(reductionPercent, 0, 100) / 100.0D;
            this.updateMessage();
            this.applyValue();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Cs2Language.text(
                    "screen.tactical_arsenal.cs2_settings.hand_reduction",
                    Math.round(this.value * 100.0D)
            ));
        }

        @Override
        protected void applyValue() {
            // Rounds back to a percent, so position 0.374 reports 37.
            this.onChange.accept(Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100));
        }
    }
}
