// Stand-in for the host's net.minecraft.client.particle.ParticleRenderType (Minecraft is not available here): render-type identities.
package net.minecraft.client.particle;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;
public interface ParticleRenderType {
    /**
     * Each begin here returns null, where the real sheet types return a builder.
     */
    ParticleRenderType TERRAIN_SHEET = (t, m) -> null, PARTICLE_SHEET_OPAQUE = (t, m) -> null, PARTICLE_SHEET_TRANSLUCENT = (t, m) -> null, PARTICLE_SHEET_LIT = (t, m) -> null, CUSTOM = (t, m) -> null, NO_RENDER = (t, m) -> null;
    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);
}
