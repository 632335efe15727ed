// Stand-in for Fabric API's ClientPlayNetworking: the client's receivers, and sending to the in-process server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalPlayChannels;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return LocalPlayChannels.registerClientReceiver(type, payload -> handler.receive((T) payload, new Context() {
        }));
    }

    /** Sends to the server as the local player; there must be a world joined. */
    public static void send(CustomPacketPayload payload) {
        if (LocalPlayChannels.clientPlayer == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " while not connected to a server");
        }
        LocalPlayChannels.toServer(LocalPlayChannels.clientPlayer, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Empty here, unlike Fabric API's, which exposes the client and player.
     */
    public interface Context {
    }

    /** Sends payloads to the server for a connection listener. */
    @FunctionalInterface
    public interface PacketSender {
        void sendPacket(CustomPacketPayload payload);
    }
}
