/*
 * Registers the item set while the class loads: two armor pieces, three knives, and then one gun
 * for each entry of GunDefinitions.ALL. Guns and knives are also stored by id in insertion-ordered
 * maps. These maps back byId and knifeById and set the order in which the creative tab lists the
 * items. initialize registers that tab under the arsenal key, showing guns, then knives, then the
 * helmet and kevlar, and ModCombatants appends its spawn eggs to the same tab.
 */
package dev.codex.tacticalarsenal.registry;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunDefinitions;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.knife.KnifeItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.ArmorType;

public final class ModItems {
    /**
     * These maps are declared ahead of every field and block that fills them, because static
     * initialization runs in source order.
     */
    private static final Map<String, GunItem> GUNS = new LinkedHashMap<>();
    private static final Map<String, KnifeItem> KNIVES = new LinkedHashMap<>();
    public static final Item CS_HELMET = registerArmor("cs_helmet", ArmorType.HELMET);
    public static final Item CS_KEVLAR = registerArmor("cs_kevlar", ArmorType.CHESTPLATE);
    public static final KnifeItem KNIFE = registerKnife("knife");
    public static final KnifeItem KARAMBIT = registerKnife("karambit");
    public static final KnifeItem BUTTERFLY = registerKnife("butterfly");
    static {
        for (GunDefinition definition : GunDefinitions.ALL) {
            registerGun(definition);
        }
    }

    private static final ResourceKey<CreativeModeTab> TAB_KEY =
        ResourceKey.create(Registries.CREATIVE_MODE_TAB, TacticalArsenal.id("arsenal"));

    private ModItems() {
    }

    public static void initialize() {
        Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            TAB_KEY,
            FabricCreativeModeTab.builder()
                .title(Component.translatable("itemGroup.tactical_arsenal.arsenal"))
                .icon(() -> new ItemStack(GUNS.get("ak47")))
                .displayItems((context, output) -> {
                    GUNS.values().forEach(output::accept);
                    KNIVES.values().forEach(output::accept);
                    output.accept(CS_HELMET);
                    output.accept(CS_KEVLAR);
                })
                .build()
        );
    }

    /**
     * Returns null for an id that no gun was registered under; knifeById behaves the same way for
     * knives.
     */
    public static GunItem byId(String id) {
        return GUNS.get(id);
    }

    public static KnifeItem knifeById(String id) {
        return KNIVES.get(id);
    }

    private static GunItem registerGun(GunDefinition definition) {
        var key = ResourceKey.create(Registries.ITEM, TacticalArsenal.id(definition.id()));
        Item.Properties properties = new Item.Properties()
            .setId(key)
            .stacksTo(1)
            .durability(definition.magazineSize() + 1)
            .component(
                DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(
                        Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(
                            TacticalArsenal.id("held_weapon_speed"),
                            definition.maximumMoveSpeed(false) / 250.0F - 1.0F,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                        ),
                        EquipmentSlotGroup.MAINHAND,
                        ItemAttributeModifiers.Display.hidden()
                    )
                    .build()
            );

        GunItem item = new GunItem(properties, definition);
        Registry.register(BuiltInRegistries.ITEM, key, item);
        GUNS.put(definition.id(), item);
        return item;
    }

    private static KnifeItem registerKnife(String id) {
        var key = ResourceKey.create(Registries.ITEM, TacticalArsenal.id(id));
        var properties = new Item.Properties()
            .setId(key)
            .stacksTo(1)
            .component(DataComponents.WEAPON, new Weapon(0))
            .component(DataComponents.SWING_ANIMATION, new SwingAnimation(SwingAnimationType.STAB, 8))
            .attributes(
                ItemAttributeModifiers.builder()
                    .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 29.0D, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                    )
                    .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -1.5D, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                    )
                    .build()
            );
        // Knives are keyed by the same id string that is used for their registry path.
        KnifeItem item = new KnifeItem(properties, id);
        Registry.register(BuiltInRegistries.ITEM, key, item);
        KNIVES.put(id, item);
        return item;
    }

    private static Item registerArmor(String id, ArmorType armorType) {
        var key = ResourceKey.create(Registries.ITEM, TacticalArsenal.id(id));
        Item item = new Item(new Item.Properties().setId(key).humanoidArmor(ModArmorMaterials.CS2_EQUIPMENT, armorType));
        // Armor is not tracked in any map, so it has no by-id lookup; its material sets the
        // defense for each slot.
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
