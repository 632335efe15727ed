// Stand-in for Minecraft's DamageSources: builds damage sources from damage types. Vanilla types are built in;
// other namespaces' types are read, as the game reads its data packs, from data/<namespace>/damage_type/<name>.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DamageSources {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>(Map.of(
        DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F),
        DamageTypes.PLAYER_ATTACK, new DamageType("player", 0.1F)));

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(key, type(key), entity);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    private static synchronized DamageType type(ResourceKey<DamageType> key) {
        return TYPES.computeIfAbsent(key, DamageSources::load);
    }

    /**
     * Unlike the game, which takes damage types from the level's registries, this stub reads only
     * message_id and exhaustion from a classpath resource on first use, caches it in a static map
     * shared by all instances, and throws IllegalStateException when the file is absent.
     */
    private static DamageType load(ResourceKey<DamageType> key) {
        String path = "/data/" + key.identifier().getNamespace() + "/damage_type/" + key.identifier().getPath() + ".json";
        try (InputStream stream = DamageSources.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing damage type " + key.identifier() + " (no " + path + ")");
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read damage type " + key.identifier(), exception);
        }
    }
}
