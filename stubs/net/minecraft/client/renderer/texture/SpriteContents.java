// Stand-in for the host's net.minecraft.client.renderer.texture.SpriteContents (Minecraft is not available here): a 16x16 sprite name.
package net.minecraft.client.renderer.texture;
import net.minecraft.resources.ResourceLocation;
public class SpriteContents {
    private final ResourceLocation name;
    public SpriteContents(ResourceLocation name) { this.name = name; }
    public ResourceLocation name() { return name; }
    public int width() { return 16; }
    public int height() { return 16; }
}
