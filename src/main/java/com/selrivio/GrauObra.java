package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

/**
 * Os graus da Grande Obra do Observador, um estágio por substância da cadeia.
 *
 * Esta classe é só a TABELA dos parâmetros de cada grau: raio de varredura,
 * nº de entradas de rede, velocidade e cores.
 */
public final class GrauObra {
    private GrauObra() {}

    /**
     * Grades are array indices into every table below, so each table needs exactly five entries in
     * this order; RUBEDO is also the upper clamp in limitar.
     */
    public static final int NENHUM = 0, NIGREDO = 1, ALBEDO = 2, CITRINITAS = 3, RUBEDO = 4;

    /** Nome do grau (também o sufixo da chave {@code selrivio.grau.<id>}). */
    public static final String[] ID = { "nenhum", "nigredo", "albedo", "citrinitas", "rubedo" };

    /** Raio da varredura por grau (lado = 2*raio+1). */
    private static final int[] RAIO = { 4, 7, 9, 10, 12 };
    /** Nº máximo de entradas de energia na rede, por grau. */
    private static final int[] ENTRADAS = { 3, 8, 12, 16, 24 };
    /** Limite da lista de entradas. */
    public static final int MAX_ENTRADAS = 24;

    /** Velocidade de cada grau em quartos da velocidade base (4 = base). */
    private static final int[] SUPER_QUARTOS = { 4, 4, 6, 8, 16 };

    /** Cor-símbolo de cada grau (nome e partículas da troca de coração). */
    public static final int[] COR = { 0x8A79B0, 0x6A4E9C, 0xE8EEFF, 0xFFC83A, 0xFF3B2E };
    /** Cor do ovo por grau. */
    public static final int[] COR_OVO = { 0xB9C3D6, 0x16121C, 0xF2F5FF, 0xFFD23C, 0xE0201A };

    //====Leituras dos parâmetros de um grau====

    public static int raio(int grau) { return RAIO[limitar(grau)]; }
    /** Lado da área de varredura: {@code 2*raio+1} (9, 15, 19, 21, 25). */
    public static int lado(int grau) { return raio(grau) * 2 + 1; }
    /**
     * Entries grow by grade from 3 to 24, and the last value must not exceed MAX_ENTRADAS.
     */
    public static int maxEntradas(int grau) { return ENTRADAS[limitar(grau)]; }
    /**
     * Quarters of base speed: 6 is 1.5x, 8 is 2x and 16 is 4x; NENHUM and NIGREDO stay at 4, the
     * base.
     */
    public static int superQuartos(int grau) { return SUPER_QUARTOS[limitar(grau)]; }
    /** O grau dá velocidade acima da base? */
    public static boolean superaquece(int grau) { return superQuartos(grau) > 4; }

    /**
     * Clamps any out-of-range grade into 0..RUBEDO, so -1 reads as NENHUM and 9 reads as RUBEDO
     * instead of throwing.
     */
    private static int limitar(int grau) { return Math.max(0, Math.min(RUBEDO, grau)); }

    //====Item ↔ grau====

    /** O grau de uma matéria-prima; {@link #NENHUM} para qualquer outro item. */
    public static int deItem(ItemStack pilha) {
        // An empty stack counts as NENHUM even if it still holds a matter item.
        return !pilha.isEmpty() && pilha.getItem() instanceof MateriaObraItem materia ? materia.grau : NENHUM;
    }

    /** O item-matéria que contém um grau (vazio para {@link #NENHUM}). */
    public static ItemStack item(int grau) {
        // Unlike the table lookups, this takes the raw grade without clamping, so any value
        // outside 1..4 yields an empty stack.
        return switch (grau) {
            case NIGREDO -> new ItemStack(ModItems.MATERIA_NEGRA.get());
            case ALBEDO -> new ItemStack(ModItems.MATERIA_BRANCA.get());
            case CITRINITAS -> new ItemStack(ModItems.MATERIA_CITRINA.get());
            case RUBEDO -> new ItemStack(ModItems.PEDRA_FILOSOFAL.get());
            default -> ItemStack.EMPTY;
        };
    }

    //====Apresentação (nome/descrição do tooltip)====

    /** Nome traduzido na cor-símbolo do grau. */
    public static MutableComponent nome(int grau) {
        // The grade is clamped separately for the key and for the colour; both clamps give the
        // same index.
        return Component.translatable("selrivio.grau." + ID[limitar(grau)])
                .withStyle(estilo -> estilo.withColor(TextColor.fromRgb(COR[limitar(grau)])));
    }

    /** A descrição da velocidade do grau. */
    public static MutableComponent velocidade(int grau) {
        // The key ends in the quarter count, e.g. "selrivio.grau.vel.16" for RUBEDO, so there
        // must be one translation per distinct value in SUPER_QUARTOS.
        return Component.translatable("selrivio.grau.vel." + superQuartos(grau));
    }

    /**
     * As linhas de capacidade do tooltip para um grau: área de varredura,
     * entradas e, se houver, a aceleração.
     */
    public static void descrever(int grau, List<Component> linhas) {
        // The area is a cube, so the side is passed three times, e.g. 25 for RUBEDO.
        int lado = lado(grau);
        linhas.add(Component.translatable("selrivio.grau.area", lado, lado, lado)
                .withStyle(ChatFormatting.GRAY));
        linhas.add(Component.translatable("selrivio.grau.entradas", maxEntradas(grau))
                .withStyle(ChatFormatting.GRAY));
        // The speed line appears only for ALBEDO and above, where the quarters exceed 4.
        if (superaquece(grau)) {
            linhas.add(Component.translatable("selrivio.grau.super", velocidade(grau))
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
