// Stand-in for the host's net.minecraft.client.multiplayer.ClientPacketListener (Minecraft is not available here): present while a player is connected.
package net.minecraft.client.multiplayer;
public class ClientPacketListener {
}
