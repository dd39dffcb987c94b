// Stand-in for the host's net.minecraft.client.model.geom.ModelPart (Minecraft is not available here): a real part tree with pose fields; a missing child is created empty; draws nothing.
package net.minecraft.client.model.geom;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.joml.Quaternionf;
import org.joml.Vector3f;
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot, xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true, skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;
    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = new LinkedHashMap<>(children); }
    public PartPose storePose() { return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot); }
    public PartPose getInitialPose() { return initialPose; }
    public void setInitialPose(PartPose pose) { initialPose = pose; }
    public void resetPose() { loadPose(initialPose); }
    public void loadPose(PartPose pose) { x = pose.x; y = pose.y; z = pose.z; xRot = pose.xRot; yRot = pose.yRot; zRot = pose.zRot; xScale = yScale = zScale = 1.0F; }
    public void copyFrom(ModelPart other) { xScale = other.xScale; yScale = other.yScale; zScale = other.zScale; xRot = other.xRot; yRot = other.yRot; zRot = other.zRot; x = other.x; y = other.y; z = other.z; }
    public boolean hasChild(String name) { return children.containsKey(name); }
    /**
     * A missing name yields a new empty child that is stored and returned, where the real getChild
     * throws for an unknown name.
     */
    public ModelPart getChild(String name) { return children.computeIfAbsent(name, n -> new ModelPart(List.of(), Map.of())); }
    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }
    public void offsetPos(Vector3f offset) { x += offset.x(); y += offset.y(); z += offset.z(); }
    public void offsetRotation(Vector3f offset) { xRot += offset.x(); yRot += offset.y(); zRot += offset.z(); }
    public void offsetScale(Vector3f offset) { xScale += offset.x(); yScale += offset.y(); zScale += offset.z(); }
    /**
     * Both render overloads draw nothing, where the real part sends its cubes' faces to the
     * buffer.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {}
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
    }
    public boolean isEmpty() { return cubes.isEmpty(); }
    public Stream<ModelPart> getAllParts() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts)); }
    public static class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        /**
         * Only the box bounds are kept; texture coordinates, mirroring, texture scale and visible
         * faces are ignored, though the real cube builds its textured faces from them.
         */
        public Cube(int texCoordU, int texCoordV, float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ, float growX, float growY, float growZ, boolean mirror, float texScaleU, float texScaleV, java.util.Set<net.minecraft.core.Direction> visibleFaces) { this(originX - growX, originY - growY, originZ - growZ, originX + dimensionX + growX, originY + dimensionY + growY, originZ + dimensionZ + growZ); }
        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) { this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ; }
    }
}
