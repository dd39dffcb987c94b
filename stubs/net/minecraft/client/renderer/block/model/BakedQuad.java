// Stand-in for the host's net.minecraft.client.renderer.block.model.BakedQuad (Minecraft is not available here): a quad's data.
package net.minecraft.client.renderer.block.model;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
public class BakedQuad {
    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;
    /**
     * The shade flag is dropped here, while Minecraft's quad stores it.
     */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) { this.vertices = vertices; this.tintIndex = tintIndex; this.direction = direction; this.sprite = sprite; }
    public int[] getVertices() { return vertices; }
    public boolean isTinted() { return tintIndex != -1; }
    public int getTintIndex() { return tintIndex; }
    public Direction getDirection() { return direction; }
    public TextureAtlasSprite getSprite() { return sprite; }
}
