/*
 * Takes over first-person hand rendering for guns and knives, drawing them with the mod's own
 * viewmodel renderers in place of the vanilla arm-with-item path. Grenade-like items keep the
 * vanilla arm, but it can be scaled or hidden from config. The HEAD hook on submitArmWithItem
 * stores, in a per-renderer flag, whether the stack is a knife or grenade-like item. The
 * renderPlayerArm hooks read that flag to cancel the arm or wrap it in a scaled pose, which they
 * later pop. The RETURN hook on submitArmWithItem clears the flag when a vanilla submission
 * finishes.
 */
package dev.codex.tacticalarsenal.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.client.render.GunViewmodelRenderer;
import dev.codex.tacticalarsenal.client.render.KnifeViewmodelRenderer;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.knife.KnifeItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /**
     * Set at the start of every submitArmWithItem call and reset by its RETURN hook. The
     * renderPlayerArm hooks read it to decide whether to alter the vanilla arm.
     */
    @Unique
    private boolean tacticalArsenal$affectsCurrentVanillaArm;
    /**
     * Marks that the renderPlayerArm HEAD hook pushed a pose, so the RETURN hook pops exactly one
     * matching entry and the pose stack stays balanced.
     */
    @Unique
    private boolean tacticalArsenal$vanillaArmPosePushed;

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void tacticalArsenal$submitGun(AbstractClientPlayer player, float partialTick, float pitch,
            InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack,
            SubmitNodeCollector collector, int light, CallbackInfo callback) {
        // Assigned for every stack, guns included, so a value left from the previous hand cannot
        // carry over.
        tacticalArsenal$affectsCurrentVanillaArm = isKnifeOrGrenade(stack);

        // An offhand gun is drawn only when the main hand holds no gun. The vanilla offhand draw
        // is cancelled either way, so holding two guns shows only the main-hand viewmodel.
        if (stack.getItem() instanceof GunItem && hand == InteractionHand.OFF_HAND) {
            boolean mainHandHasGun = player.getMainHandItem().getItem() instanceof GunItem;
            if (!mainHandHasGun) {
                GunViewmodelRenderer.renderOffhand((ItemInHandRenderer) (Object) this, player, stack, poseStack, collector, light);
            }
            callback.cancel();
            return;
        }

        // Any other offhand item is hidden while the main hand holds a gun.
        if (hand == InteractionHand.OFF_HAND && player.getMainHandItem().getItem() instanceof GunItem) {
            callback.cancel();
            return;
        }

        // Main-hand guns get the full viewmodel, which uses partialTick. Knives in either hand go
        // to the knife renderer along with their hand and equip progress. Any other stack falls
        // through to vanilla rendering.
        if (stack.getItem() instanceof GunItem && hand == InteractionHand.MAIN_HAND) {
            GunViewmodelRenderer.render((ItemInHandRenderer) (Object) this, player, stack, partialTick, poseStack, collector, light);
            callback.cancel();
        } else if (stack.getItem() instanceof KnifeItem) {
            KnifeViewmodelRenderer.render((ItemInHandRenderer) (Object) this, player, stack, hand, equipProgress, poseStack, collector, light);
            callback.cancel();
        }
    }

    @Inject(method = "submitArmWithItem", at = @At("RETURN"))
    private void tacticalArsenal$clearCurrentArmState(AbstractClientPlayer player, float partialTick, float pitch,
            InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack,
            SubmitNodeCollector collector, int light, CallbackInfo callback) {
        tacticalArsenal$affectsCurrentVanillaArm = false;
    }

    @Inject(method = "renderPlayerArm", at = @At("HEAD"), cancellable = true)
    private void tacticalArsenal$prepareKnifeOrGrenadeArm(PoseStack poseStack, SubmitNodeCollector collector,
            int light, float equipProgress, float swingProgress, HumanoidArm arm, CallbackInfo callback) {
        // Arms drawn outside a knife or grenade-like submission are left untouched.
        if (!tacticalArsenal$affectsCurrentVanillaArm) {
            return;
        }
        // Hiding hands, or a scale of zero or below, skips drawing the arm altogether.
        if (TacticalArsenalClientConfig.hideHands() || TacticalArsenalClientConfig.handScale() <= 0.0F) {
            callback.cancel();
            return;
        }

        float scale = TacticalArsenalClientConfig.handScale();
        // Scales of 1 or more push nothing, so the arm keeps vanilla size. A scale of 0.75 shrinks
        // it on all three axes inside its own pose entry.
        if (scale < 1.0F) {
            poseStack.pushPose();
            poseStack.scale(scale, scale, scale);
            tacticalArsenal$vanillaArmPosePushed = true;
        }
    }

    @Inject(method = "renderPlayerArm", at = @At("RETURN"))
    private void tacticalArsenal$finishKnifeOrGrenadeArm(PoseStack poseStack, SubmitNodeCollector collector,
            int light, float equipProgress, float swingProgress, HumanoidArm arm, CallbackInfo callback) {
        // Pops only when the HEAD hook pushed, then clears the mark so the next arm starts
        // unpushed.
        if (tacticalArsenal$vanillaArmPosePushed) {
            poseStack.popPose();
            tacticalArsenal$vanillaArmPosePushed = false;
        }
    }

    /**
     * Knives match by type. Any other item must be registered under this mod's namespace with a
     * path that contains "grenade" or equals molotov, incendiary, flashbang or decoy. A path such
     * as "frag_grenade" matches, but a vanilla item with the same path does not.
     */
    @Unique
    private static boolean isKnifeOrGrenade(ItemStack stack) {
        if (stack.getItem() instanceof KnifeItem) {
            return true;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals(TacticalArsenal.MOD_ID)) {
            return false;
        }
        String path = id.getPath();
        return path.contains("grenade")
                || path.equals("molotov")
                || path.equals("incendiary")
                || path.equals("flashbang")
                || path.equals("decoy");
    }
}
