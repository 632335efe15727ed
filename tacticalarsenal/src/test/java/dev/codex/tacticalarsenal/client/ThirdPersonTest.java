/*
 * Renders third-person frames on a joined client and checks what the renderer submits. The dual
 * pistols are drawn as two mesh halves, with arm yaw set by the holding mode. A combatant is drawn
 * with its helmet and kevlar meshes, and the ak47 mesh appears in the hotbar and on the ground
 * once dropped. Each test starts in the third-person back view, and afterwards the hand config is
 * reset to the default mode and 40%.
 */
package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.client.render.PlayerDualPistolLayer;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;
import dev.codex.tacticalarsenal.registry.ModCombatants;
import dev.codex.tacticalarsenal.registry.ModItems;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submit;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThirdPersonTest {
    private Minecraft mc;

    @BeforeEach
    void join() {
        mc = TestGame.join();
        // Third person, so the player's own model and its layers are drawn into the level.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    @AfterEach
    void leave() {
        TacticalArsenalClientConfig.apply(TacticalArsenalClientConfig.DEFAULT_HAND_RENDER_MODE, 40, false);
        TestGame.leave(mc);
    }

    @Test
    void dualPistolsAreDrawnAsTwoHalvesWithTheArmsPosedByHandMode() {
        TestGame.hold(mc, ModItems.byId("elite"));
        AvatarRenderer<?> renderer = mc.getEntityRenderDispatcher().getPlayerRenderer(mc.player);
        // The player renderer must carry the dual-pistol layer for the halves below to be drawn.
        assertTrue(renderer.layers().stream().anyMatch(PlayerDualPistolLayer.class::isInstance));

        // elite.tam's 96 triangles split 48 to each side of x = 0: each half is drawn once.
        List<Integer> drawn = elite(TestGame.frame(mc)).stream().map(Submit::vertices).toList();
        // 48 triangles written as quads of four vertices give 192. Exactly two such submits means
        // one for each half.
        assertEquals(2, drawn.stream().filter(vertices -> vertices == 192).count(), drawn.toString());
        // The 2.2.0-style hold turns the main (right) arm further in than the other.
        PlayerModel model = renderer.getModel();
        // Offsets from the head yaw: the right arm turns 0.3 one way, the left arm 0.14 the other.
        assertEquals(model.head.yRot - 0.3F, model.getArm(HumanoidArm.RIGHT).yRot, 1.0E-5F);
        assertEquals(model.head.yRot + 0.14F, model.getArm(HumanoidArm.LEFT).yRot, 1.0E-5F);

        // Switching to the two-handed mode changes both offsets to 0.1.
        TacticalArsenalClientConfig.apply(HandRenderMode.CS2_TWO_HANDED, 40, false);
        // A frame is drawn so the shared model picks up the new pose before it is read.
        TestGame.frame(mc);
        assertEquals(model.head.yRot - 0.1F, model.getArm(HumanoidArm.RIGHT).yRot, 1.0E-5F);
        assertEquals(model.head.yRot + 0.1F, model.getArm(HumanoidArm.LEFT).yRot, 1.0E-5F);
    }

    @Test
    void combatantIsDrawnWithItsArmorMeshes() {
        // Spawned on the server six blocks along z from the origin.
        ModCombatants.TEAM_NATURAL_TIER_1.spawn(mc.getSingleplayerServer().overworld(), new BlockPos(0, 0, 6),
            EntitySpawnReason.COMMAND);
        List<String> drawn = TestGame.frame(mc).level().submits().stream().map(Submit::name).toList();

        // The body is drawn with the zombie texture, while the helmet and kevlar come as solid
        // entity submits with their own textures.
        assertTrue(drawn.contains("entity_cutout_no_cull minecraft:textures/entity/zombie/zombie.png"), drawn.toString());
        assertTrue(drawn.contains("entity_solid tactical_arsenal:textures/cs2/cs_helmet.png"), drawn.toString());
        assertTrue(drawn.contains("entity_solid tactical_arsenal:textures/cs2/cs_kevlar.png"), drawn.toString());
    }

    @Test
    void aGunIsDrawnWithItsMeshInTheHotbarAndWhereItLiesOnceDropped() {
        TestGame.hold(mc, ModItems.byId("ak47"));
        // Exactly one ak47 mesh draw among the hotbar item icons.
        assertEquals(1, ak47(TestGame.frame(mc).gui().items()).size());

        // A one-tick drop-key press leaves the main hand empty.
        TestGame.press(mc, mc.options.keyDrop, 1);
        assertTrue(mc.player.getMainHandItem().isEmpty());
        ItemEntity dropped = mc.getSingleplayerServer().overworld().getEntitiesOfClass(ItemEntity.class,
            mc.player.getBoundingBox().inflate(4.0D), entity -> true).get(0);
        List<Submit> drawn = ak47(TestGame.frame(mc).level());
        assertEquals(1, drawn.size());
        // The mesh's points, from the eye, centre on the dropped item.
        Vector3f centre = new Vector3f();
        // Averages the submitted points, which are relative to the camera, so the dropped item's
        // position is turned into an offset from the camera as well.
        drawn.get(0).points().forEach(centre::add);
        centre.div(drawn.get(0).points().size());
        Vec3 fromEye = dropped.position().subtract(mc.getMainCamera().position());
        // The mesh centre must lie within half a block of the item.
        assertTrue(centre.distance((float) fromEye.x, (float) fromEye.y, (float) fromEye.z) < 0.5F, centre + " vs " + fromEye);
    }

    private static List<Submit> ak47(SubmitNodeCollector collector) {
        // Matches by texture suffix, so any submit that uses the ak47 texture counts.
        return collector.submits().stream().filter(submit -> submit.name().endsWith("cs2/ak47.png")).toList();
    }

    private static List<Submit> elite(GameRenderer.Frame frame) {
        return frame.level().submits().stream().filter(submit -> submit.name().endsWith("cs2/elite.png")).toList();
    }
}
