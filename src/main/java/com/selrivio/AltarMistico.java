package com.selrivio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

/**
 * Altar de outra mod, comandado por reflexão: acha {@code getPedestalPositions()}
 * e {@code activate()} (e, se houver, {@code isActive()} e {@code getActiveRecipe()}),
 * monta centro, pedestais e vasos de essência e chama o {@code activate()} da mod.
 */
public final class AltarMistico {

	private static final Map<Class<?>, Method[]> METODOS = new ConcurrentHashMap<>();
	private static final Method[] NADA = new Method[0];

	private final Level level;
	private final BlockEntity altar;
	private final IItemHandler inventario;
	private final Method ativar;
	@Nullable private final Method ativo;
	@Nullable private final Method receitaAtiva;
	private final List<IItemHandler> pedestais = new ArrayList<>();
	private final List<IItemHandler> vasos = new ArrayList<>();

	private AltarMistico(Level level, BlockEntity altar, IItemHandler inventario,
			Method ativar, @Nullable Method ativo, @Nullable Method receitaAtiva) {
		this.level = level;
		this.altar = altar;
		this.inventario = inventario;
		this.ativar = ativar;
		this.ativo = ativo;
		this.receitaAtiva = receitaAtiva;
	}

	/** O altar neste bloco, ou {@code null} se não for um altar da mod. */
	@Nullable
	public static AltarMistico em(Level level, BlockPos pos) {
		if (!level.isLoaded(pos)) return null;
		BlockEntity be = level.getBlockEntity(pos);
		if (be == null) return null;
		// The lookup is cached per block-entity class, including misses as an empty array, so
		// reflection runs once per class. ms holds, in order: positions, activate, isActive (or
		// null), getActiveRecipe (or null).
		Method[] ms = METODOS.computeIfAbsent(be.getClass(), AltarMistico::procurar);
		if (ms.length == 0) return null;
		IItemHandler inv = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
		if (inv == null) inv = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
		// Slot 0 holds the centre and slot 1 the result, so a handler with fewer than two slots
		// cannot be driven. The null side is tried first, then the top face.
		if (inv == null || inv.getSlots() < 2) return null;

		AltarMistico a = new AltarMistico(level, be, inv, ms[1], ms[2], ms[3]);
		try {
			Object posicoes = ms[0].invoke(be);
			if (posicoes instanceof List<?> lista) {
				for (Object o : lista) {
					if (!(o instanceof BlockPos p) || !level.isLoaded(p)) continue;
					BlockEntity pb = level.getBlockEntity(p);
					IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, p, null);
					if (pb == null || h == null || h.getSlots() < 1) continue;
					// Vessels and pedestals come from the same position list and are told apart
					// only by the class's simple name.
					if (pb.getClass().getSimpleName().contains("Vessel")) a.vasos.add(h);
					else a.pedestais.add(h);
				}
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Any failure while reading positions discards the whole altar, so no half-built
			// instance with a partial pedestal list is returned.
			return null;
		}
		return a;
	}

	private static Method[] procurar(Class<?> c) {
		try {
			Method pos = c.getMethod("getPedestalPositions");
			Method ativar = c.getMethod("activate");
			// The order here fixes the indices read in em(); activate and getPedestalPositions are
			// required, the other two may be null.
			return new Method[] { pos, ativar, opcional(c, "isActive"), opcional(c, "getActiveRecipe") };
		} catch (NoSuchMethodException | RuntimeException e) {
			return NADA;
		}
	}

	@Nullable
	private static Method opcional(Class<?> c, String nome) {
		try {
			return c.getMethod(nome);
		} catch (NoSuchMethodException | RuntimeException e) {
			return null;
		}
	}

	/** É um altar da mod. */
	public static boolean ehAltar(@Nullable BlockEntity be) {
		return be != null && METODOS.computeIfAbsent(be.getClass(), AltarMistico::procurar).length > 0;
	}

