// Stand-in for the host's com.mojang.blaze3d.vertex.MeshData (Minecraft is not available here): an empty built mesh.
package com.mojang.blaze3d.vertex;
public class MeshData implements AutoCloseable {
    public void close() {}
}
