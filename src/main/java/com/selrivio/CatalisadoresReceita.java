package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Marca como catalisador as entradas de um padrao de processamento que a
 * receita usa sem consumir.
 */
public final class CatalisadoresReceita {
    private CatalisadoresReceita() {}

    /** Resolve a receita do padrao se preciso e marca como catalisador cada
     *  entrada sem recurso que case com um catalisador da receita. */
    public static void marcar(@Nullable Level level, PadraoProcessamento p) {
        if (level == null) return;
        // Resolves the recipe only once; a pattern that is still unresolved afterwards is left
        // untouched.
        if (p.receita == null)
            ReceitaDoMod.resolver(level, p, r -> ReceitaDoMod.temMetodo(r, "getProcessType"));
        if (p.receita == null) return;
        List<Ingredient> cats = de(level, p.receita);
        if (cats.isEmpty()) return;
        catalisadores:
        for (int i = 0; i < p.entradas.size(); i++) {
            PadraoProcessamento.Entrada e = p.entradas.get(i);
            // Inputs with a resource, or already marked, are skipped, so running this again
            // changes nothing.
            if (e.recurso() != null || e.catalisador()) continue;
            for (Ingredient c : cats)
                if (c.test(e.exemplo())) {
                    p.entradas.set(i, e.comoCatalisador());
                    // Each input is marked at most once, even when several catalysts match it.
                    continue catalisadores;
                }
        }
    }

    /** Catalisadores de uma receita com {@code getProcessType} igual a
     *  {@code INSCRIBE}: os ingredientes nao vazios de {@code getTopOptional}
     *  e {@code getBottomOptional}, lidos por reflexao. Lista vazia para outras
     *  receitas ou em erro. */
    public static List<Ingredient> de(Level level, ResourceLocation idReceita) {
        List<Ingredient> l = new ArrayList<>();
        RecipeHolder<?> holder = level.getRecipeManager().byKey(idReceita).orElse(null);
        if (holder == null) return l;
        Object r = holder.value();
        if (!ReceitaDoMod.temMetodo(r, "getProcessType")) return l;
        try {
            Object tipo = r.getClass().getMethod("getProcessType").invoke(r);
            // Checked by enum name, so no compile-time dependency on the recipe's type is needed.
            if (!(tipo instanceof Enum<?> en) || !en.name().equals("INSCRIBE")) return l;
            for (String m : new String[]{"getTopOptional", "getBottomOptional"})
                if (r.getClass().getMethod(m).invoke(r) instanceof Ingredient ing
                        && !ing.isEmpty()) l.add(ing);
        } catch (ReflectiveOperationException | RuntimeException ignorado) {
        }
        return l;
    }
}
