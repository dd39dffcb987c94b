// Stand-in for the host's com.mojang.blaze3d.vertex.DefaultVertexFormat (Minecraft is not available here): distinct format constants.
package com.mojang.blaze3d.vertex;
public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat(), POSITION_TEX_COLOR = new VertexFormat(), PARTICLE = new VertexFormat(), NEW_ENTITY = new VertexFormat(), BLOCK = new VertexFormat(), POSITION_TEX = new VertexFormat(), POSITION = new VertexFormat();
}
