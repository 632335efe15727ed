package dev.codex.tacticalarsenal.knife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.npc.CombatantEntity;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class KnifeCombatTest {
    @Test
    void knifeHitsOnlyFullyChargedAndOffCooldownAndNeverCrits() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.KNIFE);
        CombatantEntity target = sturdyTarget(game);
        // Ten ticks charge the attack and clear the cooldown before the first swing.
        game.tick(10);

        // Falling, so any other item would land a critical hit.
        player.fallDistance = 1.0D;
        player.setOnGround(false);
        // Yaw 180 turns the target, two blocks ahead on +Z, toward the player, so this is a stab
        // from the front.
        attackFacing(player, target, 180.0F);
        float afterFirst = target.getHealth();
        assertTrue(afterFirst < target.getMaxHealth());
        assertEquals(1, game.played(ModSounds.KNIFE_SWING));
        assertEquals(1, game.played(ModSounds.KNIFE_HIT_FLESH));
        // No crit sound even though the player is falling.
        assertEquals(0, game.played(SoundEvents.PLAYER_ATTACK_CRIT));

        // Charged again after 8 ticks, but the 10-tick cooldown still refuses the hit.
        game.tick(8);
        attackFacing(player, target, 180.0F);
        assertEquals(afterFirst, target.getHealth());
        // Two more ticks make 10 since the first hit, so the cooldown has passed.
        game.tick(2);
        attackFacing(player, target, 180.0F);
        assertTrue(target.getHealth() < afterFirst);
        // An uncharged swing right after is refused too.
        float afterSecond = target.getHealth();
        // One tick after a hit leaves the attack far from charged.
        game.tick(1);
        attackFacing(player, target, 180.0F);
        assertEquals(afterSecond, target.getHealth());

        // A sword swung in the same falling state does crit, which shows the fall setup is enough
        // for a critical hit.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.tick(20);
        player.fallDistance = 1.0D;
        player.setOnGround(false);
        attackFacing(player, target, 180.0F);
        assertEquals(1, game.played(SoundEvents.PLAYER_ATTACK_CRIT));
    }

    @Test
    void stabFromBehindPlaysTheBackstabSound() {
        TestGame game = new TestGame();
        ServerPlayer player = game.player(0, 0, 0.0F, ModItems.KNIFE);
        CombatantEntity target = sturdyTarget(game);
        game.tick(10);

        // The target faces away (+Z) from the player standing behind it.
        attackFacing(player, target, 0.0F);

        assertEquals(1, game.played(ModSounds.KNIFE_BACKSTAB_FLESH));
        assertEquals(0, game.played(ModSounds.KNIFE_HIT_FLESH));
    }

    /** A player-team combatant (it never targets players) that survives many stabs. */
    private static CombatantEntity sturdyTarget(TestGame game) {
        // Two blocks ahead of the player at the origin, inside reach.
        CombatantEntity target = game.spawn(ModCombatants.TEAM_PLAYER_TIER_1, 0, 2);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0D);
        target.setHealth(200.0F);
        return target;
    }

    /** Turns the target (it walks about between ticks) to the yaw, then the player attacks it. */
    private static void attackFacing(ServerPlayer player, CombatantEntity target, float targetYRot) {
        target.snapTo(target.getX(), target.getY(), target.getZ(), targetYRot, 0.0F);
        player.attack(target);
    }
}
