// Stand-in for the host's net.neoforged.neoforge.client.event.ViewportEvent (NeoForge is not available here).
package net.neoforged.neoforge.client.event;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
public abstract class ViewportEvent extends Event {
    private final GameRenderer renderer;
    private final Camera camera;
    private final double partialTick;
    protected ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) { this.renderer = renderer; this.camera = camera; this.partialTick = partialTick; }
    public GameRenderer getRenderer() { return renderer; }
    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogType type;
        private float farPlaneDistance, nearPlaneDistance;
        public RenderFog(GameRenderer renderer, Camera camera, double partialTick, FogType type, float farPlaneDistance, float nearPlaneDistance) { super(renderer, camera, partialTick); this.type = type; this.farPlaneDistance = farPlaneDistance; this.nearPlaneDistance = nearPlaneDistance; }
        public FogType getType() { return type; }
        public float getFarPlaneDistance() { return farPlaneDistance; }
        public float getNearPlaneDistance() { return nearPlaneDistance; }
        public void setFarPlaneDistance(float distance) { farPlaneDistance = distance; }
        public void setNearPlaneDistance(float distance) { nearPlaneDistance = distance; }
        public void scaleFarPlaneDistance(float factor) { farPlaneDistance *= factor; }
        public void scaleNearPlaneDistance(float factor) { nearPlaneDistance *= factor; }
    }
}
