/*
 * Client screen for the weapons vault menu. It draws a right-aligned status label showing the
 * network state and how many of ArsenalLogica.SLOTS_COFRE display slots are filled. It also shows
 * a multi-line tooltip while the mouse is over the title strip or that label. Both drawing methods
 * read the same menu state (redeDoDono, temRede, posRede, cofre.tipo), so the label and the
 * tooltip pick matching text.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Tela do Cofre de Armas: mostra o estado da REDE e a ocupacao da vitrine, e uma dica explicando o
 * cofre ao passar o mouse sobre o titulo ou o rotulo de estado.
 */
public class CofreArmasScreen extends TelaAstra<CofreArmasMenu> {

    public CofreArmasScreen(CofreArmasMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.imageWidth = 176;
        this.imageHeight = 222;
        // The status label and its hover box both use inventoryLabelY as their y, so changing this
        // moves them too.
        this.inventoryLabelY = 129;
    }

    private boolean espiritual() {
        return menu.cofre.tipo() == CofreArmasBlockEntity.Tipo.ESPADAS;
    }

    /**
     * Status precedence is: the owner's own network first, then any network, otherwise no network.
     */
    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // Estado da rede e quantidade de itens na vitrine, alinhado a direita.
        Component estado = Component.translatable(
                menu.redeDoDono() ? "selrivio.cofre_armas.rede_do_dono"
                        : menu.temRede() ? "selrivio.cofre_armas.rede_ligada"
                        : "selrivio.cofre_armas.sem_rede",
                menu.quantidade(), ArsenalLogica.SLOTS_COFRE);
        int cor = menu.temRede() ? (espiritual() ? -8398593 : -24512) : -6452288;
        // The width is capped at 100, so the right edge always stays at imageWidth - 8. With a
        // long text on this 176-wide screen, x is 176 - 8 - 100 = 68, and textoAjustado fits the
        // text into 100.
        int largura = Math.min(100, font.width(estado));
        TemaAstra.textoAjustado(g, font, estado, imageWidth - 8 - largura, inventoryLabelY, 100, cor, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // The second box starts at imageWidth - 108 with width 100, so it covers the widest label
        // span (68 to 168).
        if (sobre(mx, my, 8, 4, imageWidth - 16, 12)
                || sobre(mx, my, imageWidth - 108, inventoryLabelY - 1, 100, 10)) {
            List<Component> linhas = new ArrayList<>();
            linhas.add(Component.translatable(espiritual()
                    ? "selrivio.cofre_armas.dica_espiritual"
                    : "selrivio.cofre_armas.dica_almas"));
            linhas.add(Component.translatable(
                    menu.redeDoDono() ? "selrivio.cofre_armas.dica_rede_do_dono"
                            : menu.temRede() ? "selrivio.cofre_armas.dica_rede_encostada"
                            : "selrivio.cofre_armas.dica_sem_rede"));
            // Posicao da rede, quando conhecida.
            BlockPos obs = menu.posRede();
            // posRede can be null, and then the position line is left out.
            if (obs != null) {
                linhas.add(Component.translatable("selrivio.cofre_armas.dica_rede_em",
                        obs.getX(), obs.getY(), obs.getZ()));
            }
            linhas.add(Component.translatable("selrivio.cofre_armas.dica_seguranca"));
            linhas.add(Component.translatable("selrivio.cofre_armas.dica_a_mao"));
            linhas.add(Component.translatable(espiritual()
                    ? "selrivio.cofre_armas.dica_gasto_espiritual"
                    : "selrivio.cofre_armas.dica_gasto_almas"));
            linhas.add(Component.translatable("selrivio.cofre_armas.dica_vinculo"));
            TemaAstra.dica(g, font, linhas, mx, my);
        }
    }
}
