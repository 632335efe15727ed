/*
 * Loads knife animation clips from one binary client resource on every resource reload and serves
 * sampled poses through static lookups by clip id. onResourceManagerReload parses the stream with
 * read, which checks the header, each clip's metadata, two hand binding transforms and interleaved
 * per-frame track data, then swaps the whole clip map in a single volatile write. Any parse
 * failure or missing resource leaves an empty map. Lookups of an unknown id fall back to the
 * identity pose, identity bindings or the caller's fallback duration.
 */
package dev.codex.tacticalarsenal.client.animation;

import dev.codex.tacticalarsenal.TacticalArsenal;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * CS2 knife animation clips loaded from a TKA2 client resource. Clips are
 * sampled per frame with linear translation and slerped rotation.
 */
public final class KnifeAnimationLibrary implements SimpleSynchronousResourceReloadListener {
    /**
     * Each track's bit is its flag in a clip's track mask, and declaration order is the order
     * packed tracks appear within each frame.
     */
    public enum Track {
        BODY(1),
        BLADE(1 << 1),
        REAR(1 << 2),
        LOCK(1 << 3),
        HAND_L(1 << 4),
        HAND_R(1 << 5);

        private final int bit;

        Track(int bit) {
            this.bit = bit;
        }
    }

    public record Transform(Vector3fc translation, Quaternionfc rotation) {
    }

    public record Pose(
            Transform body,
            Transform blade,
            Transform rear,
            Transform lock,
            Transform handL,
            Transform handR
    ) {
        public Transform track(Track track) {
            return switch (track) {
                case BODY -> body;
                case BLADE -> blade;
                case REAR -> rear;
                case LOCK -> lock;
                case HAND_L -> handL;
                case HAND_R -> handR;
            };
        }

        /** Blends every track toward the identity transform by the given amount. */
        public Pose blendToIdentity(float rawAmount) {
            // Amount 0 returns this pose and 1 returns the shared identity pose without
            // allocating; at 0.25 each translation is scaled by 0.75 and each rotation slerps a
            // quarter of the way to identity.
            float amount = clamp(rawAmount, 0.0f, 1.0f);
            if (amount <= 0.0f) return this;
            if (amount >= 1.0f) return IDENTITY_POSE;
            return new Pose(
                    blendTransform(body, amount),
                    blendTransform(blade, amount),
                    blendTransform(rear, amount),
                    blendTransform(lock, amount),
                    blendTransform(handL, amount),
                    blendTransform(handR, amount));
        }
    }

    public record Bindings(Transform handL, Transform handR) {
    }

    /**
     * Must be called once during client setup; until the first resource reload runs, clips is
     * empty and every lookup falls back.
     */
    public static void initialize() {
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(INSTANCE);
    }

    public static boolean hasClip(String clipId) {
        return INSTANCE.clips.containsKey(clipId);
    }

    public static float durationSeconds(String clipId, float fallback) {
        Clip clip = INSTANCE.clips.get(clipId);
        return clip == null ? fallback : clip.durationSeconds;
    }

    public static Pose sample(String clipId, float elapsedSeconds) {
        Clip clip = INSTANCE.clips.get(clipId);
        return clip == null ? IDENTITY_POSE : clip.sample(elapsedSeconds);
    }

    public static Bindings bindings(String clipId) {
        Clip clip = INSTANCE.clips.get(clipId);
        return clip == null ? IDENTITY_BINDINGS : clip.bindings;
    }

    private static final KnifeAnimationLibrary INSTANCE = new KnifeAnimationLibrary();
    private static final Identifier RESOURCE = TacticalArsenal.id("cs2_animations/knife_animations.tka");
    /**
     * Compared with the first big-endian int of the stream.
     */
    private static final int TKA2_MAGIC = 0x54_4B_41_32;
    /**
     * Three translation floats x, y, z, then a quaternion x, y, z, w; an identity transform is
     * therefore 0,0,0,0,0,0,1.
     */
    private static final int VALUES_PER_TRANSFORM = 7;
    /**
     * These caps bound allocation: at most 6 tracks × 2000 frames × 7 floats = 84000 floats per
     * clip.
     */
    private static final int MAX_CLIPS = 64;
    private static final int MAX_FRAMES = 2000;
    // One bit per Track constant.
    private static final int ALL_TRACK_BITS = 0b111111;
    private static final Transform IDENTITY_TRANSFORM = new Transform(new Vector3f(), new Quaternionf());
    private static final Pose IDENTITY_POSE = new Pose(
            IDENTITY_TRANSFORM,
            IDENTITY_TRANSFORM,
            IDENTITY_TRANSFORM,
            IDENTITY_TRANSFORM,
            IDENTITY_TRANSFORM,
            IDENTITY_TRANSFORM);
    private static final Bindings IDENTITY_BINDINGS = new Bindings(IDENTITY_TRANSFORM, IDENTITY_TRANSFORM);
    /**
     * Replaced wholesale by each reload and only ever holds an immutable map, so readers on other
     * threads see either the old map or the fully built new one.
     */
    private volatile Map<String, Clip> clips = Map.of();

