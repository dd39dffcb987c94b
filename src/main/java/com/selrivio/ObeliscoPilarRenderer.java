/*
 * Draws each pillar on the client: a spinning crystal floating above the block, two channels on
 * the body whose height follows the fogux and aguix amounts, and beams from horizontally adjacent
 * crystal blocks that are still feeding it. All animation runs off one time value t, so the
 * bobbing, spin, channel shimmer and beam pulses stay in step within a pillar.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ObeliscoPilarRenderer implements BlockEntityRenderer<ObeliscoPilarBlockEntity> {
    // faixas de u dos canais de fogux e aguix no corpo
    static final float U_FOGUX_0 = 7f;
    static final float U_FOGUX_1 = 7.75f;
    static final float U_AGUIX_0 = 8.25f;
    static final float U_AGUIX_1 = 9f;
    // altura do canal (base e topo cheio)
    static final float Y_0 = 5.5f;
    static final float Y_1 = 11.5f;

    public ObeliscoPilarRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(ObeliscoPilarBlockEntity be, float parcial, PoseStack ps, MultiBufferSource buffers, int luz, int overlay) {
        if (be.getLevel() == null) {
            return;
        }
        // Adding the low six bits of the packed position, 0 to 63, shifts the phase so that
        // neighbouring pillars do not animate in unison.
        float t = (be.getLevel().getGameTime() % 24000L) + parcial + (be.getBlockPos().asLong() & 63);
        boolean carregado = be.fogux + be.aguix > 0;

        ps.pushPose();
        // The crystal sits 1.32 blocks up and bobs by 0.035 either way.
        ps.translate(0.5, 1.32f + Math.sin(t * 0.09f) * 0.035, 0.5);
        float s = carregado ? 0.5f : 0.42f;
        ps.scale(s, s, s);
        ps.mulPose(Axis.YP.rotationDegrees(t * (carregado ? 1.8f : 0.3f)));
        // Moving back by half a unit after scaling and rotating centres the crystal's unit cube on
        // the pivot.
        ps.translate(-0.5, -0.5, -0.5);
        int cor = carregado ? be.cor() : 0x8A7AA8;
        // Brightness grows from 0.6 to 1.0 with the combined total; 16000 gives 0.6 + 0.4 times
        // 0.5 = 0.8, and anything from 32000 up gives 1.0.
        float forca = carregado ? 0.6f + 0.4f * Math.min(1f, (be.fogux + be.aguix) / 32000.0f) : 0.15f;
        ObeliscoNucleoRenderer.cristal(ps, buffers, cor, forca, luz, overlay);
        ps.popPose();

        canal(ps, buffers, t, be.fogux, U_FOGUX_0, U_FOGUX_1, 0xFF7A2A, 0xFFD070);
        canal(ps, buffers, t, be.aguix, U_AGUIX_0, U_AGUIX_1, 0x2E94FF, 0xB4F0FF);

        // feixe de cada bloco de cristal vizinho que ainda alimenta o pilar
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState vizinho = be.getLevel().getBlockState(be.getBlockPos().relative(d));
            boolean fog = vizinho.is(ModCristais.BLOCO_CRISTAL_FOGUX.get());
            boolean agu = vizinho.is(ModCristais.BLOCO_CRISTAL_AGUIX.get());
            // A beam is drawn only while the matching store is below 32000, the same full mark the
            // channels use.
            if ((fog || agu) && (fog ? be.fogux : be.aguix) < 32000) {
                int c = fog ? 0xFF7A2A : 0x2E94FF;
                float sx = 0.5f + d.getStepX() * 0.95f;
                float sz = 0.5f + d.getStepZ() * 0.95f;
                float sy = 1.02f;
                float ey = 1.32f;
                RenderObelisco.feixe(ps, buffers, sx, sy, sz, 0.5f, ey, 0.5f, 0.025f, RenderObelisco.argb(0.2f, c), RenderObelisco.argb(0.45f, c));
                // k cycles from 0 to 1, offset by a quarter per direction, and the bright segment
                // runs from k to k + 0.18, clamped so it stops at the crystal.
                float k = (t * 0.05f + d.get2DDataValue() * 0.25f) % 1f;
                float k2 = Math.min(1f, k + 0.18f);
                RenderObelisco.feixe(ps, buffers,
                        sx + (0.5f - sx) * k, sy + (ey - sy) * k, sz + (0.5f - sz) * k,
                        sx + (0.5f - sx) * k2, sy + (ey - sy) * k2, sz + (0.5f - sz) * k2,
                        0.055f, RenderObelisco.argb(0.85f, c));
            }
        }
    }

    private static void canal(PoseStack ps, MultiBufferSource buffers, float t, int valor, float u0, float u1, int cor, int claro) {
        if (valor <= 0) {
            return;
        }
        float nivel = Math.min(1f, valor / 32000.0f);
        // The channel top rises from Y_0 to Y_1 with the fill but never drops below 6 percent, so
        // any small amount stays visible; 16000 gives 5.5 + 6 times 0.5 = 8.5.
        float topo = Y_0 + (Y_1 - Y_0) * Math.max(0.06f, nivel);
        float onda = 0.55f + 0.2f * (float) Math.sin(t * 0.12f);
        int baixo = RenderObelisco.argb(onda, cor);
        int cima = RenderObelisco.argb(onda * 0.8f, cor);
        float[] planos = {0.247f, 0.753f, 0.753f, 0.247f};
        for (int face = 0; face < 4; face++) {
            RenderObelisco.naFace(ps, buffers, face, planos[face], u0, u1, Y_0, topo, baixo, cima);
            // faixa clara marcando o topo do nível
            RenderObelisco.naFace(ps, buffers, face, planos[face], u0, u1, topo - 0.35f, topo,
                    RenderObelisco.argb(0.9f, claro), RenderObelisco.argb(0.9f, claro));
        }
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    @Override
    public AABB getRenderBoundingBox(ObeliscoPilarBlockEntity be) {
        // Inflating by half a block sideways and one block vertically keeps the raised crystal and
        // the beams reaching toward neighbours from being culled.
        return new AABB(be.getBlockPos()).inflate(0.5, 1, 0.5);
    }
}
