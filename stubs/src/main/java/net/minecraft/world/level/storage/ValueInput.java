// Stand-in for Minecraft's ValueInput: where an entity reads its saved data back (a CompoundTag here).
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Decodes only a compound stored under key; the game's ValueInput decodes any tag type there.
     */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.getCompound(key).map(codec::decode);
    }

    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return tag.getFloat(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.getDouble(key).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBoolean(key).orElse(fallback);
    }
}
