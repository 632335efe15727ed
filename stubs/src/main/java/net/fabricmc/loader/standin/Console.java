// Stand-in for the game's start (Minecraft with Fabric Loader): loads the mod, then plays commands read from stdin.
package net.fabricmc.loader.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3f;

/**
 * Drives the in-process game from text commands: main builds one Console around the started client
 * and feeds it each stdin line, split on whitespace, until input ends or a line reads quit. run
 * dispatches on the first word and turns argument, state and missing-argument exceptions into an
 * "error:" line. After each command, run calls followScreen, so a screen that the command opened
 * or closed is printed once. join stores the integrated server and the player's server twin, which
 * level() checks before the commands that touch the world, and leave clears them.
 */
public final class Console {
    static final String HELP = "commands: join | leave | give <item> [mainhand|offhand|head|chest] | setblock <x> <y> <z> <block>"
        + " | summon <type> <x> <y> <z> | tp <x> <y> <z> [yaw pitch] | tick [n] | look"
        + " | press <attack|use|reload|forward|drop|inventory|escape|pause|f5> [ticks] | release <key> | frame | click <label> | slide <0..1>"
        + " | lang <code> | help | quit";
    private static final double LOOK_RANGE = 64.0D;

    private final PrintStream out;
    private final Minecraft minecraft;
    private final GameRenderer renderer;
    /** The screen last printed, so opening and closing screens are printed once. */
    private Screen shownScreen;
    /** The integrated server and the local player's server twin, while in a world. */
    private MinecraftServer server;
    private ServerPlayer player;

    Console(PrintStream out, Minecraft minecraft) {
        this.out = out;
        this.minecraft = minecraft;
        this.renderer = new GameRenderer(minecraft);
        // Payload fields are printed to two decimals, enough to follow them.
        LocalPlayChannels.printer = line -> out.println(line.replaceAll("(\\d\\.\\d\\d)\\d+", "$1"));
    }

