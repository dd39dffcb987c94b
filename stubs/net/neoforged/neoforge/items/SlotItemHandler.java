// Stand-in for the host's net.neoforged.neoforge.items.SlotItemHandler (NeoForge is not available here): a menu slot backed by an item handler.
package net.neoforged.neoforge.items;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
public class SlotItemHandler extends Slot {
    private static final Container EMPTY = new SimpleContainer(0);
    private final IItemHandler itemHandler; private final int handlerIndex;
    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(EMPTY, index, xPosition, yPosition);
        this.itemHandler = itemHandler; this.handlerIndex = index;
    }
    @Override public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && itemHandler.isItemValid(handlerIndex, stack); }
    @Override public ItemStack getItem() { return itemHandler.getStackInSlot(handlerIndex); }
    @Override public void set(ItemStack stack) { ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerIndex, stack); setChanged(); }
    @Override public void onQuickCraft(ItemStack oldStack, ItemStack newStack) {}
    @Override public int getMaxStackSize() { return itemHandler.getSlotLimit(handlerIndex); }
    @Override public int getMaxStackSize(ItemStack stack) {
        ItemStack maxAdd = stack.copyWithCount(stack.getMaxStackSize());
        IItemHandler handler = getItemHandler();
        ItemStack current = handler.getStackInSlot(handlerIndex);
        if (handler instanceof IItemHandlerModifiable m) {
            m.setStackInSlot(handlerIndex, ItemStack.EMPTY);
            ItemStack remainder = m.insertItem(handlerIndex, maxAdd, true);
            m.setStackInSlot(handlerIndex, current);
            return maxAdd.getCount() - remainder.getCount();
        }
        ItemStack remainder = handler.insertItem(handlerIndex, maxAdd, true);
        return current.getCount() + maxAdd.getCount() - remainder.getCount();
    }
    @Override public boolean mayPickup(Player playerIn) { return !itemHandler.extractItem(handlerIndex, 1, true).isEmpty(); }
    @Override public ItemStack remove(int amount) { return itemHandler.extractItem(handlerIndex, amount, false); }
    public IItemHandler getItemHandler() { return itemHandler; } }
