// Stand-in for the host's net.minecraft.tags.FluidTags (Minecraft is not available here): the vanilla tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}
    public static final TagKey<Fluid> LAVA = create("lava");
    public static final TagKey<Fluid> WATER = create("water");
    static { TagLoader.add(WATER, "minecraft:water", "minecraft:flowing_water"); TagLoader.add(LAVA, "minecraft:lava", "minecraft:flowing_lava"); }
    private static TagKey<Fluid> create(String name) { return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name)); }
}