    public static void main(String[] args) throws IOException {
        // The game is a client with its integrated server: the entrypoints run, then the client resources load.
        Console console = new Console(System.out, Minecraft.start());
        System.out.println("Tactical Arsenal on the stand-in game; no world yet. " + HELP);
        // Piped input is echoed so the transcript shows each command before what it did.
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (echo && !line.isBlank()) {
                System.out.println("> " + line.trim());
            }
            console.run(line.trim().split("\\s+"));
        }
    }

    void run(String[] words) {
        try {
            switch (words[0]) {
                case "" -> { }
                case "help" -> out.println(HELP);
                case "join" -> join();
                case "leave" -> leave();
                case "give" -> give(words);
                case "setblock" -> setblock(words);
                case "summon" -> summon(words);
                case "tp" -> tp(words);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "look" -> look();
                case "press" -> press(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "release" -> {
                    minecraft.release(key(words[1]));
                    out.println("released " + words[1]);
                }
                case "frame" -> frame();
                case "click" -> click(String.join(" ", Arrays.asList(words).subList(1, Math.max(2, words.length))));
                case "slide" -> slide(Double.parseDouble(words[1]));
                case "lang" -> lang(words[1]);
                default -> out.println("unknown command '" + words[0] + "'; " + HELP);
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
            out.println("error: " + (e instanceof IndexOutOfBoundsException ? "missing arguments; " + HELP : e.getMessage()));
        }
        followScreen();
    }

    private void join() {
        if (server != null) {
            throw new IllegalStateException("already in a world");
        }
        minecraft.joinWorld();
        server = minecraft.getSingleplayerServer();
        player = minecraft.getServerPlayer();
        server.overworld().printer = out::println;
        out.println(player + " joined a flat world at " + position(player));
        // The game ticks on at once; the first tick may open a screen.
        minecraft.runTick();
    }

    private void leave() {
        level();
        minecraft.leaveWorld();
        out.println(player + " left the world");
        server = null;
        player = null;
    }

    private void give(String[] words) {
        level();
        Item item = lookup(BuiltInRegistries.ITEM, words[1]);
        EquipmentSlot slot = words.length > 2 ? EquipmentSlot.valueOf(words[2].toUpperCase(Locale.ROOT)) : EquipmentSlot.MAINHAND;
        player.setItemSlot(slot, new ItemStack(item));
        out.println("gave " + player.getItemBySlot(slot) + " to " + player + " (" + slot.name().toLowerCase(Locale.ROOT) + ")");
    }

    private void setblock(String[] words) {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        Block block = lookup(BuiltInRegistries.BLOCK, words[4]);
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        out.println("set " + BuiltInRegistries.BLOCK.getKey(block) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    private void summon(String[] words) {
        ServerLevel level = level();
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, words[1]);
        double x = coordinate(words[2], true);
        double y = coordinate(words[3], false);
        double z = coordinate(words[4], true);
        Entity entity = type.spawn(level, BlockPos.containing(x, y, z), EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new IllegalArgumentException(words[1] + " cannot be summoned");
        }
        entity.snapTo(x, y, z, entity.getYRot(), entity.getXRot());
        out.println("summoned " + describe(entity));
    }

    private void tp(String[] words) {
        level();
        float yaw = words.length > 5 ? Float.parseFloat(words[4]) : player.getYRot();
        float pitch = words.length > 5 ? Float.parseFloat(words[5]) : player.getXRot();
        minecraft.teleport(coordinate(words[1], true), coordinate(words[2], false), coordinate(words[3], true), yaw, pitch);
        out.println("teleported " + describe(player));
    }

    private void tick(int ticks) {
        level();
        for (int i = 0; i < ticks; i++) {
            minecraft.runTick();
            followScreen();
        }
        out.println("ticked " + ticks + " (game time " + server.overworld().getGameTime() + ")");
    }

    private void look() {
        ServerLevel level = level();
        out.println(describe(player));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                out.println("  " + slot.name().toLowerCase(Locale.ROOT) + ": " + stack + bar(stack));
                stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                    line -> out.println("    " + line.getString()), TooltipFlag.NORMAL);
            }
        }
        for (Entity entity : level.getAllEntities()) {
            if (entity != player && !entity.isRemoved() && entity.distanceTo(player) <= LOOK_RANGE) {
                out.println("  " + describe(entity) + String.format(Locale.ROOT, ", %.1f blocks away", entity.distanceTo(player)));
            }
        }
    }

    /**
     * Keys: attack and use (mouse), reload (R, the mod's binding), forward (W), drop (Q), held for that many client
     * ticks; inventory (E), escape and pause act at once (inventory opens the creative inventory, escape closes the open
     * screen or pauses); f5 cycles the camera as the game's F5 does.
     */
    private void press(String name, int ticks) {
        switch (name) {
            case "escape" -> minecraft.pressEscape();
            case "pause" -> minecraft.pauseGame();
            case "inventory" -> {
                level();
                if (minecraft.gui.screen() == null) {
                    minecraft.setScreenAndShow(new CreativeModeInventoryScreen());
                }
            }
            case "f5" -> {
                CameraType next = CameraType.values()[(minecraft.options.getCameraType().ordinal() + 1) % CameraType.values().length];
                minecraft.options.setCameraType(next);
                out.println("camera " + next.name().toLowerCase(Locale.ROOT));
            }
            default -> {
                KeyMapping key = key(name);
                minecraft.press(key, ticks);
                out.println("holding " + key.getName() + " for " + Math.max(1, ticks) + (ticks > 1 ? " ticks" : " tick"));
            }
        }
    }

    private KeyMapping key(String name) {
        KeyMapping key = switch (name) {
            case "attack" -> minecraft.options.keyAttack;
            case "use" -> minecraft.options.keyUse;
            case "reload" -> KeyMapping.byKey(new InputConstants.Key(InputConstants.Type.KEYSYM, 'R'));
            case "forward" -> minecraft.options.keyUp;
            case "drop" -> minecraft.options.keyDrop;
            default -> throw new IllegalArgumentException("no key '" + name + "'; keys: attack, use, reload, forward, drop, inventory, escape, pause, f5");
        };
        if (key == null) {
            throw new IllegalStateException("nothing is bound to " + name);
        }
        return key;
    }

    /** Renders one frame and prints what it submitted: 3D draws grouped, GUI texts in full, other GUI draws counted. */
    private void frame() {
        level();
        minecraft.syncFromServer();
        GameRenderer.Frame frame = renderer.render(DeltaTracker.of(1.0F));
        out.println(String.format(Locale.ROOT, "frame (%s, fov %.0f):",
            minecraft.options.getCameraType().name().toLowerCase(Locale.ROOT), minecraft.getMainCamera().fov()));
        printDraws("level", frame.level());
        printDraws("hand", frame.hand());
        printDraws("gui", frame.gui().items());
        Map<String, Integer> others = new LinkedHashMap<>();
        StringBuilder texts = new StringBuilder();
        for (GuiGraphicsExtractor.Drawn drawn : frame.gui().drawn()) {
            if (drawn.kind().equals("text")) {
                texts.append(' ').append(drawn.detail());
            } else {
                others.merge(drawn.kind() + (drawn.detail().isEmpty() ? "" : " " + drawn.detail()), 1, Integer::sum);
            }
        }
        others.forEach((kind, count) -> out.println("  gui " + kind + " x" + count));
        if (texts.length() > 0) {
            out.println("  gui text" + texts);
        }
    }

    /**
     * One line per kind and name: count, vertices, and where each draw sits (centre of its vertices, else its pose
     * origin) from the player's eyes: level draws in world axes, hand draws in view axes (x right, y up, z back); gui
     * draws (item icons) in GUI pixels.
     */
    private void printDraws(String where, SubmitNodeCollector collector) {
        Map<String, List<SubmitNodeCollector.Submit>> groups = new LinkedHashMap<>();
        for (SubmitNodeCollector.Submit submit : collector.submits()) {
            groups.computeIfAbsent(submit.kind() + " " + submit.name(), key -> new ArrayList<>()).add(submit);
        }
        groups.forEach((name, submits) -> {
            StringBuilder line = new StringBuilder("  " + where + " " + name + " x" + submits.size() + " ("
                + submits.stream().mapToInt(SubmitNodeCollector.Submit::vertices).sum() + " vertices) at");
            for (SubmitNodeCollector.Submit submit : submits.subList(0, Math.min(4, submits.size()))) {
                Vector3f centre = submit.pose().getTranslation(new Vector3f());
                if (!submit.points().isEmpty()) {
                    centre.zero();
                    submit.points().forEach(centre::add);
                    centre.div(submit.points().size());
                }
                line.append(String.format(Locale.ROOT, " (%.2f %.2f %.2f)", centre.x, centre.y, centre.z))
                    .append(submits.size() > 1 ? "/" + submit.vertices() : "");
            }
            out.println(line.append(submits.size() > 4 ? " ..." : ""));
        });
    }

    private void click(String label) {
        Screen screen = screen();
        if (!screen.clickWidget(label)) {
            throw new IllegalArgumentException("no widget '" + label + "' on " + screen.getTitle().getString());
        }
        if (minecraft.gui.screen() == screen) {
            printScreen(screen);
        }
    }

    private void slide(double value) {
        Screen screen = screen();
        if (!screen.slide(value)) {
            throw new IllegalStateException("no slider on " + screen.getTitle().getString());
        }
        printScreen(screen);
    }

    /** Picks a language as the options screen does: resources reload, and an open screen is built again. */
    private void lang(String code) {
        minecraft.options.languageCode = code.toLowerCase(Locale.ROOT);
        minecraft.reloadResources();
        out.println("language " + minecraft.options.languageCode);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.init(minecraft, minecraft.guiWidth, minecraft.guiHeight);
            printScreen(screen);
        }
    }

    private Screen screen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    /** Prints a screen that opened (title and widgets) or closed since the last look. */
    private void followScreen() {
        Screen screen = minecraft.gui.screen();
        if (screen != shownScreen) {
            if (shownScreen != null) {
                out.println("[screen] closed " + shownScreen.getTitle().getString());
            }
            shownScreen = screen;
            if (screen != null) {
                printScreen(screen);
            }
        }
    }

    private void printScreen(Screen screen) {
        StringBuilder line = new StringBuilder("[screen] " + screen.getTitle().getString() + ":");
        StringBuilder tooltips = new StringBuilder();
        for (AbstractWidget widget : screen.widgets()) {
            line.append(" [").append(widget.getMessage().getString()).append(']');
            if (widget.getTooltip() != null) {
                tooltips.append("\n  [").append(widget.getMessage().getString()).append("] tooltip: ")
                    .append(widget.getTooltip().message().getString());
            }
        }
        if (screen instanceof CreativeModeInventoryScreen creative) {
            for (CreativeModeTab tab : creative.tabs()) {
                List<ItemStack> items = tab.getDisplayItems();
                tooltips.append("\n  [tab] ").append(tab.getDisplayName().getString()).append(", icon ")
                    .append(tab.getIconItem()).append(", ").append(items.size()).append(" items:");
                items.forEach(stack -> tooltips.append(' ').append(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()));
            }
        }
        out.println(line.append(tooltips));
    }

    private ServerLevel level() {
        if (server == null) {
            throw new IllegalStateException("no world: join first");
        }
        return server.overworld();
    }

    /** A name without a namespace is looked up in the mod's namespace first, then the game's. */
    private static <T> T lookup(Registry<T> registry, String name) {
        Identifier id = name.contains(":") ? Identifier.parse(name) : Identifier.fromNamespaceAndPath("tactical_arsenal", name);
        if (!name.contains(":") && !registry.containsKey(id)) {
            id = Identifier.withDefaultNamespace(name);
        }
        return registry.getOptional(id).orElseThrow(() -> new IllegalArgumentException("nothing named '" + name + "' here"));
    }

    /** Whole block coordinates mean the block's centre across (x and z), as in the game's commands. */
    private static double coordinate(String text, boolean centred) {
        double value = Double.parseDouble(text);
        return centred && !text.contains(".") ? value + 0.5D : value;
    }

    private static String position(Entity entity) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", entity.getX(), entity.getY(), entity.getZ());
    }

    private static String describe(Entity entity) {
        String text = entity + " at " + position(entity) + String.format(Locale.ROOT, " yaw %.0f pitch %.0f", entity.getYRot(), entity.getXRot());
        if (entity instanceof LivingEntity living) {
            text += String.format(Locale.ROOT, ", health %.1f/%.0f", living.getHealth(), living.getMaxHealth())
                + (living.getMainHandItem().isEmpty() || entity == LocalPlayChannels.clientPlayer ? "" : ", holding " + living.getMainHandItem() + bar(living.getMainHandItem()));
        }
        return text;
    }

    private static String bar(ItemStack stack) {
        Item item = stack.getItem();
        return item.isBarVisible(stack) ? String.format(Locale.ROOT, " [bar %d/13, colour #%06X]", item.getBarWidth(stack), item.getBarColor(stack) & 0xFFFFFF) : "";
    }
}
