// Stand-in for the host's net.minecraft.util.valueproviders.IntProvider (Minecraft is not available here): samples ints.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);
    public abstract int getMinValue();
    public abstract int getMaxValue();
}
