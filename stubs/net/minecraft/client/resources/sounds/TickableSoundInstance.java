// Stand-in for the host's net.minecraft.client.resources.sounds.TickableSoundInstance (Minecraft is not available here).
package net.minecraft.client.resources.sounds;
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
