// Stand-in for the host's net.minecraft.sounds.SoundEvent (Minecraft is not available here): identity (location and range) only.
package net.minecraft.sounds;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
/**
 * Sound id with an optional fixed range, otherwise 16 blocks scaled up by volume above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;
    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return new SoundEvent(id, Optional.empty()); }
    public static SoundEvent createFixedRangeEvent(ResourceLocation id, float range) { return new SoundEvent(id, Optional.of(range)); }
    public ResourceLocation getLocation() { return location; }
    public float getRange(float volume) { return fixedRange.orElse(volume > 1f ? 16f * volume : 16f); }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
