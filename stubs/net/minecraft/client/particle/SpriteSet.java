// Stand-in for the host's net.minecraft.client.particle.SpriteSet (Minecraft is not available here).
package net.minecraft.client.particle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
    TextureAtlasSprite get(RandomSource random);
}
