/*
 * Drives a joined test client through the gun controls and checks what reaches the server and the
 * screen. Each test holds a gun, presses keys for a number of ticks, and then inspects the sent
 * payloads, the camera field of view, the movement input or the drawn HUD text. sentWhile counts
 * outgoing payloads by how much the shared LocalPlayChannels.SENT list grows while an action runs,
 * so it sees only what that action appended. A fresh game is joined before each test and left
 * after it, so held items and scope state do not carry from one test into the next.
 */
package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.network.FirePayload;
import dev.codex.tacticalarsenal.network.ReloadPayload;
import dev.codex.tacticalarsenal.npc.CombatantEntity;
import dev.codex.tacticalarsenal.npc.CombatantTeam;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;

import java.util.List;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GunClientTest {
    /**
     * Client for the current test, set in join and handed back to TestGame.leave once the test
     * ends.
     */
    private Minecraft mc;

    @BeforeEach
    void join() {
        mc = TestGame.join();
    }

    @AfterEach
    void leave() {
        TestGame.leave(mc);
    }

    @Test
    void attackFiresByModeUseCyclesTheScopeAndReloadKeySendsAReload() {
        TestGame.hold(mc, ModItems.byId("desert_eagle"));
        // Semi-automatic: one shot for one press, however long it is held; ticks at 20 a second, a new press after
        // the 0.225 s cycle fires again.
        assertEquals(1, sentWhile(() -> TestGame.press(mc, mc.options.keyAttack, 4), FirePayload.class).size());
        assertEquals(1, sentWhile(() -> TestGame.press(mc, mc.options.keyAttack, 1), FirePayload.class).size());
        TestGame.hold(mc, ModItems.byId("ak47"));
        // Pitch is read before the automatic fire, so the recoil check compares against the view
        // as it was before any shot.
        float pitch = mc.player.getXRot();
        // Automatic: the held trigger goes to the server every tick, and the predicted recoil lifts the view.
        assertEquals(4, sentWhile(() -> TestGame.press(mc, mc.options.keyAttack, 4), FirePayload.class).size());
        assertTrue(mc.player.getXRot() < pitch);
        // One tap of the mod's reload key, found by name in reloadKey, sends exactly one
        // ReloadPayload.
        assertEquals(1, sentWhile(() -> TestGame.press(mc, reloadKey(), 1), ReloadPayload.class).size());

        TestGame.hold(mc, ModItems.byId("awp"));
        // 70 is the unscoped field of view this client reports, and every scope check below
        // compares against it.
        assertEquals(70.0F, mc.getMainCamera().fov());
        // Each use press moves the scope one step: first zoom, then a deeper zoom, then off.
        TestGame.press(mc, mc.options.keyUse, 20);
        float firstZoom = mc.getMainCamera().fov();
        assertTrue(firstZoom < 70.0F, "fov " + firstZoom);
        // Scoped, walking forward is slowed.
        float scopedForward = forwardInput();
        assertTrue(scopedForward < 0.9F, "forward " + scopedForward);
        TestGame.press(mc, mc.options.keyUse, 20);
        assertTrue(mc.getMainCamera().fov() < firstZoom);
        // Past the last zoom level the scope is off again.
        TestGame.press(mc, mc.options.keyUse, 40);
        // Checked with a 0.01 tolerance, unlike the exact check made before scoping.
        assertEquals(70.0F, mc.getMainCamera().fov(), 0.01F);
        assertEquals(1.0F, forwardInput());
    }

    @Test
    void useTogglesBurstModeOnABurstGunWithoutAScope() {
        TestGame.hold(mc, ModItems.byId("famas"));
        // On a burst gun without a scope, the use press switches the fire mode instead of zooming.
        // The view therefore stays at 70, and the HUD name gains the Burst suffix.
        TestGame.press(mc, mc.options.keyUse, 10);

        assertEquals(70.0F, mc.getMainCamera().fov());
        assertTrue(guiTexts(TestGame.frame(mc).gui()).contains("FAMAS (Burst)"));
        // One press, held on: a burst of three shots 0.075 s apart, then nothing more.
        List<FirePayload> fired = sentWhile(() -> TestGame.press(mc, mc.options.keyAttack, 6), FirePayload.class);
        // Three shots 0.075 s apart span 0.15 s, which fits inside the six 0.05 s ticks of the
        // press. A count of exactly 3 shows that the burst stops on its own while the trigger is
        // still held.
        assertEquals(3, fired.size());
        // Every shot payload of the burst carries burstMode set to true.
        assertTrue(fired.stream().allMatch(FirePayload::burstMode));
    }

    @Test
    void hudShowsTheAmmoAndReserveOfTheHeldGun() {
        GunItem ak = ModItems.byId("ak47");
        TestGame.hold(mc, ak);
        // A one-tick press fires a single round, which leaves 29 in the magazine shown below.
        TestGame.press(mc, mc.options.keyAttack, 1);

        List<String> texts = guiTexts(TestGame.frame(mc).gui());
        assertTrue(texts.contains("AK-47"), texts.toString());
        // The HUD line reads: rounds loaded, two spaces, a bar, two spaces, then the reserve with
        // its unit (MAG for magazines).
        assertTrue(texts.contains("29  |  3 MAG"), texts.toString());
        TestGame.press(mc, reloadKey(), 1);
        // The first frame after the reload press already carries the Reloading... text.
        assertTrue(guiTexts(TestGame.frame(mc).gui()).contains("Reloading..."));
        // A shotgun's reserve is counted in rounds.
        TestGame.hold(mc, ModItems.byId("nova"));
        // The Nova shows 8 loaded and 32 in reserve, with RND in place of MAG.
        assertTrue(guiTexts(TestGame.frame(mc).gui()).contains("8  |  32 RND"));
    }

    @Test
    void aHeldGunTakesTheUseClickSoAnOffHandSpawnEggSpawnsOnlyWithoutIt() {
        // The egg is put in the off hand of the server player, so a use click the main hand does
        // not take can fall through to it.
        mc.getServerPlayer().setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModCombatants.TEAM_NATURAL_TIER_1_SPAWN_EGG));
        // Looking straight down at the ground.
        mc.teleport(0.5D, 0.0D, 0.5D, 0.0F, 90.0F);
        TestGame.hold(mc, ModItems.byId("ak47"));
        // With the gun in hand, the gun takes the use click, so no combatant appears within 4
        // blocks.
        TestGame.press(mc, mc.options.keyUse, 1);
        assertTrue(combatants().isEmpty());

        TestGame.hold(mc, Items.STICK);
        // A stick has no use action, so the click reaches the off-hand egg. Exactly one combatant
        // spawns, on the NATURAL team.
        TestGame.press(mc, mc.options.keyUse, 1);
        List<CombatantEntity> spawned = combatants();
        assertEquals(1, spawned.size());
        assertEquals(CombatantTeam.NATURAL, spawned.get(0).combatantTeam());
    }

    /**
     * Looks up combatants on the server side within 4 blocks of the player's box; the predicate
     * accepts every entity of that class.
     */
    private List<CombatantEntity> combatants() {
        return mc.getServerPlayer().level().getEntitiesOfClass(CombatantEntity.class,
            mc.getServerPlayer().getBoundingBox().inflate(4.0D), entity -> true);
    }

    /** The forward input the player moves by in a tick with the forward key held. */
    private float forwardInput() {
        // The forward key is queued for one tick and the next runTick consumes it, so the move
        // vector reflects any scope slowdown in effect.
        mc.press(mc.options.keyUp, 1);
        mc.runTick();
        // The y of the move vector is the forward part: 1.0 when unscoped, and below 0.9 while
        // scoped.
        return mc.player.input.getMoveVector().y;
    }

    static KeyMapping reloadKey() {
        // Searches all registered mappings by key name; orElseThrow fails the test if that mapping
        // is not registered.
        return KeyMapping.all().stream().filter(key -> key.getName().equals("key.tactical_arsenal.reload")).findFirst().orElseThrow();
    }

    static List<String> guiTexts(GuiGraphicsExtractor gui) {
        // Keeps only the drawn entries of kind text, and drops the first and last character of
        // each detail so the results compare as plain strings.
        return gui.drawn().stream().filter(drawn -> drawn.kind().equals("text"))
            .map(drawn -> drawn.detail().substring(1, drawn.detail().length() - 1)).toList();
    }

    /** The payloads of that type the client sent to the server while the action ran. */
    static <T extends CustomPacketPayload> List<T> sentWhile(Runnable action, Class<T> type) {
        // The size of SENT before the action; only the entries appended after this index are
        // examined.
        int before = LocalPlayChannels.SENT.size();
        action.run();
        return LocalPlayChannels.SENT.subList(before, LocalPlayChannels.SENT.size()).stream()
            .filter(sent -> sent.toServer() && type.isInstance(sent.payload())).map(sent -> type.cast(sent.payload())).toList();
    }
}
