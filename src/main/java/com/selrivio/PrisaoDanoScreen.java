/*
 * Draws the client screen for the cage menu: fogux and aguix bars, ghost sword icons in empty
 * weapon slots, a mode button and hover tooltips. The mode button's label is re-read from synced
 * data index 2 on every container tick. Clicking the button only sends a ConfigPacket; the screen
 * never changes the mode locally.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PrisaoDanoScreen extends TelaAstra<PrisaoDanoMenu> {

    // Posições e tamanho das barras de energia (esquerda da tela)
    private static final int FOGUX_X = 8, AGUIX_X = 20, BARRA_Y = 18, BARRA_L = 10, BARRA_A = 52;
    /**
     * Scales the bars and tooltips only; nothing shown here limits stored energy to this value.
     */
    private static final int MAX = 10_000;

    /**
     * A single static stack is shared as the ghost icon for all four slots.
     */
    private static final ItemStack FANTASMA = new ItemStack(Items.IRON_SWORD);
    private BotaoAstra btnModo;

    public PrisaoDanoScreen(PrisaoDanoMenu menu, Inventory inv, Component title) { super(menu, inv, title); }

    @Override
    protected void init() {
        super.init();
        // The label is left empty here and filled by atualizar. After a click it only updates once
        // the server's mode value syncs back.
        btnModo = botao(114, 36, 54, 18, Component.empty(), b -> ModMessages.sendToServer(new ConfigPacket(
                menu.blockEntity.getBlockPos(), 2))).comIcone(TemaAstra.IC_ALVO);
        atualizar();
    }

    private void atualizar() {
        // Uses the same mapping as the block entity's filter, so any value other than 0 or 1 shows
        // as everything.
        int modo = menu.data.get(2);
        btnModo.setMessage(Component.translatable(
                modo == 0 ? "selrivio.prisao.modo.monstros" : modo == 1 ? "selrivio.prisao.modo.animais"
                        : "selrivio.prisao.modo.tudo"));
    }

    @Override public void containerTick() { super.containerTick(); atualizar(); }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        var F = TemaAstra.Barra.FOGUX;
        TemaAstra.barra(g, leftPos + FOGUX_X, topPos + BARRA_Y, BARRA_L, BARRA_A, menu.data.get(1), MAX, F);
        var A = TemaAstra.Barra.AGUIX;
        TemaAstra.barra(g, leftPos + AGUIX_X, topPos + BARRA_Y, BARRA_L, BARRA_A, menu.data.get(0), MAX, A);
        // Fantasmas dos 4 slots de armas (só aparecem com o slot vazio)
        int[][] pos = {{71, 26}, {89, 26}, {71, 44}, {89, 44}};
        for (int i = 0; i < 4; i++) {
            if (menu.getSlot(i).getItem().isEmpty())
                TemaAstra.fantasma(g, FANTASMA, leftPos + pos[i][0], topPos + pos[i][1]);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        TemaAstra.textoCentrado(g, font, Component.translatable("selrivio.prisao_dano.alvo"), 141, 25, -6452288);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // Only one tooltip is shown, checked in order: fogux bar, aguix bar, empty weapon slot,
        // then mode button.
        if (sobre(mx, my, FOGUX_X, BARRA_Y, BARRA_L, BARRA_A))
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, menu.data.get(1), MAX)), mx, my);
        else if (sobre(mx, my, AGUIX_X, BARRA_Y, BARRA_L, BARRA_A))
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, menu.data.get(0), MAX)), mx, my);
        else if (hoveredSlot != null && hoveredSlot.index < 4 && !hoveredSlot.hasItem())
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.prisao_dano.slot_dica")), mx, my);
        else if (btnModo.isHovered())
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.prisao_dano.modo_dica")), mx, my);
    }
}
