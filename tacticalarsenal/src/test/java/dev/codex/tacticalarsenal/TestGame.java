package dev.codex.tacticalarsenal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.standin.Launcher;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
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
    /** What the session's first join showed (the client's first start joins once, as a player would). */
    public static Screen firstJoinScreen;
    /**
     * Set on the first call to client() so the client starts only once. It is read and written
     * only under that method's lock.
     */
    private static boolean clientStarted;

    public final MinecraftServer server;
    public final ServerLevel level;

    /**
     * The mod is started before the server is built, so its registrations exist when the world is
     * made.
     */
    public TestGame() {
        Launcher.ensureStarted();
        server = new MinecraftServer();
        level = server.overworld();
    }

    /** A player joined at the bottom centre of block (x, 0, z), facing yaw yRot (0 faces +Z), holding the item. */
    public ServerPlayer player(int x, int z, float yRot, Item held) {
        // The name uses the count of players already in the level, so players in one world are
        // distinct: player0, player1 and so on.
        ServerPlayer player = new ServerPlayer(server, level, "player" + level.players().size());
        // The extra 0.5 puts the player in the middle of the block. Pitch 0 looks level.
        player.snapTo(x + 0.5D, 0.0D, z + 0.5D, yRot, 0.0F);
        player.setOnGround(true);
        server.getPlayerList().placeNewPlayer(player);
        // A null item leaves the main hand empty.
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
        // This skips the client's key handling and hands the payload straight to the server
        // receiver as if this player sent it.
        LocalPlayChannels.toServer(player, payload);
    }

    /**
     * Only the server ticks here. No client tick runs.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /**
     * Counts every recorded play of the sound in this level so far, not only recent ones.
     */
    public long played(SoundEvent sound) {
        return level.sounds.stream().filter(played -> played.sound().equals(sound)).count();
    }

    /**
     * The client started once, in a fresh game folder (no saved settings), through Minecraft.start(). The
     * session's first join is played here: its screen is kept in firstJoinScreen, closed with escape, then left.
     */
    public static synchronized Minecraft client() {
        Minecraft minecraft = Minecraft.getInstance();
        // Together with synchronized, this flag keeps Minecraft.start() to one run even if several
        // tests call in at once.
        if (!clientStarted) {
            clientStarted = true;
            try {
                // A new temp folder under the game dir means no settings saved by an earlier run
                // are found. That is what makes the first-run screen appear.
                Path gameDir = Files.createDirectories(FabricLoader.getInstance().getGameDir());
                // This is set before start() so the client reads its settings from the fresh
                // folder.
                System.setProperty(FabricLoader.GAME_DIR_PROPERTY, Files.createTempDirectory(gameDir, "client-").toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Minecraft.start();
            minecraft.joinWorld();
            minecraft.runTick();
            // The screen is captured before escape closes it. SettingsTest checks what it was.
            firstJoinScreen = minecraft.gui.screen();
            minecraft.pressEscape();
            // Leaving resets keys, options and the saved world, so the first test's join starts
            // clean.
            leave(minecraft);
        }
        return minecraft;
    }

    /** The started client joined to a fresh world, with no screen open. */
    public static Minecraft join() {
        Minecraft minecraft = client();
        // This always makes a new world, because leave() dropped the saved one.
        minecraft.joinWorld();
        minecraft.runTick();
        return minecraft;
    }

    /** The local player takes the item in its main hand (given on the server, seen by the client after a tick). */
    public static void hold(Minecraft minecraft, Item item) {
        minecraft.getServerPlayer().setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        // One client tick carries the server-side change over to the client player.
        minecraft.runTick();
    }

    /** Holds the key for that many ticks, then runs one more tick. */
    public static void press(Minecraft minecraft, KeyMapping key, int ticks) {
        minecraft.press(key, ticks);
        // The loop runs ticks + 1 times: the key is held for the given ticks, then one tick sees
        // it released. For example, press(.., 4) runs 5 ticks.
        for (int i = 0; i <= ticks; i++) {
            minecraft.runTick();
        }
    }

    public static GameRenderer.Frame frame(Minecraft minecraft) {
        // A partial tick of 0 draws everything at its exact tick position.
        return new GameRenderer(minecraft).render(DeltaTracker.of(0.0F));
    }

    /**
     * Leaves the world and ticks once without it (clearing the mod's client state); keys and options reset, and the
     * saved world is dropped so that the next join makes a new one.
     */
    public static void leave(Minecraft minecraft) {
        minecraft.leaveWorld();
        // Without this, the next joinWorld would reopen the same world and its leftovers.
        minecraft.savedWorld = null;
        for (KeyMapping key : KeyMapping.all()) {
            minecraft.release(key);
            // consumeClick is called until it returns false, so no stale press fires in the next
            // test.
            while (key.consumeClick()) {
                // drop clicks left unread
            }
        }
        // Tests switch the camera and language. Resetting them here keeps one test from leaking
        // into the next.
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        minecraft.options.languageCode = "en_us";
        // This tick runs with no world, which lets the mod clear its client state.
        minecraft.runTick();
    }
}
