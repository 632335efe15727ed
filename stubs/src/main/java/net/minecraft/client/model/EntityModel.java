// Stand-in for Minecraft's EntityModel: a part tree posed from a render state.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected EntityModel(ModelPart root) {
        this.root = root;
        this.allParts = root.getAllParts();
    }

    public final ModelPart root() {
        return root;
    }

    /** Puts every part back to its initial pose; subclasses then pose from the state. */
    public void setupAnim(S state) {
        resetPose();
    }

    public final void resetPose() {
        allParts.forEach(ModelPart::resetPose);
    }
}
