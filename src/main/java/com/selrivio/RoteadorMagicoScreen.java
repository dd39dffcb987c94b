/*
 * Client screen for an eight-channel router block entity. Each tick it reads channel state from
 * the menu's block entity and refreshes the button labels and tooltips. Every change goes to the
 * server: tab selection and toggles are sent as inventory button-click ids, and renames are sent
 * as a packet. One EditBox edits the active channel's name. It remembers which tab it was loaded
 * for and the last known name, so an edit is committed when the user switches tabs, presses Enter
 * or Esc, clicks elsewhere or closes the screen. While the box is unfocused, it picks up renames
 * made elsewhere. The theme hooks draw the tabs, cavities, pilot lights, waiting counts, link
 * status and tooltips.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Tela do Roteador Mágico, montada sobre o TemaAstra. */
public class RoteadorMagicoScreen extends TelaAstra<RoteadorMagicoMenu> {

    /** Faixa do nome. */
    private static final int FAIXA_Y = -21,   FAIXA_A = 23;
    /** Abas dos canais saem do lado esquerdo. */
    private static final int ABA_X = -46, ABA_Y = 6, ABA_L = 49, ABA_A = 17, ABA_PASSO = 18;
    /** Os dois baús de buffer. */
    private static final int BUF_X = 14, BUF_Y = 16, BUF_L = 58;
    /** Campo do nome do canal (faixa do topo). */
    private static final int NOME_X = 4, NOME_Y = -17, NOME_L = 124, NOME_A = 14;

    private EditBox caixaNome;
    /**
     * -1 means the box has not been loaded for any tab yet. salvarNome does nothing while it is
     * -1, and atualizarCaixaComAbaAtual treats any tab as a change from it.
     */
    private int abaDaCaixa = -1;
    /**
     * Holds the last name read from the block entity or the last name sent. It decides whether a
     * rename packet is needed and whether an unfocused box must be refreshed.
     */
    private String nomeOriginalDaCaixa = "";

    private BotaoAstra btnPrioridade, btnLigado, btnLista, btnModoFiltro, btnDistribuicao;

    public RoteadorMagicoScreen(RoteadorMagicoMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.mostrarTitulo = false;
        this.rotuloInventario = false;
        this.separadorY = 79;   // um único separador, entre o conteúdo de cima e o inventário
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the screen is resized, so the extra areas are cleared first to keep
        // them from piling up.
        areasExtra.clear();
        areaExtra(0, FAIXA_Y, imageWidth, FAIXA_A);     // faixa do nome (editável)
        // Eight tabs at an 18 px step need 8 * 18 = 144 px of height. The width of 46 matches the
        // hover and click tests below, not ABA_L.
        areaExtra(ABA_X, ABA_Y, 46, 8 * ABA_PASSO); // abas dos canais

        // The text sits 4 px in and 3 px down inside the field that TemaAstra.campo draws: 124 - 8
        // = 116 px wide and 10 px tall. The frame comes from the theme, so the box's own border is
        // turned off.
        caixaNome = new EditBox(font, leftPos + NOME_X + 4, topPos + NOME_Y + 3, NOME_L - 8, 10,
                Component.translatable("selrivio.roteador_magico.nome_do_canal"));
        caixaNome.setMaxLength(20);
        caixaNome.setBordered(false);
        caixaNome.setTextColor(0xFFFFFF);
        caixaNome.setFocused(false);
        // addWidget registers the box for input only, not for the screen's renderable pass. render
        // draws it explicitly after super.render so it sits on top.
        addWidget(caixaNome);

        // Ids 0-7 are taken by the channel tabs and id 14 by a right-click on the priority button.
        // The buttons here send 10-13 and 15.
        btnPrioridade   = botao(74,  15, 30, 14, Component.empty(), b -> enviarClique(13)); // prioridade do canal
        btnLigado       = botao(74,  31, 30, 14, Component.empty(), b -> enviarClique(11)); // ligar/desligar canal
        btnLista        = botao(74,  47, 30, 14, Component.empty(), b -> enviarClique(10)); // branca / preta
        btnModoFiltro   = botao(74,  63, 30, 14, Component.empty(), b -> enviarClique(12)); // combinação de filtros
        btnDistribuicao = botao(130, -17, 42, 15, Component.empty(), b -> enviarClique(15)); // prioridade/igual/aleatório
        // Resetting to -1 makes the next call load the active tab's name into the freshly built
        // box without first trying to save the old one.
        abaDaCaixa = -1;
        atualizarCaixaComAbaAtual();
        atualizarBotoes();
    }

