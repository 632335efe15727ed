// Stand-in for Minecraft's Bootstrap: loads the vanilla registries' content once, before mods initialize.
package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Only triggers these classes' static setup; the game's bootstrap also freezes its
        // built-in registries.
        Objects.touch(Blocks.AIR, Items.AIR, SoundEvents.PLAYER_HURT, EntityType.PLAYER, DefaultAttributes.hasSupplier(EntityType.PLAYER));
    }

    private static final class Objects {
        static void touch(Object... loaded) {
        }
    }
}
