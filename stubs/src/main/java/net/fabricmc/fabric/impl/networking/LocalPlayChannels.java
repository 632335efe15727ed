// Stand-in for Fabric API's networking internals: both sides live in this process, so a sent payload is
// encoded with its registered StreamCodec, decoded again and handed to the receiver on the other side.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class LocalPlayChannels {
    private static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new HashMap<>();
    /** Every payload that crossed, in order, as decoded on the receiving side. */
    public static final List<Sent> SENT = new ArrayList<>();
    /** The server player the in-process client plays as (set when it joins a world, null when it leaves). */
    public static ServerPlayer clientPlayer;
    /** Where crossings are printed (the console sets this). */
    public static Consumer<String> printer = line -> { };

    private LocalPlayChannels() {
    }

    public static <T extends CustomPacketPayload> boolean registerServerReceiver(
            CustomPacketPayload.Type<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        return SERVER_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Called by the client's play networking when it registers a receiver. */
    public static boolean registerClientReceiver(CustomPacketPayload.Type<?> type, Consumer<CustomPacketPayload> receiver) {
        return CLIENT_RECEIVERS.putIfAbsent(type.id(), receiver) == null;
    }

    public static boolean clientListens(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player != null && player == clientPlayer && CLIENT_RECEIVERS.containsKey(type.id());
    }

    /** The client sends a payload: it reaches the server receiver with the client's player as sender. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        CustomPacketPayload received = roundTrip(PayloadTypeRegistry.serverboundPlay(), payload, "serverbound");
        SENT.add(new Sent(true, sender, received));
        printer.accept("[net] client -> server " + received);
        ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(received.type().id());
        // The handler runs at once, inside the send call. In the game it runs later, on the server
        // thread, after the packet has crossed the network.
        if (handler != null) {
            handler.receive(received, (ServerPlayNetworking.Context) () -> sender);
        }
    }

    /** The server sends a payload to a player: the in-process client receives it if that player is its own. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = roundTrip(PayloadTypeRegistry.clientboundPlay(), payload, "clientbound");
        SENT.add(new Sent(false, player, received));
        printer.accept("[net] server -> " + player.getScoreboardName() + " " + received);
        Consumer<CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(received.type().id());
        // Payloads for any other player are recorded and printed but reach no receiver.
        if (receiver != null && player == clientPlayer) {
            receiver.accept(received);
        }
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
            CustomPacketPayload payload, String direction) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
            (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codec(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered " + direction);
        }
        // No size limit is checked here. The game rejects custom payloads larger than its limits
        // in either direction.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    /** One payload that crossed: toServer says which way, player is the sender (to server) or the receiver. */
    public record Sent(boolean toServer, ServerPlayer player, CustomPacketPayload payload) {
    }
}
