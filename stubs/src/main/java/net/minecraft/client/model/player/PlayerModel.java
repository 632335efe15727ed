// Stand-in for Minecraft's PlayerModel: the humanoid model with sleeves, posed from an avatar render state.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart rightSleeve;
    public final ModelPart leftSleeve;

    public PlayerModel(ModelPart root) {
        // Only the sleeves are taken; the game's player model also takes the jacket and trouser
        // layers.
        super(root);
        this.rightSleeve = rightArm.getChild("right_sleeve");
        this.leftSleeve = leftArm.getChild("left_sleeve");
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        rightSleeve.visible = state.showRightSleeve;
        leftSleeve.visible = state.showLeftSleeve;
    }
}
