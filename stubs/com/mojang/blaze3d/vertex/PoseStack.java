// Stand-in for the host's com.mojang.blaze3d.vertex.PoseStack (Minecraft is not available here): a matrix stack on joml.
package com.mojang.blaze3d.vertex;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();
    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }
    public void pushPose() { Pose p = stack.getLast(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() { stack.removeLast(); }
    public Pose last() { return stack.getLast(); }
    public boolean clear() { return stack.size() == 1; }
    public void setIdentity() { stack.getLast().pose.identity(); stack.getLast().normal.identity(); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    /**
     * Only the pose matrix is scaled. Minecraft's PoseStack also adjusts the normal matrix for
     * negative or non-uniform scales; here the normal matrix is left unchanged.
     */
    public void scale(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }
    public void mulPose(Quaternionf q) { stack.getLast().pose.rotate(q); stack.getLast().normal.rotate(q); }
    public void mulPose(Matrix4f m) { stack.getLast().pose.mul(m); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { stack.getLast().pose.rotateAround(q, x, y, z); stack.getLast().normal.rotate(q); }
    public static final class Pose {
        final Matrix4f pose; final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public void set(Pose other) { pose.set(other.pose); normal.set(other.normal); }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
