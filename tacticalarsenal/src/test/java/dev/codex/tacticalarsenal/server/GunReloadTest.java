/*
 * Checks that reloads asked for by ReloadPayload finish on server ticks. A rifle inserts a whole
 * magazine after a fixed delay. A shotgun loads one shell at a time, and a shot cancels the rest
 * of that reload.
 */
package dev.codex.tacticalarsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.network.FirePayload;
import dev.codex.tacticalarsenal.network.ReloadPayload;
import dev.codex.tacticalarsenal.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GunReloadTest {
    @Test
    void reloadPayloadRefillsTheMagazineOnServerTicks() {
        TestGame game = new TestGame();
        GunItem ak = ModItems.byId("ak47");
        ServerPlayer player = game.player(0, 0, 0.0F, ak);
        ItemStack stack = player.getMainHandItem();
        // One round is fired first so the magazine is not full, leaving 29.
        game.send(player, new FirePayload(false, false, true));

        game.send(player, ReloadPayload.INSTANCE);
        // The magazine goes in after 1.1 s: 22 ticks.
        game.tick(21);
        // At 21 ticks the magazine is not yet in, so the count still shows 29.
        assertEquals(29, ak.ammo(stack));
        game.tick(1);
        assertEquals(30, ak.ammo(stack));
        // The reserve drops by one magazine, from the three the tooltip shows on a new stack.
        assertEquals(2, ak.reserveAmmo(stack));
    }

    @Test
    void shotgunLoadsShellByShellAndFiringInterruptsIt() {
        TestGame game = new TestGame();
        GunItem nova = ModItems.byId("nova");
        ServerPlayer player = game.player(0, 0, 0.0F, nova);
        ItemStack stack = player.getMainHandItem();
        // The damage value sets how full the tube is. Since the first shell brings it to 6, five
        // shells were left before the reload.
        stack.setDamageValue(3);

        game.send(player, ReloadPayload.INSTANCE);
        // First shell after 0.29 s (6 ticks), then one every 0.5 s (10 ticks).
        game.tick(6);
        assertEquals(6, nova.ammo(stack));
        game.tick(10);
        assertEquals(7, nova.ammo(stack));
        // Two shells have gone in: 6 after 6 ticks, then 7 after 10 more.
        assertEquals(30, nova.reserveAmmo(stack));

        game.send(player, new FirePayload(false, false, true));
        // Firing spends a shell from 7 to 6. Twenty more ticks add nothing, so the shot ended the
        // reload.
        assertEquals(6, nova.ammo(stack));
        game.tick(20);
        assertEquals(6, nova.ammo(stack));
    }
}
