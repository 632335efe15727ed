package dev.codex.tacticalarsenal.registry;

import dev.codex.tacticalarsenal.TacticalArsenal;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds only the key. The damage type's values are loaded from data, so this key has to match that
 * data file's id.
 */
public final class ModDamageTypes {
    /**
     * Data-driven: the type itself is data/tactical_arsenal/damage_type/bullet.json.
     */
    public static final ResourceKey<DamageType> BULLET =
        ResourceKey.create(Registries.DAMAGE_TYPE, TacticalArsenal.id("bullet"));

    private ModDamageTypes() {
    }

    /**
     * A bullet from the shooter: the shooter is both the direct and the causing entity.
     */
    public static DamageSource bullet(ServerLevel level, LivingEntity shooter) {
        // The shooter fills both the direct and the causing role, so the source has no separate
        // projectile entity.
        return level.damageSources().source(BULLET, shooter);
    }
}
