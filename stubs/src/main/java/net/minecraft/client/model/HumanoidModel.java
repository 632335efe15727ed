// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs posed from a humanoid render state.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.xRot = state.xRot * DEGREES_TO_RADIANS;
        head.yRot = state.yRot * DEGREES_TO_RADIANS;
        // Crouching only tilts the body here, and limbs never swing with walking; the game does
        // both and also shifts the head, arms and legs when crouching.
        if (state.isCrouching) {
            body.xRot = 0.5F;
        }
        poseArm(rightArm, state.rightArmPose);
        poseArm(leftArm, state.leftArmPose);
    }

    private void poseArm(ModelPart arm, ArmPose pose) {
        switch (pose) {
            case EMPTY -> { }
            case ITEM -> arm.xRot = arm.xRot * 0.5F - (float) Math.PI / 10.0F;
            case CROSSBOW_HOLD -> {
                // Each arm only follows the head here; the game's crossbow hold poses both arms
                // together with a sideways turn.
                arm.xRot = head.xRot - (float) Math.PI / 2.0F;
                arm.yRot = head.yRot;
            }
        }
    }

    public ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    /** Moves the pose stack from the model root to the given arm's pivot and rotation. */
    public void translateToHand(T state, HumanoidArm arm, PoseStack poses) {
        root.translateAndRotate(poses);
        getArm(arm).translateAndRotate(poses);
    }

    /**
     * Three of the game's arm poses; the game has more, such as bow and block.
     */
    public enum ArmPose {
        EMPTY,
        ITEM,
        CROSSBOW_HOLD
    }
}
