package com.selrivio;

import java.util.ArrayList;
import java.util.List;

public final class AsasPoseLogica {
  private AsasPoseLogica() {}

  public static final double BRACO = 5;
  public static final double ANTEBRACO = 7;
  public static final double[] DEDO = {13, 14, 11}, ANG_DEDO = {0.2, 0.8, 1.4}, PESO_PONTA = {1.0, 0.85, 0.6};
  public static final double JUNTA = 0.55, RECORTE = 0.22, RECORTE_DENTRO = 0.26, GARRA_COMP = 2.4;
  public static final double RAIZ_X = 2.5, RAIZ_Y = 2, RAIZ_Z = 4, RAIZ_Z_MOCHILA = 7.95;
  public static final double CORPO_DX = 0.6, CORPO_DY = 8.5;

  // Índices dos pontos do esqueleto
  public static final int S=0,E=1,W=2,K1=3,T1=4,K2=5,T2=6,K3=7,T3=8,M12=9,M23=10,M3B=11,B=12,C12=13,C23=14,G=15,Q=16,PS=17,PE=18,PW=19,PONTOS=20,NORMAL=20;

  // Membrana como quads de 4 cantos; o último é o pedaço da frente
  public static final int[][] MEMBRANA = {
    {W,K1,C12,K2},{K1,T1,M12,C12},{C12,M12,T2,K2},{W,K2,C23,K3},{K2,T2,M23,C23},{C23,M23,T3,K3},
    {S,E,Q,B},{E,W,K3,Q},{Q,K3,T3,M3B},{B,Q,M3B,M3B},{PS,PE,PW,PW}
  };
  public static final int PEDACO_FRENTE = 10;
  // Ossos: pares de índices de pontos; os raios de cada osso ficam em RAIOS.
  public static final int[][] OSSOS = {{S,E},{E,W},{W,K1},{K1,T1},{W,K2},{K2,T2},{W,K3},{K3,T3},{W,G}};
  public static final double[][] RAIOS = {
    {0.72,0.58},{0.58,0.48},{0.38,0.28},{0.28,0.10}, // braço, antebraço e primeiro dedo
    {0.34,0.24},{0.24,0.09},{0.32,0.22},{0.22,0.09}, // segundo e terceiro dedos
    {0.46,0.05}                                      // garra: grossa na base, fina na ponta
  };
  public static final int OSSO_GARRA = 8;

  // Índices dos parâmetros de pose.
  public static final int VARRER=0, ERGUER=1, TORCER=2, ANG_BRACO=3, COTOVELO=4, PULSO=5, LEQUE=6, PONTA=7, INFLAR=8, GARRA=9, EMPILHAR=10, N_POSE=11;
  public static final double CAMADA = 0.35, ATRASO_PONTA = 0.70;
  public static final double TEXEL_POR_PX = 2, TEXTURA = 64, UV_X0 = 1, UV_Y0 = 4, FRENTE_DY = 21;
  public static final int OSSO_V = 36, OSSO_ALTURA = 4, GARRA_V = 42, GARRA_ALTURA = 4;

  // Pose usada para desenhar a textura.
  public static double[] poseDesenho() {
    double[] p = new double[N_POSE];
    p[ANG_BRACO] = -0.35; p[COTOVELO] = 0.2; p[LEQUE] = 1; p[GARRA] = -0.5;
    return p;
  }

  // Asa dobrada em repouso, com um leve balanço de respiração no braço.
  public static double[] dobrada(double idade, boolean comMochila) {
    double resp = Math.sin(idade * 0.08) * 0.035;
    // The values follow the order of the pose indices, VARRER through EMPILHAR, and breathing
    // moves the arm and elbow in opposite directions.
    return new double[]{0.35, 0, 0.05, 1.45 + resp, -2.3 - resp, 2.42, .4, 0, -.2, -.7, 1};
  }

