// Stand-in for the host's net.minecraft.world.level.block.state.BlockBehaviour (Minecraft is not available here): block properties and the overridable per-state behaviour.
package net.minecraft.world.level.block.state;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import java.util.function.ToIntFunction;
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected BlockBehaviour(Properties properties) { this.properties = properties; this.hasCollision = properties.hasCollision; }
    public Properties properties() { return properties; }
    protected static <B extends Block> com.mojang.serialization.codecs.RecordCodecBuilder<B, Properties> propertiesCodec() { return MapCodec.unit(Properties::of).forGetter(BlockBehaviour::properties); }
    protected abstract MapCodec<? extends Block> codec();
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {}
    protected BlockState updateShape(BlockState state, Direction d, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) { return state; }
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    /**
     * In this stub a random tick runs the block's scheduled tick logic. In Minecraft the default
     * randomTick does nothing, so a block whose tick has side effects behaves differently here.
     */
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { tick(state, level, pos, random); }
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return hasCollision ? state.getShape(level, pos, ctx) : Shapes.empty(); }
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) { return properties.replaceable && (ctx.getItemInHand().isEmpty() || !ctx.getItemInHand().is(asItem())); }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction d) { return 0; }
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction d) { return 0; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    public abstract net.minecraft.world.item.Item asItem();
    public static class Properties {
        public float destroyTime, explosionResistance; public boolean hasCollision = true, canOcclude = true, requiresCorrectToolForDrops, isRandomlyTicking, replaceable, isAir, noLootTable, dynamicShape;
        public ToIntFunction<BlockState> lightEmission = s -> 0; public SoundType soundType = SoundType.STONE; public MapColor mapColor = MapColor.NONE;
        public PushReaction pushReaction = PushReaction.NORMAL; public NoteBlockInstrument instrument = NoteBlockInstrument.HARP; public float friction = 0.6F, speedFactor = 1, jumpFactor = 1;
        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour b) { return ofLegacyCopy(b); }
        /**
         * The instrument, speed factor, jump factor, dynamic shape and loot-table flag stay at
         * their defaults here, and ofFullCopy copies no more than this. Minecraft's copies also
         * carry at least the instrument, speed factor and dynamic shape.
         */
        public static Properties ofLegacyCopy(BlockBehaviour b) {
            Properties s = b.properties, p = new Properties();
            p.destroyTime = s.destroyTime; p.explosionResistance = s.explosionResistance; p.hasCollision = s.hasCollision; p.canOcclude = s.canOcclude; p.requiresCorrectToolForDrops = s.requiresCorrectToolForDrops;
            p.isRandomlyTicking = s.isRandomlyTicking; p.replaceable = s.replaceable; p.isAir = s.isAir; p.lightEmission = s.lightEmission; p.soundType = s.soundType; p.mapColor = s.mapColor; p.pushReaction = s.pushReaction; p.friction = s.friction;
            return p;
        }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties destroyTime(float f) { destroyTime = f; return this; }
        public Properties explosionResistance(float f) { explosionResistance = Math.max(0, f); return this; }
        public Properties instabreak() { return strength(0); }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties sound(SoundType t) { soundType = t; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties pushReaction(PushReaction r) { pushReaction = r; return this; }
        public Properties instrument(NoteBlockInstrument i) { instrument = i; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        /**
         * In this stub, liquid, forceSolidOn, forceSolidOff and the other setters below that only
         * return this record nothing. Minecraft stores each of these settings on the properties.
         */
        public Properties liquid() { return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties forceSolidOn() { return this; }
        public Properties forceSolidOff() { return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties jumpFactor(float f) { jumpFactor = f; return this; }
        public Properties ignitedByLava() { return this; }
        public Properties noTerrainParticles() { return this; }
        public Properties emissiveRendering(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
        public Properties hasPostProcess(StatePredicate p) { return this; }
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> p) { return this; }
        /**
         * The predicate is ignored here. In this stub BlockState.isRedstoneConductor gets its
         * answer from solid rendering and signal sources instead.
         */
        public Properties isRedstoneConductor(StatePredicate p) { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
    }
    @FunctionalInterface public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }
    @FunctionalInterface public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
}
