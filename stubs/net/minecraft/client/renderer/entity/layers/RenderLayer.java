// Stand-in for the host's net.minecraft.client.renderer.entity.layers.RenderLayer (Minecraft is not available here): draws nothing.
package net.minecraft.client.renderer.entity.layers;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;
    public RenderLayer(RenderLayerParent<T, M> renderer) { this.renderer = renderer; }
    public M getParentModel() { return renderer.getModel(); }
    protected ResourceLocation getTextureLocation(T entity) { return renderer.getTextureLocation(entity); }
    /**
     * Draws nothing here, while Minecraft renders the model in cutout with the texture, tint
     * colour and light.
     */
    protected static <T extends LivingEntity> void renderColoredCutoutModel(EntityModel<T> model, ResourceLocation texture, PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, int color) {}
    public abstract void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T livingEntity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
