// Stand-in for the host's net.minecraft.core.particles.DustParticleOptions (Minecraft is not available here): colour and scale only.
package net.minecraft.core.particles;
import org.joml.Vector3f;
/**
 * Lacks the CODEC and STREAM_CODEC fields that vanilla's class has.
 */
public class DustParticleOptions implements ParticleOptions {
    public static final Vector3f REDSTONE_PARTICLE_COLOR = new Vector3f(1f, 0f, 0f);
    public static final DustParticleOptions REDSTONE = new DustParticleOptions(REDSTONE_PARTICLE_COLOR, 1f);
    private final Vector3f color;
    private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01f, Math.min(4f, scale)); }
    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
