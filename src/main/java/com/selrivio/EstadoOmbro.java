/*
 * Holds the animation state of a shoulder-riding creature. Continuous blend values default to 0,
 * and each gesture's elapsed time sits at -1 while the gesture is idle. limpar restores exactly
 * those defaults.
 */
package com.selrivio;

public final class EstadoOmbro {
    public float idade, olharYaw, olharPitch;
    public int semente;
    public float correr, agachar, queda;
    public float planar, planarT;
    public float comer, atacar;

    /* Gestos com início marcado; -1 indica que o gesto não está em andamento. */
    public float pulo = -1f, quique = -1f, susto = -1f;
    public float sopro = -1f, soproYaw;
    public float mordida = -1f, mordidaYaw;
    public float subir = -1f, descer = -1f;
    public float pouso = -1f, tombo = -1f, cochilo;
    public float despertar = -1f, enrolado;

    public void limpar() {
        idade = olharYaw = olharPitch = 0f;
        semente = 0;
        correr = agachar = queda = planar = planarT = comer = atacar = cochilo = 0f;
        pulo = quique = susto = sopro = mordida = subir = descer = pouso = tombo = despertar = -1f;
        enrolado = soproYaw = mordidaYaw = 0f;
    }

    /**
     * True while t lies in [0, duracao): em(3, 5) is true, em(5, 5) is false, and an idle -1 is
     * never in range.
     */
    public static boolean em(float t, float duracao) { return t >= 0f && t < duracao; }
}
