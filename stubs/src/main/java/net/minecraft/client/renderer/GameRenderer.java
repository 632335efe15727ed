// Stand-in for Minecraft's GameRenderer: one frame (level, entities, first-person hands, HUD and screen) into recorders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private static final float HUD_FOV = 70.0F;
    /**
     * The hands are drawn at this fixed full brightness; the game lights them by the light at the
     * player's position.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    /** What one frame submitted: the level (entities and mod draws), the first-person hands, and the GUI. */
    public record Frame(SubmitNodeCollector level, SubmitNodeCollector hand, GuiGraphicsExtractor gui) {
    }

    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft.getEntityRenderDispatcher());
    }

    public Frame render(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        SubmitNodeCollector level = new SubmitNodeCollector();
        SubmitNodeCollector hand = new SubmitNodeCollector();
        LocalPlayer player = minecraft.player;
        if (minecraft.level != null && player != null) {
            Camera camera = minecraft.getMainCamera();
            camera.setup(player, partialTick);
            EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
            dispatcher.prepare(camera);
            LevelRenderState levelState = extractLevel(camera, player);
            LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(
                    new LevelExtractionContext(levelState, camera, deltaTracker));
            boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
            Vec3 eye = camera.position();
            PoseStack poses = new PoseStack();
            // Only entities are submitted for the level; the game also draws terrain, sky,
            // particles and weather.
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (entity != player || !firstPerson) {
                    dispatcher.submit(entity, eye.x, eye.y, eye.z, partialTick, poses, level);
                }
            }
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(levelState, poses, level));
            if (firstPerson) {
                itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), hand, player, FULL_BRIGHT);
            }
        }
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
        if (player != null) {
            HudElementRegistry.extractAll(gui, deltaTracker);
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // Screens always get the mouse at 0,0 here; the game passes the real cursor position.
            screen.extractRenderState(gui, 0, 0, partialTick);
        }
        return new Frame(level, hand, gui);
    }

    /** The camera as the frame sees it: eye position, view rotation, projection, and the player's hurt state. */
    private LevelRenderState extractLevel(Camera camera, LocalPlayer player) {
        LevelRenderState state = new LevelRenderState();
        CameraRenderState cameraState = state.cameraRenderState;
        cameraState.pos = camera.position();
        // Yaw 0 looks along +Z and positive pitch looks down; the view matrix is the inverse of the camera's turn.
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.yRot()),
                -(float) Math.toRadians(camera.xRot()), 0.0F);
        cameraState.viewRotationMatrix = new Matrix4f().rotation(rotation.conjugate());
        cameraState.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(camera.fov()),
                (float) minecraft.guiWidth / minecraft.guiHeight, 0.05F, 1024.0F);
        cameraState.hudFov = HUD_FOV;
        CameraEntityRenderState entityState = cameraState.entityRenderState;
        entityState.isLiving = true;
        entityState.isPlayer = true;
        entityState.isDeadOrDying = player.isDeadOrDying();
        entityState.deathTime = player.deathTime;
        entityState.hurtTime = player.hurtTime;
        entityState.hurtDuration = 10;
        return state;
    }
}
