package com.selrivio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Uma fornalha que sabemos comandar — a do {@code vanilla} ou
 * uma de mod.
 * <p>
 * Para não ter um código para cada caso, {@link DeMod} descobre os
 * slots e campos de cada forno de mod.
 */
public abstract class Fornalha {

    /**
     * As fornalhas DE MOD vêm marcadas com ESTA tag.
     */
    public static final TagKey<Block> DE_MOD = TagKey.create(Registries.BLOCK,
            SelriVio.id("fornalhas_de_mod"));

    /**
     * Qual é o tipo de receita que o forno nesta posição faz, ou null se
     * não é uma fornalha que sabemos usar.
     * <p>
     * Pode ser {@code smelting}, {@code blasting}, {@code smoking} ou
     * qualquer outro tipo que o forno tenha.
     */
    @Nullable
    public static RecipeType<?> tipoEm(Level level, BlockPos pos, BlockState st,
            @Nullable BlockEntity be) {
        if (be instanceof net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity f)
            return f.recipeType;
        if (be == null || !ehDeMod(level, st)) return null;
        // Um forno de mod só conta se tiver algum slot de entrada.
        IItemHandler h = inventario(level, pos, be);
        // A modded furnace whose probe finds no input slot gets null here, the same as a block
        // that is not a furnace.
        return h != null && DeMod.espacos(h)[0].length != 0 ? tipoDeMod(level, st, be) : null;
    }

    /** Se o bloco é uma fornalha de mod: pela tag ou por um tipo de forno aprendido. */
    public static boolean ehDeMod(Level level, BlockState st) {
        return st.is(DE_MOD) || ReceitasAprendidas.tipoForno(level, st.getBlock()) != null;
    }

    /**
     * Que tipo de receita este forno faz: do campo {@code recipeType} dele,
     * senão do que {@link ReceitasAprendidas} sabe, senão {@code SMELTING}.
     */
    private static RecipeType<?> tipoDeMod(Level level, BlockState st, BlockEntity be) {
        Field tipoD = campo(CAMPO_TIPO, be.getClass(), RecipeType.class, "recipeType");
        if (tipoD != null) try {
            // A field that exists but holds null or the wrong type falls through to the learned
            // type and then to SMELTING, just like a read that fails.
            if (tipoD.get(be) instanceof RecipeType<?> t) return t;
        } catch (Exception ignorada) { }
        RecipeType<?> t = ReceitasAprendidas.tipoForno(level, st.getBlock());
        return t != null ? t : RecipeType.SMELTING;
    }

