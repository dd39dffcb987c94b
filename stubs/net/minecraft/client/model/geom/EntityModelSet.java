// Stand-in for the host's net.minecraft.client.model.geom.EntityModelSet (Minecraft is not available here): bakes the layer definitions registered by EntityRenderersEvent.RegisterLayerDefinitions.
package net.minecraft.client.model.geom;
import java.util.List;
import java.util.Map;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation location) {
        var def = EntityRenderersEvent.RegisterLayerDefinitions.LAYERS.get(location);
        return def != null ? def.get().bakeRoot() : new ModelPart(List.of(), Map.of());
    }
}
