package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    private static class ItemAgrupado {
        ItemStack stackTotal; boolean isCraftable = false; boolean viaMaquina = false; boolean isFantasma = false;
        boolean retiravel = true; // a máquina deixa tirar?
        /**
         * -1 means the entry has no index in the server list.
         */
        int indiceServidor = -1; // Índice original do item na lista do servidor (para o ExtractNetworkPacket)
        boolean recemCriado = false;

        // Cache do nome em minúsculas, montado na primeira consulta.
        String nomeCache;

        String nome() {
            // The lowercase name is built once per entry and reused by search and sort.
            if (nomeCache == null) nomeCache = stackTotal.getHoverName().getString().toLowerCase();
            return nomeCache;
        }
    }

    // 0=Mais, 1=Menos, 2=Nome, 3=Mod
    private static int modoOrdenacao = 0;
    private static int filtroTipo = 0;
    private static final String[] NOMES_ORDENACAO = {
            "selrivio.terminal.ordem.mais",
            "selrivio.terminal.ordem.menos",
            "selrivio.terminal.ordem.nome",
            "selrivio.terminal.ordem.mod"
    };

    private static final String[] NOMES_TIPO = {
            "selrivio.terminal.tipo.tudo",
            "selrivio.terminal.tipo.blocos",
            "selrivio.terminal.tipo.ferramentas",
            "selrivio.terminal.tipo.comida",
            "selrivio.terminal.tipo.outros"
    };

    private EditBox searchBox;
    private float scrollOffs;

    private int totalLinhas = 0;
    public static int ID_LISTA_SERVIDOR = -1; // Atualizado quando o servidor manda a lista nova
    private final List<ItemAgrupado> itensAgrupados = new ArrayList<>();
    private boolean isScrolling;
    private boolean isOrdering = false;
    private ItemStack itemParaEncomendar = ItemStack.EMPTY;
    private int quantidadeEncomenda = 1;
    
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    
    private boolean mostrarEstoque = false;
    private int scrollEstoque = 0; // Scroll da lista de estoque
    private int confirmarRemover = -1; // Índice da aba de estoque aguardando 2º clique
    private boolean mostrarEncomendas = false; // Overlay "Encomendas" (cancelar pedidos)
    
    private static int estadoPlano = 0;
    @Nullable private static PlanoRespostaPacket plano = null;
    private boolean planoPendente = false;
    private static String receitaEscolhida = ""; // chave da receita escolhida
    private static boolean lembrarReceita = false;
    private static int scrollReceitas = 0;    // primeira receita visível da linha

    // Alterna a grade entre itens e máquinas da rede.
    private static boolean mostrarMaquinas = false;
    private int scrollMaquinas = 0;
    
    private boolean digitandoQuantidade = false;
    private String contaQuantidade = "";

    // Layout dos 6 botões de quantidade (x relativo ao popup, largura, delta).
    private static final int[] POS_BOTOES_QTD   = {116, 142, 166, 188, 208, 232};
    private static final int[] LARG_BOTOES_QTD  = {24, 22, 20, 18, 22, 24};
    private static final int[] DELTA_BOTOES_QTD = {-64, -10, -1, 1, 10, 64};

    // Modo autocrafting avançado
    private boolean mostrarFantasmas = false;
    
    // Integração JEI
    private static boolean sincronizarJEI = true;
    
    // Popup de encomenda: aba da árvore (true) ou a outra aba (false)
    private static boolean verArvore = true;

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int startX = (this.width - this.imageWidth) / 2;
        int startY = (this.height - this.imageHeight) / 2;

        // OVERLAY de encomendas: consome todos os cliques.
        if (mostrarEncomendas) return cliqueEncomendas(mouseX, mouseY);

        // OVERLAY do estoque: consome todos os cliques.
        if (mostrarEstoque) return cliqueEstoque(mouseX, mouseY);

        // Botões da barra lateral: ignorados com o popup de encomenda aberto.
        if (!isOrdering) {
        // 1. Botão de dormir o terminal
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 88 && mouseY <= startY + 106) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
            ModMessages.sendToServer(new DormirTerminalPacket(pos));
            return true;
        }

        // 2. Botão do Autocrafting Avançado (mostra os itens fantasmas)
        if (((TerminalVisaoMenu)menu).temAutocraftingAvancado() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 108 && mouseY <= startY + 126) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            mostrarFantasmas = !mostrarFantasmas;
            scrollOffs = 0.0F;
            atualizarListaDeItens();
            return true;
        }

        // Botão de sincronização JEI (só aparece se JEI estiver instalado)
        if (JEICompat.isJeiLoaded() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 128 && mouseY <= startY + 146) {
            sincronizarJEI = !sincronizarJEI;
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (sincronizarJEI) {
                JEICompat.setFilterText(searchBox.getValue());
            }
            return true;
        }

        // Botão do Estoque de Autocrafting (abre overlay)
        if (((TerminalVisaoMenu)menu).temAutocraftingAvancado() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 228 && mouseY <= startY + 228 + 18) {
            clique();
            mostrarEstoque = true;
            scrollEstoque = 0;
            confirmarRemover = -1;
            return true;
        }

        // 5.5 Aba do painel de fluidos (abrir fecha a grade de máquinas).
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 248 && mouseY <= startY + 248 + 18) {
            clique();
            PainelFluidosTerminal.aberto = !PainelFluidosTerminal.aberto;
            if (PainelFluidosTerminal.aberto) mostrarMaquinas = false;
            return true;
        }

        // Clicar na aba das máquinas fecha o painel de fluidos.
        if (PainelFluidosTerminal.aberto &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 208 && mouseY <= startY + 208 + 18) {
            // No return here on purpose: the same click must fall through to the machines toggle
            // below, so opening machines also closes fluids.
            PainelFluidosTerminal.aberto = false;
            // segue caindo: o mesmo clique também alterna as máquinas
        }

        // Botão de Alternância de Máquinas
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 208 && mouseY <= startY + 226) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            mostrarMaquinas = !mostrarMaquinas;
            scrollMaquinas = 0;
            return true;
        }

        // 3. Botão de Ordenação
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 168 && mouseY <= startY + 186) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Right click (button 1) goes back one mode, any other button forward; floorMod wraps
            // -1 to the last entry instead of giving a negative index.
            modoOrdenacao = Math.floorMod(modoOrdenacao + (button == 1 ? -1 : 1), NOMES_ORDENACAO.length);
            scrollOffs = 0.0f;
            atualizarListaDeItens();
            return true;
        }

        // 4. Botão de Filtro
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 188 && mouseY <= startY + 206) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Same cycling as sorting, over the five type filters; index 0 means no filter, which
            // is why the tab shows as active only when it is not 0.
            filtroTipo = Math.floorMod(filtroTipo + (button == 1 ? -1 : 1), NOMES_TIPO.length);
            scrollOffs = 0.0f;
            atualizarListaDeItens();
            return true;
        }

        // 6. Botão Organizar Rede (também pede a lista atualizada ao servidor)
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 148 && mouseY <= startY + 166) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
            ModMessages.sendToServer(new OrganizarRedePacket(pos));
            pedirAtualizacaoAoServidor();
            return true;
        }
        }

        // ==== POPUP DE ENCOMENDA: consome todos os cliques ====
        if (this.isOrdering) {
            int px = popupX(), py = popupY();

            // Abas no topo do popup: árvore ou a outra vista.
            int dw = 320;
            for (int i = 0; i < 2; i++) {
                // The two tabs are 45 pixels apart and anchored to the right edge of the 320-wide
                // popup.
                int bx = px + dw - 98 + i*45;
                if (TemaAstra.dentro(mouseX, mouseY, bx, py + 4, 43, 11)) {
                    verArvore = (i == 0);
                    clique();
                    return true;
                }
            }
            if (cliqueArvore(mouseX, mouseY)) return true;

            if (TemaAstra.dentro(mouseX, mouseY, px + dw - 192, py + 202, 48, 16)) {
                // Manter no estoque: só se o plano permitir.
                if (podeManter(plano, estadoPlano == 1 || planoPendente)) {
                    ModMessages.sendToServer(new EstoqueAcaoPacket(0, -1, itemParaEncomendar, quantidadeEncomenda));
                    clique();
                    isOrdering = false;
                    estadoPlano = 0;
                }
                return true;
            }
            if (TemaAstra.dentro(mouseX, mouseY, px + dw - 138, py + 202, 62, 16)) {
                // Craftar: só com o plano pronto e sem pedido pendente
                if (estadoPlano == 2 && !planoPendente) {
                    BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
                    ModMessages.sendToServer(new AutocraftingPacket(
                            this.itemParaEncomendar, this.quantidadeEncomenda, pos,
                            receitaEscolhida, lembrarReceita));
                    clique();
                    isOrdering = false;
                    estadoPlano = 0;
                }
                return true;
            }
            if (TemaAstra.dentro(mouseX, mouseY, px + dw - 70, py + 202, 62, 16)) {
                isOrdering = false;
                estadoPlano = 0;
                return true;
            }
            // Faixa dos botões de quantidade: ajusta a conta e consome o clique.
            if (mouseY >= py + 40 && mouseY <= py + 53) {
                for (int i = 0; i < POS_BOTOES_QTD.length; i++) {
                    int bx = px + POS_BOTOES_QTD[i];
                    if (mouseX >= bx && mouseX <= bx + LARG_BOTOES_QTD[i]) {
                        // Deltas run -64, -10, -1, +1, +10, +64, matching the positions and widths
                        // at the same index.
                        mudarQuantidade(DELTA_BOTOES_QTD[i]);
                        clique();
                        break;
                    }
                }
                return true;
            }
            // Escolha de receita: só com mais de uma alternativa
            if (plano != null && plano.alternativas.size() > 1) {
                if (TemaAstra.dentro(mouseX, mouseY, px + 6, py + 70, 40, 20)) {
                    escolherReceita("auto");
                    clique();
                    return true;
                }
                // Four recipe slots are shown, starting at scrollReceitas; the loop stops early
                // when there are fewer alternatives left.
                for (int i = 0; i < 4; i++) {
                    int k = i + scrollReceitas;
                    if (k >= plano.alternativas.size()) break;
                    if (TemaAstra.dentro(mouseX, mouseY, xReceita(px, i), py + 70, 60, 20)) {
                        escolherReceita(plano.alternativas.get(k).chave());
                        clique();
                        return true;
                    }
                }
                // Alterna "lembrar receita"
                if (TemaAstra.dentro(mouseX, mouseY, px + dw - 10 - larguraLembrar(), py + 58, larguraLembrar(), 10)) {
                    lembrarReceita = !lembrarReceita;
                    clique();
                    return true;
                }
            }
            // The popup takes every click, so nothing behind it gets clicked while ordering.
            return true;
        }

        // Barra de tarefas: abre a lista de encomendas.
        if (!TAREFAS_CRAFTING.isEmpty() && (sobreBotaoCancelar(mouseX, mouseY, startX, startY) || (mouseX >= startX + 6 && mouseX <= startX + 95 && mouseY >= startY + 3 && mouseY <= startY + 15))) {
            abrirEncomendas();
            clique();
            return true;
        }
        
        // Barra de rolagem
        if (button == 0 && mouseX >= startX + 180 && mouseX <= startX + 194 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            isScrolling = true;
            return true;
        }

        // Caixa de busca: clicar fora tira o foco.
        if (this.searchBox.mouseClicked(mouseX, mouseY, button)) {
            this.searchBox.setFocused(true);
            return true;
        }
        this.searchBox.setFocused(false);

        // Com o painel de fluidos aberto, a grade repassa o clique a ele.
        if (PainelFluidosTerminal.aberto && !this.isOrdering &&
                mouseX >= startX + 15 && mouseX <= startX + 177 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            return PainelFluidosTerminal.clicar(((TerminalVisaoMenu)menu).getCarried(),
                    mouseX, mouseY, startX, startY, hasShiftDown());
        }

        // INSERIR NA REDE (item no cursor)
        if (mouseX >= startX + 15 && mouseX <= startX + 177 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            ItemStack carried = ((TerminalVisaoMenu)menu).getCarried();
            // An item on the cursor is always inserted, whatever is under the mouse, and the click
            // never extracts.
            if (!carried.isEmpty()) {
                BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
                ModMessages.sendToServer(new InsertNetworkPacket(pos, button));
                return true;
            }

            // Em modo máquinas a grade só consome o clique, sem extrair nada.
            if (mostrarMaquinas) return true;

            // EXTRAÇÃO / AUTOCRAFT
            int col = ((int)mouseX - (startX + 15)) / 18;
            int row = ((int)mouseY - (startY + 17)) / 18;
            // Only rows beyond the five visible ones scroll; scrollOffs (0..1) times the hidden
            // rows gives the first shown row. With 12 rows, 7 are hidden and scrollOffs 0.5 starts
            // at row 3.
            int linhasOcultas = Math.max(0, totalLinhas - 5);
            int linhaInicial = (int)(scrollOffs * linhasOcultas);
            // Nine columns per row: clicking column 2 of visible row 1 at start row 3 gives index
            // 2 + 4*9 = 38. Casting to int before dividing keeps clicks in the top-left slot at 0.
            int listIndex = col + (row + linhaInicial) * 9;

            if (listIndex >= 0 && listIndex < itensAgrupados.size()) {
                ItemAgrupado alvo = itensAgrupados.get(listIndex);
                if (alvo.stackTotal.isEmpty()) return true;

                // Craftável: clique esquerdo num fantasma ou botão do meio abre a encomenda.
                if (alvo.isCraftable && ((button == 0 && alvo.isFantasma) || button == 2)) {
                    abrirEncomenda(alvo.stackTotal);
                    return true;
                }
                // Ghost items and entries with no count can only be ordered, never extracted.
                if (alvo.isFantasma || alvo.stackTotal.getCount() <= 0) {
                    return true; // fantasma sem craft não tira nada
                }

                BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
                
                // The copy keeps the grouped stack untouched; the server reads only the item
                // identity and decides the amount from the button and Shift.
                ItemStack pedidoSeguro = alvo.stackTotal.copy();
                pedidoSeguro.setCount(1); // Cópia com contagem 1 só identifica o item
                
                // O servidor trata o botão e o Shift
                ModMessages.sendToServer(new ExtractNetworkPacket(pos, pedidoSeguro, button, hasShiftDown(), ID_LISTA_SERVIDOR, alvo.indiceServidor));
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // OVERLAY de encomendas: só ESC/inventário fecha.
        if (mostrarEncomendas) {
            // The overlay keeps every key, so typing here never reaches the search box behind it.
            if (keyCode == 256 || this.minecraft.options.keyInventory.matches(keyCode, scanCode)) fecharEncomendas();
            return true; // retido: nenhuma letra vaza pra caixa de busca atrás
        }

        // Estoque aberto: só ESC/inventário fecha; as demais teclas ficam retidas.
        if (this.mostrarEstoque) {
            if (keyCode == 256 || this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
                this.mostrarEstoque = false;
            }
            return true;
        }

        // Modo de Ordenação Ativo
        if (this.isOrdering) {
            if (keyCode == 256) { this.isOrdering = false; return true; } // ESC cancela
            // Dígitos (sem Shift) e teclado numérico entram na conta
            if ((keyCode >= 48 && keyCode <= 57 && !hasShiftDown()) || (keyCode >= 320 && keyCode <= 329)) {
                int d = keyCode >= 320 ? keyCode - 320 : keyCode - 48;
                acrescentarNaConta((char)('0' + d));
                return true;
            }
            if (keyCode == 259) { // Backspace apaga um dígito
                // On the first Backspace the text is seeded from the current quantity, so editing
                // starts from the shown number rather than an empty string.
                if (!digitandoQuantidade) contaQuantidade = Long.toString(quantidadeEncomenda);
                digitandoQuantidade = true;
                // Backspace on an empty string leaves it empty instead of calling substring with a
                // negative end.
                contaQuantidade = contaQuantidade.isEmpty() ? "" : contaQuantidade.substring(0, contaQuantidade.length() - 1);
                Long v = ContaSimples.avaliar(contaQuantidade);
                // An expression that does not evaluate (for example empty or ending in an
                // operator) leaves the quantity unchanged.
                if (v != null) definirQuantidade(v);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // Enter/Numpad Enter manda o pedido
                // Enter follows the same rule as the Craft button and is swallowed while the plan
                // is not ready.
                if (estadoPlano != 2 || planoPendente) return true; // só com o plano pronto
                BlockPos pos = ((TerminalVisaoMenu)menu).blockEntity.getBlockPos();
                ModMessages.sendToServer(new AutocraftingPacket(this.itemParaEncomendar, this.quantidadeEncomenda, pos, receitaEscolhida, lembrarReceita));
                clique();
                isOrdering = false;
                estadoPlano = 0;
                return true;
            }
            return true; // retém o resto (nenhuma tecla vaza pra caixa de busca atrás)
        }

        if (this.searchBox.isFocused()) {
            if (keyCode == 256) { this.searchBox.setFocused(false); return true; }
            // While the box has focus, keys it can type into are kept even if it did not handle
            // them, so letters never trigger inventory close or other shortcuts.
            return this.searchBox.keyPressed(keyCode, scanCode, modifiers) || this.searchBox.canConsumeInput();
        }

        // Atalho do keybind: encomenda ou pesquisa o item debaixo do rato
        if (com.selrivio.KeybindsAstra.ABRIR_TERMINAL.getKey().equals(com.mojang.blaze3d.platform.InputConstants.getKey(keyCode, scanCode))) {
            
            // Raw mouse position is in window pixels; scaling by the GUI width over the window
            // width turns it into the same coordinates the rest of the screen uses.
            double mx = this.minecraft.mouseHandler.xpos() * this.width / this.minecraft.getWindow().getScreenWidth();
            double my = this.minecraft.mouseHandler.ypos() * this.height / this.minecraft.getWindow().getScreenHeight();

            // Descobrir o item debaixo do rato
            ItemStack itemDestino = itemDebaixoDoRato(mx, my);
            
            if (!itemDestino.isEmpty()) {
                abrirEncomendaOuPesquisar(itemDestino);
                clique(); 
                return true; 
            }
        }

        // 256 is Escape; together with the inventory key it closes the container only when no
        // overlay, popup or search box took the key above.
        if (keyCode == 256 || this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            this.minecraft.player.closeContainer();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void desenharNumeroFormatado(GuiGraphics graficos, Font font, int count, int x, int y) {
        String texto;
        // Below 1000 the full count is shown; 1000..9999 get one decimal ("1.5k"), 10000..999999
        // whole thousands ("25k"), larger counts two decimals of millions ("1.25M").
        if (count < 1000) {
            texto = String.valueOf(count);
        } else if (count < 10000) {
            // Locale.US keeps a dot as separator, which the replace calls below rely on.
            texto = String.format(java.util.Locale.US, "%.1fk", count / 1000.0f);
        } else if (count < 1000000) {
            texto = (count / 1000) + "k";
        } else {
            texto = String.format(java.util.Locale.US, "%.2fM", count / 1000000.0f);
        }
        // Trailing zeros are dropped: 2000 gives "2.0k" and becomes "2k"; 3000000 gives "3.00M"
        // and becomes "3M".
        texto = texto.replace(".0k", "k").replace(".00M", "M").replace(".0M", "M");
        // Desenha à frente dos ícones dos itens.
        graficos.pose().pushPose();
        // A z offset of 350 draws the text over the item icons rendered at the same spot.
        graficos.pose().translate(0, 0, 350);
        // Texts longer than three characters use the smaller scale to fit in the 16-pixel slot.
        float escala = texto.length() > 3 ? 0.6f : 0.75f;
        graficos.pose().scale(escala, escala, 1.0f);
        // Positions are divided by the scale because the pose is scaled; this keeps the text
        // right- and bottom-aligned to the slot corner at (x+17, y+17).
        float drawX = (x + 17) / escala - font.width(texto);
        float drawY = (y + 17) / escala - font.lineHeight;
        graficos.drawString(font, texto, (int)drawX, (int)drawY,
                count >= 1000 ? 0xFFD700 : 0xFFFFFF, true);
        graficos.pose().popPose();
    }

    @Override
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {
        // Painel lateral atrás das abas.
        TemaAstra.painelLateral(g, leftPos - 29, topPos + 14, 32, 260);
    }

    @Override
    protected void desenharPaineis(GuiGraphics g, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Interior da rede: 5 linhas × 9 colunas, o resto rola.
        TemaAstra.cavidade(g, x + 14, y + 16, 164, 93);
        for (int l = 0; l < 5; l++) {
            for (int c = 0; c < 9; c++) {
                TemaAstra.slot(g, x + 16 + c*18, y + 18 + l*18, 0);
            }
        }

        int linhasOcultas = Math.max(0, totalLinhas - 5);
        boolean sobreRolagem = mouseX >= x + 180 && mouseX <= x + 194 && mouseY >= y + 17 && mouseY <= y + 107;
        // The scrollbar is active only when rows are hidden and machine mode is off, since that
        // mode does not use this scroll.
        TemaAstra.barraRolagem(g, x + 180, y + 17, 91, scrollOffs, linhasOcultas > 0 && !mostrarMaquinas, sobreRolagem || isScrolling);

        // Caixa de busca.
        TemaAstra.campo(g, x + 112, y + 4, 78, 12, searchBox != null && searchBox.isFocused());

        // Seta do slot de entrada (acesa quando há item nele)
        TemaAstra.seta(g, x + 100, y + 129, ((TerminalVisaoMenu)menu).getSlot(0).hasItem() ? 1f : 0f);

        // Abas da barra lateral.
        botaoAba(g, 88,  false, new ItemStack(ModItems.MANTO_ASTRA.get()), mouseX, mouseY);
        if (((TerminalVisaoMenu)menu).temAutocraftingAvancado())
            botaoAba(g, 108, mostrarFantasmas, new ItemStack(Items.CRAFTING_TABLE), mouseX, mouseY);
        if (JEICompat.isJeiLoaded())
            botaoAba(g, 128, sincronizarJEI, new ItemStack(Items.NAME_TAG), mouseX, mouseY);
        botaoAba(g, 148, false, new ItemStack(Items.HOPPER), mouseX, mouseY);
        botaoAba(g, 168, false, new ItemStack(Items.COMPARATOR), mouseX, mouseY);
        botaoAba(g, 188, filtroTipo != 0, iconeDoTipo(filtroTipo), mouseX, mouseY);
        botaoAba(g, 208, mostrarMaquinas, new ItemStack(Items.FURNACE), mouseX, mouseY);
        if (((TerminalVisaoMenu)menu).temAutocraftingAvancado())
            botaoAba(g, 228, mostrarEstoque, new ItemStack(Items.BARREL), mouseX, mouseY);
        // Aba do painel de fluidos.
        botaoAba(g, 248, PainelFluidosTerminal.aberto, new ItemStack(Items.BUCKET), mouseX, mouseY);
    }
}
