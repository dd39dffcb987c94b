/*
 * Draws a projectile entity each frame by picking one visual recipe per projectile type: layered
 * ribbons along the trail, camera-facing sprites, streaks along the velocity, or, for the collapse
 * type, spinning sphere shells and ring quads. All geometry is expressed relative to the entity's
 * interpolated position, which is the pose origin. Branches that rotate or translate wrap their
 * steps in pushPose/popPose, so later draws start again from the unrotated origin. One time value,
 * ticks plus partial tick, drives every spin, scroll and animation frame.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renderiza cada tipo de projétil com coreografia própria (fitas, estrelas girando,
 * hélices espelhadas, colapso com portal), com billboards virados para a câmera.
 *
 * A geometria do movimento mora na entidade (deslocamentoHelice, rastro); este
 * renderer só desenha, com posições relativas à posição interpolada.
 */
public class ProjetilArcanoRenderer extends EntityRenderer<ProjetilArcanoEntity> {

    public ProjetilArcanoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(ProjetilArcanoEntity e, float yaw, float parcial, PoseStack pose,
                       MultiBufferSource buf, int luz) {
        // Whole ticks plus the partial tick keep the animation smooth between ticks; e.g.
        // tickCount 40 and parcial 0.25 give t = 40.25, so the plasma star's angle t * 14 is 563.5
        // degrees.
        float t = e.tickCount + parcial;
        Quaternionf cam = this.entityRenderDispatcher.cameraOrientation();
        // Interpolating between the previous and current tick positions matches where the pose
        // origin lies this frame, so the trail points and the camera vector line up with the drawn
        // entity.
        Vec3 aqui = new Vec3(Mth.lerp(parcial, e.xo, e.getX()),
                Mth.lerp(parcial, e.yo, e.getY()),
                Mth.lerp(parcial, e.zo, e.getZ()));
        // posição da câmera relativa ao projétil, para orientar as fitas.
        Vec3 camera = this.entityRenderDispatcher.camera.getPosition().subtract(aqui);

        // Rastro relativo à posição interpolada atual.
        List<Vec3> pts = e.rastro.relativos(aqui, 7);
        Vec3 vel = e.getDeltaMovement();
        // A squared speed under 1e-6 (speed below 0.001 per tick) falls back to +Z, so normalize
        // is never applied to a near-zero vector and the streaks still get a direction.
        Vec3 dir = vel.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : vel.normalize();

        switch (e.tipo()) {
            case PLASMA -> {
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX);
                // fita larga + fita fina, halo, núcleo e estrela girando.
                RenderArsenal.fita(pose, buf, pts, camera, 0.34f, pal[2], 0.85f, -t * 0.5f);
                // This ribbon uses the same scroll offset as the wider one, so both layers move
                // together.
                RenderArsenal.fita(pose, buf, pts, camera, 0.13f, pal[1], 0.95f, -t * 0.5f);
                RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, 0.8f, 0f, pal[2], 0.55f);
                RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, 0.45f, 0f, pal[1], 0.9f);
                // The star turns 14 degrees per tick.
                RenderArsenal.billboard(pose, buf, RenderArsenal.ESTRELA, cam, 0.5f, t * 14f, pal[0], 1f);
            }
            case JATO -> {
                int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX);
                // rastro de vapor d'água + corte fino e nítido da lâmina d'água.
                RenderArsenal.fita(pose, buf, pts, camera, 0.26f, pal[2], 0.6f, -t * 0.8f);
                // This streak runs from 1.7 blocks behind to 0.30 ahead along the travel
                // direction; the next one is shorter (1.2 behind, 0.25 ahead) and thinner, and is
                // drawn on top.
                RenderArsenal.risco(pose, buf, dir.scale(-1.7), dir.scale(0.30), camera, 0.22f, pal[1], 0.7f);
                RenderArsenal.risco(pose, buf, dir.scale(-1.2), dir.scale(0.25), camera, 0.08f, pal[0], 0.95f);
                RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, 0.42f, 0f, pal[1], 0.8f);
            }
            case HELICE -> {
                // DUAS espirais fogo+água em hélice, fase oposta, + estrela.
                for (int lado = 1; lado >= -1; lado -= 2) {
                    // lado is 1 and then -1, so the loop runs exactly twice: fire colour first,
                    // then water.
                    int cor = lado > 0
                            ? ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX)[1]
                            : ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX)[1];
                    // Scaling the same helix offset by lado puts the two strands on opposite sides
                    // of the path.
                    Vec3 o = e.deslocamentoHelice(vel, t).scale(lado);
                    // The strand starts at the current offset; each later trail point i gets the
                    // helix offset evaluated i ticks earlier, so the ribbon traces where the
                    // strand was.
                    List<Vec3> fio = new java.util.ArrayList<>();
                    fio.add(o);
                    for (int i = 1; i < pts.size(); i++)
                        fio.add(pts.get(i).add(e.deslocamentoHelice(vel, t - i).scale(lado)));
                    RenderArsenal.fita(pose, buf, fio, camera, 0.17f, cor, 0.9f, -t * 0.6f);
                    // Moving the origin to the strand head places the glow and star on the strand;
                    // popPose restores the origin for the second strand and for the centre glow.
                    pose.pushPose();
                    pose.translate(o.x, o.y, o.z);
                    RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, 0.34f, 0f, cor, 0.9f);
                    // Multiplying the angle by lado makes the two stars spin in opposite
                    // directions.
                    RenderArsenal.billboard(pose, buf, RenderArsenal.ESTRELA, cam, 0.24f, t * 10f * lado, 0xFFFFFF, 0.75f);
                    pose.popPose();
                }
                RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, 0.3f, 0f, 0xE8EEF4, 0.45f);
            }
            case COLAPSO -> colapso(e, pose, buf, cam, camera, pts, t);
        }
        // The base renderer runs after the custom drawing, with the pose back at the entity
        // origin.
        super.render(e, yaw, parcial, pose, buf, luz);
    }

    /** O golpe mais teatral: três cascas esféricas girando + dois anéis de runa. */
    private void colapso(ProjetilArcanoEntity e, PoseStack pose, MultiBufferSource buf,
                         Quaternionf cam, Vec3 camera, List<Vec3> pts, float t) {
        // Every collapse size scales from this radius; e.g. a pulse of 1.0 gives shells of radius
        // 1.95, 1.8 and 2.5.
        float raio = 2.5f * ArsenalVisualLogica.pulsoColapso(t);
        int[] pal = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.VAPORIS);
        int fogo = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX)[1];
        int agua = ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX)[1];

        // rastro largo de vapor.
        RenderArsenal.fita(pose, buf, pts, camera, raio * 0.85f, pal[2], 0.35f, -t * 0.3f);
        // halo vaporis bem largo.
        RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, raio * 1.5f, 0f, pal[1], 0.3f);

        // casca de fogo.
        pose.pushPose();
        // The pose applies the fixed 20-degree X tilt to the vertices first, and then the spin
        // about Y, so a tilted shell turns around the vertical axis.
        pose.mulPose(Axis.YP.rotationDegrees(-t * 5f));
        pose.mulPose(Axis.XP.rotationDegrees(20f));
        RenderArsenal.esfera(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.COLAPSO_CASCA)),
                pose.last(), raio * 0.78f, 10, 16, t * 0.02f, t * 0.015f, fogo, 0.38f);
        pose.popPose();

        // casca de água, girando no sentido oposto em outro plano.
        pose.pushPose();
        // This shell spins the opposite way to the fire shell and is tilted about Z instead of X.
        pose.mulPose(Axis.YP.rotationDegrees(t * 6f));
        pose.mulPose(Axis.ZP.rotationDegrees(25f));
        RenderArsenal.esfera(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.COLAPSO_CASCA)),
                pose.last(), raio * 0.72f, 10, 16, -t * 0.02f, -t * 0.012f, agua, 0.38f);
        pose.popPose();

        // casca vaporis externa.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 3f));
        RenderArsenal.esfera(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.COLAPSO_CASCA)),
                pose.last(), raio, 12, 20, t * 0.01f, -t * 0.025f, pal[0], 0.5f);
        pose.popPose();

        // ANEL DE RUNA girando — animado por quadro de UV.
        int q = ArsenalVisualLogica.quadroDoAnel(t);
        // The ring texture is split into 8 vertical frames; frame q selects V from q/8 to (q+1)/8,
        // e.g. q = 3 gives 0.375 to 0.5.
        float v0 = q / 8f, v1 = (q + 1) / 8f;
        pose.pushPose();
        pose.mulPose(Axis.XP.rotationDegrees(70f));
        pose.mulPose(Axis.ZP.rotationDegrees(t * 4f));
        RenderArsenal.quadXY(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.PORTAL_ANEL)),
                pose.last(), raio * 1.3f, 0f, v0, 1f, v1, pal[0], 0.55f);
        pose.popPose();
        pose.pushPose(); // segundo anel em outro plano
        pose.mulPose(Axis.YP.rotationDegrees(60f));
        pose.mulPose(Axis.XP.rotationDegrees(-35f));
        pose.mulPose(Axis.ZP.rotationDegrees(-t * 5f));
        // U runs from 1 to 0 here, the reverse of the first ring, so this ring shows the texture
        // mirrored.
        RenderArsenal.quadXY(buf.getBuffer(RenderArsenal.aditivo(RenderArsenal.PORTAL_ANEL)),
                pose.last(), raio * 1.18f, 1f, v0, 0f, v1, pal[1], 0.45f);
        pose.popPose();

        // núcleo branco + estrela girando.
        RenderArsenal.billboard(pose, buf, RenderArsenal.BRILHO, cam, raio * 0.55f, 0f, 0xFFFFFF, 0.95f);
        // Core and star grow and shrink with the pulsing radius.
        RenderArsenal.billboard(pose, buf, RenderArsenal.ESTRELA, cam, raio * 0.7f, t * 6f, 0xFFFFFF, 0.8f);
    }

    @Override
    public ResourceLocation getTextureLocation(ProjetilArcanoEntity e) {
        // The custom draws choose their own textures, so this value is not used by them.
        return RenderArsenal.BRILHO;
    }

}
