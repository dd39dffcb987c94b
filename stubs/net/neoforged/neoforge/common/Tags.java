// Stand-in for the host's net.neoforged.neoforge.common.Tags (NeoForge is not available here): the "c:" convention tag keys the mod reads, with NeoForge's vanilla members for the item tags.
package net.neoforged.neoforge.common;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
public class Tags {
    public static class Items {
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> TOOLS_SHEAR = tag("tools/shear");
        static {
            // These members are added in code here, while in the game these tag contents come from
            // loaded data pack files.
            TagLoader.add(TOOLS_SHEAR, "minecraft:shears");
            TagLoader.add(ORES, "minecraft:coal_ore", "minecraft:deepslate_coal_ore", "minecraft:iron_ore", "minecraft:deepslate_iron_ore", "minecraft:copper_ore",
                    "minecraft:deepslate_copper_ore", "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore", "minecraft:redstone_ore",
                    "minecraft:deepslate_redstone_ore", "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore", "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
                    "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore", "minecraft:nether_quartz_ore", "minecraft:ancient_debris");
        }
        private static TagKey<Item> tag(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name)); }
    }
    public static class Fluids {
        public static final TagKey<Fluid> EXPERIENCE = tag("experience");
        public static final TagKey<Fluid> GASEOUS = tag("gaseous");
        private static TagKey<Fluid> tag(String name) { return TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", name)); }
    } }
