/*
 * Describes one processing recipe pattern: up to nine inputs, up to three output stacks and three
 * output fluids, the source machine's registry id, a type, and an optional fixed recipe id.
 * Patterns are built up through adicionarEntrada and adicionarRecurso, which merge matching inputs
 * instead of duplicating them. salvar stores a pattern to NBT, and carregar rebuilds it,
 * reapplying the same limits and dropping entries it cannot read. assinatura condenses the
 * identifying parts into a short string for comparing patterns.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Padrão de uma receita: entradas (com alternativas e recursos), saídas, fluidos de saída,
 * máquina de origem e tipo.
 */
public final class PadraoProcessamento {
    public static final int MAX_ENTRADAS = 9;
    public static final int MAX_SAIDAS = 3;
    public static final int TIPO_MAQUINA = 0;
    public static final int TIPO_MESA = 1;
    public static final int TIPO_FORNO = 2;
    public static final int TIPO_CORTE = 3;

    /**
     * Alternatives per input are capped at this count both when loading and when adding a new
     * input.
     */
    private static final int MAX_ALTERNATIVAS = 32;

    /** 0 máquina, 1 mesa, 2 fornos, 3 corte — a receita correspondente passa a ser fixa. */
    public int tipo = TIPO_MAQUINA;

    @Nullable
    public ResourceLocation receita = null;

    public boolean fixaReceita() {
        // Any type other than TIPO_MAQUINA ties the pattern to a specific recipe, which valido
        // then requires.
        return tipo != TIPO_MAQUINA;
    }

