// Stand-in for the host's net.minecraft.client.model.geom.builders.CubeListBuilder (Minecraft is not available here): collects box bounds.
package net.minecraft.client.model.geom.builders;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
public class CubeListBuilder {
    final List<ModelPart.Cube> cubes = new ArrayList<>();
    public static CubeListBuilder create() { return new CubeListBuilder(); }
    /**
     * Texture offsets and mirroring do nothing here, and each addBox drops its deformation, so
     * boxes keep their bare size; the real builder records all of these.
     */
    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) { return this; }
    public CubeListBuilder mirror() { return this; }
    public CubeListBuilder mirror(boolean mirror) { return this; }
    public CubeListBuilder addBox(String comment, float x, float y, float z, int w, int h, int d, CubeDeformation deform, int texX, int texY) { return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(String comment, float x, float y, float z, int w, int h, int d, int texX, int texY) { return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(String comment, float x, float y, float z, float w, float h, float d, CubeDeformation deform) { return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) { cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d)); return this; }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) { return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation deform) { return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation deform, float texScaleU, float texScaleV) { return addBox(x, y, z, w, h, d); }
}
