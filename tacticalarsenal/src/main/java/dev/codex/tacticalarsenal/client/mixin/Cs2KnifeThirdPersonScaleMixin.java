/*
 * Enlarges the knife, karambit and butterfly models when they are held in a third-person hand. Two
 * injections bracket the target's update method: one stores the display context at its start and
 * one clears it on return, so the argument modifier in between can see which context update was
 * called for. That modifier rewrites the first local transform update passes to setLocalTransform,
 * scaling it around a weapon-specific grip point. Every other weapon id, and every
 * non-third-person context, gets the incoming matrix unchanged.
 */
package dev.codex.tacticalarsenal.client.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.codex.tacticalarsenal.client.render.Cs2InventoryItemModels$GuiMeshItemModel")
public abstract class Cs2KnifeThirdPersonScaleMixin {
    /**
     * Grip points in model space that stay fixed while scaling; the karambit and butterfly share a
     * grip twice as high on Y as the standard knife.
     */
    private static final Vector3fc STANDARD_GRIP =
            new Vector3f(0.0f, 0.0127f, 0.0f);
    private static final Vector3fc SPECIAL_GRIP = new Vector3f(0.0f, 0.0254f, 0.0f);
    private static final float STANDARD_SCALE = 1.404f;
    private static final float KARAMBIT_SCALE = 2.171f;
    private static final float BUTTERFLY_SCALE = 1.606f;

    @Shadow @Final private String weaponId;
    /**
     * Holds the context only while update runs; it is the sole channel between the two injections
     * and the argument modifier.
     */
    @Unique private ItemDisplayContext tacticalArsenal$currentDisplayContext;

    @Inject(method = "update", at = @At("HEAD"))
    private void tacticalArsenal$captureDisplayContext(
            ItemStackRenderState target,
            ItemStack stack,
            ItemModelResolver resolver,
            ItemDisplayContext displayContext,
            ClientLevel level,
            ItemOwner owner,
            int seed,
            CallbackInfo callback
    ) {
        this.tacticalArsenal$currentDisplayContext = displayContext;
    }

    @Inject(method = "update", at = @At("RETURN"))
    private void tacticalArsenal$clearDisplayContext(
            ItemStackRenderState target,
            ItemStack stack,
            ItemModelResolver resolver,
            ItemDisplayContext displayContext,
            ClientLevel level,
            ItemOwner owner,
            int seed,
            CallbackInfo callback
    ) {
        // Resetting to null after each update means a context never outlives the call that set it.
        this.tacticalArsenal$currentDisplayContext = null;
    }

    /**
     * ordinal 0 with require 1 targets only the first setLocalTransform call in update and makes
     * mixin loading fail if that call cannot be found.
     */
    @ModifyArg(
            method = "update",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState$LayerRenderState;setLocalTransform(Lorg/joml/Matrix4fc;)V",
                    ordinal = 0
            ),
            index = 0,
            require = 1
    )
    private Matrix4fc tacticalArsenal$normalizeThirdPersonKnifeLength(Matrix4fc original) {
        ItemDisplayContext displayContext = this.tacticalArsenal$currentDisplayContext;
        // Both third-person hands qualify; first-person, GUI, ground and null contexts leave the
        // matrix untouched.
        if (displayContext != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && displayContext != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return original;
        }

        Vector3fc grip;
        float scale;
        // Weapon ids are matched exactly, so any other id, including other knife types, keeps its
        // transform.
        switch (this.weaponId) {
            case "knife" -> {
                grip = STANDARD_GRIP;
                scale = STANDARD_SCALE;
            }
            case "karambit" -> {
                grip = SPECIAL_GRIP;
                scale = KARAMBIT_SCALE;
            }
            case "butterfly" -> {
                grip = SPECIAL_GRIP;
                scale = BUTTERFLY_SCALE;
            }
            default -> {
                return original;
            }
        }

        // Translate, scale, then translate back scales about the grip: a point p maps to grip +
        // scale * (p - grip). For the knife, a point 0.1 above the grip ends 0.1404 above it,
        // while the grip itself does not move.
        return new Matrix4f(original)
                .translate(grip.x(), grip.y(), grip.z())
                .scale(scale)
                .translate(-grip.x(), -grip.y(), -grip.z());
    }
}
