// Stand-in for Minecraft's EquipmentSlot: hands, armor slots and the body slot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY
}
