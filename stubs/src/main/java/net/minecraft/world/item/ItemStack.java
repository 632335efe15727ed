// Stand-in for Minecraft's ItemStack: an item, a count and data components over the item's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Saves item id, count, damage and custom data; an empty tag reads back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public CompoundTag encode(ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            if (stack.isEmpty()) {
                return tag;
            }
            // Only damage and custom data are saved, as top-level keys, and every other component
            // is dropped, unlike Minecraft, which saves the whole component patch under
            // components.
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            tag.putInt("count", stack.count);
            if (stack.patch.get(DataComponents.DAMAGE) instanceof Integer damage) {
                tag.putInt("damage", damage);
            }
            if (stack.patch.get(DataComponents.CUSTOM_DATA) instanceof CustomData data) {
                tag.put("custom_data", data.copyTag());
            }
            return tag;
        }

        @Override
        public ItemStack decode(CompoundTag tag) {
            Item item = tag.getString("id").map(id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).orElse(null);
            if (item == null) {
                return EMPTY;
            }
            ItemStack stack = new ItemStack(item, tag.getInt("count").orElse(1));
            tag.getInt("damage").ifPresent(stack::setDamageValue);
            tag.getCompound("custom_data").ifPresent(data -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data)));
            return stack;
        }
    };

    private final Item item;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return patch.containsKey(type) ? (T) patch.get(type) : item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets (or with null removes) a component on this stack. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        patch.put(type, value);
        return previous;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isDamageableItem() {
        // Only checks for a positive maximum, unlike Minecraft, which also requires a damage
        // component and no unbreakable component.
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage()));
    }

    /** Enchantment glint: no stack has enchantments in this stand-in. */
    public boolean hasFoil() {
        return false;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** Every attribute modifier this stack grants when held or worn in the slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Attribute, AttributeModifier> action) {
        if (!isEmpty()) {
            // Enchantment modifiers are not added, unlike Minecraft, which applies them after the
            // item's own.
            getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action);
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
