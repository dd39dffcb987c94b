// Stand-in for the host's net.minecraft.tags.EnchantmentTags (Minecraft is not available here): the vanilla tag keys the mod names, with the vanilla members of the stand-in's enchantments.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    private EnchantmentTags() {}
    public static final TagKey<Enchantment> CURSE = create("curse");
    public static final TagKey<Enchantment> TREASURE = create("treasure");
    static { TagLoader.add(TREASURE, "minecraft:mending"); }
    private static TagKey<Enchantment> create(String name) { return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)); }
}
