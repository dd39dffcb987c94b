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

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {

    
    private record ReceitaCache(net.minecraft.world.item.ItemStack stack) {}
    private static final List<ReceitaCache> CACHE_RECEITAS_GLOBAL = new ArrayList<>();
    private static Object receitasCarregadasDe = null; 

    private static class ItemAgrupado {
        ItemStack stackTotal;
        boolean isCraftable = false;
        boolean viaMaquina = false; 
        boolean isFantasma = false;
        boolean retiravel = true; 
        int indiceServidor = -1;

        boolean recemCriado = false;

        // Nome em minúsculas, calculado só na primeira vez
        String nomeCache; String nome() { if (nomeCache == null) nomeCache = stackTotal.getHoverName().getString().toLowerCase(); return nomeCache; }
    }

    // Modo de ordenação e filtro de tipo da lista (estáticos: valem entre aberturas).
    private static int modoOrdenacao = 0;
    private static int filtroTipo = 0;
    private static final String[] NOMES_ORDENACAO = {"selrivio.terminal.ordem.mais", "selrivio.terminal.ordem.menos",
        "selrivio.terminal.ordem.nome", "selrivio.terminal.ordem.mod"};
    private static final String[] ROTULOS_ORDENACAO = {"9\u2193", "1\u2191", "AZ", "@"};
    private static final String[] NOMES_TIPO = {"selrivio.terminal.tipo.tudo", "selrivio.terminal.tipo.blocos", "selrivio.terminal.tipo.ferramentas", "selrivio.terminal.tipo.comida", "selrivio.terminal.tipo.outros"};

    // 1 = blocos, 2 = ferramentas/armas/armaduras, 3 = comida, 4 = outros
    private static int tipoDoItem(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.Item i = stack.getItem();
        if (i instanceof net.minecraft.world.item.BlockItem) return 1;
        if (stack.isDamageableItem() || i instanceof net.minecraft.world.item.TieredItem
                || i instanceof net.minecraft.world.item.ArmorItem || i instanceof net.minecraft.world.item.ProjectileWeaponItem) return 2;
        if (stack.has(net.minecraft.core.component.DataComponents.FOOD)) return 3;
        return 4;
    }

    private static boolean passaTipo(net.minecraft.world.item.ItemStack stack) {
        // Filter 0 lets every item through.
        return filtroTipo == 0 || tipoDoItem(stack) == filtroTipo;
    }

    /** Ícone representativo de cada tipo. */
    private static net.minecraft.world.item.ItemStack iconeDoTipo(int t) {
        net.minecraft.world.item.Item i;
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
        Comparator<ItemAgrupado> porNome = Comparator.comparing(ItemAgrupado::nome);
        Comparator<ItemAgrupado> c = switch (modoOrdenacao) {
            case 1 -> Comparator.<ItemAgrupado>comparingInt(a -> a.stackTotal.getCount()).thenComparing(porNome); // crescente
            case 2 -> porNome; // AZ
            // Items with no registry key sort by namespace "", ahead of all mods.
            case 3 -> Comparator.<ItemAgrupado, String>comparing(a -> { ResourceLocation id = BuiltInRegistries.ITEM.getKey(a.stackTotal.getItem()); return id == null ? "" : id.getNamespace(); }).thenComparing(porNome); // mod
            // The negated count sorts larger stacks first. Equal counts fall back to name order.
            default -> Comparator.<ItemAgrupado>comparingInt(a -> -a.stackTotal.getCount()).thenComparing(porNome); // decrescente
        };
        lista.sort(c);
    }
    private EditBox searchBox;
    private float scrollOffs;
    private boolean isScrolling;

    
    private int totalLinhas = 0;
    private String ultimaPesquisa = "";

    public static List<ItemStack> CACHE_ITENS_SERVIDOR = new ArrayList<>();
    public static List<Boolean> CACHE_RETIRAVEL = new ArrayList<>();
    public static int ID_LISTA_SERVIDOR = -1;
    public static boolean recebeuNovaSincronizacao = false;
    public static int SLOTS_LIVRES_SERVIDOR = 0;
    public static int SLOTS_TOTAIS_SERVIDOR = 0;
    private int slotsLivres = 0;
    private int slotsTotais = 0;

    private final List<ItemAgrupado> itensAgrupados = new ArrayList<>();
    private int qtdRecentes = 0;

    // Estado do popup de encomenda
    private boolean isOrdering = false;
    private ItemStack itemParaEncomendar = ItemStack.EMPTY;
    private int quantidadeEncomenda = 1;

    // Tarefas de crafting, regras de estoque e itens reservados
    public static List<ProgressoCraftingPacket.InfoTarefa> TAREFAS_CRAFTING = new ArrayList<>();
    public static List<ItemStack> RECEM_CRIADOS = new ArrayList<>();
    @Nullable public static ProgressoCraftingPacket.Detalhe DETALHE_ENCOMENDA = null;
    public static List<ProgressoCraftingPacket.InfoRegra> REGRAS_ESTOQUE = new ArrayList<>();
    public static List<ItemStack> RESERVADOS = new ArrayList<>();
    private boolean mostrarEstoque = false;

    private int scrollEstoque = 0;
    private int confirmarRemover = -1;
    private long confirmarRemoverAte = 0;

    private boolean mostrarEncomendas = false;
    private int encomendaSelecionada = -1;
    private int scrollListaEnc = 0;
    private int scrollEtapas = 0;

    private int confirmarCancelar = Integer.MIN_VALUE;
    private long confirmarAte = 0;
    // Plano da encomenda: o servidor simula o pedido; o pedido sai após 5 ticks sem mudança.
    private static final int PLANO_NENHUM = 0, PLANO_CALCULANDO = 1, PLANO_OK = 2, PLANO_FALTA = 3;
    private static int idPedidoPlano = 0;
    private static int estadoPlano = PLANO_NENHUM;
    @Nullable private static PlanoRespostaPacket plano = null;
    private boolean planoPendente = false;
    private int ticksDesdeMudanca = 0;

    // Receita escolhida, compartilhada entre as encomendas.
    private static String receitaEscolhida = "";
    private static boolean lembrarReceita = false;
    private static boolean primeiraResposta = true;
    private static int scrollReceitas = 0;
    /** Scroll de cada uma das três colunas do plano. */
    private static final int[] scrollColunas = new int[3];

    public static void receberPlano(PlanoRespostaPacket p) {
        // Responses to older requests are dropped. idPedidoPlano is raised on every send, so only
        // the answer to the latest quantity or recipe is shown.
        if (p.idPedido != idPedidoPlano) return; // simulação velha, o jogador já mexeu
        estadoPlano = p.ok ? PLANO_OK : PLANO_FALTA;
        plano = p;
        // Only the first answer after opening an order sets the "remember recipe" flag from the
        // server. Later answers keep whatever the player chose since.
        if (primeiraResposta) {
            primeiraResposta = false;
            lembrarReceita = !p.receitaLembrada.isEmpty();
        }
        // A new plan can have different column lengths, so all three column scrolls go back to the
        // top.
        java.util.Arrays.fill(scrollColunas, 0);
    }

    private static List<ReceitaCache> SAIDAS_MAQUINAS = new ArrayList<>(); // cópias com quantidade 1
    public static List<MaquinasRedePacket.Info> MAQUINAS = new ArrayList<>();
    private static boolean mostrarMaquinas = false;
    private int scrollMaquinas = 0;
    private static final int LINHAS_MAQUINAS = 5;

    static int quantasSaidasMaquinas() { return SAIDAS_MAQUINAS.size(); }

    private static final java.util.Set<net.minecraft.world.level.block.Block> MAQUINAS_VERIFICADAS = new java.util.HashSet<>();

    public static void receberMaquinas(List<ItemStack> saidas, List<MaquinasRedePacket.Info> maquinas) {
        List<ReceitaCache> l = new ArrayList<>(saidas.size());
        // Outputs are stored with count 1, so two entries for the same item compare the same
        // regardless of quantity.
        for (ItemStack s : saidas) l.add(new ReceitaCache(s.copyWithCount(1)));
        SAIDAS_MAQUINAS = l;
        MAQUINAS = maquinas;
        // Makes the next containerTick rebuild the list with the new machine outputs.
        recebeuNovaSincronizacao = true;
        // Blocos de máquinas fora de minecraft/selrivio, cada um verificado uma
        // vez por sessão, são passados ao JEI.
        List<net.minecraft.world.level.block.Block> novas = new ArrayList<>();
        for (MaquinasRedePacket.Info m : maquinas) {
            // Set.add returns false for a block already seen, so each block is examined and passed
            // on at most once per session.
            if (m.icone().getItem() instanceof net.minecraft.world.item.BlockItem bi
                    && MAQUINAS_VERIFICADAS.add(bi.getBlock())) {
                net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(bi.getBlock());
                // Blocks from the base game and from this mod are not passed to JEI.
                if (!id.getNamespace().equals("minecraft") && !id.getNamespace().equals("selrivio")) {
                    novas.add(bi.getBlock());
                }
            }
        }
        if (!novas.isEmpty()) JEICompat.aprenderMaquinas(novas);
    }

    private void pedirNovoPlano() {
        planoPendente = true;
        ticksDesdeMudanca = 0;
        estadoPlano = PLANO_CALCULANDO;
    }

    // Quantidade digitada como conta (ContaSimples): o resultado vira a quantidade.
    private boolean digitandoQuantidade = false;
    private String contaQuantidade = "";

    private void acrescentarNaConta(char c) {
        // The first symbol after a button step or after opening the order starts a new expression
        // instead of appending to the old one.
        if (!digitandoQuantidade) { contaQuantidade = ""; digitandoQuantidade = true; }
        // Input beyond 24 characters is ignored.
        if (contaQuantidade.length() >= 24) return;
        contaQuantidade += c;
        Long v = ContaSimples.avaliar(contaQuantidade);
        // Partial expressions that do not evaluate leave the last valid quantity in place.
        if (v != null) definirQuantidade(v);
    }

    private void clique() {
        minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private static net.minecraft.world.item.ItemStack encomendaPendente = net.minecraft.world.item.ItemStack.EMPTY;
    private static long encomendaPendenteEm = 0;

    /** Guarda um item para abrir a encomenda quando o terminal abrir. */
    public static void encomendarAoAbrir(net.minecraft.world.item.ItemStack item) {
        // Only the item type matters, so it is stored with count 1. The timestamp limits how long
        // it stays valid.
        encomendaPendente = item.copyWithCount(1);
        encomendaPendenteEm = System.currentTimeMillis();
    }

    private void abrirEncomendaOuPesquisar(net.minecraft.world.item.ItemStack item) {
        if (item.isEmpty()) return;
        // Without advanced autocrafting no order popup exists, so the item name goes into the
        // search box instead.
        if (menu.temAutocraftingAvancado()) {
            mostrarEncomendas = false;
            abrirEncomenda(item);
        } else {
            // Sem autocrafting: pesquisa o item.
            searchBox.setValue(item.getHoverName().getString());
        }
    }

    /** Item sob o ponteiro: grade, slot ou JEI. */
    private net.minecraft.world.item.ItemStack itemDebaixoDoRato(double mx, double my) {
        int startX = (width - imageWidth) / 2;
        int startY = (height - imageHeight) / 2;
        if (!mostrarMaquinas && mx >= startX + 15 && mx <= startX + 177 && my >= startY + 17 && my <= startY + 107) {
            int col = ((int) mx - (startX + 15)) / 18, row = ((int) my - (startY + 17)) / 18;
            // Index into the grouped list, which is 9 columns wide with 5 visible rows. scrollOffs
            // in 0..1 picks the first row. With totalLinhas = 11, scrollOffs = 0.5 gives row
            // offset 3, and column 2, row 1 maps to 2 + (1 + 3) * 9 = 38.
            int idx = col + (row + (int) (scrollOffs * Math.max(0, totalLinhas - 5))) * 9;
            // The col check drops the right-edge pixel, which would give col 9. The size check
            // drops empty cells after the last item.
            if (col >= 0 && col < 9 && idx >= 0 && idx < itensAgrupados.size()) return itensAgrupados.get(idx).stackTotal;
        }
        // Grid cells take priority over inventory slots, and slots take priority over JEI.
        if (hoveredSlot != null && hoveredSlot.hasItem()) return hoveredSlot.getItem();
        return JEICompat.itemDebaixoDoRato();
    }

    private void abrirEncomenda(net.minecraft.world.item.ItemStack item) {
        digitandoQuantidade = false; contaQuantidade = "";
        isOrdering = true;
        // The popup item is always a single unit. The amount lives in quantidadeEncomenda.
        itemParaEncomendar = item.copy(); itemParaEncomendar.setCount(1);
        quantidadeEncomenda = 1;
        // Opening an order clears the recipe choice and the previous plan. primeiraResposta = true
        // lets the next answer set lembrarReceita again.
        receitaEscolhida = ""; lembrarReceita = false; primeiraResposta = true; plano = null; scrollReceitas = 0;
        pedirNovoPlano();
    }

    /**
     * A button step ends any typed expression, so the next typed symbol starts a fresh one.
     */
    private void mudarQuantidade(int delta) { digitandoQuantidade = false; contaQuantidade = ""; definirQuantidade((long) quantidadeEncomenda + delta); }
    /**
     * Works in long so a large typed result or a big delta cannot overflow int before the clamp.
     * The quantity is kept in 1..1,000,000, and a new plan is asked for only when the clamped
     * value actually changed.
     */
    private void definirQuantidade(long nova) { int antes = quantidadeEncomenda; quantidadeEncomenda = (int) Math.max(1, Math.min(1_000_000, nova)); if (antes != quantidadeEncomenda) pedirNovoPlano(); }

    private void escolherReceita(String chave) {
        // Choosing the recipe already selected does not trigger a new plan.
        if (chave.equals(receitaEscolhida)) return;
        receitaEscolhida = chave;
        pedirNovoPlano();
    }

    // Tamanho do popup de encomenda, centralizado na tela.
    private static final int ENC_L = 320, ENC_A = 226;
    private int popupX() { return (width - ENC_L) / 2; }
    private int popupY() { return (height - ENC_A) / 2; }
    private static final int[] POS_BOTOES_QTD = {116, 142, 166, 188, 208, 232};
    private static final int[] LARG_BOTOES_QTD = {24, 22, 20, 18, 22, 24};
    private static final int[] DELTA_BOTOES_QTD = {-64, -10, -1, 1, 10, 64};
    private static final int REC_Y=70, REC_A=20, REC_AUTO_L=40, REC_L=60, REC_VAO=3, REC_VISIVEIS=4;
    private static final int COL_Y=104, COL_A=78, COL_L=100, COL_COLS=5, COL_LINHAS=4;
    private static final int[] COL_X = {6, 110, 214};
    private boolean mostrarFantasmas = false;
    private static boolean sincronizarJEI = true;
    private static final int ABA_X = -29, ABA_Y = 14, ABA_L = 32, ABA_A = 260;
    private static final int BTN_DORMIR = 88, BTN_FANTASMAS = 108, BTN_JEI = 128, BTN_ORGANIZAR = 148, BTN_ORDENAR = 168, BTN_TIPO = 188, BTN_MAQUINAS = 208, BTN_ESTOQUE = 228, BTN_FLUIDOS = 248;
    private static final int BARRA_X1 = 6, BARRA_X2 = 95, BARRA_Y1 = 3, BARRA_Y2 = 15;
    private static final int CANCELAR_X1 = 98, CANCELAR_X2 = 109;

    private static final int PE_LISTA_X = 6, PE_LISTA_Y = 22, PE_LISTA_L = 112, PE_LINHA = 22, PE_LINHAS = 8;
    private static final int PE_DET_X = 124, PE_DET_L = 190;
    private static final int PE_ETAPAS_Y = 72, PE_ETAPA_A = 18, PE_ETAPAS = 6;
    private static final int PE_BOTOES_Y = 202, PE_BOTAO_L = 92;

    private static final int PS_LISTA_Y = 22, PS_LINHA = 22, PS_LINHAS = 7;
    private static final int PS_ALVO_X = 186;

    public TerminalVisaoScreen(TerminalVisaoMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 195;
        this.imageHeight = 256;
        this.inventoryLabelX = 16;
        this.inventoryLabelY = 168;
        this.mostrarTitulo = false;
        this.separadorInventario = false;
        this.dicasAutomaticas = false;
    }

    @Override
    protected int estiloSlot(net.minecraft.world.inventory.Slot slot) {
        if (slot instanceof SlotCraftingRede) return 4;
        // Slots fora da área visível (x < 0)
        if (slot.x < 0) return 3;
        return 0;
    }

    @Override
    protected void init() {
        super.init();
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        // Aba de botões na borda esquerda
        areasExtra.clear();
        areaExtra(ABA_X, ABA_Y, ABA_L, ABA_A);
        
        searchBox = new EditBox(font, x + 115, y + 6, 73, 9, Component.translatable("selrivio.terminal_visao.pesquisar_item"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(false); 
        searchBox.setVisible(true); 
        searchBox.setTextColor(16777215); 
        searchBox.setFocused(false);
        addWidget(searchBox);

        // Receitas só com autocrafting avançado e com o mundo carregado.
        if (menu.temAutocraftingAvancado() && minecraft != null && minecraft.level != null) carregarReceitasDoJogo();

        // On open, the search starts from JEI's current filter when syncing is on. ultimaPesquisa
        // is set to match, so the first tick does not treat it as a change.
        if (sincronizarJEI && JEICompat.isJeiLoaded()) { searchBox.setValue(JEICompat.getFilterText()); ultimaPesquisa = searchBox.getValue(); }
        
        // Static caches are emptied before the request so data from a previously opened terminal
        // is not shown while the new sync is on its way.
        CACHE_ITENS_SERVIDOR = new ArrayList<>(); CACHE_RETIRAVEL = new ArrayList<>(); SAIDAS_MAQUINAS = new ArrayList<>(); MAQUINAS = new ArrayList<>();
        PainelFluidosTerminal.limpar();
        ID_LISTA_SERVIDOR = -1; SLOTS_LIVRES_SERVIDOR = 0; SLOTS_TOTAIS_SERVIDOR = 0;
        
        // Builds the list from the now-empty caches. The real contents arrive later through
        // recebeuNovaSincronizacao.
        atualizarListaDeItens();
        pedirAtualizacaoAoServidor();

        // Encomenda pendente (ver encomendarAoAbrir) só vale por 5 s.
        if (!encomendaPendente.isEmpty()) {
            net.minecraft.world.item.ItemStack item = encomendaPendente;
            // Cleared before the age check, so a stale pending order is discarded and never
            // reopens later.
            encomendaPendente = net.minecraft.world.item.ItemStack.EMPTY;
            // Honoured only within 5000 ms of encomendarAoAbrir.
            if (System.currentTimeMillis() - encomendaPendenteEm < 5000) abrirEncomendaOuPesquisar(item);
        }
    }

    private void pedirAtualizacaoAoServidor() {
        net.minecraft.core.BlockPos pos = menu.blockEntity.getBlockPos();
        ModMessages.sendToServer(new SyncTerminalRequestPacket(pos));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        boolean precisaAtualizar = false;

        if (recebeuNovaSincronizacao) {
            recebeuNovaSincronizacao = false;
            
            precisaAtualizar = true;
        }

        // JEI's filter is copied in only while the search box is unfocused, so it never overwrites
        // what the player is typing.
        if (sincronizarJEI && JEICompat.isJeiLoaded() && !searchBox.isFocused()) {
            String jeiText = JEICompat.getFilterText();
            if (!jeiText.equals(ultimaPesquisa)) { searchBox.setValue(jeiText); ultimaPesquisa = jeiText; scrollOffs = 0.0f; precisaAtualizar = true; }
        }

        if (!searchBox.getValue().equals(ultimaPesquisa)) {
            ultimaPesquisa = searchBox.getValue(); 
            scrollOffs = 0.0f;
            precisaAtualizar = true;
            // Text is pushed to JEI only when the player typed it. Text that just came from JEI is
            // already equal to ultimaPesquisa and does not reach here.
            if (sincronizarJEI && JEICompat.isJeiLoaded() && searchBox.isFocused()) JEICompat.setFilterText(ultimaPesquisa);
        }

        if (precisaAtualizar) atualizarListaDeItens();

        // Debounce do plano: espera 5 ticks (≈ 250ms) sem mudança.
        if (isOrdering && planoPendente && ++ticksDesdeMudanca >= 5) {
            planoPendente = false;
            // Raised before sending, so receberPlano ignores any answer still in flight for an
            // earlier request.
            idPedidoPlano++;
            ModMessages.sendToServer(new PedirPlanoPacket(idPedidoPlano, itemParaEncomendar, quantidadeEncomenda, receitaEscolhida));
        }
    }

    @Override
    public boolean charTyped(char pCodePoint, int pModifiers) {
        // Na encomenda, os símbolos da conta vão para a quantidade.
        if (isOrdering && "+-*/()xXkK".indexOf(pCodePoint) >= 0) {
            acrescentarNaConta(pCodePoint);
        }

        // Com popup aberto a tecla não chega à caixa de pesquisa.
        if (isOrdering || mostrarEncomendas || mostrarEstoque) return true;
        if (searchBox.charTyped(pCodePoint, pModifiers)) return true;
        return super.charTyped(pCodePoint, pModifiers);
    }

}
