/*
 * Gathers recipe access behind one class. It picks a recipe manager for a level, lists recipes of
 * a type, and looks recipes up by identifier. It also extracts a recipe's first displayed result
 * and its ingredients per slot. For an ingredient it builds example item stacks, then caches them
 * per ingredient.
 */
package com.selrivio;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Camada que concentra o acesso às APIs de receitas: gestor, índice por tipo, resultados,
 * ingredientes e itens concretos de cada ingrediente.
 */
public final class PonteReceitas {

    private PonteReceitas() {}

    /** Gestor vazio, usado quando não há mundo de servidor. */
    private static final RecipeManager SEM_RECEITAS = new RecipeManager(RegistryAccess.EMPTY);

    // ---- Gestor ------------------------------------------------------------

    public static RecipeManager gestor(@Nullable Level level) {
        // Client levels and null both fall back to the empty manager, so later lookups on it find
        // no recipes.
        return level instanceof ServerLevel sl ? sl.recipeAccess() : SEM_RECEITAS;
    }

    // ---- Índice do planeador ----------------------------------------------

    public static <I extends RecipeInput, T extends Recipe<I>>
            List<RecipeHolder<T>> doTipo(RecipeManager gestor, RecipeType<T> tipo) {
        // cópia imutável, independente do mapa do gestor
        return List.copyOf(gestor.recipeMap().byType(tipo));
    }

    public static Optional<RecipeHolder<?>> porId(RecipeManager gestor, Identifier id) {
        // The plain identifier is wrapped in a key of the recipe registry, because the manager is
        // keyed by resource keys.
        return gestor.byKey(ResourceKey.create(Registries.RECIPE, id));
    }

    public static Identifier id(RecipeHolder<?> holder) {
        return holder.id().identifier();
    }

    // ---- Inspecção de receitas --------------------------------------------

    /** Primeiro item de resultado encontrado nos displays da receita. */
    public static ItemStack resultado(Recipe<?> receita) {
        // Displays are walked in order and the first one with a concrete item result wins. Other
        // slot display kinds, such as tag displays, are skipped.
        for (RecipeDisplay display : receita.display()) {
            SlotDisplay slot = display.result();
            if (slot instanceof SlotDisplay.ItemStackSlotDisplay s) return s.stack().create();
            if (slot instanceof SlotDisplay.ItemSlotDisplay itemSlot) return new ItemStack(itemSlot.item());
        }
        return ItemStack.EMPTY;
    }

    /** Ingredientes por índice de slot (pode haver lacunas). */
    public static List<Optional<Ingredient>> ingredientes(Recipe<?> receita) {
        // Shaped recipes already keep one optional ingredient per grid slot, so their list is
        // returned as is.
        if (receita instanceof ShapedRecipe forma) return forma.getIngredients();

        PlacementInfo p = receita.placementInfo();
        List<Ingredient> presentes = p.ingredients();
        List<Optional<Ingredient>> l = new ArrayList<>(p.slotsToIngredientIndex().size());
        for (int i = 0; i < p.slotsToIngredientIndex().size(); i++) {
            // Each slot holds an index into the ingredient list. Any index outside it marks an
            // empty slot. For example, slots [0, -1, 1] with two ingredients give [first, empty,
            // second].
            int k = p.slotsToIngredientIndex().getInt(i);
            l.add(k >= 0 && k < presentes.size() ? Optional.of(presentes.get(k)) : Optional.empty());
        }
        return l;
    }

    // ---- ItemStack do ingrediente -----------------------------------------

    public static boolean vazio(@Nullable Ingredient ing) { return ing == null; }

    /**
     * Cache dos itens concretos que satisfazem cada ingrediente. Ingredientes personalizados
     * tentam a resolução do display e juntam os itens registados, mesmo que a resolução falhe.
     */
    private static final Map<Ingredient, ItemStack[]> EXEMPLOS = new MapMaker().weakKeys().makeMap();

    /**
     * The cached array itself is returned to every caller, so callers must not modify it. Weak
     * keys let entries go once an ingredient is no longer referenced elsewhere.
     */
    public static ItemStack[] exemplos(Ingredient ing) {
        ItemStack[] r = EXEMPLOS.get(ing);
        if (r == null) {
            r = calcularExemplos(ing);
            EXEMPLOS.put(ing, r);
        }
        return r;
    }

    private static ItemStack[] calcularExemplos(Ingredient ing) {
        // The set treats stacks with the same item and components as duplicates and keeps
        // insertion order, so the array order follows the branches below.
        Set<ItemStack> set = ItemStackLinkedSet.createTypeAndComponentsSet();

        if (ing.getCustomIngredient() instanceof DataComponentIngredient dci) {
            // Each listed item gets exactly the ingredient's required components, so the examples
            // actually match it.
            for (Holder<Item> h : dci.itemSet()) set.add(new ItemStack(h, 1, dci.components()));
        } else if (ing.isCustom()) {
            Set<Item> vistos = new HashSet<>();
            try {
                // Resolution runs with an empty context map. Resolved items are remembered so the
                // fallback below does not add a plain duplicate of them.
                for (ItemStack s : ing.display().resolveForStacks(ContextMap.EMPTY)) {
                    if (s.isEmpty()) continue;
                    set.add(s.copyWithCount(1));
                    vistos.add(s.getItem());
                }
            } catch (RuntimeException ignorado) { /* resolução falhou: ficam só os itens registados */ }
            ing.items().forEach(h -> { if (!vistos.contains(h.value())) set.add(new ItemStack(h)); });
        } else {
            // A tag that currently holds no items would give no examples. A barrier named after
            // the tag's location stands in, so the slot still shows something.
            ing.items().forEach(h -> set.add(new ItemStack(h)));
            Optional<TagKey<Item>> tag = ing.getValues().unwrapKey();
            if (set.isEmpty() && tag.isPresent()) {
                ItemStack barreira = new ItemStack(Blocks.BARRIER);
                barreira.set(DataComponents.CUSTOM_NAME, Component.literal("Empty Tag: " + tag.get().location()));
                set.add(barreira);
            }
        }

        // Empty stacks are dropped last, whichever branch produced them.
        set.removeIf(ItemStack::isEmpty);
        return set.toArray(ItemStack[]::new);
    }
}
