// Stand-in for the host's net.minecraft.client.renderer.RenderBuffers (Minecraft is not available here).
package net.minecraft.client.renderer;
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public MultiBufferSource.BufferSource crumblingBufferSource() { return bufferSource; }
}
