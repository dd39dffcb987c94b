// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu (Minecraft is not available here): real slots, clicks, carried stack and transfers.
package net.minecraft.world.inventory;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }
    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }
    protected static void checkContainerSize(Container c, int min) { if (c.getContainerSize() < min) throw new IllegalArgumentException("Container size " + c.getContainerSize() + " is smaller than expected " + min); }
    protected static void checkContainerDataCount(ContainerData d, int min) { if (d.getCount() < min) throw new IllegalArgumentException("Container data count " + d.getCount() + " is smaller than expected " + min); }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    protected DataSlot addDataSlot(DataSlot d) { dataSlots.add(d); return d; }
    protected void addDataSlots(ContainerData data) { for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i)); }
    public NonNullList<ItemStack> getItems() { NonNullList<ItemStack> l = NonNullList.create(); for (Slot s : slots) l.add(s.getItem()); return l; }
    @Nullable private ContainerSynchronizer synchronizer;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    public void setSynchronizer(ContainerSynchronizer s) { synchronizer = s; sendAllDataToRemote(); }
    /**
     * Only the synchronizer hears of changes; Minecraft also calls any added slot and data
     * listeners, which this stub has no way to register.
     */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack cur = slots.get(i).getItem();
            while (remoteSlots.size() <= i) remoteSlots.add(ItemStack.EMPTY);
            if (!ItemStack.matches(remoteSlots.get(i), cur)) { remoteSlots.set(i, cur.copy()); synchronizer.sendSlotChange(this, i, cur.copy()); }
        }
        if (!ItemStack.matches(remoteCarried, carried)) { remoteCarried = carried.copy(); synchronizer.sendCarriedChange(this, carried.copy()); }
        for (int i = 0; i < dataSlots.size(); i++) if (dataSlots.get(i).checkAndClearUpdateFlag()) synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
    }
    public void broadcastFullState() { sendAllDataToRemote(); }
    public void sendAllDataToRemote() {
        if (synchronizer == null) return;
        remoteSlots.clear();
        for (Slot s : slots) remoteSlots.add(s.getItem().copy());
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) { dataSlots.get(i).checkAndClearUpdateFlag(); data[i] = dataSlots.get(i).get(); }
        NonNullList<ItemStack> items = NonNullList.create();
        for (ItemStack s : remoteSlots) items.add(s.copy());
        synchronizer.sendInitialData(this, items, carried.copy(), data);
    }
    public void setData(int id, int value) { dataSlots.get(id).set(value); }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public Slot getSlot(int index) { return slots.get(index); }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean isValidSlotIndex(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size(); }
    /**
     * Minecraft wraps doClick so that an exception becomes a crash report describing the click;
     * here exceptions pass straight out.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) { doClick(slotId, button, clickType, player); }
    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inv = player.getInventory();
        // QUICK_CRAFT, the drag-to-spread click, matches no branch here and does nothing, whereas
        // Minecraft tracks the drag across several clicks and spreads the carried stack over the
        // dragged slots.
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) { player.drop(getCarried(), true); setCarried(ItemStack.EMPTY); }
                    else player.drop(getCarried().split(1), true);
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                // Minecraft first lets the carried or slotted item take over the click, as bundles
                // do; this stub goes straight to the plain pickup and place rules.
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                ItemStack held = getCarried();
                if (inSlot.isEmpty()) {
                    if (!held.isEmpty()) setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
                } else if (slot.mayPickup(player)) {
                    if (held.isEmpty()) {
                        int n = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(s -> { setCarried(s); slot.onTake(player, s); });
                    } else if (slot.mayPlace(held)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, held)) setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
                        else if (held.getCount() <= slot.getMaxStackSize(held)) { setCarried(inSlot); slot.setByPlayer(held); }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                        slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(s -> { held.grow(s.getCount()); slot.onTake(player, s); });
                    }
                }
                slot.setChanged();
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            if (slotId < 0) return;
            ItemStack fromInv = inv.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (fromInv.isEmpty() && inSlot.isEmpty()) return;
            if (fromInv.isEmpty()) {
                if (slot.mayPickup(player)) { inv.setItem(button, inSlot); slot.setByPlayer(ItemStack.EMPTY); slot.onTake(player, inSlot); }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(fromInv)) {
                    int max = slot.getMaxStackSize(fromInv);
                    if (fromInv.getCount() > max) slot.setByPlayer(fromInv.split(max));
                    else { inv.setItem(button, ItemStack.EMPTY); slot.setByPlayer(fromInv); }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(fromInv)) {
                int max = slot.getMaxStackSize(fromInv);
                if (fromInv.getCount() > max) {
                    slot.setByPlayer(fromInv.split(max));
                    slot.onTake(player, inSlot);
                    if (!inv.add(inSlot)) player.drop(inSlot, true);
                } else { inv.setItem(button, inSlot); slot.setByPlayer(fromInv); slot.onTake(player, inSlot); }
            }
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack s = slot.safeTake(n, Integer.MAX_VALUE, player);
            if (!s.isEmpty()) player.drop(s, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack held = getCarried();
            if (!held.isEmpty() && (!slot.hasItem() || !slot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1, step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++)
                    for (int k = start; k >= 0 && k < slots.size() && held.getCount() < held.getMaxStackSize(); k += step) {
                        Slot s = slots.get(k);
                        if (s.hasItem() && canItemQuickReplace(s, held, true) && s.mayPickup(player) && canTakeItemForPickAll(held, s)) {
                            ItemStack st = s.getItem();
                            if (pass != 0 || st.getCount() != st.getMaxStackSize()) held.grow(s.safeTake(st.getCount(), held.getMaxStackSize() - held.getCount(), player).getCount());
                        }
                    }
            }
        }
    }
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }
    public boolean canDragTo(Slot slot) { return true; }
    /**
     * Minecraft hands the carried stack back only for server players and drops it when the player
     * has disconnected; here any player gets it back, and only death leads to a drop.
     */
    public void removed(Player player) {
        if (!getCarried().isEmpty()) {
            ItemStack c = getCarried();
            setCarried(ItemStack.EMPTY);
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(c);
            else player.drop(c, false);
        }
    }
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (s.isEmpty()) continue;
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(s);
            else player.drop(s, false);
        }
    }
    public void slotsChanged(Container container) { broadcastChanges(); }
    public void setItem(int slotId, int stateId, ItemStack stack) { getSlot(slotId).initialize(stack); this.stateId = stateId; }
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).initialize(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack s = slot.getItem();
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(stack, s)) {
                    int total = s.getCount() + stack.getCount(), max = slot.getMaxStackSize(s);
                    if (total <= max) { stack.setCount(0); s.setCount(total); slot.setChanged(); moved = true; }
                    else if (s.getCount() < max) { stack.shrink(max - s.getCount()); s.setCount(max); slot.setChanged(); moved = true; }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        return !empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())
                ? slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize() : empty;
    }
    public static int getRedstoneSignalFromContainer(@Nullable Container c) {
        if (c == null) return 0;
        float f = 0;
        for (int i = 0; i < c.getContainerSize(); i++) { ItemStack s = c.getItem(i); if (!s.isEmpty()) f += (float) s.getCount() / c.getMaxStackSize(s); }
        f /= c.getContainerSize();
        return (int) Math.floor(f * 14.0F) + (f > 0 ? 1 : 0);
    }
    /**
     * These three are empty here; in Minecraft they record what the client already shows, so
     * broadcastChanges skips resending slots the client reported itself.
     */
    public void setRemoteSlot(int slot, ItemStack stack) {}
    public void setRemoteSlotNoCopy(int slot, ItemStack stack) {}
    public void setRemoteCarried(ItemStack stack) {}
    public void setCarried(ItemStack stack) { carried = stack; }
    public ItemStack getCarried() { return carried; }
    public int getStateId() { return stateId; }
    public int incrementStateId() { stateId = stateId + 1 & 32767; return stateId; }
    public Optional<Integer> findSlot(Container c, int slotIndex) {
        for (Slot s : slots) if (s.container == c && s.getContainerSlot() == slotIndex) return Optional.of(s.index);
        return Optional.empty();
    }
}
