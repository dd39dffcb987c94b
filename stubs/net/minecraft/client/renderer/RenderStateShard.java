// Stand-in for the host's net.minecraft.client.renderer.RenderStateShard (Minecraft is not available here): named state pieces with setup/clear callbacks, never applied.
package net.minecraft.client.renderer;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState, clearState;
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.name = name; this.setupState = setupState; this.clearState = clearState; }
    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }
    public String toString() { return name; }
    protected static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard(), RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard(), RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard(), POSITION_COLOR_SHADER = new ShaderStateShard();
    /**
     * These constants have no-op callbacks, whereas the real ones change blend or layering state
     * on setup and restore it on clear.
     */
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> {}, () -> {}), ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> {}, () -> {}), LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", () -> {}, () -> {}), TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false), COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true), DEPTH_WRITE = new WriteMaskStateShard(false, true);
    protected static final CullStateShard CULL = new CullStateShard(true), NO_CULL = new CullStateShard(false);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true), NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true), NO_OVERLAY = new OverlayStateShard(false);
    protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", () -> {}, () -> {}), VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});
    protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() { super("texture", () -> {}, () -> {}); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        /**
         * Blur and mipmap are ignored and no texture is bound on setup, unlike the real shard.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { this.texture = Optional.of(texture); }
        protected Optional<ResourceLocation> cutoutTexture() { return texture; }
    }
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard() { super("shader", () -> {}, () -> {}); }
        /**
         * The supplier is dropped, so setup sets no shader, unlike the real shard.
         */
        public ShaderStateShard(Supplier<?> shader) { this(); }
    }
    public static class BooleanStateShard extends RenderStateShard {
        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) { super(name, setupState, clearState); }
    }
    public static class CullStateShard extends BooleanStateShard { public CullStateShard(boolean useCull) { super("cull", () -> {}, () -> {}, useCull); } }
    public static class LightmapStateShard extends BooleanStateShard { public LightmapStateShard(boolean useLightmap) { super("lightmap", () -> {}, () -> {}, useLightmap); } }
    public static class OverlayStateShard extends BooleanStateShard { public OverlayStateShard(boolean useOverlay) { super("overlay", () -> {}, () -> {}, useOverlay); } }
    public static class LayeringStateShard extends RenderStateShard { public LayeringStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); } }
    /**
     * Both mask flags are dropped, whereas the real shard applies them as color and depth write
     * masks on setup.
     */
    public static class WriteMaskStateShard extends RenderStateShard { public WriteMaskStateShard(boolean writeColor, boolean writeDepth) { super("write_mask", () -> {}, () -> {}); } }
}
