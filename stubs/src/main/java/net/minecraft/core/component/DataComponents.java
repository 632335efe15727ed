// Stand-in for Minecraft's DataComponents: the item data components the mod and the host use.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    /**
     * These types are plain named records registered nowhere, while Minecraft registers each one
     * in its data component type registry.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<Weapon> WEAPON = new DataComponentType<>("weapon");
    public static final DataComponentType<SwingAnimation> SWING_ANIMATION = new DataComponentType<>("swing_animation");
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("equippable");
    public static final DataComponentType<EntityType<?>> ENTITY_DATA = new DataComponentType<>("entity_data");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");

    private DataComponents() {
    }
}
