// Stand-in for Minecraft's Level: a flat world of blocks (explicit blocks over flat ground) and entities,
// block clipping and collision, entity queries, and recorded sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    /**
     * Fixed seed, so each level gives the same random sequence, unlike Minecraft, whose level
     * random is unseeded.
     */
    protected final RandomSource random = RandomSource.create(0x5EEDL);
    protected long gameTime;
    /** Every sound played in this level, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Where the level prints what happens (sounds, particles, damage...); the console sets this. */
    public Consumer<String> printer = line -> { };

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public void log(String line) {
        printer.accept(line);
    }

    // ---- blocks

    /** A block set in the world, else the flat ground: grass at y -1, dirt to -4, stone to -63, bedrock at -64. */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.getY();
        return (y >= 0 || y < -64 ? Blocks.AIR : y == -1 ? Blocks.GRASS_BLOCK : y >= -4 ? Blocks.DIRT
            : y > -64 ? Blocks.STONE : Blocks.BEDROCK).defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Stores the state with no neighbour updates and returns true even when nothing changes,
        // unlike Minecraft, which returns false then.
        blocks.put(pos.immutable(), state);
        return true;
    }

    /** The collision boxes (in world coordinates) of the blocks touching the area. */
    public List<AABB> getBlockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++) {
            for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY); y++) {
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        AABB moved = box.move(pos);
                        if (moved.intersects(area)) {
                            boxes.add(moved);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    /** Walks the blocks the ray passes, in order, and returns the first collision-shape hit (or a miss at the end). */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {d.x, d.y, d.z};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = (int) Math.signum(delta[axis]);
            tDelta[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[axis]);
            tMax[axis] = step[axis] > 0 ? (cell[axis] + 1 - start[axis]) / delta[axis]
                : step[axis] < 0 ? (start[axis] - cell[axis]) / -delta[axis] : Double.POSITIVE_INFINITY;
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            Vec3 best = null;
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                AABB moved = box.move(pos);
                Vec3 point = moved.contains(from) ? from : moved.clip(from, to).orElse(null);
                if (point != null && (best == null || from.distanceToSqr(point) < from.distanceToSqr(best))) {
                    best = point;
                }
            }
            if (best != null) {
                return new BlockHitResult(best, pos, false);
            }
            int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            if (tMax[axis] > 1.0D) {
                return BlockHitResult.miss(to, BlockPos.containing(to));
            }
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // Adds an entity again if it is already present and always returns true, unlike Minecraft,
        // which rejects an entity whose id is already loaded.
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** Entities (not removed, not the excluded one) whose box touches the area and that pass the test. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, area, type::isInstance)) {
            if (predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // ---- sounds

    /** Records (and prints) a sound; except is the player who does not hear it (null: everyone nearby does). */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        PlayedSound played = new PlayedSound(except, x, y, z, sound, source, volume, pitch);
        sounds.add(played);
        log("[sound] " + played);
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%s %s vol %.2f pitch %.2f at (%.2f, %.2f, %.2f)%s", sound,
                source.name().toLowerCase(java.util.Locale.ROOT), volume, pitch, x, y, z, except == null ? "" : " (not to " + except + ")");
        }
    }
}
