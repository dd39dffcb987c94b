package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Organograma do obelisco visto pelo jogador:
 * - nucleo vazio: item do grau girando em holograma, convidando a colocar o cristal
 * - nucleo preenchido: cristal + aneis no topo e holograma dos pilares que faltam
 * - ativo com os 4 pilares: arcos de energia ate os pilares
 * - fogux e aguix juntos: dois cristais e aneis em cores opostas, centro violeta
 * - trocar cristal cria a onda de choque
 * - usando o anel magico ou o capacete astral, a borda passa a ficar visivel
 */
public class ObeliscoNucleoRenderer implements BlockEntityRenderer<ObeliscoNucleoBlockEntity> {

    /**
     * Cores.
     */
    static final int COR_HOLOGRAMA = 0x40E0FF;
    static final int FOGUX = 0xFF4020;
    static final int AGUIX = 0x3FA8FF;
    static final int VIOLETA = 0xC890FF;
    static final int APAGADO = 0x8A7AA8;

    /**
     * Alturas das partes (blocos acima do chao do nucleo).
     */
    static final float Y_CRISTAL = 2.42f;
    static final float Y_ANEL_1 = 1.3f;
    static final float Y_ANEL_2 = 1.55f;
    static final float Y_PILAR = 1.32f;

    public ObeliscoNucleoRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * Both energies give violet; none gives the muted tone.
     */
    static int cor(boolean f, boolean a) {
        return f && a ? VIOLETA : f ? FOGUX : a ? AGUIX : APAGADO;
    }

