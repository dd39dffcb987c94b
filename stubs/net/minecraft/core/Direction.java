// Stand-in for the host's net.minecraft.core.Direction (Minecraft is not available here): the six directions with axes, planes and rotations.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));
    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data3d, oppositeIndex, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;
    Direction(int data3d, int opposite, int data2d, String name, AxisDirection ad, Axis axis, Vec3i normal) {
        this.data3d = data3d; this.oppositeIndex = opposite; this.data2d = data2d; this.name = name; this.axisDirection = ad; this.axis = axis; this.normal = normal;
    }
    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public static Direction from3DDataValue(int i) { return BY_3D[Math.abs(i % 6)]; }
    public static Direction from2DDataValue(int i) { return BY_2D[Math.abs(i % 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public float toYRot() { return (data2d & 3) * 90; }
    public static Direction byName(String name) { for (Direction d : BY_3D) if (d.name.equals(name)) return d; return null; }
    public static Direction getRandom(RandomSource random) { return BY_3D[random.nextInt(BY_3D.length)]; }
    public static Direction getNearest(double x, double y, double z) {
        // The best score starts at negative infinity, so a zero vector gives DOWN, the first
        // direction tried; Minecraft starts from the tiny positive Float.MIN_VALUE and keeps NORTH
        // for that input.
        Direction best = NORTH; double max = Double.NEGATIVE_INFINITY;
        for (Direction d : BY_3D) { double v = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ(); if (v > max) { max = v; best = d; } }
        return best;
    }
    public static Direction[] orderedByNearest(Entity e) {
        Vec3 look = e.getLookAngle();
        Direction[] d = values().clone();
        Arrays.sort(d, (a, b) -> Double.compare(b.getStepX() * look.x + b.getStepY() * look.y + b.getStepZ() * look.z, a.getStepX() * look.x + a.getStepY() * look.y + a.getStepZ() * look.z));
        return d;
    }
    public static Stream<Direction> stream() { return Arrays.stream(BY_3D); }
    public Direction getOpposite() { return BY_3D[oppositeIndex]; }
    public Direction getClockWise() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); }; }
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }
    public Direction getClockWise(Axis axis) {
        return switch (axis) {
            case Y -> this.axis == Axis.Y ? this : getClockWise();
            case X -> switch (this) { case DOWN -> NORTH; case NORTH -> UP; case UP -> SOUTH; case SOUTH -> DOWN; default -> this; };
            case Z -> switch (this) { case DOWN -> WEST; case WEST -> UP; case UP -> EAST; case EAST -> DOWN; default -> this; };
        };
    }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public String getName() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        @Override public String getSerializedName() { return name; }
        @Override public String toString() { return name; }
    }
    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
    }
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        public Stream<Direction> stream() { return Arrays.stream(faces); }
        public int length() { return faces.length; }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
