// Stand-in for the host's net.minecraft.network.PacketListener (Minecraft is not available here): the receiver side of packets.
package net.minecraft.network;

public interface PacketListener {}
