// Stand-in for the host's net.minecraft.client.renderer.MultiBufferSource (Minecraft is not available here): hands out vertex sinks that draw nothing.
package net.minecraft.client.renderer;
import com.mojang.blaze3d.vertex.VertexConsumer;
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
    static BufferSource immediate(Object buffer) { return new BufferSource(); }
    class BufferSource implements MultiBufferSource {
        public VertexConsumer getBuffer(RenderType renderType) { return VertexConsumer.NONE; }
        public void endBatch() {}
        public void endBatch(RenderType renderType) {}
        public void endLastBatch() {}
    }
}
