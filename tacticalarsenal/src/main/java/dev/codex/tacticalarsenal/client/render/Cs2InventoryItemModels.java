/*
 * Wraps the baked item models of this mod's guns, knives, helmet and kevlar so that a custom mesh
 * is drawn in the GUI, on the ground and in selected held contexts, and every other case goes to
 * the original model. initialize registers a post-bake hook that builds one GuiMeshItemModel per
 * matching item. Each update picks lighting, an item transform chosen by presentation, owner type
 * and hand, and a mesh-specific local transform. It then passes a MeshRenderArgument to one of two
 * MeshSpecialRenderer instances. For a firearm held in third person by a living owner, the
 * renderer also turns muzzle anchors into world positions for MuzzlePositionTracker.
 */
package dev.codex.tacticalarsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.gun.GunDefinitions;
import dev.codex.tacticalarsenal.gun.WeaponCategory;
import dev.codex.tacticalarsenal.knife.KnifeItem;
import dev.codex.tacticalarsenal.npc.CombatantEntity;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Each ItemTransform constant holds a rotation in degrees, a translation and a scale, in that
 * order.
 */
public final class Cs2InventoryItemModels {
    /**
     * Used for held firearms whose owner is neither a CombatantEntity nor an Avatar, including a
     * null owner.
     */
    private static final ItemTransform THIRD_PERSON_ITEM_TRANSFORM = new ItemTransform(
        new Vector3f(0.0F, -90.0F, 55.0F),
        new Vector3f(0.0F, 0.0625F, -0.125F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    /**
     * Applied to knives held in third person whatever the owner type, in either hand.
     */
    private static final ItemTransform THIRD_PERSON_KNIFE_TRANSFORM = new ItemTransform(
        new Vector3f(0.0F, -90.0F, 55.0F),
        new Vector3f(0.0F, 0.25F, 0.03125F),
        new Vector3f(0.85F, 0.85F, 0.85F)
    );
    /**
     * Applied to knives in first person in either hand; firearms in first person fall back to the
     * baked model instead.
     */
    private static final ItemTransform FIRST_PERSON_KNIFE_TRANSFORM = new ItemTransform(
        new Vector3f(0.0F, -90.0F, 25.0F),
        new Vector3f(0.070625F, 0.2F, 0.070625F),
        new Vector3f(0.68F, 0.68F, 0.68F)
    );
    /**
     * Player pistol transforms; the left values are set independently rather than mirrored from
     * the right, so each hand must be tuned on its own.
     */
    private static final ItemTransform PLAYER_PISTOL_RIGHT_TRANSFORM = new ItemTransform(
        new Vector3f(-115.947F, -79.9764F, 55.0F),
        new Vector3f(-0.00577F, -0.2371F, -0.2466F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform PLAYER_PISTOL_LEFT_TRANSFORM = new ItemTransform(
        new Vector3f(127.7081F, -78.59F, -60.4417F),
        new Vector3f(0.010056F, -0.277458F, 0.023295F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform PLAYER_LONG_GUN_RIGHT_TRANSFORM = new ItemTransform(
        new Vector3f(-115.1935F, -58.9876F, 55.0F),
        new Vector3f(-0.01708F, -0.2313F, -0.2499F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform PLAYER_LONG_GUN_LEFT_TRANSFORM = new ItemTransform(
        new Vector3f(126.7139F, -58.9655F, -55.0257F),
        new Vector3f(0.017135F, -0.260776F, 0.041822F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    /**
     * Combatant pistols share the player pistol rotation on the right but use different
     * translations.
     */
    private static final ItemTransform COMBATANT_PISTOL_RIGHT_TRANSFORM = new ItemTransform(
        new Vector3f(-115.947F, -79.9764F, 55.0F),
        new Vector3f(-0.06827F, -0.236621F, -0.049782F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform COMBATANT_PISTOL_LEFT_TRANSFORM = new ItemTransform(
        new Vector3f(133.2272F, -79.9764F, -54.9999F),
        new Vector3f(-0.05673F, -0.27756F, 0.219639F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    /**
     * Picked only through combatantDualPistolTransform, which callers use for each pistol of a
     * dual pair.
     */
    private static final ItemTransform COMBATANT_DUAL_PISTOL_RIGHT_TRANSFORM = new ItemTransform(
        new Vector3f(-115.7628F, -77.9531F, 55.0F),
        new Vector3f(-0.069419F, -0.235921F, -0.050237F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform COMBATANT_DUAL_PISTOL_LEFT_TRANSFORM = new ItemTransform(
        new Vector3f(133.0427F, -77.9531F, -55.0001F),
        new Vector3f(-0.055581F, -0.277027F, 0.220282F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform COMBATANT_LONG_GUN_RIGHT_TRANSFORM = new ItemTransform(
        new Vector3f(-115.1935F, -58.9876F, 55.0F),
        new Vector3f(-0.079581F, -0.230746F, -0.053038F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );
    private static final ItemTransform COMBATANT_LONG_GUN_LEFT_TRANSFORM = new ItemTransform(
        new Vector3f(126.7439F, -58.9876F, -55.0F),
        new Vector3f(-0.045419F, -0.260248F, 0.238664F),
        new Vector3f(0.8F, 0.8F, 0.8F)
    );

    private Cs2InventoryItemModels() {
    }

    /**
     * Models outside the mod namespace and mod items that match no branch are returned unchanged,
     * so only the listed ids get the mesh wrapper.
     */
    public static void initialize() {
        ModelLoadingPlugin.register(context -> context.modifyItemModelAfterBake().register((model, bakeContext) -> {
            if (!bakeContext.itemId().getNamespace().equals(TacticalArsenal.MOD_ID)) {
                return model;
            }

            String itemId = bakeContext.itemId().getPath();

            // Guns are tested before knives, so an id accepted by both checks is wrapped as
            // FIREARM.
            if (GunDefinitions.byId(itemId) != null) {
                return new GuiMeshItemModel(model, itemId, HeldPresentation.FIREARM);
            }

            if (KnifeItem.isKnifeId(itemId)) {
                return new GuiMeshItemModel(model, itemId, HeldPresentation.KNIFE);
            }

            // Armor items only use the mesh in the GUI and on the ground.
            if (itemId.equals("cs_helmet") || itemId.equals("cs_kevlar")) {
                // NONE makes every held context take the fallback path in update.
                return new GuiMeshItemModel(model, itemId, HeldPresentation.NONE);
            }

            return model;
        }));
    }

    /**
     * Both renderers are built once per wrapped item and reused on every update; they differ only
     * in whether they ignore the supplied light.
     */
    private static final class GuiMeshItemModel implements ItemModel {
        private final ItemModel fallback;
        private final String weaponId;
        private final HeldPresentation heldPresentation;
        private final MeshSpecialRenderer fullBrightRenderer;
        private final MeshSpecialRenderer worldLitRenderer;

        private GuiMeshItemModel(ItemModel fallback, String weaponId, HeldPresentation heldPresentation) {
            this.fallback = fallback;
            this.weaponId = weaponId;
            this.heldPresentation = heldPresentation;
            this.fullBrightRenderer = new MeshSpecialRenderer(weaponId, true);
            this.worldLitRenderer = new MeshSpecialRenderer(weaponId, false);
        }

        /**
         * Decides per display context between the baked fallback and the mesh. For example,
         * THIRD_PERSON_RIGHT_HAND on a FIREARM sets held, so the mesh is used with world lighting;
         * FIRST_PERSON_RIGHT_HAND on a FIREARM sets neither flag, so the fallback is used.
         */
        @Override
        public void update(
            ItemStackRenderState state,
            ItemStack stack,
            ItemModelResolver resolver,
            ItemDisplayContext displayContext,
            ClientLevel level,
            ItemOwner owner,
            int seed
        ) {
            boolean gui = displayContext == ItemDisplayContext.GUI;
            boolean ground = displayContext == ItemDisplayContext.GROUND;
            boolean thirdPerson = heldPresentation != HeldPresentation.NONE
                && (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            // Only knives use the mesh in first person.
            boolean firstPersonKnife = heldPresentation == HeldPresentation.KNIFE
                && (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
            boolean held = thirdPerson || firstPersonKnife;
            LivingEntity livingOwner = owner == null ? null : owner.asLivingEntity();
            // A missing mesh also sends GUI and ground rendering to the fallback, so an item
            // without a mesh still shows its baked model.
            if ((!gui && !ground && !held) || !Cs2MeshManager.hasMesh(weaponId)) {
                fallback.update(state, stack, resolver, displayContext, level, owner, seed);
                return;
            }

            // The wrapper and the mesh's render identity join the state's identity, so states for
            // different meshes, or for a changed mesh, do not compare as equal.
            state.appendModelIdentityElement(this);
            state.appendModelIdentityElement(Cs2MeshManager.renderIdentity(weaponId));
            ItemStackRenderState.LayerRenderState layer = state.newLayer();
            // GUI/ground items stay fullbright; held items use world lighting.
            layer.setUsesBlockLight(held);
            if (held) {
                // Left-hand detection covers both first- and third-person contexts, because a
                // left-hand knife in first person also reaches this branch.
                boolean leftHand = displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                    || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
                ItemTransform heldTransform;
                if (firstPersonKnife) {
                    heldTransform = FIRST_PERSON_KNIFE_TRANSFORM;
                } else if (heldPresentation == HeldPresentation.KNIFE) {
                    heldTransform = THIRD_PERSON_KNIFE_TRANSFORM;
                } else if (livingOwner instanceof CombatantEntity) {
                    // byId is non-null here because FIREARM is only assigned when byId returned a
                    // definition at bake time.
                    heldTransform = combatantFirearmTransform(
                        GunDefinitions.byId(weaponId).category(),
                        leftHand
                    );
                } else if (livingOwner instanceof Avatar) {
                    heldTransform = playerFirearmTransform(
                        GunDefinitions.byId(weaponId).category(),
                        leftHand
                    );
                } else {
                    heldTransform = THIRD_PERSON_ITEM_TRANSFORM;
                }
                layer.setItemTransform(heldTransform);
                // The per-mesh local transform is applied inside the shared held transform and
                // depends only on hand, not on owner type.
                layer.setLocalTransform(
                    Cs2MeshManager.thirdPersonTransform(weaponId, leftHand)
                );
            } else {
                // GUI and ground use separate mesh transforms; neither sets an item transform.
                layer.setLocalTransform(
                    ground
                        ? Cs2MeshManager.groundTransform(weaponId)
                        : Cs2MeshManager.inventoryTransform(weaponId)
                );
            }
            // Extents are read lazily from the mesh manager each time they are requested.
            layer.setExtents(() -> Cs2MeshManager.inventoryExtents(weaponId));
            // The entity id is -1 unless this is a third-person hold by a living owner, which
            // keeps first-person knives and owners that are not living entities out of muzzle
            // capture; the main arm defaults to RIGHT without a living owner.
            layer.setupSpecialModel(
                held ? worldLitRenderer : fullBrightRenderer,
                new MeshRenderArgument(
                    weaponId,
                    thirdPerson && livingOwner != null ? livingOwner.getId() : -1,
                    livingOwner == null ? HumanoidArm.RIGHT : livingOwner.getMainArm()
                )
            );
            // Foil marks the state as animated and adds the foil type to the identity, so foiled
            // and plain stacks are told apart.
            if (stack.hasFoil()) {
                layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
                state.setAnimated();
                state.appendModelIdentityElement(ItemStackRenderState.FoilType.STANDARD);
            }
        }
    }

    /**
     * Held firearm transform for combatant entities, by weapon category and hand.
     */
    static ItemTransform combatantFirearmTransform(WeaponCategory category, boolean leftHand) {
        // Every category other than PISTOL gets the long-gun pair; for example, any non-PISTOL
        // category in the left hand returns COMBATANT_LONG_GUN_LEFT_TRANSFORM.
        if (category == WeaponCategory.PISTOL) {
            return leftHand ? COMBATANT_PISTOL_LEFT_TRANSFORM : COMBATANT_PISTOL_RIGHT_TRANSFORM;
        }
        return leftHand
            ? COMBATANT_LONG_GUN_LEFT_TRANSFORM
            : COMBATANT_LONG_GUN_RIGHT_TRANSFORM;
    }

    /**
     * Held firearm transform for players, by weapon category and hand.
     */
    static ItemTransform playerFirearmTransform(WeaponCategory category, boolean leftHand) {
        // Same split as the combatant version, but with transforms tuned for player models.
        if (category == WeaponCategory.PISTOL) {
            return leftHand
                ? PLAYER_PISTOL_LEFT_TRANSFORM
                : PLAYER_PISTOL_RIGHT_TRANSFORM;
        }
        return leftHand
            ? PLAYER_LONG_GUN_LEFT_TRANSFORM
            : PLAYER_LONG_GUN_RIGHT_TRANSFORM;
    }

    /**
     * Transform for each pistol of a combatant's dual-pistol pair.
     */
    static ItemTransform combatantDualPistolTransform(boolean leftHand) {
        // Takes no category, because only pistols come in pairs.
        return leftHand
            ? COMBATANT_DUAL_PISTOL_LEFT_TRANSFORM
            : COMBATANT_DUAL_PISTOL_RIGHT_TRANSFORM;
    }

    /**
     * Draws one weapon's mesh and, for firearms held by a known entity, records muzzle positions
     * from the pose in effect at draw time.
     */
    private static final class MeshSpecialRenderer implements SpecialModelRenderer<MeshRenderArgument> {
        private final String weaponId;
        private final boolean fullBright;

        private MeshSpecialRenderer(String weaponId, boolean fullBright) {
            this.weaponId = weaponId;
            this.fullBright = fullBright;
        }

        @Override
        public void submit(
            MeshRenderArgument argument,
            PoseStack poses,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            boolean foil,
            int outlineColor
        ) {
            // Full-bright packs the maximum light value and ignores the light passed in; that is
            // how GUI and ground meshes stay unshaded.
            int meshLight = fullBright ? Brightness.FULL_BRIGHT.pack() : light;
            Cs2MeshManager.submit(weaponId, poses, collector, meshLight);
            // Knives and armor are skipped by the byId check, and arguments built by
            // extractArgument are skipped by their -1 entity id.
            if (argument.entityId >= 0
                && GunDefinitions.byId(argument.weaponId) != null) {
                captureHeldMuzzles(argument, poses);
            }
        }

        /**
         * Reports the mesh bounds through the visitor, using the same source as the layer extents.
         */
        public void getExtents(Consumer<Vector3fc> visitor) {
            Cs2MeshManager.visitExtents(weaponId, visitor);
        }

        @Override
        public MeshRenderArgument extractArgument(ItemStack stack) {
            // Arguments built from a stack alone carry -1, so they never trigger muzzle capture.
            return new MeshRenderArgument(weaponId, -1, HumanoidArm.RIGHT);
        }
    }

    private static void captureHeldMuzzles(MeshRenderArgument argument, PoseStack poses) {
        // The current pose already holds the owner and item transforms; the
        // muzzle anchors are transformed into camera-relative offsets.
        Vector3fc negativeAnchor;
        Vector3fc positiveAnchor;
        // This id reads two anchors, selected by false and true; all other weapons reuse one
        // anchor for both positions.
        if (argument.weaponId.equals("elite")) {
            negativeAnchor = Cs2MeshManager.muzzleAnchor(argument.weaponId, false);
            positiveAnchor = Cs2MeshManager.muzzleAnchor(argument.weaponId, true);
        } else {
            negativeAnchor = Cs2MeshManager.muzzleAnchor(argument.weaponId);
            positiveAnchor = negativeAnchor;
        }
        // If either anchor is missing, nothing is captured and the tracker keeps whatever it held
        // before.
        if (negativeAnchor == null || positiveAnchor == null) {
            return;
        }
        // The anchor is copied first because transformPosition writes its result into the vector
        // it is given, which would otherwise alter the anchor kept by the mesh manager.
        Vector3f negativeOffset = poses.last().pose().transformPosition(
            new Vector3f(negativeAnchor)
        );
        Vector3f positiveOffset = poses.last().pose().transformPosition(
            new Vector3f(positiveAnchor)
        );
        // The offsets are relative to the camera, so they cannot be turned into world positions
        // without one.
        if (Minecraft.getInstance().getEntityRenderDispatcher().camera == null) {
            return;
        }
        // Adding each camera-relative offset to the camera position gives the world-space muzzle
        // point handed to the tracker.
        Vec3 camera = Minecraft.getInstance().getEntityRenderDispatcher().camera.position();
        MuzzlePositionTracker.capture(
            argument.entityId,
            argument.weaponId,
            argument.mainArm,
            camera.add(negativeOffset.x, negativeOffset.y, negativeOffset.z),
            camera.add(positiveOffset.x, positiveOffset.y, positiveOffset.z)
        );
    }

    /**
     * Carries the entity id as -1 when no muzzle capture should happen, and the owner's main arm
     * for the tracker.
     */
    private record MeshRenderArgument(String weaponId, int entityId, HumanoidArm mainArm) {
    }

    /**
     * NONE draws the mesh only in the GUI and on the ground, FIREARM also in third-person hands,
     * and KNIFE in both third- and first-person hands.
     */
    private enum HeldPresentation {
        NONE,
        FIREARM,
        KNIFE
    }
}
