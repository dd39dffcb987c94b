package com.selrivio;

/**
 * Valores compartilhados da Forja de Matéria.
 */
public final class ForjaMateriaLogica {
    private ForjaMateriaLogica() {}

    /** Ticks de uma cópia normal para cada nível: 10min, 8min, 5min, 3min e 1min30s. */
    public static final int[] TICKS_POR_NIVEL = {12_000, 9_600, 6_000, 3_600, 1_800};
    /**
     * This is derived from the array length, so adding a level also changes the slow-mode ratio
     * below.
     */
    public static final int NIVEL_MAXIMO = TICKS_POR_NIVEL.length - 1;
    /** Duração no modo lento para o nível máximo (igual à duração normal do nível 0). */
    public static final int TICKS_LENTO_NIVEL_MAXIMO = TICKS_POR_NIVEL[0];

    /** Duração de uma cópia no nível dado, normal ou lenta; o nível é limitado à faixa válida. */
    public static int ticks(int nivelExpurgo, boolean lento) {
        // Out-of-range levels are clamped, so -3 uses level 0 and 9 uses level 4.
        int nivel = Math.max(0, Math.min(NIVEL_MAXIMO, nivelExpurgo));
        int base = TICKS_POR_NIVEL[nivel];
        if (!lento) return base;
        // This scales by 12000/1800, truncating. Slow level 0 gives 80000 ticks, slow level 3
        // gives 24000, and slow level 4 gives 12000.
        return (int) ((long) base * TICKS_LENTO_NIVEL_MAXIMO / TICKS_POR_NIVEL[NIVEL_MAXIMO]);
    }
}
