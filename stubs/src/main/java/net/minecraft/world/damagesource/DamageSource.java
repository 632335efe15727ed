// Stand-in for Minecraft's DamageSource: a damage type plus the entity that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> key, DamageType type, Entity causingEntity) {
        this.key = key;
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return type.msgId();
    }

    /** The entity responsible (the shooter, the attacker). */
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + key.identifier() + ")";
    }
}
