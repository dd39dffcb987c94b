// Stand-in for the host's net.minecraft.client.renderer.texture.TextureAtlas (Minecraft is not available here): the atlas ids.
package net.minecraft.client.renderer.texture;
import net.minecraft.resources.ResourceLocation;
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    public TextureAtlasSprite getSprite(ResourceLocation name) { return new TextureAtlasSprite(name); }
}
