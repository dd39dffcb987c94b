package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Memória das máquinas: as receitas aprendidas por cada bloco, guardadas
 * nos dados do overworld. O cliente recebe só as assinaturas, no formato
 * "<assinatura>#<quantidade>".
 *
 * Assinaturas especiais: "forno=<tipo de receita>" liga o bloco a um tipo
 * de receita de forno; "igual=<bloco>" faz a máquina usar a memória de
 * outro bloco.
 */
public class ReceitasAprendidas extends SavedData {

    public static final String NOME = "selrivio_receitas_aprendidas";

    /** Teto de receitas guardadas por máquina. */
    public static final int MAX_POR_MAQUINA = 1500;

    private static final Factory<ReceitasAprendidas> FABRICA = new Factory<>(ReceitasAprendidas::new, ReceitasAprendidas::carregar, null);

    public static ReceitasAprendidas de(MinecraftServer servidor) {
        return servidor.overworld().getDataStorage().computeIfAbsent(FABRICA, NOME);
    }

    /** Os dados do servidor quando o nível é do lado servidor; senão null
     *  (e quem chama usa o espelho do cliente). */
    @Nullable
    private static ReceitasAprendidas doServidor(@Nullable Level level) {
        return level != null && !level.isClientSide && level.getServer() != null
                ? de(level.getServer()) : null;
    }

    /** Bloco cuja memória esta máquina usa, se a assinatura dela for "igual=". */
    @Nullable
    public static ResourceLocation igualA(@Nullable Level level, ResourceLocation bloco) {
        // A null level has neither server data nor a meaningful client mirror, so it answers null
        // before either is consulted.
        if (level == null) return null;
        var r = doServidor(level);
        var m = r != null ? r.iguais : iguaisCliente;
        // An "igual=" entry never points at its own block; iguaisDe drops self-references when the
        // map is built.
        return m.isEmpty() ? null : m.get(bloco);
    }

    /** Se há receitas aprendidas para a família desta máquina. */
    public static boolean temReceitas(Level level, Block bloco) {
        var r = doServidor(level);
        var fs = r != null ? r.porFamilia.keySet() : familiasCliente.keySet();
        // The family is computed with the level, while porFamilia keys come from familiaSemMundo;
        // both must resolve the same block to the same id for this lookup to hit.
        return !fs.isEmpty() && fs.contains(FamiliaMaquina.de(level, bloco));
    }

    /** Tipo de receita de forno ligado a este bloco por uma assinatura "forno=". */
    @Nullable
    public static RecipeType<?> tipoForno(Level level, Block bloco) {
        // Unlike igualA, the level is not null-checked here, so callers must pass a real level.
        var m = !level.isClientSide && level.getServer() != null
                ? de(level.getServer()).fornos : fornosCliente;
        return m.isEmpty() ? null : m.get(bloco);
    }

    public static final String PREFIXO_FORNO = "forno=";

    /** Lê o tipo de "forno=<tipo>[#N]"; null fora desse formato. */
    @Nullable
    static RecipeType<?> tipoDaAssinatura(String assinatura) {
        if (assinatura == null || !assinatura.startsWith(PREFIXO_FORNO)) return null;
        // Cuts at the first '#', so "forno=minecraft:smelting#12" parses as minecraft:smelting and
        // the count is ignored.
        int fim = assinatura.indexOf('#');
        var id = ResourceLocation.tryParse(fim < 0 ? assinatura.substring(PREFIXO_FORNO.length())
                : assinatura.substring(PREFIXO_FORNO.length(), fim));
        // Only strings with the prefix and a parseable id reach the registry lookup.
        return id == null ? null : BuiltInRegistries.RECIPE_TYPE.get(id);
    }

    public static final String PREFIXO_IGUAL = "igual=";

