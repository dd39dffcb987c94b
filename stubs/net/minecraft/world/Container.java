// Stand-in for the host's net.minecraft.world.Container (Minecraft is not available here).
package net.minecraft.world;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
public interface Container {
    int DEFAULT_DISTANCE_BUFFER = 4;
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int amount);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    default int getMaxStackSize() { return 99; }
    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    void setChanged();
    boolean stillValid(Player player);
    void clearContent();
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default boolean canTakeItem(Container target, int slot, ItemStack stack) { return true; }
    default int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) { ItemStack s = getItem(i); if (s.getItem().equals(item)) n += s.getCount(); }
        return n;
    }
    default boolean hasAnyOf(Set<Item> items) { return hasAnyMatching(s -> !s.isEmpty() && items.contains(s.getItem())); }
    default boolean hasAnyMatching(Predicate<ItemStack> p) {
        for (int i = 0; i < getContainerSize(); i++) if (p.test(getItem(i))) return true;
        return false;
    }
    static boolean stillValidBlockEntity(BlockEntity be, Player player) { return stillValidBlockEntity(be, player, DEFAULT_DISTANCE_BUFFER); }
    static boolean stillValidBlockEntity(BlockEntity be, Player player, int buffer) {
        var level = be.getLevel();
        var pos = be.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != be) return false;
        // Uses a fixed reach of 4.5 plus the buffer, measured to the block's centre. Minecraft
        // takes the player's block interaction range attribute plus the buffer and measures from
        // the eyes to the block's box.
        double r = 4.5 + buffer;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= r * r;
    }
}
