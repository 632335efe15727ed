// Stand-in for Minecraft's VertexConsumer: what geometry is written into (here a recorder counts it).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f position = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    /**
     * Passes the normal on exactly as the normal matrix maps it, never normalized; Minecraft's own
     * method normalizes it after a non-uniform scale, so lengths can differ here.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f normal = pose.normal().transform(x, y, z, new org.joml.Vector3f());
        return setNormal(normal.x, normal.y, normal.z);
    }
}
