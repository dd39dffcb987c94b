// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket (Minecraft is not available here): one slot's new stack for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * There is no STREAM_CODEC here, unlike vanilla, so this packet cannot be written to a buffer.
 */
public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int containerId, stateId, slot;
    private final ItemStack itemStack;
    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) { this.containerId = containerId; this.stateId = stateId; this.slot = slot; this.itemStack = itemStack.copy(); }
    @Override public void handle(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
    public int getContainerId() { return containerId; }
    public int getStateId() { return stateId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return itemStack; }
}
