// Stand-in for Minecraft's ItemOwner: whoever holds an item being drawn.
package net.minecraft.world.entity;

public interface ItemOwner {
    /** The owner as a living entity, or null when it is not one. */
    default LivingEntity asLivingEntity() {
        return this instanceof LivingEntity living ? living : null;
    }
}
