/*
 * Client screen for a storage-network terminal. It turns the item list the server syncs into a
 * scrollable grid nine cells wide, filtered by search text and item type, and marks entries that
 * game crafting recipes or network machines can produce. It sends extract, insert and order
 * packets back to the server. Server data arrives through public static lists and the receiver
 * methods; containerTick sees recebeuNovaSincronizacao or a changed search and rebuilds the grid
 * through atualizarListaDeItens. Ordering an item opens a popup whose quantity and recipe choice
 * are debounced into PedirPlanoPacket requests, and replies are matched by idPedidoPlano. The
 * order-list and stock-rule overlays take every click and key while open, and render draws them
 * last, above the grid.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.world.inventory.Slot;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;

/**
 * Static fields here (sort mode, type filter, JEI sync flag, machine panel flag, chosen recipe,
 * last plan, recipe cache) outlive one screen object and carry over to the next time the terminal
 * opens. Instance fields such as scroll positions, the ghost toggle and overlay flags start fresh
 * with each new screen.
 */
public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    /**
     * Wraps one result stack. Both builders in this class store count-1 copies, and the grid uses
     * the wrapped stack directly as the stack of a ghost entry.
     */
    private record ReceitaCache(net.minecraft.world.item.ItemStack stack) {}
    /**
     * Crafting results shared by all screen instances. carregarReceitasDoJogo rebuilds it only
     * when the RecipeManager object changes. It holds one entry per item for results without a
     * component patch, and one entry per distinct component variant otherwise.
     */
    private static final List<ReceitaCache> CACHE_RECEITAS_GLOBAL = new ArrayList<>();
    /**
     * Identity of the RecipeManager the cache was last built from, compared with ==. It starts as
     * null, so the first call to carregarReceitasDoJogo always scans.
     */
    private static Object receitasCarregadasDe = null;

    /**
     * One cell of the grid. It is a real stack from the server list, a ghost built from a recipe
     * or machine output, or an empty filler that pads the row of recent items to nine cells.
     */
    private static class ItemAgrupado {
        /**
         * For real entries this is the very stack object held in CACHE_ITENS_SERVIDOR, not a copy.
         * The drawing code therefore copies it before changing its count, so the server cache
         * keeps its real amounts.
         */
        ItemStack stackTotal;
        boolean isCraftable = false;
        /**
         * Set only while walking SAIDAS_MAQUINAS, and only when no crafting recipe had already
         * marked the entry. It turns the grid's plus sign to the machine colour and adds the
         * machine line to the tooltip.
         */
        boolean viaMaquina = false; 
        boolean isFantasma = false;
        /**
         * Filled from CACHE_RETIRAVEL. False draws a dark red overlay and a tooltip line, but the
         * click code still sends the extraction request and leaves the decision to the server.
         */
        boolean retiravel = true; 
        /**
         * Position of the stack in CACHE_ITENS_SERVIDOR. It is sent with ExtractNetworkPacket
         * together with ID_LISTA_SERVIDOR, and it stays -1 for ghosts and fillers.
         */
        int indiceServidor = -1;

        /**
         * Marks an entry already claimed by one RECEM_CRIADOS stack. Two identical recent stacks
         * therefore claim two different entries. The flag also draws the green border and the
         * tooltip line.
         */
        boolean recemCriado = false;

        // Nome em minúsculas, calculado só na primeira vez
        String nomeCache; String nome() { if (nomeCache == null) nomeCache = stackTotal.getHoverName().getString().toLowerCase(); return nomeCache; }
    }

    // Modo de ordenação e filtro de tipo da lista (estáticos: valem entre aberturas).
    private static int modoOrdenacao = 0;
    /**
     * 0 shows every type. Values 1 to 4 are compared with the result of tipoDoItem and also index
     * NOMES_TIPO for the tooltip.
     */
    private static int filtroTipo = 0;
    /**
     * Its length is the number of sort modes the tab cycles through with floorMod. The index order
     * must match the switch in ordenar and the labels in ROTULOS_ORDENACAO.
     */
    private static final String[] NOMES_ORDENACAO = {"selrivio.terminal.ordem.mais", "selrivio.terminal.ordem.menos",
        "selrivio.terminal.ordem.nome", "selrivio.terminal.ordem.mod"};
    /**
     * Short label drawn at half scale beside the sort tab. It is indexed by modoOrdenacao, like
     * NOMES_ORDENACAO.
     */
    private static final String[] ROTULOS_ORDENACAO = {"9\u2193", "1\u2191", "AZ", "@"};
    /**
     * Five entries: index 0 for all types, and 1 to 4 matching the values returned by tipoDoItem.
     * The filter tab wraps around this length in both directions.
     */
    private static final String[] NOMES_TIPO = {"selrivio.terminal.tipo.tudo", "selrivio.terminal.tipo.blocos", "selrivio.terminal.tipo.ferramentas", "selrivio.terminal.tipo.comida", "selrivio.terminal.tipo.outros"};

    // 1 = blocos, 2 = ferramentas/armas/armaduras, 3 = comida, 4 = outros
    private static int tipoDoItem(net.minecraft.world.item.ItemStack stack) {
        // The checks run in order and the first match wins. Any BlockItem counts as a block even
        // when it also carries food data, and a damageable item counts as a tool before food is
        // checked.
        net.minecraft.world.item.Item i = stack.getItem();
        if (i instanceof net.minecraft.world.item.BlockItem) return 1;
        if (stack.isDamageableItem() || i instanceof net.minecraft.world.item.TieredItem
                || i instanceof net.minecraft.world.item.ArmorItem || i instanceof net.minecraft.world.item.ProjectileWeaponItem) return 2;
        // Food is recognised by the FOOD data component rather than by an item class.
        if (stack.has(net.minecraft.core.component.DataComponents.FOOD)) return 3;
        return 4;
    }

    private static boolean passaTipo(net.minecraft.world.item.ItemStack stack) {
        // Filter 0 lets every stack through without calling tipoDoItem at all.
        return filtroTipo == 0 || tipoDoItem(stack) == filtroTipo;
    }

    /** Ícone representativo de cada tipo. */
    private static net.minecraft.world.item.ItemStack iconeDoTipo(int t) {
        net.minecraft.world.item.Item i;
        // Index 0 (all types) and any value outside 1 to 4 fall to the default chest icon, which
        // is what the tab shows when no filter is set.
        switch (t) {
            case 1 -> i = net.minecraft.world.item.Items.GRASS_BLOCK;
            case 2 -> i = net.minecraft.world.item.Items.IRON_PICKAXE;
            case 3 -> i = net.minecraft.world.item.Items.BREAD;
            case 4 -> i = net.minecraft.world.item.Items.STICK;
            default -> i = net.minecraft.world.item.Items.CHEST;
        }
        return new net.minecraft.world.item.ItemStack(i);
    }

    /** Ordena a lista conforme o modo de ordenação atual; empates pelo nome. */
    private void ordenar(List<ItemAgrupado> lista) {
        // Uses the lazily cached lowercase hover name, so sorting many entries computes each name
        // once. It also breaks ties for every mode that compares something else first.
        Comparator<ItemAgrupado> porNome = Comparator.comparing(ItemAgrupado::nome);
        // Mode 0 sorts by negated count, so a stack of 640 comes before one of 64. Mode 1 sorts
        // ascending, mode 2 by name alone, and mode 3 by registry namespace. Modes other than 2
        // break ties by name.
        Comparator<ItemAgrupado> c = switch (modoOrdenacao) {
            case 1 -> Comparator.<ItemAgrupado>comparingInt(a -> a.stackTotal.getCount()).thenComparing(porNome); // crescente
            case 2 -> porNome; // AZ
            // Groups by registry namespace. An item with no key sorts under the empty string,
            // which places it ahead of any named namespace.
            case 3 -> Comparator.<ItemAgrupado, String>comparing(a -> { ResourceLocation id = BuiltInRegistries.ITEM.getKey(a.stackTotal.getItem()); return id == null ? "" : id.getNamespace(); }).thenComparing(porNome); // mod
            default -> Comparator.<ItemAgrupado>comparingInt(a -> -a.stackTotal.getCount()).thenComparing(porNome); // decrescente
        };
        // List.sort is stable, so entries equal on every compared key keep the order the server
        // sent them in.
        lista.sort(c);
    }
    private EditBox searchBox;
    /**
     * Fraction from 0 to 1 of the hidden rows already scrolled past. The first visible row is
     * scrollOffs times (totalLinhas minus 5), truncated; drawing and clicking use the same
     * formula.
     */
    private float scrollOffs;
    /**
     * True from a left click on the scrollbar until the next left release. mouseDragged moves the
     * thumb only while it is set.
     */
    private boolean isScrolling;

    /**
     * Rows of nine in itensAgrupados, rounded up. The count includes padding cells and ghost
     * entries.
     */
    private int totalLinhas = 0;
    /**
     * Last search text applied to the grid. containerTick compares the box with it to detect
     * changes, whether they come from typing, setValue or JEI.
     */
    private String ultimaPesquisa = "";

    /**
     * Server item list, replaced by the receiving code and emptied by init. Its indexes line up
     * with CACHE_RETIRAVEL and with each entry's indiceServidor.
     */
    public static List<ItemStack> CACHE_ITENS_SERVIDOR = new ArrayList<>();
    /**
     * May be shorter than CACHE_ITENS_SERVIDOR; an index with no flag counts as withdrawable.
     */
    public static List<Boolean> CACHE_RETIRAVEL = new ArrayList<>();
    /**
     * Identifier of the list version the indexes belong to, echoed back in extraction requests. It
     * is -1 after init until a sync arrives.
     */
    public static int ID_LISTA_SERVIDOR = -1;
    /**
     * Raised when new server data is stored and consumed once by containerTick, which then
     * rebuilds the grid on its tick.
     */
    public static boolean recebeuNovaSincronizacao = false;
    /**
     * Free and total slot counts from the server. They are copied into slotsLivres and slotsTotais
     * only during a grid rebuild, so the slot label changes together with the grid.
     */
    public static int SLOTS_LIVRES_SERVIDOR = 0;
    public static int SLOTS_TOTAIS_SERVIDOR = 0;
    private int slotsLivres = 0;
    private int slotsTotais = 0;

    /**
     * Grid contents in display order: the padded row of recent items, then sorted matches, then
     * matches found only through the property hint, then ghosts.
     */
    private final List<ItemAgrupado> itensAgrupados = new ArrayList<>();
    /**
     * Number of cells at the top that belong to the recent row, padding included. render tints
     * every cell whose index is below it.
     */
    private int qtdRecentes = 0;

    // Estado do popup de encomenda
    private boolean isOrdering = false;
    /**
     * Count-1 copy of the item being ordered; the amount is kept separately.
     */
    private ItemStack itemParaEncomendar = ItemStack.EMPTY;
    /**
     * Kept between 1 and 1,000,000 by definirQuantidade.
     */
    private int quantidadeEncomenda = 1;

    // Tarefas de crafting, regras de estoque e itens reservados
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    /**
     * Stacks reported as just crafted. Each one pulls one matching grid entry to the top, in this
     * list's order.
     */
    public static List<ItemStack> RECEM_CRIADOS = new ArrayList<>();
    /**
     * Detail of one order. detalheVisivel hides it when its id differs from the selected order, so
     * a reply for an order no longer selected is never drawn.
     */
    @Nullable public static ProgressoCraftingPacket.Detalhe DETALHE_ENCOMENDA = null;
    /**
     * Replaced as a whole, both when server data arrives and by the optimistic change in
     * mudarAlvo.
     */
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();
    /**
     * Summed per matching item and components for the reserved line of the grid tooltip. Several
     * entries for the same item add up.
     */
    public static List<ItemStack> RESERVADOS = new ArrayList<>();
    /**
     * Opens the stock-rule overlay, which then takes every click and key until closed.
     */
    private boolean mostrarEstoque = false;

    /**
     * Index of the first rule shown. It is clamped to the list size every frame in
     * renderPainelEstoque.
     */
    private int scrollEstoque = 0;
    /**
     * Index of the rule whose remove button was clicked once, or -1 when none. A second click on
     * the same row before confirmarRemoverAte removes it.
     */
    private int confirmarRemover = -1;
    private long confirmarRemoverAte = 0;

    /**
     * Opens the order-list overlay, which takes every click and key until closed.
     */
    private boolean mostrarEncomendas = false;
    /**
     * Id of the selected order, not a list index, so the selection survives the list being
     * reordered. It is -1 when none.
     */
    private int encomendaSelecionada = -1;
    private int scrollListaEnc = 0;
    /**
     * First visible step in the detail pane; reset when the selection changes and clamped while
     * drawing.
     */
    private int scrollEtapas = 0;

    /**
     * Pending double-click confirmation. Integer.MIN_VALUE means none, -1 means cancelling all
     * orders, and any other value is the id of the order awaiting its second cancel click. -1
     * cannot be the none value because it already means all.
     */
    private int confirmarCancelar = Integer.MIN_VALUE;
    /**
     * Time in milliseconds until which a second click still confirms. renderPainelEncomendas drops
     * the pending target once this passes.
     */
    private long confirmarAte = 0;
    // Plano da encomenda: o servidor simula o pedido; o pedido sai após 5 ticks sem mudança.
    private static final int PLANO_NENHUM = 0, PLANO_CALCULANDO = 1, PLANO_OK = 2, PLANO_FALTA = 3;
    /**
     * Raised before each plan request. receberPlano drops any reply carrying a different id, so
     * only the newest simulation is shown.
     */
    private static int idPedidoPlano = 0;
    /**
     * Plan state read by the buttons and keys: Start and Enter need PLANO_OK with no pending
     * change.
     */
    private static int estadoPlano = PLANO_NENHUM;
    /**
     * Last accepted plan reply. It is set to null whenever a new order popup opens.
     */
    @Nullable private static PlanoRespostaPacket plano = null;
    /**
     * True while a change waits for the debounce in containerTick. Start stays disabled and Keep
     * treats the plan as still calculating during that time.
     */
    private boolean planoPendente = false;
    /**
     * Ticks since the last change to quantity or recipe; counted only while a change is pending.
     */
    private int ticksDesdeMudanca = 0;

    // Receita escolhida, compartilhada entre as encomendas.
    private static String receitaEscolhida = "";
    /**
     * Sent with the crafting request. The first plan reply after opening the popup sets it from
     * whether the server reports a remembered recipe.
     */
    private static boolean lembrarReceita = false;
    /**
     * Lets only the first reply seed lembrarReceita, so a later reply cannot undo the player's
     * toggle of the checkbox.
     */
    private static boolean primeiraResposta = true;
    /**
     * Index of the first alternative shown in the recipe row of four.
     */
    private static int scrollReceitas = 0;
    /** Scroll de cada uma das três colunas do plano. */
    private static final int[] scrollColunas = new int[3];

    public static void receberPlano(PlanoRespostaPacket p) {
        if (p.idPedido != idPedidoPlano) return; // simulação velha, o jogador já mexeu
        // A reply with ok false becomes PLANO_FALTA, whether materials are missing or the plan
        // failed for another reason. The popup tells these apart through the faltando and erro
        // fields.
        estadoPlano = p.ok ? PLANO_OK : PLANO_FALTA;
        plano = p;
        // Example: the popup opens with primeiraResposta true and the first reply names a
        // remembered recipe, so lembrarReceita becomes true. Replies after later quantity changes
        // leave the flag as the player set it.
        if (primeiraResposta) {
            primeiraResposta = false;
            lembrarReceita = !p.receitaLembrada.isEmpty();
        }
        // The three column lists come from the new reply, so old scroll offsets could point past
        // their end.
        java.util.Arrays.fill(scrollColunas, 0);
    }

    /**
     * Replaced as a whole by receberMaquinas and emptied by init. It holds count-1 copies of each
     * machine output.
     */
    private static List<ReceitaCache> SAIDAS_MAQUINAS = new ArrayList<>(); // cópias com quantidade 1
    /**
     * Assigned the received list itself, not a copy.
     */
    public static List<MaquinasRedePacket.Info> MAQUINAS = new ArrayList<>();
    /**
     * Static, so the machine panel stays open or closed across reopenings of the terminal.
     */
    private static boolean mostrarMaquinas = false;
    private int scrollMaquinas = 0;
    private static final int LINHAS_MAQUINAS = 5;

    /**
     * Lets code in the same package read how many machine outputs are known without exposing the
     * list.
     */
    static int quantasSaidasMaquinas() { return SAIDAS_MAQUINAS.size(); }

    /**
     * Blocks already checked in this session. The set only grows, so each machine block is
     * examined once, however often machine data arrives.
     */
    private static final java.util.Set<net.minecraft.world.level.block.Block> MAQUINAS_VERIFICADAS = new java.util.HashSet<>();

    /**
     * Stores the machine outputs and rows, flags a grid rebuild, and passes machine blocks not
     * seen before to JEICompat.
     */
    public static void receberMaquinas(List<ItemStack> saidas, List<MaquinasRedePacket.Info> maquinas) {
        List<ReceitaCache> l = new ArrayList<>(saidas.size());
        // Count-1 copies, so the outputs can serve directly as ghost stacks in the grid.
        for (ItemStack s : saidas) l.add(new ReceitaCache(s.copyWithCount(1)));
        SAIDAS_MAQUINAS = l;
        MAQUINAS = maquinas;
        // The grid marks craftable entries from SAIDAS_MAQUINAS, so it must be rebuilt on the next
        // tick.
        recebeuNovaSincronizacao = true;
        // Blocos de máquinas fora de minecraft/selrivio, cada um verificado uma
        // vez por sessão, são passados ao JEI.
        List<net.minecraft.world.level.block.Block> novas = new ArrayList<>();
        for (MaquinasRedePacket.Info m : maquinas) {
            // Set.add returns false for a block already recorded, so checking and recording happen
            // in one step. Icons that are not block items are skipped.
            if (m.icone().getItem() instanceof net.minecraft.world.item.BlockItem bi
                    && MAQUINAS_VERIFICADAS.add(bi.getBlock())) {
                net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(bi.getBlock());
                // Blocks in the minecraft and selrivio namespaces are recorded but not passed on.
                if (!id.getNamespace().equals("minecraft") && !id.getNamespace().equals("selrivio")) {
                    novas.add(bi.getBlock());
                }
            }
        }
        // One call per batch, and none when nothing new was found.
        if (!novas.isEmpty()) JEICompat.aprenderMaquinas(novas);
    }

    private void pedirNovoPlano() {
        // Sends nothing itself. It restarts the five-tick wait in containerTick, so several quick
        // changes produce one request carrying the final values.
        planoPendente = true;
        ticksDesdeMudanca = 0;
        estadoPlano = PLANO_CALCULANDO;
    }

    // Quantidade digitada como conta (ContaSimples): o resultado vira a quantidade.
    private boolean digitandoQuantidade = false;
    /**
     * Text of the quantity expression, evaluated by ContaSimples after each added or removed
     * character.
     */
    private String contaQuantidade = "";

    private void acrescentarNaConta(char c) {
        // The first key after a button press, a scroll or opening the popup starts a fresh
        // expression instead of appending to the old text.
        if (!digitandoQuantidade) { contaQuantidade = ""; digitandoQuantidade = true; }
        // The expression stops growing at 24 characters; further keys are ignored.
        if (contaQuantidade.length() >= 24) return;
        contaQuantidade += c;
        // When avaliar returns null, the quantity keeps its last value, so an unfinished
        // expression does not reset it.
        Long v = ContaSimples.avaliar(contaQuantidade);
        if (v != null) definirQuantidade(v);
    }

    private void clique() {
        // Plays the interface button click sound.
        minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Static, so it survives until the next terminal screen's init, which reads and clears it.
     */
    private static net.minecraft.world.item.ItemStack encomendaPendente = net.minecraft.world.item.ItemStack.EMPTY;
    /**
     * Time of the request in milliseconds; init ignores the pending item once five seconds have
     * passed.
     */
    private static long encomendaPendenteEm = 0;

    /** Guarda um item para abrir a encomenda quando o terminal abrir. */
    public static void encomendarAoAbrir(net.minecraft.world.item.ItemStack item) {
        // Count-1 copy, so later changes to the caller's stack do not affect it.
        encomendaPendente = item.copyWithCount(1);
        encomendaPendenteEm = System.currentTimeMillis();
    }

    private void abrirEncomendaOuPesquisar(net.minecraft.world.item.ItemStack item) {
        // Empty stacks do nothing.
        if (item.isEmpty()) return;
        // With advanced autocrafting the order list is closed first so the order popup is the one
        // shown.
        if (menu.temAutocraftingAvancado()) {
            mostrarEncomendas = false;
            abrirEncomenda(item);
        } else {
            // Sem autocrafting: pesquisa o item.
            searchBox.setValue(item.getHoverName().getString());
            // Pushes the text to JEI only while syncing is on. containerTick then sees the box
            // differ from ultimaPesquisa and rebuilds the grid.
            if (sincronizarJEI && JEICompat.isJeiLoaded()) JEICompat.setFilterText(searchBox.getValue());
        }
    }

    /** Item sob o ponteiro: grade, slot ou JEI. */
    private net.minecraft.world.item.ItemStack itemDebaixoDoRato(double mx, double my) {
        // Uses the same centred origin as the rest of the screen.
        int startX = (width - imageWidth) / 2;
        int startY = (height - imageHeight) / 2;
        // The grid is skipped while the machine panel covers it.
        if (!mostrarMaquinas && mx >= startX + 15 && mx <= startX + 177 && my >= startY + 17 && my <= startY + 107) {
            // Example: a pointer 40 px right of and 20 px below the grid origin gives column 2 and
            // row 1.
            int col = ((int) mx - (startX + 15)) / 18, row = ((int) my - (startY + 17)) / 18;
            // Example: with 9 rows and scrollOffs 0.5, four rows are hidden and the first shown is
            // row 2. Column 3 of visible row 1 is then index 3 + (1 + 2) * 9 = 30.
            int idx = col + (row + (int) (scrollOffs * Math.max(0, totalLinhas - 5))) * 9;
            // The right-edge test lets column 9 through, and col < 9 rejects it. A padding cell
            // returns its empty stack.
            if (col >= 0 && col < 9 && row < 5 && idx >= 0 && idx < itensAgrupados.size()) return itensAgrupados.get(idx).stackTotal;
        }
        // After the grid, an inventory slot under the pointer is tried, and finally whatever
        // JEICompat reports.
        if (hoveredSlot != null && hoveredSlot.hasItem()) return hoveredSlot.getItem();
        return JEICompat.itemDebaixoDoRato();
    }

    private void abrirEncomenda(net.minecraft.world.item.ItemStack item) {
        // Typed text from a previous order is dropped.
        digitandoQuantidade = false; contaQuantidade = "";
        isOrdering = true;
        // A count-1 copy; the amount lives in quantidadeEncomenda.
        itemParaEncomendar = item.copy(); itemParaEncomendar.setCount(1);
        quantidadeEncomenda = 1;
        // Recipe choice, remember flag and plan are static and shared between orders, so they are
        // reset here. primeiraResposta lets the next reply seed lembrarReceita again.
        receitaEscolhida = ""; lembrarReceita = false; primeiraResposta = true; plano = null; scrollReceitas = 0;
        // The first plan request goes out five ticks after opening.
        pedirNovoPlano();
    }

    /**
     * Buttons and the wheel drop the typed expression. The long sum avoids int overflow before
     * clamping, so 1 - 64 becomes 1.
     */
    private void mudarQuantidade(int delta) { digitandoQuantidade = false; contaQuantidade = ""; definirQuantidade((long) quantidadeEncomenda + delta); }
    /**
     * Clamps to 1..1,000,000 and requests a new plan only if the value really changed, so pressing
     * -1 at 1 sends nothing.
     */
    private void definirQuantidade(long nova) { int antes = quantidadeEncomenda; quantidadeEncomenda = (int) Math.max(1, Math.min(1_000_000, nova)); if (antes != quantidadeEncomenda) pedirNovoPlano(); }

    private void escolherReceita(String chave) {
        // Picking the recipe already chosen sends nothing.
        if (chave.equals(receitaEscolhida)) return;
        receitaEscolhida = chave;
        pedirNovoPlano();
    }

    // Tamanho do popup de encomenda, centralizado na tela.
    private static final int ENC_L = 320, ENC_A = 226;
    /**
     * Shared by the order popup, the order list and the stock panel, which all use the same 320 by
     * 226 box centred on the screen.
     */
    private int popupX() { return (width - ENC_L) / 2; }
    private int popupY() { return (height - ENC_A) / 2; }
    /**
     * X offsets from popupX of the six quantity buttons. Index i of this array, LARG_BOTOES_QTD
     * and DELTA_BOTOES_QTD describe the same button in both drawing and clicking.
     */
    private static final int[] POS_BOTOES_QTD = {116, 142, 166, 188, 208, 232};
    private static final int[] LARG_BOTOES_QTD = {24, 22, 20, 18, 22, 24};
    private static final int[] DELTA_BOTOES_QTD = {-64, -10, -1, 1, 10, 64};
    /**
     * Recipe row geometry: the Auto button is 40 wide and each alternative 60 wide with a gap of
     * 3, with four alternatives visible.
     */
    private static final int REC_Y=70, REC_A=20, REC_AUTO_L=40, REC_L=60, REC_VAO=3, REC_VISIVEIS=4;
    /**
     * Plan column geometry: boxes 100 by 78 holding five columns and four rows of 18 px slots.
     */
    private static final int COL_Y=104, COL_A=78, COL_L=100, COL_COLS=5, COL_LINHAS=4;
    /**
     * Left edges of the three plan columns relative to popupX: taken from the network, to craft,
     * and missing.
     */
    private static final int[] COL_X = {6, 110, 214};
    /**
     * Instance field, so ghosts are hidden again each time a new screen opens.
     */
    private boolean mostrarFantasmas = false;
    /**
     * Static, so the sync choice stays across reopenings.
     */
    private static boolean sincronizarJEI = true;
    /**
     * Side tab strip relative to the screen origin; the same rectangle is registered with
     * areaExtra in init.
     */
    private static final int ABA_X = -29, ABA_Y = 14, ABA_L = 32, ABA_A = 260;
    /**
     * Y offsets of the side tabs from topPos, 20 px apart. The click and tooltip code test the
     * same positions with literal numbers.
     */
    private static final int BTN_DORMIR = 88, BTN_FANTASMAS = 108, BTN_JEI = 128, BTN_ORGANIZAR = 148, BTN_ORDENAR = 168, BTN_TIPO = 188, BTN_MAQUINAS = 208, BTN_ESTOQUE = 228, BTN_FLUIDOS = 248;
    /**
     * Progress bar in the title area, relative to the screen origin. Clicking it opens the order
     * list.
     */
    private static final int BARRA_X1 = 6, BARRA_X2 = 95, BARRA_Y1 = 3, BARRA_Y2 = 15;
    /**
     * Horizontal span of the list button at the right end of the progress bar.
     */
    private static final int CANCELAR_X1 = 98, CANCELAR_X2 = 109;

    /**
     * Order list geometry: eight rows of 22 px, 112 wide.
     */
    private static final int PE_LISTA_X = 6, PE_LISTA_Y = 22, PE_LISTA_L = 112, PE_LINHA = 22, PE_LINHAS = 8;
    /**
     * Detail pane to the right of the order list, 190 wide.
     */
    private static final int PE_DET_X = 124, PE_DET_L = 190;
    /**
     * Step list geometry: six rows of 18 px.
     */
    private static final int PE_ETAPAS_Y = 72, PE_ETAPA_A = 18, PE_ETAPAS = 6;
    private static final int PE_BOTOES_Y = 202, PE_BOTAO_L = 92;

    /**
     * Stock rules list geometry: seven rows of 22 px.
     */
    private static final int PS_LISTA_Y = 22, PS_LINHA = 22, PS_LINHAS = 7;
    /**
     * Horizontal offset of the target field and its -/+ buttons within a rule row.
     */
    private static final int PS_ALVO_X = 186;

    public TerminalVisaoScreen(TerminalVisaoMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Screen size in GUI pixels. The grid, side tabs and labels below are placed relative to
        // the origin this size gives.
        this.imageWidth = 195;
        this.imageHeight = 256;
        this.inventoryLabelX = 16;
        this.inventoryLabelY = 168;
        // Flags from TelaAstra that turn off its title, inventory separator and automatic hints;
        // this screen draws its own title and tooltips.
        this.mostrarTitulo = false;
        this.separadorInventario = false;
        this.dicasAutomaticas = false;
    }

    @Override
    protected int estiloSlot(net.minecraft.world.inventory.Slot slot) {
        // Crafting output slots get the output style.
        if (slot instanceof SlotCraftingRede) return TemaAstra.SLOT_SAIDA;
        // Slots fora da área visível (x < 0)
        if (slot.x < 0) return TemaAstra.SLOT_MELHORIA;
        // Every other slot uses the normal style.
        return TemaAstra.SLOT_NORMAL;
    }

    @Override
    protected void init() {
        // Screen.init runs on each open and on each resize, so the cache reset and sync request
        // below also happen on a resize.
        super.init();
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        // Aba de botões na borda esquerda
        areasExtra.clear();
        // Cleared before adding, so repeated init calls do not stack copies of the tab area.
        areaExtra(ABA_X, ABA_Y, ABA_L, ABA_A);
        
        // Drawn borderless inside a field frame that desenharPaineis draws. It starts unfocused,
        // so key presses reach the screen's shortcuts.
        searchBox = new EditBox(font, x + 115, y + 6, 73, 9, Component.translatable("selrivio.terminal_visao.pesquisar_item"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(false); 
        searchBox.setVisible(true); 
        // White text.
        searchBox.setTextColor(16777215); 
        searchBox.setFocused(false);
        addWidget(searchBox);

        // Receitas só com autocrafting avançado e com o mundo carregado.
        if (menu.temAutocraftingAvancado() && minecraft != null && minecraft.level != null) carregarReceitasDoJogo();

        // Starts from JEI's filter text and records it as already applied. The first tick then
        // neither treats it as a new search nor pushes it back to JEI.
        if (sincronizarJEI && JEICompat.isJeiLoaded()) { searchBox.setValue(JEICompat.getFilterText()); ultimaPesquisa = searchBox.getValue(); }
        
        // These lists are static. Emptying them stops data from a previously opened terminal from
        // showing until this terminal's sync arrives.
        CACHE_ITENS_SERVIDOR = new ArrayList<>(); CACHE_RETIRAVEL = new ArrayList<>(); SAIDAS_MAQUINAS = new ArrayList<>(); MAQUINAS = new ArrayList<>();
        PainelFluidosTerminal.limpar();
        ID_LISTA_SERVIDOR = -1; SLOTS_LIVRES_SERVIDOR = 0; SLOTS_TOTAIS_SERVIDOR = 0;
        
        // Builds the grid from the empty lists now. The grid is rebuilt once
        // recebeuNovaSincronizacao is raised by new data.
        atualizarListaDeItens();
        // Asks the server for this terminal's data by block position.
        pedirAtualizacaoAoServidor();

        // Encomenda pendente (ver encomendarAoAbrir) só vale por 5 s.
        if (!encomendaPendente.isEmpty()) {
            // Read and cleared before the time check, so a stale request is dropped rather than
            // kept for the next open.
            net.minecraft.world.item.ItemStack item = encomendaPendente;
            encomendaPendente = net.minecraft.world.item.ItemStack.EMPTY;
            // Example: encomendarAoAbrir at time T and init at T + 3000 opens the order. Init at T
            // + 6000 drops it.
            if (System.currentTimeMillis() - encomendaPendenteEm < 5000) abrirEncomendaOuPesquisar(item);
        }
    }

    private void pedirAtualizacaoAoServidor() {
        net.minecraft.core.BlockPos pos = menu.blockEntity.getBlockPos();
        // Only the position is sent.
        ModMessages.sendToServer(new SyncTerminalRequestPacket(pos));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Collects the three reasons to rebuild, so the grid is rebuilt at most once per tick.
        boolean precisaAtualizar = false;

        if (recebeuNovaSincronizacao) {
            // Cleared before rebuilding; a later raise is seen on a following tick.
            recebeuNovaSincronizacao = false;
            
            precisaAtualizar = true;
        }

        // JEI's text is pulled only while the box is unfocused, so it never overwrites what the
        // player is typing.
        if (sincronizarJEI && JEICompat.isJeiLoaded() && !searchBox.isFocused()) {
            String jeiText = JEICompat.getFilterText();
            // Updating ultimaPesquisa at once keeps the check below from pushing the same text
            // back to JEI.
            if (!jeiText.equals(ultimaPesquisa)) { searchBox.setValue(jeiText); ultimaPesquisa = jeiText; scrollOffs = 0.0f; precisaAtualizar = true; }
        }

        // Catches typing and any setValue since the last tick. The scroll returns to the top
        // because row positions change.
        if (!searchBox.getValue().equals(ultimaPesquisa)) {
            ultimaPesquisa = searchBox.getValue(); 
            scrollOffs = 0.0f;
            precisaAtualizar = true;
            // Pushed only when the player typed it, not when the text came from JEI.
            if (sincronizarJEI && JEICompat.isJeiLoaded() && searchBox.isFocused()) JEICompat.setFilterText(ultimaPesquisa);
        }

        if (precisaAtualizar) atualizarListaDeItens();

        // Debounce do plano: espera 5 ticks (≈ 250ms) sem mudança.
        if (isOrdering && planoPendente && ++ticksDesdeMudanca >= 5) {
            // The request carries the id that receberPlano will accept. Incrementing first makes
            // any reply still in flight stale.
            planoPendente = false;
            idPedidoPlano++;
            // Sent five ticks after the last change, with the values current at that moment,
            // including the chosen recipe key.
            ModMessages.sendToServer(new PedirPlanoPacket(idPedidoPlano, itemParaEncomendar, quantidadeEncomenda, receitaEscolhida));
        }
    }

    @Override
    public boolean charTyped(char pCodePoint, int pModifiers) {
        // Na encomenda, os símbolos da conta vão para a quantidade.
        if (isOrdering && "+-*/()xXkK".indexOf(pCodePoint) >= 0) {
            // Digits do not pass through here; keyPressed feeds them.
            acrescentarNaConta(pCodePoint);
        }

        // Com popup aberto a tecla não chega à caixa de pesquisa.
        if (isOrdering || mostrarEncomendas || mostrarEstoque) return true;
        // Without an overlay, characters go to the search box first.
        if (searchBox.charTyped(pCodePoint, pModifiers)) return true;
        return super.charTyped(pCodePoint, pModifiers);
    }
    // modo ÁRVORE (padrão) ou COLUNAS do plano
    private static boolean verArvore = true;
    /**
     * First visible tree line. It is reset when a different tree arrives and clamped while
     * drawing.
     */
    private int scrollArvore = 0;

    // Varre as receitas de crafting do jogo uma vez por RecipeManager e guarda o resultado de cada uma.
    private void carregarReceitasDoJogo() {
        // Needs minecraft.level, which init checks before calling.
        net.minecraft.world.item.crafting.RecipeManager gestor = minecraft.level.getRecipeManager();
        
        // Já carregadas para este gestor de receitas
        if (receitasCarregadasDe == gestor) return; 
        
        // Cleared and rebuilt from scratch for the new manager.
        CACHE_RECEITAS_GLOBAL.clear();
        // Items already added without components, so many recipes for one item add a single entry.
        Set<net.minecraft.world.item.Item> itensJaAdicionados = new HashSet<>();

        // Distinct component variants already added per item, compared by item and components.
        Map<net.minecraft.world.item.Item, List<ItemStack>> variantes = new HashMap<>();
        for (net.minecraft.world.item.crafting.RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> receita : 
            gestor.getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING)) {
            // Special recipes are skipped.
            if (receita.value().isSpecial()) continue;

            ItemStack resultado;
            // A recipe whose result lookup throws is skipped instead of aborting the whole scan.
            try { resultado = receita.value().getResultItem(minecraft.level.registryAccess()); } catch (Exception e) { continue; }

            // Null, empty and air results add nothing.
            if (resultado != null && !resultado.isEmpty() && resultado.getItem() != Items.AIR) {
                // A result with a component patch is kept per variant, so two recipes giving the
                // same item with different components yield two entries.
                if (!resultado.getComponentsPatch().isEmpty()) {
                    // resultado com componentes: uma entrada por variante distinta
                    List<ItemStack> vs = variantes.computeIfAbsent(resultado.getItem(), k -> new ArrayList<>());
                    boolean nova = true;
                    // Compares against each variant kept so far for this item.
                    for (ItemStack v : vs) if (ItemStack.isSameItemSameComponents(v, resultado)) { nova = false; break; }
                    if (!nova) continue;
                    vs.add(resultado);
                    CACHE_RECEITAS_GLOBAL.add(new ReceitaCache(resultado.copyWithCount(1)));
                    continue;
                }
                // Set.add returns false for an item already seen, so only the first recipe for a
                // plain item adds an entry.
                if (itensJaAdicionados.add(resultado.getItem())) {
                    ItemStack fantasma = resultado.copy(); fantasma.setCount(1);
                    CACHE_RECEITAS_GLOBAL.add(new ReceitaCache(fantasma));
                }
            }
        }
        // Recorded only after the scan completes.
        receitasCarregadasDe = gestor;
    }

    // Casamento sem dica: só o nível 2 (nome real ou "@mod") conta.
    private static boolean correspondePesquisa(ItemStack stack, String pesquisa) {
        // Ghost entries are matched without the property hint, so level 1 matches never create
        // ghosts.
        return nivelPesquisa(stack, pesquisa, false) > 0;
    }

    /** Nível do casamento — 2 = pesquisa vazia, NOME (via NomesPesquisa) ou "@mod" pelo namespace do registro;
     *  1 = só pelas PROPRIEDADES (com dica e pesquisa de 3+ letras); 0 = não casa. */
    private static int nivelPesquisa(ItemStack stack, String pesquisa, boolean comDica) {
        // An empty search matches everything at the top level.
        if (pesquisa.isEmpty()) return 2;
        // A leading "@" searches by registry namespace. "@sel" matches every item whose namespace
        // contains "sel", and a bare "@" matches any item that has a key.
        if (pesquisa.startsWith("@")) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id != null && id.getNamespace().contains(pesquisa.substring(1).trim()) ? 2 : 0;
        }
        // Name matching is done by NomesPesquisa.
        if (NomesPesquisa.corresponde(stack, pesquisa)) return 2;
        // Property matching needs the hint flag and at least three characters, so one or two
        // letters never match by property.
        return comDica && pesquisa.length() >= 3 && NomesPesquisa.correspondePropriedades(stack, pesquisa) ? 1 : 0;
    }

    private void atualizarListaDeItens() {
        // Rebuilds itensAgrupados from the static caches in stages. Real stacks that pass the type
        // filter and search are sorted; hint-only matches move to the end; recent items move to a
        // padded top row. Then, with advanced autocrafting, craftable flags are set and ghosts
        // appended, before the row count is recomputed.
        itensAgrupados.clear();
        qtdRecentes = 0;
        // The search is trimmed and normalised once and reused for every stack.
        String pesquisa = NomesPesquisa.normalizar(searchBox.getValue().trim());
        boolean modoAutocraft = menu.temAutocraftingAvancado();

        // Slot counts are read here so the label stays in step with the grid.
        slotsLivres = SLOTS_LIVRES_SERVIDOR;
        slotsTotais = SLOTS_TOTAIS_SERVIDOR;

        // Every non-empty item in the server list, recorded before the filters. An item hidden by
        // the filter or search still suppresses its ghost.
        Set<Item> itensFisicosNoCofre = new HashSet<>(); // O que tem fisicamente no storage
        // First real entry per item. Later recipe marks go to this entry only, and ghosts are not
        // created for items that have one.
        Map<Item, ItemAgrupado> primeiroPorItem = new HashMap<>(); // o fantasma marca esta entrada em vez de duplicar
        // Local references; replacing the static lists during the loop does not mix two versions
        // here.
        List<ItemStack> lista = CACHE_ITENS_SERVIDOR;
        List<Boolean> retiraveis = CACHE_RETIRAVEL;

        // quem casou SÓ pela dica vai pro FINAL (depois dos que casam pelo texto)
        java.util.Set<ItemAgrupado> soPelaDica = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        // 1. Itens reais do storage, filtrados pelo tipo e pela pesquisa
        for (int i = 0; i < lista.size(); i++) {
            ItemStack stackNoSlot = lista.get(i);
            // Empty server slots add nothing but keep their index, so indiceServidor still lines
            // up with the server list.
            if (stackNoSlot.isEmpty()) continue;

            itensFisicosNoCofre.add(stackNoSlot.getItem());

            // Stacks that fail the type filter get level 0 without running the search.
            int nivel = passaTipo(stackNoSlot) ? nivelPesquisa(stackNoSlot, pesquisa, true) : 0;
            if (nivel > 0) {
                ItemAgrupado novoAgrupado = new ItemAgrupado();
                novoAgrupado.stackTotal = stackNoSlot;
                novoAgrupado.indiceServidor = i;
                // Example: with 10 stacks and 8 flags, indexes 8 and 9 count as withdrawable.
                novoAgrupado.retiravel = i >= retiraveis.size() || retiraveis.get(i);
                itensAgrupados.add(novoAgrupado);
                // putIfAbsent keeps the first entry when the server lists the same item in several
                // stacks.
                primeiroPorItem.putIfAbsent(stackNoSlot.getItem(), novoAgrupado);
                if (nivel == 1) soPelaDica.add(novoAgrupado); // só a dica casou — empurra pro fim
            }
        }

        // Sorting happens before moving hint matches and recent items, so each of those groups
        // keeps sorted order inside itself.
        ordenar(itensAgrupados);

        // itens que casam SO com a dica vão pro FINAL
        if (!soPelaDica.isEmpty()) {
            List<ItemAgrupado> pelaDica = new ArrayList<>();
            // pelaDica.add returns true here, so removeIf removes exactly the hint-only entries
            // while collecting them in their sorted order.
            itensAgrupados.removeIf(a -> soPelaDica.contains(a) && pelaDica.add(a));
            itensAgrupados.addAll(pelaDica);
        }

        // recém-criados saem da ordenação e vão para o topo, na ordem de RECEM_CRIADOS
        if (!RECEM_CRIADOS.isEmpty()) {
            // Each recent stack claims the first matching entry not yet claimed. A stack with no
            // match in the filtered grid adds nothing.
            List<ItemAgrupado> recentes = new ArrayList<>();
            for (ItemStack recente : RECEM_CRIADOS) {
                for (ItemAgrupado a : itensAgrupados) {
                    // Matching uses item and components, so a recent stack with custom components
                    // does not claim a plain stack of the same item.
                    if (!a.recemCriado && ItemStack.isSameItemSameComponents(a.stackTotal, recente)) {
                        a.recemCriado = true;
                        recentes.add(a);
                        break;
                    }
                }
            }
            if (!recentes.isEmpty()) {
                // removeAll relies on equals, which ItemAgrupado inherits from Object, so only
                // these exact objects are removed.
                itensAgrupados.removeAll(recentes);
                // completa a linha de 9 com entradas vazias
                while (recentes.size() % 9 != 0) { ItemAgrupado vazio = new ItemAgrupado(); vazio.stackTotal = ItemStack.EMPTY; recentes.add(vazio); }
                // Example: three recent items become a row of three plus six empty fillers.
                // qtdRecentes is then 9, and the sorted list starts at index 9, the second row.
                itensAgrupados.addAll(0, recentes);
                qtdRecentes = recentes.size();
            }
        }

        // 2. Marca os itens craftáveis e, com mostrarFantasmas, adiciona os fantasmas que casam com a pesquisa
        if (modoAutocraft) {
            // Items that already got a ghost from a crafting recipe, so a machine output does not
            // add a second ghost for them.
            Set<Item> fantasmasAdicionados = new HashSet<>();
            for (ReceitaCache rc : CACHE_RECEITAS_GLOBAL) {
                Item item = rc.stack.getItem();

                // A recipe result with components marks only real entries carrying those
                // components, not the first entry of the item.
                if (!rc.stack.getComponentsPatch().isEmpty()) {
                    // receita com componentes: marca só as entradas reais com esses componentes
                    boolean achou = false;
                    for (ItemAgrupado a : itensAgrupados) {
                        // PlanejadorCrafting.temComponentes decides the component match. Ghosts
                        // are skipped, so one variant cannot mark another variant's ghost.
                        if (!a.isFantasma && a.stackTotal.getItem() == item
                                && PlanejadorCrafting.temComponentes(a.stackTotal, rc.stack)) {
                            a.isCraftable = true; achou = true;
                        }
                    }
                    // A ghost for a component variant needs the ghost toggle, the type filter and
                    // a name or namespace match. Unlike the plain case it does not check
                    // itensFisicosNoCofre, so a stored plain stack of the item does not stop it.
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

                // Plain results mark only the first entry of the item, found through
                // primeiroPorItem.
                ItemAgrupado existente = primeiroPorItem.get(item);
                if (existente != null) {
                    // já existe no storage: só marca como craftável
                    existente.isCraftable = true;
                } else if (mostrarFantasmas && !itensFisicosNoCofre.contains(item)
                        && passaTipo(rc.stack) && correspondePesquisa(rc.stack, pesquisa)) {
                    // não existe no storage: cria o fantasma
                    ItemAgrupado fantasma = new ItemAgrupado();
                    // The ghost shares the ReceitaCache stack object; the grid copies it before
                    // drawing.
                    fantasma.stackTotal = rc.stack;
                    fantasma.isCraftable = true;
                    fantasma.isFantasma = true;
                    itensAgrupados.add(fantasma);
                    fantasmasAdicionados.add(item); // maquina NAO duplica o mesmo item como fantasma
                }
            }


            // Saídas de máquinas: entradas existentes ainda não craftáveis passam a ser via máquina;
            //   itens ausentes viram fantasmas de máquina.
            for (ReceitaCache rc : SAIDAS_MAQUINAS) {
                // Machine outputs run after crafting recipes, so an item craftable both ways keeps
                // viaMaquina false.
                Item item = rc.stack.getItem();
                ItemAgrupado existente = primeiroPorItem.get(item);
                if (existente != null) {
                    // Only entries not yet craftable switch to machine-made.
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
                    // Recorded so a second machine output of the same item adds no second ghost.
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
            // Only the direction of the wheel counts; each notch moves one row or one step.
            int sinal = (int) Math.signum(delta);
            // Rule row under the pointer, or -1.
            int linha = linhaEstoqueEm(mouseX, mouseY);
            // Over the target field and its buttons, the wheel changes the target by passoDoAlvo
            // per notch instead of scrolling.
            if (linha >= 0 && mouseX >= px + PS_ALVO_X - 14 && mouseX <= px + PS_ALVO_X + 70) {
                mudarAlvo(linha, sinal * passoDoAlvo());
            } else {
                // Wheel up lowers the first row. The limit keeps the last page full: 10 rules with
                // 7 visible rows allow 0 to 3.
                scrollEstoque = Mth.clamp(scrollEstoque - sinal, 0, Math.max(0, REGRAS_ESTOQUE.size() - PS_LINHAS));
            }
            return true;
        }
        // painel de encomendas: scroll na LISTA (esquerda) rola a lista;
        //   fora dela rola as ETAPAS (direita)
        if (mostrarEncomendas) {
            int px = popupX(), py = popupY();
            int sinal = (int) Math.signum(delta);
            // The order list box on the left, 112 by 176.
            if (TemaAstra.dentro(mouseX, mouseY, px + 6, py + 22, 112, 176)) {
                // At most eight orders show at once.
                scrollListaEnc = Mth.clamp(scrollListaEnc - sinal, 0, Math.max(0, TAREFAS_CRAFTING.size() - 8));
            } else {
                // Without a visible detail the step scroll stays at 0.
                ProgressoCraftingPacket.Detalhe d = detalheVisivel();
                int n = d == null ? 0 : d.etapas().size();
                // Six steps show at once.
                scrollEtapas = Mth.clamp(scrollEtapas - sinal, 0, Math.max(0, n - 6));
            }
            return true;
        }

        if (isOrdering) {
            // ÁRVORE rola com o mouse dentro dela (Shift acelera); COLUNAS rola a coluna sob o cursor;
            //   a faixa de receitas pagina as ALTERNATIVAS do plano; fora disso muda a quantidade.
            int px = popupX(), py = popupY();
            int sinal = (int) Math.signum(delta);
            // In tree view the wheel scrolls the tree box, and Shift moves five lines per notch.
            // The upper limit is applied while drawing.
            if (verArvore && plano != null && plano.arvore != null
                    && TemaAstra.dentro(mouseX, mouseY, px + 6, py + 92, 308, 106)) {
                scrollArvore = Math.max(0, scrollArvore - sinal * (hasShiftDown() ? 5 : 1));
                return true;
            }
            // Reached when no tree is shown; each column box scrolls its own list.
            for (int c = 0; c < 3; c++) {
                if (TemaAstra.dentro(mouseX, mouseY, px + COL_X[c], py + 104, 100, 78)) {
                    // Rows of five, rounded up. Example: 23 items make 5 rows, so with four
                    // visible the offset runs 0 to 1.
                    int linhas = (itensDaColuna(c).size() + 5 - 1) / 5;
                    scrollColunas[c] = Mth.clamp(scrollColunas[c] - sinal, 0, Math.max(0, linhas - 4));
                    return true;
                }
            }
            // The recipe strip pages the alternatives one at a time while four show.
            if (plano != null && TemaAstra.dentro(mouseX, mouseY, px + 6, py + 70, 308, 20)) {
                scrollReceitas = Mth.clamp(scrollReceitas - sinal, 0, Math.max(0, plano.alternativas.size() - 4));
                return true;
            }

            // Elsewhere in the popup the wheel changes the quantity, by ten per notch with Shift.
            // This drops any typed expression.
            int passo = hasShiftDown() ? 10 : 1;
            mudarQuantidade(delta > 0 ? passo : -passo);
            return true;
        }

        // painel de fluidos aberto recebe o scroll
        if (PainelFluidosTerminal.aberto) { PainelFluidosTerminal.rolar(delta); return true; }
        // painel de máquinas: rola a lista
        if (mostrarMaquinas) {
            // Five machine rows show at once.
            int max = Math.max(0, MAQUINAS.size() - 5);
            scrollMaquinas = Mth.clamp(scrollMaquinas - (int) Math.signum(delta), 0, max);
            return true;
        }
        int linhasOcultas = Math.max(0, totalLinhas - 5);
        if (linhasOcultas > 0) { // SÓ rola se houver mais de 5 linhas
            // One notch moves by one row's share: with 15 hidden rows, a delta of 1 changes
            // scrollOffs by 1/15.
            scrollOffs = (float) (scrollOffs - delta / linhasOcultas);
            scrollOffs = Mth.clamp(scrollOffs, 0.0F, 1.0F);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {

        // Dragging is swallowed while any popup is open.
        if (isOrdering || mostrarEncomendas || mostrarEstoque) return true;


        if (isScrolling) {
            int y = (height - imageHeight) / 2;
            // Scrollbar track from y + 18 to y + 93, 75 px.
            int topo = y + 18, fundo = y + 18 + 75;
            // Maps the pointer to 0..1 with a 15 px thumb centred on it. At topo + 7.5 the result
            // is 0, at topo + 37.5 it is 30 / 60 = 0.5, and at fundo - 7.5 it is 1.
            scrollOffs = ((float) mouseY - topo - 7.5F) / ((fundo - topo) - 15.0F);
            scrollOffs = Mth.clamp(scrollOffs, 0.0F, 1.0F);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release ends scrollbar dragging, wherever the pointer is.
        if (button == 0) isScrolling = false; // Solta a rolagem do scroll
        return super.mouseReleased(mouseX, mouseY, button);
    }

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
            // Sleep tab: it sends only the terminal position.
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            BlockPos pos = menu.blockEntity.getBlockPos();
            ModMessages.sendToServer(new DormirTerminalPacket(pos));
            return true;
        }

        // 2. Botão do Autocrafting Avançado (mostra os itens fantasmas)
        if (menu.temAutocraftingAvancado() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 108 && mouseY <= startY + 126) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // The ghost toggle rebuilds the grid and returns to the top, since ghosts change row
            // positions.
            mostrarFantasmas = !mostrarFantasmas;
            scrollOffs = 0.0F;
            atualizarListaDeItens();
            return true;
        }

        // Botão de sincronização JEI (só aparece se JEI estiver instalado)
        if (JEICompat.isJeiLoaded() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 128 && mouseY <= startY + 146) {
            // Turning sync on pushes the current search to JEI at once. Turning it off leaves
            // JEI's filter as it is.
            sincronizarJEI = !sincronizarJEI;
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (sincronizarJEI) {
                JEICompat.setFilterText(searchBox.getValue());
            }
            return true;
        }

        // Botão do Estoque de Autocrafting (abre overlay)
        if (menu.temAutocraftingAvancado() &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 228 && mouseY <= startY + 228 + 18) {
            clique();
            // Opening the stock panel resets its scroll and any pending removal.
            mostrarEstoque = true;
            scrollEstoque = 0;
            confirmarRemover = -1;
            return true;
        }

        // 5.5 Aba do painel de fluidos (abrir fecha a grade de máquinas).
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 248 && mouseY <= startY + 248 + 18) {
            clique();
            // Opening the fluid panel closes the machine panel, so only one of them covers the
            // grid.
            PainelFluidosTerminal.aberto = !PainelFluidosTerminal.aberto;
            if (PainelFluidosTerminal.aberto) mostrarMaquinas = false;
            return true;
        }

        // Clicar na aba das máquinas fecha o painel de fluidos.
        if (PainelFluidosTerminal.aberto &&
            mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 208 && mouseY <= startY + 208 + 18) {
            // There is no return here. The same click continues to the machine tab below, so
            // clicking it while fluids are shown closes fluids and toggles the machines.
            PainelFluidosTerminal.aberto = false;
            // segue caindo: o mesmo clique também alterna as máquinas
        }

        // Botão de Alternância de Máquinas
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 208 && mouseY <= startY + 226) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Each toggle starts the machine list at the top.
            mostrarMaquinas = !mostrarMaquinas;
            scrollMaquinas = 0;
            return true;
        }

        // 3. Botão de Ordenação
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 168 && mouseY <= startY + 186) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Left click steps forward and right click steps backward. floorMod wraps, so from
            // mode 0 a right click gives mode 3.
            modoOrdenacao = Math.floorMod(modoOrdenacao + (button == 1 ? -1 : 1), NOMES_ORDENACAO.length);
            scrollOffs = 0.0f;
            atualizarListaDeItens();
            return true;
        }

        // 4. Botão de Filtro
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 188 && mouseY <= startY + 206) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            // Same stepping for the type filter: from 0 a right click gives 4.
            filtroTipo = Math.floorMod(filtroTipo + (button == 1 ? -1 : 1), NOMES_TIPO.length);
            scrollOffs = 0.0f;
            atualizarListaDeItens();
            return true;
        }

        // 6. Botão Organizar Rede (também pede a lista atualizada ao servidor)
        if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 148 && mouseY <= startY + 166) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
            BlockPos pos = menu.blockEntity.getBlockPos();
            // Asks the server to reorganise and requests fresh data in the same click.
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
            // Two view tabs at the top right, 45 px apart: index 0 is the tree and index 1 the
            // columns.
            for (int i = 0; i < 2; i++) {
                int bx = px + dw - 98 + i*45;
                if (TemaAstra.dentro(mouseX, mouseY, bx, py + 4, 43, 11)) {
                    verArvore = (i == 0);
                    clique();
                    return true;
                }
            }
            // Tree clicks are handled before the buttons. cliqueArvore returns false outside the
            // tree box, so the other controls still work.
            if (cliqueArvore(mouseX, mouseY)) return true;

            if (TemaAstra.dentro(mouseX, mouseY, px + dw - 192, py + 202, 48, 16)) {
                // Manter no estoque: só se o plano permitir.
                if (podeManter(plano, estadoPlano == 1 || planoPendente)) {
                    // Sends the item and current quantity with action 0 and index -1 on
                    // EstoqueAcaoPacket, the packet the stock panel uses with actions 1 to 3. The
                    // popup then closes.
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
                    BlockPos pos = menu.blockEntity.getBlockPos();
                    // Carries the chosen recipe key and the remember flag.
                    ModMessages.sendToServer(new AutocraftingPacket(
                            this.itemParaEncomendar, this.quantidadeEncomenda, pos,
                            receitaEscolhida, lembrarReceita));
                    clique();
                    isOrdering = false;
                    estadoPlano = 0;
                }
                return true;
            }
            // Cancel closes the popup without sending anything.
            if (TemaAstra.dentro(mouseX, mouseY, px + dw - 70, py + 202, 62, 16)) {
                isOrdering = false;
                estadoPlano = 0;
                return true;
            }
            // Faixa dos botões de quantidade: ajusta a conta e consome o clique.
            if (mouseY >= py + 40 && mouseY <= py + 53) {
                // The whole 13 px band of the quantity buttons consumes the click, even between
                // buttons.
                for (int i = 0; i < POS_BOTOES_QTD.length; i++) {
                    int bx = px + POS_BOTOES_QTD[i];
                    if (mouseX >= bx && mouseX <= bx + LARG_BOTOES_QTD[i]) {
                        mudarQuantidade(DELTA_BOTOES_QTD[i]);
                        clique();
                        break;
                    }
                }
                return true;
            }
            // Escolha de receita: só com mais de uma alternativa
            if (plano != null && plano.alternativas.size() > 1) {
                // Auto selects the key "auto", and receitaVisivel then highlights the Auto button.
                if (TemaAstra.dentro(mouseX, mouseY, px + 6, py + 70, 40, 20)) {
                    escolherReceita("auto");
                    clique();
                    return true;
                }
                // xReceita places the four visible alternatives, and k maps a visible slot to the
                // list through scrollReceitas.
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
                    // Changes only the flag sent with the crafting request; no new plan is
                    // requested.
                    lembrarReceita = !lembrarReceita;
                    clique();
                    return true;
                }
            }
            // Any other click inside or outside the popup is swallowed.
            return true;
        }

        // Barra de tarefas: abre a lista de encomendas.
        if (!TAREFAS_CRAFTING.isEmpty() && (sobreBotaoCancelar(mouseX, mouseY, startX, startY) || (mouseX >= startX + BARRA_X1 && mouseX <= startX + BARRA_X2 && mouseY >= startY + BARRA_Y1 && mouseY <= startY + BARRA_Y2))) {
            // Clicking the title progress bar or its list button opens the order list, only while
            // tasks exist.
            abrirEncomendas();
            clique();
            return true;
        }
        
        // Barra de rolagem
        if (button == 0 && mouseX >= startX + 180 && mouseX <= startX + 194 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            // A left click on the scrollbar starts dragging; mouseDragged moves the thumb.
            isScrolling = true;
            return true;
        }

        // Caixa de busca: clicar fora tira o foco.
        if (this.searchBox.mouseClicked(mouseX, mouseY, button)) {
            this.searchBox.setFocused(true);
            return true;
        }
        // Any click elsewhere unfocuses the box, so key shortcuts work again.
        this.searchBox.setFocused(false);

        // Com o painel de fluidos aberto, a grade repassa o clique a ele.
        if (PainelFluidosTerminal.aberto && !this.isOrdering &&
                mouseX >= startX + 15 && mouseX <= startX + 177 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            // With the fluid panel open, grid clicks go to PainelFluidosTerminal with the carried
            // stack and the Shift state.
            return PainelFluidosTerminal.clicar(menu.getCarried(),
                    mouseX, mouseY, startX, startY, hasShiftDown());
        }

        // INSERIR NA REDE (item no cursor)
        if (mouseX >= startX + 15 && mouseX <= startX + 177 && mouseY >= startY + 17 && mouseY <= startY + 107) {
            ItemStack carried = menu.getCarried();
            if (!carried.isEmpty()) {
                BlockPos pos = menu.blockEntity.getBlockPos();
                // Only the position and mouse button are sent; the carried stack itself is not.
                ModMessages.sendToServer(new InsertNetworkPacket(pos, button));
                return true;
            }

            // Em modo máquinas a grade só consome o clique, sem extrair nada.
            if (mostrarMaquinas) return true;

            // EXTRAÇÃO / AUTOCRAFT
            int col = ((int)mouseX - (startX + 15)) / 18;
            int row = ((int)mouseY - (startY + 17)) / 18;
            int linhasOcultas = Math.max(0, totalLinhas - 5);
            // Same first-row formula as drawing, so the clicked cell is the drawn one.
            int linhaInicial = (int)(scrollOffs * linhasOcultas);
            // Example: scrollOffs 1.0 with 3 hidden rows starts at row 3, so column 4 of visible
            // row 0 is index 4 + 3 * 9 = 31.
            int listIndex = col + (row + linhaInicial) * 9;

            // Column 9 can come from the right edge of the area and is rejected here.
            if (col < 9 && row < 5 && listIndex >= 0 && listIndex < itensAgrupados.size()) {
                ItemAgrupado alvo = itensAgrupados.get(listIndex);
                // Padding cells of the recent row do nothing.
                if (alvo.stackTotal.isEmpty()) return true;

                // Craftável: clique esquerdo num fantasma ou botão do meio abre a encomenda.
                if (alvo.isCraftable && ((button == 0 && alvo.isFantasma) || button == 2)) {
                    // A left click on a ghost, or a middle click on any craftable entry, opens the
                    // order popup.
                    abrirEncomenda(alvo.stackTotal);
                    return true;
                }
                // Ghosts are never extracted, whatever the button.
                if (alvo.isFantasma || alvo.stackTotal.getCount() <= 0) {
                    return true; // fantasma sem craft não tira nada
                }

                BlockPos pos = menu.blockEntity.getBlockPos();
                
                ItemStack pedidoSeguro = alvo.stackTotal.copy();
                pedidoSeguro.setCount(1); // Cópia com contagem 1 só identifica o item
                
                // O servidor trata o botão e o Shift
                ModMessages.sendToServer(new ExtractNetworkPacket(pos, pedidoSeguro, button, hasShiftDown(), ID_LISTA_SERVIDOR, alvo.indiceServidor));
            }
            // Clicks on empty grid space are consumed too.
            return true;
        }

        // Outside the grid, slots and other widgets get the click.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // OVERLAY de encomendas: só ESC/inventário fecha.
        if (mostrarEncomendas) {
            // ESC (GLFW key 256) or the inventory key closes the list and tells the server no
            // order is selected.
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
            // ESC closes the popup without sending anything.
            if (keyCode == 256) { this.isOrdering = false; return true; } // ESC cancela
            // Dígitos (sem Shift) e teclado numérico entram na conta
            if ((keyCode >= 48 && keyCode <= 57 && !hasShiftDown()) || (keyCode >= 320 && keyCode <= 329)) {
                // Keys 48 to 57 are the top-row digits and 320 to 329 the keypad digits, so key
                // 327 becomes '7'. Top-row digits with Shift held are not treated as digits here.
                int d = keyCode >= 320 ? keyCode - 320 : keyCode - 48;
                acrescentarNaConta((char)('0' + d));
                return true;
            }
            if (keyCode == 259) { // Backspace apaga um dígito
                // Backspace first copies the current quantity into the expression, so 128 becomes
                // "12" after one press.
                if (!digitandoQuantidade) contaQuantidade = Long.toString(quantidadeEncomenda);
                digitandoQuantidade = true;
                // Empty text stays empty. When avaliar returns null for the shortened text, the
                // quantity stays as it was.
                contaQuantidade = contaQuantidade.isEmpty() ? "" : contaQuantidade.substring(0, contaQuantidade.length() - 1);
                Long v = ContaSimples.avaliar(contaQuantidade);
                if (v != null) definirQuantidade(v);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // Enter/Numpad Enter manda o pedido
                // Enter is ignored until the plan is OK and no change is waiting.
                if (estadoPlano != 2 || planoPendente) return true; // só com o plano pronto
                BlockPos pos = menu.blockEntity.getBlockPos();
                ModMessages.sendToServer(new AutocraftingPacket(this.itemParaEncomendar, this.quantidadeEncomenda, pos, receitaEscolhida, lembrarReceita));
                clique();
                isOrdering = false;
                estadoPlano = 0;
                return true;
            }
            return true; // retém o resto (nenhuma tecla vaza pra caixa de busca atrás)
        }

        if (this.searchBox.isFocused()) {
            // ESC unfocuses the search box instead of closing the screen.
            if (keyCode == 256) { this.searchBox.setFocused(false); return true; }
            // Returning true while the box can take input stops letter keys, such as the inventory
            // key, from closing the screen during typing.
            return this.searchBox.keyPressed(keyCode, scanCode, modifiers) || this.searchBox.canConsumeInput();
        }

        // Atalho do keybind: encomenda ou pesquisa o item debaixo do rato
        if (com.selrivio.KeybindsAstra.ABRIR_TERMINAL.getKey().equals(com.mojang.blaze3d.platform.InputConstants.getKey(keyCode, scanCode))) {
            
            // keyPressed gets no pointer position, so raw window pixels are scaled by the ratio of
            // GUI width to window width.
            double mx = this.minecraft.mouseHandler.xpos() * this.width / this.minecraft.getWindow().getScreenWidth();
            double my = this.minecraft.mouseHandler.ypos() * this.height / this.minecraft.getWindow().getScreenHeight();

            // Descobrir o item debaixo do rato
            ItemStack itemDestino = itemDebaixoDoRato(mx, my);
            
            // With nothing under the pointer, the key falls through to the close check and then
            // the parent.
            if (!itemDestino.isEmpty()) {
                abrirEncomendaOuPesquisar(itemDestino);
                clique(); 
                return true; 
            }
        }

        // The inventory key closes the terminal, like ESC.
        if (keyCode == 256 || this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            this.minecraft.player.closeContainer();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void desenharNumeroFormatado(GuiGraphics graficos, Font font, int count, int x, int y) {
        String texto;
        // Below 1000 the plain number is shown.
        if (count < 1000) {
            texto = String.valueOf(count);
        } else if (count < 10000) {
            // 1000 to 9999 get one decimal, so 1500 gives "1.5k". Locale.US keeps the dot whatever
            // the player's locale.
            texto = String.format(java.util.Locale.US, "%.1fk", count / 1000.0f);
        } else if (count < 1000000) {
            // 10000 to 999999 show whole thousands, truncated: 25999 gives "25k".
            texto = (count / 1000) + "k";
        } else {
            // Millions use two decimals: 1,500,000 gives "1.50M".
            texto = String.format(java.util.Locale.US, "%.2fM", count / 1000000.0f);
        }
        // Drops zero decimals: 1000 gives "1.0k" then "1k", and 9999 rounds to "10.0k" then "10k".
        // ".00M" is replaced before ".0M", so 2,000,000 ends as "2M".
        texto = texto.replace(".0k", "k").replace(".00M", "M").replace(".0M", "M");
        // Desenha à frente dos ícones dos itens.
        graficos.pose().pushPose();
        // Z 350 draws the number over item icons.
        graficos.pose().translate(0, 0, 350);
        // Texts longer than three characters are drawn smaller: "1.5k" at 0.6 and "640" at 0.75.
        float escala = texto.length() > 3 ? 0.6f : 0.75f;
        graficos.pose().scale(escala, escala, 1.0f);
        // The position is divided by the scale, so after scaling the text ends at the slot's
        // bottom-right corner.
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
        // Frames for the 5 by 9 visible cells at an 18 px pitch; render draws the items over them.
        for (int l = 0; l < 5; l++) {
            for (int c = 0; c < 9; c++) {
                TemaAstra.slot(g, x + 16 + c*18, y + 18 + l*18, TemaAstra.SLOT_NORMAL);
            }
        }

        int linhasOcultas = Math.max(0, totalLinhas - 5);
        boolean sobreRolagem = mouseX >= x + 180 && mouseX <= x + 194 && mouseY >= y + 17 && mouseY <= y + 107;
        // The scrollbar is active only with hidden rows and the machine panel closed. Hovering or
        // dragging highlights it.
        TemaAstra.barraRolagem(g, x + 180, y + 17, 91, scrollOffs, linhasOcultas > 0 && !mostrarMaquinas, sobreRolagem || isScrolling);

        // Caixa de busca.
        TemaAstra.campo(g, x + 112, y + 4, 78, 12, searchBox != null && searchBox.isFocused());

        // Seta do slot de entrada (acesa quando há item nele)
        TemaAstra.seta(g, x + 100, y + 129, menu.getSlot(0).hasItem() ? 1f : 0f);

        // Abas da barra lateral.
        botaoAba(g, BTN_DORMIR,  false, new ItemStack(ModItems.MANTO_ASTRA.get()), mouseX, mouseY);
        // The ghost and stock tabs appear only with advanced autocrafting, and the JEI tab only
        // with JEI loaded. The click handlers test the same conditions.
        if (menu.temAutocraftingAvancado())
            botaoAba(g, BTN_FANTASMAS, mostrarFantasmas, new ItemStack(Items.CRAFTING_TABLE), mouseX, mouseY);
        if (JEICompat.isJeiLoaded())
            botaoAba(g, BTN_JEI, sincronizarJEI, new ItemStack(Items.NAME_TAG), mouseX, mouseY);
        botaoAba(g, BTN_ORGANIZAR, false, new ItemStack(Items.HOPPER), mouseX, mouseY);
        botaoAba(g, BTN_ORDENAR, false, new ItemStack(Items.COMPARATOR), mouseX, mouseY);
        // The type tab lights while any filter other than all is active, and shows that type's
        // icon.
        botaoAba(g, BTN_TIPO, filtroTipo != 0, iconeDoTipo(filtroTipo), mouseX, mouseY);
        botaoAba(g, BTN_MAQUINAS, mostrarMaquinas, new ItemStack(Items.FURNACE), mouseX, mouseY);
        if (menu.temAutocraftingAvancado())
            botaoAba(g, BTN_ESTOQUE, mostrarEstoque, new ItemStack(Items.BARREL), mouseX, mouseY);
        // Aba do painel de fluidos.
        botaoAba(g, BTN_FLUIDOS, PainelFluidosTerminal.aberto, new ItemStack(Items.BUCKET), mouseX, mouseY);
    }

    private void botaoAba(GuiGraphics g, int ry, boolean ligado, ItemStack icone,
                          int mouseX, int mouseY) {
        int bx = leftPos - 23;
        int by = topPos + ry;
        // Hover highlighting is off while the order popup is open, matching the click handler,
        // which ignores the tabs then.
        boolean cima = !isOrdering && mouseX >= bx && mouseX <= bx + 18
                && mouseY >= by && mouseY <= by + 18;
        TemaAstra.botao(g, bx, by, 18, 18, ligado ? (cima ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (cima ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
        g.renderItem(icone, bx + 1, by + 1);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Guarda a posição real do rato para os painéis flutuantes.
        int ratoX = mouseX, ratoY = mouseY;

        // Esconde o rato do resto da tela se os popups de Encomenda ou Estoque estiverem abertos
        if (mostrarEncomendas || mostrarEstoque) {
            // Parking the pointer far off screen makes every hover test in the grid and tabs fail
            // under an overlay. The overlays get the real position kept in ratoX and ratoY.
            mouseX = -10000;
            mouseY = -10000;
        }

        int startX = (this.width - this.imageWidth) / 2;
        int startY = (this.height - this.imageHeight) / 2;

        // 1. ESCONDE AS QUANTIDADES VANILLA DURANTE A RENDERIZAÇÃO DE UM FRAME
        // Salva as quantidades e coloca como 1 para o motor gráfico não desenhar o número do jogador
        int[] quantidadesSalvas = new int[menu.slots.size()];
        // Counts above 1 are set to 1 for the length of super.render, so the parent draws no
        // count. They are then restored and drawn with desenharNumeroFormatado. This changes the
        // real slot stacks during that span.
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
            ItemStack stack = slot.getItem(); // Capturado depois do super.render
            int qtdReal = quantidadesSalvas[i];

            // RESTAURA A QUANTIDADE REAL
            if (qtdReal > 1) {
                // Restores the saved count. Counts of 1 or less were never changed.
                stack.setCount(qtdReal);

                // Desenha o número formatado
                int absX = startX + slot.x;
                int absY = startY + slot.y;
                desenharNumeroFormatado(g, this.font, qtdReal, absX, absY);
            }
        }

        // With remote access, three slot positions left of the panel get red frames at z 300, plus
        // a tooltip when hovered.
        if (menu.acessoRemoto) {
            g.pose().pushPose();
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
                // Hover test: the slots start 22 px apart and the first 16 px of each count.
                // startY + 45 gives offset 25 and remainder 3, so the second slot.
                g.renderTooltip(this.font, Component.translatable("selrivio.terminal_visao.melhorias_bloqueadas_no_acesso_sem"), mouseX, mouseY);
            }
        }
        int linhasOcultas = Math.max(0, totalLinhas - 5);
        // Same first-row formula as the click handler.
        int linhaInicial = (int) (scrollOffs * linhasOcultas);

        // Renderiza os ITENS FANTASMAS e REAIS da Grade usando setCount(1)
        List<Component> tooltipGrelha = null;
        // The tooltip is drawn after the whole grid, so later cells cannot paint over it.
        ItemStack stackTooltipGrelha = ItemStack.EMPTY;

        // Os painéis de máquinas e de fluidos ocupam o lugar da grelha;
        // a tooltip deles é desenhada mais abaixo
        if (mostrarMaquinas)
            tooltipGrelha = desenharPainelMaquinas(g, startX, startY, mouseX, mouseY);
        // The fluid panel's tooltip would replace the machine panel's. Opening either one through
        // the tabs closes the other.
        if (PainelFluidosTerminal.aberto)
            tooltipGrelha = PainelFluidosTerminal.desenhar(g, font, menu.getCarried(),
                    startX, startY, mouseX, mouseY, isOrdering);

        // The loop bound is 0 while either panel covers the grid, so no cells are drawn.
        for (int l = 0; l < 5 * ((!mostrarMaquinas && !PainelFluidosTerminal.aberto) ? 1 : 0); l++) {
            for (int c = 0; c < 9; c++) {
                // Indexes past the end leave the cell empty.
                int index = c + (l + linhaInicial) * 9;
                if (index < itensAgrupados.size()) {
                    ItemAgrupado agrupado = itensAgrupados.get(index);
                    ItemStack stack = agrupado.stackTotal;
                    int slotX = startX + 16 + c * 18;
                    int slotY = startY + 18 + l * 18;

                    // Os itens recentes no topo ficam com um tom de fundo discreto
                    if (index < qtdRecentes) desenharFundoRecente(g, slotX, slotY);

                    // Padding cells draw only their recent-row tint.
                    if (!stack.isEmpty()) {
                        // Clonamos o item de forma protegida SEM MUDAR a quantidade original dele ainda
                        ItemStack fakeRender = stack.copy();
                        // Drawing a count-1 copy keeps the server stack unchanged and hides the
                        // vanilla count.
                        fakeRender.setCount(1);

                        // Desenha o item com quantidade 1
                        g.renderItem(fakeRender, slotX, slotY);

                        // Decorações do item (barra de durabilidade e cooldown), sem o número
                        g.renderItemDecorations(this.font, fakeRender, slotX, slotY, "");

                        // Ghosts never show a number; real counts above 1 use the short format.
                        if (!agrupado.isFantasma && stack.getCount() > 1) {
                            desenharNumeroFormatado(g, this.font, stack.getCount(), slotX, slotY);
                        }

                        // Z 300 puts the plus sign above the item icon.
                        if (agrupado.isCraftable) {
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
                            // The tooltip is built only for the hovered cell, and only while no
                            // order popup is open.
                            List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
                            // The exact count is added from 1000 up, where the cell shows an
                            // abbreviation.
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
                            // Sums every reserved stack with the same item and components.
                            for (ItemStack rs : RESERVADOS)
                                if (ItemStack.isSameItemSameComponents(rs, stack)) reservado += rs.getCount();
                            if (reservado > 0)
                                tooltip.add(Component.translatable("selrivio.terminal_visao.reservado", TemaAstra.numero(reservado)).withStyle(ChatFormatting.LIGHT_PURPLE));
                            // Se houver uma regra de estoque para este item, mostra o alvo
                            for (ProgressoCraftingPacket.InfoRegra rg : REGRAS_ESTOQUE) {
                                // Only the first matching stock rule is shown.
                                if (ItemStack.isSameItemSameComponents(rg.modelo(), stack)) {
                                    tooltip.add(Component.translatable("selrivio.terminal_visao.mantido", TemaAstra.numero(rg.alvo())).withStyle(ChatFormatting.DARK_AQUA));
                                    break;
                                }
                            }
                            if (!agrupado.isFantasma && !agrupado.retiravel)
                                tooltip.add(Component.translatable("selrivio.terminal_visao.nao_pode_ser_retirado_esta").withStyle(ChatFormatting.RED));

                            // Kept and drawn after the loop.
                            tooltipGrelha = tooltip;
                            stackTooltipGrelha = stack;
                        }
                    }
                }
            }
        }

        if (tooltipGrelha != null) {
            // Passes the item's tooltip image so it shows alongside the text.
            g.renderTooltip(this.font, tooltipGrelha, stackTooltipGrelha.getTooltipImage(), mouseX, mouseY);
        }

        if (!isOrdering) {
            // Slot tooltips from the parent are skipped under the order popup.
            renderTooltip(g, mouseX, mouseY);
        }

        // The side tab tooltips use the same rectangles as the click handlers.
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
                // Names the current mode and how left and right clicks step.
                g.renderTooltip(this.font, List.of(Component.translatable("selrivio.terminal_visao.ordenar_s", Component.translatable(NOMES_ORDENACAO[modoOrdenacao])), Component.translatable("selrivio.terminal_visao.esquerdo_proximo_direito_anterior")), Optional.empty(), mouseX, mouseY);
            }
            // Botão filtro tipo (Y 188)
            if (mouseX >= startX - 23 && mouseX <= startX - 5 && mouseY >= startY + 188 && mouseY <= startY + 206) {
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
        g.pose().scale(0.5f, 0.5f, 1.0f);
        // Drawn at half scale, so positions are doubled. The label ends 6 px left of the panel,
        // beside the sort tab.
        String rotulo = ROTULOS_ORDENACAO[modoOrdenacao];
        int rx = (startX - 6) * 2, ry = (startY + 181) * 2;
        g.drawString(this.font, rotulo, rx - this.font.width(rotulo), ry, 0xFFFFFF, true);
        g.pose().popPose();

        // The search box is drawn after the grid and tooltips.
        this.searchBox.render(g, mouseX, mouseY, delta);

        if (!isOrdering) {
            // Barra de título vira barra de progresso do autocrafting
            if (TAREFAS_CRAFTING.isEmpty()) {
                // With no tasks the title shows, cut to 100 px; otherwise the progress bar takes
                // its place.
                g.drawString(this.font, this.font.plainSubstrByWidth(this.title.getString(), 100), startX + 8, startY + 6, 0xFFFFB54D, true);
            } else {
                desenharBarraCrafting(g, startX, startY, mouseX, mouseY);
            }

            // The placeholder and its hint show only while the box is empty and unfocused.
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
            // Slot counts, right-aligned 178 px from the left edge.
            Component textoSlots = Component.translatable("selrivio.terminal.slots_livres", slotsLivres, slotsTotais);
            int larguraTexto = this.font.width(textoSlots);
            // Red when the network has slots and none are free. A network with 0 slots keeps the
            // normal colour.
            int corSlots = (slotsTotais > 0 && slotsLivres == 0) ? 0xFFFF5A5A : 0xFF9D8BC0;
            g.drawString(this.font, textoSlots, startX + 178 - larguraTexto, startY + 168, corSlots, false);
        }

        // The order popup, then the order list, then the stock panel are drawn last, so they cover
        // the screen. The two overlays get the real pointer.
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
        // Rows 18 px high, five visible, filling the 90 px area.
        final int LIN = 18;            // altura de cada linha de máquina
        final int VISIVEIS = 5;        // linhas visíveis ao mesmo tempo
        final int INICIO_AREA = 15;

        // Same rectangle as the grid area, so the panel covers the grid.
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

        // With no machines, the translated message is wrapped to the area and cut at eight lines,
        // and no tooltip is returned.
        if (MAQUINAS.isEmpty()) {
            int linha = 0;
            for (FormattedCharSequence l : this.font.split(
                    Component.translatable("selrivio.terminal_visao.sem_maquinas"), x2 - x1 - 8)) {
                if (linha >= 8) break;
                g.drawString(this.font, l, x1 + 4, y1 + 5 + linha * 10, 0xFFDCCDF5, false);
                linha++;
            }
            g.pose().popPose();
            return null;
        }

        // ─── Scroll clampado ──────────────────────────────────────────────
        int max = Math.max(0, MAQUINAS.size() - VISIVEIS);
        // Clamped again here, since the machine list can shrink between scroll events.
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
            // Bit 0 of marcas draws the edge stripe and adds the order line to the tooltip.
            if (emEnc) g.fill(x1, ly, x1 + 2, ly + LIN, 0xFFB879FF);

            // Ícone da máquina no início da linha
            g.renderItem(m.icone(), x1 + 3, ly + 1);

            // ─ INPUT: item com a quantidade ─────────────────────────────
            if (!m.entrada().isEmpty()) {
                // Input and output are drawn at count 1, with the short count on top.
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
            // Bit 2 of marcas selects the energy colour and bit 1 the fogux colour and symbol.
            // Energy wins when both are set.
            boolean energia = (m.marcas() & 0b100) != 0;
            boolean fogux = (m.marcas() & 0b10) != 0;
            g.fill(bx - 1, byPxl - 1, bx + bw + 1, byPxl + 5, 0xFF000000);
            g.fill(bx, byPxl, bx + bw, byPxl + 4, 0xFF0B0812);
            // Energia (vermelho), fogux (laranja), normal (verde).
            int corBarra = energia ? 0xFFC02828 : fogux ? 0xFFFF7A1A : 0xFF4FC060;
            // State 2 draws the bar full, whatever progresso holds.
            if (m.estado() == 2) {
                g.fill(bx, byPxl, bx + bw, byPxl + 4, 0xFFB879FF);
            } else {
                // Progress is a percentage clamped to 0..100: 45 fills 62 * 45 / 100 = 27 px.
                int cheio = bw * Math.max(0, Math.min(100, m.progresso())) / 100;
                g.fill(bx, byPxl, bx + cheio, byPxl + 4, corBarra);
            }

            // ─ Indicador de estado ──────────────────────────────────────
            // Quadradinho à direita da barra; o símbolo de fogux vai ao lado dele.
            int corEst = (m.estado() == 1) ? 0xFF3CE070       // estado 1 — verde
                       : (m.estado() == 2) ? 0xFFB879FF       // instantâneo — mesmo roxo da barra
                       : 0xFF5A4A72;                          // demais — cinza arroxeado
            // State square at the right, with the fogux symbol beside it.
            g.fill(x2 - 14, ly + 6, x2 - 9, ly + 11, corEst);
            if (fogux) {
                g.drawString(this.font, "\u2668", x2 - 8, ly + 5, 0xFFFF7A1A, false);
            }

            // ─ Hover: tooltip detalhado ──────────────────────────────────
            if (mouseX >= x1 && mouseX < x2 && mouseY >= ly && mouseY < ly + LIN && !isOrdering) {
                // The hover tooltip is built only while no order popup is open.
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
                // Returned for render to draw after the grid.
                tooltipDeferida = tt;
            }
        }

        // Indicador de scroll (barra lateral simples)
        if (max > 0) {
            int alturaUtil = y2 - y1;
            // The thumb height is the visible share, with an 8 px minimum: 10 machines in 90 px
            // give 90 * 5 / 10 = 45.
            int altBarra = Math.max(8, alturaUtil * VISIVEIS / MAQUINAS.size());
            // With max 5 and scroll 2, the thumb starts (90 - 45) * 2 / 5 = 18 px down.
            int posBarra = (alturaUtil - altBarra) * scrollMaquinas / max;
            g.fill(x2 - 2, y1 + posBarra, x2, y1 + posBarra + altBarra, 0xFFFF9A2E);
        }
        g.pose().popPose();
        return tooltipDeferida;
    }

    /** Fundo pulsante em verde de um slot recente. */
    private static void desenharFundoRecente(GuiGraphics g, int slotX, int slotY) {
        // A sine with a 2400 ms period gives pulso between 0 and 1.
        float pulso = 0.5f + 0.5f * (float) Math.sin(
                (System.currentTimeMillis() % 2400L) / 2400.0 * Math.PI * 2);
        // Alpha runs from 0x50 to 0x88 with the pulse and is applied to both gradient colours.
        int a = 0x50 + (int) (0x38 * pulso);
        g.fillGradient(slotX, slotY, slotX + 16, slotY + 16,
                (a << 24) | 0x7CF5C0, (a << 24) | 0x1E9E5E);
    }

    /** Área de hover do botão de {@link #desenharBotaoCancelar}, com a mesma geometria e 1px de folga. */
    private static boolean sobreBotaoCancelar(double mouseX, double mouseY, int inicioX, int inicioY) {
        // Same rectangle that desenharBotaoCancelar draws.
        int x1 = inicioX + CANCELAR_X1;
        int y1 = inicioY + 3;
        int x2 = inicioX + CANCELAR_X2;
        int y2 = inicioY + 15;
        // The extra pixel on each side matches the button frame, which is drawn 1 px outside
        // x1..x2 and y1..y2.
        return mouseX >= x1 - 1 && mouseX < x2 + 1 && mouseY >= y1 - 1 && mouseY < y2 + 1;
    }

    /** Botão com ícone de lista no canto direito da barra de progresso. */
    private void desenharBotaoCancelar(GuiGraphics g, int inicioX, int inicioY, int mouseX, int mouseY) {
        int x1 = inicioX + CANCELAR_X1;
        int y1 = inicioY + 3;
        int x2 = inicioX + CANCELAR_X2;
        int y2 = inicioY + 15;
        // No hover look under the order popup.
        boolean hover = !isOrdering && sobreBotaoCancelar(mouseX, mouseY, inicioX, inicioY);
        TemaAstra.botao(g, x1 - 1, y1 - 1, x2 - x1 + 2, y2 - y1 + 2, hover ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO);
        // Centre of the button. The icon is three rows 3 px apart, each a dot and a short line.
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
        int x1 = inicioX + BARRA_X1;
        int y1 = inicioY + BARRA_Y1;
        int x2 = inicioX + BARRA_X2;
        int y2 = inicioY + BARRA_Y2;

        // Progresso limitado a [0,1].
        float progresso = info.total <= 0 ? 0f : Math.min(1f, (float) info.feitos / (float) info.total);

        // The bar shows feitos over total of the first task, capped at 1, and 0 when total is not
        // positive.
        TemaAstra.cavidade(g, x1 - 1, y1 - 1, x2 - x1 + 2, y2 - y1 + 2);
        g.fill(x1, y1, x2, y2, 0xFF0B0812);

        int larguraTotal = x2 - x1;

        // ─── Slot do ícone da máquina da tarefa (na ponta direita da barra) ───
        int slotW = 0, slotGap = 0;
        // A task with a machine reserves a 12 px slot at the right end, with the icon at 0.625
        // scale, so the bar and label lose 13 px.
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

        // Example: 89 px total minus 13 leaves 76, so at 50% the filled part is 38 px.
        int larguraBarra = larguraTotal - slotW - slotGap;
        int cor = corDoEstado(info);
        int larguraCheia = (int) (larguraBarra * progresso);
        if (larguraCheia > 0) {
            // Gradiente vertical da cor do estado até a metade do seu brilho.
            int corTopo = cor | 0xFF000000;
            // Masking with 0xFEFEFE before the shift halves each colour channel without carrying a
            // bit into the next: 0x7A4CC0 becomes 0x3D2660.
            int corBase = (cor & 0xFEFEFE) >> 1 | 0xFF000000;
            g.fillGradient(x1, y1, x1 + larguraCheia, y2, corTopo, corBase);
            // Realce translúcido de 1px no topo.
            g.fill(x1, y1, x1 + larguraCheia, y1 + 1, 0x30FFFFFF);

            // Faixa de brilho que corre pela parte cheia enquanto a encomenda anda.
            if (encomendaAnda(info)) {
                // The band crosses the filled part every 1600 ms, starting 8 px before it. With 40
                // px filled, at 800 ms it sits at 800 * 48 / 1600 - 8 = 16.
                int pxBrilho = (int) (System.currentTimeMillis() % 1600L * (larguraCheia + 8) / 1600L) - 8;
                // Clipped to the filled part; nothing is drawn when the clipped band is empty.
                int bx1 = Math.max(x1, x1 + pxBrilho);
                int bx2 = Math.min(x1 + larguraCheia, x1 + pxBrilho + 6);
                if (bx2 > bx1) g.fill(bx1, y1, bx2, y2, 0x30FFFFFF);
            }
        }

        // Texto: porcentagem + nome do item ("30% ...").
        // Quando há mais tarefas, mostra o contador no início ("(+2) 30% ...").
        String label = (int) (progresso * 100f) + "% " + info.alvo.getHoverName().getString();
        // Example: three tasks with the first at 30% give "(+2) 30% " followed by the item name.
        if (TAREFAS_CRAFTING.size() > 1) {
            label = "(+" + (TAREFAS_CRAFTING.size() - 1) + ") " + label;
        }
        int labelMaxW = x2 - x1 - 4 - (slotW + slotGap);
        // Cut to fit beside the machine slot.
        label = this.font.plainSubstrByWidth(label, labelMaxW);
        int labelX = x1 + 2;
        g.drawString(this.font, label, labelX, y1 + 2, 0xFFFFFF, false);

        desenharBotaoCancelar(g, inicioX, inicioY, mouseX, mouseY);

        // Hover no botão ou na barra → tooltip com a fila inteira.
        boolean sobreIcone = sobreBotaoCancelar(mouseX, mouseY, inicioX, inicioY);
        boolean sobreBarra = mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;

        // Hovering the bar or the button lists up to eight tasks, then a "+N..." line for the
        // rest.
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
                // The percentage uses long math so large counts do not overflow, and is capped at
                // 100.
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

    void abrirEncomendas() {
        // Opening the list closes the order popup.
        mostrarEncomendas = true;
        isOrdering = false;
        scrollEtapas = 0;
        confirmarCancelar = Integer.MIN_VALUE;
        // Keeps the previous selection if that order still exists; otherwise it takes the first
        // task, or -1 when there are none.
        if (encomendaPorId(encomendaSelecionada) == null) {
            encomendaSelecionada = TAREFAS_CRAFTING.isEmpty() ? -1 : TAREFAS_CRAFTING.get(0).id;
        }
        // Tells the server which order is selected; with none it sends -1.
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, encomendaSelecionada));
    }

    private void fecharEncomendas() {
        mostrarEncomendas = false;
        // The detail is dropped on close, so reopening never shows a stale one.
        DETALHE_ENCOMENDA = null;
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, -1));
    }

    /** Troca a selecionada e avisa o servidor. */
    private void selecionarEncomenda(int id) {
        // Reselecting the same order sends nothing.
        if (id == encomendaSelecionada) return;
        encomendaSelecionada = id;
        scrollEtapas = 0;
        confirmarCancelar = Integer.MIN_VALUE;
        ModMessages.sendToServer(new EncomendaAcaoPacket(0, id));
    }

    @Nullable
    private static ProgressoCraftingPacket.InfoTarefa encomendaPorId(int id) {
        // Linear search by id; returns null once the order has left the list.
        for (ProgressoCraftingPacket.InfoTarefa t : TAREFAS_CRAFTING) if (t.id == id) return t;
        return null;
    }

    @Nullable
    private ProgressoCraftingPacket.Detalhe detalheVisivel() {
        ProgressoCraftingPacket.Detalhe d = DETALHE_ENCOMENDA;
        // Returns the detail only when it belongs to the selected order.
        return (d != null && d.id() == encomendaSelecionada) ? d : null;
    }

    /** Estados em que a encomenda anda (a faixa de brilho corre na barra). */
    private static boolean encomendaAnda(ProgressoCraftingPacket.InfoTarefa t) {
        // States 5, 0 and 7 count as moving. The shine band on the title bar and the green dot in
        // the list use this.
        return t.estado == 5
                || t.estado == 0
                || t.estado == 7;
    }

    private static int corDoEstado(ProgressoCraftingPacket.InfoTarefa t) {
        // Bar colour per task state; states not listed share the default.
        return switch (t.estado) {
            case 1, 10 -> 0xFFB8860B;   // rede cheia / ocupada
            case 5 -> 0xFFC8661C;       // máquinas
            case 6, 8 -> 0xFF8B2020;    // sem máquina / faltando
            case 9 -> 0xFF5A4A72;       // pausada
            default -> 0xFF7A4CC0;
        };
    }

    private static int corDoTextoDoEstado(int estado) {
        // Text colour per state. Unlike corDoEstado, state 0 has its own entry and 9 falls to the
        // default.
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
        // Key suffix per state; any state not listed reads as "criando".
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
        // The machine count replaces the generic text only in state 5 and only with a positive
        // count. Callers pass -1 to skip it.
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
        // Under a minute shows seconds, at least 1, so 0 reads as 1 s.
        if (s < 60) return Component
                .translatable("selrivio.encomendas.tempo.seg", Math.max(1, s));
        // Minutes round up: 60 s gives 1 and 61 s gives 2.
        int minutos = (s + 59) / 60;
        if (minutos < 60) return Component
                .translatable("selrivio.encomendas.tempo.min", minutos);
        // From 60 minutes on, hours and two-digit minutes: 3661 s gives 62 minutes, so 1 h 02.
        return Component
                .translatable("selrivio.encomendas.tempo.hora", minutos / 60, String.format("%02d", minutos % 60));
    }

    private boolean cliqueEncomendas(double mouseX, double mouseY) {
        // Same geometry as renderPainelEncomendas.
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
            // Passes the current notice mode plus one to ConfigCliente.definirAvisos; the bell is
            // drawn struck through in mode 2.
            ConfigCliente.definirAvisos(
                    ConfigCliente.avisos() + 1);
            clique();
            return true;
        }
        // ─── Lista de encomendas: seleciona a linha clicada ───
        final int QUADRINHO = 22;
        // Rows 22 px tall and offset 1 px inside the list box, like the drawing.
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
            // The first click arms the cancel-all confirmation for 3 s. A second click inside that
            // window sends action 2 with id -1.
            if (confirmarCancelar == -1 && agora < confirmarAte) {
                ModMessages.sendToServer(new EncomendaAcaoPacket(2, -1));
                confirmarCancelar = Integer.MIN_VALUE;
            } else {
                // A click after the window expires only arms it again.
                confirmarCancelar = -1;
                confirmarAte = agora + 3000L;
            }
            clique();
            return true;
        }
        ProgressoCraftingPacket.InfoTarefa t = encomendaPorId(encomendaSelecionada);
        // With no selected order the rest of the panel is inert but still consumes the click.
        if (t == null) return true;   // nenhuma encomenda selecionada
        int dx = px + 124;
        // Ação direta sobre a selecionada.
        if (TemaAstra.dentro(mouseX, mouseY, dx, py + 202, 92, 16)) {
            // Pause/resume button: action 3 with the order id, with no confirmation.
            ModMessages.sendToServer(new EncomendaAcaoPacket(3, t.id));
            clique();
            return true;
        }
        // Cancelar a selecionada — dois cliques em até 3 s confirmam.
        if (TemaAstra.dentro(mouseX, mouseY, dx + 190 - 92, py + 202, 92, 16)) {
            // Confirmation is per order: arming cancel on one order, then clicking cancel on
            // another, arms the new one instead.
            if (confirmarCancelar == t.id && agora < confirmarAte) {
                // Action 1 with the id cancels that order.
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

    private void renderPainelEncomendas(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // Z 500 puts the overlay over everything drawn so far, and the dark fill shades the screen
        // behind it.
        g.pose().translate(0, 0, 500);
        g.fill(0, 0, this.width, this.height, 0xC0000000);

        final int px = popupX(), py = popupY(), pw = 320;
        List<Component> dica = null;
        long agora = System.currentTimeMillis();
        // An expired confirmation goes back to none, so button labels return to normal.
        if (agora >= confirmarAte) confirmarCancelar = Integer.MIN_VALUE;

        // seleção inválida: cai na 1ª encomenda da fila
        if (encomendaPorId(encomendaSelecionada) == null && !TAREFAS_CRAFTING.isEmpty()) {
            // When the selected order is gone, the first one becomes selected and the server is
            // told.
            selecionarEncomenda(TAREFAS_CRAFTING.get(0).id);
        }
        // Clamped each frame, since the list can shrink.
        scrollListaEnc = Mth.clamp(scrollListaEnc, 0, Math.max(0, TAREFAS_CRAFTING.size() - 8));

        // ===== MOLDURA DO PAINEL =====
        final int ph = 226;
        TemaAstra.painel(g, px, py, pw, ph);
        TemaAstra.titulo(g, font, Component.translatable("selrivio.encomendas.titulo",
                TAREFAS_CRAFTING.size(), 32), px + 8, py + 6);

        // botão de fechar (X)
        boolean sobreFechar = TemaAstra.dentro(mouseX, mouseY, px + pw - 17, py + 4, 12, 12);
        TemaAstra.botao(g, px + pw - 17, py + 4, 12, 12, sobreFechar ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO);
        // The X is two diagonals of five 1 px squares around (fx, fy), the same shape desenharX
        // draws.
        int fx = px + pw - 11, fy = py + 10, corX = sobreFechar ? 0xFFFFFFFF : 0xFFE8B4B4;
        for (int i = -2; i <= 2; i++) {
            g.fill(fx + i - 1, fy + i - 1, fx + i, fy + i, corX);
            g.fill(fx + i - 1, fy - i - 1, fx + i, fy - i, corX);
        }
        if (sobreFechar) dica = List.of(Component.translatable("selrivio.encomendas.fechar"));

        // sino dos avisos (à esquerda do X): riscado quando modo == 2
        int modo = ConfigCliente.avisos();
        boolean sobreSino = TemaAstra.dentro(mouseX, mouseY, px + pw - 33, py + 4, 13, 12);
        // Mode 2 draws the bell unlit and struck through.
        TemaAstra.botao(g, px + pw - 33, py + 4, 13, 12, modo == 2 ? (sobreSino ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL) : (sobreSino ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO));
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
        // Eight rows of 22 px. Each shows the icon, amount and name, a thin progress bar and a
        // state mark.
        for (int i = 0; i < 8; i++) {
            int idx = i + scrollListaEnc;
            if (idx >= TAREFAS_CRAFTING.size()) break;
            var t = TAREFAS_CRAFTING.get(idx);
            int rx = lx + 1, ry = ly + 1 + i * rh, rw = lw - 2;
            boolean sel = t.id == encomendaSelecionada;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, rx, ry, lw - 2, rh);
            // The selected row is highlighted, a hovered row is lighter, and the others are
            // striped.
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
            // Same capped fraction as the title bar.
            float frac = t.total <= 0 ? 0f : Math.min(1f, (float) t.feitos / t.total);
            g.fill(bx - 1, by - 1, bx + bw + 1, by + 4, 0xFF000000);
            g.fill(bx, by, bx + bw, by + 3, 0xFF0B0812);
            int cheio = (int) (bw * frac);
            if (cheio > 0) g.fill(bx, by, bx + cheio, by + 3, corDoEstado(t));
            int ex = rx + lw - 9;
            // Paused orders show two bars instead of a dot.
            if (t.pausada) {
                g.fill(ex, by - 1, ex + 1, by + 4, 0xFF9D8BC0);
                g.fill(ex + 2, by - 1, ex + 3, by + 4, 0xFF9D8BC0);
            } else {
                // Moving orders show a green dot, others the state colour.
                g.fill(ex, by, ex + 3, by + 3, encomendaAnda(t) ? 0xFF3CE070 : corDoEstado(t));
            }
            if (hover) {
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
            // Thumb with the visible share of 8 rows and an 8 px minimum, over a 174 px track.
            int alt = lh - 4, max = TAREFAS_CRAFTING.size() - 8;
            int tam = Math.max(8, alt * 8 / TAREFAS_CRAFTING.size());
            int pos = (alt - tam) * scrollListaEnc / max;
            g.fill(lx + lw - 3, ly + 2 + pos, lx + lw - 1, ly + 2 + pos + tam, 0xFFFF9A2E);
        }

        // cancelar TODAS: com confirmarCancelar == -1 o botão pede confirmação
        boolean confTodas = confirmarCancelar == -1;
        // Disabled with no orders; its label changes while the confirmation is armed.
        desenharBotao(g, lx, py + ph - 24, lx + lw, py + ph - 24 + 16,
                Component.translatable(confTodas ? "selrivio.encomendas.confirmar"
                        : "selrivio.encomendas.cancelar_todas"), mouseX, mouseY, 2, !TAREFAS_CRAFTING.isEmpty());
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
        // The right side shows the selected order from the task list, and its detail only once the
        // detail for this id has arrived.
        var t = encomendaPorId(encomendaSelecionada);
        ProgressoCraftingPacket.Detalhe d = detalheVisivel();
        if (t != null) {
            // cabeçalho
            g.renderItem(t.alvo, dx + 1, py + 22);
            Component nome = Component.literal(TemaAstra.numero(t.quantidade) + "x ").append(t.alvo.getHoverName());
            TemaAstra.textoAjustado(g, font, nome, dx + 21, py + 23, dw - 22, 0xFFDCCDF5, false);
            Component sub = Component.translatable("selrivio.encomendas.numero", t.id);
            // Automatic orders and delivered amounts add parts to the subtitle.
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
                g.fillGradient(dx + 1, pby, dx + 1 + cheio, pby + pbh, cor, (cor & 0xFEFEFE) >> 1 | 0xFF000000);
                g.fill(dx + 1, pby, dx + 1 + cheio, pby + 1, 0x30FFFFFF); // brilho de topo
            }
            MutableComponent prog = Component.translatable("selrivio.encomendas.progresso",
                    (int) (frac * 100), TemaAstra.numero(t.feitos), TemaAstra.numero(t.total));
            // The remaining time shows only with a detail, a non-negative estimate, an unpaused
            // order and work left.
            if (d != null && d.segundosRestantes() >= 0 && !t.pausada && t.feitos < t.total) {
                prog.append(" · ~").append(tempo(d.segundosRestantes()));
            }
            TemaAstra.textoAjustado(g, font, prog, dx, py + 52, pbw, 0xFF9D8BC0, false);

            // estado + máquinas ativas
            int maquinas = 0;
            // Sums the machines of all steps for the state text.
            if (d != null) for (var e : d.etapas()) maquinas += e.maquinas();
            TemaAstra.textoAjustado(g, font, textoDoEstado(t, maquinas), dx, py + 62, pbw,
                    corDoTextoDoEstado(t.estado), false);

            // ----- PASSO A PASSO (rolável, barra de progresso POR ETAPA) -----
            final int cx2 = dx, cy2 = py + 72, cw = dw, ch = 110, rhE = 18;
            TemaAstra.cavidade(g, cx2, cy2, cw, ch);
            if (d != null) {
                // 110 / 18 gives 6 visible steps.
                int visiveis = ch / rhE;
                // Clamped to the step count, which can change between details.
                scrollEtapas = Mth.clamp(scrollEtapas, 0, Math.max(0, d.etapas().size() - visiveis));
                for (int i = 0; i < visiveis; i++) {
                    int idx = i + scrollEtapas;
                    if (idx >= d.etapas().size()) break;
                    var e = d.etapas().get(idx);
                    int rx = cx2 + 1, ry = cy2 + 1 + i * rhE, rw = cw - 2;
                    // State 2 draws the count in the finished colour.
                    boolean feita = e.estado() == 2;
                    g.fill(rx, ry, rx + rw, ry + rhE, i % 2 == 0 ? 0xFF1C1429 : 0xFF181124);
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
                    // Long math avoids overflow on large counts: 150 of 300 fills 70 * 150 / 300 =
                    // 35 px. A step with zero repetitions shows no fill.
                    int c = e.vezes() <= 0 ? 0 : (int) ((long) bw * e.feitos() / e.vezes());
                    int corE = corDaEtapa(e.estado());
                    if (c > 0) g.fill(tx, ry + 12, tx + c, ry + 14, corE);
                    // estado na direita
                    Component est = textoDaEtapa(e);
                    // Right-aligned, taking at most 80 px.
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
                // Missing items take priority; stored items show only when nothing is missing.
                boolean falta = !d.faltando().isEmpty();
                List<ItemStack> fila = falta ? d.faltando() : d.guardado();
                if (!fila.isEmpty()) {
                    Component rot = Component.translatable(falta
                            ? "selrivio.encomendas.falta" : "selrivio.encomendas.guardado");
                    int lwRot = font.width(rot);
                    g.drawString(font, rot, dx, sy + 5, falta ? 0xFFFF5A5A : 0xFF9D8BC0, false);
                    int x = dx + lwRot + 4, max = dx + dw;
                    // Icons at a 17 px pitch fill what fits: 100 px left gives 5 icons, and the
                    // rest are not drawn.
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
                // Zero to three dots, changing every 300 ms, while the detail is pending.
                String pontos = ".".repeat((int) ((agora / 300) % 4));
                TemaAstra.textoAjustadoCentrado(g, font,
                        Component.translatable("selrivio.encomenda.calculando", pontos),
                        dx + dw / 2, cy2 + ch / 2 - 5, cw - 8, 0xFF9D8BC0, false);
            }

            // ----- PAUSAR (esq) + CANCELAR (dir) -----
            final int bh = 16, yb = py + ph - (bh + 8);
            // Two buttons of half the width each with a 6 px gap: a 190 px pane gives 92 each.
            int bwB = dw / 2 - 3;
            desenharBotao(g, dx, yb, dx + bwB, yb + bh,
                    Component.translatable(t.pausada ? "selrivio.encomendas.retomar"
                            : "selrivio.encomendas.pausar"), mouseX, mouseY, t.pausada ? 1 : 0, true);
            // Same confirmation state as the click handler.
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

        if (dica != null) TemaAstra.dica(g, font, dica, mouseX, mouseY);
        g.pose().popPose();
    }

    // passo do alvo: Ctrl = 1000, Shift = 64, senão 1
    private static long passoDoAlvo() {
        // Ctrl wins over Shift when both are held.
        return net.minecraft.client.gui.screens.Screen.hasControlDown() ? 1000L
                : net.minecraft.client.gui.screens.Screen.hasShiftDown() ? 64L : 1L;
    }

    private void mudarAlvo(int idx, long delta) {
        // Rows that no longer exist and zero steps are ignored.
        if (idx < 0 || idx >= REGRAS_ESTOQUE.size() || delta == 0) return;
        var r = REGRAS_ESTOQUE.get(idx);
        // Clamped to 1..Integer.MAX_VALUE: a target of 10 minus 64 gives 1.
        long novo = Math.max(1, Math.min(Integer.MAX_VALUE, r.alvo() + delta));
        if (novo == r.alvo()) return; // bateu numa borda: não vale ida e volta de rede
        // otimista: muda já no cliente, pra não travar até a próxima atualização do server
        List<ProgressoCraftingPacket.InfoRegra> l = new ArrayList<>(REGRAS_ESTOQUE);
        // Copies the list and swaps the reference rather than editing the received list in place.
        // The rule's other fields are kept.
        l.set(idx, new ProgressoCraftingPacket.InfoRegra(r.modelo(), novo, r.naRede(),
                r.ligada(), r.estado(), r.idTarefa(), r.falta(), r.segundosParaTentar()));
        REGRAS_ESTOQUE = l;
        // Action 1 with the row index, the item and the new target.
        ModMessages.sendToServer(new EstoqueAcaoPacket(
                1, idx, r.modelo(), novo));
        clique();
    }

    private int linhaEstoqueEm(double mx, double my) {
        int px = popupX(), py = popupY(), pw = 320;
        // Outside the panel's inner width there is no row.
        if (mx < px + 7 || mx > px + pw - 7) return -1;
        int linhaE = PS_LINHA;
        // Example: 47 px below the list's first row gives row 2, then scrollEstoque is added.
        int i = (int) ((my - (py + PS_LISTA_Y + 1)) / (double) linhaE);
        // Above the list or past seven rows gives -1.
        if (my < py + PS_LISTA_Y + 1 || i < 0 || i >= PS_LINHAS) return -1;
        int idx = i + scrollEstoque;
        // Rows after the end of the list give -1.
        return idx < REGRAS_ESTOQUE.size() ? idx : -1;
    }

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
        // Clicks off the rows are swallowed.
        int idx = linhaEstoqueEm(mouseX, mouseY);
        if (idx < 0) return true;
        ProgressoCraftingPacket.InfoRegra r = REGRAS_ESTOQUE.get(idx);
        // Layout espelhado do render.
        int ry = py + PS_LISTA_Y + 1 + (idx - scrollEstoque) * PS_LINHA;
        // The row origin matches the drawing, so the button rectangles line up.
        int rx = px + 7;
        // [-]/[+] no alvo.
        if (TemaAstra.dentro(mouseX, mouseY, rx + PS_ALVO_X - 16, ry + 5, 12, 12)) {
            // Minus and plus use the same step as the wheel.
            mudarAlvo(idx, -passoDoAlvo());
        } else if (TemaAstra.dentro(mouseX, mouseY, rx + PS_ALVO_X + 58, ry + 5, 12, 12)) {
            mudarAlvo(idx, +passoDoAlvo());
        }
        // [ ligar/desligar]
        else if (TemaAstra.dentro(mouseX, mouseY, rx + 260, ry + 5, 20, 12)) {
            // Action 2 toggles the rule on or off, with 0 as the amount.
            ModMessages.sendToServer(new EstoqueAcaoPacket(2, idx, r.modelo(), 0L));
            clique();
        }
        // [X] remover a regra.
        else if (TemaAstra.dentro(mouseX, mouseY, rx + 286, ry + 5, 12, 12)) {
            long agora = System.currentTimeMillis();
            // Removal needs two clicks on the same row within 3 s; action 3 then removes the rule.
            if (confirmarRemover == idx && agora < confirmarRemoverAte) {
                ModMessages.sendToServer(new EstoqueAcaoPacket(3, idx, r.modelo(), 0L));
                confirmarRemover = -1;
            } else {
                // Otherwise this row is armed, replacing any other armed row.
                confirmarRemover = idx;
                confirmarRemoverAte = agora + 3000L;
            }
            clique();
        }
        return true;
    }

    private void renderPainelEstoque(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(0.0F, 0.0F, 500.0F);
        // Dark overlay at z 500, like the order list.
        g.fill(0, 0, width, height, 0xC0000000); // tela escurecida

        int px = popupX(), py = popupY(), pw = 320;
        List<Component> dica = null;

        // A confirmacao de remocao dura poucos segundos: apagada, evita um
        // clique tardio apagar uma regra sem aviso.
        if (System.currentTimeMillis() >= confirmarRemoverAte) confirmarRemover = -1;
        // Clamped each frame against the current list size.
        scrollEstoque = Mth.clamp(scrollEstoque, 0, Math.max(0, REGRAS_ESTOQUE.size() - PS_LINHAS));

        // -- Moldura -----------------------------------------------------
        TemaAstra.painel(g, px, py, pw, 226);
        // The title shows the rule count against ObservadorAstraBlockEntity.MAX_REGRAS.
        TemaAstra.titulo(g, font, Component.translatable("selrivio.estoque.titulo",
                REGRAS_ESTOQUE.size(), ObservadorAstraBlockEntity.MAX_REGRAS), px + 8, py + 6);

        boolean sobreFechar = TemaAstra.dentro(mouseX, mouseY, px + pw - 17, py + 4, 12, 12);
        TemaAstra.botao(g, px + pw - 17, py + 4, 12, 12, sobreFechar ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO);
        desenharX(g, px + pw - 11, py + 10, sobreFechar ? 0xFFFFFFFF : 0xFFE8B4B4);
        if (sobreFechar) dica = List.of(Component.translatable("selrivio.encomendas.fechar"));

        TemaAstra.filete(g, px + 6, py + 17, pw - 12);

        // -- Lista (7 linhas por tela) -----------------------------------
        int lx = px + 6, ly = py + PS_LISTA_Y;
        TemaAstra.cavidade(g, lx, ly, pw - 12, 156);

        if (REGRAS_ESTOQUE.isEmpty()) {
            // With no rules, the help text is wrapped near the top of the list.
            int linha = 0;
            for (var l : font.split(Component.translatable("selrivio.estoque.vazio"), pw - 40))
                g.drawString(font, l, lx + 14, ly + 50 + (linha++) * 11, 0xFF9D8BC0, false);
        }

        // Seven rows. Each shows the item, a state line, a fill bar, the target with -/+, the
        // toggle and the remove button.
        for (int i = 0; i < PS_LINHAS; i++) {
            int idx = i + scrollEstoque;
            if (idx >= REGRAS_ESTOQUE.size()) break;
            ProgressoCraftingPacket.InfoRegra r = REGRAS_ESTOQUE.get(idx);
            int rx = lx + 1, ry = ly + 1 + i * PS_LINHA, rw = pw - 14;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, rx, ry, rw, PS_LINHA);

            // Faixa de selecao + a tarja da cor do estado (lida de longe).
            g.fill(rx, ry, rx + rw, ry + PS_LINHA,
                    hover ? 0xFF2A1F40 : (i % 2 == 0 ? 0xFF1C1429 : 0xFF181124));
            g.renderItem(r.modelo(), rx + 3, ry + 3);

            // The same colour marks the left stripe and the state text.
            int cor = corDaRegra(r);
            g.fill(rx, ry, rx + 2, ry + PS_LINHA, cor);

            // Nome do item e a frase que diz o que a regra esta fazendo.
            TemaAstra.textoAjustado(g, font, r.modelo().getHoverName(), rx + 22, ry + 3, 150,
                    r.ligada() ? 0xFFDCCDF5 : 0xFF6F5F8E, false);
            TemaAstra.textoAjustado(g, font, textoDaRegra(r), rx + 22, ry + 12, 150, cor, false);

            // Cheio/alvo: a barra e a pergunta principal ("ja tenho o bastante?").
            float frac = r.alvo() <= 0 ? 0 : Math.min(1f, (float) r.naRede() / r.alvo());
            // The bar is 150 px: 32 of 64 fills 75 px in orange, and 64 or more fills it in green.
            g.fill(rx + 22, ry + 20, rx + 172, ry + 21, 0xFF0B0812);
            if (frac > 0) g.fill(rx + 22, ry + 20, rx + 22 + (int) (150 * frac), ry + 21,
                    frac >= 1f ? 0xFF7CF07C : 0xFFFF9A2E);

            // Alvo com -/+.
            int ax = rx + PS_ALVO_X;
            // Minus and plus sit left and right of a 58 px target field, at the offsets
            // cliqueEstoque tests.
            desenharBotao(g, ax - 16, ry + 5, ax - 4, ry + 17, Component.literal("-"), mouseX, mouseY, 0, true);
            TemaAstra.campo(g, ax - 2, ry + 4, 58, 14, false);
            var alvo = Component.literal(TemaAstra.numero(r.alvo()));
            TemaAstra.textoAjustadoCentrado(g, font, alvo, ax + 27, ry + 7, 54, 0xFFFFB54D, false);
            desenharBotao(g, ax + 58, ry + 5, ax + 70, ry + 17, Component.literal("+"), mouseX, mouseY, 0, true);

            boolean sobreLigar = TemaAstra.dentro(mouseX, mouseY, rx + 260, ry + 5, 20, 12);
            TemaAstra.botao(g, rx + 260, ry + 5, 20, 12, r.ligada() ? (sobreLigar ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (sobreLigar ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
            // The knob sits on the right when the rule is on, on the left when off.
            g.fill(r.ligada() ? rx + 270 : rx + 263, ry + 8, r.ligada() ? rx + 277 : rx + 270, ry + 14,
                    r.ligada() ? 0xFF7CF07C : 0xFF6F5F8E);

            boolean sobreRemover = TemaAstra.dentro(mouseX, mouseY, rx + 286, ry + 5, 12, 12);
            // An armed row draws its X brighter until confirmed or expired.
            boolean confirmar = confirmarRemover == idx;
            TemaAstra.botao(g, rx + 286, ry + 5, 12, 12, sobreRemover || confirmar ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO);
            desenharX(g, rx + 292, ry + 11, confirmar ? 0xFFFFFF40 : 0xFFE8B4B4);

            if (hover) {
                // The tooltip depends on the part hovered: target area, toggle, remove button, or
                // the rest of the row.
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
                    // corDaRegra includes alpha, which withColor does not take, so the value is
                    // masked to RGB.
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
        if (REGRAS_ESTOQUE.size() > PS_LINHAS) {
            // Track of 152 px with an 8 px minimum thumb, like the other lists.
            int alt = 152;
            int max = REGRAS_ESTOQUE.size() - PS_LINHAS;
            int tam = Math.max(8, alt * PS_LINHAS / REGRAS_ESTOQUE.size());
            int pos = (alt - tam) * scrollEstoque / max;
            g.fill(lx + pw - 15, ly + 2 + pos, lx + pw - 13, ly + 2 + pos + tam, 0xFFFF9A2E);
        }

        // -- Legenda -----------------------------------------------------
        // Vai no rodape, abaixo da lista, em ate 3 linhas.
        int linha = 0;
        // Footer help, wrapped and cut at three lines.
        for (var l : font.split(Component.translatable("selrivio.estoque.como_adicionar"), pw - 20)) {
            if (linha >= 3) break;
            g.drawString(font, l, px + 10, py + 226 - 34 + (linha++) * 10, 0xFF9D8BC0, false);
        }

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
        // Stripe colour by rule state; states 1 and 5 share one colour and unlisted states the
        // default.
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
        // Each listed state uses its own key with amount and target. Any unlisted state reads as
        // missing material, naming the item when falta holds one, with the retry time.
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
        // Five 1 px squares along each diagonal, spanning cx - 3 to cx + 2.
        for (int i = -2; i <= 2; i++) {
            g.fill(cx + i - 1, cy + i - 1, cx + i, cy + i, cor);
            g.fill(cx + i - 1, cy - i - 1, cx + i, cy - i, cor);
        }
    }

    private static int corDaEtapa(int estado) {
        // Step colours: states 5 and 3 share one colour, and unlisted states the default.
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
            // State 1 names the machine count when any machine works on the step.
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
        // Tooltip lines: output, done out of total, where it is made, machine load, a state hint,
        // the missing item, and the step's notice.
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
                // The busy hint appears only without a notice, since the notice is shown below
                // instead.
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
        // The notice is wrapped at 220 px and each line is rebuilt as plain text from its code
        // points, so its own style is replaced by gold.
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
        // A disabled button never shows hover.
        boolean hover = ativo && mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;
        // Style 1 uses the lit pair, 2 the danger pair, and any other the normal pair.
        int estado = !ativo ? TemaAstra.BOTAO_DESATIVADO : switch (estilo) {
            case 1 -> hover ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO;
            case 2 -> hover ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO;
            default -> hover ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL;
        };
        TemaAstra.botao(g, x1, y1, x2 - x1, y2 - y1, estado);
        // The text is centred: in a 16 px button the 8 px line starts 5 px down.
        g.drawString(font, texto,
                (int) (x1 + (x2 - x1 - font.width(texto)) / 2f),
                (int) (y1 + (y2 - y1 - 8) / 2f + 1),
                ativo ? 0xFFF4ECFF : 0xFF6F5F8E, true);
    }

    private void renderPopupEncomenda(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // Z 500 above the grid, with a dark fill behind the popup.
        g.pose().translate(0f, 0f, 500f);
        // Escurece o que está atrás do popup.
        g.fill(0, 0, width, height, 0xC0000000);

        int px = popupX(), py = popupY(), pw = 320;
        List<Component> dica = null; // desenhada no fim, por cima de tudo
        // Reads the static plan once, so the whole frame uses one reply.
        PlanoRespostaPacket p = plano;
        // "Calculating" also covers a change waiting for the debounce and a popup with no reply
        // yet.
        boolean calculando = estadoPlano == 1 || planoPendente || p == null;

        TemaAstra.painel(g, px, py, pw, 226);
        TemaAstra.titulo(g, font, Component.translatable("selrivio.terminal_visao.encomendar"),
                px + 8, py + 6);
        TemaAstra.filete(g, px + 6, py + 17, pw - 12);
        // Cabeçalho: o item, o nome e quanto há na rede.
        g.renderItem(itemParaEncomendar, px + 10, py + 21);
        // Soma o que a rede tem deste item.
        long naRede = 0;
        // Compares by item only, so all component variants of the item add up.
        for (ItemStack s : CACHE_ITENS_SERVIDOR) if (s.getItem() == itemParaEncomendar.getItem()) naRede += s.getCount();
        Component tNaRede = Component.translatable("selrivio.encomenda.na_rede", TemaAstra.numero(naRede));
        int lNaRede = font.width(tNaRede);
        // The name is cut to leave room for the network amount on the right.
        g.drawString(font, font.plainSubstrByWidth(itemParaEncomendar.getHoverName().getString(), pw - 50 - lNaRede), px + 30, py + 25, 0xFFDCCDF5, false);
        g.drawString(font, tNaRede, px + pw - 10 - lNaRede, py + 25, 0xFF9D8BC0, false);

        // Quantidade em campo; ao digitar uma conta, mostra-se o resultado.
        TemaAstra.campo(g, px + 10, py + 40, 100, 13, digitandoQuantidade);
        // While typing, the expression is shown with its result, for example "2*64 = 128". "?"
        // marks text that does not evaluate, which keeps the last quantity.
        if (digitandoQuantidade && ContaSimples.temConta(contaQuantidade)) {
            Long v = ContaSimples.avaliar(contaQuantidade);
            // The result shown is the clamped quantity, so an expression above the limit shows the
            // limit.
            String t = contaQuantidade + " = " + (v == null ? "?" : TemaAstra.numero(quantidadeEncomenda));
            TemaAstra.textoAjustado(g, font, Component.literal(t), px + 14, py + 43, 92, v == null ? 0xFFFFC23D : 0xFFFFB54D, false);
        } else {
            g.drawString(font, Component.translatable("selrivio.terminal_visao.quantidade_s", TemaAstra.numero(quantidadeEncomenda)),
                    px + 14, py + 43, 0xFFFFB54D, false);
        }
        // Dica do campo de quantidade.
        if (TemaAstra.dentro(mouseX, mouseY, px + 10, py + 40, 100, 13))
            dica = List.of(Component.translatable("selrivio.encomenda.quantidade").withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.encomenda.quantidade_dica").withStyle(ChatFormatting.GRAY));
        // Atalhos que somam à quantidade.
        String[] textos = {"-64", "-10", "-1", "+1", "+10", "+64"};
        // Labels match DELTA_BOTOES_QTD index by index.
        for (int i = 0; i < textos.length; i++) {
            int bx = px + POS_BOTOES_QTD[i];
            desenharBotao(g, bx, py + 39, bx + LARG_BOTOES_QTD[i], py + 54, Component.literal(textos[i]), mouseX, mouseY, 0, true);
        }

        // Receita: as alternativas do plano.
        int ry = py + 70;
        g.drawString(font, Component.translatable("selrivio.encomenda.receita"), px + 10, py + 59, 0xFF9D8BC0, false);
        // "Lembrar desta escolha": caixa à direita do título.
        if (p != null && p.alternativas.size() > 1) {
            // The highlighted choice is the player's pick, else the server's remembered recipe,
            // else "auto".
            String vista = receitaVisivel(p);
            int ll = larguraLembrar();
            int lx = px + pw - 10 - ll;
            TemaAstra.campo(g, lx, py + 58, 9, 9, false);
            if (lembrarReceita) g.fill(lx + 2, py + 60, lx + 7, py + 65, 0xFFFF9A2E);
            g.drawString(font, Component.translatable("selrivio.encomenda.lembrar"), lx + 12, py + 59,
                    lembrarReceita ? 0xFFDCCDF5 : 0xFF9D8BC0, false);
            if (TemaAstra.dentro(mouseX, mouseY, lx, py + 58, ll, 10))
                dica = List.of(Component.translatable("selrivio.encomenda.lembrar").withStyle(ChatFormatting.GOLD),
                        Component.translatable("selrivio.encomenda.lembrar_dica").withStyle(ChatFormatting.GRAY));
            // "Auto": nenhuma receita escolhida nem lembrada.
            boolean autoSel = vista.equals("auto");
            boolean autoHover = TemaAstra.dentro(mouseX, mouseY, px + 6, ry, 40, 20);
            TemaAstra.botao(g, px + 6, ry, 40, 20, autoSel ? (autoHover ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (autoHover ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
            TemaAstra.icone(g, TemaAstra.IC_ESTRELA, px + 10, ry + 6);
            g.drawString(font, Component.translatable("selrivio.encomenda.auto"), px + 21, ry + 6,
                    autoSel ? 0xFFF4ECFF : 0xFFDCCDF5, true);
            if (autoHover) dica = List.of(Component.translatable("selrivio.encomenda.auto_titulo").withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.encomenda.auto_dica").withStyle(ChatFormatting.GRAY));
            // Four alternatives from scrollReceitas on; each shows its machine and up to three
            // inputs.
            for (int i = 0; i < 4; i++) {
                int k = i + scrollReceitas;
                if (k >= p.alternativas.size()) break;
                PlanoRespostaPacket.Alternativa a = p.alternativas.get(k);
                int x = xReceita(px, i);
                boolean sel = vista.equals(a.chave());
                boolean hover = TemaAstra.dentro(mouseX, mouseY, x, ry, 60, 20);
                TemaAstra.botao(g, x, ry, 60, 20, sel ? (hover ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (hover ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
                // Máquina e as três primeiras entradas.
                g.renderItem(a.maquina(), x + 3, ry + 2);
                for (int j = 0; j < a.entradas().size() && j < 3; j++)
                    itemPequeno(g, a.entradas().get(j), x + 22 + j * 12, ry + 5, 0.625f);
                // A small mark flags the recipe the plan actually used.
                if (a.chave().equals(p.receitaUsada)) // marca a receita que o plano usou
                    g.fill(x + 60 - 4, ry + 2, x + 60 - 2, ry + 4, 0xFF7CF07C);
                if (hover) dica = dicaReceita(a, a.chave().equals(p.receitaUsada));
            }
            // setas quando há mais receitas do que cabem na fileira
            if (p.alternativas.size() > 4) {
                // A glyph on either side tells whether more alternatives lie before or after the
                // visible four.
                String mais = (scrollReceitas > 0 ? "\u2039 " : "") + (scrollReceitas + 4 < p.alternativas.size() ? "\u203A" : "");
                g.drawString(font, mais, px + 10 + font.width(Component.translatable("selrivio.encomenda.receita")) + 4, py + 59, 0xFFFF9A2E, false);
            }
        } else if (p != null && p.alternativas.size() == 1) {
            // Uma só receita: máquina, nome e até seis entradas.
            PlanoRespostaPacket.Alternativa a = p.alternativas.get(0);
            // A single alternative shows in a box, with no choice to make.
            TemaAstra.cavidade(g, px + 6, ry, pw - 12, 20);
            g.renderItem(a.maquina(), px + 9, ry + 2);
            g.drawString(font, font.plainSubstrByWidth(a.maquina().getHoverName().getString(), 120), px + 29, ry + 6, 0xFFDCCDF5, false);
            for (int j = 0; j < a.entradas().size() && j < 6; j++)
                itemPequeno(g, a.entradas().get(j), px + 160 + j * 13, ry + 5, 0.625f);
            if (TemaAstra.dentro(mouseX, mouseY, px + 6, ry, pw - 12, 20)) dica = dicaReceita(a, false);
        } else {
            // sem alternativas: só a cavidade vazia
            TemaAstra.cavidade(g, px + 6, ry, pw - 12, 20);
        }

        // Modo de mostrar o plano: árvore ou colunas.
        for (int i = 0; i < 2; i++) {
            int bx = px + pw - 98 + i * 45;
            // sel is true for the tab matching the current view.
            boolean sel = (i == 0) == verArvore;
            desenharBotao(g, bx, py + 4, bx + 43, py + 15, Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore" : "selrivio.encomenda.vista_colunas"), mouseX, mouseY, sel ? 1 : 0, true);
            if (TemaAstra.dentro(mouseX, mouseY, bx, py + 4, 43, 11))
                dica = List.of(Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore" : "selrivio.encomenda.vista_colunas").withStyle(ChatFormatting.GOLD),
                        Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore_dica" : "selrivio.encomenda.vista_colunas_dica").withStyle(ChatFormatting.GRAY));
        }
        String[] titulos = {"selrivio.encomenda.da_rede", "selrivio.encomenda.a_fabricar", "selrivio.encomenda.falta"};
        // True when the reply has no item in any of the three lists.
        boolean semListas = p != null && p.usaDaRede.isEmpty() && p.aFabricar.isEmpty() && p.faltando.isEmpty();
        // Tree view needs a finished plan with a tree. Otherwise an error message replaces empty
        // lists, or the three columns show.
        if (verArvore && !calculando && p != null && p.arvore != null) {
            // Vista em árvore do plano.
            List<Component> d = desenharArvore(g, p.arvore, px, py, pw, mouseX, mouseY);
            if (d != null) dica = d;
        } else if (!calculando && semListas && !p.erro.isEmpty()) {
            // Sem listas e com erro: o motivo, em palavras.
            TemaAstra.cavidade(g, px + 6, py + 104 - 10, pw - 12, 88);
            // p.erro is used as a translation key.
            g.drawString(font, Component.translatable("selrivio.terminal_visao.nao_da_para_criar"), px + 12, py + 104 - 4, 0xFFFF5A5A, false);
            int linha = 0;
            for (FormattedCharSequence l : font.split(Component.translatable(p.erro), pw - 26)) {
                if (linha >= 6) break;
                g.drawString(font, l, px + 12, py + 104 + 10 + (linha++) * 10, 0xFFDCCDF5, false);
            }
        } else {
        // Columns: taken from the network, to craft, and missing.
        for (int c = 0; c < 3; c++) {
            int cx = px + COL_X[c];
            List<ItemStack> itens = itensDaColuna(c);
            MutableComponent t = Component.translatable(titulos[c]);
            // Counts show in the titles only once the plan is in.
            if (!calculando && !itens.isEmpty()) t.append(" (" + itens.size() + ")");
            int cor = (c == 2 && !calculando && !itens.isEmpty()) ? 0xFFFF5A5A : 0xFF9D8BC0;
            g.drawString(font, t, cx + 2, py + 94, cor, false);
            // a grade tem altura fixa: 4 linhas de 5
            TemaAstra.cavidade(g, cx, py + 104, 100, 78);
            if (calculando) {
                // Only the middle column shows the calculating text.
                if (c == 1) { // só na do meio, para não empilhar frases iguais
                    String pontos = ".".repeat((int) ((System.currentTimeMillis() / 300) % 4));
                    Component calc = Component.translatable("selrivio.encomenda.calculando", pontos);
                    g.drawString(font, calc, cx + (100 - font.width(calc)) / 2, py + 104 + 39 - 4, 0xFF9D8BC0, false);
                }
                continue;
            }
            if (!itens.isEmpty()) {
                // Example: 23 items make 5 rows, and scroll 1 starts at item 5.
                int linhas = (itens.size() + 5 - 1) / 5;
                int inicio = scrollColunas[c] * 5;
                for (int n = 0; n < 5 * 4; n++) {
                    int idx = inicio + n;
                    if (idx >= itens.size()) break;
                    ItemStack s = itens.get(idx);
                    int sx = cx + 5 + (n % 5) * 18, sy = py + 104 + 4 + (n / 5) * 18;
                    TemaAstra.slot(g, sx, sy, c == 2 ? 2 : 0);
                    // Items are drawn at count 1. aFabricarMaquina lines up with aFabricar by
                    // index and adds a small machine icon on steps not made at a crafting table.
                    g.renderItem(s.copyWithCount(1), sx, sy);
                    // a máquina da etapa, em pequeno, quando não é a bancada
                    if (c == 1 && idx < p.aFabricarMaquina.size() && !p.aFabricarMaquina.get(idx).is(Items.CRAFTING_TABLE)) {
                        g.pose().pushPose();
                        g.pose().translate(0f, 0f, 160f);
                        itemPequeno(g, p.aFabricarMaquina.get(idx), sx - 1, sy - 1, 0.5f);
                        g.pose().popPose();
                    }
                    // ícone de ferramenta para itens da rede com durabilidade
                    boolean ferramenta = c == 0 && idx < p.durabilidade.size() && p.durabilidade.get(idx) > 0;
                    // durabilidade lines up with usaDaRede by index; a positive value marks a tool
                    // with a gear icon.
                    if (ferramenta) { g.pose().pushPose(); g.pose().translate(0f, 0f, 160f); TemaAstra.icone(g, TemaAstra.IC_ENGRENAGEM, sx - 1, sy - 1); g.pose().popPose(); }
                    // o que FALTA a vermelho; o resto, branco
                    contagem(g, s.getCount(), sx, sy, c == 2 ? 0xFFFF8080 : 0xFFFFFFFF);
                    // The hovered slot's hint depends on the column.
                    if (TemaAstra.dentro(mouseX, mouseY, sx, sy, 16, 16)) dica = dicaDoItem(c, idx, s, p);
                }
                if (linhas > 4) {
                    // Thumb on a 72 px track with the visible share of 4 rows and a 6 px minimum:
                    // 8 rows give 36.
                    int alt = 72, tam = Math.max(6, alt * 4 / linhas);
                    // Example: 8 rows at scroll 2 give (72 - 36) * 2 / 4 = 18 px.
                    int pos = (alt - tam) * scrollColunas[c] / Math.max(1, linhas - 4);
                    g.fill(cx + 100 - 4, py + 104 + 3, cx + 100 - 2, py + 104 + 3 + alt, 0xFF0B0812);
                    g.fill(cx + 100 - 4, py + 104 + 3 + pos, cx + 100 - 2, py + 104 + 3 + pos + tam, 0xFFFF9A2E);
                }
            } else {
                // Coluna vazia: uma frase a dizê-lo.
                Component vazio = Component.translatable(c == 0 ? "selrivio.encomenda.nada_da_rede"
                        : c == 1 ? "selrivio.encomenda.nada_a_fabricar" : "selrivio.encomenda.nada_falta");
                int corV = c == 2 ? 0xFF7CF07C : 0xFF6F5F8E;
                TemaAstra.textoAjustadoCentrado(g, font, vazio, cx + 50, py + 104 + 39 - 4, 92, corV, false);
            }
        }
        }

        // Estado: "a calcular" enquanto o plano não chega; resumo quando chega.
        Component status;
        int corStatus;
        if (calculando) {
            String pontos = ".".repeat((int) ((System.currentTimeMillis() / 300) % 4));
            status = Component.translatable("selrivio.terminal_visao.a_calcular_a_receita_s", pontos);
            corStatus = 0xFF9D8BC0;
        } else if (p.ok) {
            int etapas = 0;
            // Counts steps made in a machine other than a crafting table. Any such step switches
            // the summary to the machine text.
            for (ItemStack mq : p.aFabricarMaquina) if (!mq.isEmpty() && !mq.is(Items.CRAFTING_TABLE)) etapas++;
            status = etapas > 0
                    ? Component.translatable("selrivio.encomenda.resumo_maquinas", TemaAstra.numero(p.craftsTotais), etapas)
                    : Component.translatable("selrivio.encomenda.resumo", TemaAstra.numero(p.craftsTotais));
            corStatus = 0xFF7CF07C;
        } else if (!p.faltando.isEmpty()) {
            status = Component.translatable("selrivio.terminal_visao.faltam_materiais");
            corStatus = 0xFFFFC23D;
        } else {
            status = Component.translatable("selrivio.terminal_visao.nao_da_para_criar");
            corStatus = 0xFFFF5A5A;
        }
        // The status gets 110 px left of the buttons.
        TemaAstra.textoAjustado(g, font, status, px + 10, py + 206, pw - 210, corStatus, false);
        // Same rule the click handler checks.
        boolean podeManter = podeManter(p, calculando);
        desenharBotao(g, px + pw - 192, py + 202, px + pw - 144, py + 218,
                Component.translatable("selrivio.encomenda.manter"), mouseX, mouseY, 0, podeManter);
        if (TemaAstra.dentro(mouseX, mouseY, px + pw - 192, py + 202, 48, 16))
            dica = List.of(Component.translatable("selrivio.encomenda.manter_titulo", TemaAstra.numero(quantidadeEncomenda), itemParaEncomendar.getHoverName())
                            .withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.encomenda.manter_dica").withStyle(ChatFormatting.GRAY));
        // Same rule the click handler and the Enter key check.
        boolean podeIniciar = estadoPlano == 2 && !planoPendente;
        desenharBotao(g, px + pw - 138, py + 202, px + pw - 76, py + 218,
                Component.translatable("selrivio.terminal.iniciar"), mouseX, mouseY, 1, podeIniciar);
        desenharBotao(g, px + pw - 70, py + 202, px + pw - 8, py + 218,
                Component.translatable("selrivio.terminal.cancelar"), mouseX, mouseY, 2, true);
        // A dica por último, por cima de tudo.
        if (dica != null) TemaAstra.dica(g, font, dica, mouseX, mouseY);
        g.pose().popPose();
    }

    private static boolean podeManter(@Nullable PlanoRespostaPacket p, boolean calculando) {
        // Keep is allowed once the plan is in and it either succeeds, lists missing items, or
        // offers alternatives.
        return !calculando && p != null && (p.ok || !p.faltando.isEmpty() || !p.alternativas.isEmpty());
    }

    /** Qual receita o popup está a mostrar: a tua escolha, ou a lembrada do servidor, ou "auto". */
    private static String receitaVisivel(PlanoRespostaPacket p) {
        // A choice made in this popup wins. After abrirEncomenda it is empty, so the server's
        // remembered recipe shows, if any.
        if (!receitaEscolhida.isEmpty()) return receitaEscolhida;
        return p.receitaLembrada.isEmpty() ? "auto" : p.receitaLembrada;
    }

    /** X de um botão da fileira de receitas, à direita do "Auto". */
    private int xReceita(int px, int i) {
        // Example: the first button starts at px + 49, right of the 40 px Auto button plus a 3 px
        // gap, and the next at px + 112.
        return px + 6 + 40 + 3 + i * 63;
    }
    private int larguraLembrar() {
        // A 9 px checkbox plus a 3 px gap plus the label.
        return 12 + font.width(Component.translatable("selrivio.encomenda.lembrar"));
    }
    /** Nós recolhidos na árvore (por identidade). */
    private final Set<PlanejadorCrafting.No> recolhidos = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Tree whose fold state is held, compared by identity, so each new reply starts a fresh fold
     * state.
     */
    @Nullable private PlanejadorCrafting.No arvoreVista = null;

    // Geometria da árvore
    private static final int ARV_Y = 92, ARV_A = 106, ARV_LINHA = 13;

    /** Uma linha achatada da árvore. */
    private record LinhaArvore(PlanejadorCrafting.No no, int prof, boolean ultimo,
                                                          long continua) {}

    /** Ao entrar numa árvore nova com mais de 60 nós, tudo o que está da profundidade 2
            para baixo começa recolhido. */
    private List<LinhaArvore> linhasDaArvore(PlanejadorCrafting.No raiz) {
        // A new reply object resets folds and scroll.
        if (raiz != arvoreVista) {
            arvoreVista = raiz;
            recolhidos.clear();
            scrollArvore = 0;
            // Example: with 61 nodes, every node at depth 2 or deeper that has children starts
            // folded.
            if (contarNos(raiz) > 60) recolherDesde(raiz, 0, 2);
        }
        List<LinhaArvore> l = new ArrayList<>();
        // Flattened again on every call, that is, every frame and every click.
        juntarLinhas(raiz, 0, true, 0L, l);
        return l;
    }

    private static int contarNos(PlanejadorCrafting.No n) {
        // Counts the node and all its descendants recursively.
        int t = 1;
        for (PlanejadorCrafting.No f : n.filhos) t += contarNos(f);
        return t;
    }

    private void recolherDesde(PlanejadorCrafting.No n, int prof, int limite) {
        // Leaves are never folded, since they have nothing to hide.
        if (prof >= limite && !n.filhos.isEmpty()) recolhidos.add(n);
        for (PlanejadorCrafting.No f : n.filhos) recolherDesde(f, prof + 1, limite);
    }

    /** @param continua bits das profundidades cuja linha vertical continua abaixo deste nó */
    private void juntarLinhas(PlanejadorCrafting.No n, int prof, boolean ultimo, long continua,
                                                        List<LinhaArvore> l) {
        // The node's own line is added even when folded.
        l.add(new LinhaArvore(n, prof, ultimo, continua));
        if (recolhidos.contains(n)) return;
        // Children inherit the parent's bits, plus this depth's bit when this node has later
        // siblings, so its vertical line runs past its children. The root and last children add
        // nothing, and depths from 62 up share bit 62.
        long abaixo = (ultimo || prof == 0) ? continua : continua | (1L << Math.min(62, prof));
        for (int i = 0; i < n.filhos.size(); i++)
            juntarLinhas(n.filhos.get(i), prof + 1, i == n.filhos.size() - 1, abaixo, l);
    }

    private static int corDoNo(PlanejadorCrafting.No n) {
        // Types 0, 2, 3 and 4 each have a colour; other types are coloured by whether their
        // machine is the crafting table.
        return switch (n.tipo) {
            case 0 -> 0xFF7CF07C;
            case 2 -> 0xFFFF5A5A;
            case 3 -> 0xFFFFC23D;
            case 4 -> 0xFF9D8BC0;
            default -> n.maquina.is(Items.CRAFTING_TABLE) ? 0xFFB879FF : 0xFFFF9A2E;
        };
    }

    /** O que aquele nó significa, em uma linha curta. */
    private Component rotuloDoNo(PlanejadorCrafting.No n) {
        // Short right-hand label: type 3 shows the amount and the default shows the operation
        // count.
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
        // Tree box at the same place and size that cliqueArvore tests.
        int x0 = px + 6, y0 = py + 92, w = pw - 12;
        TemaAstra.cavidade(g, x0, y0, w, 106);
        List<LinhaArvore> linhas = linhasDaArvore(raiz);
        // 7 lines of 13 px fit the 106 px box.
        int visiveis = 7;
        scrollArvore = Mth.clamp(scrollArvore, 0, Math.max(0, linhas.size() - visiveis));
        List<Component> dica = null;
        int fio = 0x90B879FF; // cor dos fios da árvore
        for (int i = 0; i < visiveis; i++) {
            int idx = i + scrollArvore;
            if (idx >= linhas.size()) break;
            LinhaArvore li = linhas.get(idx);
            PlanejadorCrafting.No n = li.no();
            int ry = y0 + 2 + i * 13;
            boolean hover = TemaAstra.dentro(mouseX, mouseY, x0 + 1, ry, w - 2, 13);
            if (hover) g.fill(x0 + 1, ry, x0 + w - 1, ry + 13, 0x30B879FF);
            // Each depth indents 10 px.
            int bx = x0 + 4 + li.prof() * 10;
            // Rastro vertical de cada nível que ainda tem irmãos abaixo.
            for (int d = 1; d < li.prof(); d++) {
                // Bit d set means the ancestor at depth d has later siblings, so a vertical line
                // passes this row in that ancestor's column.
                if ((li.continua() & (1L << Math.min(62, d))) != 0)
                    g.fill(x0 + 4 + (d - 1) * 10 + 3, ry, x0 + 4 + (d - 1) * 10 + 4, ry + 13, fio);
            }
            // Conector deste nó: do rastro do pai até o ícone, fechando no último irmão.
            if (li.prof() > 0) {
                // The connector sits in the parent's column. The last child's vertical stops
                // halfway, forming a corner.
                int fx = bx - 7;
                g.fill(fx, ry, fx + 1, li.ultimo() ? ry + 7 : ry + 13, fio);
                g.fill(fx, ry + 6, bx - 1, ry + 7, fio);
            }
            boolean temFilhos = !n.filhos.isEmpty();
            if (temFilhos) { // seta que abre/fecha o ramo
                // The triangle points right when folded and down when open, each drawn from three
                // 1 px steps.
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
            // Made nodes with a machine show its icon at the right and push the label 13 px left.
            if (n.tipo == 1 && !n.maquina.isEmpty()) {
                itemPequeno(g, n.maquina, dir - 10, ry + 1, 0.625f);
                dir -= 13;
            }
            // The label gets up to 70 px; the name takes what is left, at least 20 px.
            int lr = Math.min(font.width(rot), 70);
            TemaAstra.textoAjustado(g, font, rot, dir - lr, ry + 3, 70, corDoNo(n), false);
            Component nome = Component.literal(TemaAstra.numero(n.qtd) + "x ").append(n.item.getHoverName());
            int inicioTexto = bx + 20;
            TemaAstra.textoAjustado(g, font, nome, inicioTexto, ry + 3,
                    Math.max(20, dir - lr - 6 - inicioTexto),
                    n.tipo == 2 ? 0xFFFF5A5A : 0xFFDCCDF5, false);
            if (hover) dica = dicaDoNo(n, temFilhos);
        }
        if (linhas.size() > visiveis) { // trilho de uma barra só
            int alt = 106 - 4;
            int max = linhas.size() - visiveis;
            int tam = Math.max(8, alt * visiveis / linhas.size());
            int pos = (alt - tam) * scrollArvore / max;
            g.fill(x0 + w - 3, y0 + 2 + pos, x0 + w - 1, y0 + 2 + pos + tam, 0xFFFF9A2E);
        }
        return dica;
    }

    /** Dica de um nó da árvore: o que fazer ali. */
    private List<Component> dicaDoNo(PlanejadorCrafting.No n, boolean temFilhos) {
        // The first line is red for missing nodes. Then comes a hint per type, plus a branch hint
        // for made nodes with children.
        List<Component> l = new ArrayList<>();
        l.add(Component.literal(TemaAstra.numero(n.qtd) + "x ").append(n.item.getHoverName())
                .withStyle(n.tipo == 2 ? ChatFormatting.RED : ChatFormatting.WHITE));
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
        // Returns false outside tree view, so the popup's other controls get the click.
        if (!verArvore || p == null || p.arvore == null) return false;
        int px = popupX(), py = popupY();
        int x0 = px + 6, y0 = py + 92, w = 308;
        // Outside the box the click goes on to the other controls.
        if (!TemaAstra.dentro(mouseX, mouseY, x0, y0, w, 106)) return false;
        List<LinhaArvore> linhas = linhasDaArvore(p.arvore);
        // Example: 30 px below the box top gives (30 - 2) / 13 = 2, the third visible line.
        int i = (int) ((mouseY - y0 - 2) / 13);
        int idx = i + scrollArvore;
        if (i < 0 || i >= 7 || idx >= linhas.size()) return true; // dentro da caixa, fora das linhas: engole o clique
        PlanejadorCrafting.No n = linhas.get(idx).no();
        // Leaves cannot fold; the click is still consumed.
        if (n.filhos.isEmpty()) return true;
        // Shift applies the same direction to the whole branch.
        boolean fechar = !recolhidos.contains(n);
        if (hasShiftDown()) alternarRamo(n, fechar);
        else if (fechar) recolhidos.add(n); else recolhidos.remove(n);
        clique();
        return true;
    }

    /** Recolhe (ou abre) nó e todos os seus descendentes. */
    private void alternarRamo(PlanejadorCrafting.No n, boolean fechar) {
        // Leaves are skipped; every node with children below gets the same state.
        if (!n.filhos.isEmpty()) { if (fechar) recolhidos.add(n); else recolhidos.remove(n); }
        for (PlanejadorCrafting.No f : n.filhos) alternarRamo(f, fechar);
    }

    // ---- itens da coluna do popup ----

    private static List<ItemStack> itensDaColuna(int c) {
        // Column 0 uses usaDaRede, 1 aFabricar, and any other faltando; empty with no plan.
        PlanoRespostaPacket p = plano;
        if (p == null) return List.of();
        return c == 0 ? p.usaDaRede : c == 1 ? p.aFabricar : p.faltando;
    }

    // ---- dicas ----

    /** Dica de uma receita: máquina, entradas e saída (em uso ganha uma linha a mais). */
    private List<Component> dicaReceita(PlanoRespostaPacket.Alternativa a, boolean emUso) {
        // Lines: the machine, each input, the output, then an optional in-use line and the click
        // hint.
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
        // The header is red for the missing column.
        List<Component> l = new ArrayList<>();
        l.add(s.getHoverName().copy().withStyle(coluna == 2 ? ChatFormatting.RED : ChatFormatting.WHITE));
        switch (coluna) {
            case 0 -> {
                l.add(Component.translatable("selrivio.encomenda.dica_da_rede",
                        TemaAstra.numero(s.getCount())).withStyle(ChatFormatting.GRAY));
                // durabilidade lines up with usaDaRede; a missing index counts as 0.
                int dur = idx < p.durabilidade.size() ? p.durabilidade.get(idx) : 0;
                if (dur > 0) {
                    l.add(Component.translatable("selrivio.encomenda.dica_ferramenta",
                            TemaAstra.numero(dur)).withStyle(ChatFormatting.GOLD));
                    // Durability left is the maximum minus the damage.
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
                // paraQue lines up with faltando and names the item the missing one is used for.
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
        // Empty stacks draw nothing.
        if (s.isEmpty()) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(escala, escala, 1f);
        // Translate first, then scale, so x and y stay in unscaled GUI pixels.
        g.renderItem(s.copyWithCount(1), 0, 0);
        g.pose().popPose();
    }

    /** Contagem pequena no canto do slot, abreviada acima de 999. */
    private void contagem(GuiGraphics g, long n, int x, int y, int cor) {
        // Counts of 0 or 1 show nothing.
        if (n <= 1) return;
        String t = numeroCurto(n);
        // From 1000 up the text is drawn at 0.75 scale.
        float e = n >= 1000 ? 0.75f : 1f;
        g.pose().pushPose();
        // Ends at the slot's bottom-right corner after scaling, at z 200 above the icon.
        g.pose().translate(x + 17 - font.width(t) * e, y + 17 - 8f * e, 200f);
        g.pose().scale(e, e, 1f);
        g.drawString(font, t, 0, 0, cor, true);
        g.pose().popPose();
    }

    private static String numeroCurto(long n) {
        // Examples: 999 gives "999", 1500 gives "1.5k", 9999 rounds to "10k", 25000 gives "25k",
        // 1,500,000 gives "1.5M" and 12,345,678 gives "12M". Locale.ROOT keeps the dot.
        if (n < 1000) return Long.toString(n);
        if (n < 10_000) return String.format(Locale.ROOT, "%.1fk", n / 1000.0).replace(".0k", "k");
        if (n < 1_000_000) return (n / 1000) + "k";
        if (n < 10_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0)
                .replace(".0M", "M");
        return (n / 1_000_000) + "M";
    }}
