// Stand-in for the host's net.minecraft.client.particle.ParticleEngine (Minecraft is not available here): creates particles through the registered providers and keeps them; tick() ticks them.
package net.minecraft.client.particle;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider provider = RegisterParticleProvidersEvent.PROVIDERS.get(options.getType());
        if (provider == null || Minecraft.getInstance().level == null) return null;
        Particle p = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (p != null) add(p);
        return p;
    }
    public void add(Particle particle) { particles.add(particle); }
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> { ParticleProvider<T> create(SpriteSet sprites); }
    /**
     * One flat list with no per-render-type queues or cap, unlike the real engine; it iterates a
     * copy so dead particles can be removed mid-loop.
     */
    public void tick() { for (Particle p : new ArrayList<>(particles)) { p.tick(); if (!p.isAlive()) particles.remove(p); } }
}
