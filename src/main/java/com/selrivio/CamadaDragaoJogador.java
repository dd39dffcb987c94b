package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Desenha o dragao do jogador, como mochila nas costas ou pousado no ombro,
 * a partir da mochila vestida ({@link Dragoes#mochilaVestida}) ou do visual
 * do cliente ({@link EfeitosDragaoCliente}).
 */
public class CamadaDragaoJogador
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** escala do dragao no ombro */
    public static final float ESCALA_OMBRO = 0.42f;

    private final DragaoModelo dragao;
    private final DragaoModelo dragaoArmadura;
    private final MochilaDragaoModelo mochila;
    private final MochilaDragaoModelo mochilaArmadura;
    /** reutilizados — render em loop nao aloca */
    private final MochilaDragaoModelo.EstadoMochila estadoMochila = new MochilaDragaoModelo.EstadoMochila();
    private final EstadoOmbro estadoOmbro = new EstadoOmbro();
    /**
     * Path layout: 0 to 2 offset, 3 base scale, 4 vertical stretch, 5 horizontal stretch, 6 extra
     * X rotation in radians.
     */
    private final float[] caminho = new float[7];
    private final float[] olhar = new float[2];

    public CamadaDragaoJogador(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> pai,
                               EntityModelSet modelos) {
        super(pai);
        dragao = new DragaoModelo(modelos.bakeLayer(DragaoModelo.CAMADA));
        dragaoArmadura = new DragaoModelo(modelos.bakeLayer(DragaoModelo.CAMADA_ARMADURA), true);
        mochila = new MochilaDragaoModelo(modelos.bakeLayer(MochilaDragaoModelo.CAMADA));
        mochilaArmadura = new MochilaDragaoModelo(modelos.bakeLayer(MochilaDragaoModelo.CAMADA_ARMADURA), true);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buf, int luz,
                       AbstractClientPlayer p, float pos, float vel, float parcial,
                       float idade, float yaw, float pitch) {
        if (p.isInvisible()) return;

        Dragoes.Mochila m = Dragoes.mochilaVestida(p);
        EfeitosDragaoCliente.Visual v = EfeitosDragaoCliente.visual(p);
        // stack da mochila vestida ou, sem ela, o ultimo guardado no visual
        ItemStack s;
        // A worn backpack wins; otherwise the visual's last stack is used only while a form is
        // set, and with neither, nothing draws.
        if (m != null) s = m.stack();
        else if (v != null && v.desenho() != -1 && !v.ultimoStack.isEmpty()) s = v.ultimoStack;
        else return;
        // A dragon flagged as hidden for this tick is skipped even though it is worn.
        if (ChegadasDragao.escondida(p.getId(), p.level().getGameTime())) return;
        int[] cores = MochilaDragaoItem.cores(s);
        int armadura = MochilaDragaoItem.armadura(s);
        // forma: 1 = no ombro, 0 = mochila nas costas
        int forma = (v != null && v.desenho() != -1) ? v.desenho()
                : MochilaDragaoItem.noOmbro(s) ? 1 : 0;

        ps.pushPose();
        // segue o corpo do modelo do jogador
        ((PlayerModel<?>) getParentModel()).body.translateAndRotate(ps);

        // a outra forma so aparece junto quando o visual pede
        if (forma == 1) {
            // The backpack is drawn inside its own push and pop, so its offsets do not shift the
            // shoulder dragon drawn next.
            if (v != null && v.mochilaJunto(parcial)) {
                ps.pushPose();
                desenharMochila(ps, buf, luz, p, v, s, cores, armadura, pos, vel, parcial, idade);
                ps.popPose();
            }
            desenharOmbro(ps, buf, luz, p, v, cores, armadura, parcial, idade, yaw, pitch);
        } else {
            ps.pushPose();
            desenharMochila(ps, buf, luz, p, v, s, cores, armadura, pos, vel, parcial, idade);
            ps.popPose();
            if (v != null && v.ombroJunto(parcial))
                desenharOmbro(ps, buf, luz, p, v, cores, armadura, parcial, idade, yaw, pitch);
        }

        ps.popPose();
    }

    /** Dragao pousado no ombro: caminho do visual (ou pose fixa), olhar ocioso
     *  ou forcado, e a pose viva do modelo. */
    private void desenharOmbro(PoseStack ps, MultiBufferSource buf, int luz,
                               AbstractClientPlayer p, EfeitosDragaoCliente.Visual v, int[] cores, int armadura,
                               float parcial, float idade, float yaw, float pitch) {
        float[] c = caminho;
        if (v != null) v.caminhoOmbro(parcial, c);
        else {     // sem visual: pose fixa no ombro
            // Values in sixteenths of a block, which is one model pixel.
            c[0] = 6f / 16f; c[1] = -0.05f / 16f; c[2] = 0.4f / 16f;
            c[3] = ESCALA_OMBRO; c[4] = c[5] = 1f;
            c[6] = 0f;
        }
        ps.translate(c[0], c[1], c[2]);
        // agachado: acompanha o deslocamento do corpo
        float agacha = (v != null) ? v.agachar(parcial) : (p.isCrouching() ? 1f : 0f);
        // The small threshold skips the translate when the crouch blend is nearly zero.
        if (agacha > 0.001f) ps.translate(1.5f / 16f * agacha, 0f, 1f / 16f * agacha);
        // desfaz a maior parte da inclinacao do corpo
        float inclinaDono = ((PlayerModel<?>) getParentModel()).body.xRot;
        // Counters 90% of the body tilt, so the dragon stays almost level while the player leans.
        if (inclinaDono != 0f) ps.mulPose(Axis.XP.rotation(-inclinaDono * 0.9f));
        if (c[6] != 0f) ps.mulPose(Axis.XP.rotation(c[6])); // rotacao extra do caminho
        // Y takes the vertical stretch and X and Z take the horizontal one, all times the base
        // scale.
        ps.scale(c[3] * c[5], c[3] * c[4], c[3] * c[5]);
        EstadoOmbro e = estadoOmbro;
        e.limpar();
        e.idade = idade;
        // olhar ocioso: senoides lentas mais um pouco do olhar do dono
        float olharYaw = Mth.sin(idade * 0.031f) * 32f
                + Mth.sin(idade * 0.013f + 1.3f) * 22f
                + yaw * 0.35f;
        float olharPitch = Mth.sin(idade * 0.023f) * 10f + pitch * 0.3f;
        if (v != null) {
            // olhar forcado pelo visual, misturado pelo peso w
            float w = v.olharForcado(p, parcial, olhar);
            // A weight of 1 uses the forced gaze fully; 0 or less keeps the idle gaze.
            if (w > 0f) {
                olharYaw = Mth.lerp(w, olharYaw, olhar[0]);
                olharPitch = Mth.lerp(w, olharPitch, olhar[1]);
            }
        }
        // acima de 24 graus o giro e amortecido e a cabeca abaixa um pouco
        if (olharYaw > 24f) {
            // Yaw past 24 degrees moves at 30%, e.g. 44 becomes 30, and pitch drops by 8, up to a
            // limit of 10.
            float sobra = olharYaw - 24f;
            olharYaw = 24f + sobra * 0.3f;
            olharPitch += Math.min(10f, sobra * 0.4f);
        }
        // Model space has its origin 1.5 blocks above the feet, and this shift offsets that.
        ps.translate(0f, -1.5f, 0f);
        e.olharYaw = olharYaw;
        e.olharPitch = olharPitch;
        // Seeding by entity id gives each player's dragon its own animation phase.
        e.semente = p.getId();
        e.atacar = p.getAttackAnim(parcial);
        if (v != null) v.preencher(e, parcial);
        dragao.poseOmbroViva(e);
        DragaoTexturas.desenhar(dragao, DragaoTexturas.DRAGAO, ps, buf, luz, OverlayTexture.NO_OVERLAY, cores, true);
        if (armadura > 0) {
            // The armour model needs the same live pose so it lines up over the dragon.
            dragaoArmadura.poseOmbroViva(e);
            DragaoTexturas.desenharArmadura(dragaoArmadura, DragaoTexturas.ARMADURA_DRAGAO, armadura, ps, buf, luz, OverlayTexture.NO_OVERLAY);
        }
    }

    private void desenharMochila(PoseStack ps, MultiBufferSource buf, int luz,
                                 AbstractClientPlayer p, EfeitosDragaoCliente.Visual v, ItemStack s, int[] cores,
                                 int armadura, float pos, float vel, float parcial, float idade) {
        // outra peca no peito: afasta a mochila das costas
        ItemStack peito = p.getItemBySlot(EquipmentSlot.CHEST);
        // 2.2/32 of a block clears the chest armour; a backpack item in that slot is the backpack
        // itself, so it gets no shift.
        if (!peito.isEmpty() && !(peito.getItem() instanceof MochilaDragaoItem))
            ps.translate(0f, 0f, 2.2f / 32f);
        MochilaDragaoModelo.EstadoMochila e = estadoMochila;
        e.limpar();
        e.idade = idade;
        e.exausto = MochilaDragaoItem.exausto(s);
        e.noite = p.level().isNight();
        e.passo = pos;
        e.velPasso = vel;
        if (v != null) v.preencher(e, parcial);
        mochila.animar(e);
        mochila.mostrarAlcas(true);
        DragaoTexturas.desenhar(mochila, DragaoTexturas.MOCHILA, ps, buf, luz, OverlayTexture.NO_OVERLAY, cores, MochilaDragaoItem.jatoPronto(s));
        if (armadura > 0) {
            mochilaArmadura.animar(e);
            mochilaArmadura.mostrarAlcas(true);
            DragaoTexturas.desenharArmadura(mochilaArmadura, DragaoTexturas.ARMADURA_MOCHILA, armadura, ps, buf, luz, OverlayTexture.NO_OVERLAY);
        }
    }

}
