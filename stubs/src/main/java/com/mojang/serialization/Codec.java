// Stand-in for DataFixerUpper's Codec (a Minecraft library): turns a value into a CompoundTag and back.
package com.mojang.serialization;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    CompoundTag encode(A value);

    A decode(CompoundTag tag);
}