    private void atualizarBotoes() {
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        int aba = menu.abaAtiva;

        // Every value is indexed by the active tab, for example prioridade[aba] = 3 gives the
        // label "P:3". Because containerTick calls this too, labels follow server-side changes.
        btnPrioridade.setMessage(Component.literal("P:" + be.prioridade[aba]));
        btnPrioridade.dica = List.of(
            Component.translatable("selrivio.roteador_magico.prioridade_do_canal_s", be.prioridade[aba]),
            Component.translatable("selrivio.roteador_magico.no_modo_prioridade_o_canal"),
            Component.translatable("selrivio.roteador_magico.esquerdo_1_direito_1"));

        boolean ligado = be.canalAtivo[aba];
        btnLigado.setMessage(Component.literal(ligado ? "ON" : "OFF"));
        btnLigado.ligado = ligado;
        btnLigado.dica = List.of(Component.translatable(ligado
            ? "selrivio.roteador.canal_ligado"
            : "selrivio.roteador.canal_desligado"));

        boolean branca = be.isWhitelist[aba];
        btnLista.setMessage(Component.empty());
        // Icon index 8 is used for a whitelist and 9 for a blacklist. The message stays empty so
        // only the icon shows.
        btnLista.icone = branca ? 8 : 9;
        btnLista.dica = List.of(Component.translatable("selrivio.comum.filtro_s",
            Component.translatable(branca ? "selrivio.comum.whitelist" : "selrivio.comum.blacklist")));

        // Modo de combinação dos filtros. / How the filters combine.
        btnModoFiltro.setMessage(FiltroAstra.nomeCurto(be.modoFiltro[aba]));
        btnModoFiltro.dica = List.of(FiltroAstra.descricao(be.modoFiltro[aba]));

        // Deixa o dropdown curto, mantendo a explicação detalhada na dica / Short dropdown label
        // with detailed explanation in the tooltip.
        Component txtModo = Component.translatable(RoteadorMagicoBlockEntity.NOMES_MODO_DISTRIBUICAO[be.modoDistribuicao]);
        btnDistribuicao.setMessage(txtModo);
        btnDistribuicao.dica = List.of(
            Component.translatable("selrivio.roteador_magico.distribuicao_s", txtModo),
            Component.translatable("selrivio.roteador_magico.prioridade_canal_de_maior_prioridade"),
            Component.translatable("selrivio.roteador_magico.igual_divide_cada_pilha_entre"),
            Component.translatable("selrivio.roteador_magico.aleatorio_sorteia_o_canal_a"));
    }

    // ----- Caixa do nome do canal / Channel-name box -----

    private void atualizarCaixaComAbaAtual() {
        // On a tab change, the previous tab's pending text is committed before the new tab's name
        // is loaded. A null name counts as "".
        int aba = menu.abaAtiva;
        if (aba != abaDaCaixa) {
            if (abaDaCaixa >= 0) salvarNome();
            abaDaCaixa = aba;
            String nome = menu.blockEntity.nomesCanais[aba];
            nomeOriginalDaCaixa = nome == null ? "" : nome;
            caixaNome.setValue(nomeOriginalDaCaixa);
        } else if (!caixaNome.isFocused()) {
            String nome = menu.blockEntity.nomesCanais[aba];
            if (nome == null) nome = "";
            if (!nome.equals(nomeOriginalDaCaixa)) {
                nomeOriginalDaCaixa = nome;
                caixaNome.setValue(nome);
            }
        }
    }

    private void salvarNome() {
        // Returns when the box has not been built yet or no tab has been loaded, since there is
        // nothing to save.
        if (caixaNome == null || abaDaCaixa < 0) return;
        // Surrounding spaces are dropped before comparing, so " Ferro " saved over "Ferro" sends
        // nothing. Recording the sent name stops the same rename from being sent again.
        String novo = caixaNome.getValue().trim();
        if (!novo.equals(nomeOriginalDaCaixa)) {
            ModMessages.sendToServer(new RenomearCanalPacket(abaDaCaixa, novo));
            nomeOriginalDaCaixa = novo;
        }
    }

