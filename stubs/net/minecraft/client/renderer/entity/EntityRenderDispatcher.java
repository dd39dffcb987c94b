// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderDispatcher (Minecraft is not available here): a still camera, renders nothing.
package net.minecraft.client.renderer.entity;
import net.minecraft.client.Camera;
import org.joml.Quaternionf;
public class EntityRenderDispatcher {
    public Camera camera = new Camera();
    public Quaternionf cameraOrientation() { return new Quaternionf(); }
}
