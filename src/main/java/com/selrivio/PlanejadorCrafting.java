package com.selrivio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/** Planeia como fabricar um item a partir do que existe na rede (raciocínio para trás). */
public final class PlanejadorCrafting {

    /** Profundidade máxima da cadeia de receitas. */
    public static final int PROFUNDIDADE_MAXIMA = 16;

    /** Número máximo de operações por planejamento; ao esgotar, o plano falha como complexo demais. */
    public static final int ORCAMENTO_CALCULO = 250_000;
    private int orcamento = ORCAMENTO_CALCULO;
    private boolean estourou = false;

    private static RecipeManager indiceDe = null;
    private static Map<Item, List<ReceitaRede>> indice = new HashMap<>();
    static HolderLookup.Provider registos = null;

    /** Índice das receitas de mesa por item de saída, refeito quando o gestor muda. */
    public static synchronized Map<Item, List<ReceitaRede>> obterIndice(RecipeManager gestor,
                                                                       HolderLookup.Provider registries) {
        registos = registries;
        if (gestor != indiceDe) {
            Map<Item, List<ReceitaRede>> novo = new HashMap<>();
            for (RecipeHolder<CraftingRecipe> holder : gestor.getAllRecipesFor(RecipeType.CRAFTING)) {
                // Special recipes are skipped, as are recipes whose conversion throws or whose
                // output is empty. The index then only holds recipes with a concrete output item.
                if (holder.value().isSpecial()) continue;
                ReceitaRede.Crafting r;
                try {
                    r = new ReceitaRede.Crafting(holder, registries);
                } catch (Exception e) {
                    continue;
                }
                if (r.saida().isEmpty()) continue;
                novo.computeIfAbsent(r.saida().getItem(), k -> new ArrayList<>()).add(r);
            }
            // The new map is published whole, so readers never see a half-built index.
            indice = novo;
            indiceDe = gestor;
        }
        return indice;
    }

    /** Etapa do plano: uma receita executada 'vezes' vezes. */
    public static final class Passo {
        public final ReceitaRede receita;
        public final int vezes;
        public Passo(ReceitaRede receita, int vezes) { this.receita = receita; this.vezes = vezes; }
    }

    /** Nó da árvore de dependências. Folhas do mesmo item e tipo agregam qtd no lugar. */
    public static final class No {
        public static final int DA_REDE = 0;
        public static final int FABRICADO = 1;
        public static final int FALTA = 2;
        public static final int FERRAMENTA = 3;  // usada, não consumida
        public static final int JA_FEITO = 4;    // já fabricado antes no plano
        public final ItemStack item;             // EMPTY na raiz
        public long qtd;
        public final ItemStack maquina;          // EMPTY fora de FABRICADO
        public final int tipo;
        public final int vezes;                  // execuções (FABRICADO) ou dano total (FERRAMENTA)
        public final java.util.List<No> filhos = new ArrayList<>();

