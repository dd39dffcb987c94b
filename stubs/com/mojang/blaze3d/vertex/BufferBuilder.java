// Stand-in for the host's com.mojang.blaze3d.vertex.BufferBuilder (Minecraft is not available here): accepts vertices, builds an empty mesh.
package com.mojang.blaze3d.vertex;
public class BufferBuilder implements VertexConsumer {
    public MeshData build() { return null; }
    public MeshData buildOrThrow() { return new MeshData(); }
}
