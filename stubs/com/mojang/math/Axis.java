// Stand-in for the host's com.mojang.math.Axis (Minecraft is not available here): rotation quaternions about the unit axes.
package com.mojang.math;
import org.joml.Quaternionf;
@FunctionalInterface
public interface Axis {
    Axis XN = a -> new Quaternionf().rotationX(-a), XP = a -> new Quaternionf().rotationX(a), YN = a -> new Quaternionf().rotationY(-a), YP = a -> new Quaternionf().rotationY(a), ZN = a -> new Quaternionf().rotationZ(-a), ZP = a -> new Quaternionf().rotationZ(a);
    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
