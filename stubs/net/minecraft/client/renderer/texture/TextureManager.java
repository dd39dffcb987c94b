// Stand-in for the host's net.minecraft.client.renderer.texture.TextureManager (Minecraft is not available here): loads nothing.
package net.minecraft.client.renderer.texture;
import net.minecraft.resources.ResourceLocation;
public class TextureManager {
    public void bindForSetup(ResourceLocation location) {}
}
