/*
 * Client screen for the dragon's menu. `init` builds every button: most send a menu button id
 * through `botaoDoMenu`, while the color buttons send a `DragaoAcaoPacket` directly.
 * `containerTick` calls `atualizar` on each tick, which sets each button's on and enabled state
 * from the menu's synced data, flags and `secao`. The drawing hooks then paint the side panels,
 * the locked slots, the bars, the color swatches and the molt stars, followed by labels and hover
 * tooltips, all read from the same menu state.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tela da mochila do dragão: inventário (ou coleta/despensa) no meio, forma, modo, cores e
 * chaves à esquerda com armadura e terminal; energia, filtro, comida e melhorias à direita.
 * Os botões são os do {@link DragaoMenu} (clique de botão do menu); as cores vão por
 * {@link DragaoAcaoPacket}.
 */
public class DragaoScreen extends TelaAstra<DragaoMenu> {

    // Painéis laterais (relativos ao topo-esquerda), em volta dos slots que o menu põe fora.
    private static final int ESQ_X = -75, ESQ_L = 79;
    /**
     * The left panel spans x -75 to 4, overlapping the main image by 4 pixels, and the right panel
     * spans 172 to 290. Both end at y 128.
     */
    private static final int DIR_X = 172, DIR_L = 118;
    private static final int LAT_Y = 2, LAT_A = 126;

    /**
     * The energy bars run from x 180 to 280, inside the right panel with 8 pixels left and 10
     * right. The tooltip checks in `desenharDicas` reuse these same rectangles.
     */
    private static final int BARRA_X = 180, BARRA_L = 100, BARRA_A = 7;
    private static final int FOGUX_Y = 18, AGUIX_Y = 29;
    /**
     * The health bar runs from x -71 to -1, inside the left panel.
     */
    private static final int VIDA_X = -71, VIDA_Y = 91, VIDA_L = 70;

    /** Cores que o botão de cada canal percorre. */
    private static final int[] PALETA = {0x7A3CC8, 0xF2B13A, 0xFFD45C, 0xC83C3C, 0x3C8CC8, 0x3CC86A,
            0x2A2A2A, 0xEDEDED, 0xE07A1F, 0x1FB5B0, 0xB03C8C, 0x8C5A2A};
    /**
     * Each array index matches the button index and the offset added to the menu's button id.
     * `SECOES` is also indexed by `menu.secao` in `desenharRotulos`.
     */
    private static final String[] FORMAS = {"mochila", "ombro", "dragao"};
    private static final String[] MODOS = {"seguir", "guardar", "sentar"};
    private static final String[] SECOES = {"mochila", "coleta", "despensa"};
    private static final String[] CANAIS = {"escamas", "barriga", "detalhes"};

    /**
     * These are filled in `init` and read by `atualizar`, so `atualizar` must not run before
     * `init`.
     */
    private final BotaoAstra[] btnForma = new BotaoAstra[3];
    private final BotaoAstra[] btnModo = new BotaoAstra[3];
    private final BotaoAstra[] btnSecao = new BotaoAstra[3];
    private final BotaoAstra[] btnCor = new BotaoAstra[3];
    private BotaoAstra btnJato, btnColeta, btnDepositar, btnLista, btnModoFiltro;

