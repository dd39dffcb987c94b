// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderer (Minecraft is not available here): draws nothing.
package net.minecraft.client.renderer.entity;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius, shadowStrength = 1.0F;
    protected EntityRenderer(EntityRendererProvider.Context context) { this.entityRenderDispatcher = context.getEntityRenderDispatcher(); this.font = context.getFont(); }
    public final int getPackedLightCoords(T entity, float partialTicks) { BlockPos pos = entity.blockPosition(); return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos)); }
    /**
     * Sky light is fixed at 15, and block light is 0 unless the entity is on fire, where Minecraft
     * reads both from the level at the position.
     */
    protected int getSkyLightLevel(T entity, BlockPos pos) { return 15; }
    protected int getBlockLightLevel(T entity, BlockPos pos) { return entity.isOnFire() ? 15 : 0; }
    public boolean shouldRender(T entity, Frustum camera, double camX, double camY, double camZ) { return true; }
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}
    protected boolean shouldShowName(T entity) { return entity.hasCustomName(); }
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {}
    public abstract ResourceLocation getTextureLocation(T entity);
    public Font getFont() { return font; }
}
