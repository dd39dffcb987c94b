/*
 * Draws the companion dragon as a mob with a 0.42 shadow radius. The main model is drawn with the
 * first texture of the dragon set. Four layers are then stacked in order: colour masks, glowing
 * eyes, per-metal armour on a second model, and the item in the mouth. The masks tint the same
 * geometry, so no texture exists per colour combination. scale shrinks the model to 0.7 and
 * multiplies in a per-axis landing squash and a "ball" deformation that depends on state and time
 * in it. Each layer returns early when the entity is invisible.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renderiza o dragão: textura base com máscaras coloridas, olhos luminosos,
 * armadura por metal e o item que leva na boca.
 */
public class DragaoRenderer extends MobRenderer<DragaoCompanheiroEntity, DragaoModelo> {

    /**
     * Uniform factor applied on every axis in scale before the deformations, so the dragon draws
     * at 70% of its modelled size.
     */
    public static final float ESCALA = 0.7f;

    public DragaoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DragaoModelo(ctx.bakeLayer(DragaoModelo.CAMADA)), 0.42f);
        addLayer(new Cores(this));
        addLayer(new Olhos(this));
        // The armour gets its own model instance, baked from the armour layer with the extra true
        // flag, so posing it never disturbs the main model; Armadura copies the pose into it every
        // frame.
        addLayer(new Armadura(this, new DragaoModelo(ctx.bakeLayer(DragaoModelo.CAMADA_ARMADURA), true)));
        addLayer(new ItemNaBoca(this, ctx.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(DragaoCompanheiroEntity e) {
        return DragaoTexturas.DRAGAO[0];
    }

    /**
     * Scratch output array reused on every scale call and shared by all dragons this renderer
     * draws; escalaPouso fills x, y, z factors that are read at once, so its contents only mean
     * something within one call.
     */
    private final float[] pouso = new float[3];

    @Override
    protected void scale(DragaoCompanheiroEntity e, PoseStack ps, float parcial) {
        // Deformação do pouso, por eixo, calculada pela animação.
        e.anim.escalaPouso(parcial, pouso);
        // Deformação de "bola" conforme o estado e o tempo nele.
        float bola = DragaoModelo.kBola(e.estado(), e.ticksNoEstado(parcial));
        // With bola = 0 each axis is just 0.7 times its landing factor; with bola = 1 the factors
        // become 0.7·0.88 on x, 0.7·1.05 on y and 0.7·0.62 on z, so the body shortens most along z
        // and grows slightly taller.
        ps.scale(ESCALA * pouso[0] * (1f - 0.12f * bola),
                 ESCALA * pouso[1] * (1f + 0.05f * bola),
                 ESCALA * pouso[2] * (1f - 0.38f * bola));
    }

    /** Máscaras coloridas por cima da textura base — sem criar textura para cada combinação. */
    static class Cores extends RenderLayer<DragaoCompanheiroEntity, DragaoModelo> {
        Cores(RenderLayerParent<DragaoCompanheiroEntity, DragaoModelo> pai) { super(pai); }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, int luz,
                           DragaoCompanheiroEntity e, float pos, float vel,
                           float parcial, float idade, float yaw, float pitch) {
            if (e.isInvisible()) return;
            // Order matters: scales, belly and details line up with masks 1, 2 and 3 of the
            // texture set, which desenharCores tints with cores[0..2].
            int[] cores = {e.corEscamas(), e.corBarriga(), e.corDetalhes()};
            // Uses the same hurt overlay as the base pass, so the masks take the red damage tint
            // together with the body.
            DragaoTexturas.desenharCores(getParentModel(), DragaoTexturas.DRAGAO, ps, buf, luz,
                    LivingEntityRenderer.getOverlayCoords(e, 0f), cores);
        }
    }

    /** Olhos luminosos. Fechados, não há brilho. */
    static class Olhos extends RenderLayer<DragaoCompanheiroEntity, DragaoModelo> {
        Olhos(RenderLayerParent<DragaoCompanheiroEntity, DragaoModelo> pai) { super(pai); }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, int luz,
                           DragaoCompanheiroEntity e, float pos, float vel,
                           float parcial, float idade, float yaw, float pitch) {
            // Reads eye state from the parent model, not the entity, so the glow follows whatever
            // pose the model currently holds.
            if (e.isInvisible() || getParentModel().olhosFechados()) return;
            // The glow pass ignores luz and uses full brightness with no overlay, so the eyes stay
            // lit in darkness and never redden when hurt.
            DragaoTexturas.desenharBrilho(getParentModel(), DragaoTexturas.DRAGAO, ps, buf);
        }
    }

    static class Armadura extends RenderLayer<DragaoCompanheiroEntity, DragaoModelo> {
        private final DragaoModelo modelo;

        Armadura(RenderLayerParent<DragaoCompanheiroEntity, DragaoModelo> pai, DragaoModelo modelo) {
            super(pai);
            this.modelo = modelo;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, int luz, DragaoCompanheiroEntity e,
                           float pos, float vel, float parcial, float idade, float yaw, float pitch) {
            int nivel = e.nivelArmadura();
            // Levels above the number of metals are also dropped later, because desenharArmadura
            // gets null from armadura and draws nothing.
            if (nivel <= 0 || e.isInvisible()) return;

            // Copia a pose do dragão para o modelo da armadura, que segue as mesmas animações.
            getParentModel().copyPropertiesTo(modelo);
            // After copying the pose, the armour model is prepared and animated with the same
            // inputs as the dragon, in the usual prepare-then-setup order, so its parts move in
            // step with the body.
            modelo.prepareMobModel(e, pos, vel, parcial);
            modelo.setupAnim(e, pos, vel, idade, yaw, pitch);

            // The level selects the texture as nivel − 1 in the order of METAIS; for example,
            // level 3 draws the diamond armour.
            DragaoTexturas.desenharArmadura(modelo, DragaoTexturas.ARMADURA_DRAGAO, nivel, ps, buf, luz,
                    LivingEntityRenderer.getOverlayCoords(e, 0f));
        }
    }

    /** Mostra o item que o dragão leva na boca. */
    static class ItemNaBoca extends RenderLayer<DragaoCompanheiroEntity, DragaoModelo> {
        private final ItemInHandRenderer itens;

        ItemNaBoca(RenderLayerParent<DragaoCompanheiroEntity, DragaoModelo> pai, ItemInHandRenderer itens) {
            super(pai);
            this.itens = itens;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, int luz, DragaoCompanheiroEntity e,
                           float pos, float vel, float parcial, float idade, float yaw, float pitch) {
            ItemStack s = e.boca();
            if (s.isEmpty() || e.isInvisible()) return;

            // Items whose model is 3D in the GUI, typically blocks, get a different offset, tilt
            // and size from flat items below.
            boolean bloco = Minecraft.getInstance().getItemRenderer().getModel(s, e.level(), e, 0).isGui3d();

            // Ao comer: o item encolhe entre os ticks 3 e 12 do gesto e some a partir de 13.5.
            float come = 1f;
            GestoDragao g = e.gesto();
            if (g == GestoDragao.COMER_FOGO || g == GestoDragao.COMER_GELO) {
                // Progress is a fraction of the gesture; multiplying by its duration gives ticks,
                // e.g. 0.5 of a 20-tick gesture is tick 10.
                float tg = e.progressoGesto(parcial) * g.duracao;
                // From tick 13.5 on the item is treated as eaten and is not drawn at all.
                if (tg >= 13.5f) return;
                // If suave rises from 0 to 1 between ticks 3 and 12, come goes from 1 down to
                // 0.25, so the item ends at a quarter of its size before vanishing.
                come = 1f - 0.75f * TransicaoDragao.suave(3f, 12f, tg);
            }

            // Push and pop bracket the mouth transform so it does not leak into later layers.
            ps.pushPose();
            getParentModel().transformarBoca(ps);
            // Half a turn about Z flips the mouth frame; the offsets and rotations below are
            // expressed in this flipped frame.
            ps.mulPose(Axis.ZP.rotationDegrees(180));

            if (bloco) {
                ps.translate(0f, 0.028125f, -0.15f);
                ps.mulPose(Axis.YP.rotationDegrees(25));
                ps.mulPose(Axis.XP.rotationDegrees(-12));
                // Blocks draw at 0.16 scale and flat items at 0.22, both shrunk by come; a fully
                // eaten block is 0.16 × 0.25 = 0.04.
                ps.scale(0.16f * come, 0.16f * come, 0.16f * come);
            } else {
                ps.translate(0f, 0.01875f, -0.125f);
                ps.mulPose(Axis.YP.rotationDegrees(90));
                ps.mulPose(Axis.ZP.rotationDegrees(-20));
                ps.scale(0.22f * come, 0.22f * come, 0.22f * come);
            }

            // NONE context with no left-hand flag: the placement comes only from the pose stack
            // built above.
            itens.renderItem(e, s, ItemDisplayContext.NONE, false, ps, buf, luz);
            ps.popPose();
        }
    }
}
