// Stand-in for the host's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (Minecraft is not available here): renders nothing.
package net.minecraft.client.renderer.blockentity;
import net.minecraft.client.Camera;
public class BlockEntityRenderDispatcher {
    public Camera camera = new Camera();
}
