// Stand-in for the host's net.minecraft.client.resources.sounds.SimpleSoundInstance (Minecraft is not available here): a one-shot sound's settings.
package net.minecraft.client.resources.sounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, BlockPos pos) { this(sound, source, volume, pitch, random, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        super(sound, source, random);
        this.volume = volume; this.pitch = pitch; this.x = x; this.y = y; this.z = z;
    }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, SoundInstance.createUnseededRandom(), 0.0, 0.0, 0.0);
        s.relative = true; s.attenuation = SoundInstance.Attenuation.NONE;
        return s;
    }
    /**
     * This goes through forUI, so the source is MASTER; Minecraft plays local ambience under the
     * AMBIENT source.
     */
    public static SimpleSoundInstance forLocalAmbience(SoundEvent sound, float volume, float pitch) { return forUI(sound, pitch, volume); }
}
