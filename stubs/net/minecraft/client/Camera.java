// Stand-in for the host's net.minecraft.client.Camera (Minecraft is not available here): a still camera at the origin.
package net.minecraft.client;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
/**
 * A camera that never moves: rotations stay zero, the look, up and left vectors stay fixed and
 * getEntity stays null, whereas Minecraft's camera takes them from its entity each frame.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public Entity getEntity() { return entity; }
    public float getXRot() { return 0; }
    public float getYRot() { return 0; }
    public org.joml.Vector3f getLookVector() { return new org.joml.Vector3f(0, 0, 1); }
    public org.joml.Vector3f getUpVector() { return new org.joml.Vector3f(0, 1, 0); }
    public org.joml.Vector3f getLeftVector() { return new org.joml.Vector3f(1, 0, 0); }
    public Quaternionf rotation() { return new Quaternionf(); }
    public boolean isDetached() { return false; }
}
