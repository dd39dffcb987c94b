// Stand-in for the host's net.neoforged.neoforge.client.event.RenderNameTagEvent (NeoForge is not available here); DoRender is the later form PoseVooJogadorCliente uses.
package net.neoforged.neoforge.client.event;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private Component content;
    private final Component originalContent;
    private final EntityRenderer<?> entityRenderer;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;
    private final float partialTick;
    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> entityRenderer, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
        this.entity = entity; this.content = content; this.originalContent = content; this.entityRenderer = entityRenderer; this.poseStack = poseStack; this.multiBufferSource = multiBufferSource; this.packedLight = packedLight; this.partialTick = partialTick;
    }
    public Entity getEntity() { return entity; }
    public Component getContent() { return content; }
    public void setContent(Component content) { this.content = content; }
    public Component getOriginalContent() { return originalContent; }
    public EntityRenderer<?> getEntityRenderer() { return entityRenderer; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public int getPackedLight() { return packedLight; }
    public float getPartialTick() { return partialTick; }
    /**
     * This DoRender cannot be cancelled, unlike the NeoForge one, where cancelling keeps the name
     * tag from being drawn.
     */
    public static class DoRender extends RenderNameTagEvent {
        private final net.minecraft.client.renderer.entity.state.EntityRenderState entityRenderState;
        public DoRender(Entity entity, Component content, EntityRenderer<?> renderer, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick, net.minecraft.client.renderer.entity.state.EntityRenderState state) { super(entity, content, renderer, poseStack, buffer, packedLight, partialTick); this.entityRenderState = state; }
        public net.minecraft.client.renderer.entity.state.EntityRenderState getEntityRenderState() { return entityRenderState; }
    }
}
