// Stand-in for Mekanism's mekanism.api.chemical.ChemicalStack (Mekanism is not available here), written from the mod's reflective calls: a chemical type and an amount, with its name.
package mekanism.api.chemical;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(null, 0);
    private final ResourceLocation type; private final long amount;
    public ChemicalStack(ResourceLocation type, long amount) { this.type = type; this.amount = amount; }
    public boolean isEmpty() { return type == null || amount <= 0; }
    public long getAmount() { return isEmpty() ? 0 : amount; }
    public ResourceLocation getTypeRegistryName() { return type; }
    public Component getTextComponent() { return Component.translatable("chemical." + type.getNamespace() + "." + type.getPath()); }
}