    /** @return uma fornalha na pos, ou null se não é uma que sabemos usar. */
    @Nullable
    public static Fornalha em(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof AbstractFurnaceBlockEntity f) return new Vanilla(f);
        if (be == null) return null;
        BlockState st = level.getBlockState(pos);
        if (!ehDeMod(level, st)) return null;
        IItemHandler h = inventario(level, pos, be);
        return h == null ? null : new DeMod(level, pos, st, be, h);
    }

    /**
     * O inventário de um bloco: o {@link Container} dele, ou a capability
     * sem lado, ou a do primeiro lado que tiver uma.
     */
    @Nullable
    static IItemHandler inventario(Level level, BlockPos pos, BlockEntity be) {
        if (be instanceof Container c) return new InvWrapper(c);
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (h == null)
            for (Direction d : Direction.values()) {
                h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, d);
                if (h != null) break;
            }
        return h;
    }

    public abstract RecipeType<?> tipo();

    // ───── Entrada ─────

    public abstract ItemStack entrada();
    public abstract int espaco(ItemStack item);
    public abstract boolean por(ItemStack um);
    public abstract ItemStack tirarEntrada(int n);

    // ───── Estado do cozimento ─────

    public abstract boolean cozinhando();
    /** De zero a cem, quanto já cozinhou. */
    public abstract int progresso();
    public abstract boolean acesa();

    // ───── Saída ─────

    public abstract int quantasSaidas();
    public abstract ItemStack saida(int k);
    public abstract ItemStack tirarSaida(int k, int n);
    // Se a saída só pode conter resultados de receitas.
    public abstract boolean saidaSoTemResultados();

    // ───── Combustível ─────

    public abstract boolean temCombustivel();
    public abstract ItemStack combustivel();
    public abstract ItemStack porCombustivel(ItemStack s);
    public abstract ItemStack tirarCombustivel();
    /** Ticks de chama que restam, ou -1 se não dá para ler. */
    public abstract int chama();
    /** Acende a chama por {@code ticks}, se ela estiver quase apagada (menos de 25 ticks). */
    public abstract boolean acender(int ticks);

    // ───── Controle ─────

    public abstract void mudou();
    public abstract boolean acelerar(int ticks);

    /** Se há entrada com receita e o resultado cabe na saída. */
    public boolean podeCozinhar(Level lv) {
        ItemStack e = entrada();
        if (e.isEmpty()) return false;
        Optional<RecipeHolder<AbstractCookingRecipe>> receita = lv.getRecipeManager()
                .getRecipeFor((RecipeType<AbstractCookingRecipe>) tipo(),
                        new SingleRecipeInput(e), lv);
        if (receita.isEmpty()) return false;
        return cabeNaSaida(receita.get().value().getResultItem(lv.registryAccess()));
    }

    /** Se o resultado cabe na saída com o mesmo item, ou se a primeira saída está vazia. */
    public boolean cabeNaSaida(ItemStack resultado) {
        // With no output slots, the result is treated as always fitting.
        if (quantasSaidas() == 0) return true;
        for (int k = 0; k < quantasSaidas(); k++) {
            ItemStack s = saida(k);
            // Only the first slot with the same item and components decides; if it is full, later
            // slots are not tried. With no match, only slot 0 being empty allows cooking, e.g. a
            // result of 1 with 63 of 64 in that slot fits, 2 does not.
            if (ItemStack.isSameItemSameComponents(s, resultado))
                return s.getCount() + resultado.getCount() <= s.getMaxStackSize();
        }
        return saida(0).isEmpty();
    }

    /**
     * Está entupido? Isto é, a saída está ocupada por outra coisa que não
     * o resultado.
     */
    public boolean saidaEntupida(ItemStack resultado) {
        if (quantasSaidas() == 0) return false;
        for (int k = 0; k < quantasSaidas(); k++) {
            ItemStack s = saida(k);
            // This compares the item only and ignores components, unlike cabeNaSaida, so a
            // matching item with different components never counts as blockage.
            if (ItemStack.isSameItem(s, resultado)) return false;
        }
        return !saida(0).isEmpty();
    }

    // ───── Resultados possíveis por tipo de receita, refeitos quando o RecipeManager muda. ─────

    private static Object resultadosDe = null;
    private static final Map<RecipeType<?>, Set<Item>> RESULTADOS = new HashMap<>();

    public static synchronized Set<Item> resultados(Level level, RecipeType<?> tipo) {
        RecipeManager gestor = level.getRecipeManager();
        // The cache is tied to a RecipeManager instance by identity. When the level returns a
        // different manager, as after a reload, every result set is rebuilt.
        if (resultadosDe != gestor) {
            RESULTADOS.clear();
            resultadosDe = gestor;
        }
        // Types with no cooking recipes are cached as an empty set, so a later call does not scan
        // again until the manager changes.
        return RESULTADOS.computeIfAbsent(tipo, t -> {
            Set<Item> s = new HashSet<>();
            for (Object o : gestor.getAllRecipesFor((RecipeType<AbstractCookingRecipe>) t)) {
                if (o instanceof RecipeHolder<?> h && h.value() instanceof AbstractCookingRecipe r) {
                    ItemStack res = r.getResultItem(level.registryAccess());
                    if (!res.isEmpty()) s.add(res.getItem());
                }
            }
            return s;
        });
    }

    // ═════════════════════════════════════════════════════════
    //  Vanilla: um AbstractFurnaceBlockEntity.
    // ═════════════════════════════════════════════════════════

    public static final class Vanilla extends Fornalha {
        public final AbstractFurnaceBlockEntity forno;

        Vanilla(AbstractFurnaceBlockEntity forno) { this.forno = forno; }

        @Override public RecipeType<?> tipo() { return forno.recipeType; }
        @Override public ItemStack entrada() { return forno.getItem(0); }

        @Override public int espaco(ItemStack item) {
            ItemStack e = forno.getItem(0);
            // Both the item's stack limit and the furnace's slot limit apply, e.g. ender pearls
            // give 16 even if the furnace allows 64.
            if (e.isEmpty()) return Math.min(item.getMaxStackSize(), forno.getMaxStackSize());
            if (!ItemStack.isSameItemSameComponents(e, item)) return 0;
            return Math.max(0, Math.min(e.getMaxStackSize(), forno.getMaxStackSize()) - e.getCount());
        }

        @Override public boolean por(ItemStack um) {
            ItemStack e = forno.getItem(0);
            // Only a copy is stored, so the caller's stack is never mutated or aliased into the
            // furnace.
            if (e.isEmpty()) forno.setItem(0, um.copy());
            else if (ItemStack.isSameItemSameComponents(e, um)
                    && e.getCount() + um.getCount() <= e.getMaxStackSize())
                { e.grow(um.getCount()); forno.setItem(0, e); }
            else return false;
            return true;
        }

        @Override public ItemStack tirarEntrada(int n) {
            ItemStack e = forno.getItem(0);
            if (e.isEmpty() || n <= 0) return ItemStack.EMPTY;
            ItemStack tirado = e.split(Math.min(n, e.getCount()));
            // setItem is called even when the stack was only split in place, so the furnace is
            // notified of the change.
            forno.setItem(0, e.isEmpty() ? ItemStack.EMPTY : e);
            return tirado;
        }

        @Override public boolean cozinhando() { return forno.cookingProgress > 0; }
        @Override public int progresso() {
            return forno.cookingTotalTime > 0 ? forno.cookingProgress * 100 / forno.cookingTotalTime : 0;
        }
        @Override public boolean acesa() { return forno.litTime > 0; }

        // Saída: slot 2.
        @Override public int quantasSaidas() { return 1; }
        @Override public ItemStack saida(int k) { return forno.getItem(2); }
        @Override public ItemStack tirarSaida(int k, int n) {
            ItemStack s = forno.getItem(2);
            if (s.isEmpty() || n <= 0) return ItemStack.EMPTY;
            ItemStack tirado = s.split(Math.min(n, s.getCount()));
            forno.setItem(2, s.isEmpty() ? ItemStack.EMPTY : s);
            return tirado;
        }
        @Override public boolean saidaSoTemResultados() { return true; }

        // Combustível: slot 1.
        @Override public boolean temCombustivel() { return true; }
        @Override public ItemStack combustivel() { return forno.getItem(1); }
        @Override public ItemStack porCombustivel(ItemStack s) {
            ItemStack c = forno.getItem(1);
            if (c.isEmpty()) { forno.setItem(1, s.copy()); return ItemStack.EMPTY; }
            if (!ItemStack.isSameItemSameComponents(c, s)) return s;
            // If the slot is already over its limit this can go negative; the remainder returned
            // is what did not fit, e.g. 10 coal into 60/64 leaves 6.
            int cabe = Math.min(s.getCount(), c.getMaxStackSize() - c.getCount());
            c.grow(cabe);
            forno.setItem(1, c);
            return s.copyWithCount(s.getCount() - cabe);
        }
        @Override public ItemStack tirarCombustivel() {
            ItemStack c = forno.getItem(1);
            forno.setItem(1, ItemStack.EMPTY);
            return c;
        }
        @Override public int chama() { return forno.litTime; }
        @Override public boolean acender(int ticks) {
            // Não mexe numa chama que ainda dura.
            if (forno.litTime >= 25) return false;
            forno.litTime = ticks;
            // `litDuration` é o total da chama.
            forno.litDuration = ticks;
            // Liga o estado `LIT` do bloco.
            Level lv = forno.getLevel();
            BlockState st = forno.getBlockState();
            if (lv != null && st.hasProperty(AbstractFurnaceBlock.LIT)
                    && !st.getValue(AbstractFurnaceBlock.LIT))
                lv.setBlock(forno.getBlockPos(),
                        st.setValue(AbstractFurnaceBlock.LIT, true), 3);
            forno.setChanged();
            return true;
        }

        @Override public void mudou() { forno.setChanged(); }

        @Override public boolean acelerar(int ticks) {
            // With progress at 0, nothing has started yet; a total of 1 or less leaves no room
            // below the finish point.
            if (forno.litTime <= 0 || forno.cookingProgress <= 0 || forno.cookingTotalTime <= 1)
                return false;
            // This stops one tick before the total, so the furnace's own tick completes the recipe
            // and hands out the result normally.
            int novo = Math.min(forno.cookingTotalTime - 1, forno.cookingProgress + ticks);
            if (novo <= forno.cookingProgress) return false;
            forno.cookingProgress = novo;
            forno.setChanged();
            return true;
        }
    }

    // ═════════════════════════════════════════════════════════
    //  DE MOD — os slots são descobertos testando itens, e os campos
    //  de chama e cozimento são lidos por reflexão.
    // ═════════════════════════════════════════════════════════

    public static final class DeMod extends Fornalha {
        private final Level level;
        private final BlockPos pos;
        private final BlockEntity be;
        private final IItemHandler h;
        private final int[] entradas, combustiveis, saidas;
        private final RecipeType<?> tipo;
        /** Acesso pelas outras faces do bloco, quando o inventário não basta. */
        @Nullable private AcessoMaquina outrasFaces;

        DeMod(Level level, BlockPos pos, BlockState st, BlockEntity be, IItemHandler h) {
            this.level = level;
            this.pos = pos;
            this.be = be;
            this.h = h;
            int[][] e = espacos(h);
            this.entradas = e[0];
            this.combustiveis = e[1];
            this.saidas = e[2];
            this.tipo = tipoDeMod(level, st, be);
        }

        private static final ItemStack[] PROVAS = {
                new ItemStack(Items.COBBLESTONE), new ItemStack(Items.RAW_IRON),
                new ItemStack(Items.BEEF), new ItemStack(Items.SAND)
        };
        private static final ItemStack CARVAO = new ItemStack(Items.COAL);

        /**
         * As entradas, os combustíveis e as saídas, nesta ordem. Entrada é
         * o slot que aceita algum item de prova, combustível o que aceita
         * carvão, e saída o que está vazio ou não aceita o que tem dentro.
         */
        static int[][] espacos(IItemHandler h) {
            List<Integer> e = new ArrayList<>(), c = new ArrayList<>(), s = new ArrayList<>();
            // At most 64 slots are probed, so large inventories cost a bounded number of
            // isItemValid calls; slots past 64 are never input, fuel or output.
            int n = Math.min(h.getSlots(), 64);
            for (int i = 0; i < n; i++) {
                boolean entrada = false;
                // Any test item that is accepted makes the slot an input, and input takes
                // precedence, so a slot that accepts both cobblestone and coal is never fuel.
                for (ItemStack p : PROVAS) if (h.isItemValid(i, p)) { entrada = true; break; }
                if (entrada) e.add(i);
                else if (h.isItemValid(i, CARVAO)) c.add(i);
                else {
                    ItemStack dentro = h.getStackInSlot(i);
                    // An empty slot counts as output because nothing tells it apart from an
                    // output; a full slot that refuses its own contents is taken as output, while
                    // a full slot that accepts them is left out of all three lists.
                    if (dentro.isEmpty() || !h.isItemValid(i, dentro)) s.add(i);
                }
            }
            return new int[][] {
                    e.stream().mapToInt(Integer::intValue).toArray(),
                    c.stream().mapToInt(Integer::intValue).toArray(),
                    s.stream().mapToInt(Integer::intValue).toArray()
            };
        }

        @Override public RecipeType<?> tipo() { return tipo; }

        @Override public ItemStack entrada() {
            for (int i : entradas) {
                ItemStack s = h.getStackInSlot(i);
                if (!s.isEmpty()) return s;
            }
            return ItemStack.EMPTY;
        }

        @Override public int espaco(ItemStack item) {
            int total = 0;
            for (int i : entradas) {
                ItemStack s = h.getStackInSlot(i);
                int limite = Math.min(item.getMaxStackSize(), h.getSlotLimit(i));
                if (s.isEmpty()) { if (h.isItemValid(i, item)) total += limite; }
                else if (ItemStack.isSameItemSameComponents(s, item)) total += Math.max(0, limite - s.getCount());
                else return 0;
            }
            return total;
        }

        private AcessoMaquina outrasFaces() {
            // Created lazily because most callers never need the side access.
            if (outrasFaces == null) outrasFaces = AcessoMaquina.de(level, pos, null);
            return outrasFaces;
        }

        @Override public boolean por(ItemStack um) {
            ItemStack resto = um.copy();
            // Primeiro junta aos slots que já têm algo, depois usa os vazios.
            for (int i : entradas)
                if (!h.getStackInSlot(i).isEmpty()) resto = h.insertItem(i, resto, false);
            for (int i : entradas)
                if (!resto.isEmpty()) resto = h.insertItem(i, resto, false);
            // Sem Container, tenta pelas outras faces.
            if (!resto.isEmpty() && !(be instanceof Container)) resto = outrasFaces().inserir(resto, false);
            return resto.isEmpty();
        }

        /** Tira até n itens iguais das entradas, começando pela última. */
        @Override public ItemStack tirarEntrada(int n) {
            ItemStack junto = ItemStack.EMPTY;
            for (int k = entradas.length - 1; k >= 0 && n > 0; k--) {
                ItemStack t = h.extractItem(entradas[k], n, false);
                if (!t.isEmpty()) {
                    if (junto.isEmpty()) junto = t;
                    else if (ItemStack.isSameItemSameComponents(junto, t)) junto.grow(t.getCount());
                    else { h.insertItem(entradas[k], t, false); continue; }
                    n -= t.getCount();
                }
            }
            return junto;
        }

        @Override public boolean cozinhando() { return lerInt(CAMPO_COZER, "cookTime", "cookingProgress", "progress") > 0; }

        @Override public int progresso() {
            int c = lerInt(CAMPO_COZER, "cookTime", "cookingProgress", "progress");
            int t = lerInt(CAMPO_COZER_TOTAL, "totalCookTime", "cookingTotalTime", "maxProgress");
            // Reads of -1 from missing fields give 0. The value is capped at 100 because a mod's
            // counter can run past its total.
            return c > 0 && t > 0 ? Math.min(100, c * 100 / t) : 0;
        }

        @Override public boolean acesa() {
            int c = chama();
            // -1 means the flame field could not be read, so the LIT property of the block is used
            // instead.
            if (c >= 0) return c > 0;
            BlockState st = level.getBlockState(pos);
            return st.hasProperty(BlockStateProperties.LIT) && st.getValue(BlockStateProperties.LIT);
        }

        @Override public int quantasSaidas() { return saidas.length; }

        @Override public ItemStack saida(int k) { return h.getStackInSlot(saidas[k]); }

        /**
         * Extrai do slot de saída. Se nada sai e não é um Container, tenta
         * tirar o mesmo item pelas outras faces.
         */
        @Override public ItemStack tirarSaida(int k, int n) {
            if (n <= 0) return ItemStack.EMPTY;
            ItemStack modelo = h.getStackInSlot(saidas[k]).copy();
            ItemStack t = h.extractItem(saidas[k], n, false);
            // The copy taken before extraction is what the side search uses as its model, because
            // the slot may be emptied or changed by the extract.
            if (t.isEmpty() && !modelo.isEmpty() && !(be instanceof Container))
                t = outrasFaces().tirar(s -> ItemStack.isSameItemSameComponents(s, modelo), n);
            return t;
        }

        @Override public boolean saidaSoTemResultados() { return false; }

        /**
         * Recolhe o resultado das saídas ou, sem Container, pelas outras
         * faces, deixando o que for ingrediente.
         */
        public List<ItemStack> recolherResultado(ItemStack resultado, Predicate<ItemStack> ehIngrediente) {
            List<ItemStack> l = new ArrayList<>();
            if (be instanceof Container) {
                for (int k = 0; k < saidas.length; k++) {
                    ItemStack s = saida(k);
                    if (!s.isEmpty() && ItemStack.isSameItem(s, resultado)) {
                        ItemStack t = tirarSaida(k, s.getCount());
                        if (!t.isEmpty()) l.add(t);
                    }
                }
                return l;
            }
            return outrasFaces().tirar(
                    s -> ItemStack.isSameItem(s, resultado) && !ehIngrediente.test(s));
        }

        // Combustível
        @Override public boolean temCombustivel() { return combustiveis.length > 0; }
        @Override public ItemStack combustivel() { return combustiveis.length == 0 ? ItemStack.EMPTY : h.getStackInSlot(combustiveis[0]); }
        @Override public ItemStack porCombustivel(ItemStack s) {
            return combustiveis.length == 0 ? s : h.insertItem(combustiveis[0], s, false);
        }
        @Override public ItemStack tirarCombustivel() {
            if (combustiveis.length == 0) return ItemStack.EMPTY;
            ItemStack c = h.getStackInSlot(combustiveis[0]);
            return c.isEmpty() ? ItemStack.EMPTY : h.extractItem(combustiveis[0], c.getCount(), false);
        }

        /** Lê a chama por reflexão. */
        @Override public int chama() {
            Field f = campo(CAMPO_CHAMA, be.getClass(), int.class, NOMES_CHAMA);
            if (f == null) return -1;
            try { return f.getInt(be); } catch (Exception e) { return -1; }
        }

        @Override public boolean acender(int ticks) {
            Field f = campo(CAMPO_CHAMA, be.getClass(), int.class, NOMES_CHAMA);
            if (f == null) return false;
            try {
                if (f.getInt(be) >= 25) return false;
                f.setInt(be, ticks);
                // O total da chama, se o forno tiver um.
                // recipesUsed is an older mapping's name for this total; it is tried last, since a
                // furnace may also have an int of that name that counts recipes.
                Field total = campo(CAMPO_CHAMA_TOTAL, be.getClass(), int.class,
                        "litDuration", "currentItemBurnTime", "burnTimeTotal", "recipesUsed");
                if (total != null) total.setInt(be, ticks);
            } catch (Exception e) { return false; }
            // Liga o estado LIT do bloco, se ele tiver.
            BlockState st = level.getBlockState(pos);
            if (st.hasProperty(BlockStateProperties.LIT) && !st.getValue(BlockStateProperties.LIT))
                level.setBlock(pos, st.setValue(BlockStateProperties.LIT, true), 3);
            be.setChanged();
            return true;
        }

        @Override public void mudou() { be.setChanged(); }

        @Override public boolean acelerar(int ticks) {
            if (!acesa()) return false;
            Field f = campo(CAMPO_COZER, be.getClass(), int.class, "cookTime", "cookingProgress", "progress");
            int total = lerInt(CAMPO_COZER_TOTAL, "totalCookTime", "cookingTotalTime", "maxProgress");
            // Reading the total as -1 also returns here, because a value of 1 or less leaves no
            // tick to skip.
            if (f == null || total <= 1) return false;
            try {
                int c = f.getInt(be);
                if (c <= 0) return false;
                // As in the vanilla furnace, the value is held one tick short of the total so the
                // mod finishes the item itself.
                int novo = Math.min(total - 1, c + ticks);
                if (novo <= c) return false;
                f.setInt(be, novo);
            } catch (Exception e) { return false; }
            be.setChanged();
            return true;
        }

        private int lerInt(Map<Class<?>, Optional<Field>> cache, String... nomes) {
            Field f = campo(cache, be.getClass(), int.class, nomes);
            if (f == null) return -1;
            try { return f.getInt(be); } catch (Exception e) { return -1; }
        }
    }

    private static final String[] NOMES_CHAMA = {"furnaceBurnTime", "litTime", "burnTime"};

    private static final Map<Class<?>, Optional<Field>> CAMPO_TIPO = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> CAMPO_CHAMA = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> CAMPO_CHAMA_TOTAL = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> CAMPO_COZER = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> CAMPO_COZER_TOTAL = new ConcurrentHashMap<>();

    /**
     * O campo de instância com um dos nomes e do tipo pedido, procurado na
     * classe e nas superclasses, com cache por classe.
     * <p>
     * Só pede acesso ({@code trySetAccessible}) se o campo ou a classe
     * não é público. Se não dá, o campo é ignorado e o resultado é null.
     */
    @Nullable
    static Field campo(Map<Class<?>, Optional<Field>> cache, Class<?> classe,
            Class<?> tipo, String... nomes) {
        // The cache is keyed by concrete class, so each class searches only once; a miss is cached
        // as Optional.empty() and never retried. The name list is fixed by the map, so a given
        // cache must always be called with the same names.
        return cache.computeIfAbsent(classe, c -> {
            for (String n : nomes)
                // Sobe a hierarquia, mas PARA em BlockEntity/Object.
                for (Class<?> k = c; k != null && k != BlockEntity.class && k != Object.class;
                        k = k.getSuperclass()) {
                    try {
                        Field f = k.getDeclaredField(n);
                        // A static field of that name is skipped and the search moves up to the
                        // superclass, because the value must belong to this instance.
                        if (Modifier.isStatic(f.getModifiers())) continue;
                        // For int only the exact primitive type matches, since getInt and setInt
                        // need it; other types accept any subclass of the requested type.
                        boolean serve = tipo == int.class ? f.getType() == int.class
                                : tipo.isAssignableFrom(f.getType());
                        if (!serve) continue;
                        // Só pede acesso se não for público.
                        boolean publico = Modifier.isPublic(f.getModifiers())
                                && Modifier.isPublic(k.getModifiers());
                        // When access cannot be granted, the next class up is tried rather than
                        // returning a field that would throw on every read.
                        if (!publico && !f.trySetAccessible()) continue;
                        return Optional.of(f);
                    } catch (NoSuchFieldException e) { /* tenta a superclasse */ }
                    // Erro de acesso: desiste deste nome.
                    catch (RuntimeException ignorada) { break; }
                }
            return Optional.empty();
        }).orElse(null);
    }
}