    /** Lê o alvo de "igual=<bloco>[|...]"; null fora desse formato. */
    @Nullable
    static ResourceLocation igualDaAssinatura(String assinatura) {
        if (assinatura == null || !assinatura.startsWith(PREFIXO_IGUAL)) return null;
        // The target ends at the first '|' or '#', so "igual=mod:a|x" and "igual=mod:a#3" point at mod:a.
        int fim = assinatura.indexOf('|');
        int cont = assinatura.indexOf('#');
        if (cont >= 0 && (fim < 0 || cont < fim)) fim = cont;
        return ResourceLocation.tryParse(fim < 0 ? assinatura.substring(PREFIXO_IGUAL.length())
                : assinatura.substring(PREFIXO_IGUAL.length(), fim));
    }

    /** Bloco -> tipo de forno, a partir das assinaturas "forno=". */
    private static Map<Block, RecipeType<?>> fornosDe(Map<ResourceLocation, String> assinaturas) {
        var m = new HashMap<Block, RecipeType<?>>();
        for (var e : assinaturas.entrySet()) {
            var tipo = tipoDaAssinatura(e.getValue());
            var b = BuiltInRegistries.BLOCK.get(e.getKey());
            // Ids not found in the block registry come back as air and are skipped, so unknown
            // blocks never enter the map.
            if (tipo != null && b != Blocks.AIR) m.put(b, tipo);
        }
        return m;
    }

    /** Bloco -> bloco alvo, a partir das assinaturas "igual=" (sem apontar para si). */
    private static Map<ResourceLocation, ResourceLocation> iguaisDe(Map<ResourceLocation, String> assinaturas) {
        var m = new HashMap<ResourceLocation, ResourceLocation>();
        for (var e : assinaturas.entrySet()) {
            var alvo = igualDaAssinatura(e.getValue());
            // Self-references are dropped so a block cannot be its own "igual=" target.
            if (alvo != null && !alvo.equals(e.getKey())) m.put(e.getKey(), alvo);
        }
        return m;
    }

    /** O que o servidor guarda por máquina: a assinatura e as receitas. */
    public record Maquina(String assinatura, List<PadraoProcessamento> receitas) {}

    private final Map<ResourceLocation, Maquina> porMaquina = new LinkedHashMap<>();

    /** Receitas agrupadas por família, reconstruído a partir de porMaquina. */
    private Map<ResourceLocation, List<PadraoProcessamento>> porFamilia = Map.of();

    private Map<ResourceLocation, ResourceLocation> iguais = Map.of();
    private Map<Block, RecipeType<?>> fornos = Map.of();

    /** Receitas da própria máquina; sem elas, as da família. */
    public List<PadraoProcessamento> receitasDe(Level level, Block bloco) {
        var m = porMaquina.get(BuiltInRegistries.BLOCK.getKey(bloco));
        // An entry with an empty list falls through to the family list, which is how "igual="
        // machines (always stored empty) get recipes.
        if (m != null && !m.receitas().isEmpty()) return m.receitas();
        return porFamilia.getOrDefault(FamiliaMaquina.de(level, bloco), List.of());
    }

    /** Aumenta a cada gravação. */
    private int versao = 0;
    public int versao() {
        return versao;
    }

    /** Todas as assinaturas do servidor, com a quantidade de receitas, para
     *  enviar ao cliente. */
    public Map<ResourceLocation, String> assinaturas() {
        var m = new LinkedHashMap<ResourceLocation, String>();
        // Each value gains "#<count>", e.g. "forno=minecraft:smelting" with 3 recipes becomes
        // "forno=minecraft:smelting#3"; the client reads the count back with quantas.
        porMaquina.forEach((d, i) -> m.put(d, i.assinatura() + SEP + i.receitas().size()));
        return m;
    }

    /** Quantas receitas o servidor guarda para esta máquina. */
    public int quantasDe(ResourceLocation maquina) {
        var i = porMaquina.get(maquina);
        return i == null ? 0 : i.receitas().size();
    }

