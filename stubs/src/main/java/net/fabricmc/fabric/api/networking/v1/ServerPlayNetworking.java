// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return LocalPlayChannels.registerServerReceiver(type, handler);
    }

    /** True when that player's client listens for the type (the in-process client, once it registered a receiver). */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return LocalPlayChannels.clientListens(player, type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayChannels.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Only the player here, unlike Fabric API's context, which also gives the server.
     */
    public interface Context {
        ServerPlayer player();
    }
}