        public No(ItemStack item, long qtd, ItemStack maquina, int tipo, int vezes) {
            this.item = item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1);
            this.qtd = qtd;
            this.maquina = maquina.isEmpty() ? ItemStack.EMPTY : maquina.copyWithCount(1);
            this.tipo = tipo;
            this.vezes = vezes;
        }
    }

    public static final class Resultado {
        public boolean ok;
        public String erro = null;
        public final List<Passo> passos = new ArrayList<>();
        public final List<ItemStack> faltando = new ArrayList<>();
        /** Intermediário que ficou incompleto por causa de cada falta.
         *  Alinhado 1-para-1 com faltando; EMPTY quando é o próprio alvo. */
        public final List<ItemStack> paraQue = new ArrayList<>();
        public long craftsTotais = 0;
        /** Quanto pegar da rede (modelo com a quantidade a reservar). */
        public final List<ItemStack> usaDaRede = new ArrayList<>();
        /** O que fabricar, com a máquina que faz cada item (mesmo índice). */
        public final List<ItemStack> aFabricar = new ArrayList<>();
        /** Ícone da máquina de cada item de aFabricar. */
        public final List<ItemStack> aFabricarMaquina = new ArrayList<>();
        /** Durabilidade a gastar por item de ferramenta. */
        public final Map<Item, Long> durabilidadeGasta = new LinkedHashMap<>();
        /** Receitas disponíveis para fabricar o alvo, da mais barata para a mais cara. */
        public final List<ReceitaRede> alternativas = new ArrayList<>();
        /** Chave da receita do último passo, quando ele fabrica o alvo. */
        @Nullable public String receitaUsada = null;
        /** Árvore do cálculo: da rede, fabricado, falta, ferramenta. */
        @Nullable public No arvore;
    }

    private static final class Entrada {
        final ItemStack modelo;
        long qtd;
        /** Quanto havia na rede no início. */
        final long inicial;
        /** Quanto foi produzido por receitas durante o plano. */
        long produzido;
        Entrada(ItemStack modelo, long qtd, long inicial) { this.modelo = modelo; this.qtd = qtd; this.inicial = inicial; }
    }

    private final Map<Item, List<Entrada>> piscina = new HashMap<>();
    /** Receitas de mesa (índice global, por saída). */
    private final Map<Item, List<ReceitaRede>> receitasMesa;
    /** Receitas de máquinas da rede, por saída. */
    private final Map<Item, List<ReceitaRede>> receitasMaquinas;
    private final Map<Item, List<ReceitaRede>> juntas = new HashMap<>();
    /** Preferências do jogador: chave de receita por item. */
    private final Map<Item, String> preferidas;
    /** Chave de receita exigida para o item do pedido. */
    @Nullable private final String forcada;
    @Nullable private final Item itemForcado;

    /** Ações para desfazer tentativas recusadas. */
    private final List<Runnable> desfazer = new ArrayList<>();
    private final List<Passo> passos = new ArrayList<>();
    /** Pilha dos itens sendo expandidos na recursão. */
    private final ArrayDeque<Item> criando = new ArrayDeque<>();
    /** Faltas agrupadas pelo item que as pedia. */
    private final LinkedHashMap<Item, LinkedHashMap<Item, Long>> faltandoPorPai = new LinkedHashMap<>();
    private final Map<Item, ItemStack> modeloFaltando = new HashMap<>();
    /** Quanto faltou de cada intermediário fabricável. */
    private final Map<Item, Long> faltaDoIntermediario = new HashMap<>();
    private final Map<Item, ItemStack> modeloIntermediario = new HashMap<>();

    /** Anexa um filho ao nó atual, de forma desfazível, até MAX_NOS nós. */
    private void anexar(No filho) {
        if (nos >= MAX_NOS) return;
        No pai = noAtual;
        pai.filhos.add(filho);
        nos++;
        desfazer.add(() -> { pai.filhos.remove(filho); nos--; });
    }

    /** Folha do nó atual: une numa irmã folha com o mesmo item e tipo. */
    private void folha(ItemStack modelo, long qtd, int tipo, int vezes) {
        if (qtd <= 0 || modelo.isEmpty()) return;
        for (No f : noAtual.filhos) {
            if (f.tipo == tipo && f.filhos.isEmpty() && ItemStack.isSameItemSameComponents(f.item, modelo)) {
                f.qtd += qtd;
                desfazer.add(() -> f.qtd -= qtd);
                return;
            }
        }
        anexar(new No(modelo, qtd, ItemStack.EMPTY, tipo, vezes));
    }

    /** Documenta o que foi tirado da piscina: o que havia na rede inicial é DA_REDE,
     *  o resto JA_FEITO. */
    private void folhasDoQueTirou(java.util.List<Object[]> tirados, int desde) {
        for (int i = desde; i < tirados.size(); i++) {
            ItemStack modelo = (ItemStack) tirados.get(i)[0];
            long t = (Long) tirados.get(i)[1];
            folha(modelo, t, naRedeInicial.contains(modelo.getItem()) ? No.DA_REDE : No.JA_FEITO, 0);
        }
    }

    private static final int MAX_NOS = 1500;
    private final No raiz = new No(ItemStack.EMPTY, 0, ItemStack.EMPTY, No.FABRICADO, 0);
    private No noAtual = raiz;
    private int nos = 0;
    /** A árvore é o primeiro filho da raiz. */
    @Nullable private No arvore() { return raiz.filhos.isEmpty() ? null : raiz.filhos.get(0); }

    private PlanejadorCrafting(Map<Item, List<ReceitaRede>> receitasMesa,
                               Map<Item, List<ReceitaRede>> receitasMaquinas,
                               List<ItemStack> itensRede,
                               List<Boolean> retiravel,
                               Map<Item, String> preferidas,
                               @Nullable String forcada,
                               @Nullable Item itemForcado) {
        this.receitasMesa = receitasMesa;
        this.receitasMaquinas = receitasMaquinas;
        this.preferidas = preferidas;
        this.forcada = forcada;
        this.itemForcado = itemForcado;
        for (int i = 0; i < itensRede.size(); i++) {
            // Só entram os itens marcados como retiráveis (ou sem marca).
            if (i < retiravel.size() && !retiravel.get(i)) continue;
            ItemStack s = itensRede.get(i);
            if (s.isEmpty()) continue;
            ItemStack modelo = s.copy();
            modelo.setCount(1);
            piscina.computeIfAbsent(s.getItem(), k -> new ArrayList<>())
                .add(new Entrada(modelo, s.getCount(), s.getCount()));
            // Stock is recorded per item type only, regardless of components.
            naRedeInicial.add(s.getItem());
        }
    }

    /** Receitas a tentar para um item: só a forçada, para o item do pedido, ou a
     *  preferida à frente das ordenadas. Memoizado. */
    private List<ReceitaRede> receitasDe(Item item) {
        List<ReceitaRede> j = juntas.get(item);
        if (j != null) return j;
        j = ordenadas(item);
        if (forcada != null && item == itemForcado) {
            List<ReceitaRede> so = new ArrayList<>(1);
            for (ReceitaRede r : j) if (r.chave().equals(forcada)) { so.add(r); break; }
            j = so;
        } else {
            String pref = preferidas.get(item);
            if (pref != null) for (int i = 1; i < j.size(); i++) if (j.get(i).chave().equals(pref)) {
                j = new ArrayList<>(j);
                j.add(0, j.remove(i));
                break;
            }
        }
        juntas.put(item, j);
        return j;
    }

    private final Map<Item, List<ReceitaRede>> ordenadasMemo = new HashMap<>();

    /** Profundidade da detecção de receita circular. */
    private static final int CIRCULAR_PROFUNDIDADE = 3;

    /** Receitas do item sem duplicados, ordenadas por custo estimado; conversões sem
     *  ingredientes na rede e receitas circulares vão para o fim. */
    private List<ReceitaRede> ordenadas(Item item) {
        List<ReceitaRede> j = ordenadasMemo.get(item);
        if (j != null) return j;
        List<ReceitaRede> brutas = receitasBrutas(item);
        if (brutas.size() <= 1) {
            j = brutas;
        } else {
            // Desduplica por chave e guarda o custo de cada uma, para não recalcular na comparação.
            j = new ArrayList<>(brutas.size());
            Set<String> vistas = new HashSet<>();
            for (ReceitaRede r : brutas) if (vistas.add(r.chave())) j.add(r);
            Map<ReceitaRede, Double> custos = new IdentityHashMap<>();
            for (ReceitaRede r : j) {
                // An unpacking conversion with no ingredient in the network, or a circular recipe,
                // costs CUSTO_INFINITO. It is tried last but not removed.
                boolean fim = (tipoConversao(r, item) == 2 && !ingredientesNaRede(r))
                        || circular(r, item);
                custos.put(r, fim ? CUSTO_INFINITO : custoReceita(r, 0));
            }
            // Empate de custo: receitas vanilla ou do mod do item primeiro.
            j.sort(Comparator.comparingDouble((ReceitaRede r) -> custos.get(r))
                .thenComparingInt(r -> receitaDoProprioMod(r, item) ? 0 : 1));
        }
        ordenadasMemo.put(item, j);
        return j;
    }

    private int circularChamadas = 20000;

    /** Receita circular: alguma entrada consumida só tem candidatos, diferentes do
     *  item, que dependem dele. */
    private boolean circular(ReceitaRede r, Item item) {
        for (ReceitaRede.Entrada e : r.entradas()) {
            if (e.ingrediente().isEmpty() || e.uso() != ReceitaRede.Uso.CONSOME) continue;
            ItemStack[] cands = e.ingrediente().getItems();
            if (cands.length == 0 || cands.length > CUSTO_MAX_CANDIDATOS) continue;
            boolean todas = true;
            for (ItemStack c : cands) {
                if (c.getItem() == item || !itemPrecisaDe(c.getItem(), item, CIRCULAR_PROFUNDIDADE, new HashSet<>())) { todas = false; break; }
            }
            if (todas) return true;
        }
        return false;
    }
    /**
     * Returns true only if every usable recipe for x needs the item through some input whose
     * candidates all need it. Items in the network at the start end the search. The shared call
     * budget applies to every check in this planner.
     */
    private boolean itemPrecisaDe(Item x, Item item, int prof, Set<Item> vistos) {
        if (x == item) return true;
        if (naRedeInicial.contains(x)) return false;
        // Revisiting an item on the current path without reaching the target is a closed loop,
        // which is treated as dependent.
        if (vistos.contains(x)) return true;        // loop fechado, sem o item = circular
        if (prof <= 0 || --circularChamadas < 0) return false; // fora do raio/orçamento: assume que não precisa
        vistos.add(x);
        try {
            boolean algumaReceita = false;
            for (ReceitaRede r : receitasBrutas(x)) {
                if (tipoConversao(r, x) == 2 && !ingredientesNaRede(r)) continue;
                algumaReceita = true;
                boolean precisa = false;
                for (ReceitaRede.Entrada e : r.entradas()) {
                    if (e.ingrediente().isEmpty() || e.uso() != ReceitaRede.Uso.CONSOME) continue;
                    ItemStack[] cands = e.ingrediente().getItems();
                    if (cands.length == 0 || cands.length > CUSTO_MAX_CANDIDATOS) continue;
                    boolean todas = true;
                    for (ItemStack c : cands) if (!itemPrecisaDe(c.getItem(), item, prof - 1, vistos)) { todas = false; break; }
                    if (todas) { precisa = true; break; }
                }
                if (!precisa) return false; // tem caminho de saída
            }
            return algumaReceita; // sem receita utilizável, não chega ao alvo
        } finally {
            // vistos only holds the current path, so items reached along other branches are
            // checked again.
            vistos.remove(x);
        }
    }

    /** Receitas de mesa seguidas das de máquinas da rede. */
    private List<ReceitaRede> receitasBrutas(Item item) {
        List<ReceitaRede> a = receitasMesa.get(item);
        List<ReceitaRede> b = receitasMaquinas.get(item);
        if (b == null || b.isEmpty()) return a == null ? List.of() : a;
        if (a == null || a.isEmpty()) return b;
        List<ReceitaRede> j = new ArrayList<>(a.size() + b.size());
        j.addAll(a);
        j.addAll(b);
        return j;
    }

    // Custo estimado de um item pelo caminho mais barato até o que a rede já tem.
    private static final double CUSTO_INFINITO = 1e12;
    /** Limite de chamadas de custoItem; ao estourar, os custos caem para custoBase. */
    private int custoChamadas = 50_000;
    private static final int CUSTO_PROFUNDIDADE = 8;
    /** Candidatos avaliados por ingrediente. */
    private static final int CUSTO_MAX_CANDIDATOS = 12;
    private final Map<Item, Double> custoMemo = new HashMap<>();
    private final Set<Item> custoVisitando = new HashSet<>();
    /** Sinaliza que algum custo caiu no corte (orçamento/profundidade/laço) em vez
     *  de ser calculado. Custo cortado não é o verdadeiro e não é guardado em custoMemo. */
    private boolean custoCortado = false;
    /** Itens presentes na rede no início. */
    private final Set<Item> naRedeInicial = new HashSet<>();

    /** Tags de materiais naturais: itens de mod nelas têm custo base menor. */
    private static final TagKey<Item>[] TAGS_NATURAIS = tagsNaturais();
    @SuppressWarnings("unchecked")
    private static TagKey<Item>[] tagsNaturais() {
        String[] nomes = {
            "minecraft:logs", "minecraft:saplings", "minecraft:flowers", "minecraft:leaves", "minecraft:sand",
            "c:ores", "c:raw_materials", "c:crops", "c:seeds",
            "c:stones", "c:cobblestones", "c:gravels", "c:sands",
            "c:netherracks", "c:obsidians", "c:end_stones", "c:mushrooms", "c:foods"
        };
        TagKey<Item>[] r = new TagKey[nomes.length];
        for (int i = 0; i < nomes.length; i++) r[i] = TagKey.create(Registries.ITEM, ResourceLocation.parse(nomes[i]));
        return r;
    }

    /** Custo de âncora de matéria-prima: vanilla 1, mod 8 (1,5 se numa tag natural),
     *  multiplicado conforme a raridade. */
    private static double custoBase(Item item) {
        ItemStack s = new ItemStack(item);
        double base;
        if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft")) {
            base = 8.0;
            for (TagKey<Item> t : TAGS_NATURAIS) if (s.is(t)) { base = 1.5; break; }
        } else {
            base = 1.0;
        }
        switch (s.getRarity()) {
            case UNCOMMON -> base *= 6;
            case RARE     -> base *= 20;
            case EPIC     -> base *= 60;
            default -> {}
        }
        return base;
    }

    /** Custo de um item: 0 se a rede tem, custoBase se não tem receita ou é material
     *  base, senão o da receita mais barata. */
    private double custoItem(Item item, int prof) {
        if (naRedeInicial.contains(item)) return 0;
        Double m = custoMemo.get(item);
        if (m != null) return m;
        List<ReceitaRede> rs = receitasBrutas(item);
        if (rs.isEmpty() || ehMaterialBase(item)) { double b = custoBase(item); custoMemo.put(item, b); return b; }
        if (custoVisitando.contains(item) || prof > CUSTO_PROFUNDIDADE || --custoChamadas < 0) { custoCortado = true; return custoBase(item); }
        custoVisitando.add(item);
        boolean cortadoAntes = custoCortado;
        custoCortado = false;
        double melhor = CUSTO_INFINITO;
        try {
            for (ReceitaRede r : rs) {
                if (tipoConversao(r, item) == 2 && !ingredientesNaRede(r)) continue;
                melhor = Math.min(melhor, custoReceita(r, prof + 1));
            }
            if (melhor >= CUSTO_INFINITO) melhor = custoBase(item); // sem receita candidata: folha
        } finally { custoVisitando.remove(item); }
        // Custo cortado depende da pilha e não é memoizado.
        if (!custoCortado) custoMemo.put(item, melhor);
        // The cut flag from before this item is merged back in, so a caller whose subtree was cut
        // does not memoize either.
        custoCortado |= cortadoAntes;
        return melhor;
    }

    /** Custo de um ingrediente: 0 se a rede tem algum candidato, senão o do mais
     *  barato entre os primeiros candidatos. */
    private double custoIngrediente(Ingredient ing, int prof) {
        ItemStack[] cands = ing.getItems();
        if (cands.length == 0) return CUSTO_INFINITO;
        for (ItemStack c : cands) if (naRedeInicial.contains(c.getItem())) return 0; // já tem na rede
        double melhor = CUSTO_INFINITO;
        int vistos = 0;
        for (ItemStack c : cands) {
            if (++vistos > CUSTO_MAX_CANDIDATOS) break;
            melhor = Math.min(melhor, custoItem(c.getItem(), prof));
        }
        return melhor;
    }

    /** Custo de uma receita por unidade de saída: trabalho (1 se instantânea, 2 senão)
     *  mais ingredientes. CONSOME conta inteiro; FERRAMENTA o desgaste (preço ÷ usos);
     *  CATALISADOR quase nada. */
    private double custoReceita(ReceitaRede r, int prof) {
        double soma = r.instantanea() ? 1 : 2;
        for (ReceitaRede.Entrada e : r.entradas()) {
            if (e.ingrediente().isEmpty()) continue;
            double c = custoIngrediente(e.ingrediente(), prof);
            if (c >= CUSTO_INFINITO) return CUSTO_INFINITO; // ingrediente inviável ⇒ receita inviável
            switch (e.uso()) {
                case FERRAMENTA -> {
                    int max = durabilidadeMaxima(e.ingrediente());
                    // A tool without durability is treated as lasting 1000 uses.
                    double usos = max <= 0 ? 1000 : Math.max(1, (double) max / Math.max(1, e.dano()));
                    soma += c * Math.max(1, e.quantidade()) / usos;
                }
                case CATALISADOR -> soma += c * 0.01;       // não consumido ⇒ quase nada
                default          -> soma += c * Math.max(1, e.quantidade());
            }
        }
        return soma / Math.max(1, r.saida().getCount());
    }

    /** Durabilidade máxima do ingrediente = a do primeiro candidato (0 se não
     *  danificável). */
    private static int durabilidadeMaxima(Ingredient ing) {
        ItemStack[] c = ing.getItems();
        return c.length == 0 ? 0 : c[0].getMaxDamage();
    }

    // Classificação memoizada por instância de receita.
    private final Map<ReceitaRede, Integer> conversaoMemo = new IdentityHashMap<>();
    /** Receita de uma só entrada consumida com receita de volta:
     *  0 = não é conversão; 1 = compacta (mais entrada que saída); 2 = descompacta. */
    private int tipoConversao(ReceitaRede r, Item item) {
        Integer memo = conversaoMemo.get(r);
        if (memo != null) return memo;
        int tipo = 0;
        ReceitaRede.Entrada unica = null; int n = 0;
        for (ReceitaRede.Entrada e : r.entradas()) {
            if (e.ingrediente().isEmpty()) continue;
            unica = e;
            n++;
        }
        int q = unica == null ? 0 : Math.max(1, unica.quantidade());
        int y = Math.max(1, r.saida().getCount());
        if (n == 1 && q != y && r.extras().isEmpty() && unica.uso() == ReceitaRede.Uso.CONSOME) {
            ItemStack esteItem = new ItemStack(item);
            outer: for (ItemStack cand : unica.ingrediente().getItems()) {
                for (ReceitaRede volta : receitasBrutas(cand.getItem())) {
                    if (volta.saida().getCount() != q) continue;
                    int m = 0; ReceitaRede.Entrada ev = null;
                    for (ReceitaRede.Entrada e : volta.entradas()) {
                        if (e.ingrediente().isEmpty()) continue;
                        ev = e;
                        m++;
                    }
                    if (m == 1 && Math.max(1, ev.quantidade()) == y && ev.ingrediente().test(esteItem)) {
                        tipo = q > y ? 1 : 2;
                        break outer;
                    }
                }
            }
        }
        conversaoMemo.put(r, tipo);
        return tipo;
    }
    /** Toda entrada tem algum candidato já na rede? */
    private boolean ingredientesNaRede(ReceitaRede r) {
        for (ReceitaRede.Entrada e : r.entradas()) {
            if (e.ingrediente().isEmpty()) continue;
            boolean tem = false;
            for (ItemStack c : e.ingrediente().getItems()) if (naRedeInicial.contains(c.getItem())) { tem = true; break; }
            if (!tem) return false;
        }
        return true;
    }
    /** Material base: toda receita dele é conversão; se alguma compacta, só lingotes
     *  e gemas contam. Memoizado. */
    private final Map<Item, Boolean> materialBaseMemo = new HashMap<>();
    private static final TagKey<Item> TAG_LINGOTES = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:ingots"));
    private static final TagKey<Item> TAG_GEMAS = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:gems"));
    private boolean ehMaterialBase(Item item) {
        Boolean memo = materialBaseMemo.get(item);
        if (memo != null) return memo;
        List<ReceitaRede> rs = receitasBrutas(item);
        boolean base = !rs.isEmpty();
        boolean empacota = false;
        for (ReceitaRede r : rs) {
            int tipo = tipoConversao(r, item);
            if (tipo == 0) { base = false; break; }            // há caminho de produção ⇒ não é base
            if (tipo == 1) empacota = true;
        }
        if (base && empacota) {
            ItemStack s = new ItemStack(item);
            base = s.is(TAG_LINGOTES) || s.is(TAG_GEMAS);
        }
        materialBaseMemo.put(item, base);
        return base;
    }
    /** Receita de mesa vanilla ou do mesmo namespace do item. */
    private static boolean receitaDoProprioMod(ReceitaRede r, Item item) {
        if (r instanceof ReceitaRede.Crafting c) {
            String ns = c.holder.id().getNamespace();
            return ns.equals("minecraft") || ns.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace());
        }
        return false;
    }

    /** Candidatos de um ingrediente ordenados pelo custo estimado. */
    private ItemStack[] candidatosOrdenados(Ingredient ing) {
        ItemStack[] cands = ing.getItems();
        if (cands.length <= 1) return cands;
        ItemStack[] copia = cands.clone();
        Map<Item, Double> custos = new HashMap<>();
        for (ItemStack c : copia) custos.computeIfAbsent(c.getItem(), k -> custoItem(k, 0));
        Arrays.sort(copia, Comparator.comparingDouble(c -> custos.get(c.getItem())));
        return copia;
    }

    public static Resultado planejar(RecipeManager gestor, HolderLookup.Provider registries,
                                     List<ItemStack> itensRede, List<Boolean> retiravel, ItemStack alvo, int quantidade) {
        return planejar(gestor, registries, itensRede, retiravel, alvo, quantidade, Map.of(),
                Map.of(), null);
    }

    /** Com {@code receitasMaquinas}: receitas de máquinas da rede por item de saída. */
    public static Resultado planejar(RecipeManager gestor, HolderLookup.Provider registries,
                                     List<ItemStack> itensRede, List<Boolean> retiravel, ItemStack alvo, int quantidade,
                                     Map<Item, List<ReceitaRede>> receitasMaquinas) {
        return planejar(gestor, registries, itensRede, retiravel, alvo, quantidade, receitasMaquinas,
                Map.of(), null);
    }

    public static Resultado planejar(RecipeManager gestor, HolderLookup.Provider registries,
                                     List<ItemStack> itensRede, List<Boolean> retiravel, ItemStack alvo, int quantidade,
                                     Map<Item, List<ReceitaRede>> receitasMaquinas,
                                     Map<Item, String> preferidas, @Nullable String forcada) {
        return planejar(gestor, registries, itensRede, retiravel, alvo, quantidade, receitasMaquinas,
                preferidas, forcada, false);
    }

    /** {@code soEstrito}: sem plano exato, não calcula o plano tolerante com as faltas. */
    public static Resultado planejar(RecipeManager gestor, HolderLookup.Provider registries,
                                     List<ItemStack> itensRede, List<Boolean> retiravel, ItemStack alvo, int quantidade,
                                     Map<Item, List<ReceitaRede>> receitasMaquinas,
                                     Map<Item, String> preferidas, @Nullable String forcada, boolean soEstrito) {
        Resultado r = new Resultado();
        Map<Item, List<ReceitaRede>> idx = obterIndice(gestor, registries);
        // The index is refreshed before validation, so registos is set even for invalid requests.
        if (alvo.isEmpty() || quantidade <= 0) {
            r.ok = false; r.erro = "selrivio.plano.pedido_invalido"; return r;
        }
        if (!idx.containsKey(alvo.getItem()) && !receitasMaquinas.containsKey(alvo.getItem())) {
            r.ok = false; r.erro = "selrivio.plano.sem_receita"; return r;
        }
        PlanejadorCrafting p = new PlanejadorCrafting(idx, receitasMaquinas, itensRede, retiravel, preferidas, forcada, alvo.getItem());
        // Variante do alvo: só vale a saída com os componentes pedidos.
        Predicate<ItemStack> filtroAlvo = filtroDaVariante(alvo, p.ordenadas(alvo.getItem()));
        for (ReceitaRede alt : p.ordenadas(alvo.getItem())) {
            if (filtroAlvo != null && !filtroAlvo.test(alt.saida())) continue;
            r.alternativas.add(alt);
        }
        // Only for component variants: if no recipe produces the requested components, the request
        // is rejected before any planning.
        if (filtroAlvo != null && p.receitasDe(alvo.getItem(), filtroAlvo).isEmpty() && forcada == null) {
            r.ok = false; r.erro = "selrivio.plano.sem_receita"; return r;
        }
        // A receita forçada não está entre as disponíveis.
        if (forcada != null && p.receitasDe(alvo.getItem(), filtroAlvo).isEmpty()) {
            r.ok = false; r.erro = "selrivio.plano.receita_indisponivel"; return r;
        }
        // The path set is new per pass and is cleared back to empty by criar's finally blocks.
        boolean ok = p.criar(alvo, filtroAlvo, quantidade, new HashSet<>(), 0, false);
        // A budget overrun reports complexity, even if criar returned a partial success.
        if (p.estourou) {
            r.ok = false; r.erro = "selrivio.plano.complexa_demais"; return r;
        }
        if (ok) {
            r.ok = true;
            r.passos.addAll(p.passos);
            for (Passo s : p.passos) r.craftsTotais += s.vezes;
            p.preencherDetalhes(r, alvo.getItem());
            r.arvore = p.arvore();
            return r;
        }
        if (soEstrito) {
            r.ok = false; r.erro = "selrivio.plano.nao_montou"; return r;
        }
        // Segunda passagem, tolerante, para listar o que falta.
        PlanejadorCrafting t = new PlanejadorCrafting(idx, receitasMaquinas, itensRede, retiravel, preferidas, forcada, alvo.getItem());
        t.criar(alvo, filtroAlvo, quantidade, new HashSet<>(), 0, true);
        r.ok = false;
        if (t.estourou) {
            r.erro = "selrivio.plano.complexa_demais"; return r;
        }
        for (Map.Entry<Item, LinkedHashMap<Item, Long>> grupo : t.faltandoPorPai.entrySet()) {
            Item pai = grupo.getKey();
            ItemStack paraQue = ItemStack.EMPTY;
            // A null parent means the shortage arose with nothing being expanded. Shortages under
            // the target itself get EMPTY in paraQue, as documented on the field.
            if (pai != null && pai != alvo.getItem()) {
                paraQue = t.modeloIntermediario.getOrDefault(pai, new ItemStack(pai)).copy();
                paraQue.setCount((int) Math.max(1, Math.min(Integer.MAX_VALUE, t.faltaDoIntermediario.getOrDefault(pai, 1L))));
            }
            for (Map.Entry<Item, Long> e : grupo.getValue().entrySet()) {
                ItemStack s = t.modeloFaltando.getOrDefault(e.getKey(), new ItemStack(e.getKey())).copy();
                s.setCount((int) Math.min(Integer.MAX_VALUE, e.getValue()));
                r.faltando.add(s);
                r.paraQue.add(paraQue.copy());
            }
        }
        t.preencherDetalhes(r, alvo.getItem());
        r.arvore = t.arvore();
        // Incompleto sem faltas listadas.
        if (r.faltando.isEmpty()) r.erro = "selrivio.plano.nao_montou";
        return r;
    }

    /**
     * Builds the summary from the pool and the steps. Counts above Integer.MAX_VALUE are capped
     * when they are stored in an ItemStack.
     */
    private void preencherDetalhes(Resultado r, Item alvo) {
        for (List<Entrada> lista : piscina.values()) for (Entrada e : lista) {
            if (e.inicial <= 0) continue;
            // Network stock used = start + produced − left over, capped at the starting amount.
            // Example: start 10, produced 4, left 6 gives min(10, 8) = 8 from the network.
            long daRede = Math.min(e.inicial, e.inicial + e.produzido - e.qtd);
            if (daRede > 0) r.usaDaRede.add(e.modelo.copyWithCount((int) Math.min(Integer.MAX_VALUE, daRede)));
        }
        r.usaDaRede.sort((a, b) -> Integer.compare(b.getCount(), a.getCount()));
        Map<Item, Integer> posicao = new HashMap<>();
        // Steps are walked newest first, so the target, which is always made last, appears first
        // in aFabricar. Repeat steps for the same item are summed into its existing position.
        for (int i = passos.size() - 1; i >= 0; i--) {
            Passo p = passos.get(i);
            ItemStack s = p.receita.saida();
            long qtd = (long) p.vezes * Math.max(1, s.getCount());
            Integer k = posicao.get(s.getItem());
            if (k == null) {
                posicao.put(s.getItem(), r.aFabricar.size());
                r.aFabricar.add(s.copyWithCount((int) Math.min(Integer.MAX_VALUE, qtd)));
                r.aFabricarMaquina.add(p.receita.iconeMaquina().copyWithCount(1));
            } else {
                ItemStack j = r.aFabricar.get(k);
                j.setCount((int) Math.min(Integer.MAX_VALUE, j.getCount() + qtd));
            }
        }
        for (Passo p : passos) for (ReceitaRede.Entrada e : p.receita.entradas()) {
            if (e.uso() != ReceitaRede.Uso.FERRAMENTA) continue;
            Item item = itemDaFerramenta(e.ingrediente(), r);
            if (item != null) r.durabilidadeGasta.merge(item, (long) p.vezes * Math.max(1, e.quantidade())
                    * Math.max(1, e.dano()), Long::sum);
        }
        // The last step fabricates the target only when the top-level recipe finished. In tolerant
        // mode the last step can belong to an intermediate, so its output item is checked.
        if (!passos.isEmpty()) {
            ReceitaRede ultima = passos.get(passos.size() - 1).receita;
            if (ultima.saida().getItem() == alvo) r.receitaUsada = ultima.chave();
        }
    }

    /** Item concreto da ferramenta de uma entrada: prioriza o que vem da rede,
     *  depois o fabricado, e por último o primeiro candidato. */
    @Nullable
    private static Item itemDaFerramenta(Ingredient ing, Resultado r) {
        for (ItemStack s : r.usaDaRede) if (ing.test(s)) return s.getItem();
        for (ItemStack s : r.aFabricar) if (ing.test(s)) return s.getItem();
        ItemStack[] c = ing.getItems();
        return c.length == 0 ? null : c[0].getItem();
    }

    private boolean gastarOrcamento() {
        if (--orcamento < 0) { estourou = true; return false; }
        return true;
    }

    // --- Marca/restauração ---

    private int marca() { return desfazer.size(); }
    private void voltarPara(int marca, int marcaPassos) {
        for (int i = desfazer.size() - 1; i >= marca; i--) { desfazer.get(i).run(); desfazer.remove(i); }
        while (passos.size() > marcaPassos) passos.remove(passos.size() - 1);
    }

    private void mudar(Entrada e, long delta) {
        e.qtd += delta;
        desfazer.add(() -> e.qtd -= delta);
    }

    private void adicionarNaPiscina(ItemStack modelo, long qtd) {
        List<Entrada> lista = piscina.computeIfAbsent(modelo.getItem(), k -> new ArrayList<>());
        Entrada alvo = null;
        for (Entrada e : lista) if (ItemStack.isSameItemSameComponents(e.modelo, modelo)) { alvo = e; break; }
        if (alvo == null) {
            alvo = new Entrada(modelo.copyWithCount(1), 0, 0);
            Entrada nova = alvo;
            lista.add(nova);
            desfazer.add(() -> lista.remove(nova));
        }
        mudar(alvo, qtd);
        Entrada e = alvo; e.produzido += qtd;
        desfazer.add(() -> e.produzido -= qtd);
    }

    /** Tira da piscina. tirados != null anota (modelo, qtd). De itens da cadeia
     *  ancestral só tira o que passa do inicial. ancestrais=null = uso não consumido. */
    private long tirarDaPiscina(Ingredient ing, long qtd, @Nullable List<Object[]> tirados, @Nullable Set<Object> ancestrais) {
        Item topo = criando.peek();
        List<Entrada> aceites = null;
        Map<Item, Long> totalPorItem = null;
        Set<Item> vistos = new HashSet<>();
        for (ItemStack cand : ing.getItems()) {
            // One item can appear several times among the candidates, so it is listed once to
            // avoid counting its entries twice.
            if (!vistos.add(cand.getItem())) continue;
            List<Entrada> lista = piscina.get(cand.getItem());
            if (lista == null) continue;
            for (Entrada e : lista) {
                long d = disponivel(e, ancestrais, topo);
                if (d <= 0 || !ing.test(e.modelo)) continue;
                if (aceites == null) { aceites = new ArrayList<>(); totalPorItem = new HashMap<>(); }
                aceites.add(e);
                totalPorItem.merge(cand.getItem(), d, Long::sum);
            }
        }
        if (aceites == null) return 0;
        // Sorting only matters when several items are mixed: the item with the most stock overall
        // is emptied first. That leaves the other items intact for later needs.
        if (totalPorItem.size() > 1) {
            // Várias origens: o item de maior estoque somado primeiro e, dentro dele,
            // a entrada com mais quantidade.
            Map<Item, Long> totais = totalPorItem;
            aceites.sort(Comparator
                .comparingLong((Entrada e) -> -totais.get(e.modelo.getItem()))
                .thenComparingLong(e -> -e.qtd));
        }
        long tirado = 0;
        for (Entrada e : aceites) {
            long t = Math.min(qtd - tirado, disponivel(e, ancestrais, topo));
            if (t <= 0) continue;
            mudar(e, -t);
            if (tirados != null) tirados.add(new Object[]{e.modelo, t});
            tirado += t;
            if (tirado >= qtd) break;
        }
        return tirado;
    }
    /** Quanto dessa entrada se pode gastar: se o item está na cadeia ancestral,
     *  vale só o que passa do inicial. */
    private long disponivel(Entrada e, @Nullable Set<Object> ancestrais, @Nullable Item topo) {
        if (ancestrais == null || ancestrais.isEmpty() || e.modelo.getItem() == topo) return e.qtd;
        // The check looks at both the plain item and its variant key, because the path holds
        // whichever form of key was used when it was expanded.
        if (!ancestrais.contains(e.modelo.getItem()) && !ancestrais.contains(chave(e.modelo, true))) return e.qtd;
        return Math.max(0, Math.min(e.qtd, e.qtd - e.inicial));
    }

    private boolean temReceita(Item item, @Nullable Predicate<ItemStack> filtro) {
        return !receitasDe(item, filtro).isEmpty();
    }
    /** Chave de caminho: o item, ou item + componentes quando a variante tem patch. */
    private record Variante(Item item, DataComponentPatch componentes) {}
    private static Object chave(ItemStack s, boolean variante) {
        return variante && !s.getComponentsPatch().isEmpty()
                ? new Variante(s.getItem(), s.getComponentsPatch()) : s.getItem();
    }

    /** Filtro pelo ingrediente só quando o candidato tem patch de componentes. */
    @Nullable
    private static Predicate<ItemStack> filtroDe(Ingredient ing, ItemStack cand) {
        return cand.getComponentsPatch().isEmpty() ? null : ing::test;
    }

    private List<ReceitaRede> receitasDe(Item item, @Nullable Predicate<ItemStack> filtro) {
        List<ReceitaRede> todas = receitasDe(item);
        if (filtro == null || todas.isEmpty()) return todas;
        List<ReceitaRede> l = new ArrayList<>(todas.size());
        for (ReceitaRede r : todas) if (filtro.test(r.saida())) l.add(r);
        return l;
    }

    /** Filtro da variante do alvo: exige os componentes do alvo; se alguma receita
     *  produz uma saída com patch compatível, exige também patch não vazio. */
    @Nullable
    static Predicate<ItemStack> filtroDaVariante(ItemStack alvo, List<ReceitaRede> receitas) {
        if (alvo.getComponentsPatch().isEmpty()) return null;
        for (ReceitaRede r : receitas) {
            ItemStack s = r.saida();
            if (!s.getComponentsPatch().isEmpty() && temComponentes(alvo, s))
                return x -> !x.getComponentsPatch().isEmpty() && temComponentes(alvo, x);
        }
        return x -> temComponentes(alvo, x);
    }
    /** maior tem menor: cada entrada do patch de menor aparece igual no de maior. */
    static boolean temComponentes(ItemStack maior, ItemStack menor) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e
                : menor.getComponentsPatch().entrySet()) {
            Optional<?> v = maior.getComponentsPatch().get(e.getKey());
            if (v == null || !v.equals(e.getValue()))
                return false;
        }
        return true;
    }

    /** Registra a falta sob o item em expansão e a anota na árvore. */
    private void registarFalta(ItemStack modelo, long qtd) {
        // Shortages are grouped under the top of criando. The first template seen for an item is
        // kept, so later variants of it do not replace the icon.
        if (qtd <= 0) return;
        Item pai = criando.peek();
        faltandoPorPai.computeIfAbsent(pai, k -> new LinkedHashMap<>()).merge(modelo.getItem(), qtd, Long::sum);
        modeloFaltando.putIfAbsent(modelo.getItem(), modelo);
        folha(modelo, qtd, No.FALTA, 0);
    }

    /** Obtém 'qtd' de um ingrediente: tira da piscina e fabrica o restante a partir
     *  de um candidato que ainda não está no caminho. */
    private boolean obterIngrediente(Ingredient ing, long qtd, Set<Object> caminho, int prof, boolean tolerante, @Nullable List<Object[]> tirados) {
        return obterIngrediente(ing, qtd, caminho, prof, tolerante, tirados, true);
    }
    /** consome=false é o uso CATALISADOR: os ancestrais não ficam travados. */
    private boolean obterIngrediente(Ingredient ing, long qtd, Set<Object> caminho, int prof, boolean tolerante,
                                     @Nullable List<Object[]> tirados, boolean consome) {
        if (!gastarOrcamento()) return false;
        Set<Object> ancestrais = consome ? caminho : null;
        List<Object[]> pegos = tirados != null ? tirados : new ArrayList<>();
        int desde = pegos.size();
        // The ancestors passed here block taking stock of an item that is being expanded higher up
        // the chain. That stops an input from eating stock the chain itself relies on.
        long restante = qtd - tirarDaPiscina(ing, qtd, pegos, ancestrais);
        folhasDoQueTirou(pegos, desde);
        if (restante <= 0) return true;
        ItemStack[] candidatos = candidatosOrdenados(ing);
        if (candidatos.length == 0) return false;
        Set<Object> tentados = new HashSet<>();
        for (ItemStack cand : candidatos) {
            Predicate<ItemStack> filtro = filtroDe(ing, cand);
            Object k = chave(cand, filtro != null);
            // A candidate is skipped when it was already tried (same key), when it is on the
            // current path (a cycle), or when it has no recipe.
            if (!tentados.add(k) || caminho.contains(k) || !temReceita(cand.getItem(), filtro)) continue;
            // A marca desfaz tudo da tentativa recusada, incluindo os tirados.
            int m = marca(), mp = passos.size();
            int mt = tirados == null ? 0 : tirados.size();
            if (criar(cand, filtro, restante, caminho, prof + 1, false)) {
                // The amount made is taken out again through the same ingredient. Crafting can
                // succeed while the output is still not accepted (a different variant, or locked
                // by an ancestor), in which case the attempt is undone.
                long t = tirarDaPiscina(ing, restante, tirados, ancestrais);
                if (t >= restante) return true;
            }
            voltarPara(m, mp);
            // The tirados list belongs to the caller and is not covered by the undo marks, so it
            // is cut back by hand to its size before the attempt.
            if (tirados != null) while (tirados.size() > mt) tirados.remove(tirados.size() - 1);
            if (estourou) return false;
        }
        if (!tolerante) return false;
        // Tolerante: fabrica o que der do candidato mais barato e registra o resto como falta.
        ItemStack escolhido = candidatos[0];
        Predicate<ItemStack> filtroEsc = filtroDe(ing, escolhido);
        if (!temReceita(escolhido.getItem(), filtroEsc) || ehMaterialBase(escolhido.getItem())
                || caminho.contains(chave(escolhido, filtroEsc != null)) || prof >= PROFUNDIDADE_MAXIMA) {
            registarFalta(escolhido, restante);
            return true;
        }
        // Makes the largest quantity that works in strict mode first. Only the remainder then goes
        // through the tolerant pass, so the shortages listed are the real ones and not the whole
        // order.
        long consegue = maximoQueDaParaFazer(escolhido, filtroEsc, restante, caminho, prof + 1);
        if (consegue > 0) {
            int m = marca(), mp = passos.size();
            if (criar(escolhido, filtroEsc, consegue, caminho, prof + 1, false))
                restante -= tirarDaPiscina(ing, restante, tirados, ancestrais);
            else
                voltarPara(m, mp);
            if (estourou) return false;
        }
        if (restante <= 0) return true;
        // Tracks how much of this intermediate stayed incomplete. planejar later uses it as the
        // count in paraQue.
        faltaDoIntermediario.merge(escolhido.getItem(), restante, Long::sum);
        modeloIntermediario.putIfAbsent(escolhido.getItem(), escolhido.copyWithCount(1));
        // The tolerant crafting records its own shortages. Whatever it places in the pool is then
        // taken out for this ingredient.
        criar(escolhido, filtroEsc, restante, caminho, prof + 1, true);
        tirarDaPiscina(ing, restante, tirados, ancestrais);
        return true;
    }

    /** Uso CATALISADOR: obtém como no consumo e devolve o que tirou à piscina. */
    private boolean usarCatalisador(Ingredient ing, int qtd, Set<Object> caminho, int prof, boolean tolerante) {
        List<Object[]> tirados = new ArrayList<>();
        boolean ok = obterIngrediente(ing, qtd, caminho, prof, tolerante, tirados, false);
        if (!ok) return false;
        for (Object[] t : tirados) adicionarDeVolta((ItemStack) t[0], (Long) t[1]);
        return true;
    }

    /** Devolve à piscina o que foi tirado (sem contar como produzido, se a entrada existe). */
    private void adicionarDeVolta(ItemStack modelo, long qtd) {
        List<Entrada> lista = piscina.computeIfAbsent(modelo.getItem(), k -> new ArrayList<>());
        for (Entrada e : lista) if (ItemStack.isSameItemSameComponents(e.modelo, modelo)) { mudar(e, qtd); return; }
        adicionarNaPiscina(modelo, qtd);
    }

    /** Uso FERRAMENTA: gasta durabilidade das ferramentas da piscina; o que faltar é
     *  coberto fabricando novas. */
    private boolean usarFerramenta(Ingredient ing, long usos, int dano, Set<Object> caminho, int prof, boolean tolerante) {
        if (!gastarOrcamento()) return false;
        long falta = gastarDurabilidade(ing, usos, dano);
        // The tree shows the number of usages, with the total damage in vezes. The int cast is
        // capped so usos * dano cannot wrap.
        folha(exemploDaFerramenta(ing), usos, No.FERRAMENTA, (int) Math.min(Integer.MAX_VALUE, usos * dano));
        if (falta <= 0) return true;
        ItemStack[] candidatos = candidatosOrdenados(ing);
        Set<Object> tentados = new HashSet<>();
        for (ItemStack cand : candidatos) {
            Predicate<ItemStack> filtro = filtroDe(ing, cand);
            Object k = chave(cand, filtro != null);
            if (!tentados.add(k) || caminho.contains(k) || !temReceita(cand.getItem(), filtro)) continue;
            long novas = ferramentasPara(cand, falta, dano);
            int m = marca(), mp = passos.size();
            // New tools only count if, once made, they actually absorb the missing wear. Otherwise
            // the attempt is undone.
            if (criar(cand, filtro, novas, caminho, prof + 1, false)
                    && gastarDurabilidade(ing, falta, dano) <= 0)
                return true;
            voltarPara(m, mp);
            if (estourou) return false;
        }
        if (!tolerante) return false;
        // With no candidates there is nothing to name as missing, so tolerant mode just moves on.
        if (candidatos.length == 0) return true;
        ItemStack escolhido = candidatos[0]; // a ferramenta mais barata
        Predicate<ItemStack> filtroEsc = filtroDe(ing, escolhido);
        long novas = ferramentasPara(escolhido, falta, dano);
        if (!temReceita(escolhido.getItem(), filtroEsc) || caminho.contains(chave(escolhido, filtroEsc != null))
                || prof >= PROFUNDIDADE_MAXIMA) {
            registarFalta(escolhido.copyWithCount(1), novas);
            return true;
        }
        criar(escolhido, filtroEsc, novas, caminho, prof + 1, true);
        gastarDurabilidade(ing, falta, dano);
        return true;
    }

    /** Item representativo de uma ferramenta, de preferência um que a rede tem. */
    private ItemStack exemploDaFerramenta(Ingredient ing) {
        ItemStack[] c = ing.getItems();
        for (ItemStack s : c) if (naRedeInicial.contains(s.getItem())) return s;
        return c.length > 0 ? c[0] : ItemStack.EMPTY;
    }

    /** Nº mínimo de ferramentas para 'usos' desgastes de 'dano' cada. */
    private static long ferramentasPara(ItemStack ferramenta, long usos, int dano) {
        int max = ferramenta.getMaxDamage();
        if (max <= 0) return 1; // indestrutível
        long porFerramenta = Math.max(1, (max + dano - 1) / dano); // cima(max/dano)
        return (usos + porFerramenta - 1) / porFerramenta;
    }

    /** Desgasta até 'usos' desgastes de 'dano' cada, usando as ferramentas mais
     *  desgastadas primeiro. Devolve o quanto NÃO coube (ferramenta que falta). */
    private long gastarDurabilidade(Ingredient ing, long usos, int dano) {
        List<Entrada> ferramentas = new ArrayList<>();
        Set<Item> vistos = new HashSet<>();
        for (ItemStack cand : ing.getItems()) {
            if (!vistos.add(cand.getItem())) continue;
            List<Entrada> lista = piscina.get(cand.getItem());
            if (lista == null) continue;
            for (Entrada e : lista) if (e.qtd > 0 && ing.test(e.modelo)) {
                if (!e.modelo.isDamageableItem()) return 0; // indestrutível: serve a todos os usos sem se gastar
                ferramentas.add(e);
            }
        }
        ferramentas.sort(Comparator.comparingInt(e -> -e.modelo.getDamageValue()));
        long falta = usos;
        for (Entrada e : ferramentas) {
            if (falta <= 0) break;
            int max = e.modelo.getMaxDamage();
            int d = e.modelo.getDamageValue();
            // Uses left on one tool. Example: max 100, current damage 40 and damage per use 7 give
            // ceil(60/7) = 9.
            long porUnidade = Math.max(1L, ((long) (max - d) + dano - 1L) / dano); // usos a esgotar uma ferramenta destas
            // Never takes more whole tools than the entry holds, or more than the missing uses can
            // use up.
            long inteiras = Math.min(e.qtd, falta / porUnidade);
            if (inteiras > 0) { mudar(e, -inteiras); falta -= inteiras * porUnidade; }
            // Resto parcial: gasta uma ferramenta e devolve-a com o dano acumulado.
            if (falta > 0 && e.qtd > 0 && falta < porUnidade) {
                mudar(e, -1);
                ItemStack gasta = e.modelo.copyWithCount(1);
                gasta.setDamageValue((int) (d + falta * dano));
                adicionarNaPiscina(gasta, 1);
                falta = 0;
            }
        }
        return falta;
    }

    /** Maior quantidade abaixo de 'limite' que se consegue fabricar, por busca
     *  binária de até 10 tentativas; 0 se o orçamento restante é baixo. */
    private long maximoQueDaParaFazer(ItemStack exemplo, @Nullable Predicate<ItemStack> filtro, long limite, Set<Object> caminho, int prof) {
        if (limite <= 1 || orcamento < 50_000) return 0;
        long baixo = 0, alto = limite - 1;
        for (int tentativas = 0; baixo < alto && tentativas < 10; tentativas++) {
            // The upper midpoint keeps the search moving when baixo = alto - 1. Example: 4 and 5
            // give 5.
            long meio = (baixo + alto + 1) / 2;
            int m = marca(), mp = passos.size();
            boolean deu = criar(exemplo, filtro, meio, caminho, prof, false);
            voltarPara(m, mp);
            if (estourou) return 0;
            if (deu) baixo = meio; else alto = meio - 1;
        }
        return baixo;
    }

    /** Fabrica 'qtd' do item tentando cada receita; em modo tolerante registra as
     *  faltas em vez de falhar. */
    private boolean criar(ItemStack exemplo, @Nullable Predicate<ItemStack> filtro, long qtd, Set<Object> caminho, int prof, boolean tolerante) {
        if (!gastarOrcamento()) return false;
        Item item = exemplo.getItem();
        Object chave = chave(exemplo, filtro != null);
        List<ReceitaRede> receitas = receitasDe(item, filtro);
        // With no recipe, or past the maximum depth, strict mode fails. Tolerant mode records the
        // whole amount as a shortage and reports success.
        if (receitas.isEmpty() || prof > PROFUNDIDADE_MAXIMA) {
            if (tolerante) registarFalta(exemplo.copyWithCount(1), qtd);
            return tolerante;
        }
        caminho.add(chave);
        criando.push(item);
        try {
            for (ReceitaRede receita : receitas) {
                // Each recipe attempt is bracketed by a mark, so a rejected attempt leaves the
                // pool, the tree and the steps unchanged.
                int m = marca(); int mp = passos.size();
                if (tentarReceita(receita, qtd, caminho, prof, false)) return true;
                voltarPara(m, mp);
                if (estourou) return false;
            }
            if (!tolerante) return false;
            // Material base vira folha de falta sob o item pai.
            if (ehMaterialBase(item)) {
                // The item is popped first so the shortage is grouped under the item that asked
                // for it, not under the material itself. It is pushed back because the finally
                // block will pop it again.
                criando.pop();
                registarFalta(exemplo.copyWithCount(1), qtd);
                criando.push(item);
                return true;
            }
            // Intermediário: segue a primeira receita em modo tolerante.
            tentarReceita(receitas.get(0), qtd, caminho, prof, true);
            return true;
        } finally {
            criando.pop();
            caminho.remove(chave);
        }
    }

    /**
     * Runs one recipe enough times to cover qtd, rounding up to whole runs. Example: qtd 10 with
     * yield 4 gives 3 runs and 12 made, so the 2 extra go back into the pool. Returns false when
     * the run count does not fit in an int.
     */
    private boolean tentarReceita(ReceitaRede receita, long qtd, Set<Object> caminho, int prof, boolean tolerante) {
        ItemStack resultado = receita.saida();
        int rendimento = Math.max(1, resultado.getCount());
        long vezesL = (qtd + rendimento - 1) / rendimento;
        if (vezesL > Integer.MAX_VALUE) return false;
        int vezes = (int) vezesL;

        No no = new No(resultado, (long) vezes * rendimento, receita.iconeMaquina(), No.FABRICADO, vezes);
        anexar(no);
        No antes = noAtual;
        noAtual = no;
        try {
            for (ReceitaRede.Entrada e : receita.entradas()) {
                if (e.ingrediente().isEmpty()) continue;
                // A long is needed here: runs times quantity can overflow an int for large orders.
                long precisa = (long) vezes * Math.max(1, e.quantidade());
                boolean ok = switch (e.uso()) {
                    case FERRAMENTA -> usarFerramenta(e.ingrediente(), precisa, Math.max(1, e.dano()), caminho, prof, tolerante);
                    // Catalisador: tirado, usado e devolvido.
                    case CATALISADOR -> usarCatalisador(e.ingrediente(), Math.max(1, e.quantidade()), caminho, prof, tolerante);
                    default -> obterIngrediente(e.ingrediente(), precisa, caminho, prof, tolerante, null);
                };
                // In strict mode one failing input rejects the whole recipe. In tolerant mode the
                // loop keeps going so that every shortage is recorded.
                if (!ok && !tolerante) return false;
                if (estourou) return false;
            }
        } finally {
            // noAtual is restored even on an early return, so later leaves attach to the right
            // parent.
            noAtual = antes;
        }
        // The step and its output are recorded only after every input was obtained. Because of
        // that, a caller's voltarPara also rolls back the pool changes made by the inputs.
        passos.add(new Passo(receita, vezes));
        adicionarNaPiscina(resultado, (long) vezes * rendimento);
        for (ItemStack extra : receita.extras()) {
            if (extra.isEmpty()) continue;
            adicionarNaPiscina(extra, (long) vezes * extra.getCount());
        }
        return true;
    }
}
