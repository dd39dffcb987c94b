// Stand-in for the host's net.minecraft.world.SimpleContainer (Minecraft is not available here): a real list of stacks.
package net.minecraft.world;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    public SimpleContainer(int size) { this.size = size; this.items = NonNullList.withSize(size, ItemStack.EMPTY); }
    public SimpleContainer(ItemStack... stacks) { this(stacks.length); for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]); }
    @Override public int getContainerSize() { return size; }
    @Override public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack r = s.split(amount);
        setChanged();
        return r;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (s.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, rest)) {
                int move = Math.min(rest.getCount(), getMaxStackSize(s) - s.getCount());
                if (move > 0) { s.grow(move); rest.shrink(move); }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, rest.split(getMaxStackSize(rest)));
        }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }
    public boolean canAddItem(ItemStack stack) {
        for (ItemStack s : items) if (s.isEmpty() || ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < getMaxStackSize(s)) return true;
        return false;
    }
    public List<ItemStack> removeAllItems() {
        List<ItemStack> out = items.stream().filter(s -> !s.isEmpty()).toList();
        clearContent();
        return out;
    }
    public NonNullList<ItemStack> getItems() { return items; }
    /**
     * No listeners exist here, so a change notifies nothing, while Minecraft's SimpleContainer
     * calls each listener added with addListener.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY); setChanged(); }
}
