/*
 * Runs combatant NPCs in a test world. Team and tier pick each loadout, and opposing teams find
 * and shoot each other. Bullet damage between teammates is refused, and a player-team combatant
 * with no target walks toward the player. The last test checks that a gun's ammo survives saving
 * and reloading the world. Every test but that one builds its own TestGame. The last one joins a
 * full client world and leaves it in a finally block, even when an assertion fails.
 */
package dev.codex.tacticalarsenal.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModDamageTypes;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CombatantTest {
    @Test
    void combatantsOfOppositeTeamsGetTheirLoadoutsAndShootEachOther() {
        TestGame game = new TestGame();
        CombatantEntity ally = game.spawn(ModCombatants.TEAM_PLAYER_TIER_2, 0, 0);
        // The two fighters stand 16 blocks apart on Z, and the asserts below show that tier 2 of
        // each team carries a different rifle.
        CombatantEntity enemy = game.spawn(ModCombatants.TEAM_NATURAL_TIER_2, 0, 16);
        assertSame(ModItems.byId("m4a4"), ally.getMainHandItem().getItem());
        assertSame(ModItems.byId("ak47"), enemy.getMainHandItem().getItem());
        assertSame(ModItems.CS_HELMET, enemy.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertSame(ModItems.CS_KEVLAR, enemy.getItemBySlot(EquipmentSlot.CHEST).getItem());

        for (CombatantEntity fighter : new CombatantEntity[] {ally, enemy}) {
            // Enough health that neither falls before both have landed hits.
            fighter.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0D);
            fighter.setHealth(200.0F);
        }
        // Each spots the other, waits its reaction time, then fires.
        for (int tick = 0; tick < 60 && (game.played(ModSounds.fire("m4a4")) == 0 || game.played(ModSounds.fire("ak47")) == 0); tick++) {
            game.tick(1);
        }
        assertSame(enemy, ally.getTarget());
        assertSame(ally, enemy.getTarget());
        assertTrue(game.played(ModSounds.fire("m4a4")) > 0 && game.played(ModSounds.fire("ak47")) > 0);

        // Over a few seconds of shooting both get hit.
        for (int tick = 0; tick < 200 && (ally.getHealth() == ally.getMaxHealth() || enemy.getHealth() == enemy.getMaxHealth()); tick++) {
            game.tick(1);
        }
        assertTrue(ally.getHealth() < ally.getMaxHealth() && enemy.getHealth() < enemy.getMaxHealth());
    }

    @Test
    void sameTeamDamageIsRefused() {
        TestGame game = new TestGame();
        CombatantEntity shooter = game.spawn(ModCombatants.TEAM_NATURAL_TIER_1, 0, 0);
        CombatantEntity teammate = game.spawn(ModCombatants.TEAM_NATURAL_TIER_3, 3, 0);
        CombatantEntity enemy = game.spawn(ModCombatants.TEAM_PLAYER_TIER_1, -3, 0);

        // The shooter is tier 1 and the teammate tier 3, so the refusal follows the attacker's
        // team, not its tier. A false return and unchanged health both show that no damage was
        // applied.
        assertFalse(teammate.hurtServer(game.level, ModDamageTypes.bullet(game.level, shooter), 5.0F));
        assertEquals(teammate.getMaxHealth(), teammate.getHealth());
        // The same bullet hurts the other team's combatant, so bullet damage is not refused across
        // the board.
        assertTrue(enemy.hurtServer(game.level, ModDamageTypes.bullet(game.level, shooter), 5.0F));
    }

    @Test
    void aPlayerTeamCombatantWithNoTargetWalksUpToTwelveBlocksOfThePlayerAndStops() {
        TestGame game = new TestGame();
        // A null item leaves the player empty-handed, so the follower has no reason to target it.
        ServerPlayer player = game.player(0, 0, 0.0F, null);
        CombatantEntity follower = game.spawn(ModCombatants.TEAM_PLAYER_TIER_1, 20, 0);
        // After 240 ticks, a follower that started 20 blocks away has had time to arrive. The 10
        // to 13 block window accepts a stop near twelve blocks rather than an exact point.
        game.tick(240);
        double distance = follower.distanceTo(player);
        assertTrue(distance > 10.0D && distance < 13.0D, "follower " + distance + " blocks away");
    }

    @Test
    void loadoutAndAmmoSurviveLeavingAndJoiningTheWorld() {
        Minecraft mc = TestGame.join();
        try {
            // The combatant is spawned through the entity type on the integrated server's
            // overworld, so it is part of the world that gets saved.
            CombatantEntity saved = ModCombatants.TEAM_PLAYER_TIER_3.spawn(mc.getSingleplayerServer().overworld(),
                new BlockPos(3, 0, 5), EntitySpawnReason.COMMAND);
            GunItem m4 = ModItems.byId("m4a4");
            // One round fired from a full magazine leaves the 29 expected after reloading.
            m4.consumeRound(saved.getMainHandItem());
            mc.leaveWorld();
            mc.joinWorld();

            List<CombatantEntity> loaded = mc.getSingleplayerServer().overworld()
                .getEntitiesOfClass(CombatantEntity.class, new AABB(-10, -10, -10, 10, 10, 10), entity -> true);
            assertEquals(1, loaded.size());
            // A different instance shows the combatant was rebuilt from saved data rather than
            // kept in memory.
            assertNotSame(saved, loaded.get(0));
            assertSame(m4, loaded.get(0).getMainHandItem().getItem());
            assertEquals(29, m4.ammo(loaded.get(0).getMainHandItem()));
        } finally {
            TestGame.leave(mc);
        }
    }
}