    private KnifeAnimationLibrary() {
    }

    @Override
    public Identifier getFabricId() {
        return TacticalArsenal.id("knife_animations");
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        Resource resource = resourceManager.getResource(RESOURCE).orElse(null);
        if (resource == null) {
            clips = Map.of();
            TacticalArsenal.LOGGER.warn("CS2 knife animation resource {} is missing", RESOURCE);
            return;
        }
        try (InputStream input = resource.open()) {
            Map<String, Clip> loaded = read(input);
            // Published only after the whole stream has parsed, so a partial read never becomes
            // visible.
            clips = Map.copyOf(loaded);
            TacticalArsenal.LOGGER.info("Loaded {} exact CS2 knife animation clips", loaded.size());
        } catch (IOException | RuntimeException exception) {
            clips = Map.of();
            TacticalArsenal.LOGGER.warn(
                    "Could not load CS2 knife animation resource {}; static poses will be used", RESOURCE, exception);
        }
    }

    private static Map<String, Clip> read(InputStream rawInput) throws IOException {
        DataInputStream input = new DataInputStream(new BufferedInputStream(rawInput));
        // DataInputStream reads every int and float big-endian.
        if (input.readInt() != TKA2_MAGIC) {
            throw new IOException("Invalid TKA2 magic");
        }
        int clipCount = input.readInt();
        if (clipCount <= 0 || clipCount > MAX_CLIPS) {
            throw new IOException("Invalid TKA2 clip count " + clipCount);
        }
        Map<String, Clip> loaded = new LinkedHashMap<>();
        for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
            // Each clip record starts with a one-byte id length (1–255) followed by that many
            // ASCII bytes.
            int idLength = input.readUnsignedByte();
            if (idLength == 0) throw new IOException("Empty TKA2 clip id");
            byte[] encodedId = input.readNBytes(idLength);
            if (encodedId.length != idLength) throw new IOException("Truncated TKA2 clip id");
            String clipId = new String(encodedId, StandardCharsets.US_ASCII);
            float durationSeconds = input.readFloat();
            int frameCount = input.readInt();
            int trackMask = input.readUnsignedByte();
            // Duration must be finite and in the range (0, 60] seconds.
            if (!Float.isFinite(durationSeconds) || durationSeconds <= 0.0f 
                    || durationSeconds > 60.0f) {
                throw new IOException("Invalid duration for " + clipId);
            }
            if (frameCount <= 0 || frameCount > MAX_FRAMES) {
                throw new IOException("Invalid frame count for " + clipId);
            }
            // The mask must name at least one track and use only the six Track bits; a mask of
            // 0x40 is rejected.
            if (trackMask == 0 || (trackMask & ~ALL_TRACK_BITS) != 0) {
                throw new IOException("Invalid track mask for " + clipId);
            }
            // Two hand binding transforms follow the mask, before any frame data.
            Bindings bindings = new Bindings(
                    readTransform(input, clipId, "hand_l binding"),
                    readTransform(input, clipId, "hand_r binding"));
            // Arrays are allocated only for tracks present in the mask; sampling treats absent
            // tracks as identity.
            EnumMap<Track, float[]> tracks = new EnumMap<>(Track.class);
            for (Track track : Track.values()) {
                if ((trackMask & track.bit) != 0) {
                    tracks.put(track, new float[Math.multiplyExact(frameCount, VALUES_PER_TRANSFORM)]);
                }
            }
            // Frames are interleaved: with mask 0b010011 (BODY, BLADE, HAND_L), each frame holds
            // 21 floats, 7 for each present track.
            for (int frame = 0; frame < frameCount; frame++) {
                // One raw frame carries every packed track in Track.values() order.
                for (Track track : Track.values()) {
                    float[] values = tracks.get(track);
                    if (values == null) continue;
                    int offset = frame * VALUES_PER_TRANSFORM;
                    for (int component = 0; component < VALUES_PER_TRANSFORM; component++) {
                        float value = input.readFloat();
                        if (!Float.isFinite(value)) throw new IOException("Non-finite transform in " + clipId);
                        values[offset + component] = value;
                    }
                    // Stored quaternions only need a squared length within 0.02 of 1; they stay
                    // unnormalized in the array, and sampling normalizes after slerp.
                    float lengthSquared = values[offset + 3] * values[offset + 3]
                            + values[offset + 4] * values[offset + 4]
                            + values[offset + 5] * values[offset + 5]
                            + values[offset + 6] * values[offset + 6];
                    if (lengthSquared < 0.98f || lengthSquared > 1.02f) {
                        throw new IOException("Non-unit quaternion in " + clipId);
                    }
                }
            }
            // The first frame of every present track must be the identity transform.
            for (Map.Entry<Track, float[]> entry : tracks.entrySet()) {
                validateIdentityFrame(clipId, entry.getKey(), entry.getValue());
            }
            Clip previous = loaded.put(clipId, new Clip(durationSeconds, frameCount, Map.copyOf(tracks), bindings));
            // put has already replaced the earlier clip, but the exception discards the whole map,
            // so duplicates never load.
            if (previous != null) throw new IOException("Duplicate TKA2 clip " + clipId);
        }
        // Extra bytes after the last clip fail the load.
        if (input.read() != -1) throw new IOException("Trailing TKA2 data");
        return loaded;
    }

    private static Transform readTransform(DataInputStream input, String clipId, String label) throws IOException {
        float[] values = new float[VALUES_PER_TRANSFORM];
        for (int component = 0; component < VALUES_PER_TRANSFORM; component++) {
            values[component] = input.readFloat();
            if (!Float.isFinite(values[component])) throw new IOException("Non-finite " + label + " in " + clipId);
        }
        float lengthSquared = values[3] * values[3]
                + values[4] * values[4]
                + values[5] * values[5]
                + values[6] * values[6];
        if (lengthSquared < 0.98f || lengthSquared > 1.02f) {
            throw new IOException("Non-unit " + label + " quaternion in " + clipId);
        }
        // Unlike frame data, binding rotations are normalized as they are read.
        return new Transform(
                new Vector3f(values[0], values[1], values[2]),
                new Quaternionf(values[3], values[4], values[5], values[6]).normalize());
    }

    private static void validateIdentityFrame(String clipId, Track track, float[] values) throws IOException {
        // Checks only frame 0 (indices 0–6), with a tolerance of 1e-4 per component.
        float[] identity = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        for (int component = 0; component < VALUES_PER_TRANSFORM; component++) {
            if (Math.abs(values[component] - identity[component]) > 1.0e-4f) {
                throw new IOException(clipId + "/" + track + " does not start at identity");
            }
        }
    }

    private static Transform blendTransform(Transform transform, float amount) {
        return new Transform(
                new Vector3f(transform.translation()).mul(1.0f - amount),
                new Quaternionf(transform.rotation()).slerp(new Quaternionf(), amount).normalize());
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static float lerp(float amount, float first, float second) {
        return first + (second - first) * amount;
    }

    private record Clip(float durationSeconds, int frameCount, Map<Track, float[]> tracks, Bindings bindings) {
        private Pose sample(float elapsedSeconds) {
            // Frame i sits at i × duration / frameCount. With duration 1.0 and 30 frames, t = 0.51
            // gives position 15.3, frames 15 and 16, amount 0.3. t = 1.0 gives 30, clamped to
            // frame 29 with amount 1, so the last frame is held.
            float clampedTime = clamp(elapsedSeconds, 0.0f, durationSeconds);
            float framePosition = clampedTime * frameCount / durationSeconds;
            int lowerFrame = Math.min((int) Math.floor(framePosition), frameCount - 1);
            int upperFrame = Math.min(lowerFrame + 1, frameCount - 1);
            float amount = clamp(framePosition - lowerFrame, 0.0f, 1.0f);
            return new Pose(
                    sampleTrack(Track.BODY, lowerFrame, upperFrame, amount),
                    sampleTrack(Track.BLADE, lowerFrame, upperFrame, amount),
                    sampleTrack(Track.REAR, lowerFrame, upperFrame, amount),
                    sampleTrack(Track.LOCK, lowerFrame, upperFrame, amount),
                    sampleTrack(Track.HAND_L, lowerFrame, upperFrame, amount),
                    sampleTrack(Track.HAND_R, lowerFrame, upperFrame, amount));
        }

        private Transform sampleTrack(Track track, int lowerFrame, int upperFrame, float amount) {
            float[] values = tracks.get(track);
            // Tracks missing from the clip's mask sample as identity.
            if (values == null) return IDENTITY_TRANSFORM;
            int lower = lowerFrame * VALUES_PER_TRANSFORM;
            int upper = upperFrame * VALUES_PER_TRANSFORM;
            Vector3f translation = new Vector3f(
                    lerp(amount, values[lower], values[upper]),
                    lerp(amount, values[lower + 1], values[upper + 1]),
                    lerp(amount, values[lower + 2], values[upper + 2]));
            // Rotation slerps between the two frames and is normalized, because stored quaternions
            // may be slightly off unit length.
            Quaternionf rotation = new Quaternionf(
                            values[lower + 3],
                            values[lower + 4],
                            values[lower + 5],
                            values[lower + 6])
                    .slerp(new Quaternionf(
                            values[upper + 3],
                            values[upper + 4],
                            values[upper + 5],
                            values[upper + 6]), amount)
                    .normalize();
            return new Transform(translation, rotation);
        }
    }
}
