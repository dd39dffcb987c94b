// Stand-in for the host's net.minecraft.client.model.geom.ModelLayerLocation (Minecraft is not available here): a model id plus layer name, compared by value.
package net.minecraft.client.model.geom;
import net.minecraft.resources.ResourceLocation;
public record ModelLayerLocation(ResourceLocation model, String layer) {
    public ResourceLocation getModel() { return model; }
    public String getLayer() { return layer; }
    public String toString() { return model + "#" + layer; }
}