    /** Guarda as receitas válidas (até MAX_POR_MAQUINA) e aumenta a versão.
     *  Com assinatura "igual=" nenhuma receita é guardada. */
    public void gravar(ResourceLocation maquina, String assinatura, List<PadraoProcessamento> receitas) {
        List<PadraoProcessamento> limpo = new ArrayList<>();
        // The loop stops once MAX_POR_MAQUINA valid patterns are kept, so at most 1500 are stored
        // even if more are sent.
        if (igualDaAssinatura(assinatura) == null) for (var p : receitas) {
            if (limpo.size() >= MAX_POR_MAQUINA) break;
            // Each accepted pattern is stamped with this machine and tipo 0 before validation, so
            // valido judges it as belonging here.
            p.maquina = maquina;
            p.tipo = 0;
            if (p.valido()) limpo.add(p);
        }
        // Replaces any earlier entry for the machine; with "igual=" the stored list is empty.
        porMaquina.put(maquina, new Maquina(assinatura, limpo));
        // Derived maps must be rebuilt before the version bump so readers of the new version see
        // consistent data.
        recalcularBlocos();
        versao++;
        setDirty();
    }

    /** Reconstrói fornos, iguais e porFamilia a partir de porMaquina. */
    private void recalcularBlocos() {
        Map<ResourceLocation, String> assinaturas = new HashMap<>();
        porMaquina.forEach((d, i) -> assinaturas.put(d, i.assinatura()));
        fornos = fornosDe(assinaturas);
        // iguais must be rebuilt before the family loop, because familiaSemMundo follows it.
        iguais = iguaisDe(assinaturas);
        // Por família, a primeira máquina com receitas define a lista.
        Map<ResourceLocation, List<PadraoProcessamento>> pf = new HashMap<>();
        for (var e : porMaquina.entrySet()) {
            if (e.getValue().receitas().isEmpty()) continue;
            Block b = BuiltInRegistries.BLOCK.get(e.getKey());
            if (b == Blocks.AIR) continue;
            // porMaquina keeps insertion order, so the earliest machine of a family wins and later
            // ones with the same family are ignored.
            pf.putIfAbsent(familiaSemMundo(b), e.getValue().receitas());
        }
        porFamilia = pf;
    }

    /** Família do bloco seguindo a cadeia "igual=" (até 4 passos). */
    private ResourceLocation familiaSemMundo(Block b) {
        var id = BuiltInRegistries.BLOCK.getKey(b);
        // At most 4 hops are followed, so a cycle like a->b->a stops instead of looping forever.
        for (int i = 0; i < 4; i++) {
            var igual = iguais.get(id);
            if (igual == null || igual.equals(id)) break;
            id = igual;
        }
        var raiz = BuiltInRegistries.BLOCK.get(id);
        // A target that is not a registered block is used as the family id itself.
        return raiz == Blocks.AIR ? id : FamiliaMaquina.fixa(raiz);
    }

