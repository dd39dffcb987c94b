// Stand-in for the host's net.minecraft.client.resources.model.ModelResourceLocation (Minecraft is not available here): a model id plus variant.
package net.minecraft.client.resources.model;
import net.minecraft.resources.ResourceLocation;
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String STANDALONE_VARIANT = "standalone", INVENTORY_VARIANT = "inventory";
    public static ModelResourceLocation standalone(ResourceLocation id) { return new ModelResourceLocation(id, STANDALONE_VARIANT); }
    public static ModelResourceLocation inventory(ResourceLocation id) { return new ModelResourceLocation(id, INVENTORY_VARIANT); }
}
