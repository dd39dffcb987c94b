// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener (Minecraft is not available here): the client's game listener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {}
}
