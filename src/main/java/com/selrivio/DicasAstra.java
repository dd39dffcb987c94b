package com.selrivio;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * As cores, os {@link Style}s e o aviso de shift das dicas do mod. Seguro de
 * chamar no servidor: o estado das teclas só é lido no cliente.
 */
public final class DicasAstra {

    private DicasAstra() {}

    public static final int COR_ACAO     = 0xC9A6FF;
    public static final int COR_NOTA     = 0x9A8FB8;
    public static final int COR_APAGADA  = 0x8A7AA8;
    public static final int COR_ROXO     = 0xB879FF;
    public static final int COR_FUNDO    = 0x170D24;

    public static final Style INFO     = Style.EMPTY.withColor(ChatFormatting.GRAY);
    public static final Style ACAO     = Style.EMPTY.withColor(TextColor.fromRgb(COR_ACAO));
    public static final Style NOTA     = Style.EMPTY.withColor(TextColor.fromRgb(COR_NOTA));
    public static final Style APAGADA  = Style.EMPTY.withColor(TextColor.fromRgb(COR_APAGADA));
    public static final Style ROXO     = Style.EMPTY.withColor(TextColor.fromRgb(COR_ROXO));

    /** A chave do aviso de segurar shift. */
    public static final String CHAVE_AVISO = "selrivio.dica.segure_shift";

    /** As chaves reconhecidas como aviso de shift, incluindo as mais antigas. */
    private static final Set<String> AVISOS = Set.of(
            CHAVE_AVISO,
            "selrivio.asas.shift",
            "selrivio.cofre_armas.item.segure_shift");

    /** Ligado, as dicas mostram os detalhes como se shift estivesse apertado. */
    public static volatile boolean forcarDetalhes = false;

    /** Ligado, as dicas se comportam como se ctrl estivesse apertado. */
    public static volatile boolean forcarTodas = false;

    /** Shift apertado (só lido no cliente) ou detalhes forçados. */
    public static boolean comShift() {
        // The dist check comes first, so DicasAstraCliente is only reached on the client.
        return forcarDetalhes
                || FMLEnvironment.getDist() == Dist.CLIENT && DicasAstraCliente.shiftApertado();
    }

    /** Ctrl apertado (só lido no cliente) ou forçado. */
    public static boolean comCtrl() {
        return forcarTodas
                || FMLEnvironment.getDist() == Dist.CLIENT && DicasAstraCliente.ctrlApertado();
    }

    /** O nome da tecla ctrl no cliente; "Ctrl" fora dele. */
    public static String teclaCtrl() {
        // Same ordering: outside the client, DicasAstraCliente is never touched.
        return FMLEnvironment.getDist() == Dist.CLIENT ? DicasAstraCliente.nomeCtrl() : "Ctrl";
    }

    // ---- shift ---------------------------------------------------------------

    /** Verdadeiro com shift; senão, manda o aviso ao consumidor. */
    public static boolean detalhes(Consumer<Component> dica) {
        if (comShift()) return true;
        aviso(dica);
        return false;
    }

    /** Manda a linha do aviso ao consumidor. */
    public static void aviso(Consumer<Component> dica) {
        dica.accept(linhaAviso());
    }

    /** Verdadeiro com shift; senão, põe o aviso na lista. */
    public static boolean detalhes(List<Component> dica) {
        if (comShift()) return true;
        aviso(dica);
        return false;
    }

    public static void aviso(List<Component> dica) {
        // não repete o aviso se a lista já tem um
        for (Component c : dica) if (ehAviso(c)) return;

        dica.add(linhaAviso());
    }

    /** A linha do aviso, com a tecla destacada. */
    public static MutableComponent linhaAviso() {
        return Component.translatable(CHAVE_AVISO, Component.literal("Shift").withStyle(ACAO)).withStyle(NOTA);
    }

    /** Se o componente é traduzido por uma das chaves de {@link #AVISOS}. */
    static boolean ehAviso(Component c) {
        // Older keys count too, so duplicates from them are also found.
        return c.getContents() instanceof TranslatableContents t && AVISOS.contains(t.getKey());
    }

    /**
     * Tira da lista os avisos repetidos, deixando o primeiro; devolve quantos
     * tirou.
     */
    public static int semAvisoRepetido(List<Component> dica) {
        boolean visto = false;
        int tirados = 0;
        for (int i = 0; i < dica.size(); i++) {
            if (!ehAviso(dica.get(i))) continue;
            // After a removal, i-- keeps the loop on the element that shifted into this index.
            if (!visto) visto = true;
            else { dica.remove(i--); tirados++; }
        }
        return tirados;
    }

    // ---- recuo visual ---------------------------------------------------------

    /** O identificador da fonte de recuo. */
    public static final ResourceLocation FONTE_RECUO = SelriVio.id("recuo");

    /** Um recuo da largura do {@code marcador}, na fonte de recuo; sem a
     *  largura (fora do cliente), um espaço comum por caractere. */
    public static MutableComponent recuo(String marcador) {
        // -1 means no width is known. A negative width from the client also takes the plain-space
        // path.
        int px = FMLEnvironment.getDist() == Dist.CLIENT ? DicasAstraCliente.largura(marcador) : -1;
        // A two-character marker gives two spaces. An empty marker still gives one.
        if (px < 0) return Component.literal(" ".repeat(Math.max(1, marcador.length())));
        return Component.literal(TelasLogica.recuo(px)).withStyle(Style.EMPTY.withFont(FONTE_RECUO));
    }
}
