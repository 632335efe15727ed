/*
 * Starts the mod once through Launcher.ensureStarted, then checks what its registration put into
 * the game registries. Items and entity types are filtered to the mod's namespace and counted by
 * kind, and each mod entity type must have default attributes. The creative tab's display list is
 * checked for its size and its fixed order of kinds. The mod's sound events are counted, and the
 * fire, reload and tracer payload codecs must be registered on their network sides.
 */
package dev.codex.tacticalarsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.knife.KnifeItem;
import dev.codex.tacticalarsenal.network.FirePayload;
import dev.codex.tacticalarsenal.network.ReloadPayload;
import dev.codex.tacticalarsenal.network.TracerPayload;
import dev.codex.tacticalarsenal.registry.ModItems;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.standin.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void startRegistersWeaponsCombatantsTabSoundsAndPayloads() {
        // This must run before any registry query, since the counts below depend on the mod's
        // registration having happened.
        Launcher.ensureStarted();
        // Filtering by namespace keeps vanilla items out of the counts.
        List<Item> items = BuiltInRegistries.ITEM.stream()
            .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(TacticalArsenal.MOD_ID)).toList();
        // 34 guns, 3 knives, 6 eggs, the helmet and the kevlar add up to 45, the tab size checked
        // below.
        assertEquals(34, items.stream().filter(GunItem.class::isInstance).count());
        assertEquals(3, items.stream().filter(KnifeItem.class::isInstance).count());
        assertEquals(6, items.stream().filter(SpawnEggItem.class::isInstance).count());
        assertNotNull(BuiltInRegistries.ITEM.getValue(TacticalArsenal.id("cs_helmet")));
        assertNotNull(BuiltInRegistries.ITEM.getValue(TacticalArsenal.id("cs_kevlar")));

        List<EntityType<?>> combatants = BuiltInRegistries.ENTITY_TYPE.stream()
            .filter(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(TacticalArsenal.MOD_ID)).toList();
        assertEquals(6, combatants.size());
        // Each mod entity type must have a default attribute supplier registered.
        assertTrue(combatants.stream().allMatch(DefaultAttributes::hasSupplier));

        // Guns, knives, helmet and kevlar, then the eggs.
        List<Item> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(TacticalArsenal.id("arsenal")).getDisplayItems()
            .stream().map(ItemStack::getItem).toList();
        // 34 + 3 + 2 + 6 = 45, so the index ranges below pin the order: guns at 0..33, knives at
        // 34..36, helmet at 37, kevlar at 38 and eggs at 39..44.
        assertEquals(45, tab.size());
        assertTrue(tab.subList(0, 34).stream().allMatch(GunItem.class::isInstance));
        assertTrue(tab.subList(34, 37).stream().allMatch(KnifeItem.class::isInstance));
        assertEquals(List.of(ModItems.CS_HELMET, ModItems.CS_KEVLAR), tab.subList(37, 39));
        assertTrue(tab.subList(39, 45).stream().allMatch(SpawnEggItem.class::isInstance));

        // Nine cues per gun, four knife sounds, five bullet-hit sounds.
        assertEquals(34 * 9 + 4 + 5, BuiltInRegistries.SOUND_EVENT.keySet().stream()
            .filter(id -> id.getNamespace().equals(TacticalArsenal.MOD_ID)).count());
        // Fire and reload must be registered serverbound and tracer clientbound, so a codec
        // registered on the wrong side fails here.
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(FirePayload.TYPE.id()));
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(ReloadPayload.TYPE.id()));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(TracerPayload.TYPE.id()));
    }
}
