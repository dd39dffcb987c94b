// Stand-in for the host's net.minecraft.world.level.block.Block (Minecraft is not available here): states, default state, item link, drops (a mod block's from its loot table, a game block itself) and the placement/removal hooks.
package net.minecraft.world.level.block;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8, UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64, UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    /**
     * Ids here are positions in the order blocks are constructed, whether or not they are
     * registered, while the game numbers states from the block registry.
     */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(b);
        stateDefinition = b.create(Block::defaultBlockState, BlockState::new);
        synchronized (STATE_IDS) { STATE_IDS.addAll(stateDefinition.getPossibleStates()); }
        registerDefaultState(stateDefinition.any());
    }
    public static <B extends Block> MapCodec<B> simpleCodec(java.util.function.Function<BlockBehaviour.Properties, B> f) { return MapCodec.unit(() -> f.apply(BlockBehaviour.Properties.of())); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState s) { defaultBlockState = s; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }
    public static int getId(BlockState s) { synchronized (STATE_IDS) { return s == null ? 0 : Math.max(0, STATE_IDS.indexOf(s)); } }
    public static BlockState stateById(int id) { synchronized (STATE_IDS) { return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState(); } }
    public static Block byItem(Item item) { return item instanceof net.minecraft.world.item.BlockItem bi ? bi.getBlock() : Blocks.AIR; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }
    /**
     * Only a shape made of exactly one unit box counts as full here, while the game also treats a
     * full cube built from several boxes as full.
     */
    public static boolean isShapeFullBlock(VoxelShape s) { return s.toAabbs().size() == 1 && s.toAabbs().get(0).equals(new AABB(0, 0, 0, 1, 1, 1)); }
    @Override public Item asItem() { return Item.byBlock(this); }
    public Holder.Reference<Block> builtInRegistryHolder() { return (Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(this); }
    public String getDescriptionId() { var k = BuiltInRegistries.BLOCK.getKey(this); return k == null ? "block.unregistered" : "block." + k.getNamespace() + "." + k.getPath().replace('/', '.'); }
    public net.minecraft.network.chat.MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public float defaultDestroyTime() { return properties.destroyTime; }
    public SoundType getSoundType(BlockState s) { return properties.soundType; }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    /**
     * Only the drops happen here, while the game also adds the mined-block stat and a little food
     * exhaustion to the player.
     */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        dropResources(state, level, pos, be, player, tool);
    }
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {}
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float dist) {}
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be) { return getDrops(state, level, pos, be, null, ItemStack.EMPTY); }
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity entity, ItemStack tool) {
        Block b = state.getBlock();
        if (b.properties.noLootTable || state.isAir()) return List.of();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
        if (id.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)) { // the game's own tables are not in this project: the game's blocks drop themselves
            // So stone yields stone rather than cobblestone, and leaves never yield saplings or
            // sticks as the game's loot tables would.
            if (b.asItem() == Items.AIR || b instanceof net.minecraft.world.level.block.LeavesBlock) return List.of();
            return new ArrayList<>(List.of(new ItemStack(b.asItem())));
        }
        if (lootTables == null) lootTables = DataFiles.read("loot_table");
        JsonObject table = lootTables.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        List<ItemStack> out = new ArrayList<>();
        if (table != null) for (JsonElement pool : table.getAsJsonArray("pools")) {
            JsonObject p = pool.getAsJsonObject();
            if (!lootConditions(p, state, tool)) continue;
            // Rolls must be a plain number here, each roll takes the first entry that succeeds
            // rather than a weighted random pick, and bonus rolls are not applied.
            for (int i = 0; i < p.get("rolls").getAsInt(); i++) for (JsonElement e : p.getAsJsonArray("entries")) if (lootEntry(e.getAsJsonObject(), state, be, tool, out)) break;
        }
        return out;
    }
    private static Map<ResourceLocation, JsonObject> lootTables;
    /** Adds what the entry yields; false when its conditions fail. Only the entry types, conditions and functions the shipped tables use, one entry a pool. */
    private static boolean lootEntry(JsonObject e, BlockState state, BlockEntity be, ItemStack tool, List<ItemStack> out) {
        if (!lootConditions(e, state, tool)) return false;
        switch (e.get("type").getAsString()) {
            case "minecraft:alternatives" -> { for (JsonElement c : e.getAsJsonArray("children")) if (lootEntry(c.getAsJsonObject(), state, be, tool, out)) return true; return false; }
            case "minecraft:item" -> {
                ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.get("name").getAsString())));
                if (e.has("functions")) for (JsonElement f : e.getAsJsonArray("functions")) {
                    JsonObject o = f.getAsJsonObject();
                    if (!o.get("function").getAsString().equals("minecraft:copy_components") || !o.get("source").getAsString().equals("block_entity")) throw new IllegalStateException("loot function " + o + " is not in the stand-in");
                    if (be != null) s.applyComponents(be.collectComponents());
                }
                out.add(s);
                return true;
            }
            default -> throw new IllegalStateException("loot entry " + e.get("type") + " is not in the stand-in");
        }
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean lootConditions(JsonObject o, BlockState state, ItemStack tool) {
        if (o.has("conditions")) for (JsonElement e : o.getAsJsonArray("conditions")) {
            JsonObject c = e.getAsJsonObject();
            boolean ok = switch (c.get("condition").getAsString()) {
                case "minecraft:survives_explosion" -> true; // no explosion breaks blocks in the stand-in
                case "minecraft:block_state_property" -> {
                    boolean same = BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(ResourceLocation.parse(c.get("block").getAsString()));
                    for (var p : c.getAsJsonObject("properties").entrySet()) {
                        Property prop = state.getBlock().getStateDefinition().getProperty(p.getKey());
                        // Only exact string values match here, and the game's range form with min
                        // and max is not handled.
                        same &= prop != null && prop.getName(state.getValue(prop)).equals(p.getValue().getAsString());
                    }
                    yield same;
                }
                case "minecraft:match_tool" -> {
                    boolean has = true;
                    // Only the enchantment predicates are read, each naming one enchantment and a
                    // minimum level, and other parts of the tool predicate, such as items, are not
                    // checked.
                    for (JsonElement m : c.getAsJsonObject("predicate").getAsJsonObject("predicates").getAsJsonArray("minecraft:enchantments")) {
                        ResourceKey<Enchantment> ench = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(m.getAsJsonObject().get("enchantments").getAsString()));
                        has &= EnchantmentHelper.level(tool, ench) >= m.getAsJsonObject().getAsJsonObject("levels").get("min").getAsInt();
                    }
                    yield has;
                }
                default -> throw new IllegalStateException("loot condition " + c.get("condition") + " is not in the stand-in");
            };
            if (!ok) return false;
        }
        return true;
    }
    public static void dropResources(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos, null, null, ItemStack.EMPTY); }
    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity be) { if (level instanceof Level l) dropResources(state, l, pos, be, null, ItemStack.EMPTY); }
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel sl)) return;
        for (ItemStack s : getDrops(state, sl, pos, be, entity, tool)) popResource(level, pos, s);
        state.getBlock().spawnAfterBreak(state, sl, pos, tool, true);
    }
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {}
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // The item appears at the exact block centre with no motion, while the game scatters it
        // randomly within the block and skips drops when the block-drop game rule is off.
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
