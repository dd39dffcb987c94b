// Stand-in for the host's net.minecraft.world.level.block.Blocks (Minecraft is not available here): the vanilla blocks the mod and its tests name, registered under minecraft:<name>.
package net.minecraft.world.level.block;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
public class Blocks {
    public static final Block AIR = reg("air", new Block(Properties.of().air().noCollission().noLootTable().replaceable()));
    public static final Block STONE = reg("stone", new Block(Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = reg("cobblestone", new Block(Properties.of().strength(2, 6).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE = reg("deepslate", new Block(Properties.of().strength(3, 6).requiresCorrectToolForDrops()));
    public static final Block DIRT = reg("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block SAND = reg("sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = reg("gravel", new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    /**
     * Glass here is a plain block with no loot table and the default sound, while Minecraft's
     * glass drops itself with silk touch and uses the glass sound.
     */
    public static final Block GLASS = reg("glass", new Block(Properties.of().strength(0.3F).noOcclusion().noLootTable()));
    /**
     * The log here has no AXIS property, unlike Minecraft's log, which can lie along any axis.
     */
    public static final Block OAK_LOG = reg("oak_log", new Block(Properties.of().strength(2).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.of().strength(2, 3).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = reg("oak_leaves", new LeavesBlock(Properties.of().strength(0.2F).noOcclusion().randomTicks()));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of().strength(50, 1200).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of().strength(-1, 3600000).noLootTable()));
    public static final Block BARRIER = reg("barrier", new Block(Properties.of().strength(-1, 3600000).noLootTable().noOcclusion()));
    public static final Block NETHERRACK = reg("netherrack", new Block(Properties.of().strength(0.4F).requiresCorrectToolForDrops().sound(SoundType.NETHERRACK)));
    public static final Block MAGMA_BLOCK = reg("magma_block", new Block(Properties.of().strength(0.5F).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    public static final Block IRON_BLOCK = reg("iron_block", new Block(Properties.of().strength(5, 6).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block GOLD_BLOCK = reg("gold_block", new Block(Properties.of().strength(3, 6).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block DIAMOND_BLOCK = reg("diamond_block", new Block(Properties.of().strength(5, 6).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block REDSTONE_BLOCK = reg("redstone_block", new Block(Properties.of().strength(5, 6).requiresCorrectToolForDrops()) {
        @Override protected boolean isSignalSource(net.minecraft.world.level.block.state.BlockState s) { return true; }
        @Override protected int getSignal(net.minecraft.world.level.block.state.BlockState s, net.minecraft.world.level.BlockGetter l, net.minecraft.core.BlockPos p, net.minecraft.core.Direction d) { return 15; }
    });
    /**
     * Cactus and berry bush here are plain blocks, without Minecraft's AGE growth or contact
     * damage.
     */
    public static final Block CACTUS = reg("cactus", new Block(Properties.of().strength(0.4F).randomTicks().sound(SoundType.WOOL)));
    public static final Block SWEET_BERRY_BUSH = reg("sweet_berry_bush", new Block(Properties.of().noCollission().randomTicks()));
    public static final Block POWDER_SNOW = reg("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    public static final Block STONECUTTER = reg("stonecutter", new Block(Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS = reg("stone_bricks", new Block(Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops()));
    public static final Block COBBLED_DEEPSLATE = reg("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    public static final Block IRON_ORE = reg("iron_ore", new Block(Properties.of().strength(3, 3).requiresCorrectToolForDrops()));
    public static final Block ANCIENT_DEBRIS = reg("ancient_debris", new Block(Properties.of().strength(30, 1200).requiresCorrectToolForDrops()));
    public static final Block COPPER_BLOCK = reg("copper_block", new Block(Properties.of().strength(3, 6).requiresCorrectToolForDrops().sound(SoundType.COPPER)));
    public static final Block ICE = reg("ice", new Block(Properties.of().strength(0.5F).friction(0.98F).noOcclusion()));
    public static final Block PACKED_ICE = reg("packed_ice", new Block(Properties.of().strength(0.5F).friction(0.98F)));
    public static final Block BLUE_ICE = reg("blue_ice", new Block(Properties.of().strength(2.8F).friction(0.989F)));
    public static final Block SNOW_BLOCK = reg("snow_block", new Block(Properties.of().strength(0.2F).requiresCorrectToolForDrops()));
    public static final Block PURPLE_WOOL = reg("purple_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block SUNFLOWER = reg("sunflower", new Block(Properties.of().noCollission().instabreak().replaceable()));
    public static final Block BELL = reg("bell", new Block(Properties.of().strength(5).requiresCorrectToolForDrops()));
    /**
     * The campfire here gives light 15 in every state, while in Minecraft it gives light only
     * while lit.
     */
    public static final Block CAMPFIRE = reg("campfire", new Block(Properties.of().strength(2).noOcclusion().lightLevel(s -> 15)));
    /**
     * Wire, repeater and comparator here are plain blocks that neither carry nor emit redstone
     * signals.
     */
    public static final Block REDSTONE_WIRE = reg("redstone_wire", new Block(Properties.of().noCollission().instabreak()));
    public static final Block REPEATER = reg("repeater", new Block(Properties.of().instabreak()));
    public static final Block COMPARATOR = reg("comparator", new Block(Properties.of().instabreak()));
    public static final Block STONE_BUTTON = reg("stone_button", new Block(Properties.of().noCollission().strength(0.5F)));
    /**
     * The lever here has only POWERED, with no face or facing. It gives its direct signal on every
     * side, while Minecraft's lever gives it only toward the block it is attached to.
     */
    public static final Block LEVER = reg("lever", new Block(Properties.of().noCollission().strength(0.5F)) {
        { registerDefaultState(defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED, false)); }
        @Override protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) { b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED); }
        @Override protected boolean isSignalSource(net.minecraft.world.level.block.state.BlockState s) { return true; }
        @Override protected int getSignal(net.minecraft.world.level.block.state.BlockState s, net.minecraft.world.level.BlockGetter l, net.minecraft.core.BlockPos p, net.minecraft.core.Direction d) { return s.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.POWERED) ? 15 : 0; }
        @Override protected int getDirectSignal(net.minecraft.world.level.block.state.BlockState s, net.minecraft.world.level.BlockGetter l, net.minecraft.core.BlockPos p, net.minecraft.core.Direction d) { return getSignal(s, l, p, d); }
    });
    public static final Block CRAFTING_TABLE = reg("crafting_table", new Block(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100).noLootTable()));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100).noLootTable().lightLevel(s -> 15)));
    public static final Block CHEST = reg("chest", new ChestBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block FURNACE = reg("furnace", new FurnaceBlock(Properties.of().strength(3.5F).requiresCorrectToolForDrops().lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0), () -> BlockEntityType.FURNACE, () -> RecipeType.SMELTING));
    /**
     * Blast furnace and smoker give no light here, unlike Minecraft, where both give 13 while lit.
     */
    public static final Block BLAST_FURNACE = reg("blast_furnace", new FurnaceBlock(Properties.of().strength(3.5F).requiresCorrectToolForDrops(), () -> BlockEntityType.BLAST_FURNACE, () -> RecipeType.BLASTING));
    public static final Block SMOKER = reg("smoker", new FurnaceBlock(Properties.of().strength(3.5F).requiresCorrectToolForDrops(), () -> BlockEntityType.SMOKER, () -> RecipeType.SMOKING));
    public static final Block BARREL = reg("barrel", new VanillaContainerBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD), () -> BlockEntityType.BARREL));
    /**
     * VanillaContainerBlock supplies no ticker, so this hopper moves no items, unlike Minecraft's
     * hopper.
     */
    public static final Block HOPPER = reg("hopper", new VanillaContainerBlock(Properties.of().strength(3, 4.8F).requiresCorrectToolForDrops().noOcclusion(), () -> BlockEntityType.HOPPER));
    public static final Block SHULKER_BOX = reg("shulker_box", new VanillaContainerBlock(Properties.of().strength(2), () -> BlockEntityType.SHULKER_BOX));
    public static final Block ENDER_CHEST = reg("ender_chest", new VanillaContainerBlock(Properties.of().strength(22.5F, 600).requiresCorrectToolForDrops(), () -> BlockEntityType.ENDER_CHEST));
    private static Block reg(String name, Block b) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), b); }
}
