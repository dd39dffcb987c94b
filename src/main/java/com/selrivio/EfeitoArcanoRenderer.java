package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

/**
 * Renderização dos efeitos arcanos. Sem textura de entidade — tudo é quad e paleta do Arsenal, animado por
 * {@code entity.tipo()} e {@code entity.tickCount}, no mesmo relógio e duração do gameplay.
 */
public class EfeitoArcanoRenderer extends EntityRenderer<EfeitoArcanoEntity> {

    public EfeitoArcanoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(EfeitoArcanoEntity e, float yaw, float parcial, PoseStack pose,
            MultiBufferSource buf, int luz) {
        // Partial tick interpolates the animation between ticks on the same clock as the entity.
        float t = e.tickCount + parcial;
        pose.pushPose();
        // Desce até o chão do efeito (um bloco abaixo no vórtice).
        pose.translate(0, e.chao() - e.getY() + 0.03, 0);

        switch (e.tipo()) {
            case PILAR -> pilar(pose, buf, t);
            case VORTICE -> prisao(pose, buf, t, e.duracao());
            case RASTRO -> {
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
                float a = ArsenalVisualLogica.alfaEfeito(t, e.duracao(), 2.0f, 30.0f);
                RenderArsenal.discoChao(pose, buf, RenderArsenal.RASTRO_BRASA,
                        0.85f, e.getId() * 47f, pal[1], 0.9f * a);
                RenderArsenal.discoChao(pose, buf, RenderArsenal.BRILHO,
                        0.7f, 0, pal[2],
                        0.35f * a * (0.8f + 0.2f * (float) Math.sin(t * 0.9)));
            }
        }

        pose.popPose();
        // The superclass render draws things such as the name tag, outside the pushed pose.
        super.render(e, yaw, parcial, pose, buf, luz);
    }

