/*
 * Client screen for the interface block's menu. It shows the machines the block can reach, grouped
 * by block, along with option buttons, a scrollable grid of stored patterns, a searchable
 * full-screen library overlay, a Fogux bar and a core slot. A ghost-slot editor lets the player
 * change one pattern at a time. The editor works on local copies of the selected pattern, and they
 * stay on the client until the save button sends them as an InterfaceAcaoPacket; options, fuel,
 * area, deletion and machine clicks also go out as packets with an action code. containerTick
 * reloads the editor whenever the block entity's pattern version changes, and it applies a recipe
 * handed over by the JEI integration through static fields. Machine groups are recounted at most
 * every 20 ticks, and drawing, tooltips and click handling share the cached list.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tela da Interface Arcana: lista de máquinas alcançadas (agrupadas por bloco),
 * opções, grade de padrões com biblioteca pesquisável, tanque de Fogux, núcleo
 * de Obra e o editor de padrões (entradas 3×3, saídas e máquina).
 */
public class InterfaceArcanaScreen extends TelaAstra<InterfaceArcanaMenu> {
    /**
     * Panel-relative pixel origins of each area. The panel, foreground, tooltip and click methods
     * add leftPos/topPos to them, and desenharRotulos uses them as they are. Some cavity outlines
     * in desenharPaineis use their own literal offsets, so they do not follow a change made here.
     */
    private static final int MAQ_X = 8;
    private static final int MAQ_Y = 22;
    private static final int OPC_X = 8;
    private static final int OPC_Y = 66;
    private static final int PAD_X = 96;
    private static final int PAD_Y = 22;
    /**
     * Top of the Fogux bar. The bar is drawn and hit-tested one pixel higher, at FOG_Y - 1, with a
     * size of 164×8.
     */
    private static final int FOG_Y = 86;
    /** Editor: grade 3×3 de entradas e as saídas. */
    private static final int ENT_X = 8;
    /**
     * Entry cell i sits at column i % 3 and row i / 3, 18 pixels apart. Cell 4, for example, is
     * the centre cell at (ENT_X + 18, ENT_Y + 18), before the one-pixel slot inset.
     */
    private static final int ENT_Y = 100;
    /**
     * The three output cells stack downward from here in 18-pixel steps.
     */
    private static final int SAI_X = 92;
    private static final int SAI_Y = 100;
    /**
     * Machine selector slot of the editor. It is drawn and hit-tested without the one-pixel inset
     * that the entry and output cells get.
     */
    private static final int SEL_X = 68;
    private static final int SEL_Y = 101;
    /**
     * Column of the three 54×16 editor buttons. They are stacked at ENT_Y, ENT_Y + 18 and ENT_Y +
     * 36: save, delete and clear.
     */
    private static final int BOT_X = 116;
    /** Botão de ajuda do editor. */
    private static final int AJUDA_X = 70;
    private static final int AJUDA_Y = 140;
    /**
     * Number of machine-list cells that show groups. Index 7, one past these, is the area toggle,
     * so the four-per-row layout gives two rows of four cells.
     */
    private static final int CELULAS = 7;
    /**
     * Core slot near the top right of the panel: a 14×14 cavity whose ring colour follows the
     * grade.
     */
    private static final int CORACAO_X = 140;
    private static final int CORACAO_Y = 3;

    /** Faces da interface, na ordem das letras mostradas. */
    private static final Direction[] FACES = {Direction.NORTH, Direction.SOUTH,
            Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN};
    /**
     * Letter for each entry of FACES at the same index, used to build a group's faces string. The
     * two arrows stand for up and down.
     */
    private static final String[] LETRAS = {"N", "S", "L", "O", "\u2191", "\u2193"};

    /**
     * Icons for options 0 to 3 in button order. When a fuel has been chosen, option 1 draws that
     * fuel instead of its icon.
     */
    private static final Item[] ICONES_OPCAO = {
            Items.BLAZE_POWDER, Items.COAL, Items.REDSTONE, Items.HOPPER};
    /**
     * Suffixes of the translation keys for options 0 to 3. The same suffixes plus ".dica" give
     * each option's hint line.
     */
    private static final String[] NOMES_OPCAO = {
            "aquecer", "combustivel", "energia", "devolver"};
    /** Índice da opção que liga a área. */
    private static final int OPCAO_AREA = 4;

    /**
     * Index into the block entity's pattern list of the selected cell. It may equal the list size,
     * which means the free cell after the last pattern, and it is clamped to at most 119.
     */
    private int selecionado = 0;

    /** Estado do editor de padrões. */
    private final ItemStack[] entradas = new ItemStack[9];
    /** Itens alternativos aceitos em cada slot de entrada. */
    private final List<Item>[] alternativas = new List[9];
    /**
     * Output stacks of the editor; an empty cell holds the empty stack, never null.
     */
    private final ItemStack[] saidas = new ItemStack[3];
    /**
     * Registry key of the machine block chosen in the editor. Null means any machine, and
     * padraoDoEditor drops the key when the pattern fixes its recipe.
     */
    private ResourceLocation maquinaEditor = null;
    /** Tipo fixo do editor: 0 máquina livre, 1 bancada, 2 forno, 3 cortador. */
    private int tipoEditor = 0;
    /**
     * Recipe id kept with a fixed-type pattern; editadoAMao clears it together with tipoEditor.
     */
    private ResourceLocation receitaEditor = null;
    /**
     * Last pattern version seen from the block entity. The value -1 marks that containerTick has
     * not synced yet, and that first sync selects the free cell.
     */
    private int versaoVista = -1;
    /** Primeira linha visível da grade de padrões. */
    private int scrollPadroes = 0;
    /**
     * The pattern grid is 4 columns by 3 rows, laid out in 19-pixel steps.
     */
    private static final int PAD_COLS = 4;
    private static final int PAD_LINHAS = 3;
    /** Quantos padrões a grade mostra de uma vez. */
    private static final int PAD_VISIVEIS = PAD_COLS * PAD_LINHAS;

    /** Botão que abre a biblioteca. */
    private static final int BIB_X = 160;
    /**
     * The library button is an 11×11 square at the top right of the panel.
     */
    private static final int BIB_Y = 17;

    /** Biblioteca de padrões. */
    private boolean bibliotecaAberta = false;
    /**
     * Search field of the library. Every init call recreates it, so other code must not keep a
     * reference to an old instance.
     */
    private EditBox pesquisaPadroes;
    /**
     * First visible library row. mouseScrolled only keeps it from going below zero, and
     * desenharBiblioteca clamps the upper bound against the filtered list on each frame.
     */
    private int scrollBiblioteca = 0;
    /**
     * The library overlay is 200×204 pixels; bibX and bibY centre it on the whole window rather
     * than on the panel.
     */
    private static final int BIB_L = 200;
    private static final int BIB_A = 204;
    /**
     * The library grid shows 10×7 = 70 patterns in 18-pixel steps, starting at offset (10, 40)
     * inside the overlay.
     */
    private static final int BIB_COLS = 10;
    private static final int BIB_LINHAS = 7;
    private static final int BIB_GRADE_X = 10;
    private static final int BIB_GRADE_Y = 40;

    /**
     * Sets a 176×252 panel with the inventory label at y 161. It then calls limparEditor so that
     * every entry, alternatives list and output holds an empty value instead of null before
     * anything is drawn or clicked.
     */
    public InterfaceArcanaScreen(InterfaceArcanaMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        imageWidth = 176;
        imageHeight = 252;
        inventoryLabelX = 8;
        inventoryLabelY = 161;
        separadorInventario = false;
        limparEditor();
    }

    /**
     * Runs when the screen first opens and again on every resize. The search field is rebuilt at
     * the new centred position, keeps the text typed before, and has focus only if the library is
     * open. It also hands JEI the nearby candidate blocks, so that scan of the area repeats on
     * each resize.
     */
    @Override
    protected void init() {
        super.init();
        String pesquisaAntes = pesquisaPadroes == null ? "" : pesquisaPadroes.getValue();
        pesquisaPadroes = new EditBox(font,
                bibX() + 14, bibY() + 23, 176, 9,
                Component.translatable("selrivio.interface_arcana.biblioteca.pesquisar"));
        pesquisaPadroes.setBordered(false);
        pesquisaPadroes.setMaxLength(50);
        pesquisaPadroes.setTextColor(0xFFFFFF);
        pesquisaPadroes.setValue(pesquisaAntes);
        pesquisaPadroes.setFocused(bibliotecaAberta);
        // passa ao JEI as máquinas candidatas ao redor, ao abrir a tela
        JEICompat.aprenderMaquinas(candidatasAMaquina());
    }

    /** Ícone + contagem de cada grupo exibido na lista de máquinas. */
    private record Grupo(Block bloco, ItemStack icone, String tipo,
                         int encostadas, String faces, int naArea, int nasEntradas) {
        /**
         * Sum of the three counts; it is used to sort the list and as the number drawn on the
         * icon.
         */
        int total() {
            return encostadas + naArea + nasEntradas;
        }
    }

    /**
     * Cached result of grupos(), shared by drawing, tooltips and clicks.
     */
    private List<Grupo> grupos = List.of();
    /**
     * Game time of the last recount. The value -100 lies far enough back that the next grupos()
     * call recounts, which is why containerTick and the area toggle reset the field to it.
     */
    private int gruposEm = -100;

