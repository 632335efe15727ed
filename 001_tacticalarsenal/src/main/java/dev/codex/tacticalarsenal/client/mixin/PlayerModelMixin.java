package dev.codex.tacticalarsenal.client.mixin;

import dev.codex.tacticalarsenal.client.render.PlayerThirdPersonGripSolver;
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
     * Injected at the tail so these arm rotations override the poses set by the vanilla animation.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void tacticalArsenal$poseFirearmHands(AvatarRenderState state, CallbackInfo callback) {
        // Only a gun in the main hand changes the pose; any other item keeps the vanilla arms.
        ItemStack heldItem = state.getMainHandItemStack();
        if (!(heldItem.getItem() instanceof GunItem gun)) {
            return;
        }
        PlayerModel model = (PlayerModel) (Object) this;
        if (gun.definition().id().equals("elite")) {
            // Dual pistols: raise both arms forward, following the head's aim.
            ModelPart right = model.getArm(HumanoidArm.RIGHT);
            ModelPart left = model.getArm(HumanoidArm.LEFT);
            // Both arms use the same pitch offset from the head and a mirrored 0.1 radian yaw
            // spread, so the pistols splay slightly apart.
            right.xRot = model.head.xRot - 1.42f;
            right.yRot = model.head.yRot - 0.1f;
            right.zRot = 0f;
            left.xRot = model.head.xRot - 1.42f;
            left.yRot = model.head.yRot + 0.1f;
            left.zRot = 0f;
            return;
        }
        // Every other gun keeps the vanilla main arm and only repositions the support arm.
        PlayerThirdPersonGripSolver.poseSupportArm(model, state, gun.definition());
    }
}
