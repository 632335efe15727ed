// Stand-in for Minecraft's SpecialModelRenderer: code-drawn item geometry with an argument taken from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack poses, SubmitNodeCollector collector, int light, int overlay, boolean foil,
            int outlineColor);

    T extractArgument(ItemStack stack);

    void getExtents(Consumer<Vector3fc> visitor);
}
