// Stand-in for the host's net.neoforged.neoforge.registries.NeoForgeRegistries (NeoForge is not available here): NeoForge's own registries.
package net.neoforged.neoforge.registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;
/**
 * NeoForge has many own registries; this stub has only fluid types.
 */
public class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = BuiltInRegistries.getOrCreate(Keys.FLUID_TYPES);
    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type")); } }
