// Stand-in for Minecraft's ClientPacketListener: the client's connection to the (in-process) server.
package net.minecraft.client.multiplayer;

/**
 * Empty here; Minecraft's handles every packet from the server.
 */
public final class ClientPacketListener {
}
