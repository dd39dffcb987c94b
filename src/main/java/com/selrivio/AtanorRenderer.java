package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * TESR do Atánor. Sobre o bloco base desenha:
 * - o ovo no centro, na cor da fase, girando conforme a velocidade do ritual;
 * - reflexo luminoso da mesma forma (holograma de cor pura);
 * - 12 fragmentos luminosos orbitando o ovo na cor da fase enquanto o ritual está na Janela;
 * - chama na base conforme a temperatura;
 * - pedido de reagente: feixe e losango girando acima do ovo na cor do reagente pedido;
 *   a runa apagada desce e se desfaz.
 */
public class AtanorRenderer implements BlockEntityRenderer<AtanorBlockEntity> {

    // Alturas do ovo e do berço.
    private static final float Y_OVO = 0.8125f;
    private static final float Y_BERCO = 0.684375f;

    public AtanorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(AtanorBlockEntity be, float pt, PoseStack pose, MultiBufferSource buffers,
                       int luz, int overlay) {
        Level nivel = be.getLevel();
        if (nivel == null) return;
        // Tempo de jogo, com a fração do tick.
        long gt = nivel.getGameTime();
        // Wraps game time every 72000 ticks so the float keeps enough precision for the sine
        // phases; the fractional partial tick keeps motion smooth between ticks.
        float agora = (gt % 72000L) + pt;
        // Per-block phase offset from the packed position (remainder in -60..60) so neighbouring
        // Atanors don't pulse in sync.
        float t = agora + (be.getBlockPos().asLong() % 61);

        boolean obra = be.fase > 0;
        // Suavização e giro do ovo calculados no cliente, a cada quadro.
        animar(be, gt, pt, obra);

        // Cor da obra (mistura da fase anterior com a atual pelo progresso
        // suavizado) ou a cor do ovo parado.
        int cor = obra
                ? AtanorBlockEntity.misturar(GrauObra.COR_OVO[be.fase - 1], GrauObra.COR_OVO[be.fase],
                          Math.min(1f, be.progSuave / 1000f))
                : be.corDoOvo();
        // Unpacks the 0xRRGGBB colour into 0..1 channels used to tint the egg.
        float r = ((cor >> 16) & 0xFF) / 255f, g = ((cor >> 8) & 0xFF) / 255f, b = (cor & 0xFF) / 255f;

        int tipoEv = be.eventoTipoVisto;
        // Age of the last seen event in ticks with the partial tick; each effect below fades over
        // its own window (8, 10, 12, 14 or 16 ticks).
        float idadeEv = gt - be.eventoEm + pt;
        // Instabilidade alta TREME o ovo (amplitude por eixo, ruídos de seno
        // pra não dar metrônomo).
        float tremor = (obra && !be.pausadaVista)
                ? Math.max(0f, (be.instabSuave - 600f) / 400f) : 0f;
        // Tremor only starts above 600 of smoothed instability and reaches 1 at 1000; above that
        // it keeps growing, e.g. 1200 gives 1.5 and amplitude 0.045.
        float tx = 0f, ty = 0f, tz = 0f;
        if (tremor > 0f) {
            float amp = 0.03f * tremor;
            tx = amp * (float) (Math.sin(agora * 2.3) + 0.5 * Math.sin(agora * 5.7));
            tz = amp * (float) (Math.cos(agora * 2.9) + 0.5 * Math.sin(agora * 4.3 + 1.0));
            // The vertical axis uses abs so the egg only jumps upward and never sinks into the
            // base.
            ty = amp * 0.4f * (float) Math.abs(Math.sin(agora * 3.7));
        }
        // Respirada lenta em obra; congelado fica parado na altura base, sem obra fica no chão.
        float flutua = (obra && !be.congeladoVisto)
                ? 0.02f + (float) Math.sin(t * 0.08) * 0.015f
                : (obra ? 0.02f : 0f);

        pose.pushPose();
        pose.translate(0.5 + tx, flutua + ty, 0.5 + tz);
        // Tremor também inclina, não é só vibração de eixo reto.
        if (tremor > 0f) {
            // Tilts around the cradle height instead of the block origin, so the egg rocks on the
            // cradle instead of swinging from the floor.
            pose.translate(0, Y_BERCO, 0);
            pose.mulPose(com.mojang.math.Axis.ZP
                    .rotationDegrees(tremor * (float) Math.sin(agora * 3.1) * 5f));
            pose.mulPose(com.mojang.math.Axis.XP
                    .rotationDegrees(tremor * (float) Math.cos(agora * 2.6) * 4f));
            pose.translate(0, -Y_BERCO, 0);
        }
        // Spin is applied after the translation to the centre, so the egg rotates about its own
        // vertical axis.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(be.anguloOvo));
        // Volta à origem do bloco depois de girar em torno do centro.
        pose.translate(-0.5, 0, -0.5);

        // O ovo, tingido pela cor da obra.
        PecasAnimadas.desenharCor(pose, buffers, PecasAnimadas.ATANOR_OVO, luz, overlay, r, g, b);

        // Reflexo luminoso da forma: emissivo, na mesma cor. Pausado respira
        // de leve; em obra cresce com o anel e pulsa na Janela.
        float forca;
        if (!obra) {
            forca = 0.22f;
        } else if (be.pausadaVista) {
            forca = 0.22f + 0.06f * (float) Math.sin(t * 0.05);
        } else {
            forca = 0.45f + 0.40f * be.anelSuave
                    + (be.naJanela() ? 0.15f * (float) Math.sin(t * 0.25) : 0f);
        }
        // Evento 6 e eventos de reagente (> 10): flash curto (10 ticks).
        if ((tipoEv == 6 || tipoEv > 10) && idadeEv < 10f) {
            forca += 0.8f * (1f - idadeEv / 10f);
        }
        // Floors on each channel keep the glow visible even for dark or black phase colours.
        int brilho = rgb(Math.max(r, 0.30f), Math.max(g, 0.18f), Math.max(b, 0.42f));
        if (obra && be.impulsoVisto) {
            brilho = AtanorBlockEntity.misturar(brilho, 0xFFC83A, 0.55f);
        }
        // Congelado: o brilho puxa pro azul frio.
        if (obra && be.congeladoVisto) {
            brilho = AtanorBlockEntity.misturar(brilho, 0xB8D6FF, 0.65f);
        }
        // Above tremor 0.5 it flashes red, blending fully (pulse-modulated) at tremor 1.
        if (tremor > 0.5f) {
            brilho = AtanorBlockEntity.misturar(brilho, 0xFF3020,
                    Math.min(1f, (tremor - 0.5f) * 2f) * (0.5f + 0.5f * (float) Math.sin(t * 0.6)));
        }
        // Teto explícito: as modulações somam antes de cravar aqui.
        forca = Math.min(1.6f, forca);
        // 0x00F000F0 is full block and sky light, so the glow ignores ambient darkness.
        PecasAnimadas.desenharBrilhoCor(pose, buffers, PecasAnimadas.ATANOR_OVO_BRILHO, 0x00F000F0, overlay,
                ((brilho >> 16) & 0xFF) / 255f * forca, ((brilho >> 8) & 0xFF) / 255f * forca,
                (brilho & 0xFF) / 255f * forca);
        // Everything after this is drawn in block coordinates, without tremor, float or spin.
        pose.popPose();


        // Chama na base (escala com a temperatura); o evento 1 soma uma labareda curta.
        float labareda = 0f;
        if (tipoEv == 1 && idadeEv < 8f) {
            labareda = (1f - idadeEv / 8f) * 0.30f;
        }
        // Chama e luz lêem a temperatura suavizada.
        float intensidade = Math.min(1f, Math.max(0f, be.tempSuave) / 1000f + labareda);
        if (be.tempSuave > 30 || labareda > 0f) {
            // Green grows with the square of intensity: weak flame is red, strong flame goes
            // yellow, e.g. intensity 0.5 gives 255·0.5=127 red and 120·0.25=30 green.
            int fogo = ((int) (255 * intensidade) << 16)
                    | ((int) (120 * intensidade * intensidade) << 8)
                    | (int) (30 * intensidade);
            RenderAstra.luz(pose, buffers, 0.5f, 0.675f, 0.5f, 0.10f + 0.12f * intensidade, fogo);
        }
        // Evento 2: luz azul por 8 ticks.
        if (tipoEv == 2 && idadeEv < 8f) {
            float k = 1f - idadeEv / 8f;
            RenderAstra.luz(pose, buffers, 0.5f, 0.678125f, 0.5f, 0.06f + 0.10f * k,
                    rgb(0.25f * k, 0.55f * k, 0.95f * k));
        }

        // Efeitos da obra em andamento: anel, eventos, compasso e pedido de reagente.
        if (obra) {
            // All rings and strokes in this block share one translucent additive buffer and the
            // current matrix without egg rotation.
            var vc = buffers.getBuffer(RenderType.lightning());
            var p = pose.last();
            int corFase = GrauObra.COR[be.fase];

            if (be.anelSuave > 0.02f) {
                float giro = agora * 0.6f;
                // 12 fragmentos do grau orbitando o ovo, pulsando em fases.
                for (int i = 0; i < 12; i++) {
                    double ang = Math.toRadians(giro + i * 30.0);
                    float onda = 0.55f + 0.45f * (float) Math.sin(agora * 0.2 - i * 0.52);
                    // Strokes are spaced 30° apart; the phase offset of 0.52 per index (about 30°)
                    // makes the pulse travel around the orbit.
                    traco(vc, p, ang, 0.300f, Y_BERCO, 0.035f, 0.011f, corFase, be.anelSuave * onda * 0.9f);
                }
                // Anel luminoso perto do berço.
                anel(vc, p, Y_BERCO - 0.002f, 0.285f, 0.315f, corFase, be.anelSuave * 0.22f);
            }

            // Evento 6: dois anéis que se abrem, no topo do ovo e no berço (12 ticks).
            if (tipoEv == 6 && idadeEv < 12f) {
                float k = idadeEv / 12f;
                anel(vc, p, Y_OVO, 0.10f + 0.50f * k, 0.13f + 0.52f * k, 0xE8D8FF, 1f - k);
                anel(vc, p, Y_BERCO, 0.08f + 0.35f * k, 0.10f + 0.36f * k, 0xFFE27A, (1f - k) * 0.8f);
            // Eventos de reagente (> 10): anéis na cor do reagente (slot = ev-10),
            // no topo do ovo e acima dele.
            } else if (tipoEv > 10 && idadeEv < 16f) {
                float k = idadeEv / 16f;
                // Clamps the slot to 3 so event types above 13 don't go past the end of the
                // reagent colour table.
                int c = AtanorBlockEntity.COR_REAGENTE[Math.min(3, tipoEv - 10)];
                anel(vc, p, Y_OVO, 0.12f + 0.62f * k, 0.16f + 0.64f * k, c, 1f - k);
                anel(vc, p, Y_OVO + 0.25f, 0.08f + 0.30f * k, 0.10f + 0.31f * k, c, (1f - k) * 0.7f);
            // Eventos 3, 4 e 5: anel fininho logo acima do berço, na cor do reagente.
            } else if ((tipoEv == 3 || tipoEv == 5 || tipoEv == 4) && idadeEv < 10f) {
                float k = idadeEv / 10f;
                int c = AtanorBlockEntity.COR_REAGENTE[tipoEv == 3 ? 1 : tipoEv == 4 ? 2 : 3];
                anel(vc, p, Y_BERCO + 0.01f, 0.12f + 0.32f * k, 0.15f + 0.33f * k, c, (1f - k) * 0.85f);
            }

            // Perfil 4: um cubinho de luz percorre a órbita e cresce perto do alvo.
            if (be.perfilVisto == 4 && !be.pausadaVista) {
                // Clamped to 10 ticks so the cube stops if cadence updates stop arriving, instead
                // of running ahead.
                float desde = Math.min(10f, gt - be.compassoEm + pt);
                // One lap every 40 ticks; the target is tick 20, which matches angle π and the
                // marker drawn below, with a tolerance of ±6 ticks.
                float tc = (be.compassoVisto + desde) % 40f;
                boolean noAlvo = Math.abs(tc - 20f) <= 6f;
                // Marca do alvo (meio da volta).
                {
                    double meio = Math.PI;
                    traco(vc, p, meio, 0.235f, Y_OVO, 0.05f, 0.016f, 0xFFC83A, 0.85f);
                }
                double a = tc / 40f * Math.PI * 2.0;
                float px = 0.5f + (float) Math.cos(a) * 0.235f;
                float pz = 0.5f + (float) Math.sin(a) * 0.235f;
                RenderAstra.cubinhoLuz(pose, buffers, px, Y_OVO, pz,
                        noAlvo ? 0.024f : 0.014f, noAlvo ? 0xFFE27A : 0xB48CFF);
            }

            // Pedido de reagente: feixe vertical e losango girando acima do ovo
            // (4°/tick), pulsando. A runa apagada desce e se apaga.
            if (be.pedidoVisto > 0 && be.pedidoVisto <= 3) {
                int c = AtanorBlockEntity.COR_REAGENTE[be.pedidoVisto];
                float pisca = 0.6f + 0.4f * (float) Math.sin(agora * 0.5);
                float ry = 1.22f + (float) Math.sin(t * 0.1) * 0.03f;
                RenderAstra.feixe(pose, buffers, 0.5f, 0.98f, 0.5f, 0.5f,
                        ry - 0.08f, 0.5f, 0.025f, ((int) (150 * pisca) << 24) | c);
                pose.pushPose();
                pose.translate(0.5, ry, 0.5);
                pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(agora * 4f));
                // Two diamonds: the opaque inner one and a larger faint halo, both spinning 4° per
                // tick.
                losango(buffers.getBuffer(RenderType.lightning()), pose.last(), 0.075f, 0.110f, c, pisca);
                losango(buffers.getBuffer(RenderType.lightning()), pose.last(), 0.120f, 0.170f, c, pisca * 0.25f);
                pose.popPose();
            } else if (tipoEv == 7 && idadeEv < 14f && be.runaApagada > 0 && be.runaApagada <= 3) {
                float k = idadeEv / 14f;
                int c = AtanorBlockEntity.misturar(
                        AtanorBlockEntity.COR_REAGENTE[be.runaApagada], 0x6A6478, 0.3f + 0.6f * k);
                float s = 1f - 0.6f * k;
                pose.pushPose();
                pose.translate(0.5, 1.22f - 0.24f * k * k, 0.5);
                pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(agora * 4f));
                losango(buffers.getBuffer(RenderType.lightning()), pose.last(),
                        0.075f * s, 0.110f * s, c, (1f - k) * 0.8f);
                pose.popPose();
            }
        }

        // Dica do grau com o item na mão, sem obra e mirando o bloco:
        // avisa se já foi aplicado ou mostra o próximo passo.
        int naMao = DicaObra.grauNaMao();
        // Hint only outside an active work, with a stage item in hand and the block under the
        // crosshair.
        if (naMao > 0 && obra == false && DicaObra.mirando(be.getBlockPos())) {
            // Slot 4 holds the stage already applied; matching the hand means that step has been
            // done.
            if (GrauObra.deItem(be.inventario.getStackInSlot(4)) == naMao) {
                DicaObra.texto(pose, buffers, 1.4f,
                        DicaObra.secundaria(Component.translatable("selrivio.dica.atanor.ja")), null);
            } else {
                // Stage 4 is the last one, so instead of the next stage it points to the stone.
                Component para = naMao == 4
                        ? Component.translatable("selrivio.dica.atanor.pedra")
                        : Component.translatable("selrivio.dica.atanor.proxima",
                        GrauObra.nome(naMao + 1));
                DicaObra.texto(pose, buffers, 1.5f,
                        Component.translatable("selrivio.dica.atanor"), DicaObra.secundaria(para));
            }
        }
    }

    // --- Animação por tempo de jogo ---
    /** Suaviza temperatura, instabilidade, progresso e anel e gira o ovo na velocidade atual do ritual. */
    private static void animar(AtanorBlockEntity be, long gt, float pt, boolean obra) {
        double instante = (double) gt + pt;
        // NaN marks the first frame of this block entity; it gives dt=-1 and forces the snap
        // below.
        double dt = Double.isNaN(be.ultimoQuadro) ? -1 : instante - be.ultimoQuadro;
        be.ultimoQuadro = instante;
        // Gaps over 20 ticks (chunk unloaded, paused game) jump straight to the targets instead of
        // animating a long catch-up.
        boolean salta = dt < 0 || dt > 20; // primeira vez ou salto grande: snap
        if (salta) dt = 0;
        // Frame-rate-independent exponential smoothing: k = 1 - e^(-0.30·dt), e.g. dt=1 tick gives
        // k≈0.26.
        float k = salta ? 1f : 1f - (float) Math.exp(-dt * 0.30); // ~tau 3.3 ticks de jogo
        float temp = be.temperaturaVista();
        // Negative temperature means not yet initialised, so it takes the reading straight away.
        be.tempSuave = (be.tempSuave < 0 || salta) ? temp : be.tempSuave + (temp - be.tempSuave) * k;
        be.instabSuave += (be.instabilidadeVista() - be.instabSuave) * k;
        be.progSuave += (be.ritual.progresso - be.progSuave) * k;
        float anel = (obra && be.naJanela() && !be.pausadaVista) ? 1f : 0f;
        be.anelSuave += (anel - be.anelSuave) * (salta ? 1f : 1f - (float) Math.exp(-dt * 0.18));
        // Velocidade alvo do giro reflete o que a simulação tá dizendo.
        float giro = !obra ? 0.25f
                : be.pausadaVista ? 0.12f
                : be.congeladoVisto ? 0.0f
                : be.impulsoVisto ? 3.2f
                : 1.4f;
        be.giroSuave += (giro - be.giroSuave) * (salta ? 1f : 1f - (float) Math.exp(-dt * 0.12));
        // Degrees per tick times dt in ticks; the modulo keeps the angle bounded so float
        // precision doesn't drift.
        be.anguloOvo = (float) ((be.anguloOvo + be.giroSuave * dt) % 360.0);
    }

    // --- Helpers de geometria/cor ---

    private static int rgb(float r, float g, float b) {
        // Only clamps at 1; callers must pass non-negative values or the bits would bleed into
        // other channels.
        return ((int) (Math.min(1f, r) * 255) << 16) | ((int) (Math.min(1f, g) * 255) << 8) | (int) (Math.min(1f, b) * 255);
    }

    private static void vertice(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                                float r, float g, float b, float alfa) {
        vc.addVertex(p, x, y, z).setColor(r, g, b, alfa);
    }

    /** Quad nos 4 pontos (x,y,z,x,y,z,...), cor com alfa, desenhado dos dois lados. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, float[] pontos, int cor, float alfa) {
        // Skips nearly invisible quads, which saves vertices while effects fade out.
        if (alfa <= 0.01f) return;
        float r = ((cor >> 16) & 0xFF) / 255f, g = ((cor >> 8) & 0xFF) / 255f, b = (cor & 0xFF) / 255f;
        alfa = Math.min(1f, alfa);
        for (int i = 0; i < 4; i++)
            vertice(vc, p, pontos[i * 3], pontos[i * 3 + 1], pontos[i * 3 + 2], r, g, b, alfa);
        // The same points in reverse order give the back face, because the lightning render type
        // culls faces.
        for (int i = 3; i >= 0; i--)
            vertice(vc, p, pontos[i * 3], pontos[i * 3 + 1], pontos[i * 3 + 2], r, g, b, alfa);
    }

    /** Anel luminoso horizontal entre dois raios. */
    private static void anel(VertexConsumer vc, PoseStack.Pose p, float y, float r0, float r1, int cor, float a) {
        // 32 segments, about 11.25° each, enough for rings up to 0.8 block in radius.
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            quad(vc, p, new float[]{
                    0.5f + c0 * r0, y, 0.5f + s0 * r0,
                    0.5f + c0 * r1, y, 0.5f + s0 * r1,
                    0.5f + c1 * r1, y, 0.5f + s1 * r1,
                    0.5f + c1 * r0, y, 0.5f + s1 * r0}, cor, a);
        }
    }

    /** Traço fino na órbita, alongado na direção tangente. */
    private static void traco(VertexConsumer vc, PoseStack.Pose p, double ang, float raio, float y,
                              float meioComp, float meiaLarg, int cor, float a) {
        float cx = 0.5f + (float) Math.cos(ang) * raio, cz = 0.5f + (float) Math.sin(ang) * raio;
        float tx = (float) -Math.sin(ang), tz = (float) Math.cos(ang); // tangente
        float rx = (float) Math.cos(ang), rz = (float) Math.sin(ang); // radial
        quad(vc, p, new float[]{
                cx - tx * meioComp - rx * meiaLarg, y, cz - tz * meioComp - rz * meiaLarg,
                cx + tx * meioComp - rx * meiaLarg, y, cz + tz * meioComp - rz * meiaLarg,
                cx + tx * meioComp + rx * meiaLarg, y, cz + tz * meioComp + rz * meiaLarg,
                cx - tx * meioComp + rx * meiaLarg, y, cz - tz * meioComp + rz * meiaLarg}, cor, a);
    }

    /** Losango em cruz (planos XY e ZY) na origem da pose atual. */
    private static void losango(VertexConsumer vc, PoseStack.Pose p, float meiaLarg, float meiaAlt, int cor, float a) {
        quad(vc, p, new float[]{0, meiaAlt, 0, meiaLarg, 0, 0, 0, -meiaAlt, 0, -meiaLarg, 0, 0}, cor, a);
        quad(vc, p, new float[]{0, meiaAlt, 0, 0, 0, meiaLarg, 0, -meiaAlt, 0, 0, 0, -meiaLarg}, cor, a);
    }

    @Override
    public AABB getRenderBoundingBox(AtanorBlockEntity be) {
        // Widened sideways and upward so the rings and the diamond at 1.22 aren't culled when the
        // block itself is off screen.
        return new AABB(be.getBlockPos()).inflate(0.25, 0.0, 0.25).expandTowards(0, 0.7, 0);
    }
}
