// Stand-in for Minecraft's ParticleOptions: a particle kind (with its options) that can be sent.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
