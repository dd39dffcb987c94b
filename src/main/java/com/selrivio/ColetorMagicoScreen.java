/*
 * Draws the collector's screen around the menu: a filter panel hangs left of the 176-pixel
 * background and a settings panel sits to its right. Each button's click only sends a ConfigPacket
 * with the block position and an action number. atualizar rebuilds button text, icons and tooltips
 * from the block entity's fields in init and on every container tick, so they follow values the
 * server syncs back through the menu's data slots. The background pass greys out locked grid slots
 * and draws the FOGUX bar and the upgrade stars.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ColetorMagicoScreen extends TelaAstra<ColetorMagicoMenu> {

    // === Layout do Coletor Mágico ================
    // Coluna esquerda: painel de filtro (grade 3x3 + botões Lista Branca/Negra e
    // modo de filtro), suspenso à esquerda da máquina. Coluna direita: painel de
    // configurações (área, velocidade, barra de FOGUX e melhorias).
    private static final int ESQ_X = -70, ESQ_L = 74;
    /**
     * The left panel spans x −70 to 4 from the GUI corner and the right panel spans 172 to 262,
     * both past the 176-pixel background; each is 124 tall starting at y 2.
     */
    private static final int DIR_X = 172, DIR_L = 90;
    private static final int LAT_Y = 2, LAT_A = 124; // alinhados aos slots

    /**
     * The FOGUX bar lies inside the right panel (x 180–256); the buttons, labels and tooltip areas
     * are placed relative to BARRA_X and BARRA_L.
     */
    private static final int BARRA_X = 180, BARRA_Y = 70, BARRA_L = 76, BARRA_A = 9;

    private BotaoAstra btnArea;
    private BotaoAstra btnTick;
    private BotaoAstra btnLista;
    private BotaoAstra btnModoFiltro;

    public ColetorMagicoScreen(ColetorMagicoMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        // A height of 222 fits six grid rows; the inventory label then lands at y 128, just above
        // the player slots at y 140.
        this.imageHeight = 222;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the screen is resized, so the extra areas are cleared before they
        // are re-added.
        areasExtra.clear();
        areaExtra(ESQ_X, LAT_Y, ESQ_L, LAT_A);
        areaExtra(DIR_X, LAT_Y, DIR_L, LAT_A);

        // Labels start empty because atualizar fills them right after. The action numbers are 0
        // for area, 1 for delay, 2 for the list mode and 3 for the filter mode.
        btnArea = botao(BARRA_X, 18, BARRA_L, 18, Component.empty(),
                b -> ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 0)))
                .comIcone(TemaAstra.IC_AREA).comDica(Component.translatable("selrivio.coletor_magico.area_dica"));
        btnTick = botao(BARRA_X, 39, BARRA_L, 18, Component.empty(),
                b -> ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 1)))
                .comIcone(TemaAstra.IC_RELOGIO).comDica(Component.translatable("selrivio.coletor_magico.atraso_dica"));

        btnLista = botao(ESQ_X + 6, 78, 62, 18, Component.empty(),
                b -> ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 2)));
        btnModoFiltro = botao(ESQ_X + 6, 99, 62, 18, Component.empty(),
                b -> ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 3)))
                .comIcone(TemaAstra.IC_FILTRO);
        atualizar();
    }

    private void atualizar() {
        int raio = menu.blockEntity.areaRadius;
        // A radius of 1 shows 3x3x3 and 2 shows 5x5x5; any other value, including 0 or 3, shows
        // 7x7x7.
        String textoArea = raio==1?"3x3x3":raio==2?"5x5x5":"7x7x7";
        btnArea.setMessage(Component.literal(textoArea));
        btnTick.setMessage(Component.translatable("selrivio.coletor_magico.s_ticks", menu.blockEntity.tickDelay));
        boolean branca = menu.blockEntity.isWhitelist;
        btnLista.setMessage(Component.translatable(branca?"selrivio.comum.lista_branca_curto":"selrivio.comum.lista_negra_curto"));
        // The icon and tooltip switch together with the whitelist flag.
        btnLista.icone = branca ? 8 : 9;
        btnLista.dica = List.of(Component.translatable(branca?"selrivio.comum.whitelist":"selrivio.comum.blacklist"));
        btnModoFiltro.setMessage(FiltroAstra.nomeCurto(menu.blockEntity.modoFiltro));
        btnModoFiltro.dica = List.of(FiltroAstra.descricao(menu.blockEntity.modoFiltro));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        atualizar();
    }

    @Override
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {
        // Painéis laterais: filtro (esquerda) e configurações (direita).
        TemaAstra.painelLateral(g, leftPos + ESQ_X, topPos + LAT_Y, ESQ_L, LAT_A);
        TemaAstra.painelLateral(g, leftPos + DIR_X, topPos + LAT_Y, DIR_L, LAT_A);
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        // Slots fora da melhoria atual ficam escuros (indisponíveis).
        for (int i = 0; i < 54; i++) {
            // These first 54 menu slots are the grid. Their isActive applies the menu's 27 + 9 ×
            // level rule, so the darkened cells match exactly what shift-click cannot fill.
            var s = menu.getSlot(i);
            if (!s.isActive()) TemaAstra.slot(g, leftPos + s.x, topPos + s.y, TemaAstra.SLOT_BLOQUEADO);
        }

        // The bar fills by foguxArmazenado out of MAX_FOGUX.
        TemaAstra.barra(g, leftPos + BARRA_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
                menu.blockEntity.foguxArmazenado, menu.blockEntity.MAX_FOGUX, TemaAstra.Barra.FOGUX);

        // indicadores de melhoria (3 estrelas)
        for (int i = 0; i < 3; i++) {
            // The stars sit 11 pixels apart at y 96; at level 2 the first two are lit and the
            // third is dimmed.
            int sx = leftPos + BARRA_X  + i * 11, sy = topPos + 18 + 78;
            if (i < menu.blockEntity.nivelMelhoria) TemaAstra.icone(g, TemaAstra.IC_ESTRELA, sx, sy);
            else TemaAstra.iconeApagado(g, TemaAstra.IC_ESTRELA, sx, sy);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // Unlike desenharFundo, these positions add no leftPos or topPos, so they are relative to
        // the GUI corner.
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.coletor_magico.filtro"), ESQ_X + 8, 7, ESQ_L - 14, -19123, true);
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.coletor_magico.configuracoes"), BARRA_X, 7, BARRA_L, -19123, true);
        // The FOGUX icon and amount sit 10 pixels above the bar (y 60 against 70).
        TemaAstra.icone(g, TemaAstra.IC_FOGUX, BARRA_X, 71 - 11);
        TemaAstra.textoAjustado(g, font, Component.literal(TemaAstra.numero(menu.blockEntity.foguxArmazenado)), BARRA_X + 11, 71 - 11, BARRA_L - 11, -38339, false);
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.coletor_magico.melhorias"), BARRA_X, 87 - 1, BARRA_L, -6452288, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // The bar is tested first. Otherwise, a band 22 pixels tall starting at y 84, two pixels
        // wider on each side than the bar, covers the upgrade label and the stars.
        if (sobre(mx, my, BARRA_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, menu.blockEntity.foguxArmazenado, menu.blockEntity.MAX_FOGUX)), mx, my);
        } else if (sobre(mx, my, BARRA_X - 2, BARRA_Y + 14, BARRA_L + 4, 22)) {
            TemaAstra.dica(g, font, List.of(
                Component.translatable("selrivio.coletor_magico.melhoria_s_3", menu.blockEntity.nivelMelhoria),
                Component.translatable("selrivio.coletor_magico.melhorias_dica").withStyle(ChatFormatting.GRAY)), mx, my);
        }
    }
}
