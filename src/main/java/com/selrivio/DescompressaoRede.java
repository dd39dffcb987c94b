package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Descompressão das receitas de crafting em rede.
 *
 * Um item que sai de desempacotar um bloco comprimido (1 bloco → N itens, com a receita
 * inversa N itens → 1 bloco) tira-se da rede de duas formas:
 *   1. desempacotando um bloco armazenado na rede;
 *   2. recursivamente, obtendo esse bloco de um bloco ainda mais compacto.
 * A sobra do que se desempacotou volta à rede; o que não couber vai para quem chama.
 *
 * Itens com componentes não passam por aqui.
 */
public final class DescompressaoRede {

    /** Profundidade máxima da cadeia de descompressão. */
    public static final int PROFUNDIDADE_MAXIMA = 12;

    /** Um símbolo de origem e com que saída ele desempacota: 1×símbolo → N saídas. */
    private record Desempacotar(Ingredient origem, ItemStack saida) {}

    // cache do índice reverso, invalidado quando o RecipeManager muda
    private static RecipeManager indiceDe = null;
    private static Map<Item, List<Desempacotar>> indice = new HashMap<>();

    // bloco → a stack que sai ao desempacotá-lo
    private static Map<Item, ItemStack> desmanchaEm = new HashMap<>();

    /** Stack que sai ao desempacotar um bloco, ou vazio se não houver. */
    public static ItemStack desmanchaEm(RecipeManager gestor, HolderLookup.Provider registos, Item bloco) {
        obterIndice(gestor, registos);
        return desmanchaEm.getOrDefault(bloco, ItemStack.EMPTY);
    }

    // indice: item -> lista de {origem, saida} em que 1 origem desempacota na saida
    private static synchronized Map<Item, List<Desempacotar>> obterIndice(RecipeManager gestor,
            HolderLookup.Provider registos) {
        // The cache is keyed by identity of the RecipeManager; a new manager after a reload
        // rebuilds both maps. The method is synchronized so the three fields change together.
        if (gestor == indiceDe) return indice;

        record Simples(Ingredient ing, int qtd, ItemStack saida) {}

        List<Simples> simples = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> h : gestor.getAllRecipesFor(RecipeType.CRAFTING)) {
            if (h.value().isSpecial()) continue; // ignora receitas especiais
            ItemStack saida;
            try {
                saida = h.value().getResultItem(registos);
            } catch (Exception e) { continue; }
            if (saida.isEmpty()) continue;

            // todas as celulas preenchidas tem de ter o MESMO simbolo
            Ingredient unico = null; int qtd = 0; boolean varios = false;
            for (Ingredient ing : h.value().getIngredients()) {
                // Empty cells are skipped, so qtd counts only the filled cells: a 3x3 block recipe
                // gives qtd 9.
                if (ing.isEmpty()) continue;
                if (unico == null) unico = ing;
                else if (!unico.equals(ing)) { varios = true; break; }
                qtd++;
            }
            if (unico == null || varios) continue;
            simples.add(new Simples(unico, qtd, saida.copy()));
        }

        // receitas agrupadas pelo item que produzem (para procurar a receita inversa)
        Map<Item, List<Simples>> porSaida = new HashMap<>();
        for (Simples s : simples) porSaida.computeIfAbsent(s.saida().getItem(), k -> new ArrayList<>()).add(s);

        Map<Item, List<Desempacotar>> novo = new HashMap<>();
        for (Simples s : simples) {
            // descompressao = um item vira N>=2 noutro (1x bloco -> Nx item)
            if (s.qtd() != 1 || s.saida().getCount() < 2) continue;
            // so vale se o bloco resulta de comprimir N x saida (receita inversa)
            boolean reversivel = false;
            for (ItemStack bloco : s.ing().getItems()) {
                for (Simples volta : porSaida.getOrDefault(bloco.getItem(), List.of())) {
                    // The pair counts only if some item of the ingredient is crafted from exactly
                    // N of the output into one; 9 ingots into 1 block matches 1 block into 9
                    // ingots.
                    if (volta.saida().getCount() == 1 && volta.qtd() == s.saida().getCount()
                            && volta.ing().test(s.saida())) { reversivel = true; break; }
                }
                if (reversivel) break;
            }
            if (!reversivel) continue;
            novo.computeIfAbsent(s.saida().getItem(), k -> new ArrayList<>())
                    .add(new Desempacotar(s.ing(), s.saida()));
        }

