package dev.codex.tacticalarsenal.network;

import dev.codex.tacticalarsenal.TacticalArsenal;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Reload request sent from client to server; it carries no fields, so one shared instance is used.
 */
public record ReloadPayload() implements CustomPacketPayload {
    public static final ReloadPayload INSTANCE = new ReloadPayload();
    public static final Type<ReloadPayload> TYPE = new Type<>(TacticalArsenal.id("reload"));
    /**
     * Nothing is written or read, so the packet body is empty and every decode returns the shared
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadPayload> CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> {
            },
            buffer -> INSTANCE
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
