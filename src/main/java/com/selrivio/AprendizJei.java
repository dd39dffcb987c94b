package com.selrivio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Aprende as receitas que o JEI conhece no lado do cliente e envia ao servidor.
 * <p>
 * O trabalho é feito aos poucos, a cada tick do cliente.
 */
public final class AprendizJei {
    /**
     * Alternativas por componente.
     */
    private static final int MAX_ALTERNATIVAS = 8;
    /**
     * Orçamento por tick (nanossegundos).
     */
    private static final long NANOS_POR_TICK = 4_000_000L;
    /**
     * Tamanho máximo prudente para cada pacote.
     */
    private static final int BYTES_POR_PACOTE = 24_000;
    /**
     * Categorias que não são varridas.
     */
    private static final java.util.Set<RecipeType<?>> IGNORADAS = java.util.Set.of(
            RecipeTypes.CRAFTING, RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING,
            RecipeTypes.CAMPFIRE_COOKING, RecipeTypes.STONECUTTING, RecipeTypes.SMITHING,
            RecipeTypes.ANVIL, RecipeTypes.BREWING, RecipeTypes.FUELING, RecipeTypes.COMPOSTING,
            RecipeTypes.INFORMATION, RecipeTypes.GRINDSTONE);
    /**
     * Prefixo de versão da assinatura.
     */
    private static final String VERSAO = "v3-";
    /**
     * Recurso pendente: a quantidade que a receita da máquina pede.
     */
    private record Falta(String chave, long quantidade, String id) {
    }

    /**
     * Uma máquina na fila.
     */
    private static final class Trabalho {
        final ResourceLocation maquina;
        final Component nome;
        final String assinatura;
        final List<IRecipeCategory<?>> categorias;
        final int total;

        int categoriaAtual = 0;
        @Nullable
        IRecipeCategory<?> categoria = null;
        @Nullable
        Iterator<?> receitas = null;
        int vistas = 0;
        final List<CompoundTag> aprendidas = new ArrayList<>();
        /**
         * Conversões item → recurso indicadas por outras receitas.
         */
        final java.util.Map<String, Conversao> conversoes = new java.util.HashMap<>();
        /**
         * Receitas que esperam saber quanto um recurso rende em cada máquina.
         */
        final List<Pendente> pendentes = new ArrayList<>();

        Trabalho(ResourceLocation maquina, Component nome, String assinatura,
                 List<IRecipeCategory<?>> categorias, int total) {
            this.maquina = maquina;
            this.nome = nome;
            this.assinatura = assinatura;
            this.categorias = categorias;
            this.total = total;
        }
    }

    /**
     * Item que rende uma quantidade de um recurso.
     */
    private record Conversao(ItemStack item, long quantidade) {
    }

    /**
     * Receita que espera as conversões dos recursos que pede.
     */
    private record Pendente(PadraoProcessamento padrao, List<Falta> faltas) {
    }

    /**
     * Machines waiting to be learned; only the head is worked on, one tick at a time, and it is
     * removed only after its recipes are sent.
     */
    private static final java.util.ArrayDeque<Trabalho> FILA = new java.util.ArrayDeque<>();
    /**
     * Keys "machine|signature" already sent in this session, so a rescan does not resend the same
     * set while the server has not yet confirmed it.
     */
    private static final java.util.Set<String> ENVIADAS = new java.util.HashSet<>();
    /**
     * Connection for which ENVIADAS was filled; a different connection starts a new session.
     */
    @Nullable
    private static Object conexaoEnviadas = null;
    /**
     * Guards against adding the tick listener more than once; it is set before the listener is
     * added and is never cleared.
     */
    private static boolean registado = false;

    private AprendizJei() {
    }

