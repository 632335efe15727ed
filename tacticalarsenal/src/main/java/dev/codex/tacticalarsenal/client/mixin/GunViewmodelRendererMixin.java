/*
 * Adjusts how the gun viewmodel renderer draws reload motion. A constant change replaces the
 * revolver id string in render so that comparison no longer matches the revolver. Two argument
 * modifiers intercept the transforms render passes for the imported magazine (the third apply
 * call) and for the imported action, and re-express each one in the frame of the weapon's imported
 * pose. Both run the same conjugation helper, which acts only while the local player is reloading
 * a gun that has a dedicated reload clip and is not the Elite. The helper rebuilds the imported
 * pose through the renderer's own private method on a fresh PoseStack each call.
 */
package dev.codex.tacticalarsenal.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.codex.tacticalarsenal.client.animation.GunAnimationEngine;
import dev.codex.tacticalarsenal.client.animation.GunReloadAnimationLibrary;
import dev.codex.tacticalarsenal.client.animation.Transform;
import dev.codex.tacticalarsenal.client.render.GunViewmodelRenderer;
import dev.codex.tacticalarsenal.gun.GunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(GunViewmodelRenderer.class)
public abstract class GunViewmodelRendererMixin {
    /**
     * Shadow stub: calls are bound to the renderer's private method when the mixin is applied, so
     * this body never runs.
     */
    @Shadow private static void applyImportedWeaponPose(
            PoseStack poses,
            String weaponId,
            HumanoidArm arm
    ) {
        throw new AssertionError();
    }

    /**
     * Replaces the revolver id compared in render with one no weapon uses, so
     * the revolver cylinder is never skipped.
     */
    @ModifyConstant(
            method = "render",
            constant = @Constant(stringValue = "revolver")
    )
    private static String tacticalArsenal$animateRevolverCylinder(String ignored) {
        return "__tactical_arsenal_never_skip_revolver_cylinder__";
    }

    /**
     * ordinal 2 selects the third apply call in render, and require 1 makes mixin loading fail if
     * it is absent.
     */
    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/codex/tacticalarsenal/client/render/GunViewmodelRenderer;apply(Lcom/mojang/blaze3d/vertex/PoseStack;Ldev/codex/tacticalarsenal/client/animation/Transform;)V",
                    ordinal = 2
            ),
            index = 1,
            require = 1
    )
    private static Transform tacticalArsenal$conjugateImportedMagazine(
            Transform transform
    ) {
        return tacticalArsenal$conjugateExactReloadChild(transform, false);
    }

    /**
     * No ordinal is given, so every applyImportedAction call in render has its transform
     * rewritten.
     */
    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/codex/tacticalarsenal/client/render/GunViewmodelRenderer;applyImportedAction(Lcom/mojang/blaze3d/vertex/PoseStack;Ldev/codex/tacticalarsenal/client/animation/Transform;)V"
            ),
            index = 1,
            require = 1
    )
    private static Transform tacticalArsenal$conjugateImportedAction(
            Transform transform
    ) {
        return tacticalArsenal$conjugateExactReloadChild(transform, true);
    }

    @Unique
    private static Transform tacticalArsenal$conjugateExactReloadChild(
            Transform encoded,
            boolean actionEncoding
    ) {
        // The transform passes through unchanged outside a world, when not reloading, or when the
        // main hand does not hold a gun item.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !GunAnimationEngine.INSTANCE.isReloading()
                || !(player.getMainHandItem().getItem()
                        instanceof GunItem gun)) {
            return encoded;
        }
        String weaponId = gun.definition().id();
        // The Elite and weapons without a dedicated reload clip keep the transform render
        // computed.
        if (weaponId.equals("elite")
                || !GunReloadAnimationLibrary.hasClip(weaponId)) {
            return encoded;
        }

        Vector3f sourceTranslation = new Vector3f(encoded.translation());
        // Action transforms are decoded before use: translation is scaled by 0.1 and Z negated, so
        // (1, 2, 3) becomes (0.1, 0.2, -0.3); the re-encoding below reverses this exactly.
        if (actionEncoding) {
            sourceTranslation.set(
                    sourceTranslation.x() * 0.1f,
                    sourceTranslation.y() * 0.1f,
                    -sourceTranslation.z() * 0.1f
            );
        }

        // Composes translation, then rotation, then scale, the usual order for a transform applied
        // to a pose.
        Matrix4f source = new Matrix4f()
                .translate(sourceTranslation)
                .rotate(new Quaternionf(encoded.rotation()))
                .scale(encoded.scale());
        // A fresh PoseStack holds only the imported weapon pose for the player's main arm, so its
        // top matrix is that pose alone.
        PoseStack importedPose = new PoseStack();
        applyImportedWeaponPose(importedPose, weaponId, player.getMainArm());
        Matrix4f imported = new Matrix4f(importedPose.last().pose());
        // Conjugated = imported^-1 * source * imported, so imported * conjugated equals source *
        // imported: applied inside the imported pose, the result has the same net effect as source
        // applied outside it.
        Matrix4f conjugated = new Matrix4f(imported)
                .invert()
                .mul(source)
                .mul(imported);

        Vector3f translation = conjugated.getTranslation(new Vector3f());
        if (actionEncoding) {
            translation.set(
                    translation.x() * 10.0f,
                    translation.y() * 10.0f,
                    -translation.z() * 10.0f
            );
        }
        // The rotation is taken unnormalized and then normalized because the matrix also carries
        // scale, which would otherwise distort the quaternion.
        return new Transform(
                translation,
                conjugated.getUnnormalizedRotation(new Quaternionf()).normalize(),
                conjugated.getScale(new Vector3f())
        );
    }
}
