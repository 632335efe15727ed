/*
 * Creates six combatant entity types, one for each team and tier pair, plus a spawn egg for each
 * type, all registered during the class's static initialization. Each registration helper also
 * appends its result to a private list. initialize then walks those lists to give every type its
 * default attributes and to add every egg to the arsenal creative tab. Calling initialize first
 * forces the class to load, so both lists are already full by the time it reads them.
 */
package dev.codex.tacticalarsenal.registry;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.npc.CombatantEntity;
import dev.codex.tacticalarsenal.npc.CombatantTeam;
import dev.codex.tacticalarsenal.npc.CombatantTier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public final class ModCombatants {
    /**
     * Both lists must be declared above the type and egg fields. Static initializers run top to
     * bottom, and registerType and registerSpawnEgg add to these lists, which would fail if a list
     * were still null.
     */
    private static final List<EntityType<CombatantEntity>> TYPES = new ArrayList<>();
    private static final List<Item> SPAWN_EGGS = new ArrayList<>();

    public static final EntityType<CombatantEntity> TEAM_PLAYER_TIER_1 =
        registerType("team_player_tier_1", CombatantTeam.PLAYER, CombatantTier.TIER_1);
    public static final EntityType<CombatantEntity> TEAM_PLAYER_TIER_2 =
        registerType("team_player_tier_2", CombatantTeam.PLAYER, CombatantTier.TIER_2);
    public static final EntityType<CombatantEntity> TEAM_PLAYER_TIER_3 =
        registerType("team_player_tier_3", CombatantTeam.PLAYER, CombatantTier.TIER_3);
    public static final EntityType<CombatantEntity> TEAM_NATURAL_TIER_1 =
        registerType("team_natural_tier_1", CombatantTeam.NATURAL, CombatantTier.TIER_1);
    public static final EntityType<CombatantEntity> TEAM_NATURAL_TIER_2 =
        registerType("team_natural_tier_2", CombatantTeam.NATURAL, CombatantTier.TIER_2);
    public static final EntityType<CombatantEntity> TEAM_NATURAL_TIER_3 =
        registerType("team_natural_tier_3", CombatantTeam.NATURAL, CombatantTier.TIER_3);

    /**
     * The eggs come after the types they spawn, because each egg needs its entity type already
     * built.
     */
    public static final Item TEAM_PLAYER_TIER_1_SPAWN_EGG =
        registerSpawnEgg("team_player_tier_1_spawn_egg", TEAM_PLAYER_TIER_1);
    public static final Item TEAM_PLAYER_TIER_2_SPAWN_EGG =
        registerSpawnEgg("team_player_tier_2_spawn_egg", TEAM_PLAYER_TIER_2);
    public static final Item TEAM_PLAYER_TIER_3_SPAWN_EGG =
        registerSpawnEgg("team_player_tier_3_spawn_egg", TEAM_PLAYER_TIER_3);
    public static final Item TEAM_NATURAL_TIER_1_SPAWN_EGG =
        registerSpawnEgg("team_natural_tier_1_spawn_egg", TEAM_NATURAL_TIER_1);
    public static final Item TEAM_NATURAL_TIER_2_SPAWN_EGG =
        registerSpawnEgg("team_natural_tier_2_spawn_egg", TEAM_NATURAL_TIER_2);
    public static final Item TEAM_NATURAL_TIER_3_SPAWN_EGG =
        registerSpawnEgg("team_natural_tier_3_spawn_egg", TEAM_NATURAL_TIER_3);

    /**
     * This is the same key ModItems registers the arsenal tab under. This class only appends its
     * eggs to that tab's output.
     */
    private static final ResourceKey<CreativeModeTab> ARSENAL_TAB =
        ResourceKey.create(Registries.CREATIVE_MODE_TAB, TacticalArsenal.id("arsenal"));

    private ModCombatants() {
    }

    public static void initialize() {
        for (EntityType<CombatantEntity> type : TYPES) {
            FabricDefaultAttributeRegistry.register(type, CombatantEntity.createAttributes());
        }

        CreativeModeTabEvents.modifyOutputEvent(ARSENAL_TAB).register(output -> {
            for (Item egg : SPAWN_EGGS) {
                output.accept(new ItemStack(egg));
            }
        });
    }

    /**
     * Returns a new immutable list on each call, so trying to add to it throws an exception.
     */
    public static List<EntityType<CombatantEntity>> playerTypes() {
        return List.of(TEAM_PLAYER_TIER_1, TEAM_PLAYER_TIER_2, TEAM_PLAYER_TIER_3);
    }

    public static List<EntityType<CombatantEntity>> naturalTypes() {
        return List.of(TEAM_NATURAL_TIER_1, TEAM_NATURAL_TIER_2, TEAM_NATURAL_TIER_3);
    }

    private static EntityType<CombatantEntity> registerType(String id, CombatantTeam team, CombatantTier tier) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, TacticalArsenal.id(id));
        // The factory lambda captures team and tier, so every entity this type creates carries
        // that fixed pair. The hitbox is 0.60 wide by 1.95 tall with the eyes at 1.74. Clients
        // track the entity within 10 chunks, it is updated every 2 ticks, and it has no loot
        // table.
        EntityType<CombatantEntity> type = EntityType.Builder
            .<CombatantEntity>of((entityType, level) -> new CombatantEntity(entityType, level, team, tier), MobCategory.MISC)
            .sized(0.60F, 1.95F)
            .eyeHeight(1.74F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .noLootTable()
            .build(key);

        Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
        // Recording the type in this list is what lets initialize register attributes for it.
        TYPES.add(type);
        return type;
    }

    private static Item registerSpawnEgg(String id, EntityType<CombatantEntity> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, TacticalArsenal.id(id));
        // The spawnEgg property ties the egg to this exact entity type.
        Item item = new SpawnEggItem(new Item.Properties().setId(key).spawnEgg(type));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        SPAWN_EGGS.add(item);
        return item;
    }
}
