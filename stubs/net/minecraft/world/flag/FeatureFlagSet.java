// Stand-in for the host's net.minecraft.world.flag.FeatureFlagSet (Minecraft is not available here): every feature is enabled.
package net.minecraft.world.flag;
public final class FeatureFlagSet {
    public static final FeatureFlagSet ALL = new FeatureFlagSet();
    private FeatureFlagSet() {}
}