  public static double[] voo(double fase, double amp, double planar, double turbo, double idade) {
    double c = Math.cos(fase), s = Math.sin(fase), subida = Math.max(0, -s) * Math.min(1, amp);
    double[] b = new double[N_POSE];
    b[VARRER] = 0.12; b[ERGUER] = 0.04 + 0.3 * amp * c; b[TORCER] = 0.62 + 0.16 * s * Math.min(1, amp);
    b[ANG_BRACO] = -0.25 + 0.06 * amp * c; b[COTOVELO] = 0.2 - 0.24 * amp * c + 0.3 * subida;
    b[PULSO] = -0.16 * amp * c + 0.22 * subida; b[LEQUE] = 1 - 0.22 * subida;
    b[PONTA] = 0.42 * amp * Math.sin(fase - 0.7); b[INFLAR] = 0.25 + 0.9 * amp * Math.max(0, Math.sin(fase - 0.3));
    b[GARRA] = -0.5;

    // Pose de planar; os ângulos ainda oscilam um pouco para a membrana não ficar congelada.
    double[] g = new double[N_POSE];
    g[VARRER] = 0.22; g[ERGUER] = 0.2 + 0.03 * Math.sin(idade * 0.11); g[TORCER] = 0.45;
    g[ANG_BRACO] = -0.3; g[COTOVELO] = 0.18; g[PULSO] = 0; g[LEQUE] = 1;
    g[PONTA] = 0.07 * Math.sin(idade * 0.23); g[INFLAR] = 0.55 + 0.1 * Math.sin(idade * 0.17); g[GARRA] = -0.5;

    double[] t = new double[N_POSE];
    t[VARRER] = 0.95; t[ERGUER] = 0.12 + 0.3 * amp * c; t[TORCER] = 0.25; t[ANG_BRACO] = -0.15;
    t[COTOVELO] = 0.55; t[PULSO] = 0.3; t[LEQUE] = 0.72; t[PONTA] = 0.22 * Math.sin(fase - 0.7);
    t[INFLAR] = 0.35; t[GARRA] = -0.3; // turbo
    // Planar blends first and turbo last, so at turbo = 1 the turbo pose wins no matter what
    // planar is.
    return misturar(misturar(b, g, planar), t, turbo);
  }

  // `abertura` mistura da asa dobrada (0) para a pose de voo (1).
  public static double[] pose(double abertura, double fase, double amp, double planar, double turbo, double idade, boolean comMochila) {
    return misturar(dobrada(idade, comMochila), voo(fase, amp, planar, turbo, idade), abertura);
  }

  public static double[] misturar(double[] a, double[] b, double t) {
    // t is clamped to [0, 1], so weights outside that range never extrapolate. The length comes
    // from `a`, so `b` must be at least as long.
    double u = Math.max(0, Math.min(1, t));
    double[] r = new double[a.length];
    for (int i = 0; i < a.length; i++) r[i] = a[i] + (b[i] - a[i]) * u;
    return r;
  }

  // Pontos mais a normal da asa no último índice.
  public static double[][] novoEsqueleto() {
    return new double[PONTOS + 1][3];
  }

  // Gera os pontos no espaço do corpo. `out` é reutilizado entre chamadas.
  public static void montar(double[] p, boolean comMochila, double[][] out) {
    double[][] l = LOCAL.get();
    planoDaAsa(p, l);
    double rx = RAIZ_X, rz = comMochila ? RAIZ_Z_MOCHILA : RAIZ_Z;
    double[] raiz = {rx, RAIZ_Y, rz};
    // B, M3B and Q are derived afterwards from already placed points, and PS and up are copies, so
    // only the rest are rotated and moved to the root.
    for (int i = 0; i < PONTOS; i++) {
      if (i != B && i != M3B && i != Q && i < PS) { girar(p, l[i], out[i]); for (int k = 0; k < 3; k++) out[i][k] += raiz[k]; }
    }
    // The normal is the local +Z axis under the same rotation, with no root offset, so it stays a
    // direction.
    double[] n = out[NORMAL]; girar(p, new double[]{0, 0, 1}, n);
    // B is anchored to the body, not to the wing, so it ignores the rotation and only follows the
    // root.
    out[B][0] = rx + CORPO_DX; out[B][1] = RAIZ_Y + CORPO_DY; out[B][2] = rz;
    // This must run after T3, E and K3 are placed and the normal is rotated, since it reads all of
    // them.
    bordaDeDentro(out[T3], out[B], out[E], out[K3], p[INFLAR], n, out[M3B], out[Q]);
    // The front piece reuses the arm joints, so its corners follow S, E and W exactly.
    System.arraycopy(out[S], 0, out[PS], 0, 3);
    System.arraycopy(out[E], 0, out[PE], 0, 3);
    System.arraycopy(out[W], 0, out[PW], 0, 3);
  }