    /**
     * The box is synced before the buttons are refreshed on every tick.
     */
    @Override protected void containerTick() { super.containerTick(); atualizarCaixaComAbaAtual(); atualizarBotoes(); }

    @Override
    public void onClose() { salvarNome(); super.onClose(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (caixaNome.isFocused()) {
            // GLFW codes: 257 is Enter, 335 is keypad Enter and 256 is Escape. Returning true
            // means Escape only leaves the box and does not close the screen.
            if (keyCode == 257 || keyCode == 335 || keyCode == 256) {   // Enter / Esc
                salvarNome(); caixaNome.setFocused(false); return true;
            }
            // While the box can take input, the key is reported as handled even when the box
            // ignores it. This keeps keys such as the inventory key from reaching the container
            // screen and closing it.
            return caixaNome.keyPressed(keyCode, scanCode, modifiers) || caixaNome.canConsumeInput();
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Characters go to the box only while it is focused; otherwise they fall through to the
        // screen.
        if (caixaNome.isFocused() && caixaNome.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    // ---------------------------------------------------------------- Regiões do menu

    /** Os slots dos dois buffers (índices 72 a 143) usam o estilo 1; o resto, o estilo 0. */
    @Override
    protected int estiloSlot(Slot slot) {
        // The range is half-open, so INICIO_JOGADOR and every later slot get the normal style.
        return (slot.index >= RoteadorMagicoMenu.INICIO_FILTROS && slot.index < RoteadorMagicoMenu.INICIO_JOGADOR) ? TemaAstra.SLOT_FILTRO : TemaAstra.SLOT_NORMAL;
    }

    // ---------------------------------------------------------------- Render

    /** Canal ligado com itens presos: sem link, destino sem inventário ou destino cheio. / Blocked. */
    private boolean canalParado(int i) {
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        // A channel is jammed only when it is on and holding items, and either has no destination
        // or has its bit set in one of the two masks. For channel 2 the mask is 1 << 2 = 4, so
        // bitsDestinoCheio = 0b100 jams it.
        return be.canalAtivo[i] && be.itensAEspera(i) != 0
            && (be.destinos[i] == null || ((be.bitsDestinoCheio | be.bitsSemLigacao) & (1 << i)) != 0);
    }

    /** Cor do canal: cinza desligado, vermelho se trava, verde se tem link, âmbar sem. */
    private int corDoCanal(int i) {
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        if (!be.canalAtivo[i]) return 0xFF4A3A5E;
        // The jam test comes before the link test, so a linked channel whose destination is full
        // shows red rather than green.
        return canalParado(i) ? 0xFFFF5A5A : be.destinos[i] != null ? 0xFF7CF07C : 0xFFFFC23D;
    }

    /** Motivo do travamento do canal, ou null se ele não está parado. / Jam reason. */
    private Component avisoDoCanal(int i) {
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        if (!canalParado(i)) return null;
        if (be.destinos[i] == null) return Component.translatable("selrivio.roteador_magico.sem_link");
        // When both bits are set, the missing-inventory message wins over the full one.
        return (be.bitsSemLigacao & (1 << i)) != 0
            ? Component.translatable("selrivio.roteador_magico.destino_sem_inventario")
            : Component.translatable("selrivio.roteador_magico.destino_cheio");
    }

    /** A faixa do nome e as abas dos canais, desenhadas atrás das ranhuras. */
    @Override
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {
        TemaAstra.painelLateral(g, leftPos, topPos + FAIXA_Y, imageWidth, 27);
        for (int i = 0; i < 8; i++) {
            int tx = leftPos + ABA_X;
            // Tab i starts 6 + 18i px below the top. With 17 px tabs that leaves a 1 px gap, so
            // tab 3 spans 60 to 77.
            int ty = topPos + ABA_Y + i * ABA_PASSO;
            TemaAstra.aba(g, tx, ty, ABA_L, ABA_A, menu.abaAtiva == i);
        }
    }

    @Override
    protected void desenharPaineis(GuiGraphics g, int mx, int my) {
        TemaAstra.cavidade(g, leftPos + BUF_X,      topPos + BUF_Y, BUF_L, BUF_L);
        // Both cavities are 58 px squares. The second is shifted 92 px, so it runs from x 106 to
        // 164.
        TemaAstra.cavidade(g, leftPos + BUF_X + 92, topPos + BUF_Y, BUF_L, BUF_L);
        // The name field is drawn in its highlighted state while the box has focus.
        TemaAstra.campo(g, leftPos + NOME_X, topPos + NOME_Y, NOME_L, NOME_A,
            caixaNome != null && caixaNome.isFocused());
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        for (int i = 0; i < 8; i++) {
            int tx = leftPos + ABA_X;
            int ty = topPos + ABA_Y + i * ABA_PASSO;

            // Luz-piloto do canal e o rótulo C1..C8.
            int cor = corDoCanal(i);
            // The pilot light is a 5x5 dark frame with the 3x3 channel colour inside it.
            g.fill(tx + 4, ty + 6, tx + 9, ty + 11, 0xFF0A0710);
            g.fill(tx + 5, ty + 7, tx + 8, ty + 10, cor);
            g.drawString(font, Component.translatable("selrivio.roteador_magico.c_s", i + 1), tx + 11, ty + 5,
                menu.abaAtiva == i ? 0xFFFFF4E4 : 0xFFB8A8D8, false);

            int n = be.itensAEspera(i);
            if (n > 0) {
                // Contagem de itens à espera, reduzida e alinhada à direita da aba.
                String txt = n > 999 ? "999+" : Integer.toString(n);
                // Red means the channel is jammed, amber means its buffer is full, and orange
                // means items are simply waiting.
                int corN = canalParado(i) ? 0xFFFF5A5A : be.bufferCheio(i) ? 0xFFFFC23D : 0xFFFF9A2E;
                g.pose().pushPose();
                // The anchor is 5 px inside the tab's right edge. Drawing at minus the text width
                // after scaling by 0.75 makes the shrunk text end exactly at that anchor.
                g.pose().translate(tx + ABA_L - 5, ty + 6.5f, 0f);
                g.pose().scale(0.75f, 0.75f, 1f);
                g.drawString(font, txt, -font.width(txt), 0, corN, false);
                g.pose().popPose();
            }
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        int aba = menu.abaAtiva;
        RoteadorMagicoBlockEntity be = menu.blockEntity;
        // These coordinates have no leftPos or topPos added, unlike the ones in render. The text
        // is fitted into 86 px.
        TemaAstra.textoAjustado(g, font,
            Component.translatable("selrivio.roteador_magico.para_enviar_s", be.obterNomeCanal(aba)),
            15, 6, 86, 0xFF9D8BC0, false);
        BlockPos dest = be.destinos[aba];

        // O aviso de travamento tem precedência sobre o texto do link. / Warning leads.
        Component aviso = avisoDoCanal(aba);
        // Only the destination's X and Y are passed to the link text.
        Component link = aviso != null ? aviso
            : dest == null ? Component.translatable("selrivio.roteador_magico.sem_link")
                : Component.translatable("selrivio.roteador_magico.link_s_s", dest.getX(), dest.getY());
        // The text starts at 108 and is given imageWidth - 114, so it stops 6 px before the right
        // edge. It is red for a warning or a missing link and green otherwise.
        TemaAstra.textoAjustado(g, font, link, 108, 6, imageWidth - 114,
            aviso != null || dest == null ? 0xFFFF5A5A : 0xFF7CF07C, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);

        caixaNome.render(g, mouseX, mouseY, delta);
        // The placeholder shows the channel number, abaAtiva + 1, only while the box is empty and
        // unfocused.
        if (caixaNome.getValue().isEmpty() && !caixaNome.isFocused()) {
            TemaAstra.textoAjustado(g, font,
                Component.translatable("selrivio.roteador_magico.canal_s_clique_p_nomear",
                    menu.abaAtiva + 1),
                leftPos + NOME_X + 4, topPos + NOME_Y + 3, NOME_L - 8, 0xFF6F5F8E, false);   // placeholder
        }
    }

    // ---------------------------------------------------------------- Dicas

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // Each branch returns after drawing, so at most one tooltip shows, in the order name
        // field, tabs, buffer.
        if (sobre(mx, my, NOME_X, NOME_Y, NOME_L, NOME_A) && !caixaNome.isFocused()) {
            TemaAstra.dica(g, font, List.of(
                Component.translatable("selrivio.roteador_magico.clique_para_dar_nome_a")), mx, my);
            return;
        }
        RoteadorMagicoBlockEntity be = menu.blockEntity;

        // Aba do canal: nome, estado, itens à espera e o aviso, se houver.
        for (int i = 0; i < 8; i++) {
            if (sobre(mx, my, ABA_X, ABA_Y + i * ABA_PASSO, 46, ABA_A)) {
                Component estado = Component.translatable(be.canalAtivo[i] ? "selrivio.comum.ligado" : "selrivio.comum.desligado");
                List<Component> linhas = new ArrayList<>();
                linhas.add(Component.translatable("selrivio.roteador.nome_estado", be.obterNomeCanal(i), estado));

                int n = be.itensAEspera(i);
                linhas.add(Component.translatable("selrivio.roteador_magico.itens_a_espera_s", n)
                    .withStyle(n > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));

                Component aviso = avisoDoCanal(i);
                // A jam warning takes precedence over a full buffer, and a full buffer over a
                // switched-off channel that still holds items.
                if (aviso != null) {
                    // Lembra que só este canal fica parado.
                    linhas.add(aviso.copy().withStyle(ChatFormatting.RED));
                    linhas.add(Component.translatable("selrivio.roteador_magico.so_este_canal_para").withStyle(ChatFormatting.GRAY));
                } else if (n > 0 && be.bufferCheio(i)) {
                    linhas.add(Component.translatable("selrivio.roteador_magico.buffer_cheio").withStyle(ChatFormatting.YELLOW));
                } else if (n > 0 && !be.canalAtivo[i]) {
                    linhas.add(Component.translatable("selrivio.roteador_magico.desligado_espera").withStyle(ChatFormatting.GRAY));
                }
                TemaAstra.dica(g, font, linhas, mx, my);
                return;
            }
        }

        if (sobre(mx, my, BUF_X, BUF_Y, BUF_L, BUF_L)) {
            int aba = menu.abaAtiva;
            TemaAstra.dica(g, font, List.of(
                Component.translatable("selrivio.roteador_magico.para_enviar_s", be.obterNomeCanal(aba)),
                Component.translatable("selrivio.roteador_magico.dica_buffer_1").withStyle(ChatFormatting.GRAY),
                Component.translatable("selrivio.roteador_magico.dica_buffer_2").withStyle(ChatFormatting.GRAY),
                Component.translatable("selrivio.roteador_magico.dica_buffer_3").withStyle(ChatFormatting.DARK_GRAY)), mx, my);
        }
    }

    // ---------------------------------------------------------------- Clique

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The click is passed to the box so it can place the cursor. Returning true stops the
        // click from reaching slots or buttons.
        if (sobre((int) mouseX, (int) mouseY, NOME_X, NOME_Y, NOME_L, NOME_A)) {
            caixaNome.setFocused(true);
            caixaNome.mouseClicked(mouseX, mouseY, button);
            return true;
        }
        // A click anywhere else commits the edit and leaves the box.
        if (caixaNome.isFocused()) { salvarNome(); caixaNome.setFocused(false); }

        for (int i = 0; i < 8; i++) {
            // Clique numa aba seleciona o canal.
            if (sobre((int) mouseX, (int) mouseY, ABA_X, ABA_Y + i * ABA_PASSO, 46, ABA_A)) {
                // A tab's click id is its own index, 0 to 7.
                enviarClique(i); return true;
            }
        }
        // Clique direito na prioridade envia o id 14. / Right-click on priority.
        if (button == 1 && btnPrioridade.isMouseOver(mouseX, mouseY)) { enviarClique(14); return true; }
        // Left clicks on the buttons and all slot clicks are handled here.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void enviarClique(int id) {
        if (minecraft == null || minecraft.gameMode == null) return;
        // Sends the menu's container id and the button id; the server-side menu reacts to the id.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        // Só os cliques nas abas (IDs 0-7) e o id 14 tocam som.
        if (id <= 7 || id == 14) minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }
}
