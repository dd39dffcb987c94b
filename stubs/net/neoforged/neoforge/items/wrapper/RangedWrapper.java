// Stand-in for the host's net.neoforged.neoforge.items.wrapper.RangedWrapper (NeoForge is not available here): a slot range of another handler.
package net.neoforged.neoforge.items.wrapper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
public class RangedWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable compose; private final int minSlot, maxSlot;
    public RangedWrapper(IItemHandlerModifiable compose, int minSlot, int maxSlotExclusive) { this.compose = compose; this.minSlot = minSlot; this.maxSlot = maxSlotExclusive; }
    @Override public int getSlots() { return maxSlot - minSlot; }
    /**
     * Slot numbers pass through with no range check in this stub, unlike NeoForge, which answers
     * with an empty or unchanged stack, false or zero for slots past the range.
     */
    @Override public ItemStack getStackInSlot(int slot) { return compose.getStackInSlot(slot + minSlot); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return compose.insertItem(slot + minSlot, stack, simulate); }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return compose.extractItem(slot + minSlot, amount, simulate); }
    @Override public void setStackInSlot(int slot, ItemStack stack) { compose.setStackInSlot(slot + minSlot, stack); }
    @Override public int getSlotLimit(int slot) { return compose.getSlotLimit(slot + minSlot); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return compose.isItemValid(slot + minSlot, stack); } }
