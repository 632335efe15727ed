// Stand-in for Minecraft's ServerLevelAccessor: a server-side world view handed to spawn logic.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;

public interface ServerLevelAccessor {
    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
}
