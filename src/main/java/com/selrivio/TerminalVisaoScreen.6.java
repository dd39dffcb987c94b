package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();

    private int scrollEstoque = 0;
    // id da encomenda cujos detalhes estão abertos, ou -1
    private int encomendaSelecionada = -1;
    private int scrollListaEnc = 0;
    private int scrollEtapas = 0;

    // confirmação de cancelar: id da encomenda armada (-1 = todas) até "confirmarAte"
    private int confirmarCancelar = Integer.MIN_VALUE;
    private long confirmarAte;

    private void renderPainelEncomendas(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 500);
        g.fill(0, 0, this.width, this.height, 0xC0000000);

        final int px = popupX(), py = popupY(), pw = 320;
        List<Component> dica = null;
        long agora = System.currentTimeMillis();
        // The cancel arm lasts only until confirmarAte; once the clock passes it, both cancel
        // buttons fall back to their normal label, so a stale click never confirms.
        if (agora >= confirmarAte) confirmarCancelar = Integer.MIN_VALUE;

        // seleção inválida: cai na 1ª encomenda da fila
        if (encomendaPorId(encomendaSelecionada) == null && !TAREFAS_CRAFTING.isEmpty()) {
            selecionarEncomenda(TAREFAS_CRAFTING.get(0).id);
        }
        // Eight rows fit in the list; the clamp keeps the top row index in 0..size-8, or 0 when
        // eight or fewer orders exist, so the list never scrolls past its last row.
        scrollListaEnc = Mth.clamp(scrollListaEnc, 0, Math.max(0, TAREFAS_CRAFTING.size() - 8));

        // ===== MOLDURA DO PAINEL =====
        final int ph = 226;
        TemaAstra.painel(g, px, py, pw, ph);
        TemaAstra.titulo(g, font, Component.translatable("selrivio.encomendas.titulo",
                TAREFAS_CRAFTING.size(), 32), px + 8, py + 6);

        // botão de fechar (X)
        boolean sobreFechar = TemaAstra.dentro(mouseX, mouseY, px + pw - 17, py + 4, 12, 12);
        TemaAstra.botao(g, px + pw - 17, py + 4, 12, 12, sobreFechar ? 6 : 5);
        int fx = px + pw - 11, fy = py + 10, corX = sobreFechar ? 0xFFFFFFFF : 0xFFE8B4B4;
        // Draws the X as two diagonals of five 1x1 pixels each, centered on (fx, fy), one going
        // down-right and the other up-right.
        for (int i = -2; i <= 2; i++) {
            g.fill(fx + i - 1, fy + i - 1, fx + i, fy + i, corX);
            g.fill(fx + i - 1, fy - i - 1, fx + i, fy - i, corX);
        }
        if (sobreFechar) dica = List.of(Component.translatable("selrivio.encomendas.fechar"));

        // sino dos avisos (à esquerda do X): riscado quando modo == 2
        int modo = ConfigCliente.avisos();
        boolean sobreSino = TemaAstra.dentro(mouseX, mouseY, px + pw - 33, py + 4, 13, 12);
        TemaAstra.botao(g, px + pw - 33, py + 4, 13, 12, modo == 2 ? (sobreSino ? 1 : 0) : (sobreSino ? 3 : 2));
        itemPequeno(g, new ItemStack(Items.BELL), px + pw - 31, py + 5, 0.625f);
        if (modo == 2) g.fill(px + pw - 32, py + 10, px + pw - 21, py + 11, 0xFFFF5A5A);
        if (sobreSino) dica = List.of(
                Component.translatable("selrivio.encomendas.avisos",
                        Component.translatable("selrivio.encomendas.avisos." + modo)).withStyle(ChatFormatting.GOLD),
                Component.translatable("selrivio.encomendas.avisos_dica").withStyle(ChatFormatting.GRAY));
        TemaAstra.filete(g, px + 6, py + 17, pw - 12);

        // ===== LISTA DE ENCOMENDAS (esquerda) =====
        final int lx = px + 6, ly = py + 22, lw = 112, lh = 178, rh = 22;
        TemaAstra.cavidade(g, lx, ly, lw, lh);

        if (TAREFAS_CRAFTING.isEmpty()) {
            TemaAstra.textoAjustadoCentrado(g, font, Component.translatable("selrivio.encomendas.nenhuma"),
                    lx + lw / 2, ly + 80, lw - 8, 0xFF6F5F8E, false);
        }
        for (int i = 0; i < 8; i++) {
            int idx = i + scrollListaEnc;
            if (idx >= TAREFAS_CRAFTING.size()) break;
            var t = TAREFAS_CRAFTING.get(idx);
            int rx = lx + 1, ry = ly + 1 + i * rh, rw = lw - 2;
            boolean sel = t.id == encomendaSelecionada;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, rx, ry, lw - 2, rh);
            g.fill(rx, ry, rx + rw, ry + rh,
                    sel ? 0xFF3D2B5E : (hover ? 0xFF2A1F40 : (i % 2 == 0 ? 0xFF1C1429 : 0xFF181124)));
            if (sel) g.fill(rx, ry, rx + 2, ry + rh, 0xFFFF9A2E);
            g.renderItem(t.alvo, rx + 3, ry + 3);
            // barril pequeno sobre o item marca encomenda automática
            if (t.automatica) {
                g.pose().pushPose();
                g.pose().translate(0, 0, 200);
                itemPequeno(g, new ItemStack(Items.BARREL), rx + 1, ry + 11, 0.5f);
                g.pose().popPose();
            }
            Component nome = Component.literal(TemaAstra.numero(t.quantidade) + "x ").append(t.alvo.getHoverName());
            TemaAstra.textoAjustado(g, font, nome, rx + 22, ry + 3, rw - 28, sel ? 0xFFDCCDF5 : 0xFF9D8BC0, false);
            // barra fina de progresso + pingo do estado
            int bx = rx + 22, bw = rw - 32, by = ry + 14;
            // Guards division by zero when total is 0 or negative and caps at 1 so a count of
            // feitos above total never overfills the bar.
            float frac = t.total <= 0 ? 0f : Math.min(1f, (float) t.feitos / t.total);
            g.fill(bx - 1, by - 1, bx + bw + 1, by + 4, 0xFF000000);
            g.fill(bx, by, bx + bw, by + 3, 0xFF0B0812);
            int cheio = (int) (bw * frac);
            if (cheio > 0) g.fill(bx, by, bx + cheio, by + 3, corDoEstado(t));
            int ex = rx + lw - 9;
            if (t.pausada) {
                g.fill(ex, by - 1, ex + 1, by + 4, 0xFF9D8BC0);
                g.fill(ex + 2, by - 1, ex + 3, by + 4, 0xFF9D8BC0);
            } else {
                // The dot turns green while the order is running; otherwise it takes the state
                // color, and a paused order shows two bars instead.
                g.fill(ex, by, ex + 3, by + 3, encomendaAnda(t) ? 0xFF3CE070 : corDoEstado(t));
            }
            if (hover) {
                // feitos*100 is done in long so large counts don't overflow int; for example 3 of
                // 8 done gives 37%.
                int pct = t.total <= 0 ? 0 : (int) Math.min(100, t.feitos * 100L / t.total);
                List<Component> l = new ArrayList<>();
                l.add(nome.copy().withStyle(ChatFormatting.LIGHT_PURPLE));
                l.add(Component.translatable("selrivio.encomendas.numero", t.id)
                        .withStyle(ChatFormatting.DARK_GRAY));
                l.add(Component.literal(pct + "% ").append(textoDoEstado(t, -1))
                        .withStyle(ChatFormatting.GRAY));
                if (t.automatica) l.add(Component.translatable("selrivio.encomendas.automatica")
                        .withStyle(ChatFormatting.DARK_AQUA));
                dica = l;
            }
        }
        // barrinha de rolagem da lista
        if (TAREFAS_CRAFTING.size() > 8) {
            int alt = lh - 4, max = TAREFAS_CRAFTING.size() - 8;
            // The thumb is proportional to the visible share, with a floor of 8 pixels; for 20
            // orders and alt 174 it is 174*8/20 = 69 pixels.
            int tam = Math.max(8, alt * 8 / TAREFAS_CRAFTING.size());
            // max is at least 1 here because this only runs with more than eight orders, so the
            // division is safe.
            int pos = (alt - tam) * scrollListaEnc / max;
            g.fill(lx + lw - 3, ly + 2 + pos, lx + lw - 1, ly + 2 + pos + tam, 0xFFFF9A2E);
        }

        // cancelar TODAS: com confirmarCancelar == -1 o botão pede confirmação
        boolean confTodas = confirmarCancelar == -1;
        desenharBotao(g, lx, py + ph - 24, lx + lw, py + ph - 24 + 16,
                Component.translatable(confTodas ? "selrivio.encomendas.confirmar"
                        : "selrivio.encomendas.cancelar_todas"), mouseX, mouseY, 2, !TAREFAS_CRAFTING.isEmpty());
        // The tooltip shows only while there are orders, matching the button's enabled flag.
        if (TemaAstra.dentro(mouseX, mouseY, lx, py + ph - 24, lw, 16) && !TAREFAS_CRAFTING.isEmpty()) {
            dica = List.of(
                    Component.translatable("selrivio.encomendas.cancelar_todas")
                            .withStyle(ChatFormatting.RED),
                    Component.translatable("selrivio.encomendas.dica_cancelar")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("selrivio.encomendas.dica_confirmar")
                            .withStyle(ChatFormatting.DARK_GRAY));
        }

        // ===== DETALHE DA ENCOMENDA SELECIONADA (direita) =====
        final int dx = px + 6 + lw + 6, dw = pw - (6 + lw + 6) - 6;
        var t = encomendaPorId(encomendaSelecionada);
        ProgressoCraftingPacket.Detalhe d = detalheVisivel();
        if (t != null) {
            // cabeçalho
            g.renderItem(t.alvo, dx + 1, py + 22);
            Component nome = Component.literal(TemaAstra.numero(t.quantidade) + "x ").append(t.alvo.getHoverName());
            TemaAstra.textoAjustado(g, font, nome, dx + 21, py + 23, dw - 22, 0xFFDCCDF5, false);
            Component sub = Component.translatable("selrivio.encomendas.numero", t.id);
            if (t.automatica) sub = sub.copy().append(" · ")
                    .append(Component.translatable("selrivio.encomendas.automatica_curta"));
            if (t.entregue > 0) sub = sub.copy().append(" · ")
                    .append(Component.translatable("selrivio.encomendas.entregue",
                            TemaAstra.numero(t.entregue)));
            TemaAstra.textoAjustado(g, font, sub, dx + 21, py + 32, dw - 22, 0xFF6F5F8E, false);

            // ----- progresso -----
            float frac = t.total <= 0 ? 0f : Math.min(1f, (float) t.feitos / t.total);
            final int pbw = dw, pby = py + 43, pbh = 6;
            TemaAstra.cavidade(g, dx, pby - 1, pbw, pbh + 2);
            g.fill(dx + 1, pby, dx + pbw - 1, pby + pbh, 0xFF0B0812);
            int cheio = (int) ((pbw - 2) * frac);
            int cor = corDoEstado(t);
            if (cheio > 0) {
                // The gradient ends at half the brightness of the state color: masking with
                // 0xFEFEFE clears each channel's low bit so the shift can't carry into the next
                // channel, and alpha is forced back to opaque.
                g.fillGradient(dx + 1, pby, dx + 1 + cheio, pby + pbh, cor, (cor & 0xFEFEFE) >> 1 | 0xFF000000);
                g.fill(dx + 1, pby, dx + 1 + cheio, pby + 1, 0x30FFFFFF); // brilho de topo
            }
            MutableComponent prog = Component.translatable("selrivio.encomendas.progresso",
                    (int) (frac * 100), TemaAstra.numero(t.feitos), TemaAstra.numero(t.total));
            // The time estimate shows only when the server sent one (non-negative), the order
            // isn't paused and it isn't finished yet.
            if (d != null && d.segundosRestantes() >= 0 && !t.pausada && t.feitos < t.total) {
                prog.append(" · ~").append(tempo(d.segundosRestantes()));
            }
            TemaAstra.textoAjustado(g, font, prog, dx, py + 52, pbw, 0xFF9D8BC0, false);

            // estado + máquinas ativas
            int maquinas = 0;
            // Sums the machines across all steps for the status line; with no detail yet the count
            // stays 0.
            if (d != null) for (var e : d.etapas()) maquinas += e.maquinas();
            TemaAstra.textoAjustado(g, font, textoDoEstado(t, maquinas), dx, py + 62, pbw,
                    corDoTextoDoEstado(t.estado), false);

            // ----- PASSO A PASSO (rolável, barra de progresso POR ETAPA) -----
            final int cx2 = dx, cy2 = py + 72, cw = dw, ch = 110, rhE = 18;
            TemaAstra.cavidade(g, cx2, cy2, cw, ch);
            if (d != null) {
                // 110/18 gives 6 whole step rows; the clamp below keeps the scroll in 0..steps-6.
                int visiveis = ch / rhE;
                scrollEtapas = Mth.clamp(scrollEtapas, 0, Math.max(0, d.etapas().size() - visiveis));
                for (int i = 0; i < visiveis; i++) {
                    int idx = i + scrollEtapas;
                    if (idx >= d.etapas().size()) break;
                    var e = d.etapas().get(idx);
                    int rx = cx2 + 1, ry = cy2 + 1 + i * rhE, rw = cw - 2;
                    boolean feita = e.estado() == 2;
                    g.fill(rx, ry, rx + rw, ry + rhE, i % 2 == 0 ? 0xFF1C1429 : 0xFF181124);
                    // The item is drawn with count 1 so the vanilla count overlay doesn't draw;
                    // the real count is drawn formatted next, only when above 1.
                    g.renderItem(e.saida().copyWithCount(1), rx + 2, ry + 1);
                    if (e.saida().getCount() > 1) desenharNumeroFormatado(g, font, e.saida().getCount(), rx + 2, ry + 1);
                    if (!e.maquina().isEmpty()) {
                        g.pose().pushPose();
                        g.pose().translate(0, 0, 200);
                        itemPequeno(g, e.maquina(), rx + 19, ry + 4, 0.625f);
                        g.pose().popPose();
                    }
                    // contagem + barra de progresso DESTA etapa
                    int tx = rx + 31;
                    String contas = TemaAstra.numero(e.feitos()) + "/" + TemaAstra.numero(e.vezes());
                    TemaAstra.textoAjustado(g, font, Component.literal(contas), tx, ry + 2, 72,
                            feita ? 0xFF7CF07C : 0xFFDCCDF5, false);
                    int bw = 70;
                    g.fill(tx, ry + 12, tx + bw, ry + 14, 0xFF0B0812);
                    // Uses long to avoid overflow for large counts; a step with vezes 0 shows an
                    // empty bar.
                    int c = e.vezes() <= 0 ? 0 : (int) ((long) bw * e.feitos() / e.vezes());
                    int corE = corDaEtapa(e.estado());
                    if (c > 0) g.fill(tx, ry + 12, tx + c, ry + 14, corE);
                    // estado na direita
                    Component est = textoDaEtapa(e);
                    // Text is right-aligned within at most 80 pixels so long states don't run into
                    // the progress bar.
                    int w = Math.min(font.width(est), 80);
                    TemaAstra.textoAjustado(g, font, est, rx + cw - 5 - w, ry + 5, 80, corE, false);
                    if (TemaAstra.dentro(mouseX, mouseY, rx, ry, rw, rhE)) dica = dicaDaEtapa(e);
                }
                if (d.etapas().size() > visiveis) {
                    int alt = ch - 4, max = d.etapas().size() - visiveis;
                    int tam = Math.max(8, alt * visiveis / d.etapas().size());
                    int pos = (alt - tam) * scrollEtapas / max;
                    g.fill(cx2 + cw - 3, cy2 + 2 + pos, cx2 + cw - 1, cy2 + 2 + pos + tam, 0xFFFF9A2E);
                }

                // ----- FALTANDO / GUARDADO (linha única) -----
                int sy = cy2 + ch - 2 + 5;
                boolean falta = !d.faltando().isEmpty();
                // Only one row fits, so missing items take priority; stored items show only when
                // nothing is missing.
                List<ItemStack> fila = falta ? d.faltando() : d.guardado();
                if (!fila.isEmpty()) {
                    Component rot = Component.translatable(falta
                            ? "selrivio.encomendas.falta" : "selrivio.encomendas.guardado");
                    int lwRot = font.width(rot);
                    g.drawString(font, rot, dx, sy + 5, falta ? 0xFFFF5A5A : 0xFF9D8BC0, false);
                    int x = dx + lwRot + 4, max = dx + dw;
                    // Each icon takes 17 pixels (16 plus 1 gap); with too little room this is 0
                    // and no icons are drawn, and extras past the width are left out.
                    int cabem = Math.max(0, (max - x) / 17);
                    for (int i = 0; i < fila.size() && i < cabem; i++) {
                        ItemStack s = fila.get(i);
                        int ix = x + i * 17;
                        g.renderItem(s.copyWithCount(1), ix, sy);
                        if (s.getCount() > 1) desenharNumeroFormatado(g, font, s.getCount(), ix, sy);
                        if (TemaAstra.dentro(mouseX, mouseY, ix, sy, 16, 16)) {
                            dica = List.of(
                                    Component.literal(TemaAstra.numero(s.getCount()) + "x ")
                                            .append(s.getHoverName())
                                            .withStyle(falta ? ChatFormatting.RED
                                                    : ChatFormatting.WHITE),
                                    Component.translatable(falta ? "selrivio.encomendas.dica_falta"
                                            : "selrivio.encomendas.dica_guardado")
                                            .withStyle(ChatFormatting.GRAY));
                        }
                    }
                }
            } else {
                // Cycles 0 to 3 dots, one more every 300 ms, while the step detail hasn't arrived.
                String pontos = ".".repeat((int) ((agora / 300) % 4));
                TemaAstra.textoAjustadoCentrado(g, font,
                        Component.translatable("selrivio.encomenda.calculando", pontos),
                        dx + dw / 2, cy2 + ch / 2 - 5, cw - 8, 0xFF9D8BC0, false);
            }

            // ----- PAUSAR (esq) + CANCELAR (dir) -----
            final int bh = 16, yb = py + ph - (bh + 8);
            int bwB = dw / 2 - 3;
            desenharBotao(g, dx, yb, dx + bwB, yb + bh,
                    Component.translatable(t.pausada ? "selrivio.encomendas.retomar"
                            : "selrivio.encomendas.pausar"), mouseX, mouseY, t.pausada ? 1 : 0, true);
            // This button is armed only when confirmarCancelar holds this order's id.
            boolean conf = confirmarCancelar == t.id;
            int cxB = dx + dw - bwB;
            desenharBotao(g, cxB, yb, cxB + bwB, yb + bh,
                    Component.translatable(conf ? "selrivio.encomendas.confirmar"
                            : "selrivio.encomendas.cancelar"), mouseX, mouseY, 2, true);
            if (TemaAstra.dentro(mouseX, mouseY, dx, yb, bwB, bh))
                dica = List.of(
                        Component.translatable(t.pausada ? "selrivio.encomendas.retomar"
                                : "selrivio.encomendas.pausar").withStyle(ChatFormatting.GOLD),
                        Component.translatable(t.pausada ? "selrivio.encomendas.dica_retomar"
                                : "selrivio.encomendas.dica_pausar").withStyle(ChatFormatting.GRAY));
            if (TemaAstra.dentro(mouseX, mouseY, cxB, yb, bwB, bh))
                dica = List.of(
                        Component.translatable("selrivio.encomendas.cancelar_esta", t.id)
                                .withStyle(ChatFormatting.RED),
                        Component.translatable("selrivio.encomendas.dica_cancelar")
                                .withStyle(ChatFormatting.GRAY),
                        Component.translatable("selrivio.encomendas.dica_confirmar")
                                .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // nada selecionado
            TemaAstra.cavidade(g, dx, py + 22, dw, ph - 48);
            TemaAstra.textoAjustadoCentrado(g, font, Component.translatable("selrivio.encomendas.nenhuma"),
                    dx + dw / 2, py + 100, dw - 8, 0xFF6F5F8E, false);
        }

        // The tooltip is drawn last so it sits over everything; when several hover areas match,
        // the last one set in this method wins.
        if (dica != null) TemaAstra.dica(g, font, dica, mouseX, mouseY);
        g.pose().popPose();
    }

    // passo do alvo: Ctrl = 1000, Shift = 64, senão 1
    private static long passoDoAlvo() {
        return net.minecraft.client.gui.screens.Screen.hasControlDown() ? 1000L
                : net.minecraft.client.gui.screens.Screen.hasShiftDown() ? 64L : 1L;
    }

    private void mudarAlvo(int idx, long delta) {
        // Out-of-range indexes and zero steps do nothing, so no packet is sent.
        if (idx < 0 || idx >= REGRAS_ESTOQUE.size() || delta == 0) return;
        var r = REGRAS_ESTOQUE.get(idx);
        // The new target is kept between 1 and Integer.MAX_VALUE; for example 10 minus a 64 step
        // gives 1.
        long novo = Math.max(1, Math.min(Integer.MAX_VALUE, r.alvo() + delta));
        if (novo == r.alvo()) return; // bateu numa borda: não vale ida e volta de rede
        // otimista: muda já no cliente, pra não travar até a próxima atualização do server
        List<ProgressoCraftingPacket.InfoRegra> l = new ArrayList<>(REGRAS_ESTOQUE);
        l.set(idx, new ProgressoCraftingPacket.InfoRegra(r.modelo(), novo, r.naRede(),
                r.ligada(), r.estado(), r.idTarefa(), r.falta(), r.segundosParaTentar()));
        REGRAS_ESTOQUE = l;
        // The packet carries both the index and the rule's model, along with the new target.
        ModMessages.sendToServer(new EstoqueAcaoPacket(
                1, idx, r.modelo(), novo));
        clique();
    }

    private int linhaEstoqueEm(double mx, double my) {
        int px = popupX(), py = popupY(), pw = 320;
        // Only clicks inside the 7-pixel side margins of the 320-wide panel count.
        if (mx < px + 7 || mx > px + pw - 7) return -1;
        int linhaE = 22;
        // Rows are 22 pixels tall starting 23 pixels below the panel top; at most 7 rows show, and
        // the row index is shifted by the stock scroll.
        int i = (int) ((my - (py + 22 + 1)) / (double) linhaE);
        // The my check before the cast matters: casting truncates toward zero, so a point just
        // above the first row would otherwise give row 0.
        if (my < py + 22 + 1 || i < 0 || i >= 7) return -1;
        int idx = i + scrollEstoque;
        // Returns -1 for empty rows below the last rule.
        return idx < REGRAS_ESTOQUE.size() ? idx : -1;
    }
}
