package com.selrivio;

import net.neoforged.fml.loading.HostLauncher;

/** Liga o mod uma vez por JVM pelo lançador do host (stubs/), como o comando do README. */
final class Arranque {
    private static HostLauncher jogo;

    private Arranque() {}

    static synchronized HostLauncher jogo() {
        if (jogo == null) {
            try { jogo = HostLauncher.start(); }
            catch (Exception e) { throw new IllegalStateException("o mod não arrancou", e); }
        }
        return jogo;
    }
}
