// Stand-in for the host's net.minecraft.core.particles.ParticleOptions (Minecraft is not available here): identity only.
package net.minecraft.core.particles;
public interface ParticleOptions {
    ParticleType<?> getType();
}
