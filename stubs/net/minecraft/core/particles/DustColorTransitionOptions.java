// Stand-in for the host's net.minecraft.core.particles.DustColorTransitionOptions (Minecraft is not available here): colours and scale only.
package net.minecraft.core.particles;
import org.joml.Vector3f;
public class DustColorTransitionOptions implements ParticleOptions {
    private final Vector3f fromColor, toColor;
    private final float scale;
    public DustColorTransitionOptions(Vector3f from, Vector3f to, float scale) { this.fromColor = from; this.toColor = to; this.scale = scale; }
    public Vector3f getFromColor() { return fromColor; }
    public Vector3f getToColor() { return toColor; }
    public float getScale() { return scale; }
    @Override public ParticleType<DustColorTransitionOptions> getType() { return ParticleTypes.DUST_COLOR_TRANSITION; }
}
