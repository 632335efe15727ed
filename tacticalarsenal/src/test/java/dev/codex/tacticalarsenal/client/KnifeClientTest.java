/*
 * Checks the knife on a joined client. An attack click starts a hit clip, plays the swing and
 * flesh-hit sounds, and hurts a combatant. A second click inside the 10-tick cooldown does
 * nothing. Once the cooldown has passed, the next stab plays the other hit clip. The game is
 * joined inside the test and left in finally, so a failed assertion still ends the session.
 */
package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.knife.KnifeItem;
import dev.codex.tacticalarsenal.npc.CombatantEntity;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class KnifeClientTest {
    @Test
    void attackStartsTheClipAndSoundThenWaitsOutTheCooldownAndAlternatesClips() {
        Minecraft mc = TestGame.join();
        try {
            KnifeItem knife = ModItems.KNIFE;
            TestGame.hold(mc, knife);
            // A player-team combatant (it never targets players) two blocks ahead, sturdy enough for two stabs.
            CombatantEntity target = ModCombatants.TEAM_PLAYER_TIER_1.spawn(mc.getSingleplayerServer().overworld(),
                new BlockPos(0, 0, 2), EntitySpawnReason.COMMAND);
            // Both the max-health attribute and the current health are raised to 200, so two stabs
            // hurt the target without killing it.
            target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0D);
            target.setHealth(200.0F);
            // Ten idle ticks before the first stab, which is more than the 8 the knife needs to
            // charge.
            for (int tick = 0; tick < 10; tick++) {
                mc.runTick();
            }

            stab(mc, target);
            assertEquals("knife_hit1", KnifeClientController.playback(knife).clipId());
            assertEquals(1, played(mc, ModSounds.KNIFE_SWING));
            assertEquals(1, played(mc, ModSounds.KNIFE_HIT_FLESH));
            float afterFirst = target.getHealth();
            assertTrue(afterFirst < 200.0F);
            // The drawn knife is its mesh.
            assertTrue(TestGame.frame(mc).hand().submits().stream().anyMatch(submit -> submit.name().endsWith("cs2/knife.png")));

            // Fully charged after 8 ticks, but the 10-tick cooldown refuses the swing on the client.
            for (int tick = 0; tick < 8; tick++) {
                mc.runTick();
            }
            // Eight ticks plus the one tick run by stab make 9 ticks since the first stab, still
            // inside the 10-tick cooldown. So there is no second swing sound and no change in
            // health.
            stab(mc, target);
            assertEquals(1, played(mc, ModSounds.KNIFE_SWING));
            assertEquals(afterFirst, target.getHealth());

            // These two ticks plus the stab's own tick put the next stab 12 ticks after the first,
            // past the cooldown.
            mc.runTick();
            mc.runTick();
            stab(mc, target);
            // The second accepted stab plays the other hit clip, knife_hit2.
            assertEquals("knife_hit2", KnifeClientController.playback(knife).clipId());
            assertEquals(2, played(mc, ModSounds.KNIFE_SWING));
            assertTrue(target.getHealth() < afterFirst);
        } finally {
            TestGame.leave(mc);
        }
    }

    /** Puts the target back in front of the player (it wanders between ticks), facing it, then clicks attack. */
    private static void stab(Minecraft mc, CombatantEntity target) {
        // Places the target at the block centre two blocks along +z, with yaw 180.
        target.snapTo(0.5D, 0.0D, 2.5D, 180.0F, 0.0F);
        mc.press(mc.options.keyAttack, 1);
        mc.runTick();
    }

    private static long played(Minecraft mc, SoundEvent sound) {
        // Counts every play of that sound recorded on the client level, so the count adds up
        // across stabs.
        return mc.level.sounds.stream().filter(played -> played.sound().equals(sound)).count();
    }
}
