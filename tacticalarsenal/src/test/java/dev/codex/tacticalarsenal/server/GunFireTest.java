/*
 * Drives the server's fire path by sending a FirePayload for a player holding a gun, then checks
 * ammo, played sounds and target health. It covers where the ray meets the target (a head with or
 * without a helmet, or the legs), each gun's fire cycle and bullets passing through blocks. Each
 * scenario builds a new game, so sound counts and health start from zero.
 */
package dev.codex.tacticalarsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.network.FirePayload;
import dev.codex.tacticalarsenal.npc.CombatantEntity;
import dev.codex.tacticalarsenal.registry.ModCombatSounds;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GunFireTest {
    /**
     * One payload is reused for every shot, with only its third flag set.
     */
    private static final FirePayload TRIGGER = new FirePayload(false, false, true);

    @Test
    void firePayloadShootsTheTargetInFrontInTheArmoredHead() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.byId("ak47"));
        // Eye level (1.62) meets a combatant (1.95 tall, eyes at 1.74) in the head; it wears helmet and kevlar.
        CombatantEntity target = game.spawn(ModCombatants.TEAM_NATURAL_TIER_1, 0, 5);

        game.send(player, TRIGGER);

        // One shot takes 30 rounds down to 29 with no tick in between, so send handles the payload
        // at once.
        assertEquals(29, ModItems.byId("ak47").ammo(player.getMainHandItem()));
        assertEquals(1, game.played(ModSounds.fire("ak47")));
        assertTrue(target.getHealth() < target.getMaxHealth());
        // A head hit under a helmet plays both armor sounds and never the bare headshot sound.
        assertEquals(1, game.played(ModCombatSounds.HEADSHOT_ARMOR));
        assertEquals(1, game.played(ModCombatSounds.HEADSHOT_ARMOR_FLESH));
        assertEquals(0, game.played(ModCombatSounds.HEADSHOT));
    }

    @Test
    void bareHeadAndLegHitsAreNotArmored() {
        // At xRot 0 the aim is level at eye height, and the helper has removed the helmet.
        TestGame bareHead = shootCombatant(0.0F);
        assertEquals(1, bareHead.played(ModCombatSounds.HEADSHOT));
        assertEquals(0, bareHead.played(ModCombatSounds.HEADSHOT_ARMOR));

        // Aimed 14 degrees down, the ray meets the combatant below a third of its height: legs, kevlar or not.
        TestGame legs = shootCombatant(14.0F);
        assertEquals(1, legs.played(ModCombatSounds.BODY));
        // The leg hit counts as BODY, not KEVLAR, even though the helper leaves the chest kevlar
        // on.
        assertEquals(0, legs.played(ModCombatSounds.KEVLAR));
    }

    private static TestGame shootCombatant(float xRot) {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.byId("ak47"));
        player.setXRot(xRot);
        // Only the helmet is removed, so the head case is bare while the leg case still wears
        // kevlar.
        game.spawn(ModCombatants.TEAM_NATURAL_TIER_1, 0, 5).setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        game.send(player, TRIGGER);
        return game;
    }

    @Test
    void semiAutomaticGunRefusesASecondShotInsideItsCycle() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.byId("awp"));

        game.send(player, TRIGGER);
        // The second shot comes with no tick between the two. Ammo falls only from 5 to 4, so the
        // second shot is refused.
        game.send(player, TRIGGER);

        assertEquals(4, ModItems.byId("awp").ammo(player.getMainHandItem()));
    }

    @Test
    void automaticGunFiresAtItsRatePerGameTick() {
        TestGame game = new TestGame();
        GunItem ak = ModItems.byId("ak47");
        ServerPlayer player = game.player(0, 0, 0.0F, ak);

        // 600 rounds a minute is one shot every two ticks, asked for on every tick (and twice on the first).
        game.send(player, TRIGGER);
        game.send(player, TRIGGER);
        for (int tick = 0; tick < 3; tick++) {
            game.tick(1);
            game.send(player, TRIGGER);
        }

        // Trace: tick 0 fires once (its second request is refused), tick 1 is refused, tick 2
        // fires and tick 3 is refused. Two rounds leave 28 of 30.
        assertEquals(28, ak.ammo(player.getMainHandItem()));
    }

    @Test
    void bulletsPierceAPlankWallWithLessDamageButStopInStone() {
        // The helper returns the health the target lost from one shot.
        float throughPlanks = damageBehindWall(Blocks.OAK_PLANKS);
        float open = damageBehindWall(Blocks.AIR);

        assertTrue(throughPlanks > 0.0F && throughPlanks < open, throughPlanks + " vs " + open);
        // Stone stops the bullet completely, so exactly zero damage arrives.
        assertEquals(0.0F, damageBehindWall(Blocks.STONE));
    }

    private static float damageBehindWall(Block wall) {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.byId("ak47"));
        // The wall stands at z 3 and y 1, between the player and the target, and spans eye height,
        // so the level shot must cross it.
        game.level.setBlockAndUpdate(new BlockPos(0, 1, 3), wall.defaultBlockState());
        CombatantEntity target = game.spawn(ModCombatants.TEAM_NATURAL_TIER_1, 0, 6);
        target.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Both armor pieces are removed, so only the wall block changes the damage.
        target.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        game.send(player, TRIGGER);
        return target.getMaxHealth() - target.getHealth();
    }
}
