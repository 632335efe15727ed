/*
 * Loads packed triangle meshes in the .tam format from client resource packs on every resource
 * reload and draws them as solid textured geometry through the render submit collector. The reload
 * listener reads each file, validates it and precomputes data per mesh: bounding corners, bounds
 * for the two halves split at the X midpoint, muzzle anchors, and transforms for inventory and
 * ground display. It then replaces the whole id-to-mesh map at once. All static query and submit
 * methods read that shared map. They return false, null, empty arrays or identity matrices for ids
 * that did not load. initialize must register the listener first, or the map stays empty.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.codex.tacticalarsenal.TacticalArsenal;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class Cs2MeshManager implements SimpleSynchronousResourceReloadListener {
    private static final Cs2MeshManager INSTANCE = new Cs2MeshManager();
    private static final String WEAPON_DIRECTORY = "cs2_meshes";
    private static final String NPC_DIRECTORY = "cs2_npc_meshes";
    private static final String WEAPON_PREFIX = WEAPON_DIRECTORY + "/";
    private static final String NPC_PREFIX = NPC_DIRECTORY + "/";
    private static final String SUFFIX = ".tam";
    private static final int TAM1_MAGIC = 0x54414D31; // TAM1
    private static final int TAM2_MAGIC = 0x54414D32; // TAM2
    /**
     * Vertex layout as read by writeVertex: floats 0-2 are position, 3-4 are texture UV, and 5-7
     * are the normal.
     */
    private static final int FLOATS_PER_VERTEX = 8;
    /**
     * Cap on body, magazine and action vertices together, checked before the float array is
     * allocated.
     */
    private static final int MAX_VERTICES_PER_MESH = 5_000_000;
    /**
     * The muzzle cap depth is the larger of this minimum and 1.25% of the body's Z length. For a
     * body 0.5 long, 0.00625 loses to 0.008.
     */
    private static final float MIN_MUZZLE_CAP_DEPTH = 0.008f;
    private static final float MUZZLE_CAP_LENGTH_FACTOR = 0.0125f;
    private static final float MUZZLE_FORWARD_CLEARANCE = 0.002f;
    /**
     * Inventory pose: first a 68 degree yaw about Y, then a 25 degree tilt about Z, matching the
     * order used when projecting the bounds.
     */
    private static final float INVENTORY_YAW_RADIANS = (float) Math.toRadians(68.0);
    private static final float INVENTORY_TILT_RADIANS = (float) Math.toRadians(25.0);
    /**
     * The rotated bounds are scaled to fit within 0.88 by 0.78 of the unit item cube, centred at
     * 0.5.
     */
    private static final float INVENTORY_MAX_WIDTH = 0.88f;
    private static final float INVENTORY_MAX_HEIGHT = 0.78f;
    /**
     * On the ground, the longest side of the unrotated bounding box is scaled to this size.
     */
    private static final float GROUND_MAX_SIZE = 0.48f;
    private static final float THIRD_PERSON_MESH_YAW_RADIANS = (float) Math.toRadians(90.0);
    private static final float THIRD_PERSON_MESH_SCALE = 1.25f;
    /**
     * Point in item space where the grip anchor ends up after thirdPersonTransform: (0.33125,
     * 0.33125, 0.5).
     */
    private static final float THIRD_PERSON_GRIP_TARGET_X = 5.3f / 16.0f;
    private static final float THIRD_PERSON_GRIP_TARGET_Y = 5.3f / 16.0f;
    private static final float THIRD_PERSON_GRIP_TARGET_Z = 0.5f;
    /**
     * Added to the elite anchor's X for the positive-X half, so each half pivots on its own grip.
     */
    private static final float ELITE_HALF_GRIP_SEPARATION = 0.508f;
    /**
     * Shared empty result for missing meshes and empty halves; callers check its length instead of
     * testing for null.
     */
    private static final Vector3fc[] NO_EXTENTS = new Vector3fc[0];
    /**
     * Grip points per id, given in the mesh's own coordinates. Ids absent here get an identity
     * third-person transform and a null gripAnchor.
     */
    private static final Map<String, Vector3fc> THIRD_PERSON_GRIP_ANCHORS = Map.ofEntries(
            Map.entry("ak47", new Vector3f(0.0f, -0.03875f, -0.011236f)),
            Map.entry("aug", new Vector3f(-0.000508f, -0.000944f, 0.003479f)),
            Map.entry("awp", new Vector3f(0.0f, 0.113873f, 0.047741f)),
            Map.entry("bizon", new Vector3f(-0.000001f, -0.03621f, -0.015046f)),
            Map.entry("cz75a", new Vector3f(-0.000001f, 0.041289f, 0.02111f)),
            Map.entry("desert_eagle", new Vector3f(0.0f, -0.004828f, -0.025899f)),
            Map.entry("elite", new Vector3f(0.0f, 0.003623f, 0.03476f)),
            Map.entry("famas", new Vector3f(0.0f, -0.0254f, 0.106378f)),
            Map.entry("fiveseven", new Vector3f(0.0f, 0.087519f, -0.02537f)),
            Map.entry("g3sg1", new Vector3f(0.000482f, 0.030841f, 0.369469f)),
            Map.entry("galilar", new Vector3f(0.0f, -0.012229f, 0.062398f)),
            Map.entry("glock", new Vector3f(0.0f, -0.021349f, -0.02537f)),
            Map.entry("hkp2000", new Vector3f(0.0f, 0.000826f, 0.052599f)),
            Map.entry("m249", new Vector3f(0.000049f, -0.000039f, 0.000027f)),
            Map.entry("m4a1_silencer", new Vector3f(0.004903f, 0.005482f, 0.001481f)),
            Map.entry("m4a4", new Vector3f(0.0f, 0.200561f, 0.37652f)),
            Map.entry("mac10", new Vector3f(0.0f, -0.00762f, 0.119056f)),
            Map.entry("mag7", new Vector3f(0.0f, 0.09454f, -0.002984f)),
            Map.entry("mp5sd", new Vector3f(0.0f, -0.0254f, 0.00762f)),
            Map.entry("mp7", new Vector3f(0.0f, -0.03286f, -0.060605f)),
            Map.entry("mp9", new Vector3f(0.0f, 0.048337f, 0.108574f)),
            Map.entry("negev", new Vector3f(0.00144f, 0.007945f, -0.011851f)),
            Map.entry("nova", new Vector3f(-0.000001f, 0.01739f, 0.030471f)),
            Map.entry("p250", new Vector3f(0.0f, 0.040446f, 0.023181f)),
            Map.entry("p90", new Vector3f(0.0f, 0.031926f, 0.182975f)),
            Map.entry("revolver", new Vector3f(0.0f, -0.010661f, 0.004376f)),
            Map.entry("sawedoff", new Vector3f(0.0f, -0.059195f, 0.00083f)),
            Map.entry("scar20", new Vector3f(0.0f, 0.20056f, 0.37398f)),
            Map.entry("sg556", new Vector3f(0.0f, -0.02593f, 0.087524f)),
            Map.entry("ssg08", new Vector3f(-0.001993f, -0.008102f, 0.005579f)),
            Map.entry("tec9", new Vector3f(0.0f, 0.034497f, 0.106467f)),
            Map.entry("ump45", new Vector3f(0.0f, -0.01689f, 0.073451f)),
            Map.entry("usp_silencer", new Vector3f(0.0f, 0.026227f, 0.083079f)),
            Map.entry("xm1014", new Vector3f(-0.000001f, -0.001437f, -0.060364f)),
            Map.entry("knife", new Vector3f(0.0f, 0.0127f, 0.0f)),
            Map.entry("karambit", new Vector3f(0.0f, 0.0254f, 0.0f)),
            Map.entry("butterfly", new Vector3f(0.0f, 0.0254f, 0.0f)));

    /**
     * Replaced whole by each reload with an immutable copy. Because the field is volatile,
     * render-thread readers see either the old map or the new one, never a partly filled map.
     */
    private volatile Map<String, Mesh> meshes = Map.of();

    /**
     * Vertex sections in the order stored in the file: body, then magazine, then action. ALL
     * covers the three together.
     */
    public enum MeshPart {
        ALL,
        BODY,
        MAGAZINE,
        ACTION
    }

    private Cs2MeshManager() {}

    /**
     * Must run once during client setup so onResourceManagerReload fills the map.
     */
    public static void initialize() {
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(INSTANCE);
    }

    public static boolean hasMesh(String weaponId) {
        return INSTANCE.meshes.containsKey(weaponId);
    }

    /**
     * Returns the loaded Mesh instance as an opaque object, or null. A reload creates new
     * instances, so the identity changes after every reload.
     */
    static Object renderIdentity(String weaponId) {
        return INSTANCE.meshes.get(weaponId);
    }

    /**
     * A fresh identity matrix is returned for unknown ids, so callers can apply the result without
     * a null check.
     */
    static Matrix4fc inventoryTransform(String weaponId) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        return mesh == null ? new Matrix4f() : mesh.inventoryTransform();
    }

    static Matrix4fc groundTransform(String weaponId) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        return mesh == null ? new Matrix4f() : mesh.groundTransform();
    }

    static Matrix4fc thirdPersonTransform(String weaponId) {
        return thirdPersonTransform(weaponId, false);
    }

    /**
     * Uses only the fixed anchor table, not the loaded map, so it works even when no mesh file
     * exists for the id.
     */
    static Matrix4fc thirdPersonTransform(String weaponId, boolean leftHand) {
        Vector3fc gripAnchor = THIRD_PERSON_GRIP_ANCHORS.get(weaponId);
        if (gripAnchor == null) return new Matrix4f();
        return thirdPersonTransform(gripAnchor, leftHand);
    }

    /**
     * positiveX chooses the anchor and is also passed as the left-hand flag, so the positive-X
     * half gets the same half-turn about Y as a left-hand draw. For "elite" that half pivots 0.508
     * further along X.
     */
    static Matrix4fc thirdPersonHalfTransform(String weaponId, boolean positiveX) {
        Vector3fc gripAnchor = THIRD_PERSON_GRIP_ANCHORS.get(weaponId);
        if (gripAnchor == null) return new Matrix4f();
        if (weaponId.equals("elite") && positiveX) {
            gripAnchor = new Vector3f(
                    gripAnchor.x() + ELITE_HALF_GRIP_SEPARATION,
                    gripAnchor.y(),
                    gripAnchor.z());
        }
        return thirdPersonTransform(gripAnchor, positiveX);
    }

    /**
     * JOML post-multiplies, so a point is transformed from the last call back to the first. It is
     * shifted so the grip anchor sits at the origin, optionally turned half a circle about Y,
     * scaled by 1.25, yawed 90 degrees, and finally moved to the grip target. The anchor itself
     * therefore always lands exactly on (5.3/16, 5.3/16, 0.5).
     */
    private static Matrix4fc thirdPersonTransform(Vector3fc gripAnchor, boolean leftHand) {
        return new Matrix4f()
                .translate(THIRD_PERSON_GRIP_TARGET_X, THIRD_PERSON_GRIP_TARGET_Y, THIRD_PERSON_GRIP_TARGET_Z)
                .rotateY(THIRD_PERSON_MESH_YAW_RADIANS)
                .scale(THIRD_PERSON_MESH_SCALE)
                .rotateY(leftHand ? (float) Math.PI : 0.0f)
                .translate(-gripAnchor.x(), -gripAnchor.y(), -gripAnchor.z());
    }

    /**
     * Null when the id has no table entry.
     */
    static Vector3fc gripAnchor(String itemId) {
        return THIRD_PERSON_GRIP_ANCHORS.get(itemId);
    }

    /**
     * Same table lookup. Only "elite" with positiveX gets a new shifted vector; every other case
     * returns the shared table value.
     */
    static Vector3fc gripAnchor(String itemId, boolean positiveX) {
        Vector3fc anchor = THIRD_PERSON_GRIP_ANCHORS.get(itemId);
        if (anchor != null && itemId.equals("elite") && positiveX) {
            return new Vector3f(
                    anchor.x() + ELITE_HALF_GRIP_SEPARATION,
                    anchor.y(),
                    anchor.z());
        }
        return anchor;
    }

    /**
     * Passes each of the eight bounding-box corners, in boundsCorners order, to the visitor; does
     * nothing for unknown ids.
     */
    static void visitExtents(String weaponId, Consumer<Vector3fc> visitor) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        if (mesh == null) return;
        for (Vector3fc extent : mesh.extents()) visitor.accept(extent);
    }

    /**
     * Returns the mesh's own corner array rather than a copy, so callers share it with every other
     * reader.
     */
    static Vector3fc[] inventoryExtents(String weaponId) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        return mesh == null ? NO_EXTENTS : mesh.extents();
    }

    /**
     * Empty when the mesh is missing or when no triangle's centroid falls on the requested side of
     * splitX.
     */
    static Vector3fc[] halfExtents(String weaponId, boolean positiveX) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        if (mesh == null) return NO_EXTENTS;
        return positiveX ? mesh.positiveXExtents() : mesh.negativeXExtents();
    }

    /**
     * Null when the mesh is missing. Computed from body vertices only, so magazine and action
     * parts never shift the muzzle.
     */
    static Vector3fc muzzleAnchor(String weaponId) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        return mesh == null ? null : mesh.muzzleAnchor();
    }

    /**
     * Side-specific muzzle from body triangles on one side of splitX; null if that side has no
     * body triangle.
     */
    static Vector3fc muzzleAnchor(String weaponId, boolean positiveX) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        if (mesh == null) return null;
        return positiveX ? mesh.positiveXMuzzleAnchor() : mesh.negativeXMuzzleAnchor();
    }

    /**
     * Draws every section. Returns false when the id has no loaded mesh.
     */
    public static boolean submit(String weaponId, PoseStack poses, SubmitNodeCollector collector, int light) {
        return submitPart(weaponId, MeshPart.ALL, poses, collector, light);
    }

    /**
     * Returns false when the mesh is missing or the part has no vertices. A TAM1 file, for
     * example, has none in MAGAZINE and ACTION.
     */
    public static boolean submitPart(
            String weaponId,
            MeshPart part,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        if (mesh == null || mesh.vertexCount(part) == 0) return false;
        submitGeometry(weaponId, mesh, part, null, poses, collector, light);
        return true;
    }

    /**
     * Draws only the triangles of the part whose centroid lies on the given side of the mesh's X
     * midpoint.
     */
    public static boolean submitPartHalf(
            String weaponId,
            MeshPart part,
            boolean positiveX,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        Mesh mesh = INSTANCE.meshes.get(weaponId);
        // A half draw needs triangles of the part on that side. Otherwise the method returns false
        // so the caller can draw something else.
        if (mesh == null || mesh.vertexCount(part) == 0 || mesh.halfExtents(positiveX).length == 0
                || !mesh.hasTriangles(part, positiveX)) return false;
        submitGeometry(weaponId, mesh, part, positiveX, poses, collector, light);
        return true;
    }

    /**
     * A null positiveX means no side filter. The lambda keeps this Mesh instance, so a reload that
     * swaps the map before the geometry is written does not change what is drawn.
     */
    private static void submitGeometry(
            String weaponId,
            Mesh mesh,
            MeshPart part,
            Boolean positiveX,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light) {
        Identifier texture = textureLocation(weaponId);
        // Every mesh uses the solid entity render type with its own texture, the shared team
        // atlas, or the butterfly texture, chosen by textureLocation.
        collector.submitCustomGeometry(
                poses,
                RenderTypes.entitySolid(texture),
                (pose, buffer) -> mesh.write(pose, buffer, light, part, positiveX));
    }

    /**
     * One listener identifier for both mesh directories.
     */
    @Override
    public Identifier getFabricId() {
        return TacticalArsenal.id(WEAPON_DIRECTORY);
    }

    /**
     * Runs on each resource reload. The first resources are gathered from both directories, then
     * files are parsed one by one. A file that fails is logged and skipped without stopping the
     * rest.
     */
    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Only files in this mod's namespace ending in .tam are kept. Identifiers from the two
        // directories never collide, because their paths differ.
        Map<Identifier, Resource> resources = new LinkedHashMap<>();
        resources.putAll(resourceManager.listResources(
                WEAPON_DIRECTORY,
                id -> id.getNamespace().equals(TacticalArsenal.MOD_ID) && id.getPath().endsWith(SUFFIX)));
        resources.putAll(resourceManager.listResources(
                NPC_DIRECTORY,
                id -> id.getNamespace().equals(TacticalArsenal.MOD_ID) && id.getPath().endsWith(SUFFIX)));
        Map<String, Mesh> loaded = new LinkedHashMap<>();
        long triangles = 0;
        // Processing in sorted identifier order keeps loading and log output stable across
        // reloads. If both directories hold the same file name, both map to one id, and the entry
        // sorted later replaces the earlier one.
        for (Map.Entry<Identifier, Resource> entry : resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .toList()) {
            Identifier location = entry.getKey();
            // Null for paths in subfolders or with an empty name; such files are only logged.
            String weaponId = weaponId(location);
            if (weaponId == null) {
                TacticalArsenal.LOGGER.warn("Ignoring CS2 mesh at unexpected path {}", location);
                continue;
            }
            // A mesh without its texture is skipped, so the caller's fallback model is drawn
            // instead of an untextured mesh.
            Identifier texture = textureLocation(weaponId);
            if (resourceManager.getResource(texture).isEmpty()) {
                TacticalArsenal.LOGGER.warn("Ignoring CS2 mesh {} because {} is missing", location, texture);
                continue;
            }
            // The stream is closed by try-with-resources whether parsing succeeds or throws.
            try (InputStream input = entry.getValue().open()) {
                Mesh mesh = read(location, input);
                loaded.put(weaponId, mesh);
                // Only for the summary log: each three vertices count as one triangle, across all
                // sections.
                triangles += mesh.vertexCount() / 3L;
            } catch (IOException | RuntimeException exception) {
                TacticalArsenal.LOGGER.warn("Could not load CS2 mesh {}; the fallback model will be used", location, exception);
            }
        }
        // Published only after all files are processed, so a reload never exposes a half-built
        // map.
        meshes = Map.copyOf(loaded);
        TacticalArsenal.LOGGER.info(
                "Loaded {} local CS2 meshes ({} triangles)",
                loaded.size(),
                triangles);
    }

    /**
     * Ids starting with "ct_" or "t_" share one atlas per team. Ids starting with "butterfly_"
     * reuse butterfly.png, and anything else maps to textures/cs2/<id>.png. For example,
     * "butterfly_fade" gives textures/cs2/butterfly.png.
     */
    private static Identifier textureLocation(String meshId) {
        if (meshId.startsWith("ct_")) return TacticalArsenal.id("textures/cs2_npc/ct_atlas.png");
        if (meshId.startsWith("t_")) return TacticalArsenal.id("textures/cs2_npc/t_atlas.png");
        String textureId = meshId.startsWith("butterfly_") ? "butterfly" : meshId;
        return TacticalArsenal.id("textures/cs2/" + textureId + ".png");
    }

    /**
     * Strips the directory prefix and the .tam suffix. "cs2_meshes/ak47.tam" gives "ak47",
     * "cs2_npc_meshes/ct_a.tam" gives "ct_a", and "cs2_meshes/sub/x.tam" or "cs2_meshes/.tam" give
     * null.
     */
    private static String weaponId(Identifier location) {
        String path = location.getPath();
        if (!path.endsWith(SUFFIX)) return null;
        int prefixLength;
        if (path.startsWith(WEAPON_PREFIX)) {
            prefixLength = WEAPON_PREFIX.length();
        } else if (path.startsWith(NPC_PREFIX)) {
            prefixLength = NPC_PREFIX.length();
        } else {
            return null;
        }
        String id = path.substring(prefixLength, path.length() - SUFFIX.length());
        return id.isEmpty() || id.indexOf('/') >= 0 ? null : id;
    }

    /**
     * Big-endian layout as read by DataInputStream. A magic int comes first. TAM1 follows with one
     * body count, and TAM2 with body, magazine and action counts. Then come count times 8 floats,
     * and the stream must end there. Any violation throws IOException, which the reload loop logs.
     */
    private static Mesh read(Identifier location, InputStream rawInput) throws IOException {
        DataInputStream input = new DataInputStream(new BufferedInputStream(rawInput));
        int magic = input.readInt();
        int bodyVertexCount;
        int magazineVertexCount;
        int actionVertexCount;
        // TAM1 holds only a body, so the other sections are set to zero and submitPart returns
        // false for them.
        if (magic == TAM1_MAGIC) {
            bodyVertexCount = input.readInt();
            magazineVertexCount = 0;
            actionVertexCount = 0;
        } else if (magic == TAM2_MAGIC) {
            bodyVertexCount = input.readInt();
            magazineVertexCount = input.readInt();
            actionVertexCount = input.readInt();
        } else {
            throw new IOException("Invalid TAM1/TAM2 magic in " + location);
        }
        // Each section must hold whole triangles, and the body must hold at least one. Later loops
        // step by 3 and depend on this.
        if (bodyVertexCount <= 0
                || bodyVertexCount % 3 != 0
                || magazineVertexCount < 0
                || magazineVertexCount % 3 != 0
                || actionVertexCount < 0
                || actionVertexCount % 3 != 0) {
            throw new IOException(
                    "Invalid TAM section counts " + bodyVertexCount + "/" + magazineVertexCount + "/"
                            + actionVertexCount + " in " + location);
        }
        // Summed as long so three large int counts cannot wrap around before the cap check.
        long totalVertexCount = (long) bodyVertexCount + magazineVertexCount + actionVertexCount;
        if (totalVertexCount > MAX_VERTICES_PER_MESH) {
            throw new IOException("CS2 mesh has too many vertices (" + totalVertexCount + ") in " + location);
        }
        int vertexCount = (int) totalVertexCount;

        float[] vertices;
        float minX;
        float minY;
        float minZ;
        float maxX;
        float maxY;
        float maxZ;
        // A failed allocation is turned into IOException. OutOfMemoryError is not a
        // RuntimeException, so otherwise it would escape the catch in the reload loop.
        try {
            vertices = new float[Math.multiplyExact(vertexCount, FLOATS_PER_VERTEX)];
            minX = Float.POSITIVE_INFINITY;
            minY = Float.POSITIVE_INFINITY;
            minZ = Float.POSITIVE_INFINITY;
            maxX = Float.NEGATIVE_INFINITY;
            maxY = Float.NEGATIVE_INFINITY;
            maxZ = Float.NEGATIVE_INFINITY;
        } catch (ArithmeticException | OutOfMemoryError exception) {
            throw new IOException("CS2 mesh is too large: " + location, exception);
        }
        // Reads every float and rejects NaN or infinity. Bounds are taken only from position
        // components, that is, components 0 to 2 of each 8-float vertex.
        for (int index = 0; index < vertices.length; index++) {
            float value = input.readFloat();
            if (!Float.isFinite(value)) {
                throw new IOException("Non-finite vertex value in " + location);
            }
            vertices[index] = value;
            int component = index % FLOATS_PER_VERTEX;
            if (component == 0) {
                minX = Math.min(minX, value);
                maxX = Math.max(maxX, value);
            } else if (component == 1) {
                minY = Math.min(minY, value);
                maxY = Math.max(maxY, value);
            } else if (component == 2) {
                minZ = Math.min(minZ, value);
                maxZ = Math.max(maxZ, value);
            }
        }
        // Any byte after the last expected float makes the file invalid. This catches counts that
        // do not match the data.
        if (input.read() != -1) {
            throw new IOException("Trailing data in " + location);
        }

        // Bounds over every section, not only the body.
        Vector3fc[] extents = boundsCorners(minX, minY, minZ, maxX, maxY, maxZ);
        // Midpoint of the full X range. With minX -0.2 and maxX 0.6 it is 0.2, and a triangle
        // whose centroid X is exactly 0.2 counts as positive.
        float splitX = (minX + maxX) * 0.5f;
        Vector3fc[] negativeXExtents = halfBounds(vertices, vertexCount, splitX, false);
        Vector3fc[] positiveXExtents = halfBounds(vertices, vertexCount, splitX, true);
        // Three variants: the whole body (null), negative half only, and positive half only.
        Vector3fc muzzleAnchor = muzzleAnchor(vertices, bodyVertexCount, splitX, null);
        Vector3fc negativeXMuzzleAnchor = muzzleAnchor(vertices, bodyVertexCount, splitX, false);
        Vector3fc positiveXMuzzleAnchor = muzzleAnchor(vertices, bodyVertexCount, splitX, true);
        Matrix4fc inventoryTransform = createInventoryTransform(minX, minY, minZ, maxX, maxY, maxZ);
        Matrix4fc groundTransform = createGroundTransform(minX, minY, minZ, maxX, maxY, maxZ);

        return new Mesh(
                vertexCount,
                bodyVertexCount,
                magazineVertexCount,
                actionVertexCount,
                vertices,
                extents,
                negativeXExtents,
                positiveXExtents,
                splitX,
                muzzleAnchor,
                negativeXMuzzleAnchor,
                positiveXMuzzleAnchor,
                inventoryTransform,
                groundTransform);
    }

    /**
     * Two passes over the body triangles, optionally filtered by side. The first finds the Z
     * range. The second takes the X/Y box of the vertices within the cap at the front, and its
     * centre becomes the muzzle, placed 0.002 beyond the front Z.
     */
    private static Vector3fc muzzleAnchor(float[] vertices, int bodyVertexCount, float splitX, Boolean positiveX) {
        float minZ = Float.POSITIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        // Returns null when no triangle passes the side filter, because minZ then stays infinite.
        for (int triangle = 0; triangle < bodyVertexCount; triangle += 3) {
            if (positiveX != null && trianglePositiveX(vertices, triangle, splitX) != positiveX.booleanValue()) continue;
            for (int corner = 0; corner < 3; corner++) {
                float z = vertices[(triangle + corner) * FLOATS_PER_VERTEX + 2];
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
            }
        }
        if (!Float.isFinite(minZ) || !Float.isFinite(maxZ)) return null;

        // Center the muzzle on the vertices within a thin slice at the front of the body.
        float capDepth = Math.max(MIN_MUZZLE_CAP_DEPTH, (maxZ - minZ) * MUZZLE_CAP_LENGTH_FACTOR);
        // With a body from Z 0 to 1.2, capDepth is max(0.008, 0.015) = 0.015, so vertices with Z
        // at or above 1.185 count.
        float capStart = maxZ - capDepth;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int triangle = 0; triangle < bodyVertexCount; triangle += 3) {
            if (positiveX != null && trianglePositiveX(vertices, triangle, splitX) != positiveX.booleanValue()) continue;
            for (int corner = 0; corner < 3; corner++) {
                int offset = (triangle + corner) * FLOATS_PER_VERTEX;
                // The filter is applied per vertex, not per triangle, so only corners inside the
                // slice add to the X/Y box.
                if (vertices[offset + 2] < capStart) continue;
                minX = Math.min(minX, vertices[offset]);
                minY = Math.min(minY, vertices[offset + 1]);
                maxX = Math.max(maxX, vertices[offset]);
                maxY = Math.max(maxY, vertices[offset + 1]);
            }
        }
        if (!Float.isFinite(minX) || !Float.isFinite(minY)) return null;
        // Placed slightly in front of the frontmost body vertex.
        return new Vector3f((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, maxZ + MUZZLE_FORWARD_CLEARANCE);
    }

    /**
     * Side test by the centroid's X. The same sum-then-divide formula is used in halfBounds, so
     * bounds and drawing give every triangle the same side.
     */
    private static boolean trianglePositiveX(float[] vertices, int triangle, float splitX) {
        float x0 = vertices[triangle * FLOATS_PER_VERTEX];
        float x1 = vertices[(triangle + 1) * FLOATS_PER_VERTEX];
        float x2 = vertices[(triangle + 2) * FLOATS_PER_VERTEX];
        return (x0 + x1 + x2) / 3.0f >= splitX;
    }

    /**
     * Covers triangles of every section, unlike muzzleAnchor. Gives eight corners of the box
     * around the triangles on one side, or NO_EXTENTS if that side has none.
     */
    private static Vector3fc[] halfBounds(
            float[] vertices,
            int vertexCount,
            float splitX,
            boolean positiveX) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        boolean found = false;
        for (int triangle = 0; triangle < vertexCount; triangle += 3) {
            float centroidX = 0.0f;
            for (int corner = 0; corner < 3; corner++) {
                centroidX += vertices[(triangle + corner) * FLOATS_PER_VERTEX];
            }
            // A triangle that crosses splitX is kept whole on the side of its centroid, so a
            // half's box can reach past splitX.
            boolean trianglePositive = centroidX / 3.0f >= splitX;
            if (trianglePositive != positiveX) continue;
            found = true;
            for (int corner = 0; corner < 3; corner++) {
                int offset = (triangle + corner) * FLOATS_PER_VERTEX;
                float x = vertices[offset];
                float y = vertices[offset + 1];
                float z = vertices[offset + 2];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                maxZ = Math.max(maxZ, z);
            }
        }
        return found ? boundsCorners(minX, minY, minZ, maxX, maxY, maxZ) : NO_EXTENTS;
    }

    /**
     * Corner order: X changes slowest and Z fastest, starting at (minX, minY, minZ) and ending at
     * (maxX, maxY, maxZ).
     */
    private static Vector3fc[] boundsCorners(
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        return new Vector3fc[] {
            new Vector3f(minX, minY, minZ), new Vector3f(minX, minY, maxZ),
            new Vector3f(minX, maxY, minZ), new Vector3f(minX, maxY, maxZ),
            new Vector3f(maxX, minY, minZ), new Vector3f(maxX, minY, maxZ),
            new Vector3f(maxX, maxY, minZ), new Vector3f(maxX, maxY, maxZ)
        };
    }

    /**
     * The eight box corners are rotated into the inventory pose. The box around the rotated
     * corners then sets a uniform scale and a translation that puts its centre at (0.5, 0.5, 0.5).
     */
    private static Matrix4fc createInventoryTransform(
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        Matrix4f rotation = new Matrix4f().rotateZ(INVENTORY_TILT_RADIANS).rotateY(INVENTORY_YAW_RADIANS);
        Vector3fc[] corners = boundsCorners(minX, minY, minZ, maxX, maxY, maxZ);
        Vector3f transformed = new Vector3f();
        float projectedMinX = Float.POSITIVE_INFINITY;
        float projectedMinY = Float.POSITIVE_INFINITY;
        float projectedMinZ = Float.POSITIVE_INFINITY;
        float projectedMaxX = Float.NEGATIVE_INFINITY;
        float projectedMaxY = Float.NEGATIVE_INFINITY;
        float projectedMaxZ = Float.NEGATIVE_INFINITY;
        for (Vector3fc corner : corners) {
            rotation.transformPosition(corner, transformed);
            projectedMinX = Math.min(projectedMinX, transformed.x);
            projectedMinY = Math.min(projectedMinY, transformed.y);
            projectedMinZ = Math.min(projectedMinZ, transformed.z);
            projectedMaxX = Math.max(projectedMaxX, transformed.x);
            projectedMaxY = Math.max(projectedMaxY, transformed.y);
            projectedMaxZ = Math.max(projectedMaxZ, transformed.z);
        }
        // The 0.0001 floor avoids dividing by zero for a mesh that is flat along a projected axis.
        float projectedWidth = Math.max(0.0001f, projectedMaxX - projectedMinX);
        float projectedHeight = Math.max(0.0001f, projectedMaxY - projectedMinY);
        // The tighter limit wins. A projected size of 1.76 by 0.39 gives min(0.5, 2.0) = 0.5, so
        // the width fits 0.88 exactly.
        float scale = Math.min(INVENTORY_MAX_WIDTH / projectedWidth, INVENTORY_MAX_HEIGHT / projectedHeight);
        float centerX = (projectedMinX + projectedMaxX) * 0.5f;
        float centerY = (projectedMinY + projectedMaxY) * 0.5f;
        float centerZ = (projectedMinZ + projectedMaxZ) * 0.5f;
        // A point is rotated first, then scaled, then translated. The translation uses the scaled
        // projected centre, so the centre ends at 0.5 on all three axes.
        return new Matrix4f()
                .translate(0.5f - centerX * scale, 0.5f - centerY * scale, 0.5f - centerZ * scale)
                .scale(scale)
                .rotateZ(INVENTORY_TILT_RADIANS)
                .rotateY(INVENTORY_YAW_RADIANS);
    }

    /**
     * No rotation here. The box is centred on the origin, scaled uniformly, then moved to the
     * centre of the unit cube.
     */
    private static Matrix4fc createGroundTransform(
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        float largestDimension = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // A longest side of 0.96 gives scale 0.5, and 0.24 gives 2.0. The floor keeps a degenerate
        // mesh from dividing by zero.
        float scale = GROUND_MAX_SIZE / Math.max(0.0001f, largestDimension);
        float centerX = (minX + maxX) * 0.5f;
        float centerY = (minY + maxY) * 0.5f;
        float centerZ = (minZ + maxZ) * 0.5f;
        return new Matrix4f()
                .translate(0.5f, 0.5f, 0.5f)
                .scale(scale)
                .translate(-centerX, -centerY, -centerZ);
    }

    /**
     * Immutable per reload. Vertices of all sections lie back to back in one array, 8 floats each.
     * Side and section filters work on triangle start indices in that array.
     */
    private record Mesh(
            int vertexCount,
            int bodyVertexCount,
            int magazineVertexCount,
            int actionVertexCount,
            float[] vertices,
            Vector3fc[] extents,
            Vector3fc[] negativeXExtents,
            Vector3fc[] positiveXExtents,
            float splitX,
            Vector3fc muzzleAnchor,
            Vector3fc negativeXMuzzleAnchor,
            Vector3fc positiveXMuzzleAnchor,
            Matrix4fc inventoryTransform,
            Matrix4fc groundTransform) {
        private int vertexCount(MeshPart part) {
            return switch (part) {
                case ALL -> vertexCount;
                case BODY -> bodyVertexCount;
                case MAGAZINE -> magazineVertexCount;
                case ACTION -> actionVertexCount;
            };
        }

        /**
         * Start vertex of a section. With counts 300/60/30, MAGAZINE covers 300 to 359, ACTION 360
         * to 389, and ALL 0 to 389.
         */
        private int firstVertex(MeshPart part) {
            return switch (part) {
                case ALL, BODY -> 0;
                case MAGAZINE -> bodyVertexCount;
                case ACTION -> bodyVertexCount + magazineVertexCount;
            };
        }

        private Vector3fc[] halfExtents(boolean positiveX) {
            return positiveX ? positiveXExtents : negativeXExtents;
        }

        /**
         * Writes the section's triangles, skipping those on the other side of splitX when
         * positiveX is set.
         */
        private void write(PoseStack.Pose pose, VertexConsumer buffer, int light, MeshPart part, Boolean positiveX) {
            int firstVertex = firstVertex(part);
            int endVertex = firstVertex + vertexCount(part);
            // triangle is the index of the first vertex, so the step of 3 depends on each section
            // count being a multiple of 3, which read enforces.
            for (int triangle = firstVertex; triangle < endVertex; triangle += 3) {
                if (positiveX != null && isPositiveX(triangle) != positiveX.booleanValue()) continue;
                // Each triangle is emitted as a quad whose last vertex is repeated.
                writeVertex(pose, buffer, triangle, light);
                writeVertex(pose, buffer, triangle + 1, light);
                writeVertex(pose, buffer, triangle + 2, light);
                writeVertex(pose, buffer, triangle + 2, light);
            }
        }

        /**
         * True as soon as one triangle of the part lies on the requested side. Stops at the first
         * match.
         */
        private boolean hasTriangles(MeshPart part, boolean positiveX) {
            int firstVertex = firstVertex(part);
            int endVertex = firstVertex + vertexCount(part);
            for (int triangle = firstVertex; triangle < endVertex; triangle += 3) {
                if (isPositiveX(triangle) == positiveX) return true;
            }
            return false;
        }

        private boolean isPositiveX(int triangle) {
            return Cs2MeshManager.trianglePositiveX(vertices, triangle, splitX);
        }

        /**
         * Position is transformed by the pose and the normal by its normal matrix. Colour is
         * opaque white and there is no overlay, so only the texture and the given light shade the
         * mesh.
         */
        private void writeVertex(PoseStack.Pose pose, VertexConsumer buffer, int vertex, int light) {
            int offset = vertex * FLOATS_PER_VERTEX;
            buffer.addVertex(pose, vertices[offset], vertices[offset + 1], vertices[offset + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(vertices[offset + 3], vertices[offset + 4])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, vertices[offset + 5], vertices[offset + 6], vertices[offset + 7]);
        }
    }
}