    /** Impressão digital do tipo, máquina, receita, entradas e saídas. */
    public String assinatura() {
        StringBuilder sb = new StringBuilder();
        // A null machine or recipe is appended as the text null. Alternatives, resources, the
        // catalyst flag and output fluids are left out, so patterns that differ only in those
        // share a signature.
        sb.append(tipo).append('|').append(maquina).append('|').append(receita).append('|');
        for (Entrada e : entradas) {
            sb.append(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(e.exemplo().getItem()))
                    .append('*').append(e.exemplo().getCount()).append(',');
        }
        sb.append('>');
        for (ItemStack s : saidas) {
            sb.append(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem())).append('*')
                    .append(s.getCount()).append(',');
        }
        // Only the 32-bit String hash is kept, in hex, so unrelated patterns can collide.
        return Integer.toHexString(sb.toString().hashCode());
    }

    /** Máquina de origem (pelo registo). Nulo = desconhecida. */
    @Nullable
    public ResourceLocation maquina = null;

    @Nullable
    public Block blocoMaquina() {
        if (maquina == null) {
            return null;
        }
        Block b = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(maquina);
        // The block registry yields air for an unknown id, so air is mapped back to null.
        return b == net.minecraft.world.level.block.Blocks.AIR ? null : b;
    }

    public ItemStack iconeMaquina() {
        Block b = blocoMaquina();
        return b == null ? ItemStack.EMPTY : new ItemStack(b.asItem());
    }

    /**
     * Recurso consumido indiretamente, medido em operações; porItem é o rendimento de cada item.
     */
    public record Recurso(String id, long porOperacao, long porItem) {
        public int itensPara(long quanto) {
            // Ceiling division of quanto by porItem, with porItem floored at 1 and the result
            // capped at 4096; quanto 10 with porItem 4 gives (10 + 3) / 4 = 3 items, and quanto 0
            // or less gives 0.
            return quanto <= 0 ? 0 : (int) Math.min(4096, (quanto + Math.max(1, porItem) - 1) / Math.max(1, porItem));
        }
    }

    public record Entrada(ItemStack exemplo, List<Item> alternativas, @Nullable Recurso recurso, boolean catalisador) {

        public Entrada comoCatalisador() {
            // A catalyst keeps one item and its alternatives but drops any resource.
            return new Entrada(exemplo.copyWithCount(1), alternativas, null, true);
        }

        public Entrada(ItemStack exemplo, List<Item> alternativas) {
            this(exemplo, alternativas, null, false);
        }

        public Entrada(ItemStack exemplo, List<Item> alternativas, @Nullable Recurso recurso) {
            this(exemplo, alternativas, recurso, false);
        }

        /** Ingrediente com o item e as alternativas. */
        public Ingredient ingrediente() {
            if (alternativas.isEmpty()) {
                return Ingredient.of(exemplo.getItem());
            }
            // The sample's item comes first, followed by each alternative not already present.
            List<Item> todos = new ArrayList<>();
            todos.add(exemplo.getItem());
            for (Item i : alternativas) {
                if (!todos.contains(i)) todos.add(i);
            }
            return Ingredient.of(todos.toArray(new Item[0]));
        }

        @Nullable
        public Recurso recurso() {
            return recurso;
        }
    }

    public final List<Entrada> entradas = new ArrayList<>();
    public final List<ItemStack> saidas = new ArrayList<>();
    // fluidos que a receita devolve
    public final List<ResourceLocation> fluidosSaida = new ArrayList<>();
    /**
     * salvar does not write this flag and carregar does not read it, so every loaded pattern
     * starts with it false.
     */
    public transient boolean catalisadoresConferidos = false;

    public boolean temRecursos() {
        for (Entrada e : entradas) {
            if (e.recurso() != null) return true;
        }
        return false;
    }

    public boolean valido() {
        if (fixaReceita() && receita == null) return false;
        // A pattern needs at least one input and a non-empty first output.
        return !entradas.isEmpty() && !saidas.isEmpty() && !saidas.get(0).isEmpty();
    }

    public ItemStack saidaPrincipal() {
        return saidas.isEmpty() ? ItemStack.EMPTY : saidas.get(0);
    }

    public CompoundTag salvar(HolderLookup.Provider registos) {
        CompoundTag tag = new CompoundTag();
        ListTag ent = new ListTag();
        for (Entrada e : entradas) {
            CompoundTag t = StackNbt.salvar(e.exemplo(), registos);
            ListTag alt = new ListTag();
            for (Item i : e.alternativas()) {
                alt.add(net.minecraft.nbt.StringTag.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(i).toString()));
            }
            // Optional parts are written only when present, so a plain input's tag holds just the
            // stack.
            if (!alt.isEmpty()) t.put("Alt", alt);
            if (e.recurso() != null) {
                CompoundTag r = new CompoundTag();
                r.putString("Id", e.recurso().id());
                r.putLong("Op", e.recurso().porOperacao());
                r.putLong("Item", e.recurso().porItem());
                t.put("Rec", r);
            }
            if (e.catalisador()) t.putBoolean("Cat", true);

            ent.add(t);
        }
        tag.put("Entradas", ent);
        ListTag sai = new ListTag();
        for (ItemStack s : saidas) {
            sai.add(StackNbt.salvar(s, registos));
        }
        tag.put("Saidas", sai);
        if (!fluidosSaida.isEmpty()) {
            ListTag fl = new ListTag();
            for (ResourceLocation f : fluidosSaida) fl.add(net.minecraft.nbt.StringTag.valueOf(f.toString()));
            tag.put("Fluidos", fl);
        }
        if (maquina != null) tag.putString("Maquina", maquina.toString());
        // The machine type is omitted here, and carregar reads the missing int back as 0.
        if (tipo != TIPO_MAQUINA) tag.putInt("Tipo", tipo);
        if (receita != null) tag.putString("Receita", receita.toString());
        return tag;
    }

    public static PadraoProcessamento carregar(CompoundTag tag, HolderLookup.Provider registos) {
        PadraoProcessamento p = new PadraoProcessamento();
        // List type 10 asks for compound elements and 8 for strings; a list stored with another
        // element type reads as empty.
        ListTag ent = tag.getList("Entradas", 10);
        // The cap counts accepted inputs, so empty or unreadable stacks are skipped without using
        // up one of the nine places.
        for (int i = 0; i < ent.size() && p.entradas.size() < MAX_ENTRADAS; i++) {
            CompoundTag t = ent.getCompound(i);
            ItemStack s = lerStack(t, registos);
            if (!s.isEmpty()) {
                List<Item> alt = new ArrayList<>();
                ListTag la = t.getList("Alt", 8);
                for (int k = 0; k < la.size() && alt.size() < MAX_ALTERNATIVAS; k++) {
                    ResourceLocation id = ResourceLocation.tryParse(la.getString(k));
                    if (id != null) {
                        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
                        // Unknown ids resolve to air and are dropped, as are duplicates.
                        if (item != net.minecraft.world.item.Items.AIR && !alt.contains(item)) alt.add(item);
                    }
                }
                Recurso rec = null;
                if (t.contains("Rec")) {
                    CompoundTag r = t.getCompound("Rec");
                    // A resource needs a non-empty id, and both of its rates are floored at 1.
                    if (!r.getString("Id").isEmpty()) {
                        rec = new Recurso(
                                r.getString("Id"),
                                Math.max(1, r.getLong("Op")),
                                Math.max(1, r.getLong("Item")));
                    }
                }
                // The catalyst flag survives only on inputs without a resource, matching
                // comoCatalisador.
                p.entradas.add(new Entrada(s, alt, rec, rec == null && t.getBoolean("Cat")));

            }
        }
        ListTag sai = tag.getList("Saidas", 10);
        for (int i = 0; i < sai.size() && p.saidas.size() < MAX_SAIDAS; i++) {
            ItemStack s = lerStack(sai.getCompound(i), registos);
            if (!s.isEmpty()) {
                p.saidas.add(s);
            }
        }
        ListTag fl = tag.getList("Fluidos", 8);
        // Fluids share the three-entry output cap, are deduplicated, and skip ids that fail to
        // parse.
        for (int i = 0; i < fl.size() && p.fluidosSaida.size() < MAX_SAIDAS; i++) {
            ResourceLocation f = ResourceLocation.tryParse(fl.getString(i));
            if (f != null && !p.fluidosSaida.contains(f)) p.fluidosSaida.add(f);
        }
        // An unparsable id leaves maquina null, which is the unknown-machine case.
        if (tag.contains("Maquina")) p.maquina = ResourceLocation.tryParse(tag.getString("Maquina"));
        // Out-of-range types are clamped into 0 to TIPO_CORTE.
        p.tipo = Math.max(0, Math.min(TIPO_CORTE, tag.getInt("Tipo")));
        if (tag.contains("Receita")) p.receita = ResourceLocation.tryParse(tag.getString("Receita"));
        return p;
    }

    /** Lê o stack limitando a contagem a 4096. */
    private static ItemStack lerStack(CompoundTag t, HolderLookup.Provider registos) {
        var opt = StackNbt.ler(t, registos);
        ItemStack s = opt;
        if (!s.isEmpty()) {
            s.setCount(Math.min(s.getCount(), 4096));
        }
        return s;
    }

    /** Soma um insumo com rendimento, agregando pelo recurso e pelo item. */
    public void adicionarRecurso(ItemStack stack, Recurso recurso) {
        if (stack.isEmpty()) return;
        for (int i = 0; i < entradas.size(); i++) {
            Entrada e = entradas.get(i);
            // Matching needs the same resource id and the same item; alternatives are not
            // compared.
            if (e.recurso() != null && e.recurso().id().equals(recurso.id()) && ItemStack.isSameItem(e.exemplo(), stack)) {
                Recurso soma = new Recurso(recurso.id(), e.recurso().porOperacao() + recurso.porOperacao(), recurso.porItem());
                // Operations add up and the new porItem replaces the old one, then the count is
                // recomputed: 3 operations plus 5 at porItem 4 make 8, so the sample holds 2
                // items. The merged input keeps its alternatives and has no catalyst flag.
                entradas.set(i, new Entrada(e.exemplo().copyWithCount(soma.itensPara(soma.porOperacao())), e.alternativas(), soma));
                return;
            }
        }
        // A new resource input keeps the caller's stack count and has no alternatives; once nine
        // inputs exist, the resource is silently dropped.
        if (entradas.size() < MAX_ENTRADAS) entradas.add(new Entrada(stack.copy(), new ArrayList<>(), recurso));
    }

    /** Junta igual+alternativas iguais somando a contagem. */
    public void adicionarEntrada(ItemStack stack, List<Item> alternativas) {
        if (stack.isEmpty()) {
            return;
        }
        for (int i = 0; i < entradas.size(); i++) {
            Entrada e = entradas.get(i);
            // Only plain inputs merge: resource and catalyst inputs are never combined with a new
            // stack, and the alternatives must be equal and in the same order.
            if (e.recurso() == null && !e.catalisador()
                    && ItemStack.isSameItem(e.exemplo(), stack)
                    && e.alternativas().equals(alternativas)) {
                ItemStack soma = e.exemplo().copy();
                // Merged counts cap at 4096, so 4000 plus 200 stores 4096.
                soma.setCount(Math.min(4096, soma.getCount() + stack.getCount()));
                entradas.set(i, new Entrada(soma, e.alternativas()));
                return;
            }
        }
        if (entradas.size() < MAX_ENTRADAS) {
            // New inputs keep only the first 32 alternatives, copied into a fresh list so the
            // caller's list is not shared.
            List<Item> alt = alternativas.size() > MAX_ALTERNATIVAS ? alternativas.subList(0, MAX_ALTERNATIVAS) : alternativas;
            entradas.add(new Entrada(stack.copy(), new ArrayList<>(alt)));
        }
    }
}
