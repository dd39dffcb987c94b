/*
 * Client screen for the advanced funnel menu. Its two buttons send button ids 0 and 1 to the
 * server-side menu and change nothing locally. Their labels, icons and tooltips are rebuilt from
 * the block entity's isWhitelist and modoFiltro fields on every container tick, so they show
 * whatever state comes back from the server.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class FunilAvancadoScreen extends TelaAstra<FunilAvancadoMenu> {
    private BotaoAstra btnLista, btnModo;

    public FunilAvancadoScreen(FunilAvancadoMenu menu, Inventory inv, Component title) { super(menu, inv, title); }

    @Override
    protected void init() {
        super.init();
        // Ids 0 and 1 must match the ids the menu's button handler checks. The empty label is
        // replaced when atualizar runs below.
        btnLista = botao(8, 24, 50, 18, Component.empty(), b -> clicarBotaoMenu(0));
        btnModo = botao(8, 46, 50, 18, Component.empty(), b -> clicarBotaoMenu(1)).comIcone(TemaAstra.IC_FILTRO);
        // This must run after both buttons are assigned, because atualizar dereferences them.
        atualizar();
    }

    private void clicarBotaoMenu(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            // This sends the click to the server, where the menu's button handler runs; the result
            // returns through the block entity fields read in atualizar.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    private void atualizar() {
        // Every choice below branches on this one flag, so the short label, icon and two-line
        // tooltip always agree with each other.
        boolean branca = menu.blockEntity.isWhitelist;
        btnLista.setMessage(Component.translatable(branca ? "selrivio.comum.lista_branca_curto" : "selrivio.comum.lista_negra_curto"));
        btnLista.icone = branca ? 8 : 9;
        btnLista.dica = List.of(Component.translatable(branca ? "selrivio.comum.whitelist" : "selrivio.comum.blacklist"), Component.translatable(branca ? "selrivio.funil_avancado.lista_branca_dica" : "selrivio.funil_avancado.lista_negra_dica").withStyle(ChatFormatting.GRAY));
        btnModo.setMessage(FiltroAstra.nomeCurto(menu.blockEntity.modoFiltro));
        btnModo.dica = List.of(FiltroAstra.descricao(menu.blockEntity.modoFiltro));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        atualizar();
    }

    @Override
    protected void desenharPaineis(GuiGraphics g, int mx, int my) {
        TemaAstra.cavidade(g, leftPos + 59, topPos + 15, 58, 58);
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.funil_avancado.filtro"), 122, 24, imageWidth - 128, -6452288, false);
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.funil_avancado.puxa_de_cima"), 122, 36, imageWidth - 128, -9478258, false);
    }
}