    /** Círculo que se desenha antes da erupção, depois coluna + onda de choque + clarão. */
    private void pilar(PoseStack pose, MultiBufferSource buf, float t) {
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
        float raio = 3.0f;
        float circulo = 20.0f;
        float duracao = 40.0f;
        // Negative before the eruption at tick 20 and counts ticks since the eruption afterward.
        float desde = t - circulo;

        // Círculo: acende até a erupção e apaga em 12 ticks depois dela.
        float aCirculo = desde < 0
                ? Math.min(1f, t / 6f) * (0.7f + 0.3f * t / circulo)
                : Math.max(0f, 1f - desde / 12f);
        float giro = t * 1.5f;
        RenderArsenal.discoChao(pose, buf, RenderArsenal.CIRCULO, raio * 1.05f, giro, pal[1], aCirculo);
        RenderArsenal.discoChao(pose, buf, RenderArsenal.CIRCULO, raio * 1.07f, giro, pal[0], 0.3f * aCirculo);
        // Anel animado deitado no chão, girando: quadros do portal-anel com blend aditivo.
        pose.pushPose();
        pose.translate(0, 0.02, 0);
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        pose.mulPose(Axis.ZP.rotationDegrees(-t * 4f));
        // Eight animation frames packed across the texture U axis; frame q spans q/8 to (q+1)/8.
        int q = ArsenalVisualLogica.quadroDoAnel(t);
        RenderArsenal.quadXY(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.PORTAL_ANEL)), pose.last(),
                raio * 0.42f, 0, q / 8f, 1, (q + 1) / 8f, pal[0], 0.8f * aCirculo);
        pose.popPose();

        if (desde < 0) {
            // Pré-invocação: brilho que cresce junto, sem coluna ainda.
            RenderArsenal.discoChao(pose, buf, RenderArsenal.BRILHO, raio * 0.9f, 0, pal[2],
                    0.45f * t / circulo);
            return;
        }

        // Coluna de fogo depois da erupção.
        float dur = duracao - circulo;
        float aColuna = ArsenalVisualLogica.alfaEfeito(desde, dur, 1f, 8f);
        float r = ArsenalVisualLogica.raioColuna(desde, dur);
        float h = 9f;

        // Onda de choque expandindo no chão, apagando em 10 ticks.
        float onda = (float) ArsenalVisualLogica.raioOnda(desde, raio * 1.6);
        RenderArsenal.discoChao(pose, buf, RenderArsenal.ANEL_CHOQUE, onda, 0, pal[1],
                Math.max(0f, 1f - desde / 10f));

        VertexConsumer fora = buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.COLUNA));
        // Três camadas de funil: corpo, casca externa e núcleo.
        RenderArsenal.funil(fora, pose.last(), r, r * 0.8f, h, 20, 2.0f, 2.2f, t * 0.01f, t * 0.09f,
                pal[1], 0.95f * aColuna, 0f);
        RenderArsenal.funil(fora, pose.last(), r * 1.25f, r * 1.1f, h * 0.7f, 20, 3.0f, 1.6f, -t * 0.015f,
                t * 0.06f, pal[2], 0.55f * aColuna, 0f);
        RenderArsenal.funil(fora, pose.last(), r * 0.5f, r * 0.4f, h * 0.9f, 14, 1.0f, 2.5f, t * 0.03f,
                t * 0.14f, pal[0], aColuna, 0.1f * aColuna);

        // Halo no chão em volta da coluna.
        RenderArsenal.discoChao(pose, buf, RenderArsenal.BRILHO, raio * 1.2f, 0, pal[1], 0.7f * aColuna);

        // Estrela de clarão voltada para a câmera, encolhendo em 8 ticks.
        Quaternionf cam = entityRenderDispatcher.cameraOrientation();
        pose.pushPose();
        pose.translate(0, 0.6, 0);
        // Size reaches 0 at desde = 8 and is clamped there so it never turns negative.
        RenderArsenal.billboard(pose, buf, RenderArsenal.ESTRELA, cam, 2.2f * Math.max(0f, 1f - desde / 8f),
                desde * 8f, pal[0], 1f);
        pose.popPose();
    }

    /**
     * Prisão do vórtice: discos girando no chão, funis espiralando e uma grade de faixas em volta.
     */
    private void prisao(PoseStack pose, MultiBufferSource buf, float t, int duracao) {
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX);
        float raio = 8.0f;
        float a = ArsenalVisualLogica.alfaEfeito(t, duracao, 8.0f, 14f);
        // Opening scale goes 0 to 1 over the first 8 ticks; radii and grid height grow with it.
        float abre = Math.min(1f, t / 8f); // abre por completo em 8 ticks

        // Discos do vórtice no chão; o miolo acima gira ao contrário deles.
        RenderArsenal.discoChao(pose, buf, RenderArsenal.VORTICE_DISCO, raio * abre, -t * 7f,
                pal[2], 0.8f * a);
        RenderArsenal.discoChao(pose, buf, RenderArsenal.VORTICE_DISCO, raio * 0.6f * abre, -t * 11f,
                pal[1], 0.5f * a);
        pose.pushPose();
        pose.translate(0, 1.0, 0);
        RenderArsenal.discoChao(pose, buf, RenderArsenal.PORTAL_MIOLO, raio * 0.7f * abre, t * 6f,
                pal[1], 0.35f * a);
        pose.popPose();

        // Funis: largos no chão, estreitando para o topo, espiralando.
        float h = 3.5f;
        VertexConsumer funil = buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.VORTICE_FUNIL));
        RenderArsenal.funil(funil, pose.last(), raio * 0.95f * abre, 0.9f, h, 28, 3.0f, 1f,
                t * 0.03f, t * 0.02f, pal[1], 0.55f * a, 0.1f * a);
        RenderArsenal.funil(funil, pose.last(), raio * 0.7f * abre, 0.6f, h * 0.8f, 24, 2.0f, 1f,
                -t * 0.045f, t * 0.03f, pal[0], 0.35f * a, 0.05f * a);

        // Grade: 12 faixas verticais na borda, visíveis na base e sumindo no topo, pulsando.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 1.5f));
        VertexConsumer grade = buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.FITA));
        float rg = raio * 0.93f * abre;
        float alt = 2.6f * abre;
        for (int k = 0; k < 12; k++) {
            // Twelve strips spaced π/6, or 30°, apart.
            double ang = Math.PI * k / 6;
            float cx = (float) Math.cos(ang) * rg, cz = (float) Math.sin(ang) * rg;
            // Half-width tangent vector of 0.18, so each strip is 0.36 wide facing outward.
            float tx = -(float) Math.sin(ang) * 0.18f, tz = (float) Math.cos(ang) * 0.18f;
            float onda = 0.75f + 0.25f * (float) Math.sin(t * 0.3 + k);
            PoseStack.Pose p = pose.last();
            RenderArsenal.v(grade, p, cx - tx, 0, cz - tz, 0, 0, pal[1], 0.6f * a * onda);
            RenderArsenal.v(grade, p, cx + tx, 0, cz + tz, 1, 0, pal[1], 0.6f * a * onda);
            // Top vertices have alpha 0, so each strip fades toward the top.
            RenderArsenal.v(grade, p, cx + tx, alt, cz + tz, 1, 1, pal[0], 0f);
            RenderArsenal.v(grade, p, cx - tx, alt, cz - tz, 0, 1, pal[0], 0f);
        }
        pose.popPose();

        // Anel de choque marcando a borda.
        RenderArsenal.discoChao(pose, buf, RenderArsenal.ANEL_CHOQUE, raio * 1.02f * abre,
                t * 2f, pal[1], 0.5f * a);
    }

    @Override
    public ResourceLocation getTextureLocation(EfeitoArcanoEntity entidade) {
        // Required by the superclass; the drawing above picks its own textures.
        return RenderArsenal.BRILHO;
    }
}
