// Stand-in for the host's net.minecraft.util.RandomSource (Minecraft is not available here): wraps java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }
    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    /**
     * Returns origin when origin >= bound, where Minecraft's RandomSource throws
     * IllegalArgumentException.
     */
    default int nextInt(int origin, int bound) { return origin >= bound ? origin : origin + nextInt(bound - origin); }
    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();
    default double triangle(double mid, double spread) { return mid + spread * (nextDouble() - nextDouble()); }

    record JavaRandom(Random random) implements RandomSource {
        public void setSeed(long seed) { random.setSeed(seed); }
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
