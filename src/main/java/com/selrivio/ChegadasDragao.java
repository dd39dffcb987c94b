/*
 * Keeps per-player state in class-wide static collections: a departure deadline in game time, the
 * last recorded arrival, and a bounded queue of effects. Every method synchronizes on the class.
 * Recording an arrival cancels a pending departure, and tirarEfeitos hands back the queued effects
 * once and empties the queue.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ChegadasDragao {

    private ChegadasDragao() {
    }

    public static final int TIPO_SUMIU = 0;

    public record Chegada(long gameTime, int tipo) {
    }

    public record Efeito(int idJogador, byte tipo, byte dado, long gameTime) {
    }

    private static final Map<Integer, Long> PARTINDO = new HashMap<>();
    private static final Map<Integer, Chegada> CHEGADAS = new HashMap<>();
    private static final List<Efeito> EFEITOS = new ArrayList<>();

    public static synchronized void partindo(int idJogador, long ateGameTime) {
        PARTINDO.put(idJogador, ateGameTime);
    }

    public static synchronized void chegou(int idJogador, long gameTime, int tipo) {
        PARTINDO.remove(idJogador);
        CHEGADAS.put(idJogador, new Chegada(gameTime, tipo));
    }

    public static synchronized boolean escondida(int idJogador, long gameTime) {
        Long ate = PARTINDO.get(idJogador);
        if (ate == null) {
            return false;
        }
        // A player is hidden only while gameTime is at most 60 ticks before the deadline. With a
        // deadline of 100, time 50 is hidden. Time 30 (70 ticks early) or time 101 removes the
        // entry and reports not hidden.
        if (gameTime > ate || ate - gameTime > 60L) {
            PARTINDO.remove(idJogador);
            return false;
        }
        return true;
    }

    @Nullable
    public static synchronized Chegada ultimaChegada(int idJogador) {
        return CHEGADAS.get(idJogador);
    }

    public static synchronized void receberEfeito(int idJogador, byte tipo, byte dado, long gameTime) {
        // The oldest entry is dropped once the queue holds more than 64, so it never grows past
        // 65.
        if (EFEITOS.size() > 64) {
            EFEITOS.removeFirst();
        }
        EFEITOS.add(new Efeito(idJogador, tipo, dado, gameTime));
    }

    public static synchronized List<Efeito> tirarEfeitos() {
        if (EFEITOS.isEmpty()) {
            return List.of();
        }
        List<Efeito> l = new ArrayList<>(EFEITOS);
        EFEITOS.clear();
        return l;
    }

    public static synchronized void limpar() {
        PARTINDO.clear();
        CHEGADAS.clear();
        EFEITOS.clear();
    }
}
