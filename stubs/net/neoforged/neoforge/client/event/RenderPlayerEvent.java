// Stand-in for the host's net.neoforged.neoforge.client.event.RenderPlayerEvent (NeoForge is not available here): in its later render-state form, the only form the mod uses (PoseVooJogadorCliente).
package net.neoforged.neoforge.client.event;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
public abstract class RenderPlayerEvent<T> extends Event {
    private final AvatarRenderState renderState;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;
    protected RenderPlayerEvent(AvatarRenderState renderState, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) { this.renderState = renderState; this.poseStack = poseStack; this.multiBufferSource = multiBufferSource; this.packedLight = packedLight; }
    public AvatarRenderState getRenderState() { return renderState; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public int getPackedLight() { return packedLight; }
    public static class Pre<T> extends RenderPlayerEvent<T> implements ICancellableEvent { public Pre(AvatarRenderState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight) { super(state, poseStack, buffer, packedLight); } }
    public static class Post<T> extends RenderPlayerEvent<T> { public Post(AvatarRenderState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight) { super(state, poseStack, buffer, packedLight); } }
}
