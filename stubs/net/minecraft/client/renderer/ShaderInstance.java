// Stand-in for the host's net.minecraft.client.renderer.ShaderInstance (Minecraft is not available here): identity only.
package net.minecraft.client.renderer;
public class ShaderInstance {
}