  public static double[][] desenho() {
    double[] p = poseDesenho();
    double[][] l = novoEsqueleto();
    planoDaAsa(p, l);
    // In the drawing B is at the root with no rotation, and inflation is 0, so the texture is laid
    // out flat.
    l[B][0] = CORPO_DX; l[B][1] = CORPO_DY; l[B][2] = 0;
    bordaDeDentro(l[T3], l[B], l[E], l[K3], 0, new double[]{0, 0, 1}, l[M3B], l[Q]);
    double[][] dobrada = novoEsqueleto();
    planoDaAsa(dobrada(0, false), dobrada);
    // The front piece is drawn from the folded pose and moved down by FRENTE_DY so it does not
    // overlap the open wing on the texture.
    int[][] par = {{PS,S},{PE,E},{PW,W}};
    for (int[] q : par) {
      l[q[0]][0] = dobrada[q[1]][0]; l[q[0]][1] = dobrada[q[1]][1] + FRENTE_DY; l[q[0]][2] = 0;
    }
    return l;
  }

  public static double[][] uv() {
    double[][] d = desenho(); double[][] r = new double[NORMAL][2];
    // Example: x = 10 gives (10 + 1) * 2 / 64 = 0.34375. The normal row is left out.
    for (int i = 0; i < NORMAL; i++) { r[i][0] = (d[i][0] + UV_X0) * TEXEL_POR_PX / TEXTURA; r[i][1] = (d[i][1] + UV_Y0) * TEXEL_POR_PX / TEXTURA; }
    return r;
  }

  private static final ThreadLocal<double[][]> LOCAL = ThreadLocal.withInitial(AsasPoseLogica::novoEsqueleto);

  private static void planoDaAsa(double[] p, double[][] l) {
    double th = p[ANG_BRACO]; set(l[S],0,0,0); double ex = BRACO*Math.cos(th), ey = BRACO*Math.sin(th); set(l[E],ex,ey,0);
    double tf = th + p[COTOVELO]; double wx = ex + ANTEBRACO*Math.cos(tf), wy = ey + ANTEBRACO*Math.sin(tf); set(l[W],wx,wy,0);
    int[] k = {K1,K2,K3}, t = {T1,T2,T3};
    for (int i = 0; i < 3; i++) {
      // b1 is 35% of the tip bend, applied at the joint. b2 is added to it for the outer segment,
      // so the outer part bends more.
      double td = tf + p[PULSO] + p[LEQUE]*ANG_DEDO[i], b1 = p[PONTA]*PESO_PONTA[i]*0.35, b2 = p[PONTA]*PESO_PONTA[i];
      // The layer offset grows with (3 - i), so the first finger sits highest when EMPILHAR is
      // set. Example: finger 0 of length 13 splits into 7.15 inside and 5.85 outside.
      double dentro = DEDO[i]*JUNTA, fora = DEDO[i]*(1-JUNTA), cx = Math.cos(td), cy = Math.sin(td); double camada = p[EMPILHAR]*CAMADA*(3-i);
      set(l[k[i]], wx + dentro*cx*Math.cos(b1), wy + dentro*cy*Math.cos(b1), dentro*Math.sin(b1) + camada*JUNTA);
      set(l[t[i]], l[k[i]][0] + fora*cx*Math.cos(b1+b2), l[k[i]][1] + fora*cy*Math.cos(b1+b2), l[k[i]][2] + fora*Math.sin(b1+b2) + camada*(1-JUNTA));
    }
    double inf = p[INFLAR];
    recorte(l[T1],l[T2],l[W],RECORTE,inf*0.6,l[M12]); recorte(l[T2],l[T3],l[W],RECORTE,inf*0.6,l[M23]);
    centro(l[K1],l[K2],l[M12],inf,l[C12]); centro(l[K2],l[K3],l[M23],inf,l[C23]);
    // The claw sits 0.6 below the wing plane so that it does not lie inside the membrane.
    double tg = tf + p[GARRA]; set(l[G], wx + GARRA_COMP*Math.cos(tg), wy + GARRA_COMP*Math.sin(tg), -0.6);
  }

  private static void recorte(double[] a, double[] b, double[] pulso, double fundo, double inflar, double[] r) {
    for (int k = 0; k < 3; k++) r[k] = (a[k] + b[k]) / 2;
    // Puxa o meio das duas pontas em direção ao pulso.
    for (int k = 0; k < 3; k++) r[k] += (pulso[k] - r[k]) * fundo;
    r[2] += inflar;
  }

  private static void centro(double[] a, double[] b, double[] m, double inflar, double[] r) {
    for (int k = 0; k < 3; k++) r[k] = (a[k] + b[k] + m[k]) / 3; r[2] += inflar;
  }

