// Stand-in for Minecraft's DamageType: the data of a damage type (from data/<namespace>/damage_type/<name>.json).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
