package com.selrivio;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Os idiomas que o jogador fala além do seu, para a pesquisa achar cada item no nome em que ele o conhece.
 *
 * Cada item fica como um texto só, com o nome no idioma do jogo, nos idiomas extras e o id.
 */
public final class NomesPesquisa {

    /**
     * Os idiomas, além do do jogador, em que se lembra um item para achá-lo numa pesquisa.
     *
     * Para acrescentar outros ao final (o espanhol, por exemplo), acrescente o código do idioma aqui.
     */
    private static final String[] IDIOMAS_EXTRA = {"pt_br", "en_us"};

    /** O idioma com o qual tudo abaixo foi carregado. Ao trocar o do jogador, tudo é lido de novo. */
    private static Language carregadoPara = null;
    /** Os idiomas extras já carregados, prontos para o jogo usá-los. */
    private static final List<Language> extras = new ArrayList<>();

    /**
     * O que cada item guarda para a pesquisa achá-lo: o nome dele em cada um desses idiomas, e o id, tudo junto.
     * Uma entrada some quando o stack deixa de ser usado (WeakHashMap).
     */
    private static final Map<ItemStack, String> cache = new WeakHashMap<>();

    private NomesPesquisa() {}

    /**
     * Carrega cada idioma extra uma vez por idioma do jogador, ou cada vez que ele o troca.
     */
    private static void atualizar() {
        Language atual = Language.getInstance();
        // Language.getInstance() is compared by identity, so only a new Language object (a
        // language change or a resource reload) triggers a reload; an equal but distinct instance
        // also counts as a change.
        if (atual == carregadoPara) return;
        carregadoPara = atual;
        // Both caches are emptied together because cached texts were built with the old game
        // language and the old extras.
        cache.clear();
        extras.clear();

        Minecraft mc = Minecraft.getInstance();
        String selecionado = mc.getLanguageManager().getSelected();
        for (String codigo : IDIOMAS_EXTRA) {
            // Skipping the player's own language keeps a duplicate translation from being loaded,
            // since getHoverName already gives that name.
            if (codigo.equals(selecionado)) continue; // o nome deste é o próprio getHoverName
            try {
                // Os outros idiomas ficam por cima do inglês, que completa os nomes que lhes faltam.
                List<String> ficheiros = codigo.equals("en_us")
                        ? List.of(codigo) : List.of("en_us", codigo);
                // Each failure is logged and skipped, so extras can hold fewer languages than
                // IDIOMAS_EXTRA, in the same order.
                extras.add(ClientLanguage.loadFrom(mc.getResourceManager(), ficheiros, false));
            } catch (Exception e) {
                SelriVio.LOGGER.warn("Termal Astra: não deu para carregar o idioma {} para a pesquisa", codigo, e);
            }
        }
    }

    /** A pesquisa, já normalizada, cabe no texto de pesquisa do item? */
    public static boolean corresponde(ItemStack stack, String pesquisaNormalizada) {
        return textoPesquisa(stack).contains(pesquisaNormalizada);
    }

    /** O nome do item em cada idioma e o id, normalizados e colados, para serem filtrados. */
    public static String textoPesquisa(ItemStack stack) {
        atualizar();
        // The cache is keyed by the ItemStack object itself, so two equal stacks that are distinct
        // objects each get their own entry.
        String texto = cache.get(stack);
        if (texto == null) {
            texto = calcular(stack);
            cache.put(stack, texto);
        }
        return texto;
    }

    private static String calcular(ItemStack stack) {
        // O conjunto não repete um nome que seja igual em dois idiomas.
        Set<String> partes = new LinkedHashSet<>();
        // The name in the game language always comes first, so the join order is game, extras,
        // then the id path.
        partes.add(normalizar(stack.getHoverName().getString()));

        // O idioma do jogo, reposto depois de cada troca.
        Language doJogo = Language.getInstance();
        for (Language outro : extras) {
            try {
                // Language.inject swaps a global, so anything else that translates during this
                // call sees the other language until the finally block runs.
                Language.inject(outro);
                // Com o outro idioma injetado, o nome sai traduzido nele.
                partes.add(normalizar(stack.getHoverName().getString()));
            } catch (Exception ignorada) {
                // Um idioma que não respondeu não pode derrubar o quadro por causa de um item.
            } finally {
                // Restoring inside finally means an exception thrown by getHoverName cannot leave
                // the game showing a foreign language.
                Language.inject(doJogo); // O jogo volta antes da próxima volta do idioma.
            }
        }
        // O caminho do id, com espaços no lugar dos '_'.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // For example, "golden_apple" becomes "golden apple", so a search with a space still
        // matches the id.
        if (id != null) partes.add(id.getPath().replace('_', ' '));
        // Separados por quebra de linha, para uma pesquisa não casar pedaços de dois nomes.
        return String.join("\n", partes);
    }

