// Stand-in for the host's net.minecraft.client.resources.sounds.SoundInstance (Minecraft is not available here).
package net.minecraft.client.resources.sounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
/**
 * This lacks the resolve and getSound members of Minecraft's interface, so no sound variant is
 * ever chosen.
 */
public interface SoundInstance {
    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isLooping();
    boolean isRelative();
    int getDelay();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
    Attenuation getAttenuation();
    default boolean canStartSilent() { return false; }
    default boolean canPlaySound() { return true; }
    static RandomSource createUnseededRandom() { return RandomSource.create(); }
    enum Attenuation { NONE, LINEAR }
}
