// Stand-in for the host's net.minecraft.client.sounds.SoundManager (Minecraft is not available here): records the sounds played, plays nothing.
package net.minecraft.client.sounds;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public void play(SoundInstance sound) { played.add(sound); }
    public boolean isActive(SoundInstance sound) { return played.contains(sound) && !(sound instanceof TickableSoundInstance t && t.isStopped()); }
    public void stop(SoundInstance sound) { played.remove(sound); }
    public void stop() { played.clear(); }
}
