/*
 * A Minecraft item for one weapon that keeps its magazine count in the stack's damage value and
 * its reserve count in a custom-data integer. Damage counts rounds spent, so ammo is magazineSize
 * minus damage; consumeRound raises damage by one, while reloadOneUnit lowers it, or clears it for
 * magazine-style reserves, and decrements the reserve. The same ammo value drives the durability
 * bar and the tooltip, and use does nothing beyond returning CONSUME.
 */
package dev.codex.tacticalarsenal.gun;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class GunItem extends Item {
    /**
     * Custom-data key for the reserve count; a stack without it is treated as holding a full
     * reserve.
     */
    private static final String RESERVE_AMMO_KEY = "tactical_arsenal_reserve_ammo";

    private final GunDefinition definition;

    public GunItem(final Properties properties, final GunDefinition definition) {
        super(properties);
        this.definition = definition;
    }

    public GunDefinition definition() {
        return this.definition;
    }

    public int ammo(final ItemStack stack) {
        // Clamped to 0..magazineSize, so damage above the magazine size reads as empty and
        // negative damage as full; magazine 30 with damage 7 gives 23.
        return Mth.clamp(this.definition.magazineSize() - stack.getDamageValue(), 0, this.definition.magazineSize());
    }

    public boolean consumeRound(final ItemStack stack) {
        int ammo = this.ammo(stack);
        if (ammo <= 0) {
            return false;
        }

        // Damage is rebuilt from the clamped count, so 23 rounds in a 30-round magazine becomes
        // damage 8, leaving 22.
        stack.setDamageValue(this.definition.magazineSize() - ammo + 1);
        return true;
    }

    public int reserveAmmo(final ItemStack stack) {
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A stored value is clamped to 0..reserveAmount and a missing key yields reserveAmount, so
        // new stacks start stocked; the cap is reserveAmount, so for magazine reserves the count
        // is in magazines.
        return custom.copyTag().getInt(RESERVE_AMMO_KEY)
                .map(amount -> Mth.clamp(amount, 0, this.definition.reserveAmount()))
                .orElse(this.definition.reserveAmount());
    }

    public int plannedReloadUnits(final ItemStack stack) {
        // A full magazine needs nothing; otherwise magazine reserves take at most one unit and
        // round reserves take the missing rounds capped by the reserve, so 23 of 30 loaded with 5
        // spare gives min(7, 5) = 5.
        int missing = this.definition.magazineSize() - this.ammo(stack);
        if (missing <= 0) {
            return 0;
        }

        return this.definition.reserveAsMagazines()
                ? Math.min(1, this.reserveAmmo(stack))
                : Math.min(missing, this.reserveAmmo(stack));
    }

    public boolean reloadOneUnit(final ItemStack stack) {
        int reserve = this.reserveAmmo(stack);
        // With no reserve or a full magazine the stack is left unchanged.
        if (reserve <= 0 || this.ammo(stack) >= this.definition.magazineSize()) {
            return false;
        }

        if (this.definition.reserveAsMagazines()) {
            // A magazine reload refills completely in one step, while a round reload adds a single
            // round, so filling takes one call per round.
            stack.setDamageValue(0);
        } else {
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - 1));
        }

        // The decremented value is written even when the key was absent, so the first reload turns
        // the implicit full reserve into a stored count.
        CustomData.update(
                DataComponents.CUSTOM_DATA,
                stack,
                tag -> tag.putInt(RESERVE_AMMO_KEY, reserve - 1));
        return true;
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        return InteractionResult.CONSUME;
    }

    /**
     * The item's damage bar is repurposed as an ammunition meter showing the
     * rounds left in the magazine.
     */
    @Override
    public boolean isBarVisible(final ItemStack stack) {
        // Hidden while the magazine is full.
        return this.ammo(stack) < this.definition.magazineSize();
    }

    @Override
    public int getBarWidth(final ItemStack stack) {
        // 13 is the bar's full pixel width; 15 of 30 rounds gives round(6.5) = 7.
        return Math.round(13.0f * this.ammo(stack) / this.definition.magazineSize());
    }

    @Override
    public int getBarColor(final ItemStack stack) {
        // Hue runs from 0, red, when empty to 0.33, green, when full.
        float fraction = this.ammo(stack) / (float) this.definition.magazineSize();
        return Mth.hsvToRgb(fraction * 0.33f, 0.95f, 1.0f);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final TooltipDisplay display,
            final Consumer<Component> builder,
            final TooltipFlag flag) {
        // The reserve line shows the clamped stored count with a unit word chosen by
        // reserveAsMagazines.
        builder.accept(Component.translatable(
                "tooltip.tactical_arsenal.ammo",
                this.ammo(stack),
                this.definition.magazineSize(),
                this.reserveAmmo(stack),
                Component.translatable(this.definition.reserveAsMagazines()
                        ? "tooltip.tactical_arsenal.reserve_magazines"
                        : "tooltip.tactical_arsenal.reserve_rounds")));
        // Shows the raw damage stat, before HEALTH_SCALE or range falloff.
        builder.accept(Component.translatable(
                "tooltip.tactical_arsenal.damage",
                Math.round(this.definition.damage())));
        // The armor factor is shown as a rounded percentage, so 0.75 displays as 75.
        builder.accept(Component.translatable(
                "tooltip.tactical_arsenal.armor_penetration",
                Math.round(this.definition.armoredDamageFactor() * 100.0f)));
        builder.accept(Component.translatable(
                "tooltip.tactical_arsenal.rpm",
                Math.round(this.definition.roundsPerMinute())));
        String controls;
        // Scoping takes precedence over burst, so a weapon with both shows the scoped controls
        // hint.
        if (this.definition.canScope()) {
            controls = "tooltip.tactical_arsenal.controls_scoped";
        } else if (this.definition.burstCapable()) {
            controls = "tooltip.tactical_arsenal.controls_burst";
        } else {
            controls = "tooltip.tactical_arsenal.controls";
        }
        builder.accept(Component.translatable(controls));
    }
}
