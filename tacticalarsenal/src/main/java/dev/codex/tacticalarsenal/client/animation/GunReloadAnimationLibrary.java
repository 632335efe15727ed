/*
 * Loads a binary file of reload animation clips every time client resources reload, and serves
 * those clips to the reload code by weapon id. Parsing is strict: the header, every id, flag byte,
 * track mask, frame count and transform is checked, and any error rejects the whole file. The map
 * of clips is then replaced in a single assignment. When the file is missing or invalid, the map
 * becomes empty, so clip and shellReload return null and hasClip returns false. Shell reloads are
 * stored as one cycle and repeated on demand into a longer clip.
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
import org.joml.Vector3f;

public final class GunReloadAnimationLibrary implements SimpleSynchronousResourceReloadListener {
        /**
         * The single instance registered as the reload listener; the static lookup methods read
         * its clips field.
         */
        private static final GunReloadAnimationLibrary INSTANCE = new GunReloadAnimationLibrary();
        private static final Identifier RESOURCE = TacticalArsenal.id("cs2_animations/gun_reload_animations.tgr");
        /**
         * Must equal the first big-endian int of the resource, otherwise the file is rejected.
         */
        private static final int TGR1_MAGIC = 0x54475231;
        /**
         * Flag bits in each clip header; validateHeader requires them to match the clip id suffix
         * exactly.
         */
        private static final int FLAG_EMPTY = 0x01;
        private static final int FLAG_SHELL_SINGLE_CYCLE = 0x02;
        private static final int ALL_FLAGS = FLAG_EMPTY | FLAG_SHELL_SINGLE_CYCLE;
        /**
         * Root and both hand tracks must exist in every clip; the magazine and action tracks are
         * optional.
         */
        private static final int REQUIRED_TRACK_BITS = Track.ROOT.bit | Track.LEFT_HAND.bit | Track.RIGHT_HAND.bit;
        private static final int MAX_CLIPS = 128;
        private static final int MAX_FRAMES_PER_CLIP = 4096;
        /**
         * Caps the sum of frameCount times track count over all clips in the file, not per clip.
         */
        private static final int MAX_TOTAL_TRACK_KEYFRAMES = 1_000_000;
        private static final int MAX_SHELL_REPEATS = 256;
        /**
         * Caps the per-track frame count of a generated multi-shell clip; it is checked before any
         * array is allocated.
         */
        private static final int MAX_GENERATED_TRACK_KEYFRAMES = 100_000;
        private static final float MAX_DURATION_SECONDS = 60.0F;
        private static final float MAX_ABS_TRANSLATION = 64.0F;
        /**
         * Tolerance that boundary frames must meet to count as the identity transform.
         */
        private static final float IDENTITY_EPSILON = 1.0e-4F;
        /**
         * Stored quaternions must have a squared length within 2% of one; they are normalized
         * after this check.
         */
        private static final float MIN_QUATERNION_LENGTH_SQUARED = 0.98F;
        private static final float MAX_QUATERNION_LENGTH_SQUARED = 1.02F;

        /**
         * Volatile and always replaced as a whole immutable map, so each lookup reads one
         * consistent snapshot while a reload is in progress.
         */
        private volatile Map<String, LoadedClip> clips = Map.of();

        private GunReloadAnimationLibrary() {
        }

        public static void initialize() {
                ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(INSTANCE);
        }

        /**
         * Looks up "<id>/reload_empty" or "<id>/reload" depending on empty. For example,
         * clip("m4", true) with only "m4/reload" loaded falls back to that normal clip; clip("m4",
         * false) has no fallback. Invalid ids and misses return null.
         */
        public static AnimationClip clip(String weaponId, boolean empty) {
                if (!validWeaponId(weaponId)) {
                        return null;
                }
                Map<String, LoadedClip> loaded = INSTANCE.clips;
                LoadedClip selected = loaded.get(weaponId + (empty ? "/reload_empty" : "/reload"));
                if (selected != null && !selected.isShellCycle() && selected.isEmptyReload() == empty) {
                        return selected.animation;
                }
                if (empty) {
                        LoadedClip normal = loaded.get(weaponId + "/reload");
                        if (normal != null && !normal.isEmptyReload() && !normal.isShellCycle()) {
                                return normal.animation;
                        }
                }
                return null;
        }

        /**
         * Also true when only a shell cycle exists, even though clip returns null for that weapon.
         */
        public static boolean hasClip(String weaponId) {
                if (!validWeaponId(weaponId)) {
                        return false;
                }
                Map<String, LoadedClip> loaded = INSTANCE.clips;
                return loaded.containsKey(weaponId + "/reload")
                        || loaded.containsKey(weaponId + "/reload_empty")
                        || loaded.containsKey(weaponId + "/reload_shell");
        }

        /**
         * Accepts 1 to 256 shells. One shell returns the stored cycle clip; larger counts build a
         * new repeated clip on each call, and that clip is not cached.
         */
        public static AnimationClip shellReload(String weaponId, int requestedShells) {
                if (!validWeaponId(weaponId)
                        || requestedShells <= 0
                        || requestedShells > MAX_SHELL_REPEATS) {
                        return null;
                }
                LoadedClip cycle = INSTANCE.clips.get(weaponId + "/reload_shell");
                if (cycle == null || !cycle.isShellCycle() || cycle.isEmptyReload()) {
                        return null;
                }
                if (requestedShells == 1) {
                        return cycle.animation;
                }
                return repeatShellCycle(cycle, requestedShells);
        }

        @Override
        public Identifier getFabricId() {
                return TacticalArsenal.id("gun_reload_animations");
        }

        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
                // A missing resource is not an error; clips are cleared so that stale clips from
                // an earlier load are not kept.
                Resource resource = resourceManager.getResource(RESOURCE).orElse(null);
                if (resource == null) {
                        clips = Map.of();
                        TacticalArsenal.LOGGER.warn("CS2 gun reload animation resource {} is missing; procedural reloads will be used", RESOURCE);
                        return;
                }
                // Any IOException or runtime failure during parsing leaves the map empty rather
                // than partly loaded, because clips is assigned only after read returns.
                try (InputStream input = resource.open()) {
                        Map<String, LoadedClip> loaded = read(input);
                        clips = Map.copyOf(loaded);
                        TacticalArsenal.LOGGER.info("Loaded {} exact CS2 gun reload animation clips", loaded.size());
                } catch (IOException | RuntimeException exception) {
                        clips = Map.of();
                        TacticalArsenal.LOGGER.warn("Could not load CS2 gun reload animation resource {}; procedural reloads will be used", RESOURCE, exception);
                }
        }

        /**
         * File layout, all big-endian: int magic, int clip count (1 to 128), then per clip an id,
         * float duration, int frame count, mask byte and flags byte. Frames follow, each holding
         * one transform per present track in Track declaration order. Nothing may follow the last
         * clip.
         */
        private static Map<String, LoadedClip> read(InputStream rawInput) throws IOException {
                DataInputStream input = new DataInputStream(new BufferedInputStream(rawInput));
                if (input.readInt() != TGR1_MAGIC) {
                        throw new IOException("Invalid TGR1 magic");
                }
                int clipCount = input.readInt();
                if (clipCount <= 0 || clipCount > MAX_CLIPS) {
                        throw new IOException("Invalid TGR1 clip count " + clipCount);
                }
                Map<String, LoadedClip> loaded = new LinkedHashMap<>();
                long totalTrackKeyframes = 0L;
                for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
                        String clipId = readClipId(input);
                        float durationSeconds = input.readFloat();
                        int frameCount = input.readInt();
                        int trackMask = input.readUnsignedByte();
                        int flags = input.readUnsignedByte();
                        validateHeader(clipId, durationSeconds, frameCount, trackMask, flags);
                        // Example: 100 frames with four tracks adds 400 to the running total,
                        // which is checked against the file-wide limit after each clip header.
                        long clipTrackKeyframes = (long) frameCount * Integer.bitCount(trackMask);
                        totalTrackKeyframes += clipTrackKeyframes;
                        if (totalTrackKeyframes > MAX_TOTAL_TRACK_KEYFRAMES) {
                                throw new IOException("TGR1 animation data exceeds the keyframe limit");
                        }

                        EnumMap<Track, Keyframe[]> tracks = new EnumMap<>(Track.class);
                        for (Track track : Track.values()) {
                                if ((trackMask & track.bit) != 0) {
                                        tracks.put(track, new Keyframe[frameCount]);
                                }
                        }

                        // frameCount is at least 2, so the denominator is at least 1; with
                        // duration 2.0 and 5 frames, the times are 0, 0.5, 1.0, 1.5 and 2.0,
                        // ending exactly at the duration.
                        float frameDenominator = frameCount - 1.0F;
                        for (int frame = 0; frame < frameCount; frame++) {
                                float timeSeconds = durationSeconds * frame / frameDenominator;
                                for (Track track : Track.values()) {
                                        Keyframe[] keyframes = tracks.get(track);
                                        if (keyframes == null) {
                                                continue;
                                        }
                                        Transform transform = readTransform(input, clipId, track, frame);
                                        // The first and last frames of every track must be
                                        // identity, so a clip starts and ends at rest and shell
                                        // cycles can be joined without a jump.
                                        if (frame == 0 || frame == frameCount - 1) {
                                                validateBoundaryIdentity(clipId, track, frame, transform);
                                        }
                                        keyframes[frame] = new Keyframe(timeSeconds, transform, Easing.LINEAR);
                                }
                        }
                        AnimationClip animation = buildAnimation(clipId, durationSeconds, tracks);
                        // put returns the earlier entry, so a repeated id is detected only after
                        // its data has been read, and it still fails the whole file.
                        LoadedClip previous = loaded.put(clipId, new LoadedClip(
                                clipId,
                                durationSeconds,
                                frameCount,
                                flags,
                                Map.copyOf(tracks),
                                animation));
                        if (previous != null) {
                                throw new IOException("Duplicate TGR1 clip " + clipId);
                        }
                }
                // Requires end of stream after the last declared clip, so extra or misaligned data
                // is rejected rather than ignored.
                if (input.read() != -1) {
                        throw new IOException("Trailing TGR1 data");
                }
                return loaded;
        }

        /**
         * The id is a length byte (1 to 255) followed by that many bytes, each in 0x21 to 0x7e, so
         * spaces and non-ASCII bytes are rejected.
         */
        private static String readClipId(DataInputStream input) throws IOException {
                int idLength = input.readUnsignedByte();
                if (idLength == 0) {
                        throw new IOException("Empty TGR1 clip id");
                }
                byte[] encodedId = input.readNBytes(idLength);
                if (encodedId.length != idLength) {
                        throw new IOException("Truncated TGR1 clip id");
                }
                for (byte value : encodedId) {
                        int unsigned = Byte.toUnsignedInt(value);
                        if (unsigned < 0x21 || unsigned > 0x7e) {
                                throw new IOException("TGR1 clip id is not printable ASCII");
                        }
                }
                return new String(encodedId, StandardCharsets.US_ASCII);
        }

        /**
         * Checks that the flags match the id suffix, that the duration is finite and in (0, 60]
         * seconds, that frames are 2 to 4096, and that the mask has no unknown bits and includes
         * all required tracks.
         */
        private static void validateHeader(String clipId, float durationSeconds, int frameCount, int trackMask, int flags) throws IOException {
                int expectedFlags = expectedFlags(clipId);
                if (expectedFlags < 0 || flags != expectedFlags || (flags & ~ALL_FLAGS) != 0) {
                        throw new IOException("Invalid TGR1 id/flags combination for " + clipId);
                }
                if (!Float.isFinite(durationSeconds) || durationSeconds <= 0.0F || durationSeconds > MAX_DURATION_SECONDS) {
                        throw new IOException("Invalid duration for " + clipId);
                }
                if (frameCount < 2 || frameCount > MAX_FRAMES_PER_CLIP) {
                        throw new IOException("Invalid frame count for " + clipId);
                }
                if ((trackMask & ~allTrackBits()) != 0 || (trackMask & REQUIRED_TRACK_BITS) != REQUIRED_TRACK_BITS) {
                        throw new IOException("Invalid or incomplete track mask for " + clipId);
                }
        }

        /**
         * Derives the only accepted flag value from the id. For example, "m4/reload_shell" gives
         * FLAG_SHELL_SINGLE_CYCLE, and "m4/x/reload" gives -1 because its weapon part contains a
         * slash.
         */
        private static int expectedFlags(String clipId) {
                final String suffix;
                final int flags;
                if (clipId.endsWith("/reload_empty")) {
                        suffix = "/reload_empty";
                        flags = FLAG_EMPTY;
                } else if (clipId.endsWith("/reload_shell")) {
                        suffix = "/reload_shell";
                        flags = FLAG_SHELL_SINGLE_CYCLE;
                } else if (clipId.endsWith("/reload")) {
                        suffix = "/reload";
                        flags = 0;
                } else {
                        return -1;
                }
                String weaponId = clipId.substring(0, clipId.length() - suffix.length());
                return validWeaponId(weaponId) ? flags : -1;
        }

        /**
         * A weapon id is 1 to 96 characters of lowercase letters, digits or underscores; this also
         * keeps the suffix-built keys free of stray slashes.
         */
        private static boolean validWeaponId(String weaponId) {
                if (weaponId == null || weaponId.isEmpty() || weaponId.length() > 96) {
                        return false;
                }
                for (int index = 0; index < weaponId.length(); index++) {
                        char value = weaponId.charAt(index);
                        if ((value < 'a' || value > 'z') && (value < '0' || value > '9') && value != '_') {
                                return false;
                        }
                }
                return true;
        }

        private static int allTrackBits() {
                int bits = 0;
                for (Track track : Track.values()) {
                        bits |= track.bit;
                }
                return bits;
        }

        /**
         * Reads seven floats per track per frame: translation x, y, z (each within ±64), then the
         * quaternion x, y, z, w. Scale is always one.
         */
        private static Transform readTransform(DataInputStream input, String clipId, Track track, int frame) throws IOException {
                float x = readFinite(input, clipId, track, frame);
                float y = readFinite(input, clipId, track, frame);
                float z = readFinite(input, clipId, track, frame);
                if (Math.abs(x) > MAX_ABS_TRANSLATION
                        || Math.abs(y) > MAX_ABS_TRANSLATION
                        || Math.abs(z) > MAX_ABS_TRANSLATION) {
                        throw new IOException("Out-of-range translation in " + clipId + "/" + track);
                }
                float qx = readFinite(input, clipId, track, frame);
                float qy = readFinite(input, clipId, track, frame);
                float qz = readFinite(input, clipId, track, frame);
                float qw = readFinite(input, clipId, track, frame);
                float lengthSquared = qx * qx + qy * qy + qz * qz + qw * qw;
                if (lengthSquared < MIN_QUATERNION_LENGTH_SQUARED || lengthSquared > MAX_QUATERNION_LENGTH_SQUARED) {
                        throw new IOException("Non-unit quaternion in " + clipId + "/" + track);
                }
                return new Transform(
                        new Vector3f(x, y, z),
                        new Quaternionf(qx, qy, qz, qw).normalize(),
                        new Vector3f(1.0F));
        }

        private static float readFinite(DataInputStream input, String clipId, Track track, int frame) throws IOException {
                float value = input.readFloat();
                if (!Float.isFinite(value)) {
                        throw new IOException("Non-finite transform in " + clipId + "/" + track + " frame " + frame);
                }
                return value;
        }

        /**
         * Checked after normalization. w may be near 1 or near -1, because a quaternion and its
         * negation describe the same rotation.
         */
        private static void validateBoundaryIdentity(String clipId, Track track, int frame, Transform transform) throws IOException {
                if (Math.abs(transform.translation().x()) > IDENTITY_EPSILON
                        || Math.abs(transform.translation().y()) > IDENTITY_EPSILON
                        || Math.abs(transform.translation().z()) > IDENTITY_EPSILON
                        || Math.abs(transform.rotation().x()) > IDENTITY_EPSILON
                        || Math.abs(transform.rotation().y()) > IDENTITY_EPSILON
                        || Math.abs(transform.rotation().z()) > IDENTITY_EPSILON
                        || Math.abs(Math.abs(transform.rotation().w()) - 1.0F) > IDENTITY_EPSILON) {
                        throw new IOException(clipId + "/" + track + " boundary frame " + frame + " is not identity");
                }
        }

        /**
         * Adds tracks in enum order and maps each Track to its Bone; absent optional tracks are
         * skipped.
         */
        private static AnimationClip buildAnimation(String name, float durationSeconds, Map<Track, Keyframe[]> tracks) {
                AnimationClip.Builder builder = AnimationClip.builder(name, durationSeconds);
                for (Track track : Track.values()) {
                        Keyframe[] keyframes = tracks.get(track);
                        if (keyframes != null) {
                                builder.track(track.bone, keyframes);
                        }
                }
                return builder.build();
        }

        /**
         * After the first cycle, each cycle drops its frame 0, because it falls at the same time
         * as the previous cycle's last frame and both are identity. For example, 11 frames
         * repeated 3 times gives 1 + 3 × 10 = 31 frames over 3 × the cycle duration, named
         * "<id>/reload_shells_3".
         */
        private static AnimationClip repeatShellCycle(LoadedClip cycle, int repeats) {
                long repeatedFrameCount = 1L + (long) repeats * (cycle.frameCount - 1L);
                if (repeatedFrameCount > MAX_GENERATED_TRACK_KEYFRAMES) {
                        return null;
                }
                float repeatedDuration = cycle.durationSeconds * repeats;
                if (!Float.isFinite(repeatedDuration)) {
                        return null;
                }
                EnumMap<Track, Keyframe[]> repeatedTracks = new EnumMap<>(Track.class);
                for (Map.Entry<Track, Keyframe[]> entry : cycle.tracks.entrySet()) {
                        Keyframe[] source = entry.getValue();
                        // The int cast is safe because the frame count was already capped at
                        // 100,000 above.
                        Keyframe[] destination = new Keyframe[(int) repeatedFrameCount];
                        int destinationIndex = 0;
                        for (int cycleIndex = 0; cycleIndex < repeats; cycleIndex++) {
                                int firstFrame = cycleIndex == 0 ? 0 : 1;
                                float timeOffset = cycleIndex * cycle.durationSeconds;
                                for (int frame = firstFrame; frame < source.length; frame++) {
                                        Keyframe keyframe = source[frame];
                                        destination[destinationIndex++] = new Keyframe(
                                                timeOffset + keyframe.timeSeconds(),
                                                keyframe.transform(),
                                                Easing.LINEAR);
                                }
                        }
                        repeatedTracks.put(entry.getKey(), destination);
                }
                return buildAnimation(
                        cycle.id.substring(0, cycle.id.length() - "/reload_shell".length()) + "/reload_shells_" + repeats,
                        repeatedDuration,
                        repeatedTracks);
        }

        /**
         * Bit values form the per-clip track mask, and declaration order is both the per-frame
         * read order and the order tracks are built in.
         */
        private enum Track {
                ROOT(1 << 0, Bone.ROOT),
                MAGAZINE(1 << 1, Bone.MAGAZINE),
                ACTION(1 << 2, Bone.ACTION),
                LEFT_HAND(1 << 3, Bone.LEFT_HAND),
                RIGHT_HAND(1 << 4, Bone.RIGHT_HAND);

                private final int bit;
                private final Bone bone;

                Track(int bit, Bone bone) {
                        this.bit = bit;
                        this.bone = bone;
                }
        }

        /**
         * Keeps the raw keyframes, duration and frame count alongside the built clip, so that
         * shell cycles can be repeated without reparsing the file.
         */
        private record LoadedClip(
                String id,
                float durationSeconds,
                int frameCount,
                int flags,
                Map<Track, Keyframe[]> tracks,
                AnimationClip animation) {
                private boolean isEmptyReload() {
                        return (flags & FLAG_EMPTY) != 0;
                }

                private boolean isShellCycle() {
                        return (flags & FLAG_SHELL_SINGLE_CYCLE) != 0;
                }
        }
}
