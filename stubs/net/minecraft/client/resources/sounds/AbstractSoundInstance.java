// Stand-in for the host's net.minecraft.client.resources.sounds.AbstractSoundInstance (Minecraft is not available here): keeps the sound's settings, plays nothing.
package net.minecraft.client.resources.sounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected float volume = 1.0F, pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping, relative;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected RandomSource random;
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.getLocation(), source, random); }
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { this.location = location; this.source = source; this.random = random; }
    public ResourceLocation getLocation() { return location; }
    public SoundSource getSource() { return source; }
    public boolean isLooping() { return looping; }
    public boolean isRelative() { return relative; }
    public int getDelay() { return delay; }
    /**
     * Returns the stored volume as is; Minecraft multiplies it by a value sampled from the
     * resolved sound, and getPitch works the same way.
     */
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public SoundInstance.Attenuation getAttenuation() { return attenuation; }
}
