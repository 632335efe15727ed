/*
 * Checks that a gun's item bar and tooltip track the rounds left in one shared stack's magazine. A
 * full stack shows no bar. Fifteen shots leave a half-width yellow bar and a tooltip of ammo and
 * stats. Emptying the magazine leaves a zero-width red bar.
 */
package dev.codex.tacticalarsenal.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.junit.jupiter.api.Test;

class GunItemTest {
    @Test
    void ammoBarAndTooltipFollowTheMagazine() {
        // The client's language is loaded at its start.
        TestGame.client();
        // The tooltip lines below hold only for this gun's stats: a 30-round magazine, 36 damage
        // and 600 RPM.
        GunItem ak = ModItems.byId("ak47");
        ItemStack stack = new ItemStack(ak);
        // A new stack starts with a full magazine, so no bar is drawn.
        assertFalse(ak.isBarVisible(stack));
        for (int shot = 0; shot < 15; shot++) {
            ak.consumeRound(stack);
        }

        // Half a magazine: 7 of 13 pixels, yellow; empty: no bar width, red.
        assertEquals(7, ak.getBarWidth(stack));
        assertEquals(0xFFFC0C, ak.getBarColor(stack));
        List<String> lines = new ArrayList<>();
        // The lambda keeps each line's plain string in the order it is appended, so the assertion
        // checks the order as well as the text.
        ak.appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, line -> lines.add(line.getString()),
            TooltipFlag.NORMAL);
        assertEquals(List.of("Ammo: 15/30, reserve 3 magazines", "Damage: 36", "Armor penetration: 78%",
            "Fire rate: 600 RPM", "Left click: fire, R: reload"), lines);
        // The loop ends once consumeRound returns false, and the zero-width assertion shows that
        // happens only with no round left.
        while (ak.consumeRound(stack)) {
            // empty the magazine
        }
        assertEquals(0, ak.getBarWidth(stack));
        assertEquals(0xFF0C0C, ak.getBarColor(stack));
    }
}