    /**
     * Identifica um item pelo tipo e pelos componentes (encantos e o resto), sem contar a quantidade.
     */
    private record Chave(ItemStack stack) {
        @Override public boolean equals(Object o) {
            // The count is ignored by isSameItemSameComponents, which matches how
            // textoPropriedades builds keys with count 1.
            return o instanceof Chave c && ItemStack.isSameItemSameComponents(stack, c.stack);
        }
        @Override public int hashCode() {
            return ItemStack.hashItemAndComponents(stack);
        }
    }

    /** Quantos itens diferentes a memória guarda. Passar disso, saem os usados há mais tempo. */
    private static final int MAX_DICAS = 20_000;

    /**
     * Os textos de tooltip já calculados, por item. Só larga o que passar do limite, o usado há mais tempo
     * primeiro.
     */
    private static final Map<Chave, String> dicas = new LinkedHashMap<>(256, 0.75f, true) {
        // Because the map uses access order (third constructor argument true), the eldest entry is
        // the one used least recently, and get() refreshes an entry.
        @Override protected boolean removeEldestEntry(Map.Entry<Chave, String> mais) {
            return size() > MAX_DICAS;
        }
    };
    private static Language dicasPara = null;

    /** O tooltip deste item contém a pesquisa? */
    public static boolean correspondePropriedades(ItemStack stack, String pesquisaNormalizada) {
        return textoPropriedades(stack).contains(pesquisaNormalizada);
    }

    /** As linhas do tooltip deste item, menos a do nome, normalizadas e sem repetição, para serem filtradas. */
    public static String textoPropriedades(ItemStack stack) {
        atualizar();
        // dicas tracks carregadoPara apart from cache, since atualizar only clears cache; without
        // this check, tooltips from a previous language would survive.
        if (dicasPara != carregadoPara) {
            dicas.clear();
            dicasPara = carregadoPara;
        }
        // A chave não depende da quantidade do stack.
        Chave k = new Chave(stack.copyWithCount(1));
        String texto = dicas.get(k);
        if (texto == null) {
            texto = calcularPropriedades(stack);
            dicas.put(k, texto);
        }
        return texto;
    }

    private static String calcularPropriedades(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // O conjunto descarta linhas repetidas entre idiomas.
        Set<String> linhas = new LinkedHashSet<>();
        // O idioma do jogo vem primeiro, os extras depois.
        Language doJogo = Language.getInstance();
        List<Language> idiomas = new ArrayList<>();
        idiomas.add(doJogo);
        idiomas.addAll(extras);

        for (Language idioma : idiomas) {
            try {
                // doJogo is not re-injected for its own pass; it is already the active language.
                if (idioma != doJogo) Language.inject(idioma);
                List<Component> dica = stack.getTooltipLines(
                        Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.Default.NORMAL);
                // Starting at 1 skips the name line, which textoPesquisa already covers.
                for (int i = 1; i < dica.size(); i++) { // a primeira linha é sempre o próprio nome dele
                    // "§." removes formatting codes (the section sign plus one character) before
                    // normalizing, so colours do not break matches.
                    String l = normalizar(dica.get(i).getString().replaceAll("§.", "")).trim();
                    if (!l.isEmpty()) linhas.add(l);
                }
            } catch (Exception ignorada) {
                // o que veio faltando de um idioma, vem dos outros
            } finally {
                Language.inject(doJogo); // o jogo volta antes da próxima volta do idioma
            }
        }
        // Separadas por quebra de linha, para a pesquisa não casar pedaços de duas linhas.
        return String.join("\n", linhas);
    }

    /** Minúsculas sem acentos. */
    public static String normalizar(String texto) {
        // NFD splits accented letters into base plus combining marks, which \p{M} then removes,
        // for example "Poção" → "pocao".
        String semAcento = Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        return semAcento.toLowerCase(Locale.ROOT);
    }
}
