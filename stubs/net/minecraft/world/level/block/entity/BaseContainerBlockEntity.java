// Stand-in for the host's net.minecraft.world.level.block.entity.BaseContainerBlockEntity (Minecraft is not available here): a block entity that is a real item container.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected NonNullList<ItemStack> items;
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) { super(type, pos, state); items = NonNullList.withSize(size, ItemStack.EMPTY); }
    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int n) { ItemStack s = items.get(slot); if (s.isEmpty() || n <= 0) return ItemStack.EMPTY; ItemStack r = s.split(n); setChanged(); return r; }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = items.get(slot); items.set(slot, ItemStack.EMPTY); return s; }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public void clearContent() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY); }
    @Override public void setChanged() { super.setChanged(); }
    /**
     * Only Items is read and written here. Minecraft's container also stores a custom name and a
     * lock, which this stub neither loads nor saves.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.loadAdditional(tag, r); clearContent();
        ListTag l = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < l.size(); i++) { CompoundTag c = l.getCompound(i); int s = c.getByte("Slot") & 255; if (s < items.size()) items.set(s, ItemStack.parseOptional(r, c)); }
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.saveAdditional(tag, r); ListTag l = new ListTag();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) { CompoundTag c = new CompoundTag(); c.putByte("Slot", (byte) i); l.add(items.get(i).save(r, c)); }
        tag.put("Items", l);
    }
}
