// Stand-in for Minecraft's ItemAttributeModifiers component: attribute modifiers an item grants per slot group.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Attribute, AttributeModifier> action) {
        for (Entry entry : modifiers) {
            if (entry.slot().test(slot)) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public record Entry(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
    }

    /**
     * Only says whether the modifier shows in tooltips, unlike Minecraft, where a display can also
     * replace the line with custom text.
     */
    public record Display(boolean shown) {
        public static Display hidden() {
            return new Display(false);
        }

        public static Display attributeModifiers() {
            return new Display(true);
        }
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            return add(attribute, modifier, slot, Display.attributeModifiers());
        }

        public Builder add(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
            entries.add(new Entry(attribute, modifier, slot, display));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
