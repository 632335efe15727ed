// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/**
 * Holds only three of the game's particle types, none of them registered.
 */
public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType(Identifier.withDefaultNamespace("smoke"));
    public static final SimpleParticleType FLAME = new SimpleParticleType(Identifier.withDefaultNamespace("flame"));
    public static final SimpleParticleType CRIT = new SimpleParticleType(Identifier.withDefaultNamespace("crit"));

    private ParticleTypes() {
    }
}