    /** Grupos de máquinas, recalculados no máximo a cada 20 ticks. */
    private List<Grupo> grupos() {
        // The cache check uses the client level's time cast to int. While fewer than 20 ticks have
        // passed, the previous list is returned unchanged.
        if (minecraft != null && minecraft.level != null
                && (int) minecraft.level.getGameTime() - gruposEm < 20) return grupos;
        Level level = menu.blockEntity.getLevel();
        // Without a level the old list stays; at first that is the empty list.
        if (level == null) return grupos;
        gruposEm = (int) level.getGameTime();

        // preserva a ordem em que cada tipo apareceu
        Map<Block, int[]> contagem = new LinkedHashMap<>();
        // For each block, the counts array holds the adjacent, area and entries counts at indices
        // 0, 1 and 2. tipos keeps the first type seen, and faces collects the letters of the sides
        // the block touches.
        Map<Block, String> tipos = new LinkedHashMap<>();
        Map<Block, StringBuilder> faces = new LinkedHashMap<>();
        BlockPos pos = menu.blockEntity.getBlockPos();
        // Scans the six neighbours in FACES order. For example, two blocks of the same kind on the
        // north and east sides count 2 in slot 0 and give the faces string "N, L".
        for (int i = 0; i < 6; i++) {
            BlockPos p = pos.relative(FACES[i]);
            BlockState st = level.getBlockState(p);
            String tipo = tipoDe(level, st, level.getBlockEntity(p));
            if (tipo == null) continue;
            contagem.computeIfAbsent(st.getBlock(), k -> new int[3])[0]++;
            tipos.putIfAbsent(st.getBlock(), tipo);
            StringBuilder f = faces.computeIfAbsent(st.getBlock(), k -> new StringBuilder());
            f.append(f.length() > 0 ? ", " : "").append(LETRAS[i]);
        }
        // máquinas dentro da área, se ela está ativa
        if (menu.blockEntity.usarArea) {
            // Area machines are counted only while the area option is on. Their type comes from
            // the Tipo the block entity reports, mapped to the same three names that tipoDe uses.
            // putIfAbsent keeps a type already set by an adjacent block of the same kind.
            for (InterfaceArcanaBlockEntity.Maquina m : menu.blockEntity.maquinasDaArea()) {
                Block b = level.getBlockState(m.pos()).getBlock();
                contagem.computeIfAbsent(b, k -> new int[3])[1]++;
                tipos.putIfAbsent(b, m.tipo() == InterfaceArcanaBlockEntity.Tipo.FORNO ? "forno"
                        : m.tipo() == InterfaceArcanaBlockEntity.Tipo.CORTADOR ? "cortador" : "maquina");
            }
        }
        // máquinas alcançadas pelas entradas arcanas
        for (InterfaceArcanaBlockEntity.Maquina m : menu.blockEntity.maquinasDasEntradas()) {
            // Machines reached through the arcane entries are counted in slot 2, whether or not
            // the area is on.
            Block b = level.getBlockState(m.pos()).getBlock();
            contagem.computeIfAbsent(b, k -> new int[3])[2]++;
            tipos.putIfAbsent(b, m.tipo() == InterfaceArcanaBlockEntity.Tipo.FORNO ? "forno"
                    : m.tipo() == InterfaceArcanaBlockEntity.Tipo.CORTADOR ? "cortador" : "maquina");
        }
        // Builds one Grupo per distinct block, in first-seen order. A block found only in the area
        // or the entries has no faces entry and gets an empty string.
        List<Grupo> l = new ArrayList<>();
        for (var e : contagem.entrySet()) {
            StringBuilder f = faces.get(e.getKey());
            l.add(new Grupo(e.getKey(), new ItemStack(e.getKey().asItem()), tipos.get(e.getKey()),
                    e.getValue()[0], f == null ? "" : f.toString(), e.getValue()[1], e.getValue()[2]));
        }
        // Sorts by descending total. List.sort is stable, so ties keep discovery order: sides
        // first, then area, then entries.
        l.sort((a, b) -> b.total() - a.total());
        grupos = l;
        return l;
    }

    /** Que tipo de máquina um bloco é, se for uma. */
    private static String tipoDe(Level level, BlockState st, BlockEntity be) {
        // Air, and blocks that FamiliaMaquina excludes, are never machines.
        if (st.isAir() || FamiliaMaquina.nuncaMaquina(st)) return null;
        // The stonecutter is checked before the block-entity test. The vanilla stonecutter has no
        // block entity, so the next test would reject it.
        if (st.is(Blocks.STONECUTTER)) return "cortador";
        // Any furnace-type block entity, such as the furnace, smoker or blast furnace, counts as
        // forno.
        if (be instanceof AbstractFurnaceBlockEntity) return "forno";
        // blocos sem entidade e os blocos desta rede não são máquinas
        if (be == null || InterfaceArcanaBlockEntity.ehBlocoDaRede(be)) return null;
        // The remaining blocks with a block entity are forno when Fornalha.ehDeMod says so, and a
        // generic maquina otherwise.
        return Fornalha.ehDeMod(level, st) ? "forno" : "maquina";
    }

    /** Há alguma máquina (nem forno nem cortador) encostada numa face? */
    private boolean temMaquinaDeModEncostada() {
        // Reads the cached groups, so a machine placed within the last 20 ticks may not be seen
        // yet.
        for (Grupo g : grupos()) {
            if (g.tipo().equals("maquina") && g.encostadas() > 0) return true;
        }
        return false;
    }

    /** A máquina que executaria este padrão está disponível para ele? */
    private boolean temMaquinaPara(PadraoProcessamento p) {
        // Crafting-table patterns pass at once. Fixed furnace or stonecutter patterns need a group
        // of that type, whether reached by side, area or entries. Free patterns go on to the block
        // check below.
        if (p.tipo == 1) return true; // receitas de bancada dispensam máquina
        if (p.fixaReceita()) {
            String precisa = p.tipo == 2 ? "forno" : "cortador";
            for (Grupo g : grupos()) if (g.tipo().equals(precisa)) return true;
            return false;
        }
        // A null block here can mean either that no machine is recorded or that the recorded key
        // has no block; the next check tells the two apart using p.maquina.
        Block b = p.blocoMaquina();
        // máquina gravada cujo bloco não existe mais
        if (p.maquina != null && b == null) return false;
        Level level = menu.blockEntity.getLevel();
        // With no machine named, any generic group with at least one adjacent block is enough.
        // With a named block, a generic group of the same family in any position is enough. So
        // area and entries machines only count for patterns that name their machine.
        for (Grupo g : grupos()) {
            if (!g.tipo().equals("maquina")) continue;
            if (b == null ? g.encostadas() <= 0
                    : !FamiliaMaquina.mesma(level, g.bloco(), b)) continue;
            return true;
        }
        return false;
    }

