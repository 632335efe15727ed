// Stand-in for Minecraft's ServerLevel: the server's world; ticks its entities and records particles sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Every particle batch sent from this level, in order. */
    public final List<SentParticles> particles = new ArrayList<>();
    /** The entities saved when the world was left: each one's own save data with its type's id. */
    private final List<CompoundTag> savedEntities = new ArrayList<>();

    public ServerLevel() {
        super(false);
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** Particles for every player in range; returns how many players it was sent to. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Every player in the level is counted, however far away. The game counts only the players
        // close enough to be sent the particles.
        record(new SentParticles(null, particle, x, y, z, count, xDist, yDist, zDist, speed));
        return players().size();
    }

    /** Particles for one player. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer viewer, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Always true here. The game returns false when the viewer is out of range.
        record(new SentParticles(viewer, particle, x, y, z, count, xDist, yDist, zDist, speed));
        return true;
    }

    private void record(SentParticles sent) {
        particles.add(sent);
        log("[particles] " + sent);
    }

    /** One game tick: time advances, then every entity ticks; removed entities leave the level. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /**
     * Saves the world as the game does when it stops: each entity but the players, written through its own save code
     * with its type's id, leaves the level; the blocks stay.
     */
    public void saveEntities() {
        for (Entity entity : entities) {
            if (!(entity instanceof Player) && !entity.isRemoved()) {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                entity.saveWithoutId(new ValueOutput(tag));
                savedEntities.add(tag);
            }
        }
        entities.clear();
    }

    /** Opens the saved world again: each saved entity is made from its type and reads its data back. */
    public void loadEntities() {
        for (CompoundTag tag : savedEntities) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getString("id").orElseThrow()))
                .create(this, EntitySpawnReason.LOAD);
            entity.load(new ValueInput(tag));
            addFreshEntity(entity);
        }
        savedEntities.clear();
    }

    public record SentParticles(ServerPlayer viewer, ParticleOptions particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%s x%d at (%.2f, %.2f, %.2f)%s", particle, count, x, y, z,
                viewer == null ? "" : " to " + viewer);
        }
    }
}
