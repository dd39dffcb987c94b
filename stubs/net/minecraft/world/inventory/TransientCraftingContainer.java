// Stand-in for the host's net.minecraft.world.inventory.TransientCraftingContainer (Minecraft is not available here): real grid.
package net.minecraft.world.inventory;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
public class TransientCraftingContainer implements CraftingContainer {
    private final NonNullList<ItemStack> items;
    private final int width, height;
    private final AbstractContainerMenu menu;
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) { this(menu, width, height, NonNullList.withSize(width * height, ItemStack.EMPTY)); }
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height, NonNullList<ItemStack> items) { this.menu = menu; this.width = width; this.height = height; this.items = items; }
    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    /**
     * A negative slot gives EMPTY here; Minecraft checks only the upper bound, so a negative slot
     * throws.
     */
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); items.set(slot, ItemStack.EMPTY); return s; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack r = s.split(amount);
        if (s.isEmpty()) items.set(slot, ItemStack.EMPTY);
        menu.slotsChanged(this);
        return r;
    }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); menu.slotsChanged(this); }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY); }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public List<ItemStack> getItems() { return List.copyOf(items); }
}
