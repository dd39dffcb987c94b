package com.selrivio;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Os gestos que o dragão pode fazer, cada um com um ID numérico e um nome.
 */
public enum GestoDragao {

    AVISTOU         (100,  6, true,  true,  false, 1),
    BOTE_PREPARA    (101, 10, true,  false, false, 1),
    BOTE            (102,  8, true,  false, false, 1),
    ABOCANHAR       (103, 16, false, true,  false, 1),
    NHAC            (104,  5, false, true,  false, 1),
    PIRUETA         (105, 18, true,  false, false, 1),
    ORGULHO         (106, 30, true,  true,  false, 1),
    COMER_FOGO      (107, 24, true,  true,  false, 1),
    COMER_GELO      (108, 24, true,  true,  false, 1),
    RECUSAR         (109, 10, false, true,  false, 1),
    FALAR           (110,  6, false, false, false, 1),
    SACUDIR         (111, 20, true,  true,  false, 1),
    ESPREGUICAR     (112, 40, true,  true,  false, 1),
    /**
     * Last column is the wave (1 to 3) the gesture belongs to.
     */
    BOCEJAR         (113, 30, true,  true,  true,  2),  // fecha os olhos na animação
    COCAR           (114, 30, true,  true,  false, 2),
    FAREJAR_CHAO    (115, 30, true,  true,  false, 2),
    PERSEGUIR_CAUDA (116, 40, true,  true,  false, 2),
    ESPIRRO         (117, 14, true,  true,  true,  3),
    CUMPRIMENTAR    (118, 40, true,  true,  false, 2),
    VITORIA         (119, 14, true,  false, false, 3),
    ACORDAR         (120, 12, true,  true,  false, 2),
    PESCAR_SONO     (121, 40, true,  true,  false, 2),
    ESCOVADO        (122, 30, true,  true,  false, 3);

    /** Início da faixa de IDs aceita. */
    public static final int ID_MIN = 100;
    /** Fim da faixa de IDs aceita. */
    public static final int ID_MAX = 127;

    /** O ID numérico do gesto. */
    public final byte id;
    /** Quantos ticks a animação dura (20 ticks = 1 segundo). */
    public final int duracao;
    /**
     * seguraIA and usaCabeca are stored as given; their meaning is not fixed by this enum.
     */
    public final boolean seguraIA;
    public final boolean usaCabeca;
    /** Os olhos se fecham durante a animação. */
    public final boolean fechaOlhos;
    public final int onda;

    GestoDragao(int id, int duracao, boolean seguraIA, boolean usaCabeca, boolean fechaOlhos, int onda) {
        // Ids are stored as bytes; all values here stay in 100-122, inside byte range and inside
        // ID_MIN..ID_MAX.
        this.id = (byte) id;
        this.duracao = duracao;
        this.seguraIA = seguraIA;
        this.usaCabeca = usaCabeca;
        this.fechaOlhos = fechaOlhos;
        this.onda = onda;
    }

    /** Verifica se este gesto deixa o dragão contente. */
    public boolean deixaContente() {
        return this == ABOCANHAR || this == COMER_FOGO || this == COMER_GELO
                || this == CUMPRIMENTAR || this == ESCOVADO;
    }

    /** O nome do gesto em minúsculas. Tipo, {@code comer_fogo}. */
    public String nome() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Busca um gesto pelo ID numérico. Retorna {@code null} se o ID não existir ou estiver fora da faixa 100–127. */
    public static @Nullable GestoDragao porId(int id) {
        // Ids outside 100-127 are rejected before the linear search.
        if (id < ID_MIN || id > ID_MAX) return null;
        for (GestoDragao g : values()) if (g.id == id) return g;
        return null;
    }

    /** Busca um gesto pelo nome, ignorando maiúsculas e espaços em volta. Retorna {@code null} se não achar. */
    public static @Nullable GestoDragao porNome(String nome) {
        for (GestoDragao g : values()) {
            // A null name throws here, since trim is called on it.
            if (g.nome().equalsIgnoreCase(nome.trim())) return g;
        }
        return null;
    }
}
