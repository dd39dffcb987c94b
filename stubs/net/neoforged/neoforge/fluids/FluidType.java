// Stand-in for the host's net.neoforged.neoforge.fluids.FluidType (NeoForge is not available here): fluid physical properties; vanilla water/lava/empty types.
package net.neoforged.neoforge.fluids;
import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.SoundAction;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;
public class FluidType {
    public static final int BUCKET_VOLUME = 1000;
    private static final FluidType EMPTY = new FluidType(Properties.create().descriptionId("block.minecraft.air").density(0).temperature(0).viscosity(0));
    private static final FluidType WATER = new FluidType(Properties.create().descriptionId("block.minecraft.water").canExtinguish(true).canHydrate(true));
    private static final FluidType LAVA = new FluidType(Properties.create().descriptionId("block.minecraft.lava").lightLevel(15).density(3000).viscosity(6000).temperature(1300));
    private final Properties p;
    public FluidType(Properties properties) { this.p = properties; }
    public static FluidType vanillaTypeOf(Fluid fluid) { return fluid == Fluids.EMPTY ? EMPTY : fluid == Fluids.LAVA || fluid == Fluids.FLOWING_LAVA ? LAVA : WATER; }
    public int getLightLevel() { return p.lightLevel; }
    public int getLightLevel(FluidStack stack) { return getLightLevel(); }
    public int getDensity() { return p.density; }
    public int getDensity(FluidStack stack) { return getDensity(); }
    public int getTemperature() { return p.temperature; }
    public int getViscosity() { return p.viscosity; }
    public boolean isLighterThanAir() { return p.density <= 0; }
    public Rarity getRarity() { return p.rarity; }
    public boolean canConvertToSource(FluidStack stack) { return p.canConvertToSource; }
    public boolean canExtinguish() { return p.canExtinguish; }
    public boolean canHydrate() { return p.canHydrate; }
    @Nullable public SoundEvent getSound(SoundAction action) { return p.sounds.get(action); }
    /**
     * An unregistered type gets "fluid_type.unknown" here, where NeoForge builds the id with
     * Minecraft's Util.makeDescriptionId and gets "fluid_type.unregistered_sadface"; this stub
     * also stores the computed id in the shared Properties object instead of in the type itself.
     */
    public String getDescriptionId() {
        if (p.descriptionId == null) {
            ResourceLocation id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
            p.descriptionId = id == null ? "fluid_type.unknown" : "fluid_type." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return p.descriptionId;
    }
    public String getDescriptionId(FluidStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getDescription(FluidStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public static final class Properties {
        private String descriptionId; private int lightLevel = 0, density = 1000, temperature = 300, viscosity = 1000;
        private Rarity rarity = Rarity.COMMON; private boolean canConvertToSource, canExtinguish, canHydrate;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();
        private Properties() {}
        public static Properties create() { return new Properties(); }
        public Properties descriptionId(String id) { descriptionId = id; return this; }
        public Properties lightLevel(int v) { lightLevel = v; return this; }
        public Properties density(int v) { density = v; return this; }
        public Properties temperature(int v) { temperature = v; return this; }
        public Properties viscosity(int v) { viscosity = v; return this; }
        public Properties rarity(Rarity v) { rarity = v; return this; }
        public Properties canConvertToSource(boolean v) { canConvertToSource = v; return this; }
        public Properties canExtinguish(boolean v) { canExtinguish = v; return this; }
        public Properties canHydrate(boolean v) { canHydrate = v; return this; }
        public Properties sound(SoundAction action, @Nullable SoundEvent sound) { sounds.put(action, sound); return this; } } }
