// Stand-in for Minecraft's EquipmentAsset: the marker type of worn-equipment visual assets.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
