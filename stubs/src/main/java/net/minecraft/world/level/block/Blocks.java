// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in world is built from (vanilla hardness values).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block(0.0F, Shapes.empty()));
    public static final Block STONE = register("stone", new Block(1.5F, Shapes.block(), BlockTags.MINEABLE_WITH_PICKAXE));
    /**
     * Tags here are only those passed in; the game loads them from data, where dirt is also
     * mineable with a shovel, a tag it lacks here.
     */
    public static final Block DIRT = register("dirt", new Block(0.5F, Shapes.block()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6F, Shapes.block()));
    public static final Block BEDROCK = register("bedrock", new Block(-1.0F, Shapes.block()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(5.0F, Shapes.block(), BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2.0F, Shapes.block(), BlockTags.PLANKS));
    public static final Block OAK_LOG = register("oak_log", new Block(2.0F, Shapes.block(), BlockTags.LOGS));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(0.2F, Shapes.block(), BlockTags.LEAVES));
    public static final Block GLASS = register("glass", new HalfTransparentBlock(0.3F, Shapes.block()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(0.8F, Shapes.block(), BlockTags.WOOL));
    public static final Block WHITE_CARPET = register("white_carpet",
        new Block(0.1F, Shapes.box(0, 0, 0, 1, 1.0D / 16.0D, 1), BlockTags.WOOL_CARPETS));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
