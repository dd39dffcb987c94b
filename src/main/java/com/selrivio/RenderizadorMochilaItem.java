package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Desenha o item da mochila de dragão (mão, inventário, chão, moldura) com o modelo da mochila;
 * cores, brilho do jato, armadura e cansaço vêm do visual gravado no próprio item.
 */
public class RenderizadorMochilaItem extends BlockEntityWithoutLevelRenderer {

    /** Escala do modelo dentro do bloco do item. */
    private static final float ESCALA = 0.8f;

    @Nullable
    private MochilaDragaoModelo mochila;
    @Nullable
    private MochilaDragaoModelo mochilaArmadura;
    /** Reutilizado: o desenho em loop não aloca. */
    private final MochilaDragaoModelo.EstadoMochila estado = new MochilaDragaoModelo.EstadoMochila();

    public RenderizadorMochilaItem() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack s, ItemDisplayContext contexto, PoseStack ps, MultiBufferSource buf,
                             int luz, int overlay) {
        // Os modelos são assados no primeiro desenho, quando as camadas já estão carregadas.
        if (mochila == null || mochilaArmadura == null) {
            EntityModelSet modelos = Minecraft.getInstance().getEntityModels();
            mochila = new MochilaDragaoModelo(modelos.bakeLayer(MochilaDragaoModelo.CAMADA));
            mochilaArmadura = new MochilaDragaoModelo(modelos.bakeLayer(MochilaDragaoModelo.CAMADA_ARMADURA), true);
        }
        ClientLevel nivel = Minecraft.getInstance().level;
        MochilaDragaoModelo.EstadoMochila e = estado;
        e.limpar();
        e.idade = nivel == null ? 0f : nivel.getGameTime() % 24000L;
        e.noite = nivel != null && nivel.isNight();
        e.exausto = MochilaDragaoItem.exausto(s);

        ps.pushPose();
        // Centro do bloco do item; o modelo tem Y para baixo e a bolsa centrada em (0, 6/16, 0.278).
        ps.translate(0.5f, 0.5f, 0.5f);
        ps.mulPose(Axis.YP.rotationDegrees(180f));
        ps.scale(-ESCALA, -ESCALA, ESCALA);
        ps.translate(0f, -6f / 16f, -0.278125f);
        mochila.animar(e);
        mochila.mostrarAlcas(true);
        DragaoTexturas.desenhar(mochila, DragaoTexturas.MOCHILA, ps, buf, luz, overlay,
                MochilaDragaoItem.cores(s), MochilaDragaoItem.jatoPronto(s));
        int armadura = MochilaDragaoItem.armadura(s);
        if (armadura > 0) {
            mochilaArmadura.animar(e);
            mochilaArmadura.mostrarAlcas(true);
            DragaoTexturas.desenharArmadura(mochilaArmadura, DragaoTexturas.ARMADURA_MOCHILA, armadura, ps, buf, luz, overlay);
        }
        ps.popPose();
    }
}