    /**
     * Põe na fila as máquinas cujas receitas do JEI ainda não foram enviadas ao servidor.
     *
     * @param blocos máquinas a verificar
     */
    public static void verificar(Collection<Block> blocos) {
        IJeiRuntime rt = SelriVioJEIPlugin.jeiRuntime;
        if (rt == null || blocos.isEmpty()) {
            return;
        }
        // The listener is registered only once there is a runtime and blocks to check; it stays
        // registered after the queue empties.
        registar();
        Object conexao = Minecraft.getInstance().getConnection();
        if (conexao != conexaoEnviadas) {
            ENVIADAS.clear();
            conexaoEnviadas = conexao;
        }

        IRecipeManager rm = rt.getRecipeManager();
        IFocusFactory focos = rt.getJeiHelpers().getFocusFactory();

        for (Block b : blocos) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            // Skips a machine already queued so a repeated scan does not learn it twice.
            if (estaNaFila(id) || FamiliaMaquina.nuncaMaquina(b.defaultBlockState())) {
                continue;
            }
            ItemStack catalisador = new ItemStack(b);
            // A block with no item form cannot serve as a JEI focus, so it is never learned.
            if (catalisador.isEmpty()) {
                continue;
            }
            /* As categorias em que o bloco aparece como catalisador. */
            java.util.List<IRecipeCategory<?>> todas;
            try {
                todas = rm.createRecipeCategoryLookup()
                        .limitFocus(List.of(focos.createFocus(
                                RecipeIngredientRole.CATALYST, VanillaTypes.ITEM_STACK, catalisador)))
                        .get().toList();
            } catch (Throwable e) {
                // A failure while looking up one block's categories only skips that block; the
                // others are still checked.
                continue;
            }

            // Fornalha: envia só o tipo, sem receitas.
            String forno = tipoDeFornalha(todas);
            if (forno != null) {
                String assinatura = "forno=" + forno;
                // The server signature ends in "#" followed by more data; matching the prefix plus
                // "#" avoids taking "forno=minecraft:smelting" as a match for a longer type name.
                if (ReceitasAprendidas.assinaturaNoCliente(id).startsWith(assinatura + "#")
                        || !ENVIADAS.add(id + "|" + assinatura)) {
                    continue;
                }
                CompoundTag vazio = new CompoundTag();
                vazio.put("R", new ListTag());
                // A furnace is sent as a single part (index 0 of 1) with an empty "R" list; the
                // signature alone carries the furnace type.
                ModMessages.sendToServer(new AprenderReceitasPacket(id, assinatura, 0, 1, vazio));
                SelriVio.LOGGER.info("[Termal Astra] {} é uma fornalha ({}) segundo o JEI", id, forno);
                continue;
            }

            List<IRecipeCategory<?>> categorias = todas.stream()
                    .filter(c -> !IGNORADAS.contains(c.getRecipeType())).toList();
            // A block whose only categories are the ignored vanilla ones has nothing to learn.
            if (categorias.isEmpty()) {
                continue;
            }
            int total = 0;
            // Conta as receitas e junta os ids das categorias para a assinatura.
            StringBuilder sb = new StringBuilder();
            for (IRecipeCategory<?> c : categorias) {
                try {
                    // A category whose count fails adds nothing to the total, but its id still
                    // enters the signature.
                    total += (int) rm.createRecipeLookup(c.getRecipeType()).get().count();
                } catch (Throwable ignored) {
                }
                // Ids are joined in the order JEI returns the categories, so the same categories
                // in another order give a different hash.
                sb.append(c.getRecipeType().getUid()).append(',');
            }
            // Identifica o conjunto de categorias JEI para não reenviar o que o servidor já tem.
            String assinatura = VERSAO
                    + Integer.toHexString(sb.toString().hashCode())
                    + "-" + total;

            String noServidor = ReceitasAprendidas.assinaturaNoCliente(id);
            // The signature may be the first entry or come after a "|" in the string the server
            // keeps for this machine; either form means it is already known.
            if (noServidor.startsWith(assinatura + "#")
                    || noServidor.contains("|" + assinatura + "#")
                    || ENVIADAS.contains(id + "|" + assinatura)) {
                continue;
            }
            // Outra máquina já aprendida com a mesma assinatura: basta referi-la.
            ResourceLocation igual = ReceitasAprendidas.aprendidoComAssinatura(id, assinatura);
            if (igual != null) {
                // Marked as sent before the send, so the reference goes out only once per session.
                ENVIADAS.add(id + "|" + assinatura);
                CompoundTag vazio = new CompoundTag();
                vazio.put("R", new ListTag());
                // An "igual=" signature tells the server to reuse the other machine's recipes
                // instead of receiving a copy.
                ModMessages.sendToServer(new AprenderReceitasPacket(id, "igual=" + igual + "|" + assinatura, 0, 1, vazio));
                SelriVio.LOGGER.info("[Termal Astra] {} faz as mesmas receitas de {} segundo o JEI", id, igual);
                continue;
            }
            FILA.add(new Trabalho(id, catalisador.getHoverName(), assinatura, categorias, total));
        }
    }

    /**
     * O tipo de fornalha que as categorias indicam, ou null.
     */
    @Nullable
    private static String tipoDeFornalha(List<IRecipeCategory<?>> categorias) {
        // Checked in the order smelting, blasting, smoking: a block that catalyzes both smelting
        // and blasting is reported as "minecraft:smelting".
        for (RecipeType<?> t : List.of(RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING)) {
            for (IRecipeCategory<?> c : categorias) {
                if (c.getRecipeType().equals(t)) {
                    return t == RecipeTypes.SMELTING ? "minecraft:smelting"
                            : t == RecipeTypes.BLASTING ? "minecraft:blasting" : "minecraft:smoking";
                }
            }
        }
        return null;
    }

    /**
     * Se a máquina já está na fila.
     */
    private static boolean estaNaFila(ResourceLocation id) {
        for (Trabalho t : FILA) {
            if (t.maquina.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Progresso da máquina sendo aprendida, ou null se a fila está vazia.
     */
    @Nullable
    public static Component estado() {
        Trabalho t = FILA.peek();
        // The count seen is capped at the total, since the total may come up short when a count
        // failed during queuing.
        return t == null ? null : Component.translatable(
                "selrivio.interface_arcana.aprendendo",
                t.nome, Math.min(t.vistas, t.total), t.total);
    }

    private static void registar() {
        if (registado) {
            return;
        }
        registado = true;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(AprendizJei::aCadaTick);
    }

    /**
     * Processa a fila dentro do orçamento de tempo do tick.
     */
    private static void aCadaTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        Trabalho t = FILA.peek();
        if (t == null) {
            return;
        }
        IJeiRuntime rt = SelriVioJEIPlugin.jeiRuntime;
        Minecraft mc = Minecraft.getInstance();
        if (rt == null || mc.level == null || mc.getConnection() == null) {
            // With no JEI runtime, no world or no connection, all queued work is dropped and
            // nothing is sent.
            FILA.clear();
            return;
        }

        IRecipeManager rm = rt.getRecipeManager();
        IFocusGroup semFoco = rt.getJeiHelpers().getFocusFactory().getEmptyFocusGroup();

        // Continua de onde parou no tick anterior.
        long inicio = System.nanoTime();
        // Runs until about 4 ms (NANOS_POR_TICK) have passed this tick; one recipe can overrun the
        // budget, since the check comes only between recipes.
        while (System.nanoTime() - inicio < NANOS_POR_TICK) {
            if (t.receitas == null) {
                if (t.categoriaAtual >= t.categorias.size()) {
                    /* Acabaram as categorias: resolve os pendentes e envia. */
                    resolverPendentes(t, mc);
                    enviar(t, mc);
                    // The machine leaves the queue only after sending; the next machine starts on
                    // the next tick.
                    FILA.poll();
                    return;
                }
                t.categoria = t.categorias.get(t.categoriaAtual++);
                try {
                    t.receitas = rm.createRecipeLookup(t.categoria.getRecipeType()).get().iterator();
                } catch (Throwable e) {
                    // If a category's lookup fails, that category is skipped and the next one is
                    // tried.
                    t.receitas = null;
                    continue;
                }
            }
            if (!t.receitas.hasNext()) {
                t.receitas = null;
                continue;
            }

            Object receita = t.receitas.next();
            t.vistas++;
            // Past 1500 learned recipes the rest are still counted as seen, so progress reaches
            // the total, but they are not converted.
            if (t.aprendidas.size() >= 1500) {
                continue;
            }
            CompoundTag p = converter(rm, t.categoria, receita, semFoco, mc, t, rt.getIngredientManager());
            if (p != null) {
                t.aprendidas.add(p);
            }
        }
    }

    /**
     * Converte uma receita do JEI no padrão lido pelo servidor. O layout
     * dá as entradas como o JEI as mostra, inclusive as alternativas
     * sob o mesmo slot.
     */
    @Nullable
    private static <T> CompoundTag converter(
            IRecipeManager rm, IRecipeCategory<T> categoria, Object receita,
            IFocusGroup semFoco, Minecraft mc, Trabalho t, IIngredientManager ingredientes) {
        Optional<IRecipeLayoutDrawable<T>> layout;
        try {
            layout = rm.createRecipeLayoutDrawable(categoria, (T) receita, semFoco);
        } catch (Throwable e) {
            return null; // layout quebrado: ignora.
        }
        if (layout.isEmpty()) {
            return null;
        }

        IRecipeSlotsView espacos;
        try {
            espacos = layout.get().getRecipeSlotsView();
        } catch (Throwable e) {
            return null;
        }

        PadraoProcessamento p = new PadraoProcessamento();
        // Recursos (não itens) que a receita pede.
        List<Falta> faltas = new ArrayList<>();
        for (IRecipeSlotView s : espacos.getSlotViews(RecipeIngredientRole.INPUT)) {
            // At most 9 alternatives are read per slot; the first is kept as the example and only
            // distinct items different from it become alternatives.
            List<ItemStack> itens = s.getItemStacks().filter(st -> !st.isEmpty()).limit(9).toList();
            if (itens.isEmpty()) {
                // Slot sem itens, mas não vazio: pode ser um recurso como fluido.
                if (!s.isEmpty()) {
                    Falta f = recurso(s, ingredientes);
                    if (f == null) {
                        // A non-empty slot whose resource cannot be read rejects the whole recipe,
                        // since it could not be reproduced without it.
                        return null;
                    }
                    faltas.add(f);
                }
                continue;
            }
            ItemStack exemplo = itens.get(0);
            java.util.List<net.minecraft.world.item.Item> alternativas = new ArrayList<>();
            for (int i = 1; i < itens.size(); i++) {
                net.minecraft.world.item.Item it = itens.get(i).getItem();
                if (it != exemplo.getItem() && !alternativas.contains(it)) {
                    alternativas.add(it);
                }
            }
            p.adicionarEntrada(exemplo.copy(), alternativas);
        }
        /* Saídas: até três itens e até três fluidos. */
        List<IRecipeSlotView> saidas = espacos.getSlotViews(RecipeIngredientRole.OUTPUT);
        for (IRecipeSlotView s : saidas) {
            Optional<ItemStack> item = s.getItemStacks().filter(st -> !st.isEmpty()).findFirst();
            if (item.isPresent()) {
                // A slot with an item counts as an item output even past the third; later fluids
                // in that slot are not read.
                if (p.saidas.size() < 3) p.saidas.add(item.get().copy());
                continue;
            }
            ResourceLocation fl = fluidoDe(s);
            if (fl != null && !p.fluidosSaida.contains(fl) && p.fluidosSaida.size() < 3) {
                p.fluidosSaida.add(fl);
            }
        }
        if (p.saidas.isEmpty()) {
            // A saída é um recurso: guarda a conversão para os pendentes.
            if (faltas.isEmpty()
                    && p.entradas.size() == 1
                    && saidas.size() == 1
                    && !saidas.get(0).isEmpty()) {
                Falta r = recurso(saidas.get(0), ingredientes);
                if (r != null) {
                    Conversao antes = t.conversoes.get(r.chave());
                    // Among several conversions of the same resource, the one with the smallest
                    // yield per recipe is kept.
                    if (antes == null || r.quantidade() < antes.quantidade()) {
                        t.conversoes.put(r.chave(), new Conversao(
                                p.entradas.get(0).exemplo().copy(), r.quantidade()));
                    }
                }
            }
            // A recipe with no item output never becomes a pattern of its own, even when it is not
            // a conversion.
            return null;
        }
        // Id da receita: pela categoria ou, se não der, pelo jogo.
        try {
            p.receita = categoria.getRegistryName((T) receita);
        } catch (Throwable ignored) {
        }
        if (p.receita == null) {
            p.receita = idNoJogo(receita, mc);
        }
        if (!faltas.isEmpty()) {
            t.pendentes.add(new Pendente(p, faltas));
            // Kept aside until resolverPendentes, after all categories are read.
            return null; // só quando todos os recursos ganharem quantidade.
        }
        if (!p.valido()) {
            return null;
        }
        // Uses mc.level, which aCadaTick has already checked is not null before calling here.
        return p.salvar(mc.level.registryAccess());
    }

    // Id da receita no RecipeManager do jogo, procurado pela identidade do objeto.
    // O mapa `holder.value() → id` é refeito quando o RecipeManager muda.
    private static RecipeManager idsDe = null;
    private static final java.util.Map<Object, ResourceLocation> IDS = new java.util.IdentityHashMap<>();

    @Nullable
    private static ResourceLocation idNoJogo(Object receita, Minecraft mc) {
        if (receita instanceof net.minecraft.world.item.crafting.RecipeHolder<?> h) {
            return h.id();
        }
        if (mc.level == null) return null;
        RecipeManager rm = mc.level.getRecipeManager();
        // The identity map is rebuilt only when the game's RecipeManager object changes; the
        // lookup relies on JEI passing the same recipe object, not a copy.
        if (rm != idsDe) {
            IDS.clear();
            for (net.minecraft.world.item.crafting.RecipeHolder<?> h : rm.getRecipes()) {
                IDS.put(h.value(), h.id());
            }
            idsDe = rm;
        }
        return IDS.get(receita);
    }

    /**
     * O recurso que um slot mostra e quanto a receita pede.
     */
    @Nullable
    private static Falta recurso(IRecipeSlotView s, IIngredientManager ingredientes) {
        ITypedIngredient<?> ti = s.getDisplayedIngredient().orElseGet(
                () -> s.getAllIngredients().findFirst().orElse(null));
        // Item slots are read as inputs elsewhere; here only non-item ingredients such as fluids
        // count.
        if (ti == null || ti.getType() == VanillaTypes.ITEM_STACK) {
            return null; // já é tratado no lado dos itens
        }
        try {
            return faltaDe(ti, ingredientes);
        } catch (Throwable e) {
            return null;
        }
    }

    private static <V> Falta faltaDe(ITypedIngredient<V> ti, IIngredientManager ingredientes) {
        IIngredientHelper<V> ajuda = ingredientes.getIngredientHelper(ti.getType());
        V v = ti.getIngredient();
        String chave = ti.getType().getUid() + "|" + ajuda.getUid(v, UidContext.Ingredient);
        long q = ajuda.getAmount(v);
        // Se o helper não dá quantidade, tenta o getAmount() do próprio valor.
        if (q <= 1) {
            try {
                var m = v.getClass().getMethod("getAmount");
                if (m.invoke(v) instanceof Number n) q = n.longValue();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return new Falta(chave, Math.max(1, q), idDoRecurso(v));
    }

    /**
     * Id registrado do recurso, ou vazio se não se sabe.
     */
    private static String idDoRecurso(Object v) {
        if (v instanceof FluidStack fs) {
            return BuiltInRegistries.FLUID.getKey(fs.getFluid()).toString();
        }
        try {
            var m = v.getClass().getMethod("getTypeRegistryName");
            // With no FluidStack and no such method, the id is empty and the resource enters as a
            // plain item input.
            return m.invoke(v) instanceof ResourceLocation rl ? rl.toString() : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /**
     * O fluido exibido em um slot de saída, quando a receita rende um.
     */
    @Nullable
    private static ResourceLocation fluidoDe(IRecipeSlotView s) {
        ITypedIngredient<?> ti = s.getDisplayedIngredient().orElseGet(
                () -> s.getAllIngredients().findFirst().orElse(null));
        if (ti != null && ti.getIngredient() instanceof FluidStack fs && !fs.isEmpty()) {
            return BuiltInRegistries.FLUID.getKey(fs.getFluid());
        }
        return null;
    }

    /**
     * Completa as receitas pendentes com as conversões item → recurso aprendidas.
     * Pendentes com algum recurso sem conversão são descartados.
     */
    private static void resolverPendentes(Trabalho t, Minecraft mc) {
        if (!t.conversoes.isEmpty()) {
            SelriVio.LOGGER.debug("[Termal Astra] conversões de {}: {}", t.maquina, t.conversoes);
        }
        for (Pendente pe : t.pendentes) {
            if (t.aprendidas.size() >= 1500) {
                break;
            }
            boolean ok = true;
            for (Falta f : pe.faltas()) {
                Conversao cv = t.conversoes.get(f.chave());
                if (cv == null) {
                    ok = false;
                    break;
                }
                // Rounded-up division: asking 1000 of a resource when each conversion yields 250
                // gives 4 conversions; asking 300 gives 2.
                long vezes = Math.max(1, (f.quantidade() + cv.quantidade() - 1) / cv.quantidade());
                // Capped at 4096 items so a large ask does not overflow the int count.
                ItemStack itens = cv.item().copyWithCount((int) Math.min(4096, cv.item().getCount() * vezes));
                if (!f.id().isEmpty()) {
                    /* Recurso com id: entra como recurso, com a quantidade
                     * que cada item rende.
                     */
                    pe.padrao().adicionarRecurso(itens, new PadraoProcessamento.Recurso(
                            f.id(), f.quantidade(), Math.max(1, cv.quantidade() / Math.max(1, cv.item().getCount()))));
                } else {
                    pe.padrao().adicionarEntrada(itens, List.of());
                }
            }
            if (ok && pe.padrao().valido()) {
                t.aprendidas.add(pe.padrao().salvar(mc.level.registryAccess()));
            }
        }
        // Clearing avoids resolving again, as these patterns are already in aprendidas.
        t.pendentes.clear();
    }

    /**
     * Envia as receitas em partes de até BYTES_POR_PACOTE bytes.
     */
    private static void enviar(Trabalho t, Minecraft mc) {
        List<CompoundTag> partes = new ArrayList<>();
        ListTag atual = new ListTag();
        int bytes = 0;
        for (CompoundTag r : t.aprendidas) {
            int tam = tamanho(r);
            // A new part starts only if the current one is not empty, so a single tag larger than
            // the limit still goes out on its own.
            if (!atual.isEmpty() && bytes + tam > BYTES_POR_PACOTE) {
                CompoundTag parte = new CompoundTag();
                parte.put("R", atual);
                partes.add(parte);
                atual = new ListTag();
                bytes = 0;
            }
            atual.add(r);
            bytes += tam;
        }
        CompoundTag ultima = new CompoundTag();
        ultima.put("R", atual);
        // The last part always goes, even empty: a machine with no recipes sends one part with an
        // empty list, so the server still gets the signature.
        partes.add(ultima);
        /*
         * No máximo 200 partes por máquina.
         */
        if (partes.size() > 200) {
            // Only the first 200 parts are sent, and the total sent to the server is 200, so the
            // server sees a complete set.
            partes = partes.subList(0, 200);
        }
        for (int i = 0; i < partes.size(); i++) {
            ModMessages.sendToServer(new AprenderReceitasPacket(
                    t.maquina, t.assinatura, i, partes.size(), partes.get(i)));
        }
        // Marked as sent only after every part has gone out.
        ENVIADAS.add(t.maquina + "|" + t.assinatura);
        SelriVio.LOGGER.info("[Termal Astra] Aprendidas {} de {} receitas do JEI para {}",
                t.aprendidas.size(), t.total, t.maquina);
    }

    /**
     * Tamanho da tag serializada, em bytes.
     */
    private static int tamanho(CompoundTag t) {
        try {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            net.minecraft.nbt.NbtIo.write(t, new java.io.DataOutputStream(b));
            return b.size();
        } catch (Exception e) {
            // If serialization fails, 2048 bytes is assumed so the packet split still moves
            // forward.
            return 2048;
        }
    }

    /**
     * As máquinas capazes de fazer esta receita: os catalisadores da primeira
     * categoria do JEI que a contém.
     *
     * @param receita a receita a localizar
     * @return blocos das máquinas
     */
    public static List<Block> maquinasDaReceita(Object receita) {
        IJeiRuntime rt = SelriVioJEIPlugin.jeiRuntime;
        List<Block> l = new ArrayList<>();
        if (rt == null || receita == null) {
            return l;
        }
        IRecipeManager rm = rt.getRecipeManager();
        try {
            // Stops at the first category holding this very object (==); catalysts from other
            // categories are not added.
            for (IRecipeCategory<?> c : (Iterable<IRecipeCategory<?>>) rm.createRecipeCategoryLookup().get()::iterator) {
                if (!c.getRecipeType().getRecipeClass().isInstance(receita)) {
                    continue;
                }
                boolean tem = rm.createRecipeLookup(c.getRecipeType()).get()
                        .anyMatch(x -> x == receita);
                if (!tem) {
                    continue;
                }
                rm.createRecipeCatalystLookup(c.getRecipeType()).getItemStack()
                        .forEach(s -> {
                            var item = s.getItem();
                            if (item instanceof BlockItem bi
                                    && !l.contains(bi.getBlock())) {
                                l.add(bi.getBlock());
                            }
                        });
                break;
            }
        } catch (Throwable ignored) {
        }
        return l;
    }
}
