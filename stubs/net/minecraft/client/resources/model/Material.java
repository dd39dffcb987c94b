// Stand-in for the host's net.minecraft.client.resources.model.Material (Minecraft is not available here): atlas + texture id.
package net.minecraft.client.resources.model;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    /**
     * Makes a bare sprite from the texture id, while Minecraft fetches the stitched sprite from
     * the atlas named by atlasLocation.
     */
    public TextureAtlasSprite sprite() { return new TextureAtlasSprite(texture); }
    public RenderType renderType(Function<ResourceLocation, RenderType> renderTypeGetter) { return renderTypeGetter.apply(atlasLocation); }
    public VertexConsumer buffer(MultiBufferSource bufferSource, Function<ResourceLocation, RenderType> renderTypeGetter) { return bufferSource.getBuffer(renderType(renderTypeGetter)); }
}
