// Stand-in for the host's net.minecraft.core.Position (Minecraft is not available here): a double-precision point.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
