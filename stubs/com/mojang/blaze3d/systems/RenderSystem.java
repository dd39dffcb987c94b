// Stand-in for the host's com.mojang.blaze3d.systems.RenderSystem (Minecraft is not available here): render state calls that draw nothing.
package com.mojang.blaze3d.systems;
import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
public class RenderSystem {
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean flag) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    /**
     * The texture is neither looked up nor stored for the unit, unlike Minecraft, which records
     * its id for the shader.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
