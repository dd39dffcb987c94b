package com.selrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    /** Plano da consulta atual, ou nulo. */
    @Nullable
    private static PlanoRespostaPacket plano = null;

    /** Se o popup mostra a árvore da receita em vez das colunas. */
    private static boolean verArvore = true;
    /** Primeira linha da árvore visível, para rolar receitas grandes. */
    private int scrollArvore = 0;
    // PlanejadorCrafting.No recolhido por identidade.
    private final Set<PlanejadorCrafting.No> recolhidos =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** Linha da árvore como a tela a desenha: o nó, o recuo e se é o último irmão. */
    private record LinhaArvore(PlanejadorCrafting.No no, int prof, boolean ultimo, long continua) {}

    /** O que aquele nó significa, em uma linha curta. */
    private Component rotuloDoNo(PlanejadorCrafting.No n) {
        // tipo 0 means taken from the network, 2 missing, 3 tool uses, and 4 already made. Every
        // other value, including 1, shows the operation count.
        var rot = switch (n.tipo) {
            case 0 ->
                    Component.translatable("selrivio.arvore.da_rede");
            case 2 ->
                    Component.translatable("selrivio.arvore.falta");
            case 3 ->
                    Component.translatable("selrivio.arvore.usos", TemaAstra.numero(n.qtd));
            case 4 ->
                    Component.translatable("selrivio.arvore.ja_feito");
            default -> Component.translatable("selrivio.arvore.operacoes", TemaAstra.numero(n.vezes));
        };
        return rot;
    }

    /** Desenha a árvore a partir da raiz; devolve a dica da linha sob o mouse, ou nulo. */
    @Nullable
    private List<Component> desenharArvore(GuiGraphics g, PlanejadorCrafting.No raiz, int px, int py, int pw,
                                           int mouseX, int mouseY) {
        int x0 = px + 6, y0 = py + 92, w = pw - 12;
        TemaAstra.cavidade(g, x0, y0, w, 106);
        List<LinhaArvore> linhas = linhasDaArvore(raiz);
        int visiveis = 7;
        // The scroll is clamped on every draw because collapsing branches can shrink the line list
        // below the stored offset. With 5 lines and 7 visible, the maximum is 0.
        scrollArvore = Mth.clamp(scrollArvore, 0, Math.max(0, linhas.size() - visiveis));
        List<Component> dica = null;
        // ARGB colour with partial alpha, so the wires blend with the cavity background.
        int fio = 0x90B879FF; // cor dos fios da árvore
        for (int i = 0; i < visiveis; i++) {
            int idx = i + scrollArvore;
            if (idx >= linhas.size()) break;
            LinhaArvore li = linhas.get(idx);
            PlanejadorCrafting.No n = li.no();
            int ry = y0 + 2 + i * 13;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, x0 + 1, ry, w - 2, 13);
            if (hover) g.fill(x0 + 1, ry, x0 + w - 1, ry + 13, 0x30B879FF);
            int bx = x0 + 4 + li.prof() * 10;
            // Rastro vertical de cada nível que ainda tem irmãos abaixo.
            for (int d = 1; d < li.prof(); d++) {
                // Bit d of continua marks that level d still has siblings below, so its vertical
                // rail keeps running through this row. The shift is capped at 62 so very deep
                // levels reuse one bit instead of overflowing the long.
                if ((li.continua() & (1L << Math.min(62, d))) != 0)
                    g.fill(x0 + 4 + (d - 1) * 10 + 3, ry, x0 + 4 + (d - 1) * 10 + 4, ry + 13, fio);
            }
            // Conector deste nó: do rastro do pai até o ícone, fechando no último irmão.
            if (li.prof() > 0) {
                // fx equals the rail column of the parent level, x0 + 4 + (prof - 1) * 10 + 3, so
                // the connector meets the parent's rail. The last sibling stops at mid-row, giving
                // an "L" instead of a "T".
                int fx = bx - 7;
                g.fill(fx, ry, fx + 1, li.ultimo() ? ry + 7 : ry + 13, fio);
                g.fill(fx, ry + 6, bx - 1, ry + 7, fio);
            }
            boolean temFilhos = !n.filhos.isEmpty();
            if (temFilhos) { // seta que abre/fecha o ramo
                boolean fechado = recolhidos.contains(n);
                int cora = 0xFFFF9A2E;
                int tx = bx, ty = ry + 4;
                for (int k = 0; k < 3; k++)
                    if (fechado) g.fill(tx + k, ty + k, tx + k + 1, ty + 5 - k, cora);
                    else g.fill(tx + k, ty + 1 + k, tx + 5 - k, ty + 2 + k, cora);
            }
            itemPequeno(g, n.item, bx + 7, ry, 0.75f);
            // Ícone da máquina quando o nó é fabricado.
            Component rot = rotuloDoNo(n);
            int dir = x0 + w - 4;
            // Only fabricated nodes (tipo 1) reserve 13 px on the right for the machine icon.
            if (n.tipo == 1 && !n.maquina.isEmpty()) {
                itemPequeno(g, n.maquina, dir - 10, ry + 1, 0.625f);
                dir -= 13;
            }
            // The label width is capped at 70 px, and the item name gets whatever remains to its
            // left, at least 20 px.
            int lr = Math.min(font.width(rot), 70);
            TemaAstra.textoAjustado(g, font, rot, dir - lr, ry + 3, 70, corDoNo(n), false);
            Component nome = Component.literal(TemaAstra.numero(n.qtd) + "x ").append(n.item.getHoverName());
            int inicioTexto = bx + 20;
            TemaAstra.textoAjustado(g, font, nome, inicioTexto, ry + 3,
                    Math.max(20, dir - lr - 6 - inicioTexto),
                    n.tipo == 2 ? 0xFFFF5A5A : 0xFFDCCDF5, false);
            if (hover) dica = dicaDoNo(n, temFilhos);
        }
        // The scroll bar is drawn only when the lines overflow the seven visible rows.
        if (linhas.size() > visiveis) { // trilho de uma barra só
            int alt = 106 - 4;
            int max = linhas.size() - visiveis;
            // The thumb shrinks with the visible share but never below 8 px. With 20 lines, tam =
            // max(8, 102 * 7 / 20) = 35, and max = 13, so each scroll step moves it (102 - 35) /
            // 13, about 5 px.
            int tam = Math.max(8, alt * visiveis / linhas.size());
            int pos = (alt - tam) * scrollArvore / max;
            g.fill(x0 + w - 3, y0 + 2 + pos, x0 + w - 1, y0 + 2 + pos + tam, 0xFFFF9A2E);
        }
        return dica;
    }

    /** Dica de um nó da árvore: o que fazer ali. */
    private List<Component> dicaDoNo(PlanejadorCrafting.No n, boolean temFilhos) {
        List<Component> l = new ArrayList<>();
        l.add(Component.literal(TemaAstra.numero(n.qtd) + "x ").append(n.item.getHoverName())
                .withStyle(n.tipo == 2 ? ChatFormatting.RED : ChatFormatting.WHITE));
        // The same tipo codes as rotuloDoNo; the default is the fabricated case, which names the
        // machine.
        switch (n.tipo) {
            case 0 ->
                    l.add(Component.translatable("selrivio.arvore.dica_da_rede").withStyle(ChatFormatting.GREEN));
            case 2 ->
                    l.add(Component.translatable("selrivio.arvore.dica_falta").withStyle(ChatFormatting.RED));
            case 3 ->
                    l.add(Component.translatable("selrivio.arvore.dica_ferramenta",
                            TemaAstra.numero(n.qtd), TemaAstra.numero(n.vezes)).withStyle(ChatFormatting.GOLD));
            case 4 ->
                    l.add(Component.translatable("selrivio.arvore.dica_ja_feito").withStyle(ChatFormatting.GRAY));
            default -> {
                l.add(Component.translatable("selrivio.arvore.dica_fabricado",
                        TemaAstra.numero(n.vezes), n.maquina.getHoverName()).withStyle(ChatFormatting.GOLD));
                // The extra hint about clicking appears only where a branch can actually be
                // toggled.
                if (temFilhos)
                    l.add(Component.translatable("selrivio.arvore.dica_ramo")
                            .withStyle(ChatFormatting.DARK_PURPLE));
            }
        }
        return l;
    }

    /** Clique na árvore: recolhe ou abre o ramo; shift faz o mesmo com os descendentes. */
    private boolean cliqueArvore(double mouseX, double mouseY) {
        PlanoRespostaPacket p = plano;
        if (!verArvore || p == null || p.arvore == null) return false;
        int px = popupX(), py = popupY();
        int x0 = px + 6, y0 = py + 92, w = 308;
        if (!TemaAstra.dentro(mouseX, mouseY, x0, y0, w, 106)) return false;
        List<LinhaArvore> linhas = linhasDaArvore(p.arvore);
        // Rows are 13 px tall starting 2 px below the box top, matching the offsets used in
        // desenharArvore.
        int i = (int) ((mouseY - y0 - 2) / 13);
        int idx = i + scrollArvore;
        // The click lands inside the tree box, so it is consumed even when no line is hit, and it
        // does not fall through to what lies beneath.
        if (i < 0 || idx >= linhas.size()) return true; // dentro da caixa, fora das linhas: engole o clique
        PlanejadorCrafting.No n = linhas.get(idx).no();
        // Leaves have nothing to collapse, so they are never added to recolhidos.
        if (n.filhos.isEmpty()) return true;
        // With shift, the whole subtree follows the state of the clicked node, not each node's own
        // state, so mixed branches all end up open or all closed.
        boolean fechar = !recolhidos.contains(n);
        if (hasShiftDown()) alternarRamo(n, fechar);
        else if (fechar) recolhidos.add(n); else recolhidos.remove(n);
        clique();
        return true;
    }

    /** Recolhe (ou abre) nó e todos os seus descendentes. */
    private void alternarRamo(PlanejadorCrafting.No n, boolean fechar) {
        // Only nodes with children are stored, which keeps recolhidos limited to nodes that can
        // show an arrow.
        if (!n.filhos.isEmpty()) { if (fechar) recolhidos.add(n); else recolhidos.remove(n); }
        for (PlanejadorCrafting.No f : n.filhos) alternarRamo(f, fechar);
    }

    // ---- itens da coluna do popup ----

    private static List<ItemStack> itensDaColuna(int c) {
        PlanoRespostaPacket p = plano;
        if (p == null) return List.of();
        // Any column other than 0 or 1 reads the missing items list.
        return c == 0 ? p.usaDaRede : c == 1 ? p.aFabricar : p.faltando;
    }

    // ---- dicas ----

    /** Dica de uma receita: máquina, entradas e saída (em uso ganha uma linha a mais). */
    private List<Component> dicaReceita(PlanoRespostaPacket.Alternativa a, boolean emUso) {
        List<Component> l = new ArrayList<>();
        l.add(a.maquina().getHoverName().copy().withStyle(ChatFormatting.GOLD));
        for (ItemStack e : a.entradas())
            l.add(Component.literal(" " + e.getCount() + "x ").append(e.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        l.add(Component.literal("→ " + a.saida().getCount() + "x ").append(a.saida().getHoverName())
                .withStyle(ChatFormatting.WHITE));
        if (emUso)
            l.add(Component.translatable("selrivio.encomenda.receita_em_uso").withStyle(ChatFormatting.GREEN));
        l.add(Component.translatable("selrivio.encomenda.receita_clique")
                .withStyle(ChatFormatting.DARK_PURPLE));
        return l;
    }

    /** Dica de um item de uma coluna, com o texto conforme a coluna. */
    private List<Component> dicaDoItem(int coluna, int idx, ItemStack s, PlanoRespostaPacket p) {
        List<Component> l = new ArrayList<>();
        l.add(s.getHoverName().copy().withStyle(coluna == 2 ? ChatFormatting.RED : ChatFormatting.WHITE));
        switch (coluna) {
            case 0 -> {
                l.add(Component.translatable("selrivio.encomenda.dica_da_rede",
                        TemaAstra.numero(s.getCount())).withStyle(ChatFormatting.GRAY));
                // The lists sent by the server are indexed in parallel with the column. A missing
                // entry counts as no durability, or no machine or parent, instead of throwing.
                int dur = idx < p.durabilidade.size() ? p.durabilidade.get(idx) : 0;
                if (dur > 0) {
                    l.add(Component.translatable("selrivio.encomenda.dica_ferramenta",
                            TemaAstra.numero(dur)).withStyle(ChatFormatting.GOLD));
                    if (s.isDamageableItem())
                        l.add(Component.translatable("selrivio.encomenda.dica_durabilidade",
                                s.getMaxDamage() - s.getDamageValue(), s.getMaxDamage())
                                .withStyle(ChatFormatting.GRAY));
                }
            }
            case 1 -> {
                l.add(Component.translatable("selrivio.encomenda.dica_fabrica",
                        TemaAstra.numero(s.getCount())).withStyle(ChatFormatting.GRAY));
                if (idx < p.aFabricarMaquina.size() && !p.aFabricarMaquina.get(idx).isEmpty())
                    l.add(Component.translatable("selrivio.encomenda.dica_feito_em",
                            p.aFabricarMaquina.get(idx).getHoverName()).withStyle(ChatFormatting.GOLD));
            }
            default -> {
                l.add(Component.translatable("selrivio.encomenda.dica_falta",
                        TemaAstra.numero(s.getCount())).withStyle(ChatFormatting.GRAY));
                net.minecraft.world.item.ItemStack pai = idx < p.paraQue.size()
                        ? p.paraQue.get(idx) : net.minecraft.world.item.ItemStack.EMPTY;
                if (!pai.isEmpty()) {
                    l.add(Component.translatable("selrivio.terminal_visao.falta_usado_em",
                            pai.getHoverName()).withStyle(ChatFormatting.GOLD));
                    l.add(Component.translatable("selrivio.terminal_visao.falta_para_dica")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
        }
        return l;
    }

    /** Item em escala reduzida, sem o número de quantidade do vanilla. */
    private void itemPequeno(GuiGraphics g, ItemStack s, int x, int y, float escala) {
        if (s.isEmpty()) return;
        // The push and pop keep the scale and translation from leaking into later drawing.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(escala, escala, 1f);
        // The stack is copied with a count of 1 so the vanilla renderer draws no amount; the real
        // amount is drawn as text.
        g.renderItem(s.copyWithCount(1), 0, 0);
        g.pose().popPose();
    }

    /** Contagem pequena no canto do slot, abreviada acima de 999. */
    private void contagem(GuiGraphics g, long n, int x, int y, int cor) {
        // Counts of 0 and 1 are not shown, like vanilla slots.
        if (n <= 1) return;
        String t = numeroCurto(n);
        // From 1000 up, the text is drawn at 3/4 size so the abbreviated form fits the slot.
        float e = n >= 1000 ? 0.75f : 1f;
        g.pose().pushPose();
        // Right-aligned to the slot's 17 px corner after scaling. The z of 200 draws the text
        // above the item model.
        g.pose().translate(x + 17 - font.width(t) * e, y + 17 - 8f * e, 200f);
        g.pose().scale(e, e, 1f);
        g.drawString(font, t, 0, 0, cor, true);
        g.pose().popPose();
    }

    private static String numeroCurto(long n) {
        if (n < 1000) return Long.toString(n);
        // One decimal only below 10k, with ".0" dropped: 1500 becomes "1.5k", 1000 becomes "1k",
        // and 9999 rounds to "10.0k", which becomes "10k".
        if (n < 10_000) return String.format(Locale.ROOT, "%.1fk", n / 1000.0).replace(".0k", "k");
        // Truncated, not rounded: 12,999 becomes "12k".
        if (n < 1_000_000) return (n / 1000) + "k";
        // The same rule applies to millions: 2,500,000 becomes "2.5M" and 3,000,000 becomes "3M".
        // From 10M up the value is truncated, so 12,345,678 becomes "12M".
        if (n < 10_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0)
                .replace(".0M", "M");
        return (n / 1_000_000) + "M";
    }
}
