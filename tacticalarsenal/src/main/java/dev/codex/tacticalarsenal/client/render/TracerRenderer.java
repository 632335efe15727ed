/*
 * Draws bullet tracers on the client from tracer packets sent by the server. Each packet becomes
 * an entry in a bounded deque. On every frame's extraction pass, each entry is sampled into a line
 * segment whose head moves along the path at its style's speed with a fixed-length tail behind it,
 * and then it fades out. Entries that are finished are removed, and an immutable snapshot is
 * stored in the level render state. The submit pass later draws that snapshot as two line passes,
 * a wide glow and then a narrow core. The deque is locked on every access, and initialize must run
 * once before any of this happens.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.codex.tacticalarsenal.client.GunClientController;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.TracerStyle;
import dev.codex.tacticalarsenal.network.TracerPayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TracerRenderer {
    /**
     * When the deque holds this many tracers, the oldest ones are dropped before a new one is
     * added.
     */
    private static final int MAX_ACTIVE_TRACERS = 256;

    /**
     * Field order follows TracerRenderProfile: speed in world units per second, tail length,
     * initial head distance, fade seconds, glow and core widths, glow and core RGB with an empty
     * alpha byte, and glow and core opacity. withAlpha supplies the alpha byte later.
     */
    private static final TracerRenderProfile PISTOL_PROFILE = new TracerRenderProfile(
            343.0D, 17.15D, 2.5D, 0.065D, 3.0F, 1.15F,
            0x00F7D55E, 0x00FFF5DB, 0.46F, 0.98F);
    private static final TracerRenderProfile SMG_PROFILE = new TracerRenderProfile(
            410.0D, 13.0D, 2.5D, 0.070D, 2.8F, 1.05F,
            0x00E5AC70, 0x00FFE1A4, 0.46F, 0.98F);
    private static final TracerRenderProfile ASSAULT_RIFLE_PROFILE = new TracerRenderProfile(
            390.5D, 22.86D, 3.0D, 0.090D, 3.6F, 1.35F,
            0x00F7D55E, 0x00FFF5DB, 0.48F, 0.98F);
    private static final TracerRenderProfile ASSAULT_RIFLE_AUG_PROFILE = new TracerRenderProfile(
            430.0D, 18.0D, 3.0D, 0.085D, 3.2F, 1.20F,
            0x00E5AC70, 0x00FFE0A5, 0.48F, 0.98F);
    private static final TracerRenderProfile SNIPER_RIFLE_PROFILE = new TracerRenderProfile(
            571.5D, 17.15D, 4.0D, 0.100D, 5.0F, 1.90F,
            0x00F7BC5E, 0x00FFF5DB, 0.56F, 1.00F);
    private static final TracerRenderProfile SSG_SNIPER_PROFILE = new TracerRenderProfile(
            571.5D, 17.15D, 3.5D, 0.100D, 4.2F, 1.55F,
            0x00F7BC5E, 0x00FFF0C9, 0.52F, 0.99F);
    private static final TracerRenderProfile SCAR_SNIPER_PROFILE = new TracerRenderProfile(
            571.5D, 17.15D, 3.8D, 0.100D, 4.6F, 1.70F,
            0x00F7BC5E, 0x00FFF2D2, 0.54F, 0.99F);
    private static final TracerRenderProfile MACHINE_GUN_PROFILE = new TracerRenderProfile(
            360.0D, 12.0D, 3.0D, 0.110D, 4.8F, 1.80F,
            0x00FFD13A, 0x00FFF4A3, 0.54F, 0.98F);
    private static final TracerRenderProfile SHOTGUN_PROFILE = new TracerRenderProfile(
            466.7D, 17.15D, 3.0D, 0.075D, 4.0F, 1.50F,
            0x00F7865D, 0x00FFECDB, 0.50F, 0.98F);

    /**
     * Carries the per-frame segment list from extract to submit through the level render state, so
     * submit never touches ACTIVE.
     */
    private static final RenderStateDataKey<List<TracerSegment>> RENDER_DATA = RenderStateDataKey.create(() -> "tactical_arsenal tracers");
    /**
     * Kept in arrival order, so removeFirst always evicts the oldest tracer.
     */
    private static final Deque<ActiveTracer> ACTIVE = new ArrayDeque<>();

    private TracerRenderer() {
    }

    /**
     * Both join and disconnect clear all state, so tracers and cached muzzle positions from a
     * previous session never carry over.
     */
    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(TracerPayload.TYPE, (payload, context) -> accept(payload));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> clear());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        LevelExtractionEvents.END_EXTRACTION.register(TracerRenderer::extract);
        LevelRenderEvents.COLLECT_SUBMITS.register(TracerRenderer::submit);
    }

    /**
     * Packets with non-finite points are ignored, as are near-degenerate paths whose squared
     * length is below 1e-6 (length below 0.001). The timestamp is taken here, so a tracer's age
     * counts from arrival on the client, not from when it was fired.
     */
    private static void accept(TracerPayload payload) {
        Vec3 start = payload.start();
        Vec3 end = payload.end();
        if (!finite(start) || !finite(end) || start.distanceToSqr(end) < 1.0E-6D) {
            return;
        }
        synchronized (ACTIVE) {
            while (ACTIVE.size() >= MAX_ACTIVE_TRACERS) {
                ACTIVE.removeFirst();
            }
            ACTIVE.addLast(new ActiveTracer(start, end, payload.style(), payload.shooterEntityId(),
                    payload.weaponId(), payload.patternIndex(), System.nanoTime()));
        }
    }

    private static void clear() {
        synchronized (ACTIVE) {
            ACTIVE.clear();
        }
        MuzzlePositionTracker.clear();
    }

    /**
     * Builds one MuzzleFrame for all tracers in this frame. The player, camera type, partial tick
     * and camera-motion matrix are computed once here instead of once per tracer.
     */
    private static void extract(LevelExtractionContext context) {
        long now = System.nanoTime();
        CameraRenderState cameraState = context.levelState().cameraRenderState;
        Minecraft minecraft = Minecraft.getInstance();
        MuzzleFrame muzzleFrame = new MuzzleFrame(minecraft.player, minecraft.options.getCameraType().isFirstPerson(),
                context.camera().getCameraEntityPartialTicks(context.deltaTracker()), cameraState,
                cameraMotion(cameraState));
        List<TracerSegment> snapshot = new ArrayList<>();
        synchronized (ACTIVE) {
            Iterator<ActiveTracer> iterator = ACTIVE.iterator();
            while (iterator.hasNext()) {
                ActiveTracer tracer = iterator.next();
                TracerSegment segment = tracer.sample(now, muzzleFrame);
                // sample returns null when a tracer has expired or cannot be drawn, and the
                // iterator removes it in place while the lock is held.
                if (segment == null) {
                    iterator.remove();
                } else {
                    snapshot.add(segment);
                }
            }
        }
        // The copy is immutable, so submit can read it on the render path without locking.
        context.levelState().setData(RENDER_DATA, List.copyOf(snapshot));
    }

    /**
     * Glow is submitted before core, and every profile has a wider glow than core, so the bright
     * core line sits over the soft halo. Alpha is segment opacity times pass opacity. For example,
     * a pistol segment at opacity 0.5 gets a glow alpha of 0.5 × 0.46 × 255 = 58.65, truncated to
     * 58.
     */
    private static void submit(LevelRenderContext context) {
        List<TracerSegment> segments = context.levelState().getDataOrDefault(RENDER_DATA, List.of());
        if (segments.isEmpty()) {
            return;
        }
        Vec3 camera = context.levelState().cameraRenderState.pos;
        PoseStack poses = context.poseStack();
        context.submitNodeCollector().submitCustomGeometry(poses, RenderTypes.linesTranslucent(), (pose, buffer) -> {
            for (TracerSegment segment : segments) {
                TracerRenderProfile profile = profile(segment.style);
                int color = withAlpha(profile.glowRgb, segment.opacity * profile.glowOpacity);
                writeLine(pose, buffer, segment.start, segment.end, camera, color, profile.glowWidth);
            }
        });
        context.submitNodeCollector().submitCustomGeometry(poses, RenderTypes.linesTranslucent(), (pose, buffer) -> {
            for (TracerSegment segment : segments) {
                TracerRenderProfile profile = profile(segment.style);
                int color = withAlpha(profile.coreRgb, segment.opacity * profile.coreOpacity);
                writeLine(pose, buffer, segment.start, segment.end, camera, color, profile.coreWidth);
            }
        });
    }

    /**
     * Start points are tried in priority order. First, for the local player in first person
     * holding the same weapon id: a point ahead of the camera when the scope overlay hides the
     * viewmodel, otherwise the viewmodel muzzle mapped into world space. Next comes the
     * third-person muzzle tracker, and last the start point the server sent.
     */
    private static Vec3 resolveMuzzle(ActiveTracer tracer, MuzzleFrame frame) {
        LocalPlayer player = frame.player;
        if (player != null
                && frame.firstPerson
                && tracer.shooterEntityId == player.getId()
                && player.getMainHandItem().getItem() instanceof GunItem gun
                && gun.definition().id().equals(tracer.weaponId)) {
            if (gun.definition().hideViewmodelWhenZoomed()
                    && GunClientController.isScopeOverlayActive(frame.partialTick)) {
                Vec3 scopedStart = scopedFirstPersonStart(tracer, frame);
                if (scopedStart != null) {
                    return scopedStart;
                }
            }
            Vector3f gunPoint = GunViewmodelRenderer.firstPersonMuzzle(player, gun, tracer.patternIndex, frame.partialTick);
            if (gunPoint != null) {
                Vec3 worldPoint = firstPersonWorldPoint(gunPoint, frame);
                if (worldPoint != null) {
                    return worldPoint;
                }
            }
        }
        Vec3 thirdPerson = MuzzlePositionTracker.resolve(tracer.shooterEntityId, tracer.weaponId, tracer.patternIndex);
        return thirdPerson == null ? tracer.serverStart : thirdPerson;
    }

    /**
     * Starts the tracer 0.35 units in front of the camera on the straight line toward the impact
     * point. For an end 10 units away, the path is scaled by 0.035, which gives exactly 0.35. It
     * returns null for a missing camera or a zero-length path, so the caller falls back.
     */
    private static Vec3 scopedFirstPersonStart(ActiveTracer tracer, MuzzleFrame frame) {
        CameraRenderState camera = frame.cameraState;
        if (camera == null || camera.pos == null) {
            return null;
        }
        Vec3 path = tracer.end.subtract(camera.pos);
        double length = path.length();
        if (!Double.isFinite(length) || length < 1.0E-6D) {
            return null;
        }
        Vec3 start = camera.pos.add(path.scale(0.35D / length));
        return finite(start) ? start : null;
    }

    // Maps a viewmodel-space point into world space, correcting for the HUD field of view.
    private static Vec3 firstPersonWorldPoint(Vector3f gunPoint, MuzzleFrame frame) {
        CameraRenderState camera = frame.cameraState;
        if (camera == null || camera.pos == null || camera.projectionMatrix == null || camera.viewRotationMatrix == null) {
            return null;
        }
        // Camera shake and bob are applied first, because the viewmodel point is in the bobbed
        // hand space.
        Vector3f hudPoint = frame.cameraMotion.transformPosition(gunPoint, new Vector3f());
        // For a perspective matrix, m11 is 1/tan(worldFov/2), so fovScale works out to
        // tan(worldFov/2)/tan(hudFov/2). Equal FOVs give 1. A wider world FOV spreads x and y
        // outward to match where the hand appears on screen.
        double hudTangent = Math.tan(Math.toRadians(camera.hudFov) * 0.5D);
        double denominator = camera.projectionMatrix.m11() * hudTangent;
        if (!Double.isFinite(denominator) || Math.abs(denominator) < 1.0E-6D) {
            return null;
        }
        float fovScale = (float) (1.0D / denominator);
        if (!Float.isFinite(fovScale) || fovScale <= 0.0F) {
            return null;
        }
        hudPoint.x *= fovScale;
        hudPoint.y *= fovScale;
        // Camera motion is undone after rescaling, and then the inverse view rotation turns the
        // camera-relative point into a world offset from the camera position.
        Matrix4f inverseCameraMotion = new Matrix4f(frame.cameraMotion).invert();
        Vector3f cameraPoint = inverseCameraMotion.transformPosition(hudPoint, new Vector3f());
        Vector3f worldOffset = new Matrix4f(camera.viewRotationMatrix).invert().transformPosition(cameraPoint, new Vector3f());
        if (!Float.isFinite(worldOffset.x) || !Float.isFinite(worldOffset.y) || !Float.isFinite(worldOffset.z)) {
            return null;
        }
        return camera.pos.add(worldOffset.x, worldOffset.y, worldOffset.z);
    }

    // Rebuilds the camera's death/hurt tilt and view-bob transform for the current frame.
    private static Matrix4f cameraMotion(CameraRenderState camera) {
        // With no camera or entity state, the identity matrix is returned, so no motion is
        // applied.
        PoseStack poses = new PoseStack();
        if (camera == null || camera.entityRenderState == null) {
            return new Matrix4f();
        }
        CameraEntityRenderState entity = camera.entityRenderState;
        if (entity.isLiving) {
            if (entity.isDeadOrDying) {
                // Death roll grows with deathTime, capped at 20. At 0 it is 40 − 8000/200 = 0°,
                // and at 20 it is 40 − 8000/220 ≈ 3.64°.
                float death = Math.min(entity.deathTime, 20.0F);
                poses.mulPose(Axis.ZP.rotationDegrees(40.0F - 8000.0F / (death + 200.0F)));
            }
            if (entity.hurtTime >= 0.0F && entity.hurtDuration > 0) {
                // The hurt fraction is raised to the fourth power and passed through sin(x·π),
                // giving a quick pulse. The yaw rotations on either side make the roll lean toward
                // hurtDir, scaled by the damage-tilt option.
                float hurt = entity.hurtTime / entity.hurtDuration;
                hurt *= hurt;
                hurt *= hurt;
                hurt = Mth.sin(hurt * (float) Math.PI);
                float direction = entity.hurtDir;
                poses.mulPose(Axis.YP.rotationDegrees(-direction));
                double strength = Minecraft.getInstance().options.damageTiltStrength().get();
                poses.mulPose(Axis.ZP.rotationDegrees((float) (-hurt * 14.0D * strength)));
                poses.mulPose(Axis.YP.rotationDegrees(direction));
            }
        }
        // View bob translates the camera sideways and down, then rolls and pitches it, using the
        // interpolated walk distance and bob amount, only when the bob option is on.
        if (entity.isPlayer && Minecraft.getInstance().options.bobView().get()) {
            float walk = entity.backwardsInterpolatedWalkDistance;
            float bob = entity.bob;
            float walkSin = Mth.sin(walk * (float) Math.PI);
            float walkCos = Mth.cos(walk * (float) Math.PI);
            poses.translate(walkSin * bob * 0.5F, -Math.abs(walkCos * bob), 0.0F);
            poses.mulPose(Axis.ZP.rotationDegrees(walkSin * bob * 3.0F));
            poses.mulPose(Axis.XP.rotationDegrees(Math.abs(Mth.cos(walk * (float) Math.PI - 0.2F) * bob) * 5.0F));
        }
        return new Matrix4f(poses.last().pose());
    }

    /**
     * The switch covers every TracerStyle case with no default, so a new style will not compile
     * until a profile is mapped.
     */
    private static TracerRenderProfile profile(TracerStyle style) {
        return switch (style) {
            case PISTOL -> PISTOL_PROFILE;
            case SMG -> SMG_PROFILE;
            case ASSAULT_RIFLE -> ASSAULT_RIFLE_PROFILE;
            case ASSAULT_RIFLE_AUG -> ASSAULT_RIFLE_AUG_PROFILE;
            case SNIPER_RIFLE -> SNIPER_RIFLE_PROFILE;
            case SSG_SNIPER -> SSG_SNIPER_PROFILE;
            case SCAR_SNIPER -> SCAR_SNIPER_PROFILE;
            case MACHINE_GUN -> MACHINE_GUN_PROFILE;
            case SHOTGUN -> SHOTGUN_PROFILE;
        };
    }

    /**
     * Positions are written relative to the camera to keep float precision far from the origin.
     * Both vertices share the unnormalized line direction as their normal, which the line render
     * type uses to expand width on screen.
     */
    private static void writeLine(PoseStack.Pose pose, VertexConsumer buffer, Vec3 start, Vec3 end,
                                  Vec3 camera, int color, float width) {
        float dx = (float) (end.x - start.x);
        float dy = (float) (end.y - start.y);
        float dz = (float) (end.z - start.z);
        float startX = (float) (start.x - camera.x);
        float startY = (float) (start.y - camera.y);
        float startZ = (float) (start.z - camera.z);
        float endX = (float) (end.x - camera.x);
        float endY = (float) (end.y - camera.y);
        float endZ = (float) (end.z - camera.z);
        buffer.addVertex(pose, startX, startY, startZ).setNormal(pose, dx, dy, dz).setColor(color).setLineWidth(width);
        buffer.addVertex(pose, endX, endY, endZ).setNormal(pose, dx, dy, dz).setColor(color).setLineWidth(width);
    }

    /**
     * Opacity is truncated to 0–255 and placed in the top byte. The RGB argument must have an
     * empty alpha byte, as every profile constant does, or the two would mix.
     */
    private static int withAlpha(int rgb, float opacity) {
        int alpha = Mth.clamp((int) (opacity * 255.0F), 0, 255);
        return (alpha << 24) | rgb;
    }

    private static boolean finite(Vec3 point) {
        return Double.isFinite(point.x) && Double.isFinite(point.y) && Double.isFinite(point.z);
    }

    private record TracerSegment(Vec3 start, Vec3 end, float opacity, TracerStyle style) {
    }

    private record TracerRenderProfile(double speed, double tailLength, double initialHead, double fadeSeconds,
                                       float glowWidth, float coreWidth, int glowRgb, int coreRgb,
                                       float glowOpacity, float coreOpacity) {
    }

    private record MuzzleFrame(LocalPlayer player, boolean firstPerson, float partialTick,
                               CameraRenderState cameraState, Matrix4f cameraMotion) {
    }

    /**
     * Holds one tracer's packet data. resolvedStart is filled on the first sample and then reused,
     * so the tracer stays anchored where the muzzle was on that frame even if the player moves
     * afterward.
     */
    private static final class ActiveTracer {
        private final Vec3 serverStart;
        private final Vec3 end;
        private final TracerStyle style;
        private final int shooterEntityId;
        private final String weaponId;
        private final int patternIndex;
        private final long bornNanos;
        private Vec3 resolvedStart;

        private ActiveTracer(Vec3 serverStart, Vec3 end, TracerStyle style, int shooterEntityId,
                             String weaponId, int patternIndex, long bornNanos) {
            this.serverStart = serverStart;
            this.end = end;
            this.style = style;
            this.shooterEntityId = shooterEntityId;
            this.weaponId = weaponId;
            this.patternIndex = patternIndex;
            this.bornNanos = bornNanos;
        }

        private TracerSegment sample(long nowNanos, MuzzleFrame frame) {
            if (resolvedStart == null) {
                resolvedStart = resolveMuzzle(this, frame);
                Vec3 originalPath = end.subtract(serverStart);
                Vec3 resolvedPath = end.subtract(resolvedStart);
                // If the resolved start lies past the impact point relative to the server's
                // direction, the dot product is ≤ 0. The tracer is dropped instead of being drawn
                // backward. This check runs only on the first sample.
                if (resolvedPath.dot(originalPath) <= 0.0D) {
                    return null;
                }
            }
            double ageSeconds = Math.max(0.0D, (nowNanos - bornNanos) / 1_000_000_000.0D);
            Vec3 path = end.subtract(resolvedStart);
            double length = path.length();
            if (length < 0.001D) {
                return null;
            }
            TracerRenderProfile profile = profile(style);
            // This is the time for the head to cross from initialHead to the end. For a 50-unit
            // pistol shot it is (50 − 2.5)/343 ≈ 0.1385 s. Adding the 0.065 s fade, the tracer
            // expires after about 0.2035 s.
            double travelSeconds = Math.max(0.0D, (length - profile.initialHead) / profile.speed);
            if (ageSeconds > travelSeconds + profile.fadeSeconds) {
                return null;
            }
            // The head starts initialHead units out and is capped at the path length. The tail
            // trails by tailLength but never goes behind the start, so short or early tracers are
            // shorter than the full tail.
            double headDistance = Math.min(length, profile.initialHead + ageSeconds * profile.speed);
            double tailDistance = Math.max(0.0D, headDistance - profile.tailLength);
            // Opacity is fully opaque while the head is travelling. After the head arrives it
            // falls linearly to 0 over fadeSeconds, while the segment stays parked at the end.
            float opacity = ageSeconds <= travelSeconds
                    ? 1.0F
                    : Mth.clamp((float) (1.0D - ((ageSeconds - travelSeconds) / profile.fadeSeconds)), 0.0F, 1.0F);
            Vec3 direction = path.scale(1.0D / length);
            return new TracerSegment(
                    resolvedStart.add(direction.scale(tailDistance)),
                    resolvedStart.add(direction.scale(headDistance)),
                    opacity, style);
        }
    }
}
