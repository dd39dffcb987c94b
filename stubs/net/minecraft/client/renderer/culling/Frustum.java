// Stand-in for the host's net.minecraft.client.renderer.culling.Frustum (Minecraft is not available here): sees everything.
package net.minecraft.client.renderer.culling;
import net.minecraft.world.phys.AABB;
public class Frustum {
    public boolean isVisible(AABB aabb) { return true; }
}
