package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.client.animation.Bone;
import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.client.animation.GunReloadAnimationLibrary;
import dev.codex.tacticalarsenal.client.render.Cs2MeshManager;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;
import dev.codex.tacticalarsenal.network.TracerPayload;
import dev.codex.tacticalarsenal.registry.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submit;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test joins a world holding an ak47; leave() puts the hand settings back, so a later test
 * never starts from another test's hold.
 */
class ViewmodelTest {
    private Minecraft mc;

    @BeforeEach
    void join() {
        mc = TestGame.join();
        TestGame.hold(mc, ModItems.byId("ak47"));
    }

    @AfterEach
    void leave() {
        // Restores the default hold and the 40% reduction that
        // handsFollowTheHoldingModeAndHandReduction changes, before the world is left.
        TacticalArsenalClientConfig.apply(TacticalArsenalClientConfig.DEFAULT_HAND_RENDER_MODE, 40, false);
        TestGame.leave(mc);
    }

    @Test
    void ak47DrawsItsMeshPartsAndReloadsWithTheClipFromItsFile() {
        // Body, magazine and action of ak47.tam: 24, 12 and 12 triangles, each written as a quad.
        assertEquals(List.of(96, 48, 48), gunParts(TestGame.frame(mc)).stream().map(Submit::vertices).toList());
        // Its action lies wholly on the +x side, so the -x half of the action has nothing to draw.
        assertFalse(Cs2MeshManager.submitPartHalf("ak47", Cs2MeshManager.MeshPart.ACTION, false, new PoseStack(), new SubmitNodeCollector(), 0));

        // Firing one round first leaves the magazine short of full when the reload key is pressed.
        TestGame.press(mc, mc.options.keyAttack, 1);
        TestGame.press(mc, GunClientTest.reloadKey(), 1);
        // The clip is sampled below at 0.5 s, and the engine at partial tick 0, after these nine
        // ticks.
        for (int tick = 0; tick < 9; tick++) {
            mc.runTick();
        }
        // Half a second into the reload the magazine sits where the file's ak47/reload clip puts it.
        Vector3fc expected = GunReloadAnimationLibrary.clip("ak47", false).sample(Bone.MAGAZINE, 0.5F).translation();
        Vector3fc magazine = GunAnimationEngine.INSTANCE.boneTransform(Bone.MAGAZINE, 0.0F).translation();
        // The length check keeps the test from passing when both the clip and the engine leave the
        // magazine at rest.
        assertTrue(expected.length() > 0.01F && magazine.distance(expected) < 1.0E-4F, magazine + " vs " + expected);
    }

    @Test
    void handsFollowTheHoldingModeAndHandReduction() {
        // The 2.2.0-style hold shows the grip hand only, the two-handed hold both, and a 100% reduction none.
        assertEquals(1, hands(TestGame.frame(mc)));
        TacticalArsenalClientConfig.apply(HandRenderMode.CS2_TWO_HANDED, 40, false);
        assertEquals(2, hands(TestGame.frame(mc)));
        TacticalArsenalClientConfig.apply(HandRenderMode.CS2_TWO_HANDED, 100, false);
        assertEquals(0, hands(TestGame.frame(mc)));
    }

