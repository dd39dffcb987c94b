/*
 * Describes recipes the automation network can run behind one abstract type. Every kind supplies
 * input entries, outputs to collect, a machine icon, a lookup key and NBT saving. The crafting,
 * cooking and stonecutting kinds wrap a recipe-manager holder and save only their id, so carregar
 * looks them up again by that id. The two pattern-based kinds save the whole processing pattern
 * instead. carregar picks the subclass from the "Tipo" string that each salvar writes. Crafting
 * decides lazily whether each ingredient is consumed, used as a damaged tool or handed back
 * unchanged, by simulating the recipe's leftover items on a 3x3 grid.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Uma receita apresentada à rede de automação: mesa, forno, serra de pedra,
 * padrões de interface ou receitas aprendidas de máquinas.
 */
public abstract class ReceitaRede {
	/**
	 * Como um ingrediente é consumido ao entregá-lo à máquina.
	 * <ul>
	 *   <li>{@link #CONSOME CONSOME} — consumo normal.</li>
	 *   <li>{@link #FERRAMENTA FERRAMENTA} — item durável que volta da receita
	 *       com o dano indicado em {@code dano}.</li>
	 *   <li>{@link #CATALISADOR CATALISADOR} — item devolvido sem dano pela receita.</li>
	 * </ul>
	 */
	public enum Uso { CONSOME, FERRAMENTA, CATALISADOR }

	/** Um ingrediente da receita: ingrediente + quantidade por execução + como é usado. */
	public record Entrada(Ingredient ingrediente, int quantidade, Uso uso, int dano) {
		/**
		 * Default form with normal consumption and zero damage; every entry built here uses it
		 * unless Crafting.classificar reclassifies it.
		 */
		public Entrada(Ingredient ingrediente, int quantidade) { this(ingrediente, quantidade, Uso.CONSOME, 0); }
	}

	/**
	 * The constructor stores a copy, so later changes to the caller's stack do not reach the
	 * recipe, but saida() hands out this same instance.
	 */
	protected final ItemStack saida;

	protected ReceitaRede(ItemStack saida) { this.saida = saida.copy(); }

	/**
	 * Crafting merges equal ingredients into one entry with a summed quantity; Padrao and
	 * Aprendida leave catalyst inputs out of this list.
	 */
	public abstract List<Entrada> entradas();

	/** Item de saída principal, para exibição e cálculo de estoque. */
	public ItemStack saida() { return saida; }

	/**
	 * Saídas ADICIONAIS devolvidas pela execução (por ex.: rejeitos ou
	 * recipientes). A saída principal não está aqui.
	 */
	public List<ItemStack> extras() { return List.of(); }

	/** Todas as saídas que a execução devolve (principal + extras). */
	public List<ItemStack> saidasParaRecolher() {
		// The main output is always first, followed by the extras in order; the list is new on
		// each call but holds the same stack instances.
		List<ItemStack> l = new ArrayList<>();
		l.add(saida);
		l.addAll(extras());
		return l;
	}

	/** true = consome e devolve na hora, sem máquina. */
	public abstract boolean instantanea();

	/** Item ilustrativo da máquina (mostrado na planta). */
	public abstract ItemStack iconeMaquina();

	/** Identificador estável para reencontrar a receita. */
	public abstract String chave();

	/**
	 * The written "Tipo" must be one of the strings carregar tests for, or the recipe cannot be
	 * rebuilt.
	 */
	public abstract CompoundTag salvar(HolderLookup.Provider registos);