    private static final String SEP = "#";

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registos) {
        ListTag lista = new ListTag();
        for (var e : porMaquina.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putString("Maquina", e.getKey().toString());
            t.putString("Assinatura", e.getValue().assinatura());
            ListTag rs = new ListTag();
            for (var p : e.getValue().receitas()) rs.add(p.salvar(registos));
            t.put("Receitas", rs);
            lista.add(t);
        }
        tag.put("Maquinas", lista);
        return tag;
    }

    public static ReceitasAprendidas carregar(CompoundTag tag, HolderLookup.Provider registos) {
        ReceitasAprendidas r = new ReceitasAprendidas();
        // Missing or wrongly typed lists read as empty, so a fresh tag loads as no machines.
        ListTag lista = tag.getList("Maquinas", Tag.TAG_COMPOUND);
        for (int i = 0; i < lista.size(); i++) {
            CompoundTag t = lista.getCompound(i);
            var id = ResourceLocation.tryParse(t.getString("Maquina"));
            if (id == null) continue; // entrada com id inválido é ignorada
            List<PadraoProcessamento> rs = new ArrayList<>();
            ListTag lr = t.getList("Receitas", Tag.TAG_COMPOUND);
            // Loading applies the same 1500 cap as gravar; tipo is not reset here, unlike gravar.
            for (int k = 0; k < lr.size() && rs.size() < MAX_POR_MAQUINA; k++) {
                var p = PadraoProcessamento.carregar(lr.getCompound(k), registos);
                p.maquina = id;
                if (p.valido()) rs.add(p);
            }
            r.porMaquina.put(id, new Maquina(t.getString("Assinatura"), rs));
        }
        // Derived maps are not saved and are rebuilt from porMaquina after every load.
        r.recalcularBlocos();
        return r;
    }

    // --- Espelho do CLIENTE: só as assinaturas recebidas do servidor --------
    private static Map<ResourceLocation, String> assinaturasCliente = Map.of();

    /** Fornos derivados das assinaturas recebidas. */
    private static Map<Block, RecipeType<?>> fornosCliente = Map.of();

    /** Alvos "igual=" derivados das assinaturas recebidas. */
    private static Map<ResourceLocation, ResourceLocation> iguaisCliente = Map.of();

    /** Maior quantidade de receitas por família, no cliente. */
    private static Map<ResourceLocation, Integer> familiasCliente = Map.of();

    /** Troca todo o espelho do cliente pelas assinaturas recebidas. */
    public static void receberNoCliente(Map<ResourceLocation, String> assinaturas) {
        assinaturasCliente = new HashMap<>(assinaturas);
        fornosCliente = fornosDe(assinaturas);
        iguaisCliente = iguaisDe(assinaturas);
        Map<ResourceLocation, Integer> fs = new HashMap<>();
        for (var e : assinaturas.entrySet()) {
            int n = quantas(e.getValue());
            var b = BuiltInRegistries.BLOCK.get(e.getKey());
            // Per family the client keeps the largest count among its machines, e.g. counts 3 and
            // 7 give 7.
            if (n > 0 && b != Blocks.AIR) fs.merge(familiaCliente(b), n, Math::max);
        }
        familiasCliente = fs;
    }

    /** Como familiaSemMundo, mas com os alvos "igual=" do cliente. */
    private static ResourceLocation familiaCliente(Block b) {
        var id = BuiltInRegistries.BLOCK.getKey(b);
        for (int i = 0; i < 4; i++) {
            var igual = iguaisCliente.get(id);
            if (igual == null || igual.equals(id)) break;
            id = igual;
        }
        var raiz = BuiltInRegistries.BLOCK.get(id);
        return raiz == Blocks.AIR ? id : FamiliaMaquina.fixa(raiz);
    }

    /** Assinatura recebida para esta máquina, ou "" se não houver. */
    public static String assinaturaNoCliente(ResourceLocation maquina) {
        return assinaturasCliente.getOrDefault(maquina, "");
    }

    /** Outra máquina (não {@code menos}) com a mesma assinatura e pelo menos
     *  uma receita aprendida. */
    @Nullable
    public static ResourceLocation aprendidoComAssinatura(ResourceLocation menos, String assinatura) {
        for (var e : assinaturasCliente.entrySet()) {
            if (e.getKey().equals(menos)) continue;
            var a = e.getValue();
            // The separator is appended so "forno=a" does not match "forno=ab#2"; a count of 0 is
            // not enough.
            if (a.startsWith(assinatura + SEP) && quantas(a) > 0) return e.getKey();
        }
        return null;
    }

    /** Quantas receitas o cliente sabe que esta máquina tem. */
    public static int quantasNoCliente(ResourceLocation maquina) {
        var a = assinaturasCliente.get(maquina);
        return a == null ? 0 : quantas(a);
    }

    /** As da própria máquina; sem elas, o máximo da família. */
    public static int quantasDaFamiliaNoCliente(Block bloco) {
        int proprias = quantasNoCliente(BuiltInRegistries.BLOCK.getKey(bloco));
        return proprias > 0 ? proprias : familiasCliente.getOrDefault(familiaCliente(bloco), 0);
    }

    /** Número depois do último '#', ou 0. */
    private static int quantas(String assinatura) {
        int i = assinatura.lastIndexOf('#');
        try {
            // Uses the last '#', so a signature that itself contains '#' still yields the trailing
            // count; anything non-numeric counts as 0.
            return i < 0 ? 0 : Integer.parseInt(assinatura.substring(i + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