  private static void bordaDeDentro(double[] t3, double[] b, double[] e, double[] k3, double inflar, double[] n, double[] m, double[] q) {
    for (int k = 0; k < 3; k++) m[k] = (t3[k] + b[k]) / 2;
    for (int k = 0; k < 3; k++) m[k] += (e[k] - m[k]) * RECORTE_DENTRO;
    for (int k = 0; k < 3; k++) q[k] = (e[k] + k3[k] + b[k] + m[k]) / 4;
    // A borda infla menos que o miolo, ao longo da normal da asa.
    for (int k = 0; k < 3; k++) { m[k] += n[k] * inflar * .5; q[k] += n[k] * inflar * .8; }
  }

  // Aplica torcer, erguer e varrer, nesta ordem.
  static void girar(double[] p, double[] v, double[] r) {
    double x = v[0], y = v[1], z = v[2];
    // Twist turns about X first, then lift turns about Z with the sign negated, then sweep turns
    // about Y. Changing this order changes the final pose.
    double ct = Math.cos(p[TORCER]), st = Math.sin(p[TORCER]); double y1 = y*ct - z*st, z1 = y*st + z*ct; y = y1; z = z1;
    double a = -p[ERGUER], ca = Math.cos(a), sa = Math.sin(a); double x2 = x*ca - y*sa, y2 = x*sa + y*ca; x = x2; y = y2;
    double cv = Math.cos(p[VARRER]), sv = Math.sin(p[VARRER]); double x3 = x*cv - z*sv, z3 = x*sv + z*cv; x = x3; z = z3;
    r[0]=x; r[1]=y; r[2]=z;
  }

  private static void set(double[] r, double x, double y, double z) { r[0]=x; r[1]=y; r[2]=z; }

  // Pontos de amostra: pontos do esqueleto, fatias dos ossos e centroide de cada quad da membrana.
  public static List<double[]> amostras(double[][] pts) {
    List<double[]> r = new ArrayList<>();
    // S and PS are left out because PS is a copy of S, and S is the root.
    for (int i = 0; i < PONTOS; i++) if (i != S && i != PS) r.add(pts[i].clone());
    for (int[] o : OSSOS) for (double u = 1 / 4.0; u < 1; u += 1 / 4.0)
      if (o[0] != S || u >= 0.5) r.add(lerp(pts[o[0]], pts[o[1]], u));
    for (int[] q : MEMBRANA) {
      double[] c = new double[3];
      // Each corner counts 1/4, so in quads that repeat a corner that point weighs double.
      for (int i : q) for (int k = 0; k < 3; k++) c[k] += pts[i][k] / 4;
      r.add(c);
    }
    return r;
  }

  private static double[] lerp(double[] a, double[] b, double u) {
    return new double[]{a[0]+(b[0]-a[0])*u, a[1]+(b[1]-a[1])*u, a[2]+(b[2]-a[2])*u};
  }

  public static boolean dentro(double[] q, double x0, double x1, double y0, double y1, double z0, double z1) {
    // The bounds are strict, so a point exactly on a face counts as outside.
    return q[0] > x0 && q[0] < x1 && q[1] > y0 && q[1] < y1 && q[2] > z0 && q[2] < z1;
  }

  // Diz se a fase passou por π/2 (módulo 2π) entre os dois valores.
  public static boolean cruzouBatida(double faseAntes, double fase) {
    double meio = Math.PI / 2, volta = 2 * Math.PI;
    // This compares which turn each value falls in after shifting by π/2. Example: 1.5 to 1.7
    // crosses. A step longer than 2π counts as one crossing.
    return Math.floor((faseAntes - meio) / volta) != Math.floor((fase - meio) / volta);
  }

  // Estado da animação das asas, avançado a cada tick.
  public static final class Estado {
    public static final int BATEU = 1, ABRIU = 2, FECHOU = 4, TURBO = 8;
    public static final int TICKS_NO_AR = 8, TICKS_PAIRANDO = 3, TICKS_CAINDO = 10;
    public static final int BATIDAS_CRUZEIRO = 3;
    // Ticks de planar após BATIDAS_CRUZEIRO batidas seguidas em cruzeiro.
    public static final int TICKS_PLANAR = 40;
    // Limite de `vy` para ainda contar como voo após TICKS_NO_AR.
    public static final double QUEDA_RAPIDA = -0.5;
    public double fase, faseAntes;
    public double abertura, aberturaAntes;
    public double planar, planarAntes;
    public double turbo, turboAntes;
    public double amp, ampAntes;
    public double inclinacao, inclinacaoAntes;
    public boolean voando, emTurbo;
    public int noAr, pairando, batidas;
    public long ultimoTick = Long.MIN_VALUE;
    public int tick, planarAte;

