// Stand-in for Minecraft's Weapon component: durability lost per attack.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack) {
}