	/**
	 * Returns null when the type is unknown, the pattern is invalid, the id does not parse or no
	 * longer exists, the stored class no longer matches, or construction throws.
	 */
	@Nullable
	public static ReceitaRede carregar(CompoundTag tag, Level level) {
		HolderLookup.Provider registos = level.registryAccess();
		String tipo = tag.getString("Tipo");
		// Receita proposta/aprendida pelos padrões da interface: reconstruída do
		// próprio padrão (não do RecipeManager).
		if (tipo.equals("padrao")) {
			// Besides the pattern, this kind restores the interface position and its own icon.
			BlockPos pos = NbtPos.ler(tag.getCompound("Interface"));
			PadraoProcessamento p = PadraoProcessamento.carregar(tag.getCompound("Padrao"), registos);
			if (!p.valido()) return null;
			return new Padrao(pos, p, StackNbt.ler(tag.getCompound("Icone"), registos));
		}
		if (tipo.equals("aprendida")) {
			PadraoProcessamento p = PadraoProcessamento.carregar(tag.getCompound("Padrao"), registos);
			// A learned recipe is only kept if the pattern is valid and names a machine block.
			return p.valido() && p.blocoMaquina() != null ? new Aprendida(p) : null;
		}
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("Id"));
		if (id == null) return null;
		// Only the id was saved, so the current definition comes from the level's recipe manager;
		// a recipe removed since saving loads as null.
		var holder = level.getRecipeManager().byKey(id).orElse(null);
		if (holder == null) return null;
		// The constructors call getResultItem and getIngredients, so any exception there makes the
		// load return null instead of propagating.
		try {
			return switch (tipo) {
				// The instanceof test makes the unchecked cast valid; for example, an id saved as
				// "crafting" that now names a smelting recipe gives null.
				case "crafting" -> holder.value() instanceof CraftingRecipe ? new Crafting(cast(holder), registos) : null;
				case "cozimento" -> holder.value() instanceof AbstractCookingRecipe ? new Cozimento(cast(holder), registos) : null;
				case "corte" -> holder.value() instanceof StonecutterRecipe ? new Corte(cast(holder), registos) : null;
				default -> null;
			};
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unchecked; each call site checks holder.value() with instanceof first.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Recipe<?>> RecipeHolder<T> cast(RecipeHolder<?> h) { return (RecipeHolder<T>) h; }

	/**
	 * Shared by the three recipe-manager kinds; carregar reads back exactly these two keys.
	 */
	private static CompoundTag comId(String tipo, ResourceLocation id) {
		CompoundTag t = new CompoundTag();
		t.putString("Tipo", tipo);
		t.putString("Id", id.toString());
		return t;
	}

	// --- Crafting: consome e produz na hora ---
	public static final class Crafting extends ReceitaRede {
		public final RecipeHolder<CraftingRecipe> holder;
		/** Receita BRUTA (ingredientes iguais juntos). */
		private final List<Entrada> juntas = new ArrayList<>();
		/** Entradas classificadas (consome/ferramenta/catalisador) e sobras não modeladas,
		 *  calculadas sob demanda e guardadas em cache. */
		@Nullable private List<Entrada> classificadas = null;
		/**
		 * Stays empty until classificar runs.
		 */
		private List<ItemStack> sobras = List.of();

		/**
		 * Groups non-empty ingredients with equals and counts how many times each appears, keeping
		 * the order of first appearance; for example, eight equal plank slots become one entry
		 * with quantity 8.
		 */
		public Crafting(RecipeHolder<CraftingRecipe> holder, HolderLookup.Provider registos) {
			super(holder.value().getResultItem(registos));
			this.holder = holder;
			for (Ingredient ing : holder.value().getIngredients()) {
				if (ing.isEmpty()) continue;
				int igual = -1;
				for (int i = 0; i < juntas.size(); i++) {
					if (juntas.get(i).ingrediente().equals(ing)) { igual = i; break; }
				}
				// Records are immutable, so the entry is replaced with one whose count is one
				// higher.
				if (igual >= 0) juntas.set(igual, new Entrada(juntas.get(igual).ingrediente(), juntas.get(igual).quantidade() + 1));
				else juntas.add(new Entrada(ing, 1));
			}
			// A classificação fica para a primeira chamada de entradas()/extras().
		}

		/**
		 * Both entradas and extras run classificar first, so the two always come from the same
		 * classification.
		 */
		@Override
		public List<Entrada> entradas() { classificar(); return classificadas; }

		@Override
		public List<ItemStack> extras() { classificar(); return sobras; }

		@Override
		public boolean instantanea() { return true; }

		@Override
		public ItemStack iconeMaquina() { return new ItemStack(Items.CRAFTING_TABLE); }

		@Override
		public String chave() { return "mesa:" + holder.id(); }

		@Override
		public CompoundTag salvar(HolderLookup.Provider r) { return comId("crafting", holder.id()); }

		/** Classifica entradas e sobras UMA vez (idempotente, sincronizado). */
		private synchronized void classificar() {
			// Later calls return at once; classificadas is assigned last, so a non-null value
			// means sobras is already set.
			if (classificadas != null) return;
			// The raw grouped list is used unchanged when no ingredient comes back as a leftover.
			List<Entrada> resultado = juntas;
			List<ItemStack> sobrasAchadas = new ArrayList<>();
			try {
				CraftingRecipe r = holder.value();
				NonNullList<Ingredient> ings = r.getIngredients();
				boolean shaped = r instanceof ShapedRecipe;
				// Shaped ingredients are listed row by row at the recipe's width; shapeless ones
				// are placed in index order across width 3.
				int largura = shaped ? Math.max(1, ((ShapedRecipe) r).getWidth()) : 3;
				// monta a grelha 3x3 preenchida para a receita detectar o "resto"
				List<ItemStack> grelha = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
				Ingredient[] porPosicao = new Ingredient[9];
				for (int i = 0; i < ings.size() && i < 9; i++) {
					Ingredient ing = ings.get(i);
					if (ing.isEmpty()) continue;
					// For example, with width 2, index 3 is row 1, column 1, so the slot is 1*3+1
					// = 4.
					int pos = shaped ? (i / largura) * 3 + (i % largura) : i;
					ItemStack[] opcoes = ing.getItems();
					// Ingredients that fall outside the grid or match no items are not placed and
					// so cannot be reclassified.
					if (pos >= 9 || opcoes.length == 0) continue;
					// The first matching item stands in for the ingredient, one per slot.
					grelha.set(pos, opcoes[0].copyWithCount(1));
					porPosicao[pos] = ing;
				}
				// ofPositioned trims empty outer rows and columns, so input indices are offset by
				// left and top and must be mapped back.
				var posicionada = CraftingInput.ofPositioned(3, 3, grelha);
				CraftingInput entrada = posicionada.input();
				// Asks the recipe what remains in the grid after crafting, such as containers or
				// tools.
				NonNullList<ItemStack> restos = r.getRemainingItems(entrada);
				// entradas reclassificadas, indexadas pela identidade do Ingredient
				Map<Ingredient, Entrada> marcadas = new IdentityHashMap<>();
				for (int k = 0; k < restos.size(); k++) {
					ItemStack resto = restos.get(k);
					if (resto.isEmpty()) continue;
					// Math.max(1, ...) avoids dividing by zero when the trimmed input has width 0.
					int x = k % Math.max(1, entrada.width()), y = k / Math.max(1, entrada.width());
					// For example, a trimmed width of 2 with left 1, top 0 and k = 3 gives x = 1,
					// y = 1, so pos = (1+0)*3 + (1+1) = 5.
					int pos = (y + posicionada.top()) * 3 + (x + posicionada.left());
					Ingredient ing = pos >= 0 && pos < 9 ? porPosicao[pos] : null;
					ItemStack usado = pos >= 0 && pos < 9 ? grelha.get(pos) : ItemStack.EMPTY;
					// A leftover of the same item that was placed means the ingredient comes back,
					// as a tool or a catalyst; any other leftover, like an empty container,
					// becomes an extra output.
					if (ing != null && !usado.isEmpty() && resto.getItem() == usado.getItem()) {
						// For example, placed with damage 0 and returned with damage 1 gives dano
						// 1, so a damageable item is marked FERRAMENTA.
						int dano = resto.getDamageValue() - usado.getDamageValue();
						Entrada base = null;
						for (Entrada e : juntas) if (e.ingrediente().equals(ing)) { base = e; break; }
						if (base == null) continue;
						// When one ingredient fills several slots, the last slot handled decides
						// its kind; the quantity stays the grouped count.
						marcadas.put(base.ingrediente(), usado.isDamageableItem() && dano > 0
							? new Entrada(base.ingrediente(), base.quantidade(), Uso.FERRAMENTA, dano)
							: new Entrada(base.ingrediente(), base.quantidade(), Uso.CATALISADOR, 0));
					} else {
						sobrasAchadas.add(resto.copy());
					}
				}
				// The list is rebuilt only if something was reclassified, keeping the order of
				// juntas.
				if (!marcadas.isEmpty()) {
					resultado = new ArrayList<>();
					for (Entrada e : juntas) resultado.add(marcadas.getOrDefault(e.ingrediente(), e));
				}
			} catch (Exception e) {
				// Any failure in the simulation falls back to plain consumption with no extra
				// outputs.
				resultado = juntas;
				sobrasAchadas.clear();
			}
			// sobras is set before classificadas, as required by the early return above.
			this.sobras = sobrasAchadas;
			this.classificadas = resultado;
		}
	}

	// --- Fornalha: 1 item de entrada -> 1 item de saída, depois de um tempo ---
	public static final class Cozimento extends ReceitaRede {
		public final RecipeHolder<? extends AbstractCookingRecipe> holder;
		private final List<Entrada> entradas;

		public Cozimento(RecipeHolder<? extends AbstractCookingRecipe> holder, HolderLookup.Provider registos) {
			super(holder.value().getResultItem(registos));
			this.holder = holder;
			// Only the first ingredient is used, with quantity 1; a recipe with no ingredients
			// gets Ingredient.EMPTY.
			Ingredient ing = holder.value().getIngredients().isEmpty() ? Ingredient.EMPTY : holder.value().getIngredients().get(0);
			this.entradas = List.of(new Entrada(ing, 1));
		}

		public Ingredient ingrediente() { return entradas.get(0).ingrediente(); }
		/**
		 * Tells furnace, blast furnace, smoker and campfire recipes apart for iconeDoTipo.
		 */
		public net.minecraft.world.item.crafting.RecipeType<?> tipoReceita() { return holder.value().getType(); }

		@Override
		public List<Entrada> entradas() { return entradas; }

		@Override
		public boolean instantanea() { return false; }

		@Override
		public ItemStack iconeMaquina() { return iconeDoTipo(tipoReceita()); }

		@Override
		public String chave() { return "forno:" + holder.id(); }

		@Override
		public CompoundTag salvar(HolderLookup.Provider r) { return comId("cozimento", holder.id()); }

		/**
		 * Any cooking type not tested here gets the furnace icon.
		 */
		public static ItemStack iconeDoTipo(net.minecraft.world.item.crafting.RecipeType<?> tipo) {
			if (tipo == RecipeType.BLASTING) return new ItemStack(Items.BLAST_FURNACE);
			if (tipo == RecipeType.SMOKING) return new ItemStack(Items.SMOKER);
			if (tipo == RecipeType.CAMPFIRE_COOKING) return new ItemStack(Items.CAMPFIRE);
			return new ItemStack(Items.FURNACE);
		}
	}

	// --- Serra de pedra: 1 -> 1, instantâneo (como o crafting) ---
	public static final class Corte extends ReceitaRede {
		public final RecipeHolder<StonecutterRecipe> holder;
		private final List<Entrada> entradas;

		public Corte(RecipeHolder<StonecutterRecipe> holder, HolderLookup.Provider registos) {
			super(holder.value().getResultItem(registos));
			this.holder = holder;
			// Stonecutting uses only its first ingredient, consumed once per run.
			Ingredient ing = holder.value().getIngredients().isEmpty() ? Ingredient.EMPTY : holder.value().getIngredients().get(0);
			this.entradas = List.of(new Entrada(ing, 1));
		}

		@Override
		public List<Entrada> entradas() { return entradas; }

		@Override
		public boolean instantanea() { return true; }

		@Override
		public ItemStack iconeMaquina() { return new ItemStack(Items.STONECUTTER); }

		@Override
		public String chave() { return "corte:" + holder.id(); }

		@Override
		public CompoundTag salvar(HolderLookup.Provider r) { return comId("corte", holder.id()); }
	}

	// --- Padrão: receita proposta/aprendida da interface. Independe do
	// RecipeManager; as entradas vêm do padrão (catalisadores NÃO são pedidos).
	public static final class Padrao extends ReceitaRede {
		public final BlockPos interfacePos;
		public final PadraoProcessamento padrao;
		private final ItemStack icone;
		private final List<Entrada> entradas = new ArrayList<>();
		private final List<ItemStack> extras = new ArrayList<>();

		/**
		 * Copies the pattern's non-catalyst entries, taking each quantity from the count of its
		 * example stack; pattern outputs after index 0 become extras.
		 */
		public Padrao(BlockPos interfacePos, PadraoProcessamento padrao, ItemStack icone) {
			super(padrao.saidaPrincipal());
			// Stored immutable so a mutable position passed in cannot later change the key or the
			// saved data.
			this.interfacePos = interfacePos.immutable();
			this.padrao = padrao;
			// With no icon, the interface block is shown; otherwise a single-item copy is kept.
			this.icone = icone.isEmpty() ? new ItemStack(ModBlocks.INTERFACE_ARCANA.get()) : icone.copyWithCount(1);
			for (PadraoProcessamento.Entrada e : padrao.entradas)
				if (!e.catalisador()) entradas.add(new Entrada(e.ingrediente(), e.exemplo().getCount()));
			for (int i = 1; i < padrao.saidas.size(); i++) extras.add(padrao.saidas.get(i).copy());
		}

		@Override
		public List<Entrada> entradas() { return entradas; }

		@Override
		public List<ItemStack> extras() { return extras; }

		@Override
		public boolean instantanea() { return false; }

		@Override
		public ItemStack iconeMaquina() { return icone; }

		/**
		 * Combines the packed position with the pattern signature, so the same pattern at two
		 * interfaces gives two different keys.
		 */
		@Override
		public String chave() { return "padrao:" + interfacePos.asLong() + ":" + padrao.assinatura(); }

		@Override
		public CompoundTag salvar(HolderLookup.Provider r) {
			CompoundTag t = new CompoundTag();
			t.putString("Tipo", "padrao");
			t.put("Interface", NbtPos.escrever(interfacePos));
			t.put("Padrao", padrao.salvar(r));
			t.put("Icone", StackNbt.salvar(icone, r));
			return t;
		}
	}

	// --- Aprendida: receita de MÁQUINA guardada como padrão, sem
	// posição de interface associada.
	public static final class Aprendida extends ReceitaRede {
		public final PadraoProcessamento padrao;
		private final List<Entrada> entradas = new ArrayList<>();
		private final String chave;

		/**
		 * Builds its entries the same way as Padrao; the key uses the pattern's recipe id when it
		 * has one, and its signature otherwise.
		 */
		public Aprendida(PadraoProcessamento padrao) {
			super(padrao.saidaPrincipal());
			this.padrao = padrao;
			for (PadraoProcessamento.Entrada e : padrao.entradas)
				if (!e.catalisador()) entradas.add(new Entrada(e.ingrediente(), e.exemplo().getCount()));
			chave = "jei:" + padrao.maquina + ":" + (padrao.receita != null ? padrao.receita.toString() : padrao.assinatura());
		}

		@Override
		public List<Entrada> entradas() { return entradas; }

		/** A máquina devolve TODAS as saídas do padrão (inclusive rejeitos). */
		@Override
		public List<ItemStack> saidasParaRecolher() {
			// Unlike the base method, this returns copies of every pattern output, including index
			// 0, and extras() stays empty.
			List<ItemStack> l = new ArrayList<>();
			for (ItemStack s : padrao.saidas) l.add(s.copy());
			return l;
		}

		@Override
		public boolean instantanea() { return false; }

		@Override
		public ItemStack iconeMaquina() {
			ItemStack s = padrao.iconeMaquina();
			// Falls back to the interface block when the pattern gives no machine icon.
			return s.isEmpty() ? new ItemStack(ModBlocks.INTERFACE_ARCANA.get()) : s;
		}

		@Override
		public String chave() { return chave; }

		@Override
		public CompoundTag salvar(HolderLookup.Provider r) {
			// No position or icon is saved; carregar rebuilds this kind from the pattern alone.
			CompoundTag t = new CompoundTag();
			t.putString("Tipo", "aprendida");
			t.put("Padrao", padrao.salvar(r));
			return t;
		}
	}
}