    static int argb(float alfa, int rgb) {
        return RenderObelisco.argb(alfa, rgb);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void render(ObeliscoNucleoBlockEntity be, float parcial, PoseStack ps, MultiBufferSource buffers, int luz, int overlay) {
        // No level means no game time or entities to read, so nothing is drawn.
        Level level = be.getLevel();
        if (level == null)
            return;

        float t = (level.getGameTime() % 24000L) + parcial;
        boolean f = be.foguxAtivo;
        boolean a = be.aguixAtivo;
        boolean ativo = f || a;
        int grau = be.grau();
        // Age since the last crystal swap; pulso >= 0 is read as a running swap wave with 0 at its
        // start, and a negative value as no wave.
        float pulso = ObeliscoLogica.pulso(level.getGameTime() - be.pulsoDesde + parcial);

        if (grau == 0)
            coracaoVazio(be, t, ps, buffers);
        else
            cristais(t, f, a, pulso, ps, buffers, luz, overlay);
        aneis(t, f, a, ps, buffers, luz, overlay);

        int r = be.raio();
        // Grade 0 means an empty core, so pillars, arcs and the wave have no meaning yet.
        if (grau != 0) {
            // Holograma dos pilares que faltam; some quando os 4 estao no lugar.
            if (be.holograma && be.pilares != 0b1111)
                holograma(be, t, r, ps, buffers);

            // Arcos com 4 pilares; a borda so aparece com o anel/capacete.
            if (ativo && be.pilares == 0b1111) {
                if (be.holograma)
                    arcos(t, r, f, a, ps, buffers);
                if (mostrarBorda())
                    borda(t, r, cor(f, a), ps, buffers);
            }

            // onda da troca de cristal
            if (pulso >= 0 && be.holograma)
                onda(pulso, r, cor(f, a), ps, buffers);

            // dica quando esta perto e o obelisco ainda nao funciona
            if (!ativo && perto(be)) {
                int n = Integer.bitCount(be.pilares);
                // Under 4 pillars the hint shows the count; with all 4 it shows rest if no effects
                // are set, and no energy otherwise.
                Component falta = n < 4
                        ? Component.translatable("selrivio.obelisco.status.pilares", n)
                        : Component.translatable(be.efeitos == 0
                        ? "selrivio.obelisco.status.repouso"
                        : "selrivio.obelisco.status.sem_energia");
                DicaObra.texto(ps, buffers, 3.05f, falta.copy().withStyle(net.minecraft.ChatFormatting.GOLD), null);
            }
        }

        efeitos(be, level, parcial, ps, buffers);
    }

    static boolean perto(ObeliscoNucleoBlockEntity be) {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
        // Hint distance is 12 blocks, compared squared, measured to one block above the core
        // centre.
        return p != null && p.distanceToSqr(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 1,
                be.getBlockPos().getZ() + 0.5) < 12 * 12;
    }

    // --- cristais -----------------------------------------------------------------------------

    private void cristais(float t, boolean f, boolean a, float pulso, PoseStack ps, MultiBufferSource buffers, int luz, int overlay) {
        boolean ativo = f || a;
        // An inactive crystal hangs 0.12 lower and still bobs by 0.05.
        float sobe = Y_CRISTAL + (float) Math.sin(t * 0.07f) * 0.05f - (ativo ? 0 : 0.12f);
        // During a swap the crystal starts 35% larger and shrinks back as pulso goes 0 to 1.
        float esc = (ativo ? 1f : 0.8f) * (pulso >= 0 ? 1f + 0.35f * (1 - pulso) : 1f);
        float forca = ativo ? 0.85f + 0.15f * (float) Math.sin(t * 0.18f) : 0.22f;
        if (pulso >= 0)
            forca = Math.min(1f, forca + (1 - pulso));

        if (f && a) {
            // Dois cristais girando em torno do eixo, um de cada cor.
            for (int k = 0; k < 2; k++) {
                double ang = Math.toRadians(t * 2.4f + k * 180);
                ps.pushPose();
                ps.translate(0.5 + Math.cos(ang) * 0.16, sobe + (k == 0 ? 0.04 : -0.04), 0.5 + Math.sin(ang) * 0.16);
                ps.scale(esc * 0.72f, esc * 0.72f, esc * 0.72f);
                ps.mulPose(Axis.YP.rotationDegrees(t * (k == 0 ? 3f : -3f)));
                ps.translate(-0.5, -0.5, -0.5);
                cristal(ps, buffers, k == 0 ? FOGUX : AGUIX, forca, luz, overlay);
                ps.popPose();
            }
            // Alma do artefato: a fusao das duas energias.
            RenderObelisco.ponto(ps, buffers, 0.5f, sobe, 0.5f, 0.16f * esc, argb(0.35f * forca, VIOLETA));
        } else {
            ps.pushPose();
            ps.translate(0.5, sobe, 0.5);
            ps.scale(esc, esc, esc);
            ps.mulPose(Axis.YP.rotationDegrees(t * (ativo ? 2.2f : 0.5f)));
            ps.translate(-0.5, -0.5, -0.5);
            cristal(ps, buffers, cor(f, a), forca, luz, overlay);
            ps.popPose();
        }
    }

    /**
     * Cristal tingido pela cor dada, com o brilho em luz cheia escalado pela forca.
     */
    static void cristal(PoseStack ps, MultiBufferSource buffers, int cor, float forca, int luz, int overlay) {
        float r = ((cor >> 16) & 0xFF) / 255f;
        float g = ((cor >> 8) & 0xFF) / 255f;
        float b = (cor & 0xFF) / 255f;
        PecasAnimadas.desenharCor(ps, buffers, PecasObelisco.CRISTAL, luz, overlay, r, g, b);
        // 15728880 is full packed light, so the glow layer ignores the block light and only forca
        // dims it.
        PecasAnimadas.desenharBrilhoCor(ps, buffers, PecasObelisco.CRISTAL_BRILHO, 15728880, overlay,
                r * forca, g * forca, b * forca);
    }

    /**
     * Fantasma de um pilar (base, coluna e capitel) com o cristal a flutuar, desenhado na origem da
     * pose; pulsa como o holograma dos pilares que faltam.
     */
    static void fantasma(PoseStack ps, MultiBufferSource buffers, float t, int corPilar, int corCristal) {
        float a = ObeliscoLogica.alfaHolograma(t);
        int c = argb(a * 0.45f, corPilar);
        RenderObelisco.caixa(ps, buffers, 0.06f, 0f, 0.06f, 0.94f, 0.16f, 0.94f, c);
        RenderObelisco.caixa(ps, buffers, 0.25f, 0.16f, 0.25f, 0.75f, 0.81f, 0.75f, c);
        RenderObelisco.caixa(ps, buffers, 0.19f, 0.81f, 0.19f, 0.81f, 0.94f, 0.81f, c);
        RenderObelisco.ponto(ps, buffers, 0.5f, Y_PILAR + (float) Math.sin(t * 0.1f) * 0.04f, 0.5f, 0.09f, argb(a, corCristal));
    }

    // --- aneis das duas ordens ----------------------------------------------------------------

    private void aneis(float t, boolean f, boolean a, PoseStack ps, MultiBufferSource buffers, int luz, int overlay) {
        boolean ativo = f || a;
        float vel = ativo ? 1.4f : 0.25f;
        for (int k = 0; k < 2; k++) {
            // Fogux e aguix juntos: cada anel fica com uma das cores.
            int cor = (f && a) ? (k == 0 ? FOGUX : AGUIX) : cor(f, a);
            float forca = ativo ? 0.75f + 0.25f * (float) Math.sin(t * 0.15f + k * 2) : 0.18f;
            ps.pushPose();
            ps.translate(0.5, k == 0 ? Y_ANEL_1 : Y_ANEL_2, 0.5);
            ps.mulPose(k == 0 ? Axis.XP.rotationDegrees(9f) : Axis.ZP.rotationDegrees(-13f));
            ps.mulPose(Axis.YP.rotationDegrees((k == 0 ? 1f : -1.35f) * t * vel));
            float s = k == 0 ? 1f : 0.84f;
            ps.scale(s, s, s);
            ps.translate(-0.5, -0.5, -0.5);
            PecasAnimadas.desenhar(ps, buffers, PecasObelisco.ANEL, luz, overlay);
            float r = ((cor >> 16) & 0xFF) / 255f;
            float g = ((cor >> 8) & 0xFF) / 255f;
            float b = (cor & 0xFF) / 255f;
            PecasAnimadas.desenharBrilhoCor(ps, buffers, PecasObelisco.ANEL_BRILHO,
                    ativo ? 15728880 : luz, overlay, r * forca, g * forca, b * forca);
            ps.popPose();
        }
    }

    // --- hologramas ---------------------------------------------------------------------------

    /**
     * Convite a colocar um coracao: item do grau girando e anel em volta.
     */
    private void coracaoVazio(ObeliscoNucleoBlockEntity be, float t, PoseStack ps, MultiBufferSource buffers) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Cycles grade items 1 to 4, switching every 30 ticks.
        ItemStack s = GrauObra.item(1 + (int) (t / 30f % 4));
        ps.pushPose();
        ps.translate(0.5, Y_CRISTAL - 0.1 + Math.sin(t * 0.07f) * 0.04, 0.5);
        ps.mulPose(Axis.YP.rotationDegrees(t * 2f));
        ps.scale(0.5f, 0.5f, 0.5f);
        mc.getItemRenderer().renderStatic(s, net.minecraft.world.item.ItemDisplayContext.FIXED, 15728880,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, ps, buffers, be.getLevel(), 0);
        ps.popPose();
        RenderObelisco.anel(ps, buffers, 0.5f, Y_CRISTAL - 0.1f, 0.5f, 0.32f, 0.03f, 24, false,
                argb(ObeliscoLogica.alfaHolograma(t) * 0.6f, COR_HOLOGRAMA));
        if (perto(be))
            DicaObra.texto(ps, buffers, 3.05f,
                    Component.translatable("selrivio.obelisco.holo.vazio").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE),
                    DicaObra.secundaria(Component.translatable("selrivio.obelisco.holo.vazio_2")));
    }

    /**
     * Pilares que faltam projetados nos cantos + guias tracejadas ate o nucleo.
     */
    private void holograma(ObeliscoNucleoBlockEntity be, float t, int r, PoseStack ps, MultiBufferSource buffers) {
        float a = ObeliscoLogica.alfaHolograma(t);
        int[][] cantos = ObeliscoLogica.cantos(r);
        for (int i = 0; i < 4; i++) {
            // Bit i of pilares marks corner i of cantos(r) as filled; only missing corners get a
            // hologram.
            if ((be.pilares & (1 << i)) != 0)
                continue;
            float x = cantos[i][0] + 0.5f, z = cantos[i][1] + 0.5f;
            int c = argb(a * 0.45f, COR_HOLOGRAMA);
            RenderObelisco.caixa(ps, buffers, x - 0.44f, 0f, z - 0.44f, x + 0.44f, 0.16f, z + 0.44f, c);
            RenderObelisco.caixa(ps, buffers, x - 0.25f, 0.16f, z - 0.25f, x + 0.25f, 0.81f, z + 0.25f, c);
            RenderObelisco.caixa(ps, buffers, x - 0.31f, 0.81f, z - 0.31f, x + 0.31f, 0.94f, z + 0.31f, c);
            // Floating point marking where the missing pillar's crystal will sit.
            RenderObelisco.ponto(ps, buffers, x, Y_PILAR + (float) Math.sin(t * 0.1f) * 0.04f, z, 0.09f, argb(a, COR_HOLOGRAMA));
            RenderObelisco.feixe(ps, buffers, x, 0.95f, z, x, 8.0f, z, 0.07f, argb(a * 0.55f, COR_HOLOGRAMA), argb(0f, COR_HOLOGRAMA));
            // Guia tracejada ate o nucleo: "esse prisma vai ali".
            float dx = x - 0.5f, dz = z - 0.5f;
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            float passo = 1.2f, desl = (t * 0.06f) % passo;
            // Dashes start 1.2 blocks from the core and stop 0.6 short of the pillar; desl slides
            // them over time. With a short corner distance the loop draws nothing.
            for (float d = 1.2f + desl; d < len - 0.6f; d += passo) {
                // The dash end is clamped to len - 0.6 so the last dash never runs into the
                // pillar.
                float k0 = d / len, k1 = Math.min(len - 0.6f, d + 0.55f) / len;
                RenderObelisco.feixe(ps, buffers, 0.5f + dx * k0, 0.06f, 0.5f + dz * k0,
                        0.5f + dx * k1, 0.06f, 0.5f + dz * k1, 0.06f, argb(a * 0.7f, COR_HOLOGRAMA));
            }
        }
    }

    // --- arcos de energia com 4 pilares -------------------------------------------------------

    /**
     * Arcos dos pilares ao nucleo com fagulhas correndo.
     */
    private void arcos(float t, int r, boolean f, boolean a, PoseStack ps, MultiBufferSource buffers) {
        int[][] cantos = ObeliscoLogica.cantos(r);
        int base = cor(f, a);
        double h = ObeliscoLogica.alturaArco(r);
        int seg = 28;
        for (int i = 0; i < 4; i++) {
            double px = cantos[i][0] + 0.5, pz = cantos[i][1] + 0.5;
            double[] ant = ObeliscoLogica.arco(px, Y_PILAR, pz, 0.5, Y_CRISTAL, 0.5, h, 0);
            for (int s = 1; s <= seg; s++) {
                double tt = (double) s / seg;
                double[] q = ObeliscoLogica.arco(px, Y_PILAR, pz, 0.5, Y_CRISTAL, 0.5, h, tt);
                // Fagulha: uma mancha de luz que percorre cada arco, do pilar ao nucleo.
                double fase = (tt - t * 0.012 - i * 0.21) * 3.0;
                double frac = fase - Math.floor(fase);
                // The spark is a narrow tent on the fractional phase: full at frac 0.5 and zero
                // once |frac - 0.5| >= 1/7, about 0.36 to 0.64.
                float brilho = (float) Math.max(0, 1 - Math.abs(frac - 0.5) * 7);
                // With both energies, each whole phase period alternates fire and water colour, so
                // neighbouring sparks on one arc differ.
                int corPulso = f && a ? ((int) Math.floor(fase) % 2 == 0 ? FOGUX : AGUIX) : base;
                // The base line fades in over the first sixth of the arc and out near the core,
                // but keeps at least 0.3 * 0.22 of alpha at tt = 1.
                float alfaBase = 0.22f * (float) Math.min(1, Math.min(tt * 6, (1 - tt) * 6 + 0.3));
                RenderObelisco.feixe(ps, buffers, (float) ant[0], (float) ant[1], (float) ant[2],
                        (float) q[0], (float) q[1], (float) q[2], 0.035f, argb(alfaBase, base));
                if (brilho > 0.02f)
                    RenderObelisco.feixe(ps, buffers, (float) ant[0], (float) ant[1], (float) ant[2],
                            (float) q[0], (float) q[1], (float) q[2], 0.07f, argb(0.85f * brilho, corPulso));
                ant = q;
            }
        }
    }

    // --- borda magica -------------------------------------------------------------------------

    /**
     * Esta visivel com o anel magico nas maos ou capacete astral na cabeca.
     */
    static boolean mostrarBorda() {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
        if (p == null)
            return false;
        return p.getMainHandItem().is(ModItems.ANEL_MAGICO.get())
                || p.getOffhandItem().is(ModItems.ANEL_MAGICO.get())
                || p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(ModItems.CAPACETE_ASTRAL.get());
    }

    /**
     * Retangulo {@code (-r..r+1)}: cortinas nas paredes, feixes correndo ao longo dos lados,
     * arestas em cima e embaixo e colunas nos cantos.
     */
    private void borda(float t, int r, int cor, PoseStack ps, MultiBufferSource buffers) {
        // The border spans -r to r+1 in x and z to cover the core block, and from -r/2 below to
        // r+1 above.
        float x0 = -r, x1 = r + 1, z0 = -r, z1 = r + 1, yb = -r / 2f, yt = r + 1f;
        float[][] lados = {{x0, z0, x1, z0}, {x1, z0, x1, z1}, {x1, z1, x0, z1}, {x0, z1, x0, z0}};
        int baixo = argb(0.30f, cor), cima = argb(0f, cor);
        for (float[] l : lados) {
            RenderObelisco.cortina(ps, buffers, l[0], l[1], l[2], l[3], 0.02f, 2.5f, baixo, cima);
            float dx = l[2] - l[0], dz = l[3] - l[1];
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            // Runner beams are spaced every 2 blocks along each side and slide with time.
            for (float d = (t * 0.05f) % 2f; d < len; d += 2f) {
                float k = d / len;
                float x = l[0] + dx * k, z = l[1] + dz * k;
                RenderObelisco.feixe(ps, buffers, x, 0.02f, z, x, 2.2f, z, 0.05f, argb(0.45f, cor), argb(0f, cor));
            }
            RenderObelisco.feixe(ps, buffers, l[0], yt, l[1], l[2], yt, l[3], 0.06f, argb(0.35f, cor));
            RenderObelisco.feixe(ps, buffers, l[0], yb, l[1], l[2], yb, l[3], 0.05f, argb(0.18f, cor));
        }
        for (float[] c : new float[][]{{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}})
            RenderObelisco.feixe(ps, buffers, c[0], yb, c[1], c[0], yt, c[1], 0.08f, argb(0.25f, cor), argb(0.5f, cor));
    }

    /**
     * Onda de choque da troca de cristal: anel horizontal expandindo e cortinas subindo.
     */
    private void onda(float k, int r, int cor, PoseStack ps, MultiBufferSource buffers) {
        // The wave square grows from half a block around the core (k = 0) to the full r + 0.5 edge
        // at k = 1, fading out as it grows.
        float s = 0.5f + k * r;
        float alfa = 0.80f * (1 - k);
        float x0 = 0.5f - s, x1 = 0.5f + s, z0 = 0.5f - s, z1 = 0.5f + s, y = 0.08f;
        int c = argb(alfa, cor);
        RenderObelisco.feixe(ps, buffers, x0, y, z0, x1, y, z0, 0.12f, c);
        RenderObelisco.feixe(ps, buffers, x1, y, z0, x1, y, z1, 0.12f, c);
        RenderObelisco.feixe(ps, buffers, x1, y, z1, x0, y, z1, 0.12f, c);
        RenderObelisco.feixe(ps, buffers, x0, y, z1, x0, y, z0, 0.12f, c);
        RenderObelisco.cortina(ps, buffers, x0, z0, x1, z0, y, y + 1.2f * (1 - k), argb(alfa * 0.4f, cor), argb(0f, cor));
        RenderObelisco.cortina(ps, buffers, x1, z0, x1, z1, y, y + 1.2f * (1 - k), argb(alfa * 0.4f, cor), argb(0f, cor));
        RenderObelisco.cortina(ps, buffers, x1, z1, x0, z1, y, y + 1.2f * (1 - k), argb(alfa * 0.4f, cor), argb(0f, cor));
        RenderObelisco.cortina(ps, buffers, x0, z1, x0, z0, y, y + 1.2f * (1 - k), argb(alfa * 0.4f, cor), argb(0f, cor));
        // Coluna do cristal novo.
        RenderObelisco.feixe(ps, buffers, 0.5f, Y_CRISTAL, 0.5f, 0.5f, Y_CRISTAL + 14 * (1 - k * 0.5f), 0.5f, 0.22f * (1 - k),
                argb(alfa, cor), argb(0f, cor));
    }

    // --- efeitos visuais ----------------------------------------------------------------------

    /**
     * Efeitos temporarios da lista do BE: arco de fagulhas ate uma entidade (tipo 72) e aneis de
     * descarga numa posicao (tipo 73). A posicao da entidade e lida do mundo, entao o arco a acompanha.
     */
    private void efeitos(ObeliscoNucleoBlockEntity be, Level level, float parcial, PoseStack ps, MultiBufferSource buffers) {
        if (be.efeitosVisuais.isEmpty())
            return;
        long agora = level.getGameTime();
        double bx = be.getBlockPos().getX(), by = be.getBlockPos().getY(), bz = be.getBlockPos().getZ();
        Iterator<ObeliscoNucleoBlockEntity.EfeitoVisual> it = be.efeitosVisuais.iterator();
        while (it.hasNext()) {
            ObeliscoNucleoBlockEntity.EfeitoVisual e = it.next();
            // Age in ticks since the effect began, with the partial tick added for smooth frames.
            float idade = (agora - e.inicio()) + parcial;
            if (e.tipo() == ObeliscoNucleoBlockEntity.EV_FAGULHA) {
                // Arc effects (type 72) live 10 ticks; dado holds the target entity id, also used
                // as the random seed.
                if (idade > 10f) {
                    it.remove();
                    continue;
                }
                Entity alvo = level.getEntity(e.dado());
                // The effect is kept while the entity is not loaded here, and is removed only on
                // expiry.
                if (alvo == null)
                    continue; // entidade fora do alcance: so espera expirar
                Vec3 pa = alvo.getPosition(parcial);
                // The target point is 60% up the entity's bounding box, relative to the core
                // block.
                arcoFagulha(e.dado(), idade, (float) (pa.x - bx), (float) (pa.y + alvo.getBbHeight() * 0.6 - by),
                        (float) (pa.z - bz), ps, buffers);
            } else if (e.tipo() == ObeliscoNucleoBlockEntity.EV_BARREIRA) {
                // Discharge effects (type 73) live 14 ticks; dado packs a position relative to the
                // block.
                if (idade > 14f) {
                    it.remove();
                    continue;
                }
                double[] d = ObeliscoLogica.desempacotar(e.dado());
                // k goes 0 to 1 over the life, growing and fading both rings.
                float k = idade / 14f;
                // Dois aneis se expandindo e sumindo.
                float x = (float) (0.5 + d[0]), y = (float) d[1], z = (float) (0.5 + d[2]);
                RenderObelisco.anel(ps, buffers, x, y, z, 0.25f + 0.65f * k, 0.09f, 20, false, argb(0.75f * (1 - k), 0x5CC8F0));
                RenderObelisco.anel(ps, buffers, x, y, z, 0.15f + 0.45f * k, 0.06f, 16, true, argb(0.55f * (1 - k), 0xB4F0FF));
            } else
                it.remove(); // tipo desconhecido: descarta
        }
    }

    /**
     * Arco de fagulhas em zigue-zague do topo do nucleo ate o alvo.
     */
    private void arcoFagulha(int semente, float idade, float tx, float ty, float tz, PoseStack ps, MultiBufferSource buffers) {
        // Goes from 1 down to 0 over the 10-tick life of a type 72 effect.
        float vida = 1f - idade / 10f; // apaga ao longo da vida do efeito
        // Seed mixes the entity id with the age in 2-tick steps, so the same arc keeps one zigzag
        // for two ticks and then jumps to a new one instead of flickering every frame.
        Random r = new Random(semente * 31L + (long) (idade / 2f)); // o zigue-zague muda devagar
        float ox = 0.5f, oy = 2.72f, oz = 0.5f;
        int n = 10;
        float px = ox, py = oy, pz = oz;
        for (int s = 1; s <= n; s++) {
            float k = (float) s / n;
            float amp = (float) Math.sin(Math.PI * k) * 0.45f;
            // The last step (s == n) adds no jitter, so the arc always ends exactly on the target
            // point; amp is sin(PI*k), zero at both ends and widest mid-way.
            float x = ox + (tx - ox) * k + (s < n ? (r.nextFloat() - 0.5f) * amp : 0);
            // The extra sin(PI*k) * 1.2 bows the arc upward, up to 1.2 blocks at the midpoint.
            float y = oy + (ty - oy) * k + (s < n ? (r.nextFloat() - 0.5f) * amp + (float) Math.sin(Math.PI * k) * 1.2f : 0);
            float z = oz + (tz - oz) * k + (s < n ? (r.nextFloat() - 0.5f) * amp : 0);
            RenderObelisco.feixe(ps, buffers, px, py, pz, x, y, z, 0.16f, argb(0.35f * vida, 0xFF6A1E));
            RenderObelisco.feixe(ps, buffers, px, py, pz, x, y, z, 0.05f, argb(0.95f * vida, 0xFFE7A0));
            px = x;
            py = y;
            pz = z;
        }
        RenderObelisco.ponto(ps, buffers, tx, ty, tz, 0.15f + 0.35f * (1 - vida), argb(0.8f * vida, 0xFFB040));
    }

    // --- visibilidade -------------------------------------------------------------------------

    @Override
    public boolean shouldRenderOffScreen(ObeliscoNucleoBlockEntity be) {
        // Drawings reach far outside the block, so the block itself being off screen must not cull
        // them.
        return true; // o desenho vai muito alem do bloco
    }

    public int getViewDistance() {
        return 128;
    }

    @Override
    public AABB getRenderBoundingBox(ObeliscoNucleoBlockEntity be) {
        // An infinite box keeps the border, arcs and wave from being culled by the block's own
        // bounds.
        return AABB.INFINITE;
    }
}
