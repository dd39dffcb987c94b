package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolução da receita que um padrão de processamento produz, com leitura por
 * reflexão dos ingredientes extras que algumas receitas de outros mods expõem.
 * Se a reflexão falhar, aquele ingrediente extra simplesmente fica de fora.
 */
public final class ReceitaDoMod {

	private ReceitaDoMod() {
		/* só métodos estáticos */
	}

	// Teto de unidades abertas por padrão e de ingredientes-essência por receita.
	private static final int MAX_UNIDADES = 512;

	/** Recipe manager → item de saída → holders que o produzem. */
	private static final Map<RecipeManager, Map<Item, List<RecipeHolder<?>>>> INDICES = new WeakHashMap<>();

	private static synchronized Map<Item, List<RecipeHolder<?>>> indice(Level level) {
		RecipeManager rm = level.getRecipeManager();
		Map<Item, List<RecipeHolder<?>>> m = INDICES.get(rm);
		if (m != null) return m;
		m = new HashMap<>();
		for (RecipeHolder<?> h : rm.getRecipes()) {
			ItemStack res;
			try {
				res = h.value().getResultItem(level.registryAccess());
			} catch (RuntimeException e) {
				// Recipes whose result throws are left out of the index.
				continue;
			}
			if (res != null && !res.isEmpty())
				m.computeIfAbsent(res.getItem(), k -> new ArrayList<>()).add(h);
		}
		INDICES.put(rm, m);
		return m;
	}

	/**
	 * O id da receita que o padrão promete produzir, procurada pelo índice
	 * (saída certa) e confirmada ingrediente a ingrediente. {@code null} se
	 * nenhuma serve.
	 */
	@Nullable
	public static ResourceLocation resolver(Level level, PadraoProcessamento p, Predicate<Object> tipo) {
		if (p.receita != null) return p.receita; // já resolvida antes
		ItemStack saida = p.saidaPrincipal();
		if (saida.isEmpty()) return null;
		List<ItemStack> unidades = unidades(p);
		if (unidades == null) return null; // unidades demais
		for (RecipeHolder<?> h : indice(level).getOrDefault(saida.getItem(), List.of())) {
			Object r = h.value();
			if (!tipo.test(r)) continue;
			// Tenta com e sem o ingrediente central.
			if (combina(unidades, ingredientes(r, true)) || combina(unidades, ingredientes(r, false))) {
				// The result is cached on the pattern, so later calls skip the matching entirely.
				p.receita = h.id();
				return p.receita;
			}
		}
		return null;
	}

	/** Os itens do padrão abertos em unidades, ou {@code null} se passarem do teto. */
	@Nullable
	private static List<ItemStack> unidades(PadraoProcessamento p) {
		List<ItemStack> l = new ArrayList<>();
		for (PadraoProcessamento.Entrada e : p.entradas) {
			if (e.recurso() != null) continue; // entradas de recurso não contam como itens
			// Each unit of a stack counts as its own entry: a stack of 3 gives 3 references to the
			// same ItemStack.
			for (int i = 0; i < e.exemplo().getCount(); i++) {
				if (l.size() >= MAX_UNIDADES) return null;
				l.add(e.exemplo());
			}
		}
		return l;
	}

	/** Os ingredientes da receita — slots (sem vazios), central/essências por reflexão. */
	private static List<Ingredient> ingredientes(Object r, boolean comCentro) {
		List<Ingredient> l = new ArrayList<>();
		if (r instanceof Recipe<?> rec)
			for (Ingredient i : rec.getIngredients())
				if (i != null && !i.isEmpty()) l.add(i); // vazios não pedem nada
		try { // ingrediente central do altar, se a receita tiver
			if (comCentro
					&& r.getClass().getMethod("getAltarIngredient").invoke(r) instanceof Ingredient c
					&& !c.isEmpty())
				l.add(c);
		} catch (ReflectiveOperationException | RuntimeException ignored) {}
		try { // essências: um ingrediente por unidade
			if (r.getClass().getMethod("getEssences").invoke(r) instanceof List<?> ess)
				for (Object o : ess)
					if (o instanceof ItemStack s && !s.isEmpty()) {
						Ingredient i = Ingredient.of(s.getItem());
						for (int k = 0; k < s.getCount() && l.size() <= MAX_UNIDADES; k++)
							l.add(i);
					}
		} catch (ReflectiveOperationException | RuntimeException ignored) {}
		return l;
	}

	/** Um slot aceita esta unidade? Pelo teste real do mod, com fallback por tipo. */
	private static boolean serve(Ingredient s, ItemStack u) {
		if (s.test(u)) return true;
		for (ItemStack x : s.getItems())
			if (x.is(u.getItem())) return true;
		return false;
	}

	/**
	 * Emparelhamento guloso unidade↔slot: unidades testadas das mais restritas
	 * pras mais abertas, cada uma no slot livre que aceita menos unidades.
	 */
	private static boolean combina(List<ItemStack> unidades, List<Ingredient> slots) {
		if (unidades.isEmpty() || unidades.size() != slots.size()) return false;
		List<ItemStack> ordem = new ArrayList<>(unidades);
		// Keyed by identity, so units from the same stack share one entry, and they all get the
		// same count anyway.
		Map<ItemStack, Integer> opcoes = new IdentityHashMap<>();
		for (ItemStack u : ordem) {
			int n = 0;
			for (Ingredient s : slots)
				if (serve(s, u)) n++;
			if (n == 0) return false; // unidade que não cabe em lugar nenhum
			opcoes.put(u, n);
		}
		// Units that fit the fewest slots go first, so the scarce slots are not taken by units
		// that could go anywhere.
		ordem.sort(Comparator.comparingInt(opcoes::get));
		boolean[] usado = new boolean[slots.size()];
		for (ItemStack u : ordem) {
			int melhor = -1, menosItens = Integer.MAX_VALUE;
			for (int i = 0; i < slots.size(); i++) {
				if (usado[i] || !serve(slots.get(i), u)) continue;
				// Prefere o slot que aceita menos unidades.
				int aceita = 0;
				for (ItemStack o : unidades)
					if (serve(slots.get(i), o)) aceita++;
				if (aceita < menosItens) {
					menosItens = aceita;
					melhor = i;
				}
			}
			// Greedy matching can fail even when a valid assignment exists; here that reads as no
			// match.
			if (melhor < 0) return false;
			usado[melhor] = true;
		}
		return true;
	}

	/** Um método público com aquele nome existe? (per-classe, cacheado.) */
	public static boolean temMetodo(Object o, String nome) {
		Map<String, Boolean> m = METODOS.computeIfAbsent(o.getClass(), c -> new ConcurrentHashMap<>());
		// The result is cached per class and name, including negative results.
		return m.computeIfAbsent(nome, n -> {
			try {
				o.getClass().getMethod(n);
				return true;
			} catch (NoSuchMethodException | RuntimeException e) {
				return false;
			}
		});
	}

	private static final Map<Class<?>, Map<String, Boolean>> METODOS = new ConcurrentHashMap<>();
}
