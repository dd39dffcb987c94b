// Stand-in for the later host's net.minecraft.client.renderer.entity.state.EntityRenderState (Minecraft is not available here): carried for PoseVooJogadorCliente; keeps extra render data by key.
package net.minecraft.client.renderer.entity.state;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
public class EntityRenderState {
    public float partialTick;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();
    public <T> void setRenderData(ContextKey<T> key, T data) { renderData.put(key, data); }
    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) { return (T) renderData.get(key); }
}
