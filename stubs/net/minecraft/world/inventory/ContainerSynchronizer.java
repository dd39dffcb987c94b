// Stand-in for the host's net.minecraft.world.inventory.ContainerSynchronizer (Minecraft is not available here): receives a server menu's changes for its client copy.
package net.minecraft.world.inventory;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);
    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
