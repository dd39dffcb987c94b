// Stand-in for the host's net.minecraft.client.Minecraft (Minecraft is not available here): the client singleton whose player/level/screen the launcher sets; renders nothing.
package net.minecraft.client;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();
    private final ToastComponent toasts = new ToastComponent();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager() {};
    private final ClientPacketListener connection = new ClientPacketListener();
    private Entity cameraEntity;
    private boolean paused;
    public static Minecraft getInstance() { return INSTANCE; }
    /**
     * Only swaps screens; Minecraft opens the title screen when given null with no level loaded.
     */
    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public com.mojang.blaze3d.platform.Window getWindow() { return window; }
    public ClientPacketListener getConnection() { return player == null ? null : connection; }
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    /**
     * Always true here; Minecraft checks the calling thread.
     */
    public boolean isSameThread() { return true; }
    /**
     * Runs the task at once on the caller's thread; Minecraft hands tasks from other threads to
     * its main-thread queue.
     */
    public void execute(Runnable task) { task.run(); }
    public ToastComponent getToasts() { return toasts; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ModelManager getModelManager() { return modelManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    /**
     * Each call makes a new sprite for the name; Minecraft looks sprites up in the loaded atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) { return TextureAtlasSprite::new; }
    public float getTimer() { return 0; }
}
