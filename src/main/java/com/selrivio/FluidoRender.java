package com.selrivio;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Desenho de fluido a partir do sprite e da cor que o próprio fluido declara.
 * As texturas vêm do atlas de blocos.
 */
public final class FluidoRender {
    private FluidoRender() {
    }

    public static TextureAtlasSprite sprite(FluidStack f) {
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(f.getFluid());
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ext.getStillTexture(f));
    }

    public static int cor(FluidStack f) {
        int c = IClientFluidTypeExtensions.of(f.getFluid()).getTintColor(f);
        // A tint with zero alpha would be invisible, so it is treated as fully opaque.
        if ((c >>> 24) == 0) {
            c |= 0xFF000000;
        }
        return c;
    }

    /**
     * Luz do lugar com o nível de bloco elevado até a luz própria do fluido, se ele
     * tiver alguma; a luz do céu fica como está.
     */
    public static int luz(FluidStack f, int luzDoLugar) {
        int propria = f.getFluidType().getLightLevel(f);
        if (propria <= 0) {
            return luzDoLugar;
        }
        // Only the block light is raised. Example: a place at block 3 with a fluid of light 10
        // renders at block 10 with the same sky light.
        return LightTexture.pack(Math.max(LightTexture.block(luzDoLugar), propria), LightTexture.sky(luzDoLugar));
    }

    /** Sprite inteiro esticado na área, tingido com a cor do fluido. */
    public static void gui(GuiGraphics g, FluidStack f, int x, int y, int w, int h) {
        if (f.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        TextureAtlasSprite s = sprite(f);
        int c = cor(f);
        RenderSystem.enableBlend();
        // The colour channels are unpacked from ARGB; blending is on only for this blit so
        // translucent fluids show through.
        g.blit(x, y, 0, w, h, s, ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, ((c >>> 24) & 0xFF) / 255f);
        RenderSystem.disableBlend();
    }

    /**
     * Caixa de fluido de (x0,y0,z0) a (x1,y1,z1), com o trecho do sprite
     * proporcional ao tamanho da face. Topo e base só se pedidos.
     */
    public static void caixa(PoseStack pose, MultiBufferSource buffers, FluidStack f, float x0, float y0, float z0, float x1, float y1, float z1, int luz, float alfa, boolean topo, boolean base) {
        if (f.isEmpty() || y1 <= y0) {
            return;
        }
        TextureAtlasSprite s = sprite(f);
        int c = cor(f);
        float r = ((c >> 16) & 0xFF) / 255f;
        float g = ((c >> 8) & 0xFF) / 255f;
        float b = (c & 0xFF) / 255f;
        // The fluid's own alpha is multiplied by the caller's alfa, so alfa 1 keeps the tint as it
        // is.
        float a = ((c >>> 24) & 0xFF) / 255f * alfa;
        luz = luz(f, luz);
        VertexConsumer vc = buffers.getBuffer(RenderType.translucent());
        PoseStack.Pose p = pose.last();

        // Faixa de textura de cada eixo.
        float[] fx = faixa(x0, x1);
        float[] fz = faixa(z0, z1);
        float[] fy = faixa(y0, y1);
        float u0 = s.getU(fx[0]);
        float u1 = s.getU(fx[1]);
        float w0 = s.getU(fz[0]);
        float w1 = s.getU(fz[1]);
        // V is flipped so the top of the sprite sits at y1.
        float v0 = s.getV(1 - fy[1]);
        float v1 = s.getV(1 - fy[0]);

        boolean brilha = f.getFluidType().getLightLevel(f) > 0;
        // Sides are darkened as fake shading, less so for glowing fluids so they still look lit.
        // The north/south faces are brighter than east/west.
        float sNs = brilha ? 0.95f : 0.8f;
        float sLo = brilha ? 0.88f : 0.6f;
        quad(vc, p, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, u1, v1, u1, v0, u0, v0, u0, v1, r * sNs, g * sNs, b * sNs, a, luz, 0, 0, -1);
        quad(vc, p, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, u1, v1, u1, v0, u0, v0, u0, v1, r * sNs, g * sNs, b * sNs, a, luz, 0, 0, 1);
        quad(vc, p, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, w1, v1, w1, v0, w0, v0, w0, v1, r * sLo, g * sLo, b * sLo, a, luz, -1, 0, 0);
        quad(vc, p, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, w0, v1, w0, v0, w1, v0, w1, v1, r * sLo, g * sLo, b * sLo, a, luz, 1, 0, 0);
        float tu0 = u0;
        float tu1 = u1;
        // The top and bottom faces take V from the Z band so the texture tiles horizontally.
        float tv0 = s.getV(fz[0]);
        float tv1 = s.getV(fz[1]);
        if (topo) {
            quad(vc, p, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, tu0, tv0, tu0, tv1, tu1, tv1, tu1, tv0, r, g, b, a, luz, 0, 1, 0);
        }
        if (base) {
            // The bottom is drawn at half brightness.
            quad(vc, p, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, tu0, tv1, tu0, tv0, tu1, tv0, tu1, tv1, r * 0.5f, g * 0.5f, b * 0.5f, a, luz, 0, -1, 0);
        }
    }

    /** Faixa [início, fim] do sprite para um corte de [a, b]: tamanho preservado, dentro do sprite. */
    private static float[] faixa(float a, float b) {
        // The size is clamped to [0,1]; the start is the fractional part of a, pushed back if it
        // would pass the sprite edge. Example: a=2.7, b=3.2 gives [0.5,1.0].
        float w = Math.min(1f, Math.max(0f, b - a));
        float ini = a - (float) Math.floor(a);
        if (ini + w > 1f) {
            ini = 1f - w;
        }
        return new float[]{ini, ini + w};
    }

    /** Cubo de meia-aresta m centrado em (cx, cy, cz), com topo e base. */
    public static void cubo(PoseStack pose, MultiBufferSource buffers, FluidStack f, float cx, float cy, float cz, float m, int luz, float alfa) {
        caixa(pose, buffers, f, cx - m, cy - m, cz - m, cx + m, cy + m, cz + m, luz, alfa, true, true);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p,
                             float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz,
                             float ua, float va, float ub, float vb, float uc, float vcV, float ud, float vd,
                             float r, float g, float b, float a, int luz, float nx, float ny, float nz) {
        // The four vertices go in the order given, which sets which side of the face is the front.
        vc.addVertex(p, ax, ay, az).setColor(r, g, b, a).setUv(ua, va).setLight(luz).setNormal(p, nx, ny, nz);
        vc.addVertex(p, bx, by, bz).setColor(r, g, b, a).setUv(ub, vb).setLight(luz).setNormal(p, nx, ny, nz);
        vc.addVertex(p, cx, cy, cz).setColor(r, g, b, a).setUv(uc, vcV).setLight(luz).setNormal(p, nx, ny, nz);
        vc.addVertex(p, dx, dy, dz).setColor(r, g, b, a).setUv(ud, vd).setLight(luz).setNormal(p, nx, ny, nz);
    }
}
