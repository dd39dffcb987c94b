// Stand-in for the host's net.neoforged.neoforge.items.ItemHandlerHelper (NeoForge is not available here): real insertion helpers.
package net.neoforged.neoforge.items;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
public class ItemHandlerHelper {
    public static ItemStack insertItem(@Nullable IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) return stack;
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.isEmpty()) return ItemStack.EMPTY;
        }
        return stack;
    }
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty() || !ItemStack.isSameItemSameComponents(a, b)) return false;
        return a.isStackable();
    }
    public static ItemStack copyStackWithSize(ItemStack stack, int size) { return size == 0 ? ItemStack.EMPTY : stack.copyWithCount(size); }
    public static ItemStack insertItemStacked(@Nullable IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) return stack;
        if (!stack.isStackable()) return insertItem(inventory, stack, simulate);
        int sizeInventory = inventory.getSlots();
        for (int i = 0; i < sizeInventory; i++) {
            if (canItemStacksStack(inventory.getStackInSlot(i), stack)) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) return ItemStack.EMPTY;
            }
        }
        for (int i = 0; i < sizeInventory; i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) return ItemStack.EMPTY;
            }
        }
        return stack;
    }
    public static void giveItemToPlayer(Player player, ItemStack stack) { giveItemToPlayer(player, stack, -1); }
    /**
     * This stub uses the preferred slot only when it is empty and plays no sound, unlike NeoForge,
     * which also merges into a matching stack in that slot and plays the item pickup sound when
     * anything goes into the inventory.
     */
    public static void giveItemToPlayer(Player player, ItemStack stack, int preferredSlot) {
        if (stack.isEmpty()) return;
        if (preferredSlot >= 0 && preferredSlot < player.getInventory().items.size()) {
            ItemStack there = player.getInventory().items.get(preferredSlot);
            if (there.isEmpty()) { player.getInventory().items.set(preferredSlot, stack.copy()); stack.setCount(0); return; }
        }
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            Level level = player.level();
            ItemEntity entity = new ItemEntity(level, player.getX(), player.getY() + 0.5, player.getZ(), stack.copy());
            entity.setPickUpDelay(0);
            level.addFreshEntity(entity);
            stack.setCount(0);
        }
    } }
