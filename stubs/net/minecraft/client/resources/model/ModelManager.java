// Stand-in for the host's net.minecraft.client.resources.model.ModelManager (Minecraft is not available here): every model is empty.
package net.minecraft.client.resources.model;
public class ModelManager {
    public BakedModel getModel(ModelResourceLocation location) { return BakedModel.EMPTY; }
    public BakedModel getMissingModel() { return BakedModel.EMPTY; }
}
