// Stand-in for Minecraft's Attributes: the vanilla attributes the mod and the host use.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Attribute ARMOR = new Attribute("armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute ARMOR_TOUGHNESS = new Attribute("armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Attribute SPAWN_REINFORCEMENTS_CHANCE = new Attribute("spawn_reinforcements", 0.0D, 0.0D, 1.0D);

    private Attributes() {
    }
}