        // o mesmo mapa pelo lado oposto: o bloco -> a stack que ele abre
        Map<Item, ItemStack> inverso = new HashMap<>();
        for (List<Desempacotar> lista : novo.values()) {
            for (Desempacotar d : lista) {
                for (ItemStack bloco : d.origem().getItems()) {
                    // putIfAbsent keeps the first unpacking found for each block, so when several
                    // recipes open the same block the result depends on map iteration order.
                    inverso.putIfAbsent(bloco.getItem(), d.saida().copy());
                }
            }
        }

        indice = novo;
        desmanchaEm = inverso;
        // indiceDe is written last, after both maps are already replaced.
        indiceDe = gestor;
        return indice;
    }

    /**
     * Tira da rede uma unidade do item desempacotando um bloco. A sobra que não couber na
     * rede vai via {@code player.getInventory().placeItemBackInInventory}.
     */
    public static ItemStack tirarUm(ServerPlayer player, InventarioRede rede, ItemStack modelo) {
        return tirarUm(player.server.getRecipeManager(), player.registryAccess(), rede, modelo,
                resto -> player.getInventory().placeItemBackInInventory(resto));
    }

    /**
     * Núcleo de {@link #tirarUm} desacoplado do jogador: as sobras que não cabem na rede
     * vão para {@code naoCoube}.
     */
    public static ItemStack tirarUm(RecipeManager gestor, HolderLookup.Provider registos, InventarioRede rede,
            ItemStack modelo, Consumer<ItemStack> naoCoube) {
        // Items with any component patch are refused, since the index only knows plain items.
        if (modelo.isEmpty() || !modelo.getComponentsPatch().isEmpty()) return ItemStack.EMPTY;
        Map<Item, List<Desempacotar>> idx = obterIndice(gestor, registos);
        ItemStack obtido = obter(naoCoube, rede, idx, modelo.getItem(), new HashSet<>(), 0);
        if (obtido.isEmpty()) return ItemStack.EMPTY;
        // One unit is split off and the remaining outputs of the unpacked block go back to the
        // network.
        ItemStack um = obtido.split(1);
        devolver(naoCoube, rede, obtido);
        return um;
    }

    /**
     * Tira da rede N unidades do item: primeiro as soltas, e depois desempacotando blocos
     * e tirando de cada um tudo o que der.
     */
    public static ItemStack tirarVarios(RecipeManager gestor, HolderLookup.Provider registos, InventarioRede rede,
            ItemStack modelo, int quantidade, Consumer<ItemStack> naoCoube) {
        if (quantidade <= 0 || modelo.isEmpty() || !modelo.getComponentsPatch().isEmpty()) return ItemStack.EMPTY;
        Map<Item, List<Desempacotar>> idx = obterIndice(gestor, registos);

        ItemStack junto = ItemStack.EMPTY;
        // Each pass either takes loose items or unpacks one block; the loop ends when the amount
        // is reached or obter finds nothing, so the result can be short.
        while (junto.getCount() < quantidade) {
            int falta = quantidade - junto.getCount();
            // 1) tira o que ja estiver direto na rede (sem descomprimir nada)
            ItemStack parte = tirarSoltos(rede, modelo, falta);
            if (parte.isEmpty()) {
                // 2) nada solto: descomprime UM bloco e tira dele tudo o que der
                ItemStack obtido = obter(naoCoube, rede, idx, modelo.getItem(), new HashSet<>(), 0);
                if (obtido.isEmpty()) return junto; // sem mais de onde tirar
                // Only what is still missing is taken; for example, with 3 missing and a block
                // giving 9, the other 6 go back to the network.
                parte = obtido.split(Math.min(falta, obtido.getCount()));
                devolver(naoCoube, rede, obtido); // a sobra volta para a rede
            }
            if (junto.isEmpty()) junto = parte;
            else junto.grow(parte.getCount());
        }
        return junto;
    }

    /** Tira da rede SO o que esta armazenado em slots reais. */
    private static ItemStack tirarSoltos(InventarioRede rede, ItemStack modelo, int quantidade) {
        ItemStack junto = ItemStack.EMPTY;
        for (int j = 0; j < rede.getSlotsReais() && junto.getCount() < quantidade; j++) {
            ItemStack s = rede.getStackInSlot(j);
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, modelo)) continue;
            // Each extraction is capped at the max stack size, so a single slot yields at most one
            // stack per pass.
            ItemStack t = rede.extractItem(j, Math.min(quantidade - junto.getCount(), modelo.getMaxStackSize()), false);
            if (t.isEmpty()) continue;
            if (junto.isEmpty()) junto = t;
            else junto.grow(t.getCount());
        }
        return junto;
    }

    /** Devolve a sobra de uma descompressao para a rede; o que nao couber vai para naoCoube. */
    private static void devolver(Consumer<ItemStack> naoCoube, InventarioRede rede, ItemStack sobra) {
        if (sobra.isEmpty()) return;
        // Leftovers are first merged into matching stacks in the network; only what does not fit
        // goes to naoCoube.
        ItemStack resto = ItemHandlerHelper.insertItemStacked(rede, sobra, false);
        if (!resto.isEmpty()) naoCoube.accept(resto);
    }

    /** Obtem a stack de 'alvo' que sai de desempacotar um bloco tirado da rede ou obtido recursivamente. */
    private static ItemStack obter(Consumer<ItemStack> naoCoube, InventarioRede rede, Map<Item, List<Desempacotar>> idx,
            Item alvo, Set<Item> caminho, int prof) {
        // The depth limit and the path set stop cycles such as A unpacking into B and B into A
        // from recursing forever.
        if (prof > PROFUNDIDADE_MAXIMA || !caminho.add(alvo)) return ItemStack.EMPTY;
        try {
            for (Desempacotar d : idx.getOrDefault(alvo, List.of())) {
                // 1) tira da rede um bloco armazenado
                ItemStack bloco = tirarDaRede(rede, d.origem());
                if (bloco.isEmpty()) {
                    // 2) nao ha: descomprime recursivamente um bloco mais compacto
                    for (ItemStack cand : d.origem().getItems()) {
                        ItemStack maior = obter(naoCoube, rede, idx, cand.getItem(), caminho, prof + 1);
                        if (maior.isEmpty()) continue;
                        // One larger block is used and the rest of what the recursion produced is
                        // returned to the network before this block is unpacked.
                        bloco = maior.split(1);
                        devolver(naoCoube, rede, maior); // sobra volta para a rede
                        break;
                    }
                }
                // The block taken is consumed here; a full copy of the output stack is returned,
                // and the caller returns whatever it does not use.
                if (!bloco.isEmpty()) return d.saida().copy();
            }
            return ItemStack.EMPTY;
        } finally {
            // Removing the target in finally lets sibling branches visit the same item again; only
            // the current path is blocked.
            caminho.remove(alvo);
        }
    }

    /** Tira 1 unidade sem componentes que sirva ao ingrediente, de um slot real da rede. */
    private static ItemStack tirarDaRede(InventarioRede rede, Ingredient ing) {
        for (int j = 0; j < rede.getSlotsReais(); j++) {
            ItemStack s = rede.getStackInSlot(j);
            // Only items with no component patch are taken, so a named or enchanted block is never
            // unpacked.
            if (!s.isEmpty() && s.getComponentsPatch().isEmpty() && ing.test(s)) {
                ItemStack t = rede.extractItem(j, 1, false);
                if (!t.isEmpty()) return t;
            }
        }
        return ItemStack.EMPTY;
    }
}
