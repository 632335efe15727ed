// Stand-in for Minecraft's Minecraft: the client (options, screen, local player, client level, hit result) and its
// integrated server, in one process. The host (console or tests) asks for each tick; as in the game's loop, a tick
// starts 50 ms of real time after the previous one.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.LockSupport;

import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.fabricmc.loader.standin.Launcher;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final String PLAYER_NAME = "Player";
    /** Reach in survival: blocks within 4.5, entities within 3. */
    private static final double BLOCK_REACH = 4.5D;
    private static final double ENTITY_REACH = 3.0D;
    private static final long TICK_NANOS = 50_000_000L;
    private static Minecraft instance;
    private static boolean started;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** The scaled window: 1280x720 at GUI scale 3. */
    public final int guiWidth = 427;
    public final int guiHeight = 240;
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    /** The world saved when the player last left, opened again on the next join (null: the next join makes a new one). */
    public ServerLevel savedWorld;
    private final Camera camera = new Camera();
    private final Map<KeyMapping, Integer> heldKeys = new LinkedHashMap<>();
    private ResourceManager resourceManager;
    private EntityRenderDispatcher entityRenderDispatcher;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private ClientPacketListener connection;
    private long lastTickNanos = System.nanoTime() - TICK_NANOS;

    public static synchronized Minecraft getInstance() {
        // Made on first call here; the game's getInstance returns the instance its constructor
        // set, and null before that.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Starts the game once: the mods' entrypoints run, then the client resources load (running the reload listeners). */
    public static synchronized Minecraft start() {
        Minecraft minecraft = getInstance();
        if (!started) {
            started = true;
            Launcher.ensureClientStarted();
            minecraft.reloadResources();
        }
        return minecraft;
    }

    public void reloadResources() {
        resourceManager = ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload();
        loadLanguage();
        // Models are baked and entity renderers built again, as after the game's resource reload.
        getEntityRenderDispatcher().itemModelResolver().reload();
        getEntityRenderDispatcher().reload();
    }

    /** Translatable text: every pack's lang/en_us.json, then the chosen language's file over it. */
    private void loadLanguage() {
        Map<String, String> texts = new HashMap<>();
        for (String code : List.of("en_us", options.languageCode)) {
            for (Resource resource : resourceManager.listResources("lang", id -> id.getPath().equals("lang/" + code + ".json")).values()) {
                try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        MutableComponent.language = texts::get;
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager(PackType.CLIENT_RESOURCES, Thread.currentThread().getContextClassLoader());
        }
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) {
            entityRenderDispatcher = new EntityRenderDispatcher(new ItemModelResolver());
        }
        return entityRenderDispatcher;
    }

    public Camera getMainCamera() {
        return camera;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** The server player the local player plays as, or null outside a world. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    // ---- screens

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    /** Escape: closes the open screen, or pauses the game in a world. */
    public void pressEscape() {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.onClose();
        } else {
            pauseGame();
        }
    }

    public void pauseGame() {
        if (level != null && gui.screen() == null) {
            setScreenAndShow(new PauseScreen());
        }
    }

    // ---- joining and leaving

    /**
     * Starts the integrated server with the world saved when the player last left (its entities loaded again), else a
     * new flat world, and joins it as the local player at 0.5, 0, 0.5.
     */
    public void joinWorld() {
        if (level != null) {
            return;
        }
        server = savedWorld == null ? new MinecraftServer() : new MinecraftServer(savedWorld);
        server.overworld().loadEntities();
        serverPlayer = new ServerPlayer(server, server.overworld(), PLAYER_NAME);
        serverPlayer.snapTo(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        serverPlayer.setOnGround(true);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(this, level, PLAYER_NAME);
        player.setId(serverPlayer.getId());
        player.snapTo(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        player.setOnGround(true);
        level.setLocalPlayer(player, serverPlayer);
        LocalPlayChannels.clientPlayer = serverPlayer;
        connection = new ClientPacketListener();
        syncFromServer();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, this);
    }

    /** Leaves the world: the connection closes, the server player leaves, and the server saves its world and stops. */
    public void leaveWorld() {
        if (level == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        server.getPlayerList().remove(serverPlayer);
        savedWorld = server.overworld();
        savedWorld.saveEntities();
        LocalPlayChannels.clientPlayer = null;
        gui.setScreen(null);
        player = null;
        level = null;
        hitResult = null;
        connection = null;
        serverPlayer = null;
        server = null;
    }

    /** Moves the player (both the local one and its server twin), as a teleport does. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
        serverPlayer.snapTo(x, y, z, yRot, xRot);
    }

    // ---- keys

    /** Holds a key down for that many client ticks (at least one); pressing counts one click. */
    public void press(KeyMapping key, int ticks) {
        key.setDown(true);
        heldKeys.put(key, Math.max(1, ticks));
    }

    public void release(KeyMapping key) {
        key.setDown(false);
        heldKeys.remove(key);
    }

    // ---- ticking

    /**
     * One game tick, 50 ms of real time after the previous one began: the client tick, then the integrated server's
     * tick, whose results the client then sees.
     */
    public void runTick() {
        long start = lastTickNanos + TICK_NANOS;
        while (System.nanoTime() < start) {
            LockSupport.parkNanos(start - System.nanoTime());
        }
        lastTickNanos = System.nanoTime();
        tick();
        if (server != null) {
            server.tickServer();
            syncFromServer();
        }
    }

    /** One client tick: keys, the local player's input and movement, the camera, then the tick events. */
    public void tick() {
        if (player != null && level != null) {
            syncFromServer();
            pick();
            if (gui.screen() == null) {
                while (options.keyAttack.consumeClick()) {
                    startAttack();
                }
                while (options.keyUse.consumeClick()) {
                    startUseItem();
                }
                while (options.keyDrop.consumeClick()) {
                    // The server player drops the item directly; in the game the client sends an
                    // action packet to the server.
                    serverPlayer.dropMainHandItem();
                }
            }
            player.tick();
            sendPosition();
            camera.setup(player, 1.0F);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        for (KeyMapping key : List.copyOf(heldKeys.keySet())) {
            int left = heldKeys.get(key) - 1;
            if (left <= 0) {
                release(key);
            } else {
                heldKeys.put(key, left);
            }
        }
    }

    /** What the crosshair is on: the nearest entity within entity reach in front of any block, else the block hit. */
    private void pick() {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockHitResult blockHit = level.clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double nearest = ENTITY_REACH * ENTITY_REACH;
        if (blockHit.getType() != HitResult.Type.MISS) {
            nearest = Math.min(nearest, eye.distanceToSqr(blockHit.getLocation()));
        }
        Vec3 end = eye.add(look.scale(ENTITY_REACH));
        AABB searched = player.getBoundingBox().expandTowards(look.x * ENTITY_REACH, look.y * ENTITY_REACH, look.z * ENTITY_REACH).inflate(1.0D);
        EntityHitResult entityHit = null;
        for (Entity entity : level.getEntities(player, searched, entity -> !entity.isSpectator() && entity.isPickable())) {
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            Optional<Vec3> point = box.contains(eye) ? Optional.of(eye) : box.clip(eye, end);
            if (point.isPresent() && eye.distanceToSqr(point.get()) < nearest) {
                nearest = eye.distanceToSqr(point.get());
                entityHit = new EntityHitResult(entity, point.get());
            }
        }
        hitResult = entityHit != null ? entityHit : blockHit;
    }

    /**
     * The attack key was clicked: an entity under the crosshair is attacked by the server player (the attack callback,
     * then its damage); a miss resets the swing. Returns true on a miss, as the game does.
     */
    private boolean startAttack() {
        if (hitResult == null || player.isHandsBusy()) {
            return false;
        }
        boolean missed = false;
        if (hitResult instanceof EntityHitResult entityHit) {
            serverPlayer.attack(entityHit.getEntity());
            player.resetAttackStrengthTicker();
        } else if (hitResult.getType() == HitResult.Type.MISS) {
            player.resetAttackStrengthTicker();
            missed = true;
        }
        // A block hit would start breaking it; this stand-in has no block breaking.
        return missed;
    }

    /**
     * The use key was clicked: each hand in turn, main hand first, until one takes the click. Aimed at a block, a
     * spawn egg spawns its entity on top of it; any other item is used by the server player.
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = hand == InteractionHand.MAIN_HAND ? serverPlayer.getMainHandItem() : serverPlayer.getOffhandItem();
            EntityType<?> egg = stack.get(DataComponents.ENTITY_DATA);
            if (egg != null && hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
                Entity spawned = egg.spawn(serverPlayer.level(), blockHit.getBlockPos().above(), EntitySpawnReason.SPAWN_ITEM_USE);
                serverPlayer.level().log("[spawn] " + spawned + " from " + stack);
                return;
            }
            if (stack.getItem().use(serverPlayer.level(), serverPlayer, hand) != InteractionResult.PASS) {
                return;
            }
        }
    }

    /** The server's view of the player follows the client's movement (the client moves, the server accepts it). */
    private void sendPosition() {
        // Taken as is; the game's server checks each move and can reject it.
        serverPlayer.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        serverPlayer.setDeltaMovement(player.getDeltaMovement());
        serverPlayer.setOnGround(player.onGround());
        serverPlayer.setShiftKeyDown(player.isShiftKeyDown());
        serverPlayer.fallDistance = player.fallDistance;
    }

    /**
     * The client sees what the server holds for its player: equipment (the same stacks), health and game mode. The
     * game takes in what the server sent before every frame as well as every tick.
     */
    public void syncFromServer() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (player.getItemBySlot(slot) != serverPlayer.getItemBySlot(slot)) {
                // The same stack object, not a copy as the game's client receives, so changing it
                // here changes the server's stack too.
                player.setItemSlot(slot, serverPlayer.getItemBySlot(slot));
            }
        }
        player.setHealth(serverPlayer.getHealth());
        player.setGameMode(serverPlayer.gameMode());
    }
}
