// Stand-in for Minecraft's Block: hardness, collision shape and tags (the data the game keeps in block properties and tag files).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final float destroyTime;
    private final VoxelShape collisionShape;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(float destroyTime, VoxelShape collisionShape, TagKey<Block>... tags) {
        this.destroyTime = destroyTime;
        this.collisionShape = collisionShape;
        // Tags are fixed at construction here; Minecraft loads block tags from data packs.
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public VoxelShape collisionShape() {
        return collisionShape;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
