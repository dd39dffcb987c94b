// Stand-in for the host's net.minecraft.tags.BlockTags (Minecraft is not available here): the vanilla tag keys the mod names, with the vanilla members of the stand-in's blocks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> FIRE = create("fire");
    /**
     * The wooden, stone, gold, diamond and netherite incorrect_for tags get no members here,
     * though vanilla fills them.
     */
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = create("incorrect_for_wooden_tool");
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = create("incorrect_for_stone_tool");
    public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = create("incorrect_for_iron_tool");
    public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = create("incorrect_for_gold_tool");
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_HOE = create("mineable/hoe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");
    static {
        TagLoader.add(LOGS, "minecraft:oak_log");
        TagLoader.add(LEAVES, "minecraft:oak_leaves");
        TagLoader.add(MINEABLE_WITH_AXE, "minecraft:oak_log", "minecraft:oak_planks", "minecraft:chest", "minecraft:barrel", "minecraft:crafting_table", "minecraft:campfire");
        TagLoader.add(MINEABLE_WITH_HOE, "minecraft:oak_leaves");
        TagLoader.add(MINEABLE_WITH_SHOVEL, "minecraft:dirt", "minecraft:grass_block", "minecraft:sand", "minecraft:gravel", "minecraft:snow_block", "minecraft:powder_snow");
        TagLoader.add(MINEABLE_WITH_PICKAXE, "minecraft:stone", "minecraft:cobblestone", "minecraft:deepslate", "minecraft:cobbled_deepslate", "minecraft:obsidian",
                "minecraft:netherrack", "minecraft:magma_block", "minecraft:iron_block", "minecraft:gold_block", "minecraft:diamond_block", "minecraft:redstone_block",
                "minecraft:stone_bricks", "minecraft:iron_ore", "minecraft:ancient_debris", "minecraft:copper_block", "minecraft:ice", "minecraft:packed_ice",
                "minecraft:blue_ice", "minecraft:stonecutter", "minecraft:bell", "minecraft:furnace", "minecraft:blast_furnace", "minecraft:smoker", "minecraft:hopper", "minecraft:ender_chest");
        // Only these two blocks; the vanilla tag lists more.
        TagLoader.add(INCORRECT_FOR_IRON_TOOL, "minecraft:obsidian", "minecraft:ancient_debris");
    }
    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
}