	/** A receita: ingrediente central, ingredientes dos pedestais e essências. */
	public record Receita(Ingredient centro, List<Ingredient> pedestais, List<ItemStack> essencias) {
	}

	/** A receita do processamento, lida por reflexão da receita da mod. */
	@Nullable
	public Receita receita(PadraoProcessamento p) {
		// Resolves the recipe id once and stores it in the pattern, accepting only recipes that
		// expose getAltarIngredient.
		if (p.receita == null)
			ReceitaDoMod.resolver(level, p, r -> ReceitaDoMod.temMetodo(r, "getAltarIngredient"));
		if (p.receita == null) return null;
		RecipeHolder<?> h = level.getRecipeManager().byKey(p.receita).orElse(null);
		if (h == null) return null;
		Object r = h.value();
		try {
			Ingredient centro = (Ingredient) r.getClass().getMethod("getAltarIngredient").invoke(r);
			List<Ingredient> ped = new ArrayList<>();
			// Empty ingredients are dropped, so the list counts only pedestals that need an item.
			for (Ingredient i : h.value().getIngredients())
				if (!i.isEmpty()) ped.add(i);
			List<ItemStack> ess = new ArrayList<>();
			try {
				// Essences are optional: a missing getEssences leaves the list empty, but any
				// other reflection failure voids the whole recipe.
				Object pesos = r.getClass().getMethod("getEssences").invoke(r);
				if (pesos instanceof List<?> l) for (Object o : l)
					if (o instanceof ItemStack s && !s.isEmpty()) ess.add(s.copy());
			} catch (NoSuchMethodException ignorado) {
				// sem getEssences → receita sem essências
			}
			return new Receita(centro, ped, ess);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/** O altar está livre: inventário e pedestais vazios. */
	public boolean livre() {
		for (int i = 0; i < inventario.getSlots(); i++)
			if (!inventario.getStackInSlot(i).isEmpty()) return false;
		return !temNosPedestais();
	}

	public boolean temNosPedestais() {
		for (IItemHandler h : pedestais)
			if (!h.getStackInSlot(0).isEmpty()) return true;
		return false;
	}

	public boolean estaAtivo() {
		try {
			return ativo != null && Boolean.TRUE.equals(ativo.invoke(altar));
		} catch (ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * A mod recusou a receita montada? Só conta com o centro posto: sem
	 * receita ativa (ou, sem esse método, sem estar ativo) = recusou.
	 */
	public boolean receitaRecusada() {
		// With no centre there is nothing for the altar to refuse, so an empty altar never reads
		// as a refusal.
		if (centro().isEmpty()) return false;
		if (receitaAtiva != null) {
			try {
				// An invoke failure counts as not refused, so an error never triggers a teardown.
				return receitaAtiva.invoke(altar) == null;
			} catch (ReflectiveOperationException | RuntimeException e) {
				return false;
			}
		}
		return !estaAtivo(); // fallback: sem ativar com o centro posto = recusou
	}

	public int quantosPedestais() {
		return pedestais.size();
	}

	public ItemStack centro() {
		return inventario.getStackInSlot(0);
	}

	/** O que a mod materializou, no slot 1 — {@code vazio} se ainda não. */
	public ItemStack resultado() {
		return inventario.getSlots() > 1 ? inventario.getStackInSlot(1) : ItemStack.EMPTY;
	}

	/** As essências cabem nos vasos (cada uma num vaso diferente, sem sobra). */
	public boolean cabemEssencias(List<ItemStack> essencias) {
		if (essencias.isEmpty()) return true;
		// Each essence needs its own vessel. Matching is greedy in order: with two vessels and
		// three essences the third fails even if it would fit a used one.
		boolean[] usado = new boolean[vasos.size()];
		for (ItemStack e : essencias) {
			boolean coube = false;
			for (int v = 0; v < vasos.size() && !coube; v++)
				if (!usado[v] && vasos.get(v).insertItem(0, e.copy(), true).isEmpty()) {
					usado[v] = true;
					coube = true;
				}
			if (!coube) return false;
		}
		return true;
	}

	/** Monta a receita e chama o ativar da mod. Devolve o que sobra. */
	public List<ItemStack> montar(ItemStack centro, List<ItemStack> nosPedestais,
			List<ItemStack> essencias) {
		List<ItemStack> sobra = new ArrayList<>();
		// The centre goes in first; if any part is left, nothing else is placed and every input
		// comes back as leftover.
		ItemStack r = inventario.insertItem(0, centro, false);
		if (!r.isEmpty()) {
			sobra.add(r);   // o centro não coube — devolve tudo, sem montar nada
			sobra.addAll(nosPedestais);
			sobra.addAll(essencias);
			return sobra;
		}
		int p = 0;
		for (ItemStack s : nosPedestais) {
			ItemStack resto = s;
			// p is shared across all pedestal stacks, so each pedestal is tried at most once and
			// occupied ones are skipped, never topped up.
			while (!resto.isEmpty() && p < pedestais.size()) {
				IItemHandler h = pedestais.get(p++);
				if (!h.getStackInSlot(0).isEmpty()) continue;
				resto = h.insertItem(0, resto, false);
			}
			if (!resto.isEmpty()) sobra.add(resto);
		}
		boolean[] usado = new boolean[vasos.size()];
		for (ItemStack e : essencias) {
			ItemStack resto = e;
			for (int v = 0; v < vasos.size() && !resto.isEmpty(); v++) {
				if (usado[v]) continue;
				ItemStack antes = resto;
				resto = vasos.get(v).insertItem(0, resto, false);
				// A vessel is marked used only if it took at least one item, so a refusing vessel
				// stays open for the next essence.
				if (resto.getCount() < antes.getCount()) usado[v] = true;
			}
			if (!resto.isEmpty()) sobra.add(resto);
		}
		// On any leftover the centre and pedestals are taken back out, but items already in
		// vessels stay there.
		if (!sobra.isEmpty()) {
			// Não coube tudo: desmonta e devolve, sem ativar.
			sobra.addAll(desmontar());
			return sobra;
		}
		try {
			ativar.invoke(altar);
			altar.setChanged();
		} catch (ReflectiveOperationException | RuntimeException e) {
			// activate() falhou → desfaz, devolve tudo.
			sobra.addAll(desmontar());
		}
		return sobra;
	}

	/** Desmonta o altar: devolve o centro e o que está nos pedestais. */
	public List<ItemStack> desmontar() {
		List<ItemStack> l = new ArrayList<>();
		// Extracting 64 assumes a stack in this slot never holds more than 64.
		ItemStack c = inventario.extractItem(0, 64, false);
		// An empty extract with a non-empty slot means the handler blocks extraction. Without a
		// modifiable handler the item stays and is not reported.
		if (c.isEmpty() && !inventario.getStackInSlot(0).isEmpty()) {
			// handler que não deixa extrair: limpa o slot pelo modificável
			c = inventario.getStackInSlot(0).copy();
			if (inventario instanceof IItemHandlerModifiable mod)
				mod.setStackInSlot(0, ItemStack.EMPTY);
			else
				c = ItemStack.EMPTY;
		}
		if (!c.isEmpty()) l.add(c);
		for (IItemHandler h : pedestais) {
			ItemStack s = h.extractItem(0, 64, false);
			if (!s.isEmpty()) l.add(s);
		}
		return l;
	}

	/** Tira o que a mod materializou do altar. */
	public ItemStack tirarResultado() {
		// Returns empty when there is no result slot rather than reading out of range.
		if (inventario.getSlots() < 2) return ItemStack.EMPTY;
		ItemStack s = inventario.extractItem(1, 64, false);
		if (s.isEmpty() && !inventario.getStackInSlot(1).isEmpty()
				&& inventario instanceof IItemHandlerModifiable mod) {
			s = inventario.getStackInSlot(1).copy();
			mod.setStackInSlot(1, ItemStack.EMPTY);
		}
		return s;
	}
}
