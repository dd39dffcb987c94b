// Stand-in for the host's com.mojang.blaze3d.vertex.BufferUploader (Minecraft is not available here): draws nothing.
package com.mojang.blaze3d.vertex;
public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {}
}
