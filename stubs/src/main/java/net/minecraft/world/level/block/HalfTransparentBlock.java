// Stand-in for Minecraft's HalfTransparentBlock: see-through full blocks such as glass.
package net.minecraft.world.level.block;

import net.minecraft.tags.TagKey;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HalfTransparentBlock extends Block {
    @SafeVarargs
    public HalfTransparentBlock(float destroyTime, VoxelShape collisionShape, TagKey<Block>... tags) {
        super(destroyTime, collisionShape, tags);
    }
}