    // Retorna o que aconteceu este tick (ORs dos bits acima).
    public int passo(boolean noAr, int voo, boolean correndo, double vx, double vy, double vz, int semente) {
      faseAntes = fase; aberturaAntes = abertura; planarAntes = planar; turboAntes = turbo; ampAntes = amp; inclinacaoAntes = inclinacao;
      tick++;
      // Hovering counts consecutive airborne ticks with |vy| < 0.06 and resets on any other tick.
      pairando = noAr && Math.abs(vy) < 0.06 ? pairando + 1 : 0;
      this.noAr = noAr ? this.noAr + 1 : 0;
      double h = Math.sqrt(vx * vx + vz * vz);

      // `voo` >= 0 força o estado (1 voa, 0 não); negativo decide pelo tempo no ar e pela
      // velocidade vertical.
      boolean voar = voo >= 0 ? voo == 1 && noAr
          : noAr && (pairando >= TICKS_PAIRANDO || this.noAr >= TICKS_NO_AR && vy > QUEDA_RAPIDA);
      // Caindo há tempo sem voar, a asa abre em parte.
      boolean dobrar = noAr && !voar && this.noAr >= TICKS_CAINDO;
      boolean impulsionar = voar && correndo && h > 0.5;

      int ev = 0;
      if (voar && !voando) ev |= ABRIU;
      if (!voar && voando) ev |= FECHOU;
      if (impulsionar && !emTurbo) ev |= TURBO;
      voando = voar; emTurbo = impulsionar;

      // Abre mais rápido do que fecha.
      double aberturaAlvo = voando ? 1 : dobrar ? .75 : 0;
      // Example: from 0 toward 1 the first step reaches 0.28. Going back to 0 loses only 20% per
      // tick.
      abertura += (aberturaAlvo - abertura) * (aberturaAlvo > abertura ? .28 : .20);
      turbo += ((emTurbo ? 1 : 0) - turbo) * .22;

      // Batidas seguidas em cruzeiro abrem uma janela de planar.
      boolean cruzeiro = voando && !emTurbo && h > .3 && vy > -.3 && vy < .1;
      // Any tick outside cruise clears the streak, so the beats must be consecutive.
      if (!cruzeiro) batidas = 0;
      boolean planando = dobrar || cruzeiro && tick < planarAte;
      planar += ((planando ? 1 : 0) - planar) * .10;

      double alvoAmp = !voando ? (dobrar ? .15 : 0) : emTurbo ? .35 : (vy > .1 ? 1.15 : 1);
      alvoAmp *= 1 - .85 * planar; // planar reduz a amplitude da batida
      amp += (alvoAmp - amp) * .15;
      // Inclinação do corpo: a do voo pela velocidade (à frente = horizontal) e pelo turbo; 0 fora do voo.
      inclinacao += ((voando ? PoseVooJogadorLogica.inclinacaoAlvo(h, h, vy, turbo) : 0) - inclinacao) * .15;
      double freq = (emTurbo ? .62 : (vy > .1 ? .42 : .33));
      freq += (.12 - freq) * planar; // planar reduz a frequência da batida
      fase += freq;
      // A beat counts only while flying with amplitude at least 0.35, so small flaps fire no
      // event.
      if (voando && amp >= .35 && cruzouBatida(faseAntes, fase)) {
        ev |= BATEU;
        if (cruzeiro && ++batidas >= BATIDAS_CRUZEIRO) {
          // Zera o contador e abre uma janela de planar.
          batidas = 0;
          // floorMod keeps the extra time in 0..14 even when the seed is negative, so the window
          // is 40 to 54 ticks.
          planarAte = tick + TICKS_PLANAR + Math.floorMod(semente, 15);
        }
      }
      return ev;
    }

    /** Peso do voo na pose do corpo: a abertura das asas, de 0 (fechadas) a 1. */
    public double peso(float parcial) {
      return Math.max(0, Math.min(1, aberturaAntes + (abertura - aberturaAntes) * parcial));
    }

    /** Inclinação do corpo em graus, interpolada entre tiques. */
    public double inclinacao(float parcial) {
      return inclinacaoAntes + (inclinacao - inclinacaoAntes) * parcial;
    }

    public double[] interpolar(float parcial) {
      // The order is abertura, fase, amp, planar, turbo, and callers index by this position.
      return new double[]{aberturaAntes + (abertura - aberturaAntes) * parcial,
        faseAntes + (fase - faseAntes) * parcial,
        ampAntes + (amp - ampAntes) * parcial,
        planarAntes + (planar - planarAntes) * parcial,
        turboAntes + (turbo - turboAntes) * parcial};
    }
  }
}
