// Stand-in for Fabric Loader: reads each mod's fabric.mod.json and calls its entrypoints, once.
package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.server.Bootstrap;

public final class Launcher {
    private static boolean started;
    private static boolean clientStarted;

    private Launcher() {
    }

    /** Calls every mod's {@code main} entrypoints, the first time only (tests and the console share this). */
    public static synchronized void ensureStarted() {
        if (!started) {
            started = true;
            // The game loads its own registries' content before any mod initializes.
            Bootstrap.bootStrap();
            for (Object entrypoint : entrypoints("main")) {
                ((ModInitializer) entrypoint).onInitialize();
            }
        }
    }

    /** Starts the common side, then calls the {@code client} entrypoints once, as a client environment starts. */
    public static synchronized void ensureClientStarted() {
        ensureStarted();
        if (!clientStarted) {
            clientStarted = true;
            for (Object entrypoint : entrypoints("client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
    }

    /** The mixin config names every mod lists under {@code mixins} (a name, or an object with {@code config}). */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods()) {
            if (mod.has("mixins")) {
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    // The entry's environment is ignored, so client-only configs apply too.
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        return configs;
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> instances = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(kind)) {
                continue;
            }
            for (JsonElement entry : all.getAsJsonArray(kind)) {
                // The adapter is ignored and only plain class names work. Fabric Loader also
                // accepts Class::member references, which fail here.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    instances.add(Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + kind + " entrypoint " + className + " of " + mod.get("id"), e);
                }
            }
        }
        return instances;
    }

    private static List<JsonObject> mods() {
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            return mods;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
