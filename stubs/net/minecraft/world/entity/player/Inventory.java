// Stand-in for the host's net.minecraft.world.entity.player.Inventory (Minecraft is not available here): real 36+4+1 slots, add/merge, remove, count.
package net.minecraft.world.entity.player;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;
    public Inventory(Player player) { this.player = player; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static int getSelectionSize() { return 9; }
    public static boolean isHotbarSlot(int i) { return i >= 0 && i < 9; }
    public int getFreeSlot() { for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i; return -1; }
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        return -1;
    }
    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable() && dest.getCount() < getMaxStackSize(dest);
    }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }
    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }
    private int addResource(int slot, ItemStack stack) {
        int left = stack.getCount();
        ItemStack cur = getItem(slot);
        if (cur.isEmpty()) { cur = stack.copyWithCount(0); setItem(slot, cur); }
        int k = Math.min(left, getMaxStackSize(cur) - cur.getCount());
        if (k <= 0) return left;
        // Unlike Minecraft, the grown stack here gets no pop time of 5 for the pickup animation.
        cur.grow(k);
        return left - k;
    }
    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            // No pop time is set on the placed stack here, unlike Minecraft.
            if (slot >= 0) { setItem(slot, stack.copyAndClear()); return true; }
            if (player != null && player.hasInfiniteMaterials()) { stack.setCount(0); return true; }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player != null && player.hasInfiniteMaterials()) { stack.setCount(0); return true; }
        return stack.getCount() < before;
    }
    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }
    /**
     * The sendPacket flag is ignored here; in Minecraft it sends the changed slot to a server
     * player's client.
     */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) { player.drop(stack, false); break; }
            int room = stack.getMaxStackSize() - getItem(slot).getCount();
            add(slot, stack.split(room));
        }
    }
    private NonNullList<ItemStack> compartmentFor(int[] slot) {
        for (NonNullList<ItemStack> l : compartments) { if (slot[0] < l.size()) return l; slot[0] -= l.size(); }
        return null;
    }
    @Override public ItemStack removeItem(int index, int amount) {
        int[] s = {index};
        NonNullList<ItemStack> l = compartmentFor(s);
        if (l == null || l.get(s[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack r = l.get(s[0]).split(amount);
        if (l.get(s[0]).isEmpty()) l.set(s[0], ItemStack.EMPTY);
        // This stub counts removals, and in setItem each write, in timesChanged; Minecraft's
        // setItem and removeItem leave the counter alone.
        timesChanged++;
        return r;
    }
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) if (l.get(i) == stack) { l.set(i, ItemStack.EMPTY); return; }
    }
    @Override public ItemStack removeItemNoUpdate(int index) {
        int[] s = {index};
        NonNullList<ItemStack> l = compartmentFor(s);
        if (l == null) return ItemStack.EMPTY;
        ItemStack r = l.get(s[0]);
        l.set(s[0], ItemStack.EMPTY);
        return r;
    }
    @Override public void setItem(int index, ItemStack stack) {
        int[] s = {index};
        NonNullList<ItemStack> l = compartmentFor(s);
        if (l != null) { l.set(s[0], stack); timesChanged++; }
    }
    @Override public ItemStack getItem(int index) {
        int[] s = {index};
        NonNullList<ItemStack> l = compartmentFor(s);
        return l == null ? ItemStack.EMPTY : l.get(s[0]);
    }
    public ItemStack getArmor(int slot) { return armor.get(slot); }
    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty()) return false;
        return true;
    }
    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }
    public boolean contains(TagKey<Item> tag) {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && s.is(tag)) return true;
        return false;
    }
    public boolean contains(Predicate<ItemStack> p) {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (p.test(s)) return true;
        return false;
    }
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }
    public void dropAll() {
        for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) {
            ItemStack s = l.get(i);
            if (!s.isEmpty()) { player.drop(s, true, false); l.set(i, ItemStack.EMPTY); }
        }
    }
    public ListTag save(ListTag list) {
        var reg = player.registryAccess();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) { CompoundTag t = new CompoundTag(); t.putByte("Slot", (byte) i); list.add(items.get(i).save(reg, t)); }
        for (int i = 0; i < armor.size(); i++) if (!armor.get(i).isEmpty()) { CompoundTag t = new CompoundTag(); t.putByte("Slot", (byte) (i + 100)); list.add(armor.get(i).save(reg, t)); }
        for (int i = 0; i < offhand.size(); i++) if (!offhand.get(i).isEmpty()) { CompoundTag t = new CompoundTag(); t.putByte("Slot", (byte) (i + 150)); list.add(offhand.get(i).save(reg, t)); }
        return list;
    }
    public void load(ListTag list) {
        clearContent();
        var reg = player.registryAccess();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parse(reg, t).orElse(ItemStack.EMPTY);
            if (slot < items.size()) items.set(slot, s);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, s);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, s);
        }
    }
    public int getTimesChanged() { return timesChanged; }
    public Component getName() { return Component.translatable("container.inventory"); }
    @Override public void setChanged() { timesChanged++; }
    /**
     * Needs the owner alive, so an owner that is dead but not yet removed already makes it
     * invalid; Minecraft checks only that the owner is not removed.
     */
    @Override public boolean stillValid(Player p) { return player.isAlive() && p.distanceToSqr(player) <= 64.0; }
    @Override public void clearContent() { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) l.set(i, ItemStack.EMPTY); }
    public void tick() {
        for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) { ItemStack s = l.get(i); if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, selected == i); }
    }
}
