package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SonsArsenal {

    private SonsArsenal() {}

    /**
     * Declared before every som call below, since static fields initialize in order and
     * registering on a still-null register would throw.
     */
    public static final DeferredRegister<SoundEvent> SONS =
            DeferredRegister.create(Registries.SOUND_EVENT, "selrivio");

    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_ABRIR = som("cofre_armas.abrir");
    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_FECHAR = som("cofre_armas.fechar");
    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_TRINCO = som("cofre_armas.trinco");
    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_ECO = som("cofre_espiritual.eco");
    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_CHAMA = som("cofre_almas.chama");
    public static final DeferredHolder<SoundEvent, SoundEvent> COFRE_GASTO = som("cofre_armas.gasto");

    /**
     * Pairs a main sound with layers always played alongside it; camadas stores the layers as an
     * unmodifiable copy.
     */
    public record Som(DeferredHolder<SoundEvent, SoundEvent> principal,
                      List<DeferredHolder<SoundEvent, SoundEvent>> camadas) {
        /**
         * Returns id paths with the main sound first and the layers in registration order, for
         * example arsenal.vinculo then arsenal.vinculo_trinco for VINCULO.
         */
        public List<String> nomes() {
            List<String> l = new ArrayList<>();
            l.add(principal.getId().getPath());
            for (DeferredHolder<SoundEvent, SoundEvent> c : camadas) {
                l.add(c.getId().getPath());
            }
            return l;
        }
    }

    private static DeferredHolder<SoundEvent, SoundEvent> som(String nome) {
        // The supplier runs only when registration happens, creating a variable-range event whose
        // id is built from the same name as the registry entry.
        return SONS.register(nome, () -> SoundEvent.createVariableRangeEvent(SelriVio.id(nome)));
    }

    private static Som camadas(String nome, String... de) {
        DeferredHolder<SoundEvent, SoundEvent> principal = som(nome);
        List<DeferredHolder<SoundEvent, SoundEvent>> l = new ArrayList<>();
        for (String c : de) {
            // Layer names join the main name and suffix with an underscore, so
            // camadas("arsenal.pilar_erupcao", "estrondo", "lava") registers three sounds: the
            // main one, arsenal.pilar_erupcao_estrondo and arsenal.pilar_erupcao_lava.
            l.add(som(nome + "_" + c));
        }
        Som s = new Som(principal, List.copyOf(l));
        TODOS.add(s);
        return s;
    }

    /**
     * Must stay above the first camadas field; declared later, it would still be null when camadas
     * tries to add to it.
     */
    public static final List<Som> TODOS = new ArrayList<>();

    public static final Som PORTAL_ABRE = camadas("arsenal.portal_abre", "eco");
    public static final Som LAMINA_DISPARA = camadas("arsenal.lamina_dispara", "brilho");
    public static final Som LAMINA_ACERTA = camadas("arsenal.lamina_acerta", "cristal");
    /**
     * With no suffixes the group gets an empty layer list and plays only its main sound.
     */
    public static final Som ESTILHACO_CARREGADO = camadas("arsenal.estilhaco_carregado");
    public static final Som ESTILHACO_DISPARA = camadas("arsenal.estilhaco_dispara", "trovao", "ressonancia");
    public static final Som ESTILHACO_EXPLODE = camadas("arsenal.estilhaco_explode", "cristal", "estrondo");
    public static final Som EXPLOSAO_TERMICA = camadas("arsenal.explosao_termica");
    public static final Som AVANCO_IGNICAO = camadas("arsenal.avanco_ignicao", "chama");
    public static final Som AGUAS_PARADAS = camadas("arsenal.aguas_paradas", "bolhas");
    public static final Som CORTE_DE_AGUA = camadas("arsenal.corte_de_agua", "respingo");
    public static final Som CORTE_DIMENSIONAL = camadas("arsenal.corte_dimensional", "vapor", "dobra");
    public static final Som ESCUDO_HIDRODINAMICO = camadas("arsenal.escudo_hidrodinamico");
    public static final Som BRASA_IGNICAO = camadas("arsenal.brasa_ignicao", "chama");
    public static final Som ONDA_DE_FOGO = camadas("arsenal.onda_de_fogo");
    public static final Som REPARO_ALMAS = camadas("arsenal.reparo_almas");
    public static final Som ASSIMILACAO = camadas("arsenal.assimilacao");
    public static final Som VINCULO = camadas("arsenal.vinculo", "trinco");
    public static final Som DESVINCULO = camadas("arsenal.desvinculo");
    public static final Som CAJADO_PLASMA = camadas("arsenal.cajado_plasma", "chama");
    public static final Som CAJADO_JATO = camadas("arsenal.cajado_jato", "respingo");
    public static final Som CAJADO_VAPOR = camadas("arsenal.cajado_vapor", "sopro", "chiado");
    public static final Som CAJADO_PRONTO = camadas("arsenal.cajado_pronto", "brilho");
    public static final Som CAJADO_RECARGA = camadas("arsenal.cajado_recarga");
    public static final Som PILAR_CIRCULO = camadas("arsenal.pilar_circulo", "chama");
    public static final Som PILAR_ERUPCAO = camadas("arsenal.pilar_erupcao", "estrondo", "lava");
    public static final Som PRISAO_ABRE = camadas("arsenal.prisao_abre", "bolhas");
    // "arsenal.prisao_gira" e "arsenal.colapso_zumbido" são registrados só com som(),
    // então não entram em TODOS (ver EM_LACO).
    public static final DeferredHolder<SoundEvent, SoundEvent> PRISAO_GIRA = som("arsenal.prisao_gira");
    public static final Som COLAPSO_CONJURA = camadas("arsenal.colapso_conjura", "trovao", "vazio");
    public static final DeferredHolder<SoundEvent, SoundEvent> COLAPSO_ZUMBIDO = som("arsenal.colapso_zumbido");
    public static final Som COLAPSO_CUPULA = camadas("arsenal.colapso_cupula", "vapor", "estrondo");
    public static final Som PLASMA_EXPLODE = camadas("arsenal.plasma_explode");
    public static final Som JATO_ACERTA = camadas("arsenal.jato_acerta");
    public static final Som VAPOR_CHIA = camadas("arsenal.vapor_chia");

    /** Sons em laço, fora de TODOS. */
    public static final List<String> EM_LACO = List.of(
            "arsenal.prisao_gira", "arsenal.colapso_zumbido");

    /** Toca no mundo, com variação de tom. */
    public static void tocar(Level nivel, double x, double y, double z, Som som, float volume, float tom) {
        // The random factor spans 0.95 up to just under 1.05 of the requested pitch, so tom 1.2
        // with a draw of 0.5 gives 1.2; the same value is reused for every layer so they stay in
        // tune.
        float t = tom * (0.95f + nivel.random.nextFloat() * 0.1f);
        // A null player here excludes no listener, so everyone in range hears it, under the
        // PLAYERS category.
        nivel.playSound(null, x, y, z, som.principal().get(),
                SoundSource.PLAYERS, volume, t);
        for (DeferredHolder<SoundEvent, SoundEvent> c : som.camadas()) {
            nivel.playSound(null, x, y, z, c.get(),
                    SoundSource.PLAYERS, volume, t);
        }
    }

    /** Toca só pro jogador. */
    public static void tocarSo(ServerPlayer p, Som som, float volume, float tom) {
        float t = tom * (0.95f + p.getRandom().nextFloat() * 0.1f);
        // playNotifySound sends the sound to this player alone at their position, so others nearby
        // hear nothing.
        p.playNotifySound(som.principal().get(), SoundSource.PLAYERS, volume, t);
        for (DeferredHolder<SoundEvent, SoundEvent> c : som.camadas()) {
            p.playNotifySound(c.get(), SoundSource.PLAYERS, volume, t);
        }
    }

    public static void registrar(IEventBus bus) {
        // Needs the mod event bus before registration fires; calling get() on any holder above
        // before then fails.
        SONS.register(bus);
    }
}
