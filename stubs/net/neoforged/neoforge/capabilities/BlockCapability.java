// Stand-in for the host's net.neoforged.neoforge.capabilities.BlockCapability (NeoForge is not available here): real lookup of providers registered per block-entity type and per block.
package net.neoforged.neoforge.capabilities;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;
public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> ALL = new HashMap<>();
    private final ResourceLocation name; private final Class<T> typeClass; private final Class<C> contextClass;
    final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byBeType = new HashMap<>();
    final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new HashMap<>();
    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) { this.name = name; this.typeClass = typeClass; this.contextClass = contextClass; }
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) ALL.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }
    public static <T> BlockCapability<T, net.minecraft.core.Direction> createSided(ResourceLocation name, Class<T> typeClass) { return create(name, typeClass, net.minecraft.core.Direction.class); }
    public static <T> BlockCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) { return create(name, typeClass, Void.class); }
    public ResourceLocation name() { return name; }
    public Class<T> typeClass() { return typeClass; }
    public Class<C> contextClass() { return contextClass; }
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // Without a state, the level's state is read even when a block entity was passed, where
        // NeoForge takes the block entity's own state.
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null && state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
        List<IBlockCapabilityProvider<T, C>> forBlock = byBlock.get(state.getBlock());
        if (forBlock != null) for (IBlockCapabilityProvider<T, C> p : forBlock) {
            T r = p.getCapability(level, pos, state, blockEntity, context);
            if (r != null) return r;
        }
        // Block-entity providers run only after all block providers return null, where NeoForge
        // keeps both in one per-block list in registration order.
        if (blockEntity != null) {
            List<ICapabilityProvider<BlockEntity, C, T>> forBe = byBeType.get(blockEntity.getType());
            if (forBe != null) for (ICapabilityProvider<BlockEntity, C, T> p : forBe) {
                T r = p.getCapability(blockEntity, context);
                if (r != null) return r;
            }
        }
        return null;
    }
    public static void clearAll() { for (BlockCapability<?, ?> c : ALL.values()) { c.byBeType.clear(); c.byBlock.clear(); } }
    @Override public String toString() { return "BlockCapability[" + name + "]"; } }
