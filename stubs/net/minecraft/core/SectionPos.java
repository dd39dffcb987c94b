// Stand-in for the host's net.minecraft.core.SectionPos (Minecraft is not available here): 16-block section coordinates.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }
    public static int sectionToBlockCoord(int c) { return c << 4; }
    public static int sectionToBlockCoord(int c, int offset) { return (c << 4) + offset; }
}
