// Stand-in for the host's net.minecraft.client.renderer.LightTexture (Minecraft is not available here): packed light arithmetic.
package net.minecraft.client.renderer;
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880, FULL_SKY = 15728640, FULL_BLOCK = 240;
    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
    public static int block(int packedLight) { return (packedLight & 0xFFFF) >> 4; }
    public static int sky(int packedLight) { return packedLight >> 20 & 0xFFFF; }
    public static int lightCoordsWithEmission(int packedLight, int emission) { return packedLight; }
}
