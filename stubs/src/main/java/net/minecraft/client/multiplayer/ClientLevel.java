// Stand-in for Minecraft's ClientLevel: the client's view of the in-process server's level. Blocks and entities
// are read from the server level (as if synced at once); the local player stands in for its server twin.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private LocalPlayer localPlayer;
    private ServerPlayer serverTwin;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
        this.printer = server::log;
    }

    /** The local player, shown in place of the server player it plays as. */
    public void setLocalPlayer(LocalPlayer localPlayer, ServerPlayer serverTwin) {
        this.localPlayer = localPlayer;
        this.serverTwin = serverTwin;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Writes the server level directly; in Minecraft a client-side change stays in the
        // client's copy.
        return server.setBlockAndUpdate(pos, state);
    }

    /** The entities the client sees: the server's, with the local player in place of its server twin. */
    public List<Entity> entitiesForRendering() {
        List<Entity> seen = new ArrayList<>();
        for (Entity entity : server.getAllEntities()) {
            if (entity != serverTwin && !entity.isRemoved()) {
                seen.add(entity);
            }
        }
        if (localPlayer != null) {
            seen.add(localPlayer);
        }
        return seen;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entitiesForRendering()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** A sound only this client hears, at a position. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }

    /** Sounds on the client are heard here only: recorded in this level and printed as the client's. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // Recorded for any except; Minecraft plays this only when except is the local player.
        PlayedSound played = new PlayedSound(except, x, y, z, sound, source, volume, pitch);
        sounds.add(played);
        log("[client sound] " + played);
    }
}
