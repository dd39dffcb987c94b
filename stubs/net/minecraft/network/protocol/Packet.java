// Stand-in for the host's net.minecraft.network.protocol.Packet (Minecraft is not available here): a vanilla packet handled by a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T listener) {}
}
