package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {
    private boolean isOrdering = false;

    /** Última lista de tarefas recebida do servidor, para a barra de progresso. */
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();

    /** Última lista de máquinas recebida do servidor, para o painel de máquinas. */
    public static List<MaquinasRedePacket.Info> MAQUINAS = new ArrayList<>();
    private int scrollMaquinas = 0;

    /**
     * Desenha o painel de máquinas da rede. Cada linha mostra o ícone da máquina,
     * a entrada e a saída (com as quantidades) e uma barra de progresso cuja cor
     * indica o recurso em uso (energia, fogux ou normal). Com a lista vazia,
     * mostra o texto {@code selrivio.terminal_visao.sem_maquinas}.
     * <p>
     * Devolve o tooltip da linha sob o mouse para o chamador desenhar depois, ou
     * {@code null} quando não há linha em hover.
     */
    @Nullable
    private List<Component> desenharPainelMaquinas(GuiGraphics g, int inicioX, int inicioY, int mouseX, int mouseY) {
        final int LIN = 18;            // altura de cada linha de máquina
        final int VISIVEIS = 5;        // linhas visíveis ao mesmo tempo
        final int INICIO_AREA = 15;

        int x1 = inicioX + INICIO_AREA;
        int y1 = inicioY + 17;
        int x2 = inicioX + 177;
        int y2 = inicioY + 107;

        List<Component> tooltipDeferida = null;
        g.pose().pushPose();
        // Eleva o Z do painel acima dos slots e itens já desenhados.
        g.pose().translate(0F, 0F, 200F);

        // ─── Fundo: área útil dentro da moldura ───────────────────────────
        g.fill(x1, y1, x2, y2, 0xFF150F20);

        if (MAQUINAS.isEmpty()) {
            int linha = 0;
            for (FormattedCharSequence l : this.font.split(
                    Component.translatable("selrivio.terminal_visao.sem_maquinas"), x2 - x1 - 8)) {
                // The empty-list text is limited to 8 lines of 10px so it stays inside the panel.
                if (linha >= 8) break;
                g.drawString(this.font, l, x1 + 4, y1 + 5 + linha * 10, 0xFFDCCDF5, false);
                linha++;
            }
            // This early return must pop the pose pushed above. Without it, the Z translation
            // would leak into everything drawn afterwards.
            g.pose().popPose();
            return null;
        }

        // ─── Scroll clampado ──────────────────────────────────────────────
        int max = Math.max(0, MAQUINAS.size() - VISIVEIS);
        scrollMaquinas = Mth.clamp(scrollMaquinas, 0, max);

        final int PROG_W = 62;          // largura da barra de progresso
        for (int i = 0; i < VISIVEIS; i++) {
            int idx = i + scrollMaquinas;
            if (idx >= MAQUINAS.size()) break;
            var m = MAQUINAS.get(idx);
            int ly = y1 + i * LIN;
            // Listras alternadas pra leitura por linha
            g.fill(x1, ly, x2, ly + LIN, (i % 2 == 0) ? 0xFF241A36 : 0xFF1C1429);
            // Marca: linha em encomenda → barra roxa de 2px à esquerda.
            boolean emEnc = (m.marcas() & 1) != 0;
            if (emEnc) g.fill(x1, ly, x1 + 2, ly + LIN, 0xFFB879FF);

            // Ícone da máquina no início da linha
            g.renderItem(m.icone(), x1 + 3, ly + 1);

            // ─ INPUT: item com a quantidade ─────────────────────────────
            if (!m.entrada().isEmpty()) {
                // The stack count is drawn by desenharNumeroFormatado, so the item is rendered
                // with a count of 1 to avoid the vanilla number being drawn as well.
                g.renderItem(m.entrada().copyWithCount(1), x1 + 24, ly + 1);
                if (m.entrada().getCount() > 1) {
                    desenharNumeroFormatado(g, font, m.entrada().getCount(), x1 + 24, ly + 1);
                }
            }

            // ─ Seta ──────────────────────────────────────────────────────
            g.drawString(this.font, "→", x1 + 43, ly + 5, 0xFFFF9A2E, false);

            // ─ OUTPUT ───────────────────────────────────────────────────
            if (!m.saida().isEmpty()) {
                g.renderItem(m.saida().copyWithCount(1), x1 + 52, ly + 1);
                if (m.saida().getCount() > 1) {
                    desenharNumeroFormatado(g, font, m.saida().getCount(), x1 + 52, ly + 1);
                }
            }

            // ─ Barra de progresso ────────────────────────────────────────
            // A máquina instantânea (estado 2) mostra a barra roxa cheia.
            int bx = x1 + 74;
            int bw = PROG_W;
            int byPxl = ly + 7;
            boolean energia = (m.marcas() & 0b100) != 0;
            boolean fogux = (m.marcas() & 0b10) != 0;
            g.fill(bx - 1, byPxl - 1, bx + bw + 1, byPxl + 5, 0xFF000000);
            g.fill(bx, byPxl, bx + bw, byPxl + 4, 0xFF0B0812);
            // Energia (vermelho), fogux (laranja), normal (verde).
            int corBarra = energia ? 0xFFC02828 : fogux ? 0xFFFF7A1A : 0xFF4FC060;
            if (m.estado() == 2) {
                g.fill(bx, byPxl, bx + bw, byPxl + 4, 0xFFB879FF);
            } else {
                // The progress value is clamped to 0–100 before scaling, so values out of range
                // cannot draw outside the bar.
                int cheio = bw * Math.max(0, Math.min(100, m.progresso())) / 100;
                g.fill(bx, byPxl, bx + cheio, byPxl + 4, corBarra);
            }

            // ─ Indicador de estado ──────────────────────────────────────
            // Quadradinho à direita da barra; o símbolo de fogux vai ao lado dele.
            int corEst = (m.estado() == 1) ? 0xFF3CE070       // estado 1 — verde
                       : (m.estado() == 2) ? 0xFFB879FF       // instantâneo — mesmo roxo da barra
                       : 0xFF5A4A72;                          // demais — cinza arroxeado
            g.fill(x2 - 14, ly + 6, x2 - 9, ly + 11, corEst);
            if (fogux) {
                g.drawString(this.font, "\u2668", x2 - 8, ly + 5, 0xFFFF7A1A, false);
            }

            // ─ Hover: tooltip detalhado ──────────────────────────────────
            if (mouseX >= x1 && mouseX < x2 && mouseY >= ly && mouseY < ly + LIN && !isOrdering) {
                var tt = new ArrayList<Component>();
                tt.add(m.icone().getHoverName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
                if (!m.entrada().isEmpty()) {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_entrada",
                            m.entrada().getCount(), m.entrada().getHoverName())
                        .withStyle(ChatFormatting.GRAY));
                }
                if (!m.saida().isEmpty()) {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_saida",
                            m.saida().getCount(), m.saida().getHoverName())
                        .withStyle(ChatFormatting.GRAY));
                }
                if (m.estado() == 2) {
                    // Instantâneo: barra roxa cheia.
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_instantanea")
                        .withStyle(ChatFormatting.DARK_PURPLE));
                } else if (energia) {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_energia",
                            m.progresso()).withStyle(ChatFormatting.RED));
                } else {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_progresso",
                            m.progresso()).withStyle(ChatFormatting.GREEN));
                }
                if (fogux) {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_fogux")
                            .withStyle(ChatFormatting.GOLD));
                }
                if (emEnc) {
                    tt.add(Component.translatable("selrivio.terminal_visao.maquina_em_encomenda")
                            .withStyle(ChatFormatting.DARK_PURPLE));
                }
                // The tooltip is returned instead of being drawn here, so that rows drawn later
                // cannot cover it. If rows overlap, the last hovered row wins.
                tooltipDeferida = tt;
            }
        }

        // Indicador de scroll (barra lateral simples)
        if (max > 0) {
            int alturaUtil = y2 - y1;
            // The scroll handle is proportional to visible rows over all rows, with a minimum of
            // 8px. With 90px of height and 20 machines, the handle is max(8, 22) = 22px.
            int altBarra = Math.max(8, alturaUtil * VISIVEIS / MAQUINAS.size());
            // At scrollMaquinas = max the handle ends exactly at y2. This runs only when max > 0,
            // so it never divides by zero.
            int posBarra = (alturaUtil - altBarra) * scrollMaquinas / max;
            g.fill(x2 - 2, y1 + posBarra, x2, y1 + posBarra + altBarra, 0xFFFF9A2E);
        }
        g.pose().popPose();
        return tooltipDeferida;
    }

    /** Fundo pulsante em verde de um slot recente. */
    private static void desenharFundoRecente(GuiGraphics g, int slotX, int slotY) {
        // This is a sine wave with a 2.4 s period, mapped to 0..1. Alpha therefore varies from
        // 0x50 to 0x88.
        float pulso = 0.5f + 0.5f * (float) Math.sin(
                (System.currentTimeMillis() % 2400L) / 2400.0 * Math.PI * 2);
        int a = 0x50 + (int) (0x38 * pulso);
        g.fillGradient(slotX, slotY, slotX + 16, slotY + 16,
                (a << 24) | 0x7CF5C0, (a << 24) | 0x1E9E5E);
    }

    /** Área de hover do botão de {@link #desenharBotaoCancelar}, com a mesma geometria e 1px de folga. */
    private static boolean sobreBotaoCancelar(double mouseX, double mouseY, int inicioX, int inicioY) {
        int x1 = inicioX + 98;
        int y1 = inicioY + 3;
        int x2 = inicioX + 109;
        int y2 = inicioY + 15;
        // This must match the geometry in desenharBotaoCancelar. The 1px margin matches the button
        // frame drawn at x1 - 1 with width + 2.
        return mouseX >= x1 - 1 && mouseX < x2 + 1 && mouseY >= y1 - 1 && mouseY < y2 + 1;
    }

    /** Botão com ícone de lista no canto direito da barra de progresso. */
    private void desenharBotaoCancelar(GuiGraphics g, int inicioX, int inicioY, int mouseX, int mouseY) {
        int x1 = inicioX + 98;
        int y1 = inicioY + 3;
        int x2 = inicioX + 109;
        int y2 = inicioY + 15;
        boolean hover = !isOrdering && sobreBotaoCancelar(mouseX, mouseY, inicioX, inicioY);
        TemaAstra.botao(g, x1 - 1, y1 - 1, x2 - x1 + 2, y2 - y1 + 2, hover ? 3 : 2);
        int ix = (x1 + x2) / 2;
        int iy = (y1 + y2) / 2;
        int cor = hover ? 0xFFFFFFFF : 0xFFF4ECFF;
        for (int i = -1; i <= 1; i++) {
            int ly = iy + i * 3 - 1;
            g.fill(ix - 4, ly, ix - 3, ly + 1, cor);
            g.fill(ix - 2, ly, ix + 4, ly + 1, cor);
        }
    }

    private void desenharBarraCrafting(GuiGraphics g, int inicioX, int inicioY, int mouseX, int mouseY) {
        // Mostra a tarefa atual (primeira da lista).
        ProgressoCraftingPacket.InfoTarefa info = TAREFAS_CRAFTING.get(0);
        int x1 = inicioX + 6;
        int y1 = inicioY + 3;
        int x2 = inicioX + 95;
        int y2 = inicioY + 15;

        // Progresso limitado a [0,1].
        float progresso = info.total <= 0 ? 0f : Math.min(1f, (float) info.feitos / (float) info.total);

        TemaAstra.cavidade(g, x1 - 1, y1 - 1, x2 - x1 + 2, y2 - y1 + 2);
        g.fill(x1, y1, x2, y2, 0xFF0B0812);

        int larguraTotal = x2 - x1;

        // ─── Slot do ícone da máquina da tarefa (na ponta direita da barra) ───
        int slotW = 0, slotGap = 0;
        if (!info.maquina.isEmpty()) {
            slotW = 12;
            slotGap = 1;
            int slotX = x2 - slotW;
            int slotY = y1;
            g.fill(slotX - 1, slotY, slotX, slotY + 12, 0xFF0A0710);   // borda esquerda
            g.fill(slotX, slotY, slotX + 12, slotY + 12, 0xFF150F20);  // fundo
            // Ícone reduzido (offset 1px, escala 0.625).
            var m = g.pose();
            m.pushPose();
            m.translate(slotX + 1, slotY + 1, 0);
            m.scale(0.625F, 0.625F, 1.0F);
            g.renderItem(info.maquina, 0, 0);
            m.popPose();
        }

        int larguraBarra = larguraTotal - slotW - slotGap;
        int cor = corDoEstado(info);
        // The fill is truncated toward zero, so 50% of an 89px bar gives 44px.
        int larguraCheia = (int) (larguraBarra * progresso);
        if (larguraCheia > 0) {
            // Gradiente vertical da cor do estado até a metade do seu brilho.
            int corTopo = cor | 0xFF000000;
            // Halves each RGB channel without borrowing: the mask clears each channel's low bit
            // before the shift, so no bit crosses into the channel below. 0xC8661C becomes
            // 0x64330E, and full alpha is set again afterwards.
            int corBase = (cor & 0xFEFEFE) >> 1 | 0xFF000000;
            g.fillGradient(x1, y1, x1 + larguraCheia, y2, corTopo, corBase);
            // Realce translúcido de 1px no topo.
            g.fill(x1, y1, x1 + larguraCheia, y1 + 1, 0x30FFFFFF);

            // Faixa de brilho que corre pela parte cheia enquanto a encomenda anda.
            if (encomendaAnda(info)) {
                // The phase runs over larguraCheia + 8 pixels and is shifted back by 8, so the 6px
                // stripe enters from the left edge and leaves past the right one. With
                // larguraCheia 40 at 800 ms, pxBrilho = 800 * 48 / 1600 - 8 = 16.
                int pxBrilho = (int) (System.currentTimeMillis() % 1600L * (larguraCheia + 8) / 1600L) - 8;
                // Clipping to [x1, x1 + larguraCheia] keeps the stripe inside the filled part
                // while it enters and leaves.
                int bx1 = Math.max(x1, x1 + pxBrilho);
                int bx2 = Math.min(x1 + larguraCheia, x1 + pxBrilho + 6);
                if (bx2 > bx1) g.fill(bx1, y1, bx2, y2, 0x30FFFFFF);
            }
        }

        // Texto: porcentagem + nome do item ("30% ...").
        // Quando há mais tarefas, mostra o contador no início ("(+2) 30% ...").
        String label = (int) (progresso * 100f) + "% " + info.alvo.getHoverName().getString();
        if (TAREFAS_CRAFTING.size() > 1) {
            label = "(+" + (TAREFAS_CRAFTING.size() - 1) + ") " + label;
        }
        // Room for the label is the bar width minus 4px of padding and minus the icon slot when
        // one is present. plainSubstrByWidth cuts the text so it stays left of the icon.
        int labelMaxW = x2 - x1 - 4 - (slotW + slotGap);
        label = this.font.plainSubstrByWidth(label, labelMaxW);
        int labelX = x1 + 2;
        g.drawString(this.font, label, labelX, y1 + 2, 0xFFFFFF, false);

        desenharBotaoCancelar(g, inicioX, inicioY, mouseX, mouseY);

        // Hover no botão ou na barra → tooltip com a fila inteira.
        boolean sobreIcone = sobreBotaoCancelar(mouseX, mouseY, inicioX, inicioY);
        // The bar uses inclusive bounds, unlike the button test. This makes the hover area one
        // pixel wider and one pixel taller than the fill.
        boolean sobreBarra = mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;

        // While isOrdering is set, no tooltip is shown, in the same way the button highlight and
        // the machine tooltips are turned off.
        if ((sobreIcone || sobreBarra) && !isOrdering) {
            List<Component> tooltip = new ArrayList<>();
            // Cabeçalho "N encomendas de 32"
            tooltip.add(Component.translatable("selrivio.encomendas.titulo",
                TAREFAS_CRAFTING.size(), 32).withStyle(ChatFormatting.GOLD));
            // Limita a 8 linhas pra não estourar
            int MAX = 8;
            int mostrar = Math.min(TAREFAS_CRAFTING.size(), MAX);
            for (int i = 0; i < mostrar; i++) {
                ProgressoCraftingPacket.InfoTarefa t = TAREFAS_CRAFTING.get(i);
                // The math is done in long so that feitos * 100 cannot overflow int for large
                // orders. Percentages above 100 are capped.
                int pct = t.total <= 0 ? 0 : (int) Math.min(100L, t.feitos * 100L / t.total);
                tooltip.add(Component.literal(" " + TemaAstra.numero(t.quantidade) + "x ")
                    .append(t.alvo.getHoverName())
                    .append(Component.literal(" " + pct + "% ").withStyle(ChatFormatting.WHITE))
                    .append(textoDoEstado(t, -1).withStyle(ChatFormatting.GRAY))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            if (TAREFAS_CRAFTING.size() > mostrar) {
                tooltip.add(Component.literal(" +" + (TAREFAS_CRAFTING.size() - mostrar) + "...")
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
            tooltip.add(Component.translatable("selrivio.terminal_visao.ver_encomendas")
                .withStyle(ChatFormatting.DARK_PURPLE));

            g.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    // ─── POP-UP DE ENCOMENDAS ──────────────────────────────────────────────

    @Nullable
    public static ProgressoCraftingPacket.Detalhe DETALHE_ENCOMENDA = null;
    private boolean mostrarEncomendas = false;
    private int encomendaSelecionada = -1;
    private int scrollListaEnc = 0;
    private int scrollEtapas = 0;
    /**
     * Integer.MIN_VALUE means that no confirmation is pending. -1 is kept for the action on all
     * orders, and any other value is the id of the order waiting for its second click.
     */
    private int confirmarCancelar = Integer.MIN_VALUE;
    private long confirmarAte = 0L;

    void abrirEncomendas() {
        mostrarEncomendas = true;
        isOrdering = false;
        scrollEtapas = 0;
        confirmarCancelar = Integer.MIN_VALUE;
        // The selection is kept only while that id still exists in the latest task list. Otherwise
        // it falls back to the first task, or -1 when the list is empty.
        if (encomendaPorId(encomendaSelecionada) == null) {
            encomendaSelecionada = TAREFAS_CRAFTING.isEmpty() ? -1 : TAREFAS_CRAFTING.get(0).id;
        }
        // The server is asked for the selected order's details. -1 is sent when nothing is
        // selected, the same value fecharEncomendas uses.
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, encomendaSelecionada));
    }

    private void fecharEncomendas() {
        mostrarEncomendas = false;
        DETALHE_ENCOMENDA = null;
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, -1));
    }

    /** Troca a selecionada e avisa o servidor. */
    private void selecionarEncomenda(int id) {
        // Choosing the same order again sends nothing and keeps the step scroll and any pending
        // confirmation.
        if (id == encomendaSelecionada) return;
        encomendaSelecionada = id;
        scrollEtapas = 0;
        confirmarCancelar = Integer.MIN_VALUE;
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, id));
    }

    @Nullable
    private static ProgressoCraftingPacket.InfoTarefa encomendaPorId(int id) {
        for (ProgressoCraftingPacket.InfoTarefa t : TAREFAS_CRAFTING) if (t.id == id) return t;
        return null;
    }

    @Nullable
    private ProgressoCraftingPacket.Detalhe detalheVisivel() {
        ProgressoCraftingPacket.Detalhe d = DETALHE_ENCOMENDA;
        // The details are shown only when they belong to the current selection. A reply for an
        // earlier selection that arrives late is ignored rather than drawn.
        return (d != null && d.id() == encomendaSelecionada) ? d : null;
    }

    /** Estados em que a encomenda anda (a faixa de brilho corre na barra). */
    private static boolean encomendaAnda(ProgressoCraftingPacket.InfoTarefa t) {
        // These are the same states that get a moving stripe. State 7 has no case in corDoEstado,
        // so it uses the default purple.
        return t.estado == 5
                || t.estado == 0
                || t.estado == 7;
    }

    private static int corDoEstado(ProgressoCraftingPacket.InfoTarefa t) {
        return switch (t.estado) {
            case 1, 10 -> 0xFFB8860B;   // rede cheia / ocupada
            case 5 -> 0xFFC8661C;       // máquinas
            case 6, 8 -> 0xFF8B2020;    // sem máquina / faltando
            case 9 -> 0xFF5A4A72;       // pausada
            default -> 0xFF7A4CC0;
        };
    }

    private static int corDoTextoDoEstado(int estado) {
        return switch (estado) {
            case 0 -> 0xFFB879FF;       // criando
            case 1, 10 -> 0xFFFFC23D;   // rede cheia / ocupada
            case 5 -> 0xFFFF9A2E;       // máquinas
            case 6, 8 -> 0xFFFF5A5A;    // sem máquina / faltando
            default -> 0xFF9D8BC0;
        };
    }

    /**
     * Texto do estado da tarefa. No estado de máquinas, {@code maquinasAtivas > 0}
     * troca o texto genérico pelo que mostra o número de máquinas.
     */
    private static MutableComponent textoDoEstado(
            ProgressoCraftingPacket.InfoTarefa t, int maquinasAtivas) {
        String chave = switch (t.estado) {
            case 1 -> "rede_cheia";
            case 5 -> "maquinas";
            case 6 -> "sem_maquina";
            case 7 -> "reservando";
            case 8 -> "faltando";
            case 9 -> "pausada";
            case 10 -> "ocupada";
            default -> "criando";
        };
        // The count replaces the generic "maquinas" text only when it is positive. The tooltip
        // passes -1 to always get the generic text.
        if (t.estado == 5 && maquinasAtivas > 0) {
            return Component.translatable(
                    "selrivio.encomendas.estado.maquinas_n", maquinasAtivas);
        }
        return Component.translatable(
                "selrivio.encomendas.estado." + chave);
    }

    /**
     * Tempo em segundos (mínimo 1) abaixo de um minuto; acima, minutos arredondados
     * para cima, e horas com minutos a partir de uma hora.
     */
    private static Component tempo(int s) {
        // Zero or negative seconds show as 1, so the text never shows 0 s.
        if (s < 60) return Component
                .translatable("selrivio.encomendas.tempo.seg", Math.max(1, s));
        // Minutes are rounded up, so 61 s shows as 2 min and 3600 s as 1 h 00.
        int minutos = (s + 59) / 60;
        if (minutos < 60) return Component
                .translatable("selrivio.encomendas.tempo.min", minutos);
        return Component
                .translatable("selrivio.encomendas.tempo.hora", minutos / 60, String.format("%02d", minutos % 60));
    }

    private boolean cliqueEncomendas(double mouseX, double mouseY) {
        int px = popupX();
        int py = popupY();
        final int PW = 320;
        final int F = 110;   // largura de uma linha da lista

        // ─── Botão X: fecha o pop-up ───
        if (TemaAstra.dentro(mouseX, mouseY, px + PW - 17, py + 4, 12, 12)) {
            fecharEncomendas();
            clique();
            return true;
        }
        // ─── Sininho: avança a configuração de avisos ───
        if (TemaAstra.dentro(mouseX, mouseY, px + PW - 33, py + 4, 13, 12)) {
            ConfigCliente.definirAvisos(
                    ConfigCliente.avisos() + 1);
            clique();
            return true;
        }
        // ─── Lista de encomendas: seleciona a linha clicada ───
        final int QUADRINHO = 22;
        // These 8 rows of 22px must match how the pop-up list is drawn, otherwise clicks select
        // the wrong order.
        for (int i = 0; i < 8; i++) {
            int idx = i + scrollListaEnc;
            if (idx >= TAREFAS_CRAFTING.size()) break;
            if (TemaAstra.dentro(mouseX, mouseY, px + 6 + 1, py + 22 + 1 + i * QUADRINHO, F, QUADRINHO)) {
                selecionarEncomenda(TAREFAS_CRAFTING.get(idx).id);
                clique();
                return true;
            }
        }
        long agora = System.currentTimeMillis();
        // Ação sobre todas as encomendas — dois cliques em até 3 s confirmam.
        if (!TAREFAS_CRAFTING.isEmpty() && TemaAstra.dentro(mouseX, mouseY, px + 6, py + 202, 112, 16)) {
            // The second click counts only when the first one was also on this button (-1) and
            // came less than 3 s ago. Otherwise this click starts a new 3 s window.
            if (confirmarCancelar == -1 && agora < confirmarAte) {
                ModMessages.sendToServer(new EncomendaAcaoPacket(2, -1));
                confirmarCancelar = Integer.MIN_VALUE;
            } else {
                confirmarCancelar = -1;
                confirmarAte = agora + 3000L;
            }
            clique();
            return true;
        }
        ProgressoCraftingPacket.InfoTarefa t = encomendaPorId(encomendaSelecionada);
        // With no valid selection, the click is still consumed so it cannot reach the screen under
        // the pop-up.
        if (t == null) return true;   // nenhuma encomenda selecionada
        int dx = px + 124;
        // Ação direta sobre a selecionada.
        if (TemaAstra.dentro(mouseX, mouseY, dx, py + 202, 92, 16)) {
            ModMessages.sendToServer(new EncomendaAcaoPacket(3, t.id));
            clique();
            return true;
        }
        // Cancelar a selecionada — dois cliques em até 3 s confirmam.
        if (TemaAstra.dentro(mouseX, mouseY, dx + 190 - 92, py + 202, 92, 16)) {
            // This compares against t.id, so a pending confirmation for another order or for the
            // all-orders action does not carry over. Changing the selection also resets it in
            // selecionarEncomenda.
            if (confirmarCancelar == t.id && agora < confirmarAte) {
                ModMessages.sendToServer(new EncomendaAcaoPacket(1, t.id));
                confirmarCancelar = Integer.MIN_VALUE;
            } else {
                confirmarCancelar = t.id;
                confirmarAte = agora + 3000L;
            }
            clique();
            return true;
        }
        return true;  // pop-up engole o resto
    }

}
