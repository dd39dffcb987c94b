/*
 * Draws the spectral sword entity each frame from values interpolated by the partial tick. It
 * first draws an optional portal at the stored origin. After firing it adds two trail ribbons,
 * then the blade with up to two ghost images behind it, and finally calls the base renderer. The
 * element picks the colour palette, and `desde` below zero means the sword has not been fired yet.
 * While it is below zero the blade slides out of the portal and bobs.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class EspadaEspiritualRenderer extends EntityRenderer<EspadaEspiritualEntity> {
    static final float COMPRIMENTO = 1.6f;
    static final float ESCALA_GIGANTE = 2.8f;

    public EspadaEspiritualRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void render(EspadaEspiritualEntity e, float yaw, float parcial, PoseStack pose, MultiBufferSource buffers, int luz) {
        ArsenalLogica.Elemento el = e.elemento();
        int[] pal = ArsenalVisualLogica.paleta(el);
        float t = e.tickCount + parcial;
        float escala = e.gigante() ? ESCALA_GIGANTE : 1f;
        float giro = net.minecraft.util.Mth.rotLerp(parcial, e.yRotO, e.getYRot());
        float incl = net.minecraft.util.Mth.lerp(parcial, e.xRotO, e.getXRot());
        Vec3 aqui = new Vec3(net.minecraft.util.Mth.lerp(parcial, e.xo, e.getX()),
                net.minecraft.util.Mth.lerp(parcial, e.yo, e.getY()),
                net.minecraft.util.Mth.lerp(parcial, e.zo, e.getZ()));
        // Camera position relative to the sword's interpolated position, so the ribbons and the
        // streak can be turned to face the viewer.
        Vec3 camera = this.entityRenderDispatcher.camera.getPosition().subtract(aqui);
        float desde = e.desdeDisparo(parcial);

        // Portal de onde a espada sai; antes do disparo acompanha a mira da espada,
        // depois fica fixo na orientação guardada no portal.
        if (e.portal != null && ArsenalVisualLogica.portalVisivel(desde)) {
            Vec3 rel = e.portal.subtract(aqui);
            pose.pushPose();
            pose.translate(rel.x, rel.y, rel.z);
            boolean esperando = desde < 0f;
            pose.mulPose(Axis.YP.rotationDegrees(esperando ? giro : e.portalYaw));
            pose.mulPose(Axis.XP.rotationDegrees(-(esperando ? incl : e.portalPitch)));
            // Pushes the portal half a sword-scale back along the aim, so the blade appears to
            // come out of it.
            pose.translate(0f, 0f, -0.5f * escala);
            // Radius 0.8, times 2.3 for a giant sword, then scaled by the portal's open/close
            // curve over time.
            float raio = 0.8f * (e.gigante() ? 2.3f : 1f) * ArsenalVisualLogica.escalaPortal(t, desde);
            RenderArsenal.portal(pose, buffers, raio, pal, t, 1f);
            pose.popPose();
        }

        // Depois do disparo, duas fitas (externa e interna) seguem o rastro.
        if (desde >= 0f) {
            List<Vec3> pts = e.rastro.relativos(aqui, 6);
            RenderArsenal.fita(pose, buffers, pts, camera, 0.34f * escala, pal[1], 0.90f, -t * 0.4f);
            RenderArsenal.fita(pose, buffers, pts, camera, 0.12f * escala, pal[0], 0.90f, -t * 0.4f);
        }

        ItemStack arma = e.arma();
        // How far the blade has come out: it follows the portal opening, capped at 1, before
        // firing, and is fully out (1) afterwards.
        float saida = desde < 0f ? Math.min(1f, ArsenalVisualLogica.aberturaPortal(t)) : 1f;
        float flutua = desde < 0f ? (float) Math.sin(t * 0.45) * 0.03f : 0f;
        float[] tom = ArsenalVisualLogica.tomFantasma(el);
        float pulso = 0.8f + 0.2f * (float) Math.sin(t * 0.7);

        // Imagens fantasma em pontos anteriores do rastro, desenhadas de trás para a
        // frente; a de índice 0 é a espada na posição atual.
        int imagens = desde >= 0f ? Math.min(2, e.rastro.tamanho() - 1) : 0;
        double[] d = ArsenalVisualLogica.direcao(giro, incl);
        Vec3 frente = new Vec3(d[0], d[1], d[2]);
        for (int i = imagens; i >= 0; i--) {
            Vec3 onde = i == 0 ? Vec3.ZERO : e.rastro.ponto(i).subtract(aqui);
            if (i == 0) {
                // With saida 1 and escala 1 the streak runs from -0.45 to 0.78 along the aim; at
                // saida 0 both ends move back by 0.55, in step with the body's offset below.
                Vec3 base = frente.scale((-0.45 - 0.55 * (1f - saida)) * escala).add(0, flutua, 0);
                Vec3 ponta = frente.scale((0.78 - 0.55 * (1f - saida)) * escala).add(0, flutua, 0);
                RenderArsenal.risco(pose, buffers, base, ponta, camera, 0.05f * escala, pal[0], 0.55f * saida);
            }
            pose.pushPose();
            pose.translate(onde.x, onde.y, onde.z);
            pose.mulPose(Axis.YP.rotationDegrees(giro));
            pose.mulPose(Axis.XP.rotationDegrees(-incl));
            // Same 0.55 pull-back as the streak, so the body stays inside the portal until saida
            // reaches 1.
            pose.translate(0f, flutua, -0.55f * escala * (1f - saida));
            pose.scale(escala, escala, escala);
            // Only the current sword gets a solid body; ghosts get halo alpha 0.32/i, so 0.32 for
            // i = 1 and 0.16 for i = 2, both times saida.
            float alfaCorpo = i == 0 ? 0.62f * saida : 0f;
            float alfaHalo = (i == 0 ? 0.75f * pulso : 0.32f / i) * saida;
            boolean desenhou = !arma.isEmpty() &&
                    RenderArsenal.espadaFantasma(pose, buffers, arma, COMPRIMENTO, tom,
                            alfaCorpo, pal[1], alfaHalo);
            // Fallback blade when there is no item or the ghost-sword draw reports nothing drawn;
            // the current sword uses saida as its alpha and ghosts use their halo alpha.
            if (!desenhou) RenderArsenal.laminaReserva(pose, buffers, pal[1], pal[0],
                    i == 0 ? saida : alfaHalo);
            pose.popPose();
        }

        super.render(e, yaw, parcial, pose, buffers, luz);
    }

    /**
     * Writes one full-bright, unlit-overlay vertex: colour is split from 0xRRGGBB into bytes,
     * alpha is 0–255, and the normal is fixed pointing up.
     */
    static void vertice(VertexConsumer vc, PoseStack pose, Matrix4f m, float x, float y, float z,
                        float u, float v, int cor, int alfa) {
        vc.addVertex(m, x, y, z).setColor((cor >> 16) & 0xFF, (cor >> 8) & 0xFF,
                        cor & 0xFF, alfa).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose.last(), 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(EspadaEspiritualEntity e) { return RenderArsenal.LAMINA; }
}
