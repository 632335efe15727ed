/*
 * Renders combatant mobs on the zombie model layer in two variants. player() uses the wide player
 * texture with mesh prefix "ct", and natural() uses the zombie texture with prefix "t". The prefix
 * goes to both the model and the skin layer, so pivot fitting and body drawing depend on the same
 * mesh. The skin and dual pistol layers are placed at the front of the layer list, and the armor
 * layer is added after them. extractRenderState copies the entity id for muzzle tracking and
 * clears the main-hand item while the dual pistols are drawn by their layer. getArmPose gives a
 * gun the crossbow hold on the main arm only.
 */
package dev.codex.tacticalarsenal.client.render;

import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.npc.CombatantEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public final class CombatantRenderer extends HumanoidMobRenderer<CombatantEntity, CombatantRenderState, HumanoidModel<CombatantRenderState>> {
    private static final Identifier PLAYER_TEXTURE = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final Identifier NATURAL_TEXTURE = Identifier.withDefaultNamespace("textures/entity/zombie/zombie.png");

    private final Identifier texture;
    private final String meshPrefix;

    public static CombatantRenderer player(EntityRendererProvider.Context context) {
        return new CombatantRenderer(context, PLAYER_TEXTURE, "ct");
    }

    public static CombatantRenderer natural(EntityRendererProvider.Context context) {
        return new CombatantRenderer(context, NATURAL_TEXTURE, "t");
    }

    private CombatantRenderer(EntityRendererProvider.Context context, Identifier texture, String meshPrefix) {
        // The last argument is the shadow radius. The model gets the same prefix as the skin
        // layer.
        super(context, new CombatantHumanoidModel(context.bakeLayer(ModelLayers.ZOMBIE), meshPrefix), 0.5F);
        this.texture = texture;
        this.meshPrefix = meshPrefix;
        // Inserting at indices 0 and 1 puts these two layers ahead of any layers the superclass
        // constructor already added.
        layers.add(0, new Cs2CombatantSkinLayer(this, meshPrefix));
        layers.add(1, new CombatantDualPistolLayer(this));
        // Armor models are baked from the zombie armor layer as plain HumanoidModel instances.
        ArmorModelSet<HumanoidModel<CombatantRenderState>> armorModels = ArmorModelSet.bake(ModelLayers.ZOMBIE_ARMOR, context.getModelSet(), HumanoidModel::new);
        addLayer(new HumanoidArmorLayer(this, armorModels, context.getEquipmentRenderer()));
    }

    @Override
    public CombatantRenderState createRenderState() {
        return new CombatantRenderState();
    }

    @Override
    public Identifier getTextureLocation(CombatantRenderState renderState) {
        return texture;
    }

    @Override
    protected RenderType getRenderType(
            CombatantRenderState state,
            boolean bodyVisible,
            boolean translucent,
            boolean glowing
    ) {
        // The skin layer draws the body when its mesh is loaded.
        if (Cs2CombatantSkinLayer.isReady(meshPrefix)) {
            return null;
        }

        return super.getRenderType(state, bodyVisible, translucent, glowing);
    }

    @Override
    public void extractRenderState(CombatantEntity entity, CombatantRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        // CombatantDualPistolLayer needs this id to record muzzle positions; without it the state
        // keeps -1 and nothing is recorded.
        renderState.entityId = entity.getId();
        // These are the same two checks the layer uses, so the held item is cleared only when the
        // layer will draw both halves.
        if (CombatantDualPistolLayer.isDualPistol(renderState.getMainHandItemStack())
                && CombatantDualPistolLayer.isReady()) {
            renderState.getMainHandItemState().clear();
        }
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(CombatantEntity entity, HumanoidArm arm) {
        // The off arm always gets EMPTY, whatever it holds.
        if (arm != entity.getMainArm()) {
            return HumanoidModel.ArmPose.EMPTY;
        }
        ItemStack stack = entity.getItemHeldByArm(arm);
        if (stack.getItem() instanceof GunItem) {
            // Guns get CROSSBOW_HOLD, although CombatantHumanoidModel.setupAnim then overwrites
            // the arm rotations for guns.
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }
        return super.getArmPose(entity, arm);
    }
}
