// Stand-in for the host's net.minecraft.world.item.Items (Minecraft is not available here): the vanilla items the mod names, registered as minecraft:<name>.
package net.minecraft.world.item;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
/**
 * Only the items listed below are registered in this stub, whereas vanilla registers every game
 * item, so a lookup of any other minecraft:<name> finds nothing here.
 */
public class Items {
    /**
     * AIR is a plain BlockItem here; vanilla registers it as an AirItem.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = registerBlock("ancient_debris", Blocks.ANCIENT_DEBRIS);
    public static final Item BARREL = registerBlock("barrel", Blocks.BARREL);
    public static final Item BELL = registerBlock("bell", Blocks.BELL);
    public static final Item BLAST_FURNACE = registerBlock("blast_furnace", Blocks.BLAST_FURNACE);
    public static final Item BLUE_ICE = registerBlock("blue_ice", Blocks.BLUE_ICE);
    public static final Item CAMPFIRE = registerBlock("campfire", Blocks.CAMPFIRE);
    public static final Item CHEST = registerBlock("chest", Blocks.CHEST);
    public static final Item COBBLED_DEEPSLATE = registerBlock("cobbled_deepslate", Blocks.COBBLED_DEEPSLATE);
    public static final Item COBBLESTONE = registerBlock("cobblestone", Blocks.COBBLESTONE);
    public static final Item COMPARATOR = registerBlock("comparator", Blocks.COMPARATOR);
    public static final Item COPPER_BLOCK = registerBlock("copper_block", Blocks.COPPER_BLOCK);
    public static final Item CRAFTING_TABLE = registerBlock("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item DIRT = registerBlock("dirt", Blocks.DIRT);
    public static final Item FURNACE = registerBlock("furnace", Blocks.FURNACE);
    public static final Item GOLD_BLOCK = registerBlock("gold_block", Blocks.GOLD_BLOCK);
    public static final Item GRASS_BLOCK = registerBlock("grass_block", Blocks.GRASS_BLOCK);
    public static final Item GRAVEL = registerBlock("gravel", Blocks.GRAVEL);
    public static final Item HOPPER = registerBlock("hopper", Blocks.HOPPER);
    public static final Item ICE = registerBlock("ice", Blocks.ICE);
    public static final Item IRON_BLOCK = registerBlock("iron_block", Blocks.IRON_BLOCK);
    public static final Item IRON_ORE = registerBlock("iron_ore", Blocks.IRON_ORE);
    public static final Item LEVER = registerBlock("lever", Blocks.LEVER);
    public static final Item MAGMA_BLOCK = registerBlock("magma_block", Blocks.MAGMA_BLOCK);
    public static final Item NETHERRACK = registerBlock("netherrack", Blocks.NETHERRACK);
    public static final Item PACKED_ICE = registerBlock("packed_ice", Blocks.PACKED_ICE);
    public static final Item PURPLE_WOOL = registerBlock("purple_wool", Blocks.PURPLE_WOOL);
    public static final Item REPEATER = registerBlock("repeater", Blocks.REPEATER);
    public static final Item SAND = registerBlock("sand", Blocks.SAND);
    public static final Item SMOKER = registerBlock("smoker", Blocks.SMOKER);
    public static final Item SNOW_BLOCK = registerBlock("snow_block", Blocks.SNOW_BLOCK);
    public static final Item STONECUTTER = registerBlock("stonecutter", Blocks.STONECUTTER);
    public static final Item STONE_BRICKS = registerBlock("stone_bricks", Blocks.STONE_BRICKS);
    public static final Item STONE_BUTTON = registerBlock("stone_button", Blocks.STONE_BUTTON);
    public static final Item SUNFLOWER = registerBlock("sunflower", Blocks.SUNFLOWER);
    public static final Item STONE = registerBlock("stone", Blocks.STONE);
    public static final Item DEEPSLATE = registerBlock("deepslate", Blocks.DEEPSLATE);
    public static final Item GLASS = registerBlock("glass", Blocks.GLASS);
    public static final Item OAK_LOG = registerBlock("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OAK_LEAVES = registerBlock("oak_leaves", Blocks.OAK_LEAVES);
    public static final Item OBSIDIAN = registerBlock("obsidian", Blocks.OBSIDIAN);
    public static final Item BEDROCK = registerBlock("bedrock", Blocks.BEDROCK);
    public static final Item BARRIER = registerBlock("barrier", Blocks.BARRIER);
    public static final Item DIAMOND_BLOCK = registerBlock("diamond_block", Blocks.DIAMOND_BLOCK);
    public static final Item REDSTONE_BLOCK = registerBlock("redstone_block", Blocks.REDSTONE_BLOCK);
    public static final Item CACTUS = registerBlock("cactus", Blocks.CACTUS);
    public static final Item SHULKER_BOX = registerBlock("shulker_box", Blocks.SHULKER_BOX);
    public static final Item ENDER_CHEST = registerBlock("ender_chest", Blocks.ENDER_CHEST);
    public static final Item REDSTONE = registerBlock("redstone", Blocks.REDSTONE_WIRE);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build())));
    /**
     * The food has no status effect here; vanilla rotten flesh also gives Hunger with an 80%
     * chance.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    /**
     * This is a plain Item in the stub, while vanilla uses a chorus fruit item that teleports the
     * player who eats it.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).alwaysEdible().build())));
    /**
     * The food has no effects here; vanilla golden apples also grant Regeneration and Absorption
     * when eaten.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build())));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)) {
        @Override public boolean isFoil(ItemStack stack) { return true; }
        @Override public boolean isEnchantable(ItemStack stack) { return false; }
    });
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    /**
     * Vanilla builds the four iron tools as ShovelItem, PickaxeItem, AxeItem and HoeItem. Here
     * each is a DiggerItem from the tool helper below, with a set that holds only its one dig
     * ability.
     */
    public static final Item IRON_SHOVEL = register("iron_shovel", tool(Tiers.IRON, BlockTags.MINEABLE_WITH_SHOVEL, 1.5F, -3.0F, ItemAbilities.SHOVEL_DIG));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", tool(Tiers.IRON, BlockTags.MINEABLE_WITH_PICKAXE, 1.0F, -2.8F, ItemAbilities.PICKAXE_DIG));
    public static final Item IRON_AXE = register("iron_axe", tool(Tiers.IRON, BlockTags.MINEABLE_WITH_AXE, 6.0F, -3.1F, ItemAbilities.AXE_DIG));
    public static final Item IRON_HOE = register("iron_hoe", tool(Tiers.IRON, BlockTags.MINEABLE_WITH_HOE, -2.0F, -1.0F, ItemAbilities.HOE_DIG));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", tool(Tiers.DIAMOND, BlockTags.MINEABLE_WITH_PICKAXE, 1.0F, -2.8F, ItemAbilities.PICKAXE_DIG));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item(new Item.Properties().craftRemainder(GLASS_BOTTLE).rarity(Rarity.UNCOMMON)));
    /**
     * The shears get durability only; vanilla also gives them a TOOL component whose rules set
     * their mining speed and drops on blocks such as cobweb, leaves and wool.
     */
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    private static Item tool(Tier tier, TagKey<Block> blocks, float damage, float speed, ItemAbility ability) {
        return new DiggerItem(tier, blocks, new Item.Properties().attributes(DiggerItem.createAttributes(tier, damage, speed)), Set.of(ability));
    }
    private static Item registerBlock(String name, Block block) { return register(name, new BlockItem(block, new Item.Properties())); }
    public static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
