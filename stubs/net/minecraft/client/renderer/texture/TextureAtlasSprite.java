// Stand-in for the host's net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft is not available here): a named sprite covering the unit square.
package net.minecraft.client.renderer.texture;
import net.minecraft.resources.ResourceLocation;
public class TextureAtlasSprite {
    private final ResourceLocation name;
    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }
    public ResourceLocation atlasLocation() { return TextureAtlas.LOCATION_BLOCKS; }
    public float getU0() { return 0.0F; }
    public float getU1() { return 1.0F; }
    public float getV0() { return 0.0F; }
    public float getV1() { return 1.0F; }
    public float getU(float u) { return u; }
    public float getV(float v) { return v; }
    public net.minecraft.client.renderer.texture.SpriteContents contents() { return new SpriteContents(name); }
}
