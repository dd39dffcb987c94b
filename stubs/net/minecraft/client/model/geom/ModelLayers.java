// Stand-in for the host's net.minecraft.client.model.geom.ModelLayers (Minecraft is not available here): the vanilla layer ids the mod names.
package net.minecraft.client.model.geom;
import net.minecraft.resources.ResourceLocation;
public class ModelLayers {
    public static final ModelLayerLocation BOOK = create("book"), PLAYER = create("player"), PLAYER_SLIM = create("player_slim");
    private static ModelLayerLocation create(String name) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main"); }
}
