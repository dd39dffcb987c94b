// Stand-in for the host's com.mojang.blaze3d.vertex.VertexFormat (Minecraft is not available here): identity only.
package com.mojang.blaze3d.vertex;
public class VertexFormat {
    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
