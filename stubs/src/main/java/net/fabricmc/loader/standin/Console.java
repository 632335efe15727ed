// Stand-in for the game's start (Minecraft with Fabric Loader): loads the mod, then plays commands read from stdin.
package net.fabricmc.loader.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.client.Minecraft;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public final class Console {
    static final String HELP = "commands: join | leave | give <item> [mainhand|offhand|head|chest] | setblock <x> <y> <z> <block>"
        + " | summon <type> <x> <y> <z> | tp <x> <y> <z> [yaw pitch] | tick [n] | look | help | quit";
    private static final double LOOK_RANGE = 64.0D;

    private final PrintStream out;
    private final Minecraft minecraft;
    /** The integrated server and the local player's server twin, while in a world. */
    private MinecraftServer server;
    private ServerPlayer player;

    Console(PrintStream out, Minecraft minecraft) {
        this.out = out;
        this.minecraft = minecraft;
        LocalPlayChannels.printer = out::println;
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
                default -> out.println("unknown command '" + words[0] + "'; " + HELP);
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
            out.println("error: " + (e instanceof IndexOutOfBoundsException ? "missing arguments; " + HELP : e.getMessage()));
        }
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
                + (living.getMainHandItem().isEmpty() || entity == LocalPlayChannels.clientPlayer ? "" : ", holding " + living.getMainHandItem());
        }
        return text;
    }

    private static String bar(ItemStack stack) {
        Item item = stack.getItem();
        return item.isBarVisible(stack) ? String.format(Locale.ROOT, " [bar %d/13, colour #%06X]", item.getBarWidth(stack), item.getBarColor(stack) & 0xFFFFFF) : "";
    }
}
