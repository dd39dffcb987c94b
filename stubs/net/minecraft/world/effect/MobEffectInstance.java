// Stand-in for the host's net.minecraft.world.effect.MobEffectInstance (Minecraft is not available here): real duration, amplifier, flags, tick down, merge.
package net.minecraft.world.effect;
import net.minecraft.core.Holder;
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;
    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance o) { this(o.effect, o.duration, o.amplifier, o.ambient, o.visible, o.showIcon); }
    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean endsWithin(int t) { return !isInfiniteDuration() && duration <= t; }
    public boolean is(Holder<MobEffect> e) { return effect.equals(e) || effect.value() == e.value(); }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }
    /**
     * A weaker but longer instance is dropped here; vanilla keeps it as a hidden effect that
     * resumes when the stronger one ends.
     */
    public boolean update(MobEffectInstance o) {
        boolean changed = false;
        if (o.amplifier > amplifier) { amplifier = o.amplifier; duration = o.duration; changed = true; }
        else if (o.amplifier == amplifier && !isInfiniteDuration() && (o.isInfiniteDuration() || o.duration > duration)) { duration = o.duration; changed = true; }
        if (o.ambient != ambient || o.visible != visible || o.showIcon != showIcon) { ambient = o.ambient; visible = o.visible; showIcon = o.showIcon; changed = true; }
        return changed;
    }
    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { if (isInfiniteDuration()) return true; if (duration > 0) duration--; return duration > 0; }
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(o.amplifier, amplifier); }
    @Override public String toString() { return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
