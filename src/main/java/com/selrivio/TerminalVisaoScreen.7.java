package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Tela do terminal: acompanha as encomendas e as regras de reposicao de estoque.
 */
public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    /**
     * Regras de reposicao de estoque mostradas no painel.
     */
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();
    /**
     * Se o painel de estoque esta aberto.
     */
    private boolean mostrarEstoque = false;
    /**
     * Primeira linha visivel do estoque (a lista deslizando).
     */
    private int scrollEstoque = 0;
    /**
     * Armar a exclusao: remover uma regra joga fora a gestao de um item, entao
     * precisa de um segundo clique em ate 3 segundos.
     */
    private int confirmarRemover = -1;
    private long confirmarRemoverAte = 0L;

// -------------------------------------------------------------------------
// ESTOQUE — REGRAS DE REPOSICAO
// -------------------------------------------------------------------------

    private boolean cliqueEstoque(double mouseX, double mouseY) {
        int px = popupX(), py = popupY(), pw = 320;
        // [X] fechar o painel
        if (TemaAstra.dentro(mouseX, mouseY, px + pw - 17, py + 4, 12, 12)) {
            mostrarEstoque = false;
            clique();
            return true;
        }
        // A negative index means the click hit no rule row. It still returns true, so a click
        // anywhere inside the open panel is consumed and never reaches the screen behind it.
        int idx = linhaEstoqueEm(mouseX, mouseY);
        if (idx < 0) return true;
        ProgressoCraftingPacket.InfoRegra r = REGRAS_ESTOQUE.get(idx);
        // Layout espelhado do render.
        int ry = py + 22 + 1 + (idx - scrollEstoque) * 22;
        int rx = px + 7;
        // [-]/[+] no alvo.
        if (TemaAstra.dentro(mouseX, mouseY, rx + 186 - 16, ry + 5, 12, 12)) {
            mudarAlvo(idx, -passoDoAlvo());
        } else if (TemaAstra.dentro(mouseX, mouseY, rx + 186 + 58, ry + 5, 12, 12)) {
            mudarAlvo(idx, +passoDoAlvo());
        }
        // [ ligar/desligar]
        else if (TemaAstra.dentro(mouseX, mouseY, rx + 260, ry + 5, 20, 12)) {
            // Action 2 toggles the rule on the server. The index and the item are both sent, so
            // the rule is named by position and by model together.
            ModMessages.sendToServer(new EstoqueAcaoPacket(2, idx, r.modelo(), 0L));
            clique();
        }
        // [X] remover a regra.
        else if (TemaAstra.dentro(mouseX, mouseY, rx + 286, ry + 5, 12, 12)) {
            long agora = System.currentTimeMillis();
            // The second click only deletes when it hits the same row inside the 3000 ms window.
            // Clicking X on a different row re-arms the confirmation for that row instead.
            if (confirmarRemover == idx && agora < confirmarRemoverAte) {
                // Action 3 removes the rule. Disarming right after keeps a third click from
                // starting a new confirmation on whatever row moves into this index.
                ModMessages.sendToServer(new EstoqueAcaoPacket(3, idx, r.modelo(), 0L));
                confirmarRemover = -1;
            } else {
                confirmarRemover = idx;
                confirmarRemoverAte = agora + 3000L;
            }
            clique();
        }
        return true;
    }

    private void renderPainelEstoque(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // Draws at z=500 so the overlay, the dimming and the tooltip sit above the items and
        // widgets already rendered by the main screen.
        g.pose().translate(0.0F, 0.0F, 500.0F);
        g.fill(0, 0, width, height, 0xC0000000); // tela escurecida

        int px = popupX(), py = popupY(), pw = 320;
        List<Component> dica = null;

        // A confirmacao de remocao dura poucos segundos: apagada, evita um
        // clique tardio apagar uma regra sem aviso.
        if (System.currentTimeMillis() >= confirmarRemoverAte) confirmarRemover = -1;
        // Clamps the first visible row so the last page is always full, up to 7 rows. With 10
        // rules the range is 0..3, and with 7 or fewer it is 0, so a list that shrank under the
        // screen can't leave empty rows or an index past the end.
        scrollEstoque = Mth.clamp(scrollEstoque, 0, Math.max(0, REGRAS_ESTOQUE.size() - 7));

        // -- Moldura -----------------------------------------------------
        TemaAstra.painel(g, px, py, pw, 226);
        // The title gets the rule count and 32 as arguments, shown as the count against 32.
        TemaAstra.titulo(g, font, Component.translatable("selrivio.estoque.titulo",
                REGRAS_ESTOQUE.size(), 32), px + 8, py + 6);

        boolean sobreFechar = TemaAstra.dentro(mouseX, mouseY, px + pw - 17, py + 4, 12, 12);
        TemaAstra.botao(g, px + pw - 17, py + 4, 12, 12, sobreFechar ? 6 : 5);
        desenharX(g, px + pw - 11, py + 10, sobreFechar ? 0xFFFFFFFF : 0xFFE8B4B4);
        if (sobreFechar) dica = List.of(Component.translatable("selrivio.encomendas.fechar"));

        TemaAstra.filete(g, px + 6, py + 17, pw - 12);

        // -- Lista (7 linhas por tela) -----------------------------------
        int lx = px + 6, ly = py + 22;
        TemaAstra.cavidade(g, lx, ly, pw - 12, 156);

        // With no rules, the placeholder text wraps to the list width minus margins, at 11px per
        // line.
        if (REGRAS_ESTOQUE.isEmpty()) {
            int linha = 0;
            for (var l : font.split(Component.translatable("selrivio.estoque.vazio"), pw - 40))
                g.drawString(font, l, lx + 14, ly + 50 + (linha++) * 11, 0xFF9D8BC0, false);
        }

        for (int i = 0; i < 7; i++) {
            int idx = i + scrollEstoque;
            // Stops early when fewer than 7 rules remain past the scroll offset.
            if (idx >= REGRAS_ESTOQUE.size()) break;
            ProgressoCraftingPacket.InfoRegra r = REGRAS_ESTOQUE.get(idx);
            int rx = lx + 1, ry = ly + 1 + i * 22, rw = pw - 14;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, rx, ry, rw, 22);

            // Faixa de selecao + a tarja da cor do estado (lida de longe).
            g.fill(rx, ry, rx + rw, ry + 22,
                    hover ? 0xFF2A1F40 : (i % 2 == 0 ? 0xFF1C1429 : 0xFF181124));
            g.renderItem(r.modelo(), rx + 3, ry + 3);

            int cor = corDaRegra(r);
            g.fill(rx, ry, rx + 2, ry + 22, cor);

            // Nome do item e a frase que diz o que a regra esta fazendo.
            TemaAstra.textoAjustado(g, font, r.modelo().getHoverName(), rx + 22, ry + 3, 150,
                    r.ligada() ? 0xFFDCCDF5 : 0xFF6F5F8E, false);
            TemaAstra.textoAjustado(g, font, textoDaRegra(r), rx + 22, ry + 12, 150, cor, false);

            // Cheio/alvo: a barra e a pergunta principal ("ja tenho o bastante?").
            float frac = r.alvo() <= 0 ? 0 : Math.min(1f, (float) r.naRede() / r.alvo());
            g.fill(rx + 22, ry + 20, rx + 172, ry + 21, 0xFF0B0812);
            if (frac > 0) g.fill(rx + 22, ry + 20, rx + 22 + (int) (150 * frac), ry + 21,
                    frac >= 1f ? 0xFF7CF07C : 0xFFFF9A2E);

            // Alvo com -/+.
            int ax = rx + 186;
            desenharBotao(g, ax - 16, ry + 5, ax - 4, ry + 17, Component.literal("-"), mouseX, mouseY, 0, true);
            TemaAstra.campo(g, ax - 2, ry + 4, 58, 14, false);
            var alvo = Component.literal(TemaAstra.numero(r.alvo()));
            TemaAstra.textoAjustadoCentrado(g, font, alvo, ax + 27, ry + 7, 54, 0xFFFFB54D, false);
            desenharBotao(g, ax + 58, ry + 5, ax + 70, ry + 17, Component.literal("+"), mouseX, mouseY, 0, true);

            boolean sobreLigar = TemaAstra.dentro(mouseX, mouseY, rx + 260, ry + 5, 20, 12);
            TemaAstra.botao(g, rx + 260, ry + 5, 20, 12, r.ligada() ? (sobreLigar ? 3 : 2) : (sobreLigar ? 1 : 0));
            g.fill(r.ligada() ? rx + 270 : rx + 263, ry + 8, r.ligada() ? rx + 277 : rx + 270, ry + 14,
                    r.ligada() ? 0xFF7CF07C : 0xFF6F5F8E);

            boolean sobreRemover = TemaAstra.dentro(mouseX, mouseY, rx + 286, ry + 5, 12, 12);
            boolean confirmar = confirmarRemover == idx;
            TemaAstra.botao(g, rx + 286, ry + 5, 12, 12, sobreRemover || confirmar ? 6 : 5);
            desenharX(g, rx + 292, ry + 11, confirmar ? 0xFFFFFF40 : 0xFFE8B4B4);

            if (hover) {
                // The target tooltip covers the whole strip from the [-] button to the [+] button,
                // field included, so it is tested before the toggle and remove hovers.
                if (mouseX >= ax - 16 && mouseX <= ax + 70) {
                    dica = List.of(
                            Component.translatable("selrivio.estoque.dica_alvo", TemaAstra.numero(r.alvo()))
                                    .withStyle(ChatFormatting.GOLD),
                            Component.translatable("selrivio.estoque.dica_passos").withStyle(ChatFormatting.GRAY));
                } else if (sobreLigar) {
                    dica = List.of(Component.translatable(r.ligada() ? "selrivio.estoque.desligar"
                            : "selrivio.estoque.ligar").withStyle(ChatFormatting.GOLD));
                } else if (sobreRemover) {
                    dica = List.of(Component.translatable("selrivio.estoque.remover")
                                    .withStyle(ChatFormatting.RED),
                            Component.translatable("selrivio.encomendas.dica_confirmar")
                                    .withStyle(ChatFormatting.DARK_GRAY));
                } else {
                    List<Component> l = new ArrayList<>();
                    l.add(r.modelo().getHoverName().copy().withStyle(ChatFormatting.WHITE));
                    l.add(Component.translatable("selrivio.estoque.dica_rede",
                            TemaAstra.numero(r.naRede()), TemaAstra.numero(r.alvo())).withStyle(ChatFormatting.GRAY));
                    // Tooltip text reuses the stripe color with alpha removed, since the style
                    // color takes RGB only.
                    l.add(textoDaRegra(r).copy().withStyle(s -> s.withColor(corDaRegra(r) & 0xFFFFFF)));
                    if (!r.falta().isEmpty())
                        l.add(Component.translatable("selrivio.estoque.dica_falta",
                                TemaAstra.numero(r.falta().getCount()), r.falta().getHoverName())
                                .withStyle(ChatFormatting.RED));
                    l.add(Component.translatable("selrivio.estoque.dica_cede").withStyle(ChatFormatting.DARK_PURPLE));
                    dica = l;
                }
            }
        }

        // Rolagem da lista: uma filete laranja do tamanho da parte visivel.
        if (REGRAS_ESTOQUE.size() > 7) {
            int alt = 152;
            int max = REGRAS_ESTOQUE.size() - 7;
            // Thumb size is proportional to the visible share, at least 8px. Example: 20 rules on
            // a 152px track gives 152*7/20 = 53px. pos then spans 0..(152-tam) as scroll goes from
            // 0 to max, and max is at least 1 here because the size is over 7.
            int tam = Math.max(8, alt * 7 / REGRAS_ESTOQUE.size());
            int pos = (alt - tam) * scrollEstoque / max;
            g.fill(lx + pw - 15, ly + 2 + pos, lx + pw - 13, ly + 2 + pos + tam, 0xFFFF9A2E);
        }

        // -- Legenda -----------------------------------------------------
        // Vai no rodape, abaixo da lista, em ate 3 linhas.
        int linha = 0;
        for (var l : font.split(Component.translatable("selrivio.estoque.como_adicionar"), pw - 20)) {
            // The legend is capped at 3 lines of 10px, placed 34px above the panel bottom so it
            // stays inside the 226px frame.
            if (linha >= 3) break;
            g.drawString(font, l, px + 10, py + 226 - 34 + (linha++) * 10, 0xFF9D8BC0, false);
        }

        // The tooltip is drawn last, still inside the pushed pose, so it lands on top of every
        // row.
        if (dica != null) TemaAstra.dica(g, font, dica, mouseX, mouseY);
        g.pose().popPose();
    }

    // -------------------------------------------------------------------------
    // INFRA
    // -------------------------------------------------------------------------

    /**
     * Cor da tarja conforme o estado da regra.
     */
    private static int corDaRegra(ProgressoCraftingPacket.InfoRegra r) {
        // States 1 and 5 share orange, 0 is green and 3 is grey. Every other state, including 4
        // and 6, falls to red.
        return switch (r.estado()) {
            case 0 -> 0xFF7CF07C;
            case 1, 5 -> 0xFFFF9A2E;
            case 3 -> 0xFF6F5F8E;
            default -> 0xFFFF5A5A;
        };

    }

    /**
     * A frase que diz o que a regra esta fazendo. "Ja tenho o bastante?" a barra
     * responde, "por que nao esta repondo?" e esta frase; os tempos saem de
     * tempo(segundos).
     */
    private static Component textoDaRegra(ProgressoCraftingPacket.InfoRegra r) {
        String naRede = TemaAstra.numero(r.naRede()), alvo = TemaAstra.numero(r.alvo());
        return switch (r.estado()) {
            case 0 ->
                    Component.translatable("selrivio.estoque.estado.ok", naRede, alvo);
            case 1 ->
                    Component.translatable("selrivio.estoque.estado.repondo", naRede, alvo, r.idTarefa());
            case 5 ->
                    Component.translatable("selrivio.estoque.estado.espera",
                            naRede, alvo, tempo(r.segundosParaTentar()));
            case 6 ->
                    Component.translatable("selrivio.estoque.estado.rede_cheia", naRede, alvo);
            case 3 ->
                    Component.translatable("selrivio.estoque.estado.desligada", naRede, alvo);
            case 4 ->
                    Component.translatable("selrivio.estoque.estado.sem_receita");
            // Any state not listed is shown as a shortage. When the missing item is empty, the
            // variant without an item name is used.
            default -> // demais estados: falta de material
                    r.falta().isEmpty()
                            ? Component.translatable("selrivio.estoque.estado.falta_simples",
                            tempo(r.segundosParaTentar()))
                            : Component.translatable("selrivio.estoque.estado.falta",
                            r.falta().getHoverName(), tempo(r.segundosParaTentar()));
        };

    }

    /**
     * Um X de pixels em duas diagonais, centrado em (cx, cy).
     */
    private static void desenharX(GuiGraphics g, int cx, int cy, int cor) {
        for (int i = -2; i <= 2; i++) {
            // Each of the 5 steps paints a 1x1 pixel on both diagonals, giving a 5-pixel X
            // spanning cx-3..cx+1 and cy-3..cy+1.
            g.fill(cx + i - 1, cy + i - 1, cx + i, cy + i, cor);
            g.fill(cx + i - 1, cy - i - 1, cx + i, cy - i, cor);
        }
    }

    private static int corDaEtapa(int estado) {
        return switch (estado) {
            case 1 -> 0xFFFF9A2E;
            case 5, 3 ->
                    0xFFFF5A5A;
            case 4 -> 0xFFFFC23D;
            case 2 -> 0xFF7CF07C;
            default -> 0xFF6F5F8E;
        };

    }

    private static Component textoDaEtapa(ProgressoCraftingPacket.InfoEtapa e) {
        return switch (e.estado()) {
            case 1 -> e.maquinas() > 0
                    ? Component.translatable("selrivio.encomendas.etapa.andando_maq", e.maquinas())
                    : Component.translatable("selrivio.encomendas.etapa.andando");
            case 2 ->
                    Component.translatable("selrivio.encomendas.etapa.feita");
            case 5 ->
                    Component.translatable("selrivio.encomendas.etapa.falta");
            case 3 ->
                    Component.translatable("selrivio.encomendas.etapa.sem_maquina");
            case 4 ->
                    Component.translatable("selrivio.encomendas.etapa.ocupada");
            default -> Component.translatable("selrivio.encomendas.etapa.espera");
        };

    }

    private List<Component> dicaDaEtapa(ProgressoCraftingPacket.InfoEtapa e) {
        List<Component> l = new ArrayList<>();
        l.add(Component.literal(TemaAstra.numero(e.saida().getCount()) + "x ").append(e.saida().getHoverName())
                .withStyle(ChatFormatting.WHITE));
        l.add(Component.translatable("selrivio.encomendas.etapa.dica_feitas",
                TemaAstra.numero(e.feitos()), TemaAstra.numero(e.vezes()))
                .withStyle(ChatFormatting.GRAY));
        if (e.maquina().isEmpty())
            l.add(Component.translatable("selrivio.encomendas.etapa.dica_mesa")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        else l.add(Component.translatable("selrivio.encomendas.etapa.dica_maquina", e.maquina().getHoverName())
                .withStyle(ChatFormatting.GOLD));
        if (e.naMaquina() > 0)
            l.add(Component.translatable("selrivio.encomendas.etapa.dica_na_maquina",
                    TemaAstra.numero(e.naMaquina()), e.maquinas()).withStyle(ChatFormatting.GOLD));
        switch (e.estado()) {
            case 0 ->
                    l.add(Component.translatable("selrivio.encomendas.etapa.dica_espera")
                            .withStyle(ChatFormatting.DARK_GRAY));
            case 3 ->
                    l.add(Component.translatable("selrivio.encomendas.etapa.dica_sem_maquina")
                            .withStyle(ChatFormatting.RED));
            case 4 -> {
                // With a warning present, the generic "busy" line is skipped because the warning
                // lines appended below take its place.
                if (e.aviso().getString().isEmpty())
                    l.add(Component.translatable("selrivio.encomendas.etapa.dica_ocupada")
                            .withStyle(ChatFormatting.YELLOW));
            }
            default -> {
            }
        }
        if (!e.falta().isEmpty())
            l.add(Component.translatable("selrivio.encomendas.etapa.dica_falta",
                    TemaAstra.numero(e.falta().getCount()), e.falta().getHoverName())
                    .withStyle(ChatFormatting.RED));
        // The warning is wrapped to 220px, and each line's code points are copied into a plain
        // literal. The original styling is dropped, and every line is recolored gold.
        if (!e.aviso().getString().isEmpty()) for (var avl : font.split(e.aviso(), 220)) {
            StringBuilder sb = new StringBuilder();
            avl.accept((i, st, cp) -> {
                sb.appendCodePoint(cp);
                return true;
            });
            l.add(Component.literal(sb.toString()).withStyle(ChatFormatting.GOLD));
        }
        return l;
    }

    /**
     * Botao com texto centrado: o estilo (0, 1 ou 2) escolhe o par de estados
     * normal/hover do TemaAstra.botao; inativo fica apagado.
     */
    private void desenharBotao(GuiGraphics g, int x1, int y1, int x2, int y2, Component texto,
                               int mouseX, int mouseY, int estilo, boolean ativo) {
        boolean hover = ativo && mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;
        // An inactive button always uses state 4 and never shows hover, since hover needs ativo.
        // Style 0 and any unknown style use the 0/1 pair.
        int estado = !ativo ? 4 : switch (estilo) {
            case 1 -> hover ? 3 : 2;
            case 2 -> hover ? 6 : 5;
            default -> hover ? 1 : 0;
        };
        TemaAstra.botao(g, x1, y1, x2 - x1, y2 - y1, estado);
        g.drawString(font, texto,
                (int) (x1 + (x2 - x1 - font.width(texto)) / 2f),
                (int) (y1 + (y2 - y1 - 8) / 2f + 1),
                ativo ? 0xFFF4ECFF : 0xFF6F5F8E, true);
    }

}
