// Stand-in for Minecraft's ItemTransform: an item's display transform (rotation in degrees, translation, scale).
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM =
            new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    /** Translates, rotates X then Y then Z, then scales; the left hand mirrors X (so Y and Z turn the other way). */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
        float mirror = leftHand ? -1.0F : 1.0F;
        pose.translate(mirror * translation.x(), translation.y(), translation.z());
        pose.rotate(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(mirror * rotation.y()),
                (float) Math.toRadians(mirror * rotation.z())));
        pose.scale(scale.x(), scale.y(), scale.z());
    }
}
