/*
 * Draws the copier's window: two energy bars, an arrow that fills toward the next copy, a
 * countdown line and a grid of upgrade stars, all read from the entity fields that the menu's data
 * slots keep in sync. Tooltips test the same offsets the bars and the arrow are drawn at, plus the
 * star area. The arrow, countdown and tooltip all measure progress against tickDelay() and cap the
 * counter at it.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DuplicadorBlocosScreen extends TelaAstra<DuplicadorBlocosMenu> {

    // Barras de energia (fogux + aguix), no topo.
    private static final int FOGUX_X = 8, AGUIX_X = 20, BARRA_Y = 18, BARRA_L = 10, BARRA_A = 52;

    // Seta molde -> cópia, e a legenda abaixo com o tempo até a próxima cópia.
    private static final int SETA_X = 74, SETA_Y = 35;
    /**
     * Line for the countdown text, placed below the slots at y 35.
     */
    private static final int LINHA_Y = 58;

    // Preview do molde vazio, só pra mostrar o que o slot aceita.
    private static final ItemStack FANTASMA = new ItemStack(Items.IRON_ORE);

    public DuplicadorBlocosScreen(DuplicadorBlocosMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        // With a height of 166, the inventory label sits at y 72, 12 px above the first player row
        // at 84.
        this.imageHeight = 166;
        // rótulo do inventário logo acima dos slots do jogador.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected int estiloSlot(Slot slot) { return slot.index == 1 ? TemaAstra.SLOT_SAIDA : TemaAstra.SLOT_NORMAL; }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        DuplicadorBlocosBlockEntity forja = menu.blockEntity;

        // Barras de energia -> uma por tipo.
        TemaAstra.barra(g, leftPos + FOGUX_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
                forja.foguxArmazenado, forja.MAX_ENERGIA, TemaAstra.Barra.FOGUX);
        // Both bars share the one MAX_ENERGIA scale.
        TemaAstra.barra(g, leftPos + AGUIX_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
                forja.aguixArmazenado, forja.MAX_ENERGIA, TemaAstra.Barra.AGUIX);

        // Molde vazio -> miragem de ferro pra deixar claro o que vai aqui.
        if (menu.getSlot(0).getItem().isEmpty())
            TemaAstra.fantasma(g, FANTASMA, leftPos + 50, topPos + 35);

        // Seta ->: acende conforme o progresso até a próxima cópia.
        int total = forja.tickDelay();
        // Fraction of the current delay that is done, capped at 1: 3000 ticks of a 6000-tick delay
        // give 0.5.
        float progresso = total > 0 ? Math.min(forja.tickCounter, total) / (float) total : 0F;
        TemaAstra.seta(g, leftPos + SETA_X, topPos + SETA_Y, progresso);

        // Ícones do canto -> as melhorias aplicadas.
        for (int i = 0; i < DuplicadorBlocosBlockEntity.NIVEL_MAXIMO; i++) {
            // Draws NIVEL_MAXIMO stars in a two-column grid 11 px apart, e.g. star 3 lands at
            // (157, 37); stars below the current level are lit and the rest are dimmed.
            int sx = leftPos + 146 + (i % 2) * 11;
            int sy = topPos + 26 + (i / 2) * 11;
            if (i < forja.nivelMelhoria) TemaAstra.icone(g, TemaAstra.IC_ESTRELA, sx, sy);
            else TemaAstra.iconeApagado(g, TemaAstra.IC_ESTRELA, sx, sy);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        DuplicadorBlocosBlockEntity forja = menu.blockEntity;

        // Títulos dos slots.
        TemaAstra.textoCentrado(g, this.font, Component.translatable("selrivio.duplicador_blocos.molde"),
                58, 23, -6452288);
        TemaAstra.textoCentrado(g, this.font, Component.translatable("selrivio.duplicador_blocos.saida"),
                123, 20, -6452288);

        // Legenda -> tempo que falta para a próxima cópia, embaixo da caixa.
        int total = forja.tickDelay();
        // Capping the counter keeps the remaining time from going negative; at level 0 with 2000
        // ticks done, it passes 10000 ticks to tempo.
        int feito = Math.min(forja.tickCounter, total);
        Component linha = Component.translatable("selrivio.duplicador_blocos.falta",
                MelhoriaForjaItem.tempo(total - feito));
        TemaAstra.textoAjustado(g, this.font, linha, 34, LINHA_Y, imageWidth - 42, -6452288, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        DuplicadorBlocosBlockEntity forja = menu.blockEntity;

        // The arrow area (24×17) and the 24×24 star area share one detailed tooltip; the checks
        // run in order, so only the first match shows.
        if (sobre(mx, my, FOGUX_X, BARRA_Y, BARRA_L, BARRA_A))
            TemaAstra.dica(g, this.font, List.of(
                TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, forja.foguxArmazenado, forja.MAX_ENERGIA)), mx, my);
        else if (sobre(mx, my, AGUIX_X, BARRA_Y, BARRA_L, BARRA_A))
            TemaAstra.dica(g, this.font, List.of(
                TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, forja.aguixArmazenado, forja.MAX_ENERGIA)), mx, my);
        else if (sobre(mx, my, SETA_X, SETA_Y, 24, 17)
                || sobre(mx, my, 144, 24, 24, 24)) {
            // Same capped arithmetic as the countdown line, so the tooltip and the label always
            // agree.
            int total = forja.tickDelay();
            int feito = Math.min(forja.tickCounter, total);
            List<Component> linhas = new ArrayList<>();
            linhas.add(Component.translatable("selrivio.duplicador_blocos.nivel",
                    forja.nivelMelhoria, DuplicadorBlocosBlockEntity.NIVEL_MAXIMO));
            linhas.add(Component.translatable("selrivio.duplicador_blocos.tempo_por_copia",
                    MelhoriaForjaItem.tempo(total)));
            linhas.add(Component.translatable("selrivio.duplicador_blocos.falta",
                    MelhoriaForjaItem.tempo(total - feito)));
            // The upgrade hint is added only while another level can still be applied.
            if (forja.nivelMelhoria < DuplicadorBlocosBlockEntity.NIVEL_MAXIMO) {
                linhas.add(Component.translatable("selrivio.duplicador_blocos.dica_melhoria")
                        .withStyle(ChatFormatting.GRAY));
            }
            TemaAstra.dica(g, this.font, linhas, mx, my);
        }
        else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem())
            TemaAstra.dica(g, this.font, List.of(
                Component.translatable("selrivio.duplicador_blocos.molde_dica")), mx, my);
    }
}
