// Stand-in for the host's net.minecraft.world.level.block.SoundType (Minecraft is not available here): a block's sound set (identity only).
package net.minecraft.world.level.block;
import net.minecraft.sounds.SoundEvent;
public class SoundType {
    /**
     * Every set here holds null sound events, so each event getter returns null, while Minecraft's
     * sets name real sound events.
     */
    public static final SoundType STONE = new SoundType(1, 1, null, null, null, null, null), WOOD = new SoundType(1, 1, null, null, null, null, null), GRAVEL = new SoundType(1, 1, null, null, null, null, null),
        GRASS = new SoundType(1, 1, null, null, null, null, null), METAL = new SoundType(1, 1.5F, null, null, null, null, null), GLASS = new SoundType(1, 1, null, null, null, null, null),
        WOOL = new SoundType(1, 1, null, null, null, null, null), SAND = new SoundType(1, 1, null, null, null, null, null), AMETHYST = new SoundType(1, 1, null, null, null, null, null),
        COPPER = new SoundType(1, 1, null, null, null, null, null), DEEPSLATE = new SoundType(1, 1, null, null, null, null, null), NETHERRACK = new SoundType(1, 1, null, null, null, null, null),
        NETHER_ORE = new SoundType(1, 1, null, null, null, null, null), EMPTY = new SoundType(1, 1, null, null, null, null, null);
    public final float volume, pitch; private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}
