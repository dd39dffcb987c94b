// Stand-in for the host's net.minecraft.util.valueproviders.UniformInt (Minecraft is not available here): uniform in [min, max].
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt extends IntProvider {
    private final int min, max;
    private UniformInt(int min, int max) { this.min = min; this.max = max; }
    public static UniformInt of(int min, int max) { if (max < min) throw new IllegalArgumentException("max < min"); return new UniformInt(min, max); }
    @Override public int sample(RandomSource random) { return random.nextIntBetweenInclusive(min, max); }
    @Override public int getMinValue() { return min; }
    @Override public int getMaxValue() { return max; }
}
