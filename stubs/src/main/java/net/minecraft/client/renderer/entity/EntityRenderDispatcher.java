// Stand-in for Minecraft's EntityRenderDispatcher: builds the entity renderers and submits entities relative to the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Camera;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    /** The camera of the frame being drawn; null before the first frame. */
    public Camera camera;
    private final ItemModelResolver itemModelResolver;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;
    private Map<PlayerModelType, AvatarRenderer<?>> playerRenderers;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    public ItemModelResolver itemModelResolver() {
        return itemModelResolver;
    }

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    /**
     * (Re)builds every renderer: the game's item renderer, the registered factories and the two player renderers; mods
     * may add render layers to the living ones.
     */
    public void reload() {
        // The map gets only the dropped-item renderer and the Fabric-registered renderers, so
        // getRenderer gives null for every other vanilla entity type, unlike the game, which
        // builds renderers for all of them.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EntityModelSet(), itemModelResolver);
        Map<EntityType<?>, EntityRenderer<?, ?>> built = new LinkedHashMap<>();
        built.put(EntityType.ITEM, new ItemEntityRenderer(context));
        EntityRendererRegistry.providers().forEach((type, provider) -> {
            EntityRenderer<?, ?> renderer = provider.create(context);
            built.put(type, renderer);
            fireLayerRegistration(type, renderer, context);
        });
        Map<PlayerModelType, AvatarRenderer<?>> players = new LinkedHashMap<>();
        for (PlayerModelType model : PlayerModelType.values()) {
            AvatarRenderer<?> renderer = new AvatarRenderer<>(context, model == PlayerModelType.SLIM);
            players.put(model, renderer);
            fireLayerRegistration(EntityType.PLAYER, renderer, context);
        }
        renderers = built;
        playerRenderers = players;
    }

    @SuppressWarnings("unchecked")
    private static void fireLayerRegistration(EntityType<?> type, EntityRenderer<?, ?> renderer,
            EntityRendererProvider.Context context) {
        if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
            List<?> layers = living.layers();
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(
                    (EntityType<? extends LivingEntity>) type, living,
                    new LivingEntityRenderLayerRegistrationCallback.RegistrationHelper() {
                        @Override
                        public <S extends LivingEntityRenderState, M extends EntityModel<? super S>> void register(
                                RenderLayer<S, M> layer) {
                            ((List<Object>) layers).add(layer);
                        }
                    },
                    context);
        }
    }

    /**
     * Renderers are built lazily on the first lookup when reload has not run yet, while the game
     * builds them during resource reload.
     */
    private void ensureBuilt() {
        if (renderers == null) {
            reload();
        }
    }

    /** The renderer for the entity, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        ensureBuilt();
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) getPlayerRenderer(player);
        }
        if (entity instanceof Avatar && !renderers.containsKey(entity.getType())) {
            return (EntityRenderer<? super T, ?>) playerRenderers.get(PlayerModelType.WIDE);
        }
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    @SuppressWarnings("unchecked")
    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        ensureBuilt();
        return (AvatarRenderer<AbstractClientPlayer>) playerRenderers.get(player.getSkin().model());
    }

    /** Extracts and submits one entity, its pose stack moved to its position relative to the camera. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> void submit(T entity, double cameraX, double cameraY, double cameraZ, float partialTick,
            PoseStack poses, SubmitNodeCollector collector) {
        EntityRenderer<T, EntityRenderState> renderer = (EntityRenderer<T, EntityRenderState>) getRenderer(entity);
        if (renderer == null) {
            return;
        }
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        poses.pushPose();
        // Only the camera-relative translation is applied, unlike the game's dispatcher, which
        // also adds the renderer's render offset and draws shadows, fire and hitboxes.
        poses.translate(state.x - cameraX, state.y - cameraY, state.z - cameraZ);
        renderer.submit(state, poses, collector);
        poses.popPose();
    }
}
