// Stand-in for the host's net.minecraft.world.level.block.entity.BlockEntity (Minecraft is not available here): position, level, state, save/load, components and update tags.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;
    private CompoundTag persistentData;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.worldPosition = pos.immutable(); this.blockState = state; }
    public static BlockPos getPosFromTag(CompoundTag tag) { return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")); }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    @Deprecated public void setBlockState(BlockState s) { blockState = s; }
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData"); }
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { if (persistentData != null) tag.put("NeoForgeData", persistentData.copy()); }
    /**
     * Only loadAdditional runs here. Minecraft's loadWithComponents also decodes the tag's data
     * components and sets them on the block entity, so this stub does not restore components saved
     * in a tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
    /**
     * The tag gets only what saveAdditional writes. Minecraft's saveWithoutMetadata also encodes
     * the block entity's data components into it.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) { CompoundTag t = new CompoundTag(); saveAdditional(t, registries); return t; }
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    public final CompoundTag saveWithId(HolderLookup.Provider registries) { CompoundTag t = saveWithoutMetadata(registries); saveId(t); return t; }
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) { CompoundTag t = saveWithId(registries); t.putInt("x", worldPosition.getX()); t.putInt("y", worldPosition.getY()); t.putInt("z", worldPosition.getZ()); return t; }
    private void saveId(CompoundTag t) { ResourceLocation k = BlockEntityType.getKey(type); if (k != null) t.putString("id", k.toString()); }
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> t = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (t == null) return null;
        BlockEntity be = t.create(pos, state); if (be != null) be.loadWithComponents(tag, registries); return be;
    }
    /**
     * This stub only calls the level's blockEntityChanged. Minecraft's setChanged also updates the
     * neighbours' comparator output when the block state is not air.
     */
    public void setChanged() { if (level != null) level.blockEntityChanged(worldPosition); }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; invalidateCapabilities(); }
    public void clearRemoved() { remove = false; }
    public void onLoad() {}
    public void onChunkUnloaded() {}
    public void invalidateCapabilities() { if (level != null) level.invalidateCapabilities(worldPosition); }
    public boolean triggerEvent(int id, int param) { return false; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) { if (!pkt.getTag().isEmpty()) loadWithComponents(pkt.getTag(), registries); }
    protected void applyImplicitComponents(DataComponentInput input) {}
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {}
    public void removeComponentsFromTag(CompoundTag tag) {}
    public final void applyComponentsFromItemStack(ItemStack stack) { applyComponents(stack.getComponents()); }
    public final void applyComponents(DataComponentMap map) {
        java.util.Set<DataComponentType<?>> read = new java.util.HashSet<>();
        applyImplicitComponents(new DataComponentInput() {
            public <T> T get(DataComponentType<T> t) { read.add(t); return map.get(t); }
            public <T> T getOrDefault(DataComponentType<? extends T> t, T d) { read.add(t); T v = map.get(t); return v != null ? v : d; }
        });
        // What the block entity read is its own state now; it comes back through collectImplicitComponents, not as kept.
        DataComponentMap.Builder kept = DataComponentMap.builder().addAll(map);
        for (DataComponentType<?> t : read) kept.set(t, null);
        components = kept.build();
    }
    public final DataComponentMap collectComponents() { DataComponentMap.Builder b = DataComponentMap.builder(); b.addAll(components); collectImplicitComponents(b); return b.build(); }
    public DataComponentMap components() { return components; }
    public void setComponents(DataComponentMap map) { components = map; }
    public interface DataComponentInput {
        <T> T get(DataComponentType<T> type);
        <T> T getOrDefault(DataComponentType<? extends T> type, T def);
    }
}
