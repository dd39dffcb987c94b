// Stand-in for the host's net.minecraft.world.level.block.state.BlockState (Minecraft is not available here): interned property values per block, delegating behaviour to the block.
package net.minecraft.world.level.block.state;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import java.util.*;
import java.util.stream.Stream;
public class BlockState {
    private final Block owner; private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, BlockState> table;
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }
    public Block getBlock() { return owner; }
    public Holder<Block> getBlockHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(owner); }
    public boolean is(Block b) { return owner == b; }
    public boolean is(TagKey<Block> tag) { return getBlockHolder().is(tag); }
    public boolean is(Holder<Block> h) { return h.value() == owner; }
    public Stream<TagKey<Block>> getTags() { return getBlockHolder().tags(); }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> p) { return Optional.ofNullable(p.getValueClass().cast(values.get(p))); }
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + owner);
        if (values.get(p).equals(v)) return this;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values); m.put(p, v); return table.get(m);
    }
    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> p, V v) { return hasProperty(p) ? setValue(p, v) : this; }
    public <T extends Comparable<T>> BlockState cycle(Property<T> p) { List<T> l = p.getPossibleValues(); return setValue(p, l.get((l.indexOf(getValue(p)) + 1) % l.size())); }
    private BlockBehaviour.Properties props() { return owner.properties(); }
    public boolean isAir() { return props().isAir; }
    /**
     * Minecraft reads the liquid flag that Properties.liquid() sets. That setter stores nothing in
     * this stub, so only LiquidBlock subclasses count as liquid here.
     */
    public boolean liquid() { return owner instanceof LiquidBlock; }
    public boolean canBeReplaced() { return props().replaceable; }
    public boolean canBeReplaced(BlockPlaceContext ctx) { return owner.canBeReplaced(this, ctx); }
    /**
     * Here a state is solid when it has collision and is neither air nor liquid. Minecraft derives
     * solidity from the block's shape and its force-solid flags, so thin or partial blocks can
     * give a different answer.
     */
    public boolean isSolid() { return props().hasCollision && !isAir() && !liquid(); }
    /**
     * Minecraft checks whether the occlusion shape is a full block. Here any occluding solid block
     * counts, whatever its shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return props().canOcclude && isSolid(); }
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos) && !isSignalSource(); }
    /**
     * The direction is ignored here, and the whole collision shape must be a full cube. Minecraft
     * checks only the support shape of the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction d) { return isSolid() && Block.isShapeFullBlock(owner.getCollisionShape(this, level, pos, CollisionContext.empty())); }
    public boolean blocksMotion() { return isSolid(); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return props().requiresCorrectToolForDrops; }
    public int getLightEmission() { return props().lightEmission.applyAsInt(this); }
    public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }
    public SoundType getSoundType() { return props().soundType; }
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity e) { return props().soundType; }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return props().mapColor; }
    public PushReaction getPistonPushReaction() { return props().pushReaction; }
    public boolean isRandomlyTicking() { return props().isRandomlyTicking; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(this, level, pos, ctx); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction d) { return owner.getSignal(this, level, pos, d); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction d) { return owner.getDirectSignal(this, level, pos, d); }
    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }
    public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(this, level, pos); }
    public BlockState rotate(Rotation r) { return owner.rotate(this, r); }
    public BlockState mirror(Mirror m) { return owner.mirror(this, m); }
    public BlockState updateShape(Direction d, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) { return owner.updateShape(this, d, other, level, pos, otherPos); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.onRemove(this, level, pos, newState, moving); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { owner.neighborChanged(this, level, pos, from, fromPos, moving); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource r) { owner.tick(this, level, pos, r); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource r) { owner.randomTick(this, level, pos, r); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    public void entityInside(Level level, BlockPos pos, Entity e) { owner.entityInside(this, level, pos, e); }
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit); }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}" + (values.isEmpty() ? "" : values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue()).collect(java.util.stream.Collectors.joining(",", "[", "]"))); }
}
