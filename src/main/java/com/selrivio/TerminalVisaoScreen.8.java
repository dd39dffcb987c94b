package com.selrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public class TerminalVisaoScreen extends TelaAstra<TerminalVisaoMenu> {
  /** Itens da rede, do lado do cliente. */
  public static List<ItemStack> CACHE_ITENS_SERVIDOR = new ArrayList<>();

  /** Item escolhido para encomendar. */
  private ItemStack itemParaEncomendar = ItemStack.EMPTY;
  /** Quantidade pedida na encomenda. */
  private int quantidadeEncomenda = 1;

  // --- O plano da receita (servidor) ---------------------------------------------------
  /** 1 = a calcular, 2 = plano pronto. */
  private static int estadoPlano = 0;
  @Nullable private static PlanoRespostaPacket plano = null;
  /** Enquanto verdadeiro, o popup mostra "a calcular" e não deixa iniciar. */
  private boolean planoPendente = false;
  /** Chave da receita escolhida pelo jogador; vazia = nenhuma. */
  private static String receitaEscolhida = "";
  /** Manter esta escolha para os próximos pedidos do mesmo item. */
  private static boolean lembrarReceita = false;
  /** Primeira receita visível na fileira de receitas. */
  private static int scrollReceitas = 0;
  /** Linha de rolagem de cada coluna (Da rede / A fabricar / Falta). */
  private static final int[] scrollColunas = new int[3];

  /** Digitando a quantidade no campo do popup. */
  private boolean digitandoQuantidade = false;
  private String contaQuantidade = "";

  // Quantidade: -64/-10/-1 à esquerda, +1/+10/+64 à direita
  private static final int[] POS_BOTOES_QTD = {116, 142, 166, 188, 208, 232};
  private static final int[] LARG_BOTOES_QTD = {24, 22, 20, 18, 22, 24};
  // X de cada uma das três colunas do plano, relativo ao popup.
  private static final int[] COL_X = {6, 110, 214};

  private void renderPopupEncomenda(GuiGraphics g, int mouseX, int mouseY) {
    // Every push here is matched by the pop at the end of the method. The z offset of 500 draws
    // the popup and its items above the screen behind it.
    g.pose().pushPose();
    g.pose().translate(0f, 0f, 500f);
    // Escurece o que está atrás do popup.
    g.fill(0, 0, width, height, 0xC0000000);

    int px = popupX(), py = popupY(), pw = 320;
    // Each hovered element below overwrites this, so the last match in drawing order wins. It is
    // drawn last so the tooltip sits above everything.
    List<Component> dica = null; // desenhada no fim, por cima de tudo
    PlanoRespostaPacket p = plano;
    // While this is true, `p` may be null. Later branches that read `p` are guarded by
    // `!calculando` or by `p != null`.
    boolean calculando = estadoPlano == 1 || planoPendente || p == null;

    TemaAstra.painel(g, px, py, pw, 226);
    TemaAstra.titulo(g, font, Component.translatable("selrivio.terminal_visao.encomendar"),
        px + 8, py + 6);
    TemaAstra.filete(g, px + 6, py + 17, pw - 12);
    // Cabeçalho: o item, o nome e quanto há na rede.
    g.renderItem(itemParaEncomendar, px + 10, py + 21);
    // Soma o que a rede tem deste item.
    long naRede = 0;
    // Only the item type is compared, not components or tags, so every stack of the same item in
    // the cache adds to the total.
    for (ItemStack s : CACHE_ITENS_SERVIDOR) if (s.getItem() == itemParaEncomendar.getItem()) naRede += s.getCount();
    Component tNaRede = Component.translatable("selrivio.encomenda.na_rede", TemaAstra.numero(naRede));
    int lNaRede = font.width(tNaRede);
    g.drawString(font, font.plainSubstrByWidth(itemParaEncomendar.getHoverName().getString(), pw - 50 - lNaRede), px + 30, py + 25, 0xFFDCCDF5, false);
    g.drawString(font, tNaRede, px + pw - 10 - lNaRede, py + 25, 0xFF9D8BC0, false);

    // Quantidade em campo; ao digitar uma conta, mostra-se o resultado.
    TemaAstra.campo(g, px + 10, py + 40, 100, 13, digitandoQuantidade);
    if (digitandoQuantidade && ContaSimples.temConta(contaQuantidade)) {
      Long v = ContaSimples.avaliar(contaQuantidade);
      // When the expression evaluates, the shown result is the stored `quantidadeEncomenda`, not
      // `v`. If it fails to evaluate, "?" is shown in a warning colour.
      String t = contaQuantidade + " = " + (v == null ? "?" : TemaAstra.numero(quantidadeEncomenda));
      TemaAstra.textoAjustado(g, font, Component.literal(t), px + 14, py + 43, 92, v == null ? 0xFFFFC23D : 0xFFFFB54D, false);
    } else {
      g.drawString(font, Component.translatable("selrivio.terminal_visao.quantidade_s", TemaAstra.numero(quantidadeEncomenda)),
          px + 14, py + 43, 0xFFFFB54D, false);
    }
    // Dica do campo de quantidade.
    if (TemaAstra.dentro(mouseX, mouseY, px + 10, py + 40, 100, 13))
      dica = List.of(Component.translatable("selrivio.encomenda.quantidade").withStyle(ChatFormatting.GOLD),
          Component.translatable("selrivio.encomenda.quantidade_dica").withStyle(ChatFormatting.GRAY));
    // Atalhos que somam à quantidade.
    String[] textos = {"-64", "-10", "-1", "+1", "+10", "+64"};
    for (int i = 0; i < textos.length; i++) {
      int bx = px + POS_BOTOES_QTD[i];
      desenharBotao(g, bx, py + 39, bx + LARG_BOTOES_QTD[i], py + 54, Component.literal(textos[i]), mouseX, mouseY, 0, true);
    }

    // Receita: as alternativas do plano.
    int ry = py + 70;
    g.drawString(font, Component.translatable("selrivio.encomenda.receita"), px + 10, py + 59, 0xFF9D8BC0, false);
    // "Lembrar desta escolha": caixa à direita do título.
    if (p != null && p.alternativas.size() > 1) {
      // This is either a recipe key or the literal "auto". Buttons are marked selected by
      // comparing against it.
      String vista = receitaVisivel(p);
      int ll = larguraLembrar();
      int lx = px + pw - 10 - ll;
      TemaAstra.campo(g, lx, py + 58, 9, 9, false);
      if (lembrarReceita) g.fill(lx + 2, py + 60, lx + 7, py + 65, 0xFFFF9A2E);
      g.drawString(font, Component.translatable("selrivio.encomenda.lembrar"), lx + 12, py + 59,
          lembrarReceita ? 0xFFDCCDF5 : 0xFF9D8BC0, false);
      if (TemaAstra.dentro(mouseX, mouseY, lx, py + 58, ll, 10))
        dica = List.of(Component.translatable("selrivio.encomenda.lembrar").withStyle(ChatFormatting.GOLD),
            Component.translatable("selrivio.encomenda.lembrar_dica").withStyle(ChatFormatting.GRAY));
      // "Auto": nenhuma receita escolhida nem lembrada.
      boolean autoSel = vista.equals("auto");
      boolean autoHover = TemaAstra.dentro(mouseX, mouseY, px + 6, ry, 40, 20);
      TemaAstra.botao(g, px + 6, ry, 40, 20, autoSel ? (autoHover ? 3 : 2) : (autoHover ? 1 : 0));
      TemaAstra.icone(g, 17, px + 10, ry + 6);
      g.drawString(font, Component.translatable("selrivio.encomenda.auto"), px + 21, ry + 6,
          autoSel ? 0xFFF4ECFF : 0xFFDCCDF5, true);
      if (autoHover) dica = List.of(Component.translatable("selrivio.encomenda.auto_titulo").withStyle(ChatFormatting.GOLD),
          Component.translatable("selrivio.encomenda.auto_dica").withStyle(ChatFormatting.GRAY));
      for (int i = 0; i < 4; i++) {
        // `scrollReceitas` shifts the four visible slots along the alternatives list. The loop
        // stops early when fewer than four remain.
        int k = i + scrollReceitas;
        if (k >= p.alternativas.size()) break;
        PlanoRespostaPacket.Alternativa a = p.alternativas.get(k);
        int x = xReceita(px, i);
        boolean sel = vista.equals(a.chave());
        boolean hover = TemaAstra.dentro(mouseX, mouseY, x, ry, 60, 20);
        TemaAstra.botao(g, x, ry, 60, 20, sel ? (hover ? 3 : 2) : (hover ? 1 : 0));
        // Máquina e as três primeiras entradas.
        g.renderItem(a.maquina(), x + 3, ry + 2);
        for (int j = 0; j < a.entradas().size() && j < 3; j++)
          itemPequeno(g, a.entradas().get(j), x + 22 + j * 12, ry + 5, 0.625f);
        if (a.chave().equals(p.receitaUsada)) // marca a receita que o plano usou
          g.fill(x + 60 - 4, ry + 2, x + 60 - 2, ry + 4, 0xFF7CF07C);
        if (hover) dica = dicaReceita(a, a.chave().equals(p.receitaUsada));
      }
      // setas quando há mais receitas do que cabem na fileira
      if (p.alternativas.size() > 4) {
        // The left arrow appears once scrolled past the first recipe. The right arrow appears
        // while more than four remain beyond the offset. For example, with 6 alternatives and an
        // offset of 1, both arrows show.
        String mais = (scrollReceitas > 0 ? "\u2039 " : "") + (scrollReceitas + 4 < p.alternativas.size() ? "\u203A" : "");
        g.drawString(font, mais, px + 10 + font.width(Component.translatable("selrivio.encomenda.receita")) + 4, py + 59, 0xFFFF9A2E, false);
      }
    } else if (p != null && p.alternativas.size() == 1) {
      // Uma só receita: máquina, nome e até seis entradas.
      PlanoRespostaPacket.Alternativa a = p.alternativas.get(0);
      TemaAstra.cavidade(g, px + 6, ry, pw - 12, 20);
      g.renderItem(a.maquina(), px + 9, ry + 2);
      g.drawString(font, font.plainSubstrByWidth(a.maquina().getHoverName().getString(), 120), px + 29, ry + 6, 0xFFDCCDF5, false);
      for (int j = 0; j < a.entradas().size() && j < 6; j++)
        itemPequeno(g, a.entradas().get(j), px + 160 + j * 13, ry + 5, 0.625f);
      if (TemaAstra.dentro(mouseX, mouseY, px + 6, ry, pw - 12, 20)) dica = dicaReceita(a, false);
    } else {
      // sem alternativas: só a cavidade vazia
      TemaAstra.cavidade(g, px + 6, ry, pw - 12, 20);
    }

    // Modo de mostrar o plano: árvore ou colunas.
    for (int i = 0; i < 2; i++) {
      int bx = px + pw - 98 + i * 45;
      // Button 0 is the tree and is selected when `verArvore` is true. Button 1 is selected when
      // it is false.
      boolean sel = (i == 0) == verArvore;
      desenharBotao(g, bx, py + 4, bx + 43, py + 15, Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore" : "selrivio.encomenda.vista_colunas"), mouseX, mouseY, sel ? 1 : 0, true);
      if (TemaAstra.dentro(mouseX, mouseY, bx, py + 4, 43, 11))
        dica = List.of(Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore" : "selrivio.encomenda.vista_colunas").withStyle(ChatFormatting.GOLD),
            Component.translatable(i == 0 ? "selrivio.encomenda.vista_arvore_dica" : "selrivio.encomenda.vista_colunas_dica").withStyle(ChatFormatting.GRAY));
    }
    String[] titulos = {"selrivio.encomenda.da_rede", "selrivio.encomenda.a_fabricar", "selrivio.encomenda.falta"};
    // This is false when `p` is null. The error branch therefore dereferences `p` only after both
    // `!calculando` and this check.
    boolean semListas = p != null && p.usaDaRede.isEmpty() && p.aFabricar.isEmpty() && p.faltando.isEmpty();
    if (verArvore && !calculando && p != null && p.arvore != null) {
      // Vista em árvore do plano.
      List<Component> d = desenharArvore(g, p.arvore, px, py, pw, mouseX, mouseY);
      if (d != null) dica = d;
    } else if (!calculando && semListas && !p.erro.isEmpty()) {
      // Sem listas e com erro: o motivo, em palavras.
      TemaAstra.cavidade(g, px + 6, py + 104 - 10, pw - 12, 88);
      g.drawString(font, Component.translatable("selrivio.terminal_visao.nao_da_para_criar"), px + 12, py + 104 - 4, 0xFFFF5A5A, false);
      int linha = 0;
      // The error text is treated as a translation key. Only the first six wrapped lines fit in
      // the cavity.
      for (FormattedCharSequence l : font.split(Component.translatable(p.erro), pw - 26)) {
        if (linha >= 6) break;
        g.drawString(font, l, px + 12, py + 104 + 10 + (linha++) * 10, 0xFFDCCDF5, false);
      }
    } else {
    for (int c = 0; c < 3; c++) {
      int cx = px + COL_X[c];
      List<ItemStack> itens = itensDaColuna(c);
      MutableComponent t = Component.translatable(titulos[c]);
      if (!calculando && !itens.isEmpty()) t.append(" (" + itens.size() + ")");
      int cor = (c == 2 && !calculando && !itens.isEmpty()) ? 0xFFFF5A5A : 0xFF9D8BC0;
      g.drawString(font, t, cx + 2, py + 94, cor, false);
      // a grade tem altura fixa: 4 linhas de 5
      TemaAstra.cavidade(g, cx, py + 104, 100, 78);
      if (calculando) {
        if (c == 1) { // só na do meio, para não empilhar frases iguais
          // This cycles through 0 to 3 dots, changing every 300 ms.
          String pontos = ".".repeat((int) ((System.currentTimeMillis() / 300) % 4));
          Component calc = Component.translatable("selrivio.encomenda.calculando", pontos);
          g.drawString(font, calc, cx + (100 - font.width(calc)) / 2, py + 104 + 39 - 4, 0xFF9D8BC0, false);
        }
        // While calculating, no column lists or scrollbars are drawn, but the column titles still
        // are.
        continue;
      }
      if (!itens.isEmpty()) {
        // This is rounding-up division into rows of 5. For example, 13 items give 3 rows.
        int linhas = (itens.size() + 5 - 1) / 5;
        // The scroll value counts rows, so it is multiplied by 5 to get the first item index.
        int inicio = scrollColunas[c] * 5;
        for (int n = 0; n < 5 * 4; n++) {
          int idx = inicio + n;
          if (idx >= itens.size()) break;
          ItemStack s = itens.get(idx);
          // Slots are 18 px apart on a 5-wide grid, and `n / 5` picks the row of the 4 visible.
          int sx = cx + 5 + (n % 5) * 18, sy = py + 104 + 4 + (n / 5) * 18;
          TemaAstra.slot(g, sx, sy, c == 2 ? 2 : 0);
          g.renderItem(s.copyWithCount(1), sx, sy);
          // a máquina da etapa, em pequeno, quando não é a bancada
          if (c == 1 && idx < p.aFabricarMaquina.size() && !p.aFabricarMaquina.get(idx).is(Items.CRAFTING_TABLE)) {
            g.pose().pushPose();
            // The raised z keeps the small machine icon above the item just rendered.
            g.pose().translate(0f, 0f, 160f);
            itemPequeno(g, p.aFabricarMaquina.get(idx), sx - 1, sy - 1, 0.5f);
            g.pose().popPose();
          }
          // ícone de ferramenta para itens da rede com durabilidade
          boolean ferramenta = c == 0 && idx < p.durabilidade.size() && p.durabilidade.get(idx) > 0;
          if (ferramenta) { g.pose().pushPose(); g.pose().translate(0f, 0f, 160f); TemaAstra.icone(g, 10, sx - 1, sy - 1); g.pose().popPose(); }
          // o que FALTA a vermelho; o resto, branco
          contagem(g, s.getCount(), sx, sy, c == 2 ? 0xFFFF8080 : 0xFFFFFFFF);
          if (TemaAstra.dentro(mouseX, mouseY, sx, sy, 16, 16)) dica = dicaDoItem(c, idx, s, p);
        }
        if (linhas > 4) {
          // The thumb height is proportional to the visible share of rows, with a minimum of 6 px.
          // For example, 10 rows give 72*4/10 = 28 px, and the thumb moves over 72-28 = 44 px
          // across 6 scroll steps.
          int alt = 72, tam = Math.max(6, alt * 4 / linhas);
          // `Math.max` guards the division, although this block runs only when there are more than
          // 4 rows.
          int pos = (alt - tam) * scrollColunas[c] / Math.max(1, linhas - 4);
          g.fill(cx + 100 - 4, py + 104 + 3, cx + 100 - 2, py + 104 + 3 + alt, 0xFF0B0812);
          g.fill(cx + 100 - 4, py + 104 + 3 + pos, cx + 100 - 2, py + 104 + 3 + pos + tam, 0xFFFF9A2E);
        }
      } else {
        // Coluna vazia: uma frase a dizê-lo.
        Component vazio = Component.translatable(c == 0 ? "selrivio.encomenda.nada_da_rede"
            : c == 1 ? "selrivio.encomenda.nada_a_fabricar" : "selrivio.encomenda.nada_falta");
        int corV = c == 2 ? 0xFF7CF07C : 0xFF6F5F8E;
        TemaAstra.textoAjustadoCentrado(g, font, vazio, cx + 50, py + 104 + 39 - 4, 92, corV, false);
      }
    }
    }

    // Estado: "a calcular" enquanto o plano não chega; resumo quando chega.
    Component status;
    int corStatus;
    if (calculando) {
      String pontos = ".".repeat((int) ((System.currentTimeMillis() / 300) % 4));
      status = Component.translatable("selrivio.terminal_visao.a_calcular_a_receita_s", pontos);
      corStatus = 0xFF9D8BC0;
    } else if (p.ok) {
      int etapas = 0;
      // Only steps with a real machine count. Empty machines and the crafting table are excluded
      // from `etapas`.
      for (ItemStack mq : p.aFabricarMaquina) if (!mq.isEmpty() && !mq.is(Items.CRAFTING_TABLE)) etapas++;
      status = etapas > 0
          ? Component.translatable("selrivio.encomenda.resumo_maquinas", TemaAstra.numero(p.craftsTotais), etapas)
          : Component.translatable("selrivio.encomenda.resumo", TemaAstra.numero(p.craftsTotais));
      corStatus = 0xFF7CF07C;
    } else if (!p.faltando.isEmpty()) {
      status = Component.translatable("selrivio.terminal_visao.faltam_materiais");
      corStatus = 0xFFFFC23D;
    } else {
      status = Component.translatable("selrivio.terminal_visao.nao_da_para_criar");
      corStatus = 0xFFFF5A5A;
    }
    TemaAstra.textoAjustado(g, font, status, px + 10, py + 206, pw - 210, corStatus, false);
    boolean podeManter = podeManter(p, calculando);
    desenharBotao(g, px + pw - 192, py + 202, px + pw - 144, py + 218,
        Component.translatable("selrivio.encomenda.manter"), mouseX, mouseY, 0, podeManter);
    if (TemaAstra.dentro(mouseX, mouseY, px + pw - 192, py + 202, 48, 16))
      dica = List.of(Component.translatable("selrivio.encomenda.manter_titulo", TemaAstra.numero(quantidadeEncomenda), itemParaEncomendar.getHoverName())
              .withStyle(ChatFormatting.GOLD),
          Component.translatable("selrivio.encomenda.manter_dica").withStyle(ChatFormatting.GRAY));
    // Starting depends only on a finished plan with no pending request, not on `p.ok`. A plan with
    // shortages can therefore still be started.
    boolean podeIniciar = estadoPlano == 2 && !planoPendente;
    desenharBotao(g, px + pw - 138, py + 202, px + pw - 76, py + 218,
        Component.translatable("selrivio.terminal.iniciar"), mouseX, mouseY, 1, podeIniciar);
    desenharBotao(g, px + pw - 70, py + 202, px + pw - 8, py + 218,
        Component.translatable("selrivio.terminal.cancelar"), mouseX, mouseY, 2, true);
    // A dica por último, por cima de tudo.
    if (dica != null) TemaAstra.dica(g, font, dica, mouseX, mouseY);
    g.pose().popPose();
  }

  private static boolean podeManter(@Nullable PlanoRespostaPacket p, boolean calculando) {
    // Keeping an order needs a received plan that is either feasible, has a missing list, or
    // offers at least one recipe.
    return !calculando && p != null && (p.ok || !p.faltando.isEmpty() || !p.alternativas.isEmpty());
  }

  /** Qual receita o popup está a mostrar: a tua escolha, ou a lembrada do servidor, ou "auto". */
  private static String receitaVisivel(PlanoRespostaPacket p) {
    // The player's own pick wins, then the recipe remembered by the server, otherwise "auto".
    if (!receitaEscolhida.isEmpty()) return receitaEscolhida;
    return p.receitaLembrada.isEmpty() ? "auto" : p.receitaLembrada;
  }

  /** X de um botão da fileira de receitas, à direita do "Auto". */
  private int xReceita(int px, int i) {
    // This leaves 6 px of margin, 40 px for the "Auto" button and a 3 px gap. Buttons are 60 px
    // wide plus a 3 px gap. For example, slot 3 starts at px+238 and ends at px+298, inside the
    // 320 px popup.
    return px + 6 + 40 + 3 + i * 63;
  }
  private int larguraLembrar() {
    return 12 + font.width(Component.translatable("selrivio.encomenda.lembrar"));
  }

  /** true = árvore, false = colunas. */
  private static boolean verArvore = true;
  private int scrollArvore = 0;
  /** Nós recolhidos na árvore (por identidade). */
  private final Set<PlanejadorCrafting.No> recolhidos = Collections.newSetFromMap(new IdentityHashMap<>());
  @Nullable private PlanejadorCrafting.No arvoreVista = null;

  // Geometria da árvore
  private static final int ARV_Y = 92, ARV_A = 106, ARV_LINHA = 13;

  /** Uma linha achatada da árvore. */
  private record LinhaArvore(PlanejadorCrafting.No no, int prof, boolean ultimo,
                             long continua) {}

  /** Ao entrar numa árvore nova com mais de 60 nós, tudo o que está da profundidade 2
      para baixo começa recolhido. */
  private List<LinhaArvore> linhasDaArvore(PlanejadorCrafting.No raiz) {
    // State is reset only when a different root object arrives. Redrawing the same tree keeps
    // collapsed nodes and scroll.
    if (raiz != arvoreVista) {
      arvoreVista = raiz;
      recolhidos.clear();
      scrollArvore = 0;
      // Auto-collapse applies only on the first view of a tree with more than 60 nodes. Smaller
      // trees start fully expanded.
      if (contarNos(raiz) > 60) recolherDesde(raiz, 0, 2);
    }
    List<LinhaArvore> l = new ArrayList<>();
    juntarLinhas(raiz, 0, true, 0L, l);
    return l;
  }

  /**
   * This counts the node itself plus all descendants, recursively.
   */
  private static int contarNos(PlanejadorCrafting.No n) {
    int t = 1;
    for (PlanejadorCrafting.No f : n.filhos) t += contarNos(f);
    return t;
  }

  private void recolherDesde(PlanejadorCrafting.No n, int prof, int limite) {
    // Leaves are never added, since collapsing them hides nothing.
    if (prof >= limite && !n.filhos.isEmpty()) recolhidos.add(n);
    for (PlanejadorCrafting.No f : n.filhos) recolherDesde(f, prof + 1, limite);
  }

  /** @param continua bits das profundidades cuja linha vertical continua abaixo deste nó */
  private void juntarLinhas(PlanejadorCrafting.No n, int prof, boolean ultimo, long continua,
                            List<LinhaArvore> l) {
    l.add(new LinhaArvore(n, prof, ultimo, continua));
    // A collapsed node still gets its own line, but its children are skipped.
    if (recolhidos.contains(n)) return;
    // The bit for this depth is set when more siblings follow, so the connector keeps drawing down
    // past this subtree. The root and the last child never set it. The shift is capped at 62 so
    // deep trees reuse bit 62 instead of wrapping onto the sign bit.
    long abaixo = (ultimo || prof == 0) ? continua : continua | (1L << Math.min(62, prof));
    for (int i = 0; i < n.filhos.size(); i++)
      juntarLinhas(n.filhos.get(i), prof + 1, i == n.filhos.size() - 1, abaixo, l);
  }

  private static int corDoNo(PlanejadorCrafting.No n) {
    // Colours are chosen by the numeric node type. Any type not listed falls to the machine-based
    // colour, where the crafting table is purple and other machines orange.
    return switch (n.tipo) {
      case 0 -> 0xFF7CF07C;
      case 2 -> 0xFFFF5A5A;
      case 3 -> 0xFFFFC23D;
      case 4 -> 0xFF9D8BC0;
      default -> n.maquina.is(Items.CRAFTING_TABLE) ? 0xFFB879FF : 0xFFFF9A2E;
    };
  }

}
