// Stand-in for the host's net.minecraft.client.renderer.entity.LivingEntityRenderer (Minecraft is not available here): keeps model and layers, draws nothing.
package net.minecraft.client.renderer.entity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context); this.model = model; this.shadowRadius = shadowRadius; }
    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    public M getModel() { return model; }
    public static int getOverlayCoords(LivingEntity entity, float u) { return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0)); }
    /**
     * No rotation is applied here, whereas Minecraft turns the pose by the body yaw and tips it
     * over as the entity dies.
     */
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {}
    protected void scale(T livingEntity, PoseStack poseStack, float partialTickTime) {}
    protected float getBob(T livingBase, float partialTick) { return livingBase.tickCount + partialTick; }
    protected float getFlipDegrees(T livingEntity) { return 90.0F; }
    protected float getWhiteOverlayProgress(T livingEntity, float partialTicks) { return 0.0F; }
    protected boolean isBodyVisible(T livingEntity) { return !livingEntity.isInvisible(); }
}