    public DragaoScreen(DragaoMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        // Seis linhas do dragão e o inventário do jogador em JOG_Y = 140: o rótulo fica em 128.
        this.imageWidth = 176;
        this.imageHeight = 222;
        // 222 - 94 = 128, matching the bottom of the side panels.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // init roda de novo a cada redimensionar: as áreas são refeitas do zero.
        areasExtra.clear();
        areaExtra(ESQ_X, LAT_Y, ESQ_L, LAT_A);
        areaExtra(DIR_X, LAT_Y, DIR_L, LAT_A);
        for (int i = 0; i < 3; i++) {
            // `f` is a per-iteration copy because the lambdas cannot capture the changing `i`.
            int f = i;
            // Buttons land at x -71, -47 and -23, each labelled with the uppercased first letter
            // of its form name.
            btnForma[i] = botao(ESQ_X + 4 + i * 24, 17, 22, 14, Component.literal(FORMAS[i].substring(0, 1).toUpperCase()),
                    b -> botaoDoMenu(DragaoMenu.BOTAO_FORMA + f))
                    .comDica(Component.translatable("selrivio.dragao.forma." + FORMAS[i]));
            btnModo[i] = botao(ESQ_X + 4 + i * 24, 35, 22, 14, Component.empty(),
                    b -> botaoDoMenu(DragaoMenu.BOTAO_MODO + f))
                    .comIcone(i == 0 ? TemaAstra.IC_SETA : i == 1 ? TemaAstra.IC_ALVO : TemaAstra.IC_CADEADO)
                    .comDica(Component.translatable("selrivio.dragao.tela.modo." + MODOS[i]));
            // These 14-pixel buttons are spaced 16 apart at x -71, -55 and -39. The swatches drawn
            // later sit 3 pixels inside each one.
            btnCor[i] = botao(ESQ_X + 4 + i * 16, 53, 14, 14, Component.empty(), b -> proximaCor(f))
                    .comDica(Component.translatable("selrivio.dragao.tela.cor." + CANAIS[i]),
                            Component.translatable("selrivio.dragao.tela.cor_dica").withStyle(ChatFormatting.GRAY));
            // A troca de tela muda o que o menu mostra dos dois lados: aqui e no servidor.
            btnSecao[i] = botao(118 + i * 16, 3, 14, 11, Component.empty(), b -> trocarSecao(f))
                    .comIcone(i == 0 ? TemaAstra.IC_ESTRELA : i == 1 ? TemaAstra.IC_FILTRO : TemaAstra.IC_MAIS)
                    .comDica(Component.translatable("selrivio.dragao.tela.secao." + SECOES[i]));
        }
        // This resets all channels to default in one packet, with both arguments left at zero.
        botao(ESQ_X + 52, 53, 22, 14, Component.empty(),
                b -> ModMessages.sendToServer(new DragaoAcaoPacket(DragaoAcaoPacket.COR_PADRAO, 0, 0)))
                .comIcone(TemaAstra.IC_RELOGIO)
                .comDica(Component.translatable("selrivio.dragao.tela.cor_padrao"));
        btnJato = botao(ESQ_X + 4, 71, 22, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_JATO))
                .comIcone(TemaAstra.IC_FOGUX).comDica(Component.translatable("selrivio.dragao.tela.jato"));
        btnColeta = botao(ESQ_X + 28, 71, 22, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_COLETA))
                .comItem(new ItemStack(Items.HOPPER)).comDica(Component.translatable("selrivio.dragao.tela.coleta"));
        btnDepositar = botao(ESQ_X + 52, 71, 22, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_DEPOSITAR))
                .comIcone(TemaAstra.IC_SETA).comDica(Component.translatable("selrivio.dragao.tela.depositar"));
        // Its label, icon and tooltip are set later by `atualizar`, from the list flag.
        btnLista = botao(DIR_X + 6, 110, 44, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_LISTA));
        btnModoFiltro = botao(DIR_X + 52, 110, 40, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_MODO_FILTRO))
                .comIcone(TemaAstra.IC_FILTRO);
        botao(DIR_X + 94, 110, 18, 14, Component.empty(), b -> botaoDoMenu(DragaoMenu.BOTAO_ORGANIZAR))
                .comItem(new ItemStack(Items.HOPPER))
                .comDica(Component.translatable("selrivio.dragao.tela.organizar"));
        // Syncing here avoids showing stale button states until the first tick.
        atualizar();
    }

    private void trocarSecao(int s) {
        // An unavailable section returns before anything is sent.
        if (!menu.secaoDisponivel(s) || minecraft == null || minecraft.player == null) return;
        // `clickMenuButton` applies the switch to the client's menu right away, so the next frame
        // already draws the new section.
        menu.clickMenuButton(minecraft.player, DragaoMenu.BOTAO_SECAO + s);
        botaoDoMenu(DragaoMenu.BOTAO_SECAO + s);
    }

    /** O canal passa para a cor seguinte da paleta. */
    private void proximaCor(int canal) {
        // This is a linear search for the current color. For example, 0xF2B13A is found at index
        // 1, so the next color is 0xFFD45C.
        int atual = menu.cor(canal), i = 0;
        while (i < PALETA.length && PALETA[i] != atual) i++;
        // Index 11 wraps with the modulo to index 0.
        int nova = i == PALETA.length ? PALETA[0] : PALETA[(i + 1) % PALETA.length]; // fora da paleta: volta ao começo
        // Nothing here changes `menu.cor`, so the swatch shows the new color only once the menu's
        // value changes.
        ModMessages.sendToServer(new DragaoAcaoPacket(DragaoAcaoPacket.COR, canal, nova));
    }

    /** Botões seguem os dados sincronizados do menu. */
    private void atualizar() {
        // Form and mode are indices compared directly with the button indices 0 to 2.
        int forma = menu.dado(DragaoMenu.D_FORMA), modo = menu.dado(DragaoMenu.D_MODO);
        for (int i = 0; i < 3; i++) {
            btnForma[i].ligado = forma == i;
            btnModo[i].ligado = modo == i;
            // O modo só vale para o dragão solto no mundo.
            btnModo[i].active = forma == DadosDragao.FORMA_DRAGAO;
            btnSecao[i].ligado = menu.secao == i;
            btnSecao[i].active = menu.secaoDisponivel(i);
        }
        // Each toggle shows its flag as on, and can be pressed only while the matching capability
        // flag is set.
        btnJato.ligado = menu.flag(DragaoMenu.F_JATO);
        btnJato.active = menu.flag(DragaoMenu.F_TEM_BAFO);
        btnColeta.ligado = menu.flag(DragaoMenu.F_COLETA);
        btnColeta.active = menu.flag(DragaoMenu.F_TEM_COLETA);
        btnDepositar.ligado = menu.flag(DragaoMenu.F_DEPOSITAR);
        btnDepositar.active = menu.flag(DragaoMenu.F_TEM_TERMINAL);
        // One flag drives the list button's label, icon and tooltip together.
        boolean branca = menu.flag(DragaoMenu.F_LISTA);
        btnLista.setMessage(Component.translatable(branca ? "selrivio.comum.lista_branca_curto" : "selrivio.comum.lista_negra_curto"));
        btnLista.icone = branca ? TemaAstra.IC_LISTA_BRANCA : TemaAstra.IC_LISTA_NEGRA;
        btnLista.dica = List.of(Component.translatable(branca ? "selrivio.comum.whitelist" : "selrivio.comum.blacklist"));
        // The filter mode's short name and description both come from the synced numeric mode.
        int mf = menu.dado(DragaoMenu.D_MODO_FILTRO);
        btnModoFiltro.setMessage(FiltroAstra.nomeCurto(mf));
        btnModoFiltro.dica = List.of(FiltroAstra.descricao(mf));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Running this on every client tick keeps buttons in step with data the server changes
        // while the screen is open.
        atualizar();
    }

    @Override
    protected int estiloSlot(Slot slot) {
        int i = slot.index;
        // Only indices from `MELHORIAS` up to, but not including, `ARMADURA` get the upgrade
        // style. This depends on the menu placing upgrades just before armor.
        if (i >= DragaoMenu.MELHORIAS && i < DragaoMenu.ARMADURA) return TemaAstra.SLOT_MELHORIA;
        return super.estiloSlot(slot);
    }

    @Override
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {
        // The panels are drawn in absolute coordinates, so `leftPos` and `topPos` are added here.
        TemaAstra.painelLateral(g, leftPos + ESQ_X, topPos + LAT_Y, ESQ_L, LAT_A);
        TemaAstra.painelLateral(g, leftPos + DIR_X, topPos + LAT_Y, DIR_L, LAT_A);
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        // Slots que a melhoria de espaço ainda não liberou ficam trancados na tela aberta.
        int base = menu.secao == DragaoMenu.SECAO_COLETA ? DragaoMenu.COLETADOS : DragaoMenu.INV;
        if (menu.secao != DragaoMenu.SECAO_DESPENSA && menu.secaoDisponivel(menu.secao)) {
            // If `slotsAtivos` is at or above `MAX_SLOTS`, the loop draws nothing.
            for (int i = menu.slotsAtivos(); i < DadosDragao.MAX_SLOTS; i++) {
                Slot s = menu.getSlot(base + i);
                TemaAstra.slot(g, leftPos + s.x, topPos + s.y, TemaAstra.SLOT_BLOQUEADO);
            }
        }
        TemaAstra.barra(g, leftPos + BARRA_X, topPos + FOGUX_Y, BARRA_L, BARRA_A,
                menu.dado(DragaoMenu.D_FOGUX), DadosDragao.MAX_FOGUX, TemaAstra.Barra.FOGUX);
        TemaAstra.barra(g, leftPos + BARRA_X, topPos + AGUIX_Y, BARRA_L, BARRA_A,
                menu.dado(DragaoMenu.D_AGUIX), DadosDragao.MAX_AGUIX, TemaAstra.Barra.AGUIX);
        // `Math.max` keeps the maximum at least 1, so a zero maximum is never passed to the bar.
        TemaAstra.barra(g, leftPos + VIDA_X, topPos + VIDA_Y, VIDA_L, BARRA_A,
                menu.dado(DragaoMenu.D_VIDA), Math.max(1, menu.dado(DragaoMenu.D_VIDA_MAX)), TemaAstra.Barra.PROGRESSO);
        // Amostras das cores sobre os botões de canal.
        for (int i = 0; i < 3; i++) {
            // For channel 0 the swatch sits at x ESQ_X + 7 = -68 and y 56, centered in the 14x14
            // button at (-71, 53).
            int x = leftPos + ESQ_X + 7 + i * 16, y = topPos + 56;
            // Setting the top byte makes the palette color fully opaque.
            g.fill(x, y, x + 8, y + 8, 0xFF000000 | menu.cor(i));
        }
        // Muda: uma estrela acesa por muda pronta para escovar.
        for (int i = 0; i < DadosDragao.MAX_MUDA; i++) {
            // Stars start at x 172 + 118 - 38 = 252 and step 11 pixels. The tooltip area in
            // `desenharDicas` starts at the same x and is 33 pixels wide, three steps.
            int sx = leftPos + DIR_X + DIR_L - 38 + i * 11, sy = topPos + 5;
            if (i < menu.dado(DragaoMenu.D_MUDA)) TemaAstra.icone(g, TemaAstra.IC_ESTRELA, sx, sy);
            else TemaAstra.iconeApagado(g, TemaAstra.IC_ESTRELA, sx, sy);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // Coordinates here have no `leftPos` added, unlike `desenharFundo`.
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.dragao.tela.forma"),
                ESQ_X + 6, 7, ESQ_L - 10, TemaAstra.LARANJA, true);
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.dragao.tela.energia"),
                DIR_X + 8, 7, DIR_L - 50, TemaAstra.LARANJA, true);
        if (menu.flag(DragaoMenu.F_EXAUSTO)) {
            TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.dragao.dica.exausto"),
                    ESQ_X + 4, VIDA_Y - 1 + 9, ESQ_L - 8, TemaAstra.ERRO, false);
        }
        // `menu.secao` must stay within 0 to 2 or this index fails.
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.dragao.tela.secao." + SECOES[menu.secao]),
                70, 6, 46, TemaAstra.TEXTO_2, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // The else-if chain shows at most one tooltip per frame, checked in this order.
        if (sobre(mx, my, BARRA_X, FOGUX_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX,
                    menu.dado(DragaoMenu.D_FOGUX), DadosDragao.MAX_FOGUX)), mx, my);
        } else if (sobre(mx, my, BARRA_X, AGUIX_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX,
                    menu.dado(DragaoMenu.D_AGUIX), DadosDragao.MAX_AGUIX)), mx, my);
        } else if (sobre(mx, my, VIDA_X, VIDA_Y, VIDA_L, BARRA_A)) {
            // A vida vem em décimos.
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.dragao.dica.vida",
                    menu.dado(DragaoMenu.D_VIDA) / 10, menu.dado(DragaoMenu.D_VIDA_MAX) / 10)), mx, my);
        } else if (sobre(mx, my, DIR_X + DIR_L - 38, 5, 33, 9)) {
            // This shows the current molt count against `MAX_MUDA`, the same two values that
            // decide how many stars are lit.
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.dragao.tela.muda",
                    menu.dado(DragaoMenu.D_MUDA), DadosDragao.MAX_MUDA)), mx, my);
        }
    }
}
