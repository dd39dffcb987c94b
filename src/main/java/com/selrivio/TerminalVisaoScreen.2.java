package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    /**
     * Cache das receitas de crafting do jogo: uma entrada (com quantidade 1) por item
     * resultante, ou por variante distinta quando o resultado tem componentes.
     */
    private record ReceitaCache(ItemStack stack) {}
    private static final List<ReceitaCache> CACHE_RECEITAS_GLOBAL = new ArrayList<>();
    private static Object receitasCarregadasDe = null;


    /**
     * Entrada visível da grelha de itens: item real do storage, fantasma craftável
     * ou entrada vazia de preenchimento.
     */
    private static class ItemAgrupado {
        ItemStack stackTotal;
        boolean isCraftable = false;
        boolean viaMaquina = false; // craftável por uma máquina da rede, não por receita de mesa
        boolean isFantasma = false;
        boolean retiravel = true;
        int indiceServidor = -1;

        boolean recemCriado = false;
        String nomeCache; // nome minúsculo do item, calculado uma vez
        String nome() { if (nomeCache == null) nomeCache = stackTotal.getHoverName().getString().toLowerCase(); return nomeCache; }

    }
    private EditBox searchBox;

    private float scrollOffs;
    private int totalLinhas = 0;
    public static List<ItemStack> CACHE_ITENS_SERVIDOR = new ArrayList<>();
    public static List<Boolean> CACHE_RETIRAVEL = new ArrayList<>();
    // slots livres e totais do storage, vindos do servidor
    public static int SLOTS_LIVRES_SERVIDOR = 0;
    public static int SLOTS_TOTAIS_SERVIDOR = 0;
    private int slotsLivres = 0;
    private int slotsTotais = 0;
    private final List<ItemAgrupado> itensAgrupados = new ArrayList<>();
    private int qtdRecentes = 0; // quantas entradas recém-criadas (com o preenchimento da linha) estão no topo
    private boolean isScrolling;
    private boolean isOrdering = false;

    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    public static List<ItemStack> RECEM_CRIADOS = new ArrayList<>();
    // regras de estoque da rede
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();
    private boolean mostrarEstoque = false;
    private int scrollEstoque = 0;

    private boolean mostrarEncomendas = false;
    private int scrollListaEnc = 0;   // lista à esquerda
    private int scrollEtapas = 0;     // etapas à direita
    private @Nullable static PlanoRespostaPacket plano = null;
    // rolagem das receitas alternativas do plano
    private static int scrollReceitas = 0;
    // rolagem de cada uma das três colunas do plano
    private static final int[] scrollColunas = new int[3];
    // saídas das máquinas da rede e o painel de máquinas
    private static List<ReceitaCache> SAIDAS_MAQUINAS = new ArrayList<>();
    public static List<MaquinasRedePacket.Info> MAQUINAS = new ArrayList<>();
    private static boolean mostrarMaquinas = false;
    private int scrollMaquinas = 0;

    private static final int[] COL_X = {6, 110, 214}; // x relativo de cada coluna (col 104 + 6 borda)
    private boolean mostrarFantasmas = false;
    // modo ÁRVORE (padrão) ou COLUNAS do plano
    private static boolean verArvore = true;
    private int scrollArvore = 0;

    // Varre as receitas de crafting do jogo uma vez por RecipeManager e guarda o resultado de cada uma.
    private void carregarReceitasDoJogo() {
        net.minecraft.world.item.crafting.RecipeManager gestor = minecraft.level.getRecipeManager();
        
        // Já carregadas para este gestor de receitas
        if (receitasCarregadasDe == gestor) return; 
        
        CACHE_RECEITAS_GLOBAL.clear();
        Set<net.minecraft.world.item.Item> itensJaAdicionados = new HashSet<>();

        Map<net.minecraft.world.item.Item, List<ItemStack>> variantes = new HashMap<>();
        for (net.minecraft.world.item.crafting.RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> receita : 
            gestor.getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING)) {
            // Special recipes are skipped, and a recipe whose result lookup throws is skipped too
            // instead of stopping the scan.
            if (receita.value().isSpecial()) continue;

            ItemStack resultado;
            try { resultado = receita.value().getResultItem(minecraft.level.registryAccess()); } catch (Exception e) { continue; }

            if (resultado != null && !resultado.isEmpty() && resultado.getItem() != Items.AIR) {
                // Each distinct component variant gets its own entry, while plain results get one
                // entry per item. Duplicates are found by comparing item and components.
                if (!resultado.getComponentsPatch().isEmpty()) {
                    // resultado com componentes: uma entrada por variante distinta
                    List<ItemStack> vs = variantes.computeIfAbsent(resultado.getItem(), k -> new ArrayList<>());
                    boolean nova = true;
                    for (ItemStack v : vs) if (ItemStack.isSameItemSameComponents(v, resultado)) { nova = false; break; }
                    if (!nova) continue;
                    vs.add(resultado);
                    CACHE_RECEITAS_GLOBAL.add(new ReceitaCache(resultado.copyWithCount(1)));
                    continue;
                }
                if (itensJaAdicionados.add(resultado.getItem())) {
                    // Ghost entries always have a count of 1, so the grid shows the item without
                    // the stored quantity.
                    ItemStack fantasma = resultado.copy(); fantasma.setCount(1);
                    CACHE_RECEITAS_GLOBAL.add(new ReceitaCache(fantasma));
                }
            }
        }
        receitasCarregadasDe = gestor;
    }

    // Casamento sem dica: só o nível 2 (nome real ou "@mod") conta.
    private static boolean correspondePesquisa(ItemStack stack, String pesquisa) {
        return nivelPesquisa(stack, pesquisa, false) > 0;
    }

    /** Nível do casamento — 2 = pesquisa vazia, NOME (via NomesPesquisa) ou "@mod" pelo namespace do registro;
     *  1 = só pelas PROPRIEDADES (com dica e pesquisa de 3+ letras); 0 = não casa. */
    private static int nivelPesquisa(ItemStack stack, String pesquisa, boolean comDica) {
        if (pesquisa.isEmpty()) return 2;
        if (pesquisa.startsWith("@")) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // "@" matches any registry namespace that contains the text, not just exact ones. For
            // example, "@mine" matches "minecraft".
            return id != null && id.getNamespace().contains(pesquisa.substring(1).trim()) ? 2 : 0;
        }
        if (NomesPesquisa.corresponde(stack, pesquisa)) return 2;
        // Property matching needs the hint flag and at least 3 characters, so short queries do not
        // pull in loose matches.
        return comDica && pesquisa.length() >= 3 && NomesPesquisa.correspondePropriedades(stack, pesquisa) ? 1 : 0;
    }

    private void atualizarListaDeItens() {
        itensAgrupados.clear();
        qtdRecentes = 0;
        String pesquisa = NomesPesquisa.normalizar(searchBox.getValue().trim());
        boolean modoAutocraft = ((TerminalVisaoMenu) menu).temAutocraftingAvancado();

        slotsLivres = SLOTS_LIVRES_SERVIDOR;
        slotsTotais = SLOTS_TOTAIS_SERVIDOR;

        Set<Item> itensFisicosNoCofre = new HashSet<>(); // O que tem fisicamente no storage
        Map<Item, ItemAgrupado> primeiroPorItem = new HashMap<>(); // o fantasma marca esta entrada em vez de duplicar
        List<ItemStack> lista = CACHE_ITENS_SERVIDOR;
        List<Boolean> retiraveis = CACHE_RETIRAVEL;

        // quem casou SÓ pela dica vai pro FINAL (depois dos que casam pelo texto)
        java.util.Set<ItemAgrupado> soPelaDica = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        // 1. Itens reais do storage, filtrados pelo tipo e pela pesquisa
        for (int i = 0; i < lista.size(); i++) {
            ItemStack stackNoSlot = lista.get(i);
            if (stackNoSlot.isEmpty()) continue;

            itensFisicosNoCofre.add(stackNoSlot.getItem());

            int nivel = passaTipo(stackNoSlot) ? nivelPesquisa(stackNoSlot, pesquisa, true) : 0;
            if (nivel > 0) {
                ItemAgrupado novoAgrupado = new ItemAgrupado();
                novoAgrupado.stackTotal = stackNoSlot;
                novoAgrupado.indiceServidor = i;
                // If the withdrawable list is shorter than the item list, the missing indices
                // default to withdrawable.
                novoAgrupado.retiravel = i >= retiraveis.size() || retiraveis.get(i);
                itensAgrupados.add(novoAgrupado);
                // Only the first real entry of each item is kept here. Later stacks of the same
                // item are never marked craftable by the plain-recipe pass below.
                primeiroPorItem.putIfAbsent(stackNoSlot.getItem(), novoAgrupado);
                if (nivel == 1) soPelaDica.add(novoAgrupado); // só a dica casou — empurra pro fim
            }
        }

        ordenar(itensAgrupados);

        // itens que casam SO com a dica vão pro FINAL
        if (!soPelaDica.isEmpty()) {
            List<ItemAgrupado> pelaDica = new ArrayList<>();
            // The removal test adds each removed entry to pelaDica as a side effect; add always
            // returns true, so removal depends only on membership. The hint-only matches keep
            // their sorted order and are appended after the text matches.
            itensAgrupados.removeIf(a -> soPelaDica.contains(a) && pelaDica.add(a));
            itensAgrupados.addAll(pelaDica);
        }

        // recém-criados saem da ordenação e vão para o topo, na ordem de RECEM_CRIADOS
        if (!RECEM_CRIADOS.isEmpty()) {
            List<ItemAgrupado> recentes = new ArrayList<>();
            for (ItemStack recente : RECEM_CRIADOS) {
                for (ItemAgrupado a : itensAgrupados) {
                    // The recemCriado flag stops two equal RECEM_CRIADOS stacks from claiming the
                    // same grid entry; each recent stack takes the first entry not already
                    // claimed.
                    if (!a.recemCriado && ItemStack.isSameItemSameComponents(a.stackTotal, recente)) {
                        a.recemCriado = true;
                        recentes.add(a);
                        break;
                    }
                }
            }
            if (!recentes.isEmpty()) {
                itensAgrupados.removeAll(recentes);
                // completa a linha de 9 com entradas vazias
                while (recentes.size() % 9 != 0) { ItemAgrupado vazio = new ItemAgrupado(); vazio.stackTotal = ItemStack.EMPTY; recentes.add(vazio); }
                itensAgrupados.addAll(0, recentes);
                qtdRecentes = recentes.size();
            }
        }

        // 2. Marca os itens craftáveis e, com mostrarFantasmas, adiciona os fantasmas que casam com a pesquisa
        if (modoAutocraft) {
            Set<Item> fantasmasAdicionados = new HashSet<>();
            for (ReceitaCache rc : CACHE_RECEITAS_GLOBAL) {
                Item item = rc.stack.getItem();

                // Stacks with components are matched by their components rather than only by item,
                // so one item type can have both marked and unmarked variants.
                if (!rc.stack.getComponentsPatch().isEmpty()) {
                    // receita com componentes: marca só as entradas reais com esses componentes
                    boolean achou = false;
                    for (ItemAgrupado a : itensAgrupados) {
                        if (!a.isFantasma && a.stackTotal.getItem() == item
                                && PlanejadorCrafting.temComponentes(a.stackTotal, rc.stack)) {
                            a.isCraftable = true; achou = true;
                        }
                    }
                    // A component ghost is added only when no real entry carries those components.
                    // It does not check itensFisicosNoCofre, so it can appear beside real stacks
                    // of the same item that have other components.
                    if (!achou && mostrarFantasmas && passaTipo(rc.stack)
                            && correspondePesquisa(rc.stack, pesquisa)) {
                        ItemAgrupado fantasma = new ItemAgrupado();
                        fantasma.stackTotal = rc.stack;
                        fantasma.isCraftable = true;
                        fantasma.isFantasma = true;
                        itensAgrupados.add(fantasma);
                    }
                    continue;
                }

                ItemAgrupado existente = primeiroPorItem.get(item);
                if (existente != null) {
                    // já existe no storage: só marca como craftável
                    existente.isCraftable = true;
                } else if (mostrarFantasmas && !itensFisicosNoCofre.contains(item)
                        && passaTipo(rc.stack) && correspondePesquisa(rc.stack, pesquisa)) {
                    // não existe no storage: cria o fantasma
                    ItemAgrupado fantasma = new ItemAgrupado();
                    fantasma.stackTotal = rc.stack;
                    fantasma.isCraftable = true;
                    fantasma.isFantasma = true;
                    itensAgrupados.add(fantasma);
                    // The item is recorded so the machine-output pass below does not add a second
                    // ghost for it. Only the plain-recipe path records items; component ghosts are
                    // not recorded here.
                    fantasmasAdicionados.add(item); // maquina NAO duplica o mesmo item como fantasma
                }
            }


            // Saídas de máquinas: entradas existentes ainda não craftáveis passam a ser via máquina;
            //   itens ausentes viram fantasmas de máquina.
            for (ReceitaCache rc : SAIDAS_MAQUINAS) {
                Item item = rc.stack.getItem();
                ItemAgrupado existente = primeiroPorItem.get(item);
                if (existente != null) {
                    // A recipe match from the pass above takes precedence, so viaMaquina is set
                    // only when the entry was not already craftable.
                    if (!existente.isCraftable) { existente.isCraftable = true; existente.viaMaquina = true; }
                } else if (mostrarFantasmas && !itensFisicosNoCofre.contains(item)
                        && !fantasmasAdicionados.contains(item)
                        && passaTipo(rc.stack) && correspondePesquisa(rc.stack, pesquisa)) {
                    ItemAgrupado fantasma = new ItemAgrupado();
                    fantasma.stackTotal = rc.stack;
                    fantasma.isCraftable = true;
                    fantasma.viaMaquina = true;
                    fantasma.isFantasma = true;
                    itensAgrupados.add(fantasma);
                    fantasmasAdicionados.add(item);
                }
            }
        }

        // 9 entradas por linha
        totalLinhas = (int) Math.ceil(itensAgrupados.size() / 9.0);
    }

    // =========================================================================
    // MOUSE: SCROLL, ARRASTO E SOLTURA
    // =========================================================================

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // painel de estoque: sobre a barra do alvo ajusta o alvo; fora dela rola a lista
        if (mostrarEstoque) {
            int px = popupX(), py = popupY();
            int sinal = (int) Math.signum(delta);
            int linha = linhaEstoqueEm(mouseX, mouseY);
            // The target-bar hit zone runs from 14 px left of x+186 to 70 px right of it.
            if (linha >= 0 && mouseX >= px + 186 - 14 && mouseX <= px + 186 + 70) {
                mudarAlvo(linha, sinal * passoDoAlvo());
            } else {
                // The upper limit is the rule count minus 7, the number of rows shown, so the last
                // page stays full. Subtracting the sign makes wheel-up scroll toward the top.
                scrollEstoque = Mth.clamp(scrollEstoque - sinal, 0, Math.max(0, REGRAS_ESTOQUE.size() - 7));
            }
            return true;
        }
        // painel de encomendas: scroll na LISTA (esquerda) rola a lista;
        //   fora dela rola as ETAPAS (direita)
        if (mostrarEncomendas) {
            int px = popupX(), py = popupY();
            int sinal = (int) Math.signum(delta);
            if (TemaAstra.dentro(mouseX, mouseY, px + 6, py + 22, 112, 176)) {
                scrollListaEnc = Mth.clamp(scrollListaEnc - sinal, 0, Math.max(0, TAREFAS_CRAFTING.size() - 8));
            } else {
                ProgressoCraftingPacket.Detalhe d = detalheVisivel();
                int n = d == null ? 0 : d.etapas().size();
                scrollEtapas = Mth.clamp(scrollEtapas - sinal, 0, Math.max(0, n - 6));
            }
            return true;
        }

        if (isOrdering) {
            // ÁRVORE rola com o mouse dentro dela (Shift acelera); COLUNAS rola a coluna sob o cursor;
            //   a faixa de receitas pagina as ALTERNATIVAS do plano; fora disso muda a quantidade.
            int px = popupX(), py = popupY();
            int sinal = (int) Math.signum(delta);
            if (verArvore && plano != null && plano.arvore != null
                    && TemaAstra.dentro(mouseX, mouseY, px + 6, py + 92, 308, 106)) {
                // The tree has no upper limit here, only a floor of 0. Holding Shift scrolls 5
                // lines per notch.
                scrollArvore = Math.max(0, scrollArvore - sinal * (hasShiftDown() ? 5 : 1));
                return true;
            }
            for (int c = 0; c < 3; c++) {
                if (TemaAstra.dentro(mouseX, mouseY, px + COL_X[c], py + 104, 100, 78)) {
                    // Ceiling division with 5 entries per row; the column shows 4 rows, so
                    // scrolling stops when the last row is visible. For example, 23 entries gives
                    // 5 rows and a maximum scroll of 1.
                    int linhas = (itensDaColuna(c).size() + 5 - 1) / 5;
                    scrollColunas[c] = Mth.clamp(scrollColunas[c] - sinal, 0, Math.max(0, linhas - 4));
                    return true;
                }
            }
            if (plano != null && TemaAstra.dentro(mouseX, mouseY, px + 6, py + 70, 308, 20)) {
                scrollReceitas = Mth.clamp(scrollReceitas - sinal, 0, Math.max(0, plano.alternativas.size() - 4));
                return true;
            }

            int passo = hasShiftDown() ? 10 : 1;
            // Only the direction of delta is used, so each notch changes the amount by ±1, or by
            // ±10 with Shift.
            mudarQuantidade(delta > 0 ? passo : -passo);
            return true;
        }

        // painel de fluidos aberto recebe o scroll
        if (PainelFluidosTerminal.aberto) { PainelFluidosTerminal.rolar(delta); return true; }
        // painel de máquinas: rola a lista
        if (mostrarMaquinas) {
            int max = Math.max(0, MAQUINAS.size() - 5);
            scrollMaquinas = Mth.clamp(scrollMaquinas - (int) Math.signum(delta), 0, max);
            return true;
        }
        // The grid shows 5 rows; with 5 rows or fewer, the scroll goes on to the parent class.
        int linhasOcultas = Math.max(0, totalLinhas - 5);
        if (linhasOcultas > 0) { // SÓ rola se houver mais de 5 linhas
            // The scroll step is divided by the hidden row count, so one wheel notch moves about
            // one row. With 9 rows, 4 are hidden and one notch moves the offset by 0.25.
            scrollOffs = (float) (scrollOffs - delta / linhasOcultas);
            scrollOffs = Mth.clamp(scrollOffs, 0.0F, 1.0F);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {

        // While a popup is open, every drag is consumed so the grid and scrollbar underneath stay
        // still.
        if (isOrdering || mostrarEncomendas || mostrarEstoque) return true;


        if (isScrolling) {
            int y = (height - imageHeight) / 2;
            int topo = y + 18, fundo = y + 18 + 75;
            // Maps the cursor to 0..1 along the track: a 75 px track with a 15 px thumb leaves 60
            // px of travel, and the 7.5 offset centres the thumb on the cursor. At mouseY = topo +
            // 37.5 the value is 0.5.
            scrollOffs = ((float) mouseY - topo - 7.5F) / ((fundo - topo) - 15.0F);
            scrollOffs = Mth.clamp(scrollOffs, 0.0F, 1.0F);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the left button ends a scrollbar drag.
        if (button == 0) isScrolling = false; // Solta a rolagem do scroll
        return super.mouseReleased(mouseX, mouseY, button);
    }
}
