/*
 * Draws an animated block entity each frame. render makes a fresh Estado, fills it through
 * extractRenderState, and then draws from that snapshot: a bobbing, spinning core with a glow
 * layer, a tilted spinning ring, and one orbiting light cube per grau. It adds a flat ring when
 * usarArea is set, and hint cubes or text when the player is holding a graded piece nearby. All
 * motion comes from one time value t. When energy is NENHUMA, the spin factor drops from 1.0 to
 * 0.35, and nothing is drawn when the block entity has no level.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * A mesa de obras animada: núcleo e anel girando, cubinhos de luz orbitando
 * (um por grau), o anel da área quando o modo Área está ativo e a dica do grau
 * quando o jogador segura uma peça perto. Sem energia, tudo gira mais devagar.
 */
public class InterfaceRenderer implements BlockEntityRenderer<InterfaceArcanaBlockEntity> {

    /**
     * Per-frame snapshot of the values render needs; render builds a new one on every call, so
     * nothing carries over between frames.
     */
    public static class Estado {
        int lightCoords;
        boolean temNivel, comFogux, usarArea, perto, mirando;
        int grau, naMao;
        float t;
    }

    public InterfaceRenderer(BlockEntityRendererProvider.Context context) {}

    public Estado createRenderState() {
        return new Estado();
    }

    public void extractRenderState(InterfaceArcanaBlockEntity be, Estado s, float partialTick) {
        Level level = be.getLevel();
        s.temNivel = level != null;
        if (level == null) return;

        // t is the game time modulo 24000, plus partialTick, plus the position's long modulo 53,
        // so neighbouring blocks animate out of step. For example, time 24010, partial 0.5 and a
        // position remainder of 7 give t = 10 + 0.5 + 7 = 17.5. The remainder can be negative, and
        // t restarts near zero every 24000 ticks.
        s.t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 53);
        s.comFogux = be.getBlockState().getValue(EnergiaVisual.ENERGIA) != EnergiaVisual.Energia.NENHUMA;
        s.grau = be.grau();
        s.usarArea = be.usarArea;
        s.naMao = DicaObra.grauNaMao();
        // Short-circuiting means perto is only queried while a piece is held, and mirando only
        // while perto is true.
        s.perto = s.naMao > 0 && DicaObra.perto(be.getBlockPos());
        s.mirando = s.perto && DicaObra.mirando(be.getBlockPos());
    }

    @Override
    public void render(InterfaceArcanaBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource c, int luzPacote, int overlayPacote) {
        Estado s = createRenderState();
        s.lightCoords = luzPacote;
        extractRenderState(be, s, partialTick);
        // Without a level, the snapshot holds no timing or state, so the render stops here.
        if (!s.temNivel) return;

        float t = s.t;
        boolean comFogux = s.comFogux;
        float vel = comFogux ? 1.0f : 0.35f;
        int luz = s.lightCoords;
        int overlay = OverlayTexture.NO_OVERLAY;

        // === Núcleo (peça + brilho) ===
        pose.pushPose();
        // The move to the block centre and back makes the spin and the 1.35 scale pivot on the
        // middle of the block; the sine adds a vertical bob of ±0.012.
        pose.translate(0.5, 0.5 + Math.sin(t * 0.07) * 0.012, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.2f * vel));
        pose.scale(1.35f, 1.35f, 1.35f);
        pose.translate(-0.5, -0.5, -0.5);
        PecasAnimadas.desenhar(pose, c, PecasAnimadas.INTERFACE_NUCLEO, luz, overlay);
        // 15728880 is passed as the packed light for the glow layer. With energy, its last
        // argument pulses between 0.5 and 1.0; without energy, it stays at 0.4.
        PecasAnimadas.desenharBrilho(pose, c, PecasAnimadas.INTERFACE_NUCLEO_BRILHO,
                15728880, overlay, comFogux ? 0.75f + 0.25f * (float) Math.sin(t * 0.1) : 0.4f);
        pose.popPose();

        // === Anel inclinado, girando ===
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Vertices take the Y spin first and then this fixed 20° Z tilt, so the ring turns within
        // its tilted plane.
        pose.mulPose(Axis.ZP.rotationDegrees(20.0f));
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.8f * vel));
        pose.translate(-0.5, -0.5, -0.5);
        PecasAnimadas.desenhar(pose, c, PecasAnimadas.INTERFACE_ANEL, luz, overlay);
        pose.popPose();

        // === Cubinhos de luz orbitando a mesa: um por grau ===
        int grau = s.grau;
        for (int i = 0; i < grau; i++) {
            // The cubes are spaced 2π/grau apart on a circle of radius 0.29; with grau 3, they sit
            // 120° apart. When grau is 0, the loop never runs, so there is no division.
            double a = t * 0.045 * vel + i * (Math.PI * 2 / grau);
            float ox = 0.5f + (float) Math.cos(a) * 0.29f;
            float oz = 0.5f + (float) Math.sin(a) * 0.29f;
            float oy = 0.5f + (float) Math.sin(t * 0.06 + i * 1.3) * 0.09f; // sobe e desce
            // Cubes are 0.045 when grau is 4 and 0.036 otherwise; grau indexes GrauObra.COR, so it
            // must stay within that array.
            RenderAstra.cubinhoLuz(pose, c, ox, oy, oz, grau == 4 ? 0.045f : 0.036f, GrauObra.COR[grau]);
        }

        // === Anel da área: outro plano, só no modo Área ===
        if (s.usarArea) {
            pose.pushPose();
            pose.translate(0.5, 0.5, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(t * 1.6f));
            // The ring is first laid flat by the 90° X turn and then spun about Y at a rate that
            // ignores vel.
            pose.mulPose(Axis.XP.rotationDegrees(90.0f)); // deitado em outro plano
            pose.translate(-0.5, -0.5, -0.5);
            PecasAnimadas.desenhar(pose, c, PecasAnimadas.INTERFACE_ANEL_AREA, luz, overlay);
            pose.popPose();
        }

        // === Dica quando o jogador segura uma peça de obra por perto ===
        int naMao = s.naMao;
        if (naMao > 0 && s.perto) {
            boolean mirando = s.mirando;
            // The outer orbit appears only when the held grade differs from the block's grade. It
            // has radius 0.62, runs the opposite way (-t), and its cubes pulse in size from 0.025
            // to 0.045.
            if (naMao != grau) {
                float pulso = 0.5f + 0.5f * (float) Math.sin(t * 0.3);
                for (int i = 0; i < naMao; i++) { // órbita externa com o grau na mão
                    double a = -t * 0.03 + i * (Math.PI * 2 / naMao);
                    RenderAstra.cubinhoLuz(pose, c,
                            0.5f + (float) Math.cos(a) * 0.62f, 0.5f,
                            0.5f + (float) Math.sin(a) * 0.62f, 0.025f + 0.020f * pulso,
                            GrauObra.COR[naMao]);
                }
                if (mirando) {
                    DicaObra.texto(pose, c, 1.45f,
                            Component.translatable("selrivio.dica.interface", GrauObra.nome(naMao)),
                            DicaObra.infoDoGrau(naMao));
                }
            } else if (mirando) {
                // With the same grade and the player aiming, only the secondary "already" line is
                // shown, slightly lower, at 1.35.
                DicaObra.texto(pose, c, 1.35f, DicaObra.secundaria(
                        Component.translatable("selrivio.dica.interface.ja", GrauObra.nome(naMao))), null);
            }
        }
    }
}
