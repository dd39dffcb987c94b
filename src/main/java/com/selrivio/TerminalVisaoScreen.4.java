package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    private EditBox searchBox;
    private float scrollOffs;

    private int totalLinhas = 0;
    private int slotsLivres = 0;
    private int slotsTotais = 0;
    private final List<ItemAgrupado> itensAgrupados = new ArrayList<>();
    private int qtdRecentes = 0;
    private boolean isOrdering = false;
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();
    public static List<ItemStack> RESERVADOS = new ArrayList<>();
    private boolean mostrarEstoque = false;
    private boolean mostrarEncomendas = false;
    public static List<MaquinasRedePacket.Info> MAQUINAS = new ArrayList<>();
    private static boolean mostrarMaquinas = false;
    private boolean mostrarFantasmas = false;
    private static boolean sincronizarJEI = true;

    private static class ItemAgrupado {
        ItemStack stackTotal;
        boolean isCraftable = false;
        boolean viaMaquina = false; // receita feita por máquinas — "+" laranja em vez de roxo
        boolean isFantasma = false;
        boolean retiravel = true;
        int indiceServidor = -1;
        boolean recemCriado = false; // recém-criado, realçado com borda verde
        // nome do item, em minúsculas, calculado uma vez
        String nomeCache;
        String nome() {
            if (nomeCache == null) nomeCache = stackTotal.getHoverName().getString().toLowerCase();
            return nomeCache;
        }
    }

    // ─── Ordenação ────────────────────────────────────────────────────────────
    private static int     modoOrdenacao      = 0;
    private static final String[] NOMES_ORDENACAO = {
            "selrivio.terminal.ordem.mais",
            "selrivio.terminal.ordem.menos",
            "selrivio.terminal.ordem.nome",
            "selrivio.terminal.ordem.mod"
    };
    private static final String[] ROTULOS_ORDENACAO = {"9\u2193", "1\u2191", "AZ", "@"};

    // ─── Filtro por tipo ──────────────────────────────────────────────────────
    private static int     filtroTipo  = 0;
    private static final String[] NOMES_TIPO = {
            "selrivio.terminal.tipo.tudo",
            "selrivio.terminal.tipo.blocos",
            "selrivio.terminal.tipo.ferramentas",
            "selrivio.terminal.tipo.comida",
            "selrivio.terminal.tipo.outros"
    };

    private void botaoAba(GuiGraphics g, int ry, boolean ligado, ItemStack icone,
                          int mouseX, int mouseY) {
        int bx = leftPos - 23;
        int by = topPos + ry;
        // Button hover is turned off while ordering, so the tabs do not light up under the popup.
        boolean cima = !isOrdering && mouseX >= bx && mouseX <= bx + 18
                && mouseY >= by && mouseY <= by + 18;
        TemaAstra.botao(g, bx, by, 18, 18, ligado ? (cima ? 3 : 2) : (cima ? 1 : 0));
        g.renderItem(icone, bx + 1, by + 1);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Guarda a posição real do rato para os painéis flutuantes.
        int ratoX = mouseX, ratoY = mouseY;

        // Esconde o rato do resto da tela se os popups de Encomenda ou Estoque estiverem abertos
        if (mostrarEncomendas || mostrarEstoque) {
            // Moving the cursor far off screen makes every hover test below fail, so no slot
            // highlight or tooltip shows through the open popup. ratoX and ratoY keep the real
            // position for the popups themselves.
            mouseX = -10000;
            mouseY = -10000;
        }

        int startX = (this.width - this.imageWidth) / 2;
        int startY = (this.height - this.imageHeight) / 2;

        // 1. ESCONDE AS QUANTIDADES VANILLA DURANTE A RENDERIZAÇÃO DE UM FRAME
        // Salva as quantidades e coloca como 1 para o motor gráfico não desenhar o número do jogador
        int[] quantidadesSalvas = new int[menu.slots.size()];
        // Vanilla slot rendering draws the stack's own count, which cannot show large totals well.
        // Every slot's real count is saved here and any count above 1 is set to 1, so super.render
        // draws no number at all. Counts of 0 or 1 are left alone, since vanilla shows no number
        // for them anyway.
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            quantidadesSalvas[i] = stack.getCount();
            if (stack.getCount() > 1) {
                stack.setCount(1);
            }
        }

        super.render(g, mouseX, mouseY, delta);

        // 2. REDESENHA NOSSOS NÚMEROS PERSONALIZADOS DEPOIS QUE O BLOCO INVENTÁRIO TERMINA DE RENDERIZAR
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            // The stack is read again after super.render rather than reused from the first loop.
            // The save and restore rely on slot i still holding the same stack object at both
            // points.
            ItemStack stack = slot.getItem(); // Capturado depois do super.render
            int qtdReal = quantidadesSalvas[i];

            // RESTAURA A QUANTIDADE REAL
            if (qtdReal > 1) {
                // Only counts above 1 were changed, so only those are put back. The restore must
                // happen in this same frame, after super.render, or the menu's stacks would keep a
                // count of 1 for game logic and the next frame.
                stack.setCount(qtdReal);

                // Desenha o número formatado
                int absX = startX + slot.x;
                int absY = startY + slot.y;
                desenharNumeroFormatado(g, this.font, qtdReal, absX, absY);
            }
        }

        if (menu.acessoRemoto) {
            g.pose().pushPose();
            // This overlay is drawn above the items of the first three side buttons, spaced 22
            // pixels apart, to mark them as blocked during remote access.
            g.pose().translate(0, 0, 300);
            for (int i = 0; i < 3; i++) {
                int sx = startX - 24, sy = startY + 19 + i * 22;
                int cor = 0xCCB03030;
                g.fill(sx, sy, sx + 18, sy + 1, cor);
                g.fill(sx, sy + 17, sx + 18, sy + 18, cor);
                g.fill(sx, sy, sx + 1, sy + 18, cor);
                g.fill(sx + 17, sy, sx + 18, sy + 18, cor);
            }
            g.pose().popPose();
            // dica ao passar sobre as melhorias bloqueadas
            if (mouseX >= startX - 23 && mouseX < startX - 7
                    && mouseY >= startY + 20 && mouseY < startY + 82
                    && (mouseY - (startY + 20)) % 22 < 16) {
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.melhorias_bloqueadas_no_acesso_sem"), mouseX, mouseY);
            }
        }
        // With five rows or fewer nothing is hidden, so the first row stays at 0 whatever
        // scrollOffs holds.
        int linhasOcultas = Math.max(0, totalLinhas - 5);
        // scrollOffs is a fraction from 0 to 1 across the hidden rows, with five rows visible. For
        // example, 12 rows and scrollOffs 0.5 give 7 hidden rows and a first row of 3, by
        // truncation.
        int linhaInicial = (int) (scrollOffs * linhasOcultas);

        // Renderiza os ITENS FANTASMAS e REAIS da Grade usando setCount(1)
        List<Component> tooltipGrelha = null;
        ItemStack stackTooltipGrelha = ItemStack.EMPTY;

        // Os painéis de máquinas e de fluidos ocupam o lugar da grelha;
        // a tooltip deles é desenhada mais abaixo
        if (mostrarMaquinas)
            tooltipGrelha = desenharPainelMaquinas(g, startX, startY, mouseX, mouseY);
        if (PainelFluidosTerminal.aberto)
            tooltipGrelha = PainelFluidosTerminal.desenhar(g, font, menu.getCarried(),
                    startX, startY, mouseX, mouseY, isOrdering);

        // The row count becomes 0 while the machine or fluid panel is open, so the grid is skipped
        // and the panel's tooltip in tooltipGrelha is not overwritten.
        for (int l = 0; l < 5 * ((!mostrarMaquinas && !PainelFluidosTerminal.aberto) ? 1 : 0); l++) {
            for (int c = 0; c < 9; c++) {
                // Grid cells map row-major onto itensAgrupados, nine per row, offset by the first
                // visible row. Indexes past the end of the list leave their cell empty.
                int index = c + (l + linhaInicial) * 9;
                if (index < itensAgrupados.size()) {
                    ItemAgrupado agrupado = itensAgrupados.get(index);
                    ItemStack stack = agrupado.stackTotal;
                    int slotX = startX + 16 + c * 18;
                    int slotY = startY + 18 + l * 18;

                    // Os itens recentes no topo ficam com um tom de fundo discreto
                    if (index < qtdRecentes) desenharFundoRecente(g, slotX, slotY);

                    if (!stack.isEmpty()) {
                        // Clonamos o item de forma protegida SEM MUDAR a quantidade original dele ainda
                        ItemStack fakeRender = stack.copy();
                        fakeRender.setCount(1);

                        // Desenha o item com quantidade 1
                        g.renderItem(fakeRender, slotX, slotY);

                        // Decorações do item (barra de durabilidade e cooldown), sem o número
                        g.renderItemDecorations(this.font, fakeRender, slotX, slotY, "");

                        // Ghost entries show no count, because their total is not real stock.
                        if (!agrupado.isFantasma && stack.getCount() > 1) {
                            desenharNumeroFormatado(g, this.font, stack.getCount(), slotX, slotY);
                        }

                        if (agrupado.isCraftable) {
                            // Raising Z by 300 draws the marker above the item model, which would
                            // otherwise hide it.
                            g.pose().pushPose();
                            g.pose().translate(0, 0, 300);
                            // Laranja = feito por máquinas; roxo = caso contrário.
                            g.drawString(this.font, "+", slotX + 11, slotY - 1,
                                    agrupado.viaMaquina ? 0xFFFF9A2E : 0xFFB879FF, true);
                            g.pose().popPose();
                        }

                        // Item recém-criado: borda verde
                        if (agrupado.recemCriado) {
                            g.pose().pushPose();
                            g.pose().translate(0, 0, 300);
                            int verde = 0xFF32CD32;
                            g.fill(slotX - 1, slotY - 1, slotX + 17, slotY, verde);
                            g.fill(slotX - 1, slotY + 16, slotX + 17, slotY + 17, verde);
                            g.fill(slotX - 1, slotY - 1, slotX, slotY + 17, verde);
                            g.fill(slotX + 16, slotY - 1, slotX + 17, slotY + 17, verde);
                            g.pose().popPose();
                        }

                        // Destaque visual de item que não pode ser retirado
                        if (!agrupado.isFantasma && !agrupado.retiravel) {
                            g.pose().pushPose();
                            g.pose().translate(0, 0, 300);
                            g.fill(slotX, slotY, slotX + 16, slotY + 16, 0x88300000); // Tom de sangue translúcido
                            g.pose().popPose();
                        }

                        // Tooltips
                        if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16 && !isOrdering) {
                            List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
                            // The grid number is abbreviated, so totals above 999 also get the
                            // exact figure in the tooltip.
                            if (!agrupado.isFantasma && stack.getCount() > 999) {
                                String numeroExato = TemaAstra.numero(stack.getCount());
                                tooltip.add(Component.translatable("selrivio.terminal_visao.quantidade_s", numeroExato).withStyle(ChatFormatting.YELLOW));
                            }
                            if (agrupado.isCraftable) {
                                tooltip.add(Component.translatable("selrivio.terminal_visao.clique_central_esquerdo_para_encomendar").withStyle(ChatFormatting.LIGHT_PURPLE));
                                if (agrupado.viaMaquina) {
                                    tooltip.add(Component.translatable("selrivio.terminal_visao.feito_por_maquinas").withStyle(ChatFormatting.GOLD));
                                }
                            }
                            if (agrupado.recemCriado) {
                                tooltip.add(Component.translatable("selrivio.terminal_visao.recem_criado_o_destaque_some").withStyle(ChatFormatting.GREEN));
                            }
                            // Estoque reservado a pedidos em crafting
                            long reservado = 0;
                            for (ItemStack rs : RESERVADOS)
                                if (ItemStack.isSameItemSameComponents(rs, stack)) reservado += rs.getCount();
                            if (reservado > 0)
                                tooltip.add(Component.translatable("selrivio.terminal_visao.reservado", TemaAstra.numero(reservado)).withStyle(ChatFormatting.LIGHT_PURPLE));
                            // Se houver uma regra de estoque para este item, mostra o alvo
                            for (ProgressoCraftingPacket.InfoRegra rg : REGRAS_ESTOQUE) {
                                if (ItemStack.isSameItemSameComponents(rg.modelo(), stack)) {
                                    tooltip.add(Component.translatable("selrivio.terminal_visao.mantido", TemaAstra.numero(rg.alvo())).withStyle(ChatFormatting.DARK_AQUA));
                                    // Only the first matching stock rule is shown.
                                    break;
                                }
                            }
                            if (!agrupado.isFantasma && !agrupado.retiravel)
                                tooltip.add(Component.translatable("selrivio.terminal_visao.nao_pode_ser_retirado_esta").withStyle(ChatFormatting.RED));

                            // Only one grid tooltip is kept per frame, and it is drawn after the
                            // whole loop so later slots cannot paint over it.
                            tooltipGrelha = tooltip;
                            stackTooltipGrelha = stack;
                        }
                    }
                }
            }
        }

        if (tooltipGrelha != null) {
            // The stack's tooltip image is passed along so items with extra tooltip visuals keep
            // them.
            g.renderTooltip(this.font, tooltipGrelha, stackTooltipGrelha.getTooltipImage(), mouseX, mouseY);
        }

        // While the order popup is open, vanilla slot tooltips and the side-button hints are
        // suppressed so they do not cover the popup.
        if (!isOrdering) {
            renderTooltip(g, mouseX, mouseY);
        }

        if (!isOrdering) {
            // Botão do manto (Y 88)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 88 && mouseY <= startY + 106)
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.ativar_manto_astra_passar_a"), mouseX, mouseY);
            // Botão modo autocrafting avançado (Y 108) — só com autocrafting avançado
            if (menu.temAutocraftingAvancado()
                    && mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 108 && mouseY <= startY + 126) {
                Component estado = Component.translatable(mostrarFantasmas ? "selrivio.comum.ligado" : "selrivio.comum.desligado");
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.modo_autocrafting_s", estado), mouseX, mouseY);
            }
            // Botão sincronizar com JEI (Y 128) — só com o JEI presente
            if (JEICompat.isJeiLoaded()
                    && mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 128 && mouseY <= startY + 146) {
                Component estadoJei = Component.translatable(sincronizarJEI ? "selrivio.comum.ligado" : "selrivio.comum.desligado");
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.sincronizar_com_jei_s", estadoJei), mouseX, mouseY);
            }
            // Botão reorganizar a rede (Y 148)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 148 && mouseY <= startY + 166) {
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.organizar_rede_respeita_filtros"), mouseX, mouseY);
            }
            // Botão ordenação (Y 168)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 168 && mouseY <= startY + 186) {
                // modoOrdenacao indexes both NOMES_ORDENACAO and ROTULOS_ORDENACAO, so it must
                // stay between 0 and 3.
                g.renderTooltip(this.font, List.of(Component.translatable("selrivio.terminal_visao.ordenar_s", Component.translatable(NOMES_ORDENACAO[modoOrdenacao])), Component.translatable("selrivio.terminal_visao.esquerdo_proximo_direito_anterior")), Optional.empty(), mouseX, mouseY);
            }
            // Botão filtro tipo (Y 188)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 188 && mouseY <= startY + 206) {
                // filtroTipo indexes NOMES_TIPO, so it must stay between 0 and 4.
                g.renderTooltip(this.font, List.of(Component.translatable("selrivio.terminal_visao.mostrar_s", Component.translatable(NOMES_TIPO[filtroTipo])), Component.translatable("selrivio.terminal_visao.esquerdo_proximo_direito_anterior")), Optional.empty(), mouseX, mouseY);
            }
            // Botão painel de máquinas (Y 208)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 208 && mouseY <= startY + 226) {
                g.renderTooltip(this.font, List.of(Component.translatable("selrivio.terminal_visao.maquinas_s", MAQUINAS.size()),
                        Component.translatable("selrivio.terminal_visao.maquinas_dica").withStyle(ChatFormatting.GRAY)), Optional.empty(), mouseX, mouseY);
            }
            // Botão fluidos (Y 248)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 248 && mouseY <= startY + 248 + 18) {
                g.renderTooltip(this.font, List.of(Component.translatable("selrivio.terminal_visao.fluidos_s", PainelFluidosTerminal.quantos()),
                        Component.translatable("selrivio.terminal_visao.fluidos_dica").withStyle(ChatFormatting.GRAY)), Optional.empty(), mouseX, mouseY);
            }
        }

        g.pose().pushPose();
        g.pose().translate(0, 0, 310);
        // At half scale, coordinates are doubled so the label lands at startX-6 and startY+181 in
        // screen space. The label is right-aligned by subtracting its width.
        g.pose().scale(0.5f, 0.5f, 1.0f);
        String rotulo = ROTULOS_ORDENACAO[modoOrdenacao];
        int rx = (startX - 6) * 2, ry = (startY + 181) * 2;
        g.drawString(this.font, rotulo, rx - this.font.width(rotulo), ry, 0xFFFFFF, true);
        g.pose().popPose();

        this.searchBox.render(g, mouseX, mouseY, delta);

        if (!isOrdering) {
            // Barra de título vira barra de progresso do autocrafting
            if (TAREFAS_CRAFTING.isEmpty()) {
                g.drawString(this.font, this.font.plainSubstrByWidth(this.title.getString(), 100), startX + 8, startY + 6, 0xFFFFB54D, true);
            } else {
                desenharBarraCrafting(g, startX, startY, mouseX, mouseY);
            }

            if (this.searchBox.getValue().isEmpty() && !this.searchBox.isFocused()) {
                g.drawString(this.font, Component.translatable("selrivio.terminal_visao.pesquisar"), startX + 117, startY + 6, 0xFF6F5F8E, false);
                // Dica da caixa de pesquisa
                if (mouseX >= startX + 113 && mouseX <= startX + 190 && mouseY >= startY + 4 && mouseY <= startY + 16) {
                    TemaAstra.dica(g, this.font, List.of(
                            Component.translatable("selrivio.terminal_visao.pesquisar_item").withStyle(ChatFormatting.GOLD),
                            Component.translatable("selrivio.terminal_visao.pesquisa_dica_1").withStyle(ChatFormatting.GRAY),
                            Component.translatable("selrivio.terminal_visao.pesquisa_dica_2").withStyle(ChatFormatting.GRAY),
                            Component.translatable("selrivio.terminal_visao.pesquisa_dica_3").withStyle(ChatFormatting.GRAY)
                    ), mouseX, mouseY);
                }
            }
            Component textoSlots = Component.translatable("selrivio.terminal.slots_livres", slotsLivres, slotsTotais);
            int larguraTexto = this.font.width(textoSlots);
            // The count turns red only when the network has slots and none are free. Zero total
            // slots keeps the normal colour.
            int corSlots = (slotsTotais > 0 && slotsLivres == 0) ? 0xFFFF5A5A : 0xFF9D8BC0;
            g.drawString(this.font, textoSlots, startX + 178 - larguraTexto, startY + 168, corSlots, false);
        }

        if (isOrdering) {
            renderPopupEncomenda(g, mouseX, mouseY);
        }

        // Sobrepõe o Painel Flutuante de Encomendas sobre tudo (quando visível)
        if (mostrarEncomendas) {
            renderPainelEncomendas(g, ratoX, ratoY);
        }

        // Sobrepõe o Painel Flutuante de Configurações do Estoque sobre tudo (quando visível)
        if (mostrarEstoque) {
            renderPainelEstoque(g, ratoX, ratoY);
        }
    }

}
