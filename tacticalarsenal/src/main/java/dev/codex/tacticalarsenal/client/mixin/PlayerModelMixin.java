/*
 * Adjusts third-person arm rotations after the vanilla setupAnim pose whenever the main hand holds
 * a gun. For guns whose definition id is not "elite", PlayerThirdPersonGripSolver poses the
 * support arm, except in LEGACY_2_2 mode, which keeps the vanilla pose. The "elite" gun instead
 * has both arms aimed along the head's pitch and yaw. The hand render mode picks the offsets.
 */
package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.render.PlayerThirdPersonGripSolver;
import dev.codex.tacticalarsenal.client.settings.HandRenderMode;
import dev.codex.tacticalarsenal.client.settings.TacticalArsenalClientConfig;
import dev.codex.tacticalarsenal.gun.GunItem;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    /**
     * Runs at TAIL so that vanilla's arm rotations are already set and these assignments override
     * them.
     */
    @Inject(
            method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
            at = @At("TAIL")
    )
    private void tacticalArsenal$poseFirearmHands(AvatarRenderState state, CallbackInfo callback) {
        ItemStack mainHand = state.getMainHandItemStack();
        if (!(mainHand.getItem() instanceof GunItem gunItem)) {
            return;
        }

        PlayerModel model = (PlayerModel) (Object) this;
        HandRenderMode mode = TacticalArsenalClientConfig.handRenderMode();
        if (!gunItem.definition().id().equals("elite")) {
            if (mode != HandRenderMode.LEGACY_2_2) {
                PlayerThirdPersonGripSolver.poseSupportArm(model, state, gunItem.definition());
            }
            return;
        }

        ModelPart rightArm = model.getArm(HumanoidArm.RIGHT);
        ModelPart leftArm = model.getArm(HumanoidArm.LEFT);

        if (mode == HandRenderMode.LEGACY_2_2) {
            // Pitch is the head pitch minus π/2, plus 0.1. The main arm's yaw is pushed 0.3
            // outward and the other arm's 0.14. With the right arm as main, right yaw = head − 0.3
            // and left yaw = head + 0.14.
            float shoulderPitch = model.head.xRot - (float) (Math.PI / 2.0D) + 0.1F;
            float rightYaw = state.mainArm == HumanoidArm.RIGHT ? 0.3F : 0.14F;
            float leftYaw = state.mainArm == HumanoidArm.LEFT ? 0.3F : 0.14F;

            rightArm.xRot = shoulderPitch;
            rightArm.yRot = model.head.yRot - rightYaw;
            // zRot is zeroed so that no roll from the vanilla pose remains.
            rightArm.zRot = 0.0F;

            leftArm.xRot = shoulderPitch;
            leftArm.yRot = model.head.yRot + leftYaw;
            leftArm.zRot = 0.0F;
            return;
        }

        // This mode uses a fixed 1.42 pitch offset and a symmetric 0.1 yaw on each arm, whichever
        // arm is main.
        float shoulderPitch = model.head.xRot - 1.42F;

        rightArm.xRot = shoulderPitch;
        rightArm.yRot = model.head.yRot - 0.1F;
        rightArm.zRot = 0.0F;

        leftArm.xRot = shoulderPitch;
        leftArm.yRot = model.head.yRot + 0.1F;
        leftArm.zRot = 0.0F;
    }
}
