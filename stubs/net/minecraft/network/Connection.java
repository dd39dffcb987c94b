// Stand-in for the host's net.minecraft.network.Connection (Minecraft is not available here): the link a packet came over; nothing here reads it.
package net.minecraft.network;

public class Connection {}
