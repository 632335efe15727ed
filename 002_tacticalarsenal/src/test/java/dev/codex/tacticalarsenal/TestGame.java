package dev.codex.tacticalarsenal;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.fabricmc.loader.standin.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shared test harness: the mod started through the loader stand-in, and a fresh flat server world per instance. */
public final class TestGame {
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestGame() {
        Launcher.ensureStarted();
        server = new MinecraftServer();
        level = server.overworld();
    }

    /** A player joined at the bottom centre of block (x, 0, z), facing yaw yRot (0 faces +Z), holding the item. */
    public ServerPlayer player(int x, int z, float yRot, Item held) {
        ServerPlayer player = new ServerPlayer(server, level, "player" + level.players().size());
        player.snapTo(x + 0.5D, 0.0D, z + 0.5D, yRot, 0.0F);
        player.setOnGround(true);
        server.getPlayerList().placeNewPlayer(player);
        if (held != null) {
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(held));
        }
        return player;
    }

    /** Spawns an entity of the type as the summon command does, at the bottom centre of block (x, 0, z). */
    public <T extends Entity> T spawn(EntityType<T> type, int x, int z) {
        return type.spawn(level, new BlockPos(x, 0, z), EntitySpawnReason.COMMAND);
    }

    /** The client of this player sends a payload: it goes through the payload's codec to the server receiver. */
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayChannels.toServer(player, payload);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public long played(SoundEvent sound) {
        return level.sounds.stream().filter(played -> played.sound().equals(sound)).count();
    }
}
