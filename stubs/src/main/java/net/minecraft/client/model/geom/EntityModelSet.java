// Stand-in for Minecraft's EntityModelSet: bakes a layer into a fresh humanoid part tree (the only shape used).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EntityModelSet {
    /** Every layer the host bakes is humanoid; player layers also get sleeves on the arms. */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Unknown layers get this shape too; Minecraft throws for them.
        boolean player = layer.model().getPath().startsWith("player") && layer.layer().equals("main");
        Map<String, ModelPart> head = Map.of("hat", part(1, 0.0F, 0.0F, 0.0F, Map.of()));
        Map<String, ModelPart> root = new LinkedHashMap<>();
        root.put("head", part(1, 0.0F, 0.0F, 0.0F, head));
        root.put("body", part(1, 0.0F, 0.0F, 0.0F, player ? Map.of("jacket", part(1, 0, 0, 0, Map.of())) : Map.of()));
        root.put("right_arm", part(1, -5.0F, 2.0F, 0.0F, player ? Map.of("right_sleeve", part(1, 0, 0, 0, Map.of())) : Map.of()));
        root.put("left_arm", part(1, 5.0F, 2.0F, 0.0F, player ? Map.of("left_sleeve", part(1, 0, 0, 0, Map.of())) : Map.of()));
        root.put("right_leg", part(1, -1.9F, 12.0F, 0.0F, Map.of()));
        root.put("left_leg", part(1, 1.9F, 12.0F, 0.0F, Map.of()));
        return part(0, 0.0F, 0.0F, 0.0F, root);
    }

    private static ModelPart part(int boxes, float x, float y, float z, Map<String, ModelPart> children) {
        ModelPart part = new ModelPart(boxes, children);
        part.setInitialPose(PartPose.offset(x, y, z));
        part.resetPose();
        return part;
    }
}
