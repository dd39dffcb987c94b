/*
 * Lava generator screen. It draws the aguix bar, the lava tank gauge and an arrow, with number
 * labels beside the tank and tooltips over each. All values come from the menu's block entity,
 * which the menu's data slots keep current on the client. The arrow is lit only when podeTrabalhar
 * predicts that the server conversion would run.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GeradorLavaScreen extends TelaAstra<GeradorLavaMenu> {

    private static final int BARRA_X = 9, BARRA_Y = 18, BARRA_L = 12, BARRA_A = 52;
    private static final int TANQUE_X = 104, TANQUE_L = 22;
    private static final int SETA_X = 74, SETA_Y = 35;
    /**
     * This must match the 8000 mB size of tanqueLava, because the client receives only the amount,
     * not the capacity.
     */
    private static final int CAPACIDADE = 8000;

    private static final ItemStack FANTASMA = new ItemStack(Items.NETHERRACK);

    public GeradorLavaScreen(GeradorLavaMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = imageHeight - 94;
    }

    private boolean podeTrabalhar() {
        GeradorLavaBlockEntity be = menu.blockEntity;
        
        // Cálculo em tempo real para a seta lateral reagir fluidamente
        ItemStack c = be.inventario.getStackInSlot(0);
        // These are the same thresholds as the server tick: at least 16 netherrack or one magma
        // block, 4000 aguix and 1000 mB free. For example, 3000 aguix keeps the arrow off even
        // with a full fuel slot.
        boolean combustivel = (c.is(Items.NETHERRACK) && c.getCount() >= 16) || c.is(Items.MAGMA_BLOCK);

        return combustivel
                && be.aguixArmazenado >= 4000
                && CAPACIDADE - be.lavaSincronizada >= 1000;
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        GeradorLavaBlockEntity be = menu.blockEntity;
        
        TemaAstra.barra(g, leftPos + BARRA_X, topPos + BARRA_Y, BARRA_L, BARRA_A, be.aguixArmazenado, be.MAX_AGUIX, TemaAstra.Barra.AGUIX);
        TemaAstra.barra(g, leftPos + TANQUE_X, topPos + BARRA_Y, TANQUE_L, BARRA_A, be.lavaSincronizada, CAPACIDADE, TemaAstra.Barra.LAVA);
        
        // The fuel hint appears only while slot 0 is empty.
        if (menu.getSlot(0).getItem().isEmpty()) TemaAstra.fantasma(g, FANTASMA, leftPos + 50, topPos + 35);

        // The arrow shows all or nothing: 1f when work is possible and 0f otherwise, not a
        // progress fraction.
        TemaAstra.seta(g, leftPos + SETA_X, topPos + SETA_Y, podeTrabalhar() ? 1f : 0f);
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        GeradorLavaBlockEntity be = menu.blockEntity;
        // The labels start 5 pixels right of the tank, and each width leaves 7 pixels before the
        // right edge of the panel.
        int x = TANQUE_X + TANQUE_L + 5;

        TemaAstra.icone(g, TemaAstra.IC_LAVA, x, BARRA_Y + 4);
        TemaAstra.textoAjustado(g, font, Component.literal(TemaAstra.numero(be.lavaSincronizada)), x, BARRA_Y + 16, imageWidth - x - 7, -30178, false);
        // The capacity shown here is fixed at 8000, the same value as CAPACIDADE.
        TemaAstra.textoAjustado(g, font, Component.literal("/ " + TemaAstra.numero(8000L)), x, BARRA_Y + 26, imageWidth - x - 7, -6452288, false);
        TemaAstra.texto(g, font, Component.literal("mB"), x, BARRA_Y + 36, -9478258);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        GeradorLavaBlockEntity be = menu.blockEntity;

        // The hover areas reuse the bars' relative rectangles, so each tooltip matches its bar;
        // the arrow's area is 24 by 17.
        if (sobre(mx, my, BARRA_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, be.aguixArmazenado, be.MAX_AGUIX)), mx, my);
        } else if (sobre(mx, my, TANQUE_X, BARRA_Y, TANQUE_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(
                    TemaAstra.dicaBarra(TemaAstra.Barra.LAVA, be.lavaSincronizada, CAPACIDADE),
                    Component.translatable("selrivio.gerador_lava.saida_dica").withStyle(ChatFormatting.GRAY)
            ), mx, my);
        } else if (sobre(mx, my, SETA_X, SETA_Y, 24, 17)) {
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.gerador_lava.receita_dica")), mx, my);
        }
    }
}
