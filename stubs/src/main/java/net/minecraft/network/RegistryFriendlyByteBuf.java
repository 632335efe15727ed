// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer payloads are written to.
package net.minecraft.network;

/**
 * Holds no registry access, unlike the game's buffer, which is built with one.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
