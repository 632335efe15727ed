/*
 * Carries three client input flags to the server as one custom play payload: whether the player is
 * aiming, whether burst mode is on, and whether the trigger is held.
 */
package dev.codex.tacticalarsenal.network;

import dev.codex.tacticalarsenal.TacticalArsenal;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FirePayload(boolean aiming, boolean burstMode, boolean triggerHeld) implements CustomPacketPayload {
    public static final Type<FirePayload> TYPE = new Type<>(TacticalArsenal.id("fire"));
    /**
     * Each flag is one boolean, written and read in the same fixed order. Reordering only one side
     * would silently swap flags on the server.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FirePayload> CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> {
                buffer.writeBoolean(payload.aiming);
                buffer.writeBoolean(payload.burstMode);
                buffer.writeBoolean(payload.triggerHeld);
            },
            buffer -> new FirePayload(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
