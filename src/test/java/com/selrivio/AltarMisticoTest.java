/*
 * Tests AltarMistico against an altar that is found only by its method names. Both tests build an
 * altar block in the shared server level, with two pedestals and two essence vessels at four
 * offsets around it. preparar registers the item-handler capabilities and adds a ReceitaDespertar
 * exactly once. The first test resolves the recipe from a PadraoProcessamento, places the items
 * with montar, lets the altar tick TEMPO times and takes the golden apple. The second test shows
 * that a wrong centre item is refused and that desmontar hands the placed items back.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/**
 * O altar de outra mod só é achado pelos seus métodos (getPedestalPositions, activate...): aqui um altar de
 * teste com pedestais e vasos de essência, comandado por AltarMistico e ReceitaDoMod como a tarefa de crafting faz.
 */
class AltarMisticoTest {
    /**
     * tick returns early while ++progresso is below TEMPO, and activate resets progresso to 0. So
     * the fifth tick after activation finishes the craft.
     */
    static final int TEMPO = 5;
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("altar_teste", "maca_dourada");
    static final RecipeType<ReceitaDespertar> TIPO_RECEITA = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("altar_teste", "despertar"));
    /**
     * The three blocks differ only in the block-entity factory, and as static fields they are
     * built once for every test in the class.
     */
    static final Block ALTAR = new BlocoDeTeste(AltarDeTeste::new), PEDESTAL = new BlocoDeTeste(PedestalDeTeste::new), VASO = new BlocoDeTeste(EssenceVessel::new);
    static final BlockEntityType<AltarDeTeste> TIPO_ALTAR = BlockEntityType.Builder.of(AltarDeTeste::new, ALTAR).build(null);
    static final BlockEntityType<PedestalDeTeste> TIPO_PEDESTAL = BlockEntityType.Builder.of(PedestalDeTeste::new, PEDESTAL).build(null);
    static final BlockEntityType<EssenceVessel> TIPO_VASO = BlockEntityType.Builder.of(EssenceVessel::new, VASO).build(null);
    /**
     * The offsets lie two blocks out on X and Z. construirAltar puts pedestals on the first two
     * and vessels on the last two, and getPedestalPositions returns all four, so lookups split
     * them by class.
     */
    static final List<BlockPos> EM_VOLTA = List.of(new BlockPos(2, 0, 0), new BlockPos(-2, 0, 0), new BlockPos(0, 0, 2), new BlockPos(0, 0, -2));

    @Test
    void aTarefaMontaOAltarQueAtivaEMaterializaOResultado() {
        HostLauncher jogo = Arranque.jogo();
        ServerLevel level = preparar(jogo);
        // This test uses x 300 and the next uses x 320, so the two altars in the shared level
        // never overlap.
        BlockPos pa = new BlockPos(300, 70, 300);
        construirAltar(level, pa);

        AltarMistico altar = AltarMistico.em(level, pa);
        assertNotNull(altar, "o altar não foi reconhecido pelos seus métodos");
        assertTrue(altar.livre());
        // The answer is 2, not 4: all four positions are listed, but only the two PedestalDeTeste
        // are expected to count as pedestals.
        assertEquals(2, altar.quantosPedestais());
        // a receita do padrão é resolvida pela saída e confirmada pelos ingredientes lidos por reflexão
        AltarMistico.Receita r = altar.receita(padrao());
        // These expectations mirror the ReceitaDespertar added in preparar: a gold ingot centre,
        // diamond and redstone pedestals, and one essence stack of 2 blaze powder.
        assertNotNull(r);
        assertTrue(r.centro().test(new ItemStack(Items.GOLD_INGOT)));
        assertEquals(2, r.pedestais().size());
        assertEquals(1, r.essencias().size());
        assertEquals(2, r.essencias().get(0).getCount());
        assertTrue(altar.cabemEssencias(r.essencias()));

        // An empty remainder means montar found room for the centre, both pedestal items and the
        // essence stack.
        List<ItemStack> sobra = altar.montar(new ItemStack(Items.GOLD_INGOT),
                List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.REDSTONE)), List.of(new ItemStack(Items.BLAZE_POWDER, 2)));
        assertEquals(List.of(), sobra);
        // This checks the block entity itself, which proves that activate ran and that combina
        // matched.
        assertTrue(((AltarDeTeste) level.getBlockEntity(pa)).isActive());
        assertTrue(altar.estaAtivo());
        assertFalse(altar.receitaRecusada());
        assertTrue(altar.temNosPedestais());

        // During these ticks the altar takes 1 from the centre and from each pedestal and 2 from
        // the blaze powder vessel, then places the apple in slot 1.
        jogo.tick(TEMPO);
        ItemStack feito = altar.tirarResultado();
        assertTrue(feito.is(Items.GOLDEN_APPLE), "o altar não deu o resultado: " + feito);
        assertTrue(altar.livre());
        // All four surrounding slots must be empty: the pedestals gave up their single items, the
        // blaze powder vessel lost both, and the other vessel was never filled.
        for (BlockPos d : EM_VOLTA) assertTrue(((ComItens) level.getBlockEntity(pa.offset(d))).itens().getStackInSlot(0).isEmpty());
    }

    @Test
    void comOCentroErradoOAltarRecusaEADesmontagemDevolve() {
        HostLauncher jogo = Arranque.jogo();
        ServerLevel level = preparar(jogo);
        BlockPos pa = new BlockPos(320, 70, 300);
        construirAltar(level, pa);
        AltarMistico altar = AltarMistico.em(level, pa);
        assertNotNull(altar);
        // An iron centre fails altar.test in combina, so ativo stays false while montar still
        // places everything with nothing left over.
        assertEquals(List.of(), altar.montar(new ItemStack(Items.IRON_INGOT),
                List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.REDSTONE)), List.of()));
        assertFalse(altar.estaAtivo());
        assertTrue(altar.receitaRecusada());
        List<ItemStack> devolvidos = altar.desmontar();
        // Three stacks come back: the centre first, then the two pedestal items, because no
        // essences were given.
        assertEquals(3, devolvidos.size());
        assertTrue(devolvidos.get(0).is(Items.IRON_INGOT));
        assertTrue(altar.livre());
    }

    /** O padrão que a rede guardou: centro, pedestais e essências, e a maçã dourada como saída. */
    private static PadraoProcessamento padrao() {
        // Entries go in the order centre, pedestals, then essences, each with an empty list.
        PadraoProcessamento p = new PadraoProcessamento();
        for (ItemStack s : List.of(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.DIAMOND), new ItemStack(Items.REDSTONE), new ItemStack(Items.BLAZE_POWDER, 2)))
            p.entradas.add(new PadraoProcessamento.Entrada(s, new ArrayList<>()));
        p.saidas.add(new ItemStack(Items.GOLDEN_APPLE));
        return p;
    }

    private static void construirAltar(ServerLevel level, BlockPos pa) {
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pa, ALTAR.defaultBlockState(), 3);
        // Indices 0 and 1 (+X and -X) get pedestals, and the other two get vessels.
        for (int i = 0; i < EM_VOLTA.size(); i++) level.setBlock(pa.offset(EM_VOLTA.get(i)), (i < 2 ? PEDESTAL : VASO).defaultBlockState(), 3);
    }

    /**
     * The flag is read and set inside the synchronized preparar, so the capabilities and recipe
     * are registered once per run even if tests run in parallel.
     */
    private static boolean preparado;

    /** A outra mod regista as capabilities dos seus blocos e a sua receita; o host refaz as capabilities e as receitas. */
    private static synchronized ServerLevel preparar(HostLauncher jogo) {
        if (!preparado) {
            preparado = true;
            // All three expose the same handler on every side, since lado is ignored.
            registrarCapabilities(e -> {
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TIPO_ALTAR, (be, lado) -> be.itens);
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TIPO_PEDESTAL, (be, lado) -> be.itens);
                e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TIPO_VASO, (be, lado) -> be.itens);
            });
            // A outra mod traz a sua receita; como num /reload, o host faz um RecipeManager novo com ela.
            List<RecipeHolder<?>> receitas = new ArrayList<>(jogo.server.getRecipeManager().getRecipes());
            // Existing recipes are copied first, so adding this one keeps them when reloadRecipes
            // rebuilds the manager.
            receitas.add(new RecipeHolder<>(ID, new ReceitaDespertar(Ingredient.of(Items.GOLD_INGOT),
                    NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.DIAMOND), Ingredient.of(Items.REDSTONE)),
                    List.of(new ItemStack(Items.BLAZE_POWDER, 2)), new ItemStack(Items.GOLDEN_APPLE))));
            jogo.server.reloadRecipes(receitas);
        }
        return jogo.level();
    }

    /**
     * ComItens lets the final check read pedestals and vessels in the same way.
     */
    interface ComItens { ItemStackHandler itens(); }

    static final class BlocoDeTeste extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> fabrica;
        BlocoDeTeste(BlockEntityType.BlockEntitySupplier<?> fabrica) { super(BlockBehaviour.Properties.of()); this.fabrica = fabrica; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return fabrica.create(pos, state); }
        @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // Only the altar gets a ticker, so pedestals and vessels never tick.
            return type == TIPO_ALTAR ? (l, p, s, be) -> ((AltarDeTeste) be).tick() : null;
        }
    }

    /** O altar da outra mod: centro no slot 0, resultado no slot 1; activate() confere a receita e liga o altar. */
    public static final class AltarDeTeste extends BlockEntity implements ComItens {
        /**
         * Slot 0 holds the centre item and slot 1 receives the result.
         */
        final ItemStackHandler itens = new ItemStackHandler(2);
        private ReceitaDespertar receita;
        private boolean ativo;
        private int progresso;

        AltarDeTeste(BlockPos pos, BlockState state) { super(TIPO_ALTAR, pos, state); }
        @Override public ItemStackHandler itens() { return itens; }

        public List<BlockPos> getPedestalPositions() {
            List<BlockPos> l = new ArrayList<>();
            for (BlockPos d : EM_VOLTA) l.add(worldPosition.offset(d));
            return l;
        }

        /**
         * Every recipe is scanned and the last ReceitaDespertar that matches wins. With no match,
         * ativo becomes false and receita is null.
         */
        public void activate() {
            receita = null;
            for (RecipeHolder<?> h : level.getRecipeManager().getRecipes())
                if (h.value() instanceof ReceitaDespertar r && r.combina(this)) receita = r;
            ativo = receita != null;
            progresso = 0;
        }

        public boolean isActive() { return ativo; }

        public Object getActiveRecipe() { return receita; }

        <T> List<T> emVolta(Class<T> tipo) {
            List<T> l = new ArrayList<>();
            // Positions whose block entity is not of the requested type are skipped, which is how
            // pedestals and vessels are told apart among the four.
            for (BlockPos p : getPedestalPositions()) if (tipo.isInstance(level.getBlockEntity(p))) l.add(tipo.cast(level.getBlockEntity(p)));
            return l;
        }

        void tick() {
            if (!ativo || ++progresso < TEMPO) return;
            itens.extractItem(0, 1, false);
            for (PedestalDeTeste p : emVolta(PedestalDeTeste.class)) p.itens.extractItem(0, 1, false);
            // For each essence, only the first vessel holding that item is drained by the essence
            // count. The break stops a second vessel from being drained too.
            for (ItemStack e : receita.essencias)
                for (EssenceVessel v : emVolta(EssenceVessel.class))
                    if (v.itens.getStackInSlot(0).is(e.getItem())) { v.itens.extractItem(0, e.getCount(), false); break; }
            // The result is copied so the slot never shares the recipe's stack.
            itens.setStackInSlot(1, receita.resultado.copy());
            ativo = false;
            receita = null;
        }
    }

    public static final class PedestalDeTeste extends BlockEntity implements ComItens {
        final ItemStackHandler itens = new ItemStackHandler(1);
        PedestalDeTeste(BlockPos pos, BlockState state) { super(TIPO_PEDESTAL, pos, state); }
        @Override public ItemStackHandler itens() { return itens; }
    }

    /** Vaso de essência: a mod reconhece os vasos pelo "Vessel" no nome da classe. */
    public static final class EssenceVessel extends BlockEntity implements ComItens {
        final ItemStackHandler itens = new ItemStackHandler(1);
        EssenceVessel(BlockPos pos, BlockState state) { super(TIPO_VASO, pos, state); }
        @Override public ItemStackHandler itens() { return itens; }
    }

    /** A receita da outra mod: ingrediente do altar, ingredientes dos pedestais e essências. */
    public static final class ReceitaDespertar implements Recipe<RecipeInput> {
        final Ingredient altar;
        final NonNullList<Ingredient> pedestais;
        final List<ItemStack> essencias;
        final ItemStack resultado;

        ReceitaDespertar(Ingredient altar, NonNullList<Ingredient> pedestais, List<ItemStack> essencias, ItemStack resultado) {
            this.altar = altar; this.pedestais = pedestais; this.essencias = essencias; this.resultado = resultado;
        }

        /**
         * AltarMistico reads the recipe through these accessors. getIngredients returns the
         * pedestal ingredients, not the centre.
         */
        public Ingredient getAltarIngredient() { return altar; }
        public List<ItemStack> getEssences() { return essencias; }
        @Override public NonNullList<Ingredient> getIngredients() { return pedestais; }

        boolean combina(AltarDeTeste a) {
            if (!altar.test(a.itens.getStackInSlot(0))) return false;
            // Each non-empty pedestal must take one distinct ingredient still unmatched. With
            // diamond and redstone against [diamond, redstone], diamond removes index 0, redstone
            // then removes the new index 0, and faltam ends empty.
            List<Ingredient> faltam = new ArrayList<>(pedestais);
            for (PedestalDeTeste p : a.emVolta(PedestalDeTeste.class)) {
                ItemStack s = p.itens.getStackInSlot(0);
                if (s.isEmpty()) continue;
                int i = 0;
                while (i < faltam.size() && !faltam.get(i).test(s)) i++;
                // A pedestal item that matches no remaining ingredient fails the recipe.
                if (i == faltam.size()) return false;
                faltam.remove(i);
            }
            // An ingredient left unmatched, for example because a pedestal is empty, also fails
            // the recipe.
            if (!faltam.isEmpty()) return false;
            // Each essence needs some vessel holding the same item with at least that count, so 1
            // blaze powder against a need of 2 fails.
            for (ItemStack e : essencias)
                if (a.emVolta(EssenceVessel.class).stream().noneMatch(v -> v.itens.getStackInSlot(0).is(e.getItem()) && v.itens.getStackInSlot(0).getCount() >= e.getCount()))
                    return false;
            return true;
        }

        /**
         * matches always returns false, so only the scan in activate, through combina, ever
         * selects this recipe.
         */
        @Override public boolean matches(RecipeInput input, Level level) { return false; }
        @Override public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) { return resultado.copy(); }
        @Override public boolean canCraftInDimensions(int width, int height) { return true; }
        @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return resultado; }
        @Override public RecipeSerializer<?> getSerializer() { return null; }
        /**
         * getType ties the recipe to TIPO_RECEITA.
         */
        @Override public RecipeType<?> getType() { return TIPO_RECEITA; }
    }
}
