// Stand-in for the host's net.minecraft.world.inventory.Slot (Minecraft is not available here): real slot transfers.
package net.minecraft.world.inventory;
import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;
    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; this.x = x; this.y = y; }
    public void onQuickCraft(ItemStack a, ItemStack b) { int d = b.getCount() - a.getCount(); if (d > 0) onQuickCraft(b, d); }
    protected void onQuickCraft(ItemStack stack, int amount) {}
    protected void onSwapCraft(int amount) {}
    protected void checkTakeAchievements(ItemStack stack) {}
    public void onTake(Player player, ItemStack stack) { setChanged(); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void setByPlayer(ItemStack stack) { setByPlayer(stack, getItem()); }
    public void setByPlayer(ItemStack stack, ItemStack old) { set(stack); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setChanged() { container.setChanged(); }
    public int getMaxStackSize() { return container.getMaxStackSize(); }
    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
    public boolean mayPickup(Player player) { return true; }
    public boolean isActive() { return true; }
    public boolean isHighlightable() { return true; }
    public boolean isFake() { return false; }
    public int getContainerSlot() { return slot; }
    public int getSlotIndex() { return slot; }
    public void initialize(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public boolean isSameInventory(Slot other) { return other.container == container; }
    public boolean allowModification(Player player) { return mayPickup(player) && mayPlace(getItem()); }
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!allowModification(player) && decrement < getItem().getCount()) return Optional.empty();
        ItemStack s = remove(Math.min(count, decrement));
        if (s.isEmpty()) return Optional.empty();
        if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY, s);
        return Optional.of(s);
    }
    public ItemStack safeTake(int count, int decrement, Player player) {
        Optional<ItemStack> o = tryRemove(count, decrement, player);
        o.ifPresent(s -> onTake(player, s));
        return o.orElse(ItemStack.EMPTY);
    }
    public ItemStack safeInsert(ItemStack stack) { return safeInsert(stack, stack.getCount()); }
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack cur = getItem();
        int n = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - cur.getCount());
        if (n <= 0) return stack;
        if (cur.isEmpty()) setByPlayer(stack.split(n));
        else if (ItemStack.isSameItemSameComponents(cur, stack)) { stack.shrink(n); cur.grow(n); setByPlayer(cur); }
        return stack;
    }
}
