// Stand-in for the host's net.minecraft.client.renderer.RenderType (Minecraft is not available here): named render types, one per name and texture, never drawn.
package net.minecraft.client.renderer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize;
    }
    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) { return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state); }
    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) { return create(name, format, mode, bufferSize, false, false, state); }
    /**
     * Every named type here gets the new-entity vertex format, quad mode, a 256 buffer and an
     * empty composite state, while Minecraft gives each type its own format, mode, buffer size and
     * state; lines(), for example, draws in line mode there.
     */
    private static RenderType named(String name) { return CACHE.computeIfAbsent(name, n -> create(n, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, CompositeState.builder().createCompositeState(false))); }
    public static RenderType solid() { return named("solid"); }
    public static RenderType cutout() { return named("cutout"); }
    public static RenderType cutoutMipped() { return named("cutout_mipped"); }
    public static RenderType translucent() { return named("translucent"); }
    public static RenderType lightning() { return named("lightning"); }
    public static RenderType lines() { return named("lines"); }
    public static RenderType entitySolid(ResourceLocation texture) { return named("entity_solid:" + texture); }
    public static RenderType entityCutout(ResourceLocation texture) { return named("entity_cutout:" + texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return named("entity_cutout_no_cull:" + texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return named("entity_translucent:" + texture); }
    public static RenderType entityTranslucentCull(ResourceLocation texture) { return named("entity_translucent_cull:" + texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return named("entity_translucent_emissive:" + texture); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return named("item_entity_translucent_cull:" + texture); }
    public static RenderType entityShadow(ResourceLocation texture) { return named("entity_shadow:" + texture); }
    public static RenderType eyes(ResourceLocation texture) { return named("eyes:" + texture); }
    /**
     * The u and v offsets are ignored, so a texture always yields the one cached type, whereas
     * Minecraft uses the offsets to scroll the swirl texture.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) { return named("energy_swirl:" + texture); }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) { super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}); }
    }
    public static final class CompositeState {
        private CompositeState() {}
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }
    }
    public static class CompositeStateBuilder {
        /**
         * Each setter drops its shard and returns the builder unchanged, unlike Minecraft, which
         * stores the shard in the composite state.
         */
        public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard s) { return this; }
        public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard s) { return this; }
        public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard s) { return this; }
        public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard s) { return this; }
        public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard s) { return this; }
        public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard s) { return this; }
        public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard s) { return this; }
        public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard s) { return this; }
        public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
    }
}
