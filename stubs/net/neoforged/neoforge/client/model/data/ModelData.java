// Stand-in for the host's net.neoforged.neoforge.client.model.data.ModelData (NeoForge is not available here): empty model data.
package net.neoforged.neoforge.client.model.data;
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();
    private ModelData() {}
}
