// Stand-in for Mekanism's mekanism.common.capabilities.Capabilities (Mekanism is not available here), written from the mod's reflective calls: the CHEMICAL capability and its block() form.
package mekanism.common.capabilities;
import mekanism.api.chemical.IChemicalHandler;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;
public final class Capabilities {
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL = new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);
    private Capabilities() {}
    public static final class MultiTypeCapability<H> {
        private final BlockCapability<H, Direction> block;
        MultiTypeCapability(ResourceLocation name, Class<H> type) { block = BlockCapability.createSided(name, type); }
        public BlockCapability<H, Direction> block() { return block; }
    }
}