    /** Blocos com inventário na área que podem servir de máquina, do mais perto ao mais longe. */
    private List<Block> candidatasAMaquina() {
        Level level = menu.blockEntity.getLevel();
        List<Block> l = new ArrayList<>();
        if (level == null) return l;
        BlockPos centro = menu.blockEntity.getBlockPos();
        // Scans the cube of side 2r + 1 around the block; r = 2 gives 125 positions. All positions
        // are collected and sorted by squared distance before any is checked, so the first block
        // found of each kind is the nearest one.
        int r = menu.blockEntity.raioArea();
        List<BlockPos> posicoes = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(centro.offset(-r, -r, -r), centro.offset(r, r, r))) {
            // betweenClosed reuses one mutable position, so each position is copied with immutable
            // before it is stored.
            posicoes.add(p.immutable());
        }
        posicoes.sort((a, b) -> Double.compare(a.distSqr(centro), b.distSqr(centro)));
        for (BlockPos p : posicoes) {
            // Skips the interface block itself and any position whose chunk is not loaded.
            if (p.equals(centro) || !level.isLoaded(p)) continue;
            BlockState st = level.getBlockState(p);
            // Each block kind is added once, checked through contains on the list. Blocks whose
            // item form is AIR, and blocks FamiliaMaquina excludes, are left out before the block
            // entity is read.
            if (!st.hasBlockEntity() || l.contains(st.getBlock())
                    || st.getBlock().asItem() == Items.AIR
                    || FamiliaMaquina.nuncaMaquina(st)) continue;
            BlockEntity be = level.getBlockEntity(p);
            // fornos vanilla, blocos da rede e armazenamentos não são candidatos
            if (be == null || be instanceof AbstractFurnaceBlockEntity
                    || InterfaceArcanaBlockEntity.ehBlocoDaRede(be)
                    || ehArmazenamento(be)) continue;
            // A block is added only when temInventario finds an inventory at that position.
            if (InterfaceArcanaBlockEntity.temInventario(level, p)) l.add(st.getBlock());
        }
        return l;
    }

    /** Contêineres de armazenamento: baú, barril, shulker, funil e baú do ender. */
    private static boolean ehArmazenamento(BlockEntity be) {
        // Matched by block entity class with instanceof, so subclasses of these classes count as
        // storage too.
        return be instanceof ChestBlockEntity
                || be instanceof BarrelBlockEntity
                || be instanceof ShulkerBoxBlockEntity
                || be instanceof HopperBlockEntity
                || be instanceof EnderChestBlockEntity;
    }

    private void limparEditor() {
        // Resets every slot to the empty stack and gives each entry a fresh alternatives list, so
        // no list is shared with a loaded pattern. It also clears the machine, the type and the
        // recipe id.
        for (int i = 0; i < entradas.length; i++) {
            entradas[i] = ItemStack.EMPTY;
            alternativas[i] = new ArrayList<>();
        }
        for (int i = 0; i < saidas.length; i++) saidas[i] = ItemStack.EMPTY;
        maquinaEditor = null;
        tipoEditor = 0;
        receitaEditor = null;
    }

    /** Editar à mão desfaz a fixação da receita. */
    private void editadoAMao() {
        // Any manual change to slots or counts turns a fixed-type pattern back into a free one by
        // dropping the type and the recipe id. The chosen machine and the slot contents stay as
        // they are.
        if (tipoEditor != 0) {
            tipoEditor = 0;
            receitaEditor = null;
        }
    }

    /** Abre um padrão gravado no editor para alterá-lo. */
    private void carregarNoEditor(int indice) {
        // Clears first, so slots beyond the pattern's size end up empty. An index with no pattern,
        // such as the free cell, leaves the editor blank.
        limparEditor();
        PadraoProcessamento p = menu.blockEntity.padrao(indice);
        if (p == null) return;
        for (int i = 0; i < p.entradas.size() && i < entradas.length; i++) {
            // Copies the example and the alternatives into editor-owned objects, so editing does
            // not touch the block entity's pattern. Only the first 9 entries and 3 outputs fit.
            entradas[i] = p.entradas.get(i).exemplo().copy();
            alternativas[i] = new ArrayList<>(p.entradas.get(i).alternativas());
        }
        for (int i = 0; i < p.saidas.size() && i < saidas.length; i++) {
            saidas[i] = p.saidas.get(i).copy();
        }
        maquinaEditor = p.maquina;
        tipoEditor = p.tipo;
        receitaEditor = p.receita;
    }

    private PadraoProcessamento padraoDoEditor() {
        // Builds a new pattern from the editor. Empty entry cells are skipped, so entries keep
        // their order but lose their grid position, and at most three outputs are kept.
        PadraoProcessamento p = new PadraoProcessamento();
        for (int i = 0; i < entradas.length; i++) {
            if (!entradas[i].isEmpty()) p.adicionarEntrada(entradas[i], alternativas[i]);
        }
        for (ItemStack s : saidas) {
            if (!s.isEmpty() && p.saidas.size() < 3) p.saidas.add(s.copy());
        }
        p.tipo = tipoEditor;
        p.receita = receitaEditor;
        // A fixed-recipe pattern stores no machine, even when one is chosen in the editor.
        p.maquina = p.fixaReceita() ? null : maquinaEditor;
        return p;
    }

    /** O que o botão de máquina do editor está gravando no padrão. */
    private ItemStack iconeMaquinaEditor() {
        // Fixed types show their vanilla block. Type 0 shows the chosen block, or the empty stack
        // when no block is chosen or the key is not registered, since the lookup then gives air.
        switch (tipoEditor) {
            case 1: return new ItemStack(Items.CRAFTING_TABLE);
            case 2: return new ItemStack(Items.FURNACE);
            case 3: return new ItemStack(Items.STONECUTTER);
            default: break; // máquina: o bloco escolhido, ou nada
        }
        if (maquinaEditor == null) return ItemStack.EMPTY;
        Block b = BuiltInRegistries.BLOCK.get(maquinaEditor);
        return b == Blocks.AIR ? ItemStack.EMPTY : new ItemStack(b.asItem());
    }

    /** Escolhe a máquina do padrão pelo bloco do item. */
    private void escolherMaquina(ItemStack s) {
        // Only block items choose a machine; any other item leaves the current choice as it was.
        if (s.getItem() instanceof BlockItem bi) {
            maquinaEditor = BuiltInRegistries.BLOCK.getKey(bi.getBlock());
        }
    }

    // receita vinda do JEI, aplicada ao editor no próximo tick da tela
    private static List<List<ItemStack>> jeiEntradas = null;
    /**
     * The fields are static so the JEI side can hand a recipe over without a reference to the open
     * screen. containerTick consumes and clears the entries and outputs, while the type, recipe id
     * and machines stay until the next hand-over.
     */
    private static List<ItemStack> jeiSaidas = null;
    private static int jeiTipo = 0;
    private static ResourceLocation jeiReceita = null;
    private static List<Block> jeiMaquinas = List.of();

    /** Guarda a receita vinda do JEI e as máquinas que a processam. */
    public static void receberDoJei(List<List<ItemStack>> entradas, List<ItemStack> saidas,
                                    int tipo, ResourceLocation receita,
                                    List<Block> maquinas) {
        // Overwrites any recipe still pending, so only the last one before the next screen tick is
        // applied.
        jeiEntradas = entradas;
        jeiSaidas = saidas;
        jeiTipo = tipo;
        jeiReceita = receita;
        jeiMaquinas = maquinas;
    }

    /** Preenche o editor a partir da receita vinda do JEI. */
    public void preencherDoJei(List<List<ItemStack>> entradasJei, List<ItemStack> saidasJei) {
        // The previous machine is kept as a fallback for free-type recipes.
        ResourceLocation maquinaAntes = maquinaEditor;
        limparEditor();
        // The type and recipe id come from the static fields, not from the parameters.
        tipoEditor = jeiTipo;
        receitaEditor = jeiReceita;
        PadraoProcessamento p = new PadraoProcessamento();
        // Each JEI slot is a list of options. A slot with no options, or with an empty first
        // option, is skipped. The example's own item and repeated items are not added as
        // alternatives: options [A, B, A, C] give example A and alternatives [B, C].
        for (List<ItemStack> opcoes : entradasJei) {
            if (opcoes.isEmpty() || opcoes.get(0).isEmpty()) continue;
            // a primeira opção é o exemplo; os demais itens viram alternativas
            List<Item> alt = new ArrayList<>();
            for (int k = 1; k < opcoes.size(); k++) {
                Item item = opcoes.get(k).getItem();
                if (item != opcoes.get(0).getItem() && !alt.contains(item)) alt.add(item);
            }
            p.adicionarEntrada(opcoes.get(0), alt);
        }
        // Entries are read back from the scratch pattern, so the editor matches what
        // adicionarEntrada kept from the JEI slots.
        for (int i = 0; i < p.entradas.size() && i < entradas.length; i++) {
            entradas[i] = p.entradas.get(i).exemplo().copy();
            alternativas[i] = new ArrayList<>(p.entradas.get(i).alternativas());
        }
        // Non-empty outputs fill the three output cells in order, and any further outputs are
        // dropped.
        int k = 0;
        for (ItemStack s : saidasJei) {
            if (!s.isEmpty() && k < saidas.length) saidas[k++] = s.copy();
        }
        // receitas de tipo fixo dispensam escolher máquina
        if (tipoEditor != 0) return;
        // prefere uma máquina próxima que o JEI indique, depois a primeira do JEI,
        // depois a máquina anterior e, por fim, a candidata mais próxima
        List<Block> perto = candidatasAMaquina();
        // Nearby candidates [Q, P] with JEI machines [R, P] choose P, the nearby one. Candidates
        // [Q] with JEI machines [R, P] choose R. With no JEI machines the previous machine stays.
        // Only when that is null and no generic machine touches a side does Q, the nearest
        // candidate, get chosen.
        maquinaEditor = null;
        for (Block b : perto) {
            if (jeiMaquinas.contains(b)) {
                maquinaEditor = BuiltInRegistries.BLOCK.getKey(b);
                break;
            }
        }
        if (maquinaEditor == null && !jeiMaquinas.isEmpty()) {
            maquinaEditor = BuiltInRegistries.BLOCK.getKey(jeiMaquinas.get(0));
        }
        if (maquinaEditor == null) maquinaEditor = maquinaAntes;
        if (maquinaEditor == null && !temMaquinaDeModEncostada() && !perto.isEmpty()) {
            maquinaEditor = BuiltInRegistries.BLOCK.getKey(perto.get(0));
        }
    }

    /**
     * Screen rectangle paired with the action that takes a stack dropped there.
     */
    public record Alvo(Rect2i area,
                       Consumer<ItemStack> aceitar) {}

    /**
     * Builds drop targets from the current leftPos/topPos: nine entries, three outputs, the
     * machine slot and the fuel button. Entries and outputs store a copy with count 1, and a
     * dropped entry loses its alternatives. Every editor target calls editadoAMao first, so a drop
     * on the machine slot unlocks a fixed recipe, while a click there is ignored. The fuel target
     * sends the stack as the chosen fuel.
     */
    public List<Alvo> alvosFantasma() {
        List<Alvo> l = new ArrayList<>();
        for (int i = 0; i < entradas.length; i++) {
            final int idx = i;
            l.add(new Alvo(new Rect2i(
                    leftPos + ENT_X + (i % 3) * 18, topPos + ENT_Y + (i / 3) * 18, 16, 16),
                    s -> { editadoAMao(); entradas[idx] = s.copyWithCount(1);
                        alternativas[idx] = new ArrayList<>(); }));
        }
        for (int i = 0; i < saidas.length; i++) {
            final int idx = i;
            l.add(new Alvo(new Rect2i(
                    leftPos + SAI_X, topPos + SAI_Y + i * 18, 16, 16),
                    s -> { editadoAMao(); saidas[idx] = s.copyWithCount(1); }));
        }
        l.add(new Alvo(new Rect2i(
                leftPos + SEL_X, topPos + SEL_Y, 16, 16),
                s -> { editadoAMao(); escolherMaquina(s); }));
        l.add(new Alvo(new Rect2i(
                leftPos + OPC_X + 20, topPos + OPC_Y, 16, 16),
                this::escolherCombustivel));
        return l;
    }

    /**
     * Each screen tick first reacts to a new pattern version and then applies any pending JEI
     * recipe. Because of this order, a JEI recipe arriving in the same tick as a version change is
     * written over the freshly loaded pattern.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        if (versaoVista != menu.blockEntity.versaoPadroes) {
            // A version change reloads the editor from the selected pattern, which replaces
            // unsaved edits. It also resets gruposEm so the machine groups are recounted.
            boolean primeira = versaoVista == -1;
            versaoVista = menu.blockEntity.versaoPadroes;
            // na primeira vez, seleciona a célula livre depois do último padrão
            if (primeira) {
                // With 5 patterns, the first sync selects index 5, the free cell; 119 caps the
                // index at the last one.
                selecionado = Math.min(menu.blockEntity.padroes.size(), 119);
            }
            // Later syncs keep the selection but pull it back when patterns are removed, for
            // instance from 9 to 4 when only 4 remain.
            selecionado = Math.min(selecionado, Math.min(menu.blockEntity.padroes.size(), 119));
            mostrarSelecionado();
            carregarNoEditor(selecionado);
            gruposEm = -100;
        }
        // receita pendente do JEI: aplica uma vez só
        if (jeiEntradas != null) {
            // Entries are cleared after use, so each hand-over is applied once; a null output list
            // is treated as having no outputs.
            preencherDoJei(jeiEntradas, jeiSaidas == null ? List.of() : jeiSaidas);
            jeiEntradas = null;
            jeiSaidas = null;
        }
    }

    /** Posição das células da lista de máquinas, 4 por linha; a de índice 7 é o botão da área. */
    private int celulaX(int i) {
        // Cells are 19 pixels apart with a one-pixel inset. Index 7 gives column 3, row 1, at
        // (MAQ_X + 58, MAQ_Y + 26).
        return MAQ_X + (i % 4) * 19 + 1;
    }
    private int celulaY(int i) {
        return MAQ_Y + (i / 4) * 19 + 7;
    }

    /**
     * Draws the background layer in screen coordinates: cavities, empty slot frames and button
     * states. Items and marks are drawn later in desenharFrente, so they sit on top. Hover states
     * here come from mx/my, which render replaces with an off-screen point while the library is
     * open.
     */
    @Override
    protected void desenharPaineis(GuiGraphics g, int mx, int my) {
        int x = leftPos, y = topPos;
        // cavidades: máquinas e opções, padrões, editor
        TemaAstra.cavidade(g, x + 4, y + 18, 84, 66);
        TemaAstra.cavidade(g, x + PAD_X - 4, y + 18, 80, 66);
        TemaAstra.cavidade(g, x + 4, y + 96, 168, 62);

        // células da lista de máquinas
        for (int i = 0; i < CELULAS; i++) TemaAstra.slot(g, x + celulaX(i), y + celulaY(i), TemaAstra.SLOT_NORMAL);
        // botão que liga e desliga a área
        boolean area = menu.opcao(OPCAO_AREA);
        // The area button shows four states from two flags: on or off, and hovered or not.
        boolean cimaArea = dentro(mx, my, x + celulaX(CELULAS), y + celulaY(CELULAS), 16, 16);
        TemaAstra.botao(g, x + celulaX(CELULAS) - 1, y + celulaY(CELULAS) - 1, 18, 18,
                area ? (cimaArea ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (cimaArea ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
        TemaAstra.icone(g, TemaAstra.IC_AREA, x + celulaX(CELULAS) + 4, y + celulaY(CELULAS) + 4);
        // botões das opções
        for (int i = 0; i < 4; i++) {
            int bx = x + OPC_X + i * 20, by = y + OPC_Y;
            boolean ligado = menu.opcao(i);
            boolean cima = dentro(mx, my, bx, by, 16, 16);
            TemaAstra.botao(g, bx - 1, by - 1, 18, 18, ligado ? (cima ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (cima ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
        }

        // padrões: 12 visíveis de 120; o selecionado ganha um contorno
        for (int i = 0; i < PAD_VISIVEIS; i++) {
            // Cells whose index is at or beyond MAX_PADROES stay blank, so the last row can be
            // partial when scrolled to the end.
            int idx = indicePadrao(i);
            int px = x + PAD_X + (i % PAD_COLS) * 19 + 1, py = y + PAD_Y + (i / PAD_COLS) * 19 + 7;
            if (idx >= InterfaceArcanaBlockEntity.MAX_PADROES) continue;
            TemaAstra.slot(g, px, py, TemaAstra.SLOT_NORMAL);
            // The selection outline is a one-pixel ring drawn two pixels outside the 16×16 slot,
            // spanning px - 2 to px + 17.
            if (idx == selecionado) {
                int c = 0xFFFF9A2E;
                g.fill(px - 2, py - 2, px + 18, py - 1, c);
                g.fill(px - 2, py + 17, px + 18, py + 18, c);
                g.fill(px - 2, py - 1, px - 1, py + 17, c);
                g.fill(px + 17, py - 1, px + 18, py + 17, c);
            }
        }
        // barra de rolagem dos padrões
        int linhas = linhasPadroes();
        // The scroll bar appears only past three rows, with a proportional thumb of at least 6
        // pixels. For example, 6 rows give a 57-pixel track and a thumb of max(6, 57·3/6) = 28. At
        // scroll 3 of a possible 3, the thumb sits at (57 - 28)·3/3 = 29.
        if (linhas > PAD_LINHAS) {
            int topo = y + PAD_Y + 6;
            int alt = PAD_LINHAS * 19;
            int tam = Math.max(6, alt * PAD_LINHAS / linhas);
            int pos = (alt - tam) * scrollPadroes / Math.max(1, linhas - PAD_LINHAS);
            g.fill(x + PAD_X + 76, topo, x + PAD_X + 78, topo + alt, 0xFF0B0812);
            g.fill(x + PAD_X + 76, topo + pos, x + PAD_X + 78, topo + pos + tam, 0xFFFF9A2E);
        }
        // botão da biblioteca
        boolean cimaBib = dentro(mx, my, x + BIB_X, y + BIB_Y, 11, 11);
        TemaAstra.botao(g, x + BIB_X, y + BIB_Y, 11, 11, cimaBib ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL);
        TemaAstra.icone(g, TemaAstra.IC_FILTRO, x + BIB_X + 1, y + BIB_Y + 1);
        // tanque de Fogux, acima do editor
        TemaAstra.barra(g, x + 6, y + FOG_Y - 1, 164, 8, menu.fogux(), InterfaceArcanaBlockEntity.MAX_FOGUX, TemaAstra.Barra.FOGUX);

        // núcleo: aro na cor do grau da Obra
        {
            // Grade 0 uses a fixed ring colour. Higher grades take GrauObra.COR with the alpha
            // byte forced to opaque.
            int grau = menu.blockEntity.grau();
            int cx = x + CORACAO_X, cy = y + CORACAO_Y;
            TemaAstra.cavidade(g, cx, cy, 14, 14);
            int aro = grau == 0 ? 0xFF3D2D5C : 0xFF000000 | GrauObra.COR[grau];
            g.fill(cx - 1, cy - 1, cx + 15, cy, aro);
            g.fill(cx - 1, cy + 14, cx + 15, cy + 15, aro);
            g.fill(cx - 1, cy, cx, cy + 14, aro);
            g.fill(cx + 14, cy, cx + 15, cy + 14, aro);
            // Hovering the core only tints its inside.
            if (dentro(mx, my, cx, cy, 14, 14)) g.fill(cx + 1, cy + 1, cx + 13, cy + 13, 0x30FFFFFF);
        }

        // editor: entradas 3×3, saídas e máquina
        for (int i = 0; i < 9; i++) {
            TemaAstra.slot(g, x + ENT_X + (i % 3) * 18 + 1, y + ENT_Y + (i / 3) * 18 + 1, TemaAstra.SLOT_FILTRO);
        }
        for (int i = 0; i < 3; i++) {
            TemaAstra.slot(g, x + SAI_X + 1, y + SAI_Y + i * 18 + 1, TemaAstra.SLOT_FILTRO);
        }
        TemaAstra.slot(g, x + SEL_X, y + SEL_Y, 5);
        // The arrow is full when the editor's pattern is valid and empty otherwise. The pattern is
        // rebuilt from the editor on every frame, both for this arrow and for the save button.
        TemaAstra.seta(g, x + ENT_X + 56, y + ENT_Y + 19, padraoDoEditor().valido() ? 1f : 0f);

        // botão de ajuda do editor
        TemaAstra.botao(g, x + AJUDA_X, y + AJUDA_Y, 12, 12,
                dentro(mx, my, x + AJUDA_X, y + AJUDA_Y, 12, 12) ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL);

        botaoEditor(g, x + BOT_X, y + ENT_Y, Component.translatable("selrivio.interface_arcana.gravar"),
                mx, my, padraoDoEditor().valido(), false);
        // Delete is enabled only when the selected index holds a pattern, so it stays grey on the
        // free cell.
        botaoEditor(g, x + BOT_X, y + ENT_Y + 18, Component.translatable("selrivio.interface_arcana.apagar"),
                mx, my, menu.blockEntity.padrao(selecionado) != null, true);
        botaoEditor(g, x + BOT_X, y + ENT_Y + 36, Component.translatable("selrivio.interface_arcana.limpar"), mx, my, true, false);
    }

    /**
     * Shared drawer for the 54×16 text buttons; a disabled button ignores hover, and perigo picks
     * the danger style. mouseClicked and cliqueBiblioteca test the same sizes separately as hit
     * areas.
     */
    private void botaoEditor(GuiGraphics g, int bx, int by, Component texto, int mx, int my, boolean ativo, boolean perigo) {
        boolean cima = ativo && dentro(mx, my, bx, by, 54, 16);
        int estado = !ativo ? TemaAstra.BOTAO_DESATIVADO : (perigo ? (cima ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO) : (cima ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL));
        TemaAstra.botao(g, bx, by, 54, 16, estado);
        TemaAstra.textoAjustadoCentrado(g, font, texto, bx + 27, by + 4, 48, ativo ? 0xFFF0E8FF : 0xFF6F5F8E, true);
    }

    /**
     * Labels use panel-relative coordinates, unlike the panel drawing, which adds leftPos/topPos.
     */
    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        TemaAstra.texto(g, font, Component.translatable("selrivio.interface_arcana.maquinas"), MAQ_X, MAQ_Y - 2, 0xFF9D8BC0);
        TemaAstra.texto(g, font, Component.translatable("selrivio.interface_arcana.padroes"), PAD_X, PAD_Y - 2, 0xFF9D8BC0);
        g.drawString(font, "?", AJUDA_X + 3, AJUDA_Y + 2, 0xFFFFB54D, false);
    }

    /**
     * Foreground pass: group icons, option icons, the core item, pattern outputs and editor
     * ghosts. Small marks are lifted 300 in depth so they draw over the items just rendered.
     */
    @Override
    protected void desenharFrente(GuiGraphics g, int mx, int my, float parcial) {
        int x = leftPos, y = topPos;
        List<Grupo> gs = grupos();
        // com mais de 7 grupos, a última célula mostra "+N"
        for (int i = 0; i < CELULAS && i < gs.size(); i++) {
            int cx = x + celulaX(i), cy = y + celulaY(i);
            // With 10 groups, cells 0 to 5 show groups 0 to 5, and cell 6 reads "+4", standing for
            // groups 6 to 9.
            if (i == CELULAS - 1 && gs.size() > CELULAS) {
                TemaAstra.textoAjustadoCentrado(g, font,
                        Component.literal("+" + (gs.size() - CELULAS + 1)),
                        cx + 8, cy + 4, 16, 0xFFDCCDF5, true);
            } else {
                Grupo gr = gs.get(i);
                g.renderItem(gr.icone(), cx, cy);
                // The count is the group's total across sides, area and entries, and it is shown
                // only when above one.
                g.renderItemDecorations(font, gr.icone(), cx, cy,
                        gr.total() > 1 ? String.valueOf(gr.total()) : "");
                // "1": máquina usada uma de cada vez
                if (gr.tipo().equals("maquina")
                        && menu.blockEntity.umaDeCadaVez(gr.bloco())) {
                    g.pose().pushPose();
                    g.pose().translate(0f, 0f, 300f);
                    g.drawString(font, "1", cx + 11, cy - 1, 0xFFFF9A2E, true);
                    g.pose().popPose();
                }
                // marca no canto: nenhuma encostada, só na área ou nas entradas
                if (gr.encostadas() == 0 && gr.total() > 0) {
                    // A 3-pixel corner square marks groups with nothing on a side. One colour
                    // means some are in the area; the other means they come only from the entries.
                    g.pose().pushPose();
                    g.pose().translate(0f, 0f, 300f);
                    g.fill(cx, cy, cx + 3, cy + 3, gr.naArea() > 0 ? 0xFFB879FF : 0xFFF070DC);
                    g.pose().popPose();
                }
            }
        }
        // ícones das opções; o combustível mostra o escolhido, se houver
        for (int i = 0; i < 4; i++) {
            // The fuel option shows the block entity's chosen fuel stack when one is set.
            ItemStack icone =
                    i == 1 && !menu.blockEntity.combustivelEscolhido.isEmpty()
                            ? menu.blockEntity.combustivelEscolhido
                            : new ItemStack(ICONES_OPCAO[i]);
            g.renderItem(icone, x + OPC_X + i * 20, y + OPC_Y);
        }

        // velocidade do superaquecimento, junto ao botão de aquecer
        int grau = menu.blockEntity.grau();
        // The speed text appears only when the grade allows superheating and options 0 and 5 are
        // both on.
        if (GrauObra.superaquece(grau) && menu.opcao(0) && menu.opcao(5)) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 300f);
            // Drawn at half scale, so the coordinates are doubled; the text's right edge lands at
            // OPC_X + 17 in normal pixels.
            g.pose().scale(0.5f, 0.5f, 1f);
            String v = GrauObra.velocidade(grau).getString();
            g.drawString(font, v, (x + OPC_X + 17) * 2 - font.width(v), (y + OPC_Y + 12) * 2, 0xFFFFD23C, true);
            g.pose().popPose();
        }

        // o item do núcleo, reduzido para caber no aro
        if (!menu.blockEntity.coracao.isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(x + CORACAO_X + 1, y + CORACAO_Y + 1, 0);
            // At scale 0.75 a 16-pixel item becomes 12 pixels, which fits inside the 14-pixel
            // cavity at a one-pixel offset.
            g.pose().scale(0.75f, 0.75f, 1f);
            g.renderItem(menu.blockEntity.coracao, 0, 0);
            g.pose().popPose();
        }

        // padrões visíveis: saída principal, marca de receita fixa e aviso de falta de máquina
        for (int i = 0; i < PAD_VISIVEIS; i++) {
            int px = x + PAD_X + (i % PAD_COLS) * 19 + 1, py = y + PAD_Y + (i / PAD_COLS) * 19 + 7;
            // Cells for which padrao returns null draw nothing.
            PadraoProcessamento p = menu.blockEntity.padrao(indicePadrao(i));
            if (p == null) continue;
            g.renderItem(p.saidaPrincipal(), px, py);
            g.renderItemDecorations(font, p.saidaPrincipal(), px, py);
            if (p.fixaReceita()) {
                g.pose().pushPose();
                g.pose().translate(0f, 0f, 300f);
                TemaAstra.icone(g, TemaAstra.IC_CADEADO, px + 9, py - 2);
                g.pose().popPose();
            }
            // The red mark relies on temMaquinaPara, which reads the cached groups, so it can lag
            // behind the world by up to 20 ticks.
            if (!temMaquinaPara(p)) {
                g.pose().pushPose();
                g.pose().translate(0f, 0f, 300f);
                g.drawString(font, "!", px + 1, py - 1, 0xFFFF5A5A, true);
                g.pose().popPose();
            }
        }
        // editor: entradas, saídas e máquina
        for (int i = 0; i < 9; i++) {
            desenharFantasma(g, entradas[i], x + ENT_X + (i % 3) * 18 + 1, y + ENT_Y + (i / 3) * 18 + 1, mx, my, alternativas[i]);
        }
        for (int i = 0; i < 3; i++) {
            desenharFantasma(g, saidas[i], x + SAI_X + 1, y + SAI_Y + i * 18 + 1, mx, my, List.of());
        }
        // A gear icon is drawn when no machine is chosen, which means any machine.
        ItemStack maq = iconeMaquinaEditor();
        if (!maq.isEmpty()) {
            g.renderItem(maq, x + SEL_X, y + SEL_Y);
        } else {
            TemaAstra.icone(g, TemaAstra.IC_ENGRENAGEM, x + SEL_X + 4, y + SEL_Y + 4);
        }
        // receita fixa no editor
        if (tipoEditor != 0) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 300f);
            TemaAstra.icone(g, TemaAstra.IC_CADEADO, x + SEL_X + 9, y + SEL_Y - 2);
            g.pose().popPose();
        }
        // ícone piscando enquanto o JEI está sendo lido
        if (JEICompat.estadoAprendizado() != null
                && (System.currentTimeMillis() / 400) % 2 == 0) {
            // Blinks with an 800 ms period, 400 on and 400 off, while JEICompat reports a reading
            // state.
            TemaAstra.icone(g, TemaAstra.IC_LIVRO, x + imageWidth - 16, y + 5);
        }
        // destaca o slot da máquina sob o mouse
        if (dentro(mx, my, x + SEL_X, y + SEL_Y, 16, 16)) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 300f);
            g.fill(x + SEL_X, y + SEL_Y, x + SEL_X + 16, y + SEL_Y + 16, 0x50C8A8FF);
            g.pose().popPose();
        }
    }

    /**
     * Tooltips are tested in a fixed order; the first hovered target shows its tooltip and the
     * method returns. The fixed-recipe machine tooltip is checked before the general machine-slot
     * tooltip, so tipoEditor alone decides which of the two appears.
     */
    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        int x = leftPos, y = topPos;
        // o núcleo e o grau da Obra
        if (dentro(mx, my, x + CORACAO_X, y + CORACAO_Y, 14, 14)) {
            int grau = menu.blockEntity.grau();
            List<Component> t = new ArrayList<>();
            t.add(Component.translatable("selrivio.interface_arcana.coracao").append(": ")
                    .append(GrauObra.nome(grau)));
            GrauObra.descrever(grau, t);
            if (grau < 4) {
                t.add(Component.translatable("selrivio.interface_arcana.coracao.proximo",
                        GrauObra.nome(grau + 1)).withStyle(ChatFormatting.DARK_PURPLE));
                List<Component> prox = new ArrayList<>();
                GrauObra.descrever(grau + 1, prox);
                for (Component c : prox) t.add(Component.literal("  ").append(c).withStyle(ChatFormatting.DARK_GRAY));
            }
            // Font.split wraps the hint to 200 pixels. Each line's code points are copied into a
            // plain string, so the line can be restyled as a new literal; any styling in the
            // translation is lost.
            for (var linha : font.split(Component.translatable(
                    "selrivio.interface_arcana.coracao.dica"), 200)) {
                StringBuilder sb = new StringBuilder();
                linha.accept((i, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.GRAY));
            }
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // a lista de máquinas agrupadas
        List<Grupo> gs = grupos();
        for (int i = 0; i < CELULAS; i++) {
            if (!dentro(mx, my, x + celulaX(i), y + celulaY(i), 16, 16)) continue;
            List<Component> t = new ArrayList<>();
            // When the list is empty, only cell 0 explains that there are no machines; the other
            // empty cells show nothing.
            if (gs.isEmpty() && i == 0) {
                t.add(Component.translatable("selrivio.interface_arcana.sem_maquinas")
                        .withStyle(ChatFormatting.GRAY));
            } else if (i == CELULAS - 1 && gs.size() > CELULAS) {
                t.add(Component.translatable("selrivio.interface_arcana.mais",
                        gs.size() - CELULAS + 1).withStyle(ChatFormatting.LIGHT_PURPLE));
                // The overflow cell lists every group from index 6 onward, each with its total.
                for (int k = CELULAS - 1; k < gs.size(); k++) {
                    t.add(Component.literal(" - " + gs.get(k).total() + "x ")
                            .append(gs.get(k).icone().getHoverName())
                            .withStyle(ChatFormatting.GRAY));
                }
            } else if (i < gs.size()) {
                Grupo gr = gs.get(i);
                t.add(gr.icone().getHoverName().copy().withStyle(ChatFormatting.AQUA));
                t.add(Component.translatable("selrivio.interface_arcana.tipo." + gr.tipo())
                        .withStyle(ChatFormatting.GRAY));
                if (gr.encostadas() > 0) {
                    t.add(Component.translatable("selrivio.interface_arcana.grupo.encostadas",
                            gr.encostadas(), gr.faces()).withStyle(ChatFormatting.GRAY));
                }
                if (gr.naArea() > 0) {
                    t.add(Component.translatable("selrivio.interface_arcana.grupo.area",
                            gr.naArea()).withStyle(ChatFormatting.LIGHT_PURPLE));
                }
                if (gr.nasEntradas() > 0) {
                    t.add(Component.translatable("selrivio.interface_arcana.grupo.entradas",
                            gr.nasEntradas()).withStyle(ChatFormatting.DARK_PURPLE));
                }
                // quantas receitas o JEI ensinou para esta família de máquinas
                if (gr.tipo().equals("maquina")) {
                    // Generic machines also show how many JEI recipes are learned for their
                    // family. When there are none, one of two hints appears, depending on whether
                    // JEI is loaded.
                    int n = ReceitasAprendidas.quantasDaFamiliaNoCliente(gr.bloco());
                    if (n > 0) {
                        t.add(Component.translatable("selrivio.interface_arcana.grupo.jei",
                                n).withStyle(ChatFormatting.GOLD));
                    } else {
                        t.add(Component.translatable(JEICompat.isJeiLoaded()
                                        ? "selrivio.interface_arcana.grupo.sem_jei"
                                        : "selrivio.interface_arcana.grupo.sem_jei_instalado")
                                .withStyle(ChatFormatting.DARK_GRAY));
                    }
                    // The one-at-a-time state of this block comes from the block entity and is
                    // shown in gold when on.
                    boolean umaVez = menu.blockEntity.umaDeCadaVez(gr.bloco());
                    t.add(Component.translatable(umaVez
                            ? "selrivio.interface_arcana.uma_vez.sim"
                            : "selrivio.interface_arcana.uma_vez.nao")
                            .withStyle(umaVez ? ChatFormatting.GOLD : ChatFormatting.GRAY));
                    for (var linha : font.split(Component.translatable(
                            "selrivio.interface_arcana.uma_vez.dica"), 200)) {
                        StringBuilder sb = new StringBuilder();
                        linha.accept((ci, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                        t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.DARK_GRAY));
                    }
                }
            } else continue;
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // o botão da área
        if (dentro(mx, my, x + celulaX(CELULAS), y + celulaY(CELULAS), 16, 16)) {
            // Sums the area counts over all groups for the found-in-area line, which is only added
            // while the area is on.
            int naArea = 0;
            for (Grupo gr : gs) naArea += gr.naArea();
            List<Component> t = new ArrayList<>();
            int lado = GrauObra.lado(menu.blockEntity.grau());
            t.add(Component.translatable("selrivio.interface_arcana.area", lado)
                    .append(": ")
                    .append(Component.translatable(menu.opcao(OPCAO_AREA)
                            ? "selrivio.comum.ligado" : "selrivio.comum.desligado")));
            for (var linha : font.split(Component.translatable(
                    "selrivio.interface_arcana.area.dica", menu.blockEntity.raioArea()), 200)) {
                StringBuilder sb = new StringBuilder();
                linha.accept((i, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.GRAY));
            }
            if (menu.opcao(OPCAO_AREA)) {
                t.add(Component.translatable("selrivio.interface_arcana.area.achadas",
                        naArea).withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            int entradasArcanas = menu.blockEntity.entradasArcanas.size();
            t.add(Component.translatable(entradasArcanas > 0
                            ? "selrivio.interface_arcana.entradas"
                            : "selrivio.interface_arcana.entradas.nenhum",
                    entradasArcanas,
                    menu.blockEntity.maxEntradas())
                    .withStyle(ChatFormatting.DARK_PURPLE));
            // Entries beyond maxEntradas are reported in red as a count; for example, 7 entries
            // with a maximum of 5 show 2.
            if (entradasArcanas > menu.blockEntity.maxEntradas()) {
                t.add(Component.translatable(
                                "selrivio.interface_arcana.entradas.paradas",
                                entradasArcanas - menu.blockEntity.maxEntradas())
                        .withStyle(ChatFormatting.RED));
            }
            // Below grade 4, a hint line about the area and the grades is added.
            if (menu.blockEntity.grau() < 4) {
                t.add(Component.translatable("selrivio.interface_arcana.area.grau")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // as opções; o combustível também mostra o escolhido
        for (int i = 0; i < 4; i++) {
            // Option tooltips give the name with its on/off state, then the hint. Option 0 adds
            // its superheating state, or a line saying the grade has none. Option 1 adds the
            // chosen or automatic fuel and how to pick one.
            if (!dentro(mx, my, x + OPC_X + i * 20, y + OPC_Y, 16, 16)) continue;
            List<Component> t = new ArrayList<>();
            t.add(Component.translatable("selrivio.interface_arcana.opcao." + NOMES_OPCAO[i]).append(": ")
                    .append(Component.translatable(menu.opcao(i)
                            ? "selrivio.comum.ligado" : "selrivio.comum.desligado")));
            t.add(Component.translatable("selrivio.interface_arcana.opcao." + NOMES_OPCAO[i] + ".dica")
                    .withStyle(ChatFormatting.GRAY));
            int grau = menu.blockEntity.grau();
            if (i == 0 && GrauObra.superaquece(grau)) {
                // Superheating counts as on only when options 0 and 5 are both on, the same test
                // desenharFrente uses for the speed text.
                boolean sup = menu.opcao(0) && menu.opcao(5);
                t.add(Component.translatable("selrivio.interface_arcana.superaquecer",
                        GrauObra.velocidade(grau)).append(": ")
                        .append(Component.translatable(sup
                                ? "selrivio.comum.ligado" : "selrivio.comum.desligado"))
                        .withStyle(sup ? ChatFormatting.GOLD : ChatFormatting.GRAY));
                t.add(Component.translatable("selrivio.interface_arcana.superaquecer.dica")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else if (i == 0) {
                t.add(Component.translatable("selrivio.interface_arcana.superaquecer.sem_grau")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            if (i == 1) {
                ItemStack esc = menu.blockEntity.combustivelEscolhido;
                t.add(esc.isEmpty()
                        ? Component.translatable("selrivio.interface_arcana.combustivel.automatico")
                                .withStyle(ChatFormatting.AQUA)
                        : Component.translatable("selrivio.interface_arcana.combustivel.escolhido", esc.getHoverName())
                                .withStyle(ChatFormatting.GOLD));
                for (var linha : font.split(Component.translatable(
                        "selrivio.interface_arcana.combustivel.como"), 200)) {
                    StringBuilder sb = new StringBuilder();
                    linha.accept((ci, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                    t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // o botão da biblioteca
        if (dentro(mx, my, x + BIB_X, y + BIB_Y, 11, 11)) {
            // The count comes from quantosPadroes, so positions without a pattern are not counted.
            TemaAstra.dica(g, font, List.of(
                    Component.translatable("selrivio.interface_arcana.biblioteca")
                            .withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.interface_arcana.biblioteca.contagem",
                                    quantosPadroes(), InterfaceArcanaBlockEntity.MAX_PADROES)
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("selrivio.interface_arcana.biblioteca.dica")
                            .withStyle(ChatFormatting.DARK_GRAY)), mx, my);
            return;
        }
        // os padrões visíveis
        for (int i = 0; i < PAD_VISIVEIS; i++) {
            int px = x + PAD_X + (i % PAD_COLS) * 19 + 1, py = y + PAD_Y + (i / PAD_COLS) * 19 + 7;
            int idx = indicePadrao(i);
            // Hovering any cell below MAX_PADROES shows a tooltip, including empty cells, which
            // read as an empty pattern.
            if (idx >= InterfaceArcanaBlockEntity.MAX_PADROES) continue;
            if (dentro(mx, my, px, py, 16, 16)) {
                TemaAstra.dica(g, font, dicaPadrao(idx), mx, my);
                return;
            }
        }
        // o tanque de Fogux
        if (dentro(mx, my, x + 6, y + FOG_Y - 1, 164, 8)) {
            TemaAstra.dica(g, font, List.of(
                    TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, menu.fogux(), InterfaceArcanaBlockEntity.MAX_FOGUX),
                    Component.translatable("selrivio.interface_arcana.fogux.dica")
                            .withStyle(ChatFormatting.GRAY)), mx, my);
            return;
        }
        // máquina do editor com receita fixa
        if (dentro(mx, my, x + SEL_X, y + SEL_Y, 16, 16) && tipoEditor != 0) {
            // The first output cell names the result in the hint, with "?" when that cell is
            // empty.
            List<Component> t = new ArrayList<>();
            t.add(Component.translatable("selrivio.interface_arcana.padrao_fixa",
                    iconeMaquinaEditor().getHoverName()).withStyle(ChatFormatting.GOLD));
            ItemStack saida = saidas[0];
            for (var linha : font.split(Component.translatable(
                    "selrivio.interface_arcana.padrao_fixa_dica",
                    saida.isEmpty() ? Component.literal("?") : saida.getHoverName()), 200)) {
                StringBuilder sb = new StringBuilder();
                linha.accept((ci, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.GRAY));
            }
            t.add(Component.translatable("selrivio.interface_arcana.padrao_fixa_editar")
                    .withStyle(ChatFormatting.DARK_GRAY));
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // o estado da leitura do JEI
        if (dentro(mx, my, x + imageWidth - 16, y + 5, 10, 10)
                && JEICompat.estadoAprendizado() != null) {
            TemaAstra.dica(g, font, List.of(
                    JEICompat.estadoAprendizado().copy().withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.interface_arcana.aprendendo_dica")
                            .withStyle(ChatFormatting.GRAY)), mx, my);
            return;
        }
        // a máquina do editor
        if (dentro(mx, my, x + SEL_X, y + SEL_Y, 16, 16)) {
            // An empty machine stack reads as any machine.
            ItemStack maq = iconeMaquinaEditor();
            List<Component> t = new ArrayList<>();
            t.add(Component.translatable("selrivio.interface_arcana.maquina_padrao")
                    .withStyle(ChatFormatting.AQUA));
            t.add(maq.isEmpty()
                    ? Component.translatable("selrivio.interface_arcana.maquina_padrao.qualquer")
                            .withStyle(ChatFormatting.GRAY)
                    : maq.getHoverName().copy().withStyle(ChatFormatting.WHITE));
            for (var linha : font.split(Component.translatable(
                    "selrivio.interface_arcana.maquina_padrao.dica"), 200)) {
                StringBuilder sb = new StringBuilder();
                linha.accept((i, estilo, cp) -> { sb.appendCodePoint(cp); return true; });
                t.add(Component.literal(sb.toString()).withStyle(ChatFormatting.DARK_GRAY));
            }
            TemaAstra.dica(g, font, t, mx, my);
            return;
        }
        // a ajuda do editor
        if (dentro(mx, my, x + AJUDA_X, y + AJUDA_Y, 12, 12)) {
            // The help text uses the plain vanilla tooltip, wrapped to 190 pixels.
            g.renderTooltip(font, font.split(Component.translatable(
                    "selrivio.interface_arcana.dica_editor"), 190), mx, my);
            return;
        }
        // fantasmas preenchidos
        for (int i = 0; i < 9; i++) {
            // Ghost tooltips come last and stop at the first filled, hovered cell; empty cells
            // fall through.
            if (dicaFantasma(g, entradas[i], x + ENT_X + (i % 3) * 18 + 1, y + ENT_Y + (i / 3) * 18 + 1, mx, my, alternativas[i])) return;
        }
        for (int i = 0; i < 3; i++) {
            if (dicaFantasma(g, saidas[i], x + SAI_X + 1, y + SAI_Y + i * 18 + 1, mx, my, List.of())) return;
        }
    }

    /**
     * Draws a ghost stack with its count, plus a "*" above it when it has alternatives. The hover
     * tint is drawn even over empty cells.
     */
    private void desenharFantasma(GuiGraphics g, ItemStack s, int px, int py, int mx, int my, List<Item> alt) {
        if (!s.isEmpty()) {
            g.renderItem(s, px, py);
            g.renderItemDecorations(font, s, px, py);
            // "*": o slot aceita itens alternativos
            if (!alt.isEmpty()) {
                g.pose().pushPose();
                g.pose().translate(0f, 0f, 300f);
                g.drawString(font, "*", px + 12, py - 1, 0xFFB879FF, true);
                g.pose().popPose();
            }
        }
        if (dentro(mx, my, px, py, 16, 16)) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 300f);
            g.fill(px, py, px + 16, py + 16, 0x50C8A8FF);
            g.pose().popPose();
        }
    }

    /**
     * Returns whether it showed a tooltip, which lets the caller stop looking. The item's normal
     * tooltip gets one more line with the number of alternatives.
     */
    private boolean dicaFantasma(GuiGraphics g, ItemStack s, int px, int py, int mx, int my, List<Item> alt) {
        if (s.isEmpty() || !dentro(mx, my, px, py, 16, 16)) return false;
        List<Component> t = new ArrayList<>(getTooltipFromContainerItem(s));
        if (!alt.isEmpty()) {
            t.add(Component.translatable("selrivio.interface_arcana.alternativas", alt.size())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        TemaAstra.dica(g, font, t, mx, my);
        return true;
    }

    /**
     * Thin alias for TemaAstra.dentro that takes double mouse coordinates.
     */
    private static boolean dentro(double mx, double my, int x, int y, int w, int h) { return TemaAstra.dentro(mx, my, x, y, w, h); }

    /**
     * Clicks are handled in a fixed order and stop at the first area hit. Most areas return true
     * even when they do nothing, so such a click never reaches the slots below. Server-bound
     * changes go out as InterfaceAcaoPacket with an action code: 0 for an option, 1 to save, 2 to
     * delete, 3 for fuel and 4 for a machine block.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int botao) {
        int x = leftPos, y = topPos;
        BlockPos pos = menu.blockEntity.getBlockPos();
        // a biblioteca fica por cima de tudo
        if (bibliotecaAberta) return cliqueBiblioteca(mx, my, botao);
        // abre a biblioteca de padrões
        if (dentro(mx, my, x + BIB_X, y + BIB_Y, 11, 11)) {
            abrirBiblioteca();
            clique();
            return true;
        }
        // núcleo: põe uma Matéria de Obra segurada ou, de mão vazia, retira a atual
        if (dentro(mx, my, x + CORACAO_X, y + CORACAO_Y, 14, 14)) {
            // Acts only when the hand is empty and the core holds an item, or when the hand holds
            // a MateriaObraItem. Other clicks on the core are swallowed without sending anything.
            ItemStack naMao = menu.getCarried();
            if (naMao.isEmpty()
                    ? !menu.blockEntity.coracao.isEmpty()
                    : naMao.getItem() instanceof MateriaObraItem) {
                // The core exchange goes through menu button 0, not through an
                // InterfaceAcaoPacket.
                botaoDoMenu(0);
                clique();
            }
            return true;
        }
        // clique direito numa máquina da lista envia o bloco ao servidor
        if (botao == 1) {
            // A right-click only counts on a cell showing a generic-machine group; the "+N"
            // overflow cell and furnace or stonecutter groups fall through.
            List<Grupo> gs = grupos();
            for (int i = 0; i < CELULAS && i < gs.size(); i++) {
                if (i == CELULAS - 1 && gs.size() > CELULAS) continue;
                if (!dentro(mx, my, x + celulaX(i), y + celulaY(i), 16, 16)) continue;
                if (!gs.get(i).tipo().equals("maquina")) continue;
                CompoundTag d = new CompoundTag();
                d.putString("Bloco",
                        BuiltInRegistries.BLOCK
                                .getKey(gs.get(i).bloco()).toString());
                ModMessages.sendToServer(new InterfaceAcaoPacket(pos, 4, 0, d));
                clique();
                return true;
            }
        }
        // botão da área: liga e desliga
        if (dentro(mx, my, x + celulaX(CELULAS), y + celulaY(CELULAS), 16, 16)) {
            // Only sends the request; the drawn state comes from menu.opcao. Resetting gruposEm
            // makes the next grupos() call recount.
            ModMessages.sendToServer(new InterfaceAcaoPacket(pos, 0, OPCAO_AREA, null));
            // força recalcular os grupos
            gruposEm = -100;
            clique();
            return true;
        }
        // opções
        for (int i = 0; i < 4; i++) {
            if (dentro(mx, my, x + OPC_X + i * 20, y + OPC_Y, 16, 16)) {
                // On the fuel button, a right-click clears the choice and a left-click with an
                // item chooses it. A left-click with an empty hand toggles the option like the
                // others.
                ItemStack naMao = menu.getCarried();
                if (i == 1 && (botao == 1 || !naMao.isEmpty())) {
                    // combustível: item na mão escolhe, clique direito volta ao automático
                    escolherCombustivel(botao == 1 ? ItemStack.EMPTY : naMao);
                } else {
                    ModMessages.sendToServer(new InterfaceAcaoPacket(pos, 0, i, null));
                }
                clique();
                return true;
            }
        }
        // padrões: seleciona e carrega no editor
        for (int i = 0; i < PAD_VISIVEIS; i++) {
            if (dentro(mx, my, x + PAD_X + (i % PAD_COLS) * 19 + 1, y + PAD_Y + (i / PAD_COLS) * 19 + 7, 16, 16)) {
                // A click below the list end selects the free cell, because the index is capped at
                // the list size. Cells past MAX_PADROES swallow the click.
                int idx = indicePadrao(i);
                if (idx >= InterfaceArcanaBlockEntity.MAX_PADROES) return true;
                selecionarPadrao(Math.min(idx, menu.blockEntity.padroes.size()));
                clique();
                return true;
            }
        }
        // The held stack is read once here and used by the machine slot and the ghost cells below.
        ItemStack mao = menu.getCarried();
        // máquina do editor: item na mão escolhe, clique direito limpa, mão vazia percorre as candidatas
        if (dentro(mx, my, x + SEL_X, y + SEL_Y, 16, 16)) {
            if (tipoEditor != 0) return true; // receita fixa não escolhe máquina
            if (botao == 1) {
                maquinaEditor = null;
            } else if (!mao.isEmpty()) {
                escolherMaquina(mao);
            } else {
                // An empty hand cycles through the nearby candidates: with candidates [A, B], the
                // choice goes none → A → B → none. A chosen machine that is not in the list
                // restarts the cycle at A.
                List<Block> c = candidatasAMaquina();
                Block atual = maquinaEditor == null
                        ? null : BuiltInRegistries.BLOCK.get(maquinaEditor);
                int i = atual == null ? -1 : c.indexOf(atual);
                maquinaEditor = i + 1 < c.size()
                        ? BuiltInRegistries.BLOCK.getKey(c.get(i + 1)) : null;
            }
            clique();
            return true;
        }
        // slots fantasma do editor
        for (int i = 0; i < 9; i++) {
            if (dentro(mx, my, x + ENT_X + (i % 3) * 18 + 1, y + ENT_Y + (i / 3) * 18 + 1, 16, 16)) {
                editadoAMao();
                // Alternatives are cleared when a held item replaces the entry or when the entry
                // becomes empty. A count change made with an empty hand keeps them.
                entradas[i] = cliqueFantasma(entradas[i], mao, botao);
                if (!mao.isEmpty()) alternativas[i] = new ArrayList<>();
                if (entradas[i].isEmpty()) alternativas[i] = new ArrayList<>();
                return true;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (dentro(mx, my, x + SAI_X + 1, y + SAI_Y + i * 18 + 1, 16, 16)) {
                editadoAMao();
                saidas[i] = cliqueFantasma(saidas[i], mao, botao);
                return true;
            }
        }
        // botões
        if (dentro(mx, my, x + BOT_X, y + ENT_Y, 54, 16)) {
            // Saves into the selected index, which may be the free cell. The pattern is serialized
            // with the client level's registry access, and nothing is sent when it is invalid.
            PadraoProcessamento p = padraoDoEditor();
            if (p.valido() && minecraft != null && minecraft.level != null) {
                ModMessages.sendToServer(new InterfaceAcaoPacket(pos, 1, selecionado,
                        p.salvar(minecraft.level.registryAccess())));
                clique();
            }
            return true;
        }
        if (dentro(mx, my, x + BOT_X, y + ENT_Y + 18, 54, 16)) {
            // Delete also clears the editor at once, without waiting for the version change.
            if (menu.blockEntity.padrao(selecionado) != null) {
                ModMessages.sendToServer(new InterfaceAcaoPacket(pos, 2, selecionado, null));
                limparEditor();
                clique();
            }
            return true;
        }
        if (dentro(mx, my, x + BOT_X, y + ENT_Y + 36, 54, 16)) {
            // Clear is local only: nothing is sent, and the stored pattern is unchanged.
            limparEditor();
            clique();
            return true;
        }
        return super.mouseClicked(mx, my, botao);
    }

    /** Envia o combustível escolhido ao servidor; vazio volta ao automático. */
    private void escolherCombustivel(ItemStack s) {
        // Needs the client level for registry access; without a level nothing is sent.
        if (minecraft == null || minecraft.level == null) return;
        // só aceita itens que queimam
        if (!s.isEmpty() && s.getBurnTime(RecipeType.SMELTING) <= 0) return;
        CompoundTag d = new CompoundTag();
        // The chosen stack is saved with a count of 1.
        if (!s.isEmpty()) d.put("Item", s.copyWithCount(1).save(minecraft.level.registryAccess()));
        ModMessages.sendToServer(new InterfaceAcaoPacket(menu.blockEntity.getBlockPos(), 3, 0, d));
    }

    /**
     * With an item held, the cell takes a copy: the full count on a left click, one on a right
     * click. With an empty hand, shift clears the cell, a left click adds one and a right click
     * removes one, clearing at zero and capping at 4096. For example, a cell of 1 that is
     * right-clicked goes to 0 and becomes empty.
     */
    private static ItemStack cliqueFantasma(ItemStack atual, ItemStack mao, int botao) {
        if (!mao.isEmpty()) return mao.copyWithCount(botao == 1 ? 1 : mao.getCount());
        if (atual.isEmpty()) return ItemStack.EMPTY;
        if (hasShiftDown()) return ItemStack.EMPTY;
        int n = atual.getCount() + (botao == 1 ? -1 : 1);
        return n <= 0 ? ItemStack.EMPTY : atual.copyWithCount(Math.min(n, 4096));
    }

    /**
     * While the library is open, every scroll goes to it. Over the pattern area the grid moves one
     * row per notch, upward for a positive scrollY. Over a filled ghost cell the count changes by
     * 1, or by 10 with shift, clamped to 1..4096; for example, 3 with shift and scroll down
     * becomes 1.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (bibliotecaAberta) {
            scrollBiblioteca = Math.max(0, scrollBiblioteca - (int) Math.signum(scrollY));
            return true;
        }
        int x = leftPos, y = topPos;
        // sobre os padrões rola a grade; sobre o editor muda as quantidades
        if (dentro(mx, my, x + PAD_X - 4, y + PAD_Y + 2, 84, 63)) {
            // Clamped to 0..rows - 3, so the grid cannot scroll past the last full view.
            scrollPadroes = Math.max(0, Math.min(linhasPadroes() - PAD_LINHAS, scrollPadroes - (int) Math.signum(scrollY)));
            return true;
        }
        // A scrollY that is not positive counts as a downward step.
        int passo = (hasShiftDown() ? 10 : 1) * (scrollY > 0 ? 1 : -1);
        for (int i = 0; i < 9; i++) {
            if (dentro(mx, my, x + ENT_X + (i % 3) * 18 + 1, y + ENT_Y + (i / 3) * 18 + 1, 16, 16) && !entradas[i].isEmpty()) {
                editadoAMao();
                entradas[i] = entradas[i].copyWithCount(Math.max(1, Math.min(4096, entradas[i].getCount() + passo)));
                return true;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (dentro(mx, my, x + SAI_X + 1, y + SAI_Y + i * 18 + 1, 16, 16) && !saidas[i].isEmpty()) {
                editadoAMao();
                saidas[i] = saidas[i].copyWithCount(Math.max(1, Math.min(4096, saidas[i].getCount() + passo)));
                return true;
            }
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    /** O padrão mostrado na i-ésima célula da grade. */
    private int indicePadrao(int i) {
        // At scroll 2, cell 5 shows pattern 2·4 + 5 = 13.
        return scrollPadroes * PAD_COLS + i;
    }

    /** Quantos padrões estão gravados de fato. */
    private int quantosPadroes() {
        // The list may contain indices where padrao returns null, so its size can exceed this
        // count.
        int n = 0;
        for (int i = 0; i < menu.blockEntity.padroes.size(); i++) {
            if (menu.blockEntity.padrao(i) != null) n++;
        }
        return n;
    }

    /** Quantas linhas a grade precisa (+1 célula livre para um padrão novo). */
    private int linhasPadroes() {
        // Adds one slot for the free cell, capped at MAX_PADROES, and never gives fewer than 3
        // rows. For example, 13 patterns give 14 slots and (14 + 3) / 4 = 4 rows.
        int slots = Math.min(InterfaceArcanaBlockEntity.MAX_PADROES, menu.blockEntity.padroes.size() + 1);
        return Math.max(PAD_LINHAS, (slots + PAD_COLS - 1) / PAD_COLS);
    }

    /** Traz a linha do padrão selecionado para a vista. */
    private void mostrarSelecionado() {
        // Selecting 17 at scroll 0 puts it in row 4, past the visible rows 0 to 2, so scroll
        // becomes 4 - 3 + 1 = 2.
        int linha = selecionado / PAD_COLS;
        if (linha < scrollPadroes) scrollPadroes = linha;
        if (linha >= scrollPadroes + PAD_LINHAS) scrollPadroes = linha - PAD_LINHAS + 1;
        scrollPadroes = Math.max(0, Math.min(scrollPadroes, linhasPadroes() - PAD_LINHAS));
    }

    private void selecionarPadrao(int idx) {
        // Clamps to 0..min(list size, 119), loads that pattern into the editor, replacing unsaved
        // changes, and scrolls the cell into view.
        selecionado = Math.max(0, Math.min(idx, Math.min(menu.blockEntity.padroes.size(), 119)));
        carregarNoEditor(selecionado);
        mostrarSelecionado();
    }

    /**
     * Tooltip for pattern idx, numbered from 1. A missing pattern gets a single line saying it is
     * empty. Otherwise it lists each entry's example count and name, the main output, the fixed or
     * chosen machine, and a red line when temMaquinaPara fails.
     */
    private List<Component> dicaPadrao(int idx) {
        PadraoProcessamento p = menu.blockEntity.padrao(idx);
        List<Component> t = new ArrayList<>();
        t.add(Component.translatable("selrivio.interface_arcana.padrao_n", idx + 1)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (p == null) {
            t.add(Component.translatable("selrivio.interface_arcana.padrao_vazio")
                    .withStyle(ChatFormatting.GRAY));
            return t;
        }
        for (PadraoProcessamento.Entrada e : p.entradas) {
            t.add(Component.literal(" - " + e.exemplo().getCount() + "x ").append(e.exemplo().getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        }
        t.add(Component.literal(" → " + p.saidaPrincipal().getCount() + "x ").append(p.saidaPrincipal().getHoverName())
                .withStyle(ChatFormatting.GREEN));
        if (p.fixaReceita()) {
            t.add(Component.translatable("selrivio.interface_arcana.padrao_fixa",
                            menu.blockEntity.iconeDoPadrao(p).getHoverName())
                    .withStyle(ChatFormatting.GOLD));
            t.add(Component.translatable("selrivio.interface_arcana.padrao_fixa_dica",
                            p.saidaPrincipal().getHoverName())
                    .withStyle(ChatFormatting.GRAY));
        } else {
            ItemStack maq = p.iconeMaquina();
            t.add(Component.translatable("selrivio.interface_arcana.padrao_maquina",
                    maq.isEmpty()
                            ? Component.translatable("selrivio.interface_arcana.maquina_padrao.qualquer")
                            : maq.getHoverName()).withStyle(ChatFormatting.AQUA));
        }
        if (!temMaquinaPara(p)) {
            t.add(Component.translatable("selrivio.interface_arcana.padrao_sem_maquina")
                    .withStyle(ChatFormatting.RED));
        }
        return t;
    }

    /** Padrões gravados que batem com a pesquisa (resultado, máquina ou
     *  qualquer entrada); sem pesquisa, todos. */
    private List<Integer> padroesFiltrados() {
        // The query is trimmed and normalized by NomesPesquisa. The result holds indices into the
        // pattern list, not positions in the grid.
        String q = NomesPesquisa.normalizar(
                pesquisaPadroes == null ? "" : pesquisaPadroes.getValue().trim());
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < menu.blockEntity.padroes.size(); i++) {
            PadraoProcessamento p = menu.blockEntity.padrao(i);
            if (p == null) continue;
            // A pattern matches on its main output, its machine icon, or the example of any entry;
            // alternatives are not searched.
            if (q.isEmpty() || NomesPesquisa.corresponde(p.saidaPrincipal(), q)
                    || NomesPesquisa.corresponde(menu.blockEntity.iconeDoPadrao(p), q)) {
                l.add(i);
                continue;
            }
            for (PadraoProcessamento.Entrada e : p.entradas) {
                if (NomesPesquisa.corresponde(e.exemplo(), q)) {
                    l.add(i);
                    break;
                }
            }
        }
        return l;
    }

    /**
     * The overlay is centred on the whole window width and height, not on the panel.
     */
    private int bibX() {
        return (width - BIB_L) / 2;
    }

    private int bibY() {
        return (height - BIB_A) / 2;
    }

    /**
     * Opening resets the scroll and the search text and focuses the field, so typing goes to the
     * search straight away.
     */
    private void abrirBiblioteca() {
        bibliotecaAberta = true;
        scrollBiblioteca = 0;
        pesquisaPadroes.setValue("");
        pesquisaPadroes.setFocused(true);
    }

    /**
     * Closing only hides the overlay and drops focus; the search text is kept until the next
     * opening clears it.
     */
    private void fecharBiblioteca() {
        bibliotecaAberta = false;
        pesquisaPadroes.setFocused(false);
    }

    /**
     * With the library open, the screen behind is still drawn, but with the mouse at (-1000,
     * -1000) so none of its hover states or tooltips fire. The overlay is then drawn on top.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // com a biblioteca aberta, a tela de trás não reage ao mouse
        if (!bibliotecaAberta) {
            super.render(g, mx, my, pt);
            return;
        }
        super.render(g, -1000, -1000, pt);
        desenharBiblioteca(g, mx, my);
    }

    private void desenharBiblioteca(GuiGraphics g, int mx, int my) {
        g.pose().pushPose();
        // Lifted to depth 500 so the dimming and the overlay cover items rendered by the screen
        // behind.
        g.pose().translate(0f, 0f, 500f);
        g.fill(0, 0, width, height, 0xB0000000);
        int bx = bibX(), by = bibY();
        TemaAstra.painel(g, bx, by, BIB_L, BIB_A);
        TemaAstra.titulo(g, font, Component.translatable("selrivio.interface_arcana.biblioteca"),
                bx + 8, by + 6);
        Component cont = Component.translatable("selrivio.interface_arcana.biblioteca.contagem",
                quantosPadroes(), InterfaceArcanaBlockEntity.MAX_PADROES);
        // contagem alinhada à direita
        g.drawString(font, cont, bx + BIB_L - 8 - font.width(cont), by + 6,
                0xFF9D8BC0, false);
        TemaAstra.filete(g, bx + 6, by + 17, BIB_L - 12);
        TemaAstra.campo(g, bx + 10, by + 20, BIB_L - 20, 13, pesquisaPadroes.isFocused());
        pesquisaPadroes.render(g, mx, my, 0f);
        // The placeholder shows only when the field is empty and unfocused. Since opening focuses
        // the field, it appears only after focus moves away.
        if (pesquisaPadroes.getValue().isEmpty() && !pesquisaPadroes.isFocused()) {
            g.drawString(font, Component.translatable("selrivio.interface_arcana.biblioteca.pesquisar"),
                    bx + 14, by + 23, 0xFF6F5F8E, false);
        }

        List<Integer> lista = padroesFiltrados();
        // Rows needed for the filtered list. The clamp keeps scroll within 0..rows - 7, which is 0
        // when everything fits.
        int linhas = (lista.size() + BIB_COLS - 1) / BIB_COLS;
        scrollBiblioteca = Math.max(0, Math.min(scrollBiblioteca, linhas - BIB_LINHAS));
        int grade = BIB_COLS * 18;
        TemaAstra.cavidade(g, bx + BIB_GRADE_X - 2, by + BIB_GRADE_Y - 2, grade + 4, BIB_LINHAS * 18 + 4);

        List<Component> dica = null;
        // All 70 frames are drawn, but only frames backed by a filtered pattern get an item and
        // marks.
        for (int n = 0; n < BIB_LINHAS * BIB_COLS; n++) {
            int k = scrollBiblioteca * BIB_COLS + n;
            int sx = bx + BIB_GRADE_X + (n % BIB_COLS) * 18, sy = by + BIB_GRADE_Y + (n / BIB_COLS) * 18;
            TemaAstra.slot(g, sx + 1, sy + 1, TemaAstra.SLOT_NORMAL);
            if (k >= lista.size()) continue;
            int idx = lista.get(k);
            PadraoProcessamento p = menu.blockEntity.padrao(idx);
            if (p == null) continue;
            g.renderItem(p.saidaPrincipal(), sx + 1, sy + 1);
            g.renderItemDecorations(font, p.saidaPrincipal(), sx + 1, sy + 1);
            // marcas por cima do item
            g.pose().pushPose();
            // Marks and the selection ring sit at depth 200, above the item.
            g.pose().translate(0f, 0f, 200f);
            if (p.fixaReceita()) TemaAstra.icone(g, TemaAstra.IC_CADEADO, sx + 10, sy - 1);
            if (!temMaquinaPara(p)) g.drawString(font, "!", sx + 2, sy, 0xFFFF5A5A, true);
            if (idx == selecionado) {
                int c = 0xFFFF9A2E;
                g.fill(sx, sy, sx + 18, sy + 1, c);
                g.fill(sx, sy + 17, sx + 18, sy + 18, c);
                g.fill(sx, sy + 1, sx + 1, sy + 17, c);
                g.fill(sx + 17, sy + 1, sx + 18, sy + 17, c);
            }
            g.pose().popPose();
            if (dentro(mx, my, sx + 1, sy + 1, 16, 16)) {
                // The tooltip is collected here and drawn after the buttons, so it sits on top of
                // them.
                dica = dicaPadrao(idx);
                dica.add(Component.translatable("selrivio.interface_arcana.biblioteca.clique")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
        }
        if (lista.isEmpty()) {
            // Tells a library with no patterns at all apart from a search with no match.
            Component vazio = Component.translatable(quantosPadroes() == 0
                    ? "selrivio.interface_arcana.biblioteca.vazia"
                    : "selrivio.interface_arcana.biblioteca.nada");
            TemaAstra.textoAjustadoCentrado(g, font, vazio, bx + BIB_L / 2, by + BIB_GRADE_Y + 63 - 4, 170,
                    0xFF6F5F8E, false);
        }
        if (linhas > BIB_LINHAS) {
            int alt = BIB_LINHAS * 18;
            int tam = Math.max(6, alt * BIB_LINHAS / linhas);
            int pos = (alt - tam) * scrollBiblioteca / Math.max(1, linhas - BIB_LINHAS);
            int bxr = bx + BIB_GRADE_X + grade + 3;
            g.fill(bxr, by + BIB_GRADE_Y, bxr + 2, by + BIB_GRADE_Y + alt, 0xFF0B0812);
            g.fill(bxr, by + BIB_GRADE_Y + pos, bxr + 2, by + BIB_GRADE_Y + pos + tam, 0xFFFF9A2E);
        }

        // New is enabled while the list size is below MAX_PADROES; positions without a pattern
        // still count toward the size.
        boolean podeNovo = menu.blockEntity.padroes.size() < InterfaceArcanaBlockEntity.MAX_PADROES;
        botaoEditor(g, bx + 10, by + BIB_A - 24, Component.translatable("selrivio.interface_arcana.biblioteca.novo"),
                mx, my, podeNovo, false);
        botaoEditor(g, bx + BIB_L - 64, by + BIB_A - 24,
                Component.translatable("selrivio.interface_arcana.biblioteca.fechar"), mx, my, true, false);
        if (dica != null) {
            TemaAstra.dica(g, font, dica, mx, my);
        }
        g.pose().popPose();
    }

    /**
     * While the library is open, every click is handled here and returns true. A click outside the
     * overlay closes it. Inside, the search field, the visible patterns, New and Close are tested
     * in that order, and any other click is swallowed.
     */
    private boolean cliqueBiblioteca(double mx, double my, int botao) {
        int bx = bibX(), by = bibY();
        if (!dentro(mx, my, bx, by, BIB_L, BIB_A)) {
            fecharBiblioteca();
            return true;
        }
        // campo de pesquisa: clique direito limpa
        if (dentro(mx, my, bx + 10, by + 20, BIB_L - 20, 13)) {
            pesquisaPadroes.setFocused(true);
            if (botao == 1) pesquisaPadroes.setValue("");
            // A right-click clears the text before the field handles the click itself.
            pesquisaPadroes.mouseClicked(mx, my, botao);
            return true;
        }
        // Any click outside the field takes focus away from it.
        pesquisaPadroes.setFocused(false);
        List<Integer> lista = padroesFiltrados();
        for (int n = 0; n < BIB_LINHAS * BIB_COLS; n++) {
            int k = scrollBiblioteca * BIB_COLS + n;
            // Stops at the first frame with no pattern behind it, since frames fill in list order.
            if (k >= lista.size()) break;
            int sx = bx + BIB_GRADE_X + (n % BIB_COLS) * 18, sy = by + BIB_GRADE_Y + (n / BIB_COLS) * 18;
            if (!dentro(mx, my, sx + 1, sy + 1, 16, 16)) continue;
            // Selects the pattern by its list index, loads it into the editor and closes the
            // overlay.
            selecionarPadrao(lista.get(k));
            fecharBiblioteca();
            clique();
            return true;
        }
        // padrão novo: seleciona a célula depois do último padrão
        if (dentro(mx, my, bx + 10, by + BIB_A - 24, 54, 16)
                && menu.blockEntity.padroes.size() < InterfaceArcanaBlockEntity.MAX_PADROES) {
            // New clears the editor and selects the free cell after the last pattern.
            limparEditor();
            selecionarPadrao(menu.blockEntity.padroes.size());
            fecharBiblioteca();
            clique();
            return true;
        }
        if (dentro(mx, my, bx + BIB_L - 64, by + BIB_A - 24, 54, 16)) {
            fecharBiblioteca();
            clique();
            return true;
        }
        return true;
    }

    /**
     * While the library is open, every key is consumed, so keys such as the inventory key do not
     * close the screen; only Escape, GLFW key 256, closes the overlay. Keys go to the search field
     * when it has focus, and each such key resets the scroll to the top.
     */
    @Override
    public boolean keyPressed(int tecla, int scan, int mods) {
        if (bibliotecaAberta) {
            if (tecla == 256) { // ESC fecha só a biblioteca
                fecharBiblioteca();
                return true;
            }
            if (pesquisaPadroes.isFocused()) {
                pesquisaPadroes.keyPressed(tecla, scan, mods);
                scrollBiblioteca = 0;
            }
            return true;
        }
        return super.keyPressed(tecla, scan, mods);
    }

    /**
     * Typed characters go to the search field while the overlay is open; the scroll resets to the
     * top only when the field accepts the character.
     */
    @Override
    public boolean charTyped(char c, int mods) {
        if (bibliotecaAberta) {
            if (pesquisaPadroes.isFocused() && pesquisaPadroes.charTyped(c, mods)) scrollBiblioteca = 0;
            return true;
        }
        return super.charTyped(c, mods);
    }

    /**
     * Plays the vanilla UI button click sound; nothing plays while minecraft is null.
     */
    private void clique() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        }
    }
}