    @Test
    void ownTracerStartsAtTheDrawnGunInFirstPersonAndAtTheServerMuzzleInThirdPerson() throws InterruptedException {
        // A wall 20 blocks ahead keeps the tracer short, so its tail stays at its start while it flies.
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 3; y++) {
                mc.getSingleplayerServer().overworld().setBlockAndUpdate(new BlockPos(x, y, 20), Blocks.STONE.defaultBlockState());
            }
        }
        Shot shot = shootAndDraw();
        GameRenderer.Frame frame = shot.frame();
        Vector3f start = tracerStart(frame);
        // The view looks along +Z: the drawn gun's points, turned into world offsets from the eye.
        Vector3f min = new Vector3f(Float.MAX_VALUE);
        Vector3f max = new Vector3f(-Float.MAX_VALUE);
        for (Vector3f point : gunParts(frame).get(0).points()) {
            // Facing +Z at yaw 0, view +X (right) is world -X and view -Z (forward) is world +Z,
            // so both signs flip.
            Vector3f world = new Vector3f(-point.x, point.y, -point.z);
            min.min(world);
            max.max(world);
        }
        // The tail must lie inside the drawn gun's bounding box, with 0.01 of slack on each side.
        assertTrue(start.x > min.x - 0.01F && start.y > min.y - 0.01F && start.z > min.z - 0.01F
            && start.x < max.x + 0.01F && start.y < max.y + 0.01F && start.z < max.z + 0.01F, start + " outside " + min + max);
        // In first person the tail is moved off the server's muzzle onto the drawn gun, so the two
        // must be more than 0.1 apart.
        assertTrue(start.distance(offset(shot.serverStart())) > 0.1F);

        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // One tick lets the camera change take effect before the next shot.
        mc.runTick();
        shot = shootAndDraw();
        // In third person the tracer starts where the server started it, within 0.001.
        assertTrue(tracerStart(shot.frame()).distance(offset(shot.serverStart())) < 1.0E-3F);
    }

    private record Shot(Vec3 serverStart, GameRenderer.Frame frame) {
    }

    /**
     * Fires one round, looks straight ahead again and draws a frame; returns where the server started its tracer and
     * the frame. A tracer lives about 0.13 s of wall-clock time here, so if a stalled machine let it expire before the
     * frame, the round is fired again, after a fresh trigger press and once the muzzle the failed frame drew is stale.
     */
    private Shot shootAndDraw() throws InterruptedException {
        for (int attempt = 1; ; attempt++) {
            // Only payloads sent after this index belong to this attempt's shot.
            int before = LocalPlayChannels.SENT.size();
            mc.press(mc.options.keyAttack, 1);
            mc.runTick();
            // Back to the block centre at yaw and pitch 0, so recoil cannot turn the view away
            // from +Z.
            mc.teleport(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
            Vec3 serverStart = LocalPlayChannels.SENT.subList(before, LocalPlayChannels.SENT.size()).stream()
                .filter(sent -> sent.payload() instanceof TracerPayload).map(sent -> ((TracerPayload) sent.payload()).start())
                .findFirst().orElseThrow();
            GameRenderer.Frame frame = TestGame.frame(mc);
            // The fifth attempt returns what it drew, so the caller's assertions report the
            // failure instead of looping forever.
            if (attempt == 5 || frame.level().submits().stream().anyMatch(submit -> submit.name().startsWith("lines"))) {
                return new Shot(serverStart, frame);
            }
            // Ticks without the press release the trigger, and the 300 ms wait outlasts the 0.13 s
            // tracer drawn by the failed frame.
            for (int tick = 0; tick < 3; tick++) {
                mc.runTick();
            }
            Thread.sleep(300L);
        }
    }

    private Vector3f offset(Vec3 world) {
        Vec3 eye = mc.getMainCamera().position();
        return new Vector3f((float) (world.x - eye.x), (float) (world.y - eye.y), (float) (world.z - eye.z));
    }

    /** The tail of the newest tracer line (drawn relative to the camera). */
    private static Vector3f tracerStart(GameRenderer.Frame frame) {
        List<Vector3f> points = frame.level().submits().stream().filter(submit -> submit.name().startsWith("lines"))
            .findFirst().orElseThrow().points();
        // Needs at least two points; a shorter list throws.
        return points.get(points.size() - 2);
    }

    private static List<Submit> gunParts(GameRenderer.Frame frame) {
        // Gun parts are told apart from hand parts by the ak47 texture in their name.
        return frame.hand().submits().stream().filter(submit -> submit.name().endsWith("textures/cs2/ak47.png")).toList();
    }

    private static long hands(GameRenderer.Frame frame) {
        // Each drawn hand counts as one submit of kind "part".
        return frame.hand().submits().stream().filter(submit -> submit.kind().equals("part")).count();
    }
}
