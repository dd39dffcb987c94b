package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Tela do Cofre Astra - 72 slots (9x8).
 */
public class CofreAstraScreen extends TelaAstra<CofreAstraMenu> {

    // ── Layout dos paineis laterais (coords relativas ao menu) ────────────────────
    private static final int ESQ_X = -70, ESQ_L = 74, ESQ_A = 170;
    private static final int DIR_X = 172, DIR_L = 34, DIR_A = 122;
    private static final int LAT_Y = 2;

    private BotaoAstra btnModo, btnOrganizar;

    public CofreAstraScreen(CofreAstraMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // 176 wide fits nine 18px columns; 258 tall holds eight cofre rows plus the player
        // inventory, which puts the inventory label at 258 - 94 = 164.
        this.imageWidth  = 176;
        this.imageHeight = 258;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the extra areas are cleared first to keep them from
        // piling up.
        areasExtra.clear();
        areaExtra(ESQ_X, LAT_Y, ESQ_L, ESQ_A);
        areaExtra(DIR_X, LAT_Y, DIR_L, DIR_A);

        btnModo = botao(-64, 75, 62, 16,
                Component.empty(), b -> botaoDoMenu(0)).comIcone(TemaAstra.IC_FILTRO);
        btnOrganizar = botao(178, 96, 20, 20,
                Component.empty(), b -> botaoDoMenu(CofreAstraMenu.BOTAO_ORGANIZAR))
                .comItem(new ItemStack(Items.HOPPER))
                .comDica(Component.translatable("selrivio.cofre_astra.organizar"),
                        Component.translatable("selrivio.cofre_astra.organizar_dica")
                                .withStyle(ChatFormatting.GRAY),
                        Component.translatable("selrivio.cofre_astra.organizar_atalho")
                                .withStyle(ChatFormatting.DARK_GRAY));
        // Label and tooltip are filled right away so the mode button is never drawn blank before
        // the first tick.
        atualizar();
    }

    private void atualizar() {
        btnModo.setMessage(FiltroAstra.nomeCurto(menu.blockEntity.modoFiltro));
        btnModo.dica = List.of(Component.translatable(
                        "selrivio.comum.filtro_s",
                        FiltroAstra.nomeCurto(menu.blockEntity.modoFiltro)),
                FiltroAstra.descricao(menu.blockEntity.modoFiltro));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // The filter mode can change on the server while the screen is open, so the button text
        // and tooltip are rebuilt every tick.
        atualizar();
    }

    /** Slot de melhoria? (para destaque/fantasma). */
    private boolean ehMelhoria(Slot s) {
        // A slot counts as an upgrade slot only when it is backed by the block entity's upgrade
        // handler itself, compared by identity.
        return s instanceof SlotItemHandler sh
                && sh.getItemHandler() == menu.blockEntity.inventarioMelhorias;
    }

    @Override
    protected int estiloSlot(Slot slot) {
        if (ehMelhoria(slot)) return TemaAstra.SLOT_MELHORIA;
        return super.estiloSlot(slot);
    }

    /** Desenha a quantidade abreviada no canto inferior direito do slot. */
    private void desenharNumeroFormatado(GuiGraphics g, int count, int x, int y) {
        // The text must stay within about three or four characters to fit the slot. For example,
        // 999 gives "999", 8000 gives "8k", 12345 gives "12k" and 2500000 gives "2.50M".
        String texto;

        // --- LÓGICA DE FORMATAÇÃO ---
        if (count < 1000) {
            // Ex: 17, 999
            texto = String.valueOf(count);
        } else if (count < 10000) {
            // Ex: 1.1k, 8.5k (Usa 1 casa decimal)
            texto = String.format(Locale.US, "%.1fk", count / 1000.0f);
        } else if (count < 1000000) {
            // Ex: 10k, 99k (Arredondamento inteiro)
            texto = (count / 1000) + "k";
        } else {
            // Ex: 1.00M, 10.50M (Usa 2 casas decimais)
            texto = String.format(Locale.US, "%.2fM", count / 1000000.0f);
        }

        // Remove ".0" feio (Ex: "8.0k" vira "8k")
        texto = texto.replace(".0k", "k").replace(".00M", "M").replace(".0M", "M");
        // ----------------------------

        g.pose().pushPose();
        // Z 350 draws the number over the item icon that was already rendered in the slot.
        g.pose().translate(0, 0, 350); // Z-Index alto (acima do item)

        // Longer texts such as "1.5k" get a smaller scale so they stay inside the 16px slot.
        float escala = (texto.length() > 3) ? 0.60f : 0.75f;

        // Cálculo de posição: Base + 17px para o canto inferior direito
        int targetX = x + 17;
        int targetY = y + 17;

        g.pose().scale(escala, escala, 1.0f);

        // Coordenadas ajustadas para a escala
        float drawX = (targetX / escala) - font.width(texto);
        // The pose is scaled, so the target is divided by the scale to land on the same screen
        // pixel. At 0.75, x + 17 = 117 becomes 156, and the text width is taken away to
        // right-align it.
        float drawY = (targetY / escala) - 9;

        // Cor Dourada se >= 1000, senão Branca
        int cor = (count >= 1000) ? 0xFFC46B : 0xFFFFFF;

        g.drawString(font, texto, (int) drawX, (int) drawY, cor, true);
        g.pose().popPose();
    }


    // ── Camadas da base ───────────────────────────────────────────────────────────
    @Override
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {
        TemaAstra.painelLateral(g, leftPos + ESQ_X, topPos + LAT_Y, ESQ_L, ESQ_A);
        TemaAstra.painelLateral(g, leftPos + DIR_X, topPos + LAT_Y, DIR_L, DIR_A);
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        // Slots do cofre ainda inativos aparecem escurecidos.
        for (int i = 0; i < 72; i++) {
            // The first 72 menu slots are the cofre grid, so only these can be drawn as inactive.
            Slot s = menu.getSlot(i);
            if (!s.isActive()) {
                TemaAstra.slot(g, leftPos + s.x, topPos + s.y, TemaAstra.SLOT_BLOQUEADO);
            }
        }
        for (Slot slot : menu.slots) {
            if (slot.hasItem() || !ehMelhoria(slot)) continue;
            // Ghost icons are shown only in empty upgrade slots; each index 0 to 3 shows the
            // upgrade it takes.
            ItemStack fantasma = switch (slot.getSlotIndex()) {
                case 0 -> new ItemStack(ModItems.UPGRADE_STACK_2X.get());
                case 1 -> new ItemStack(ModItems.UPGRADE_SLOT_9.get());
                case 2 -> new ItemStack(ModItems.UPGRADE_VOID.get());
                case 3 -> new ItemStack(ModItems.UPGRADE_COMPRESSAO.get());
                default -> ItemStack.EMPTY;
            };
            if (!fantasma.isEmpty()) {
                TemaAstra.fantasma(g, fantasma, leftPos + slot.x, topPos + slot.y);
            }
        }

        // Visor de seleção do holograma.
        desenharPainelHolograma(g, mx, my);
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // Rótulo do filtro (painel esquerdo).
        TemaAstra.textoAjustado(g, font,
                Component.translatable("selrivio.coletor_magico.filtro"),
                -62, 7, 60, 0xFFFFB54D, true);

        // Título da seção do holograma.
        Component titulo = Component.translatable("selrivio.cofre_astra.holograma");
        TemaAstra.textoAjustadoCentrado(g, font, titulo,
                -33, 95, 64, 0xFF9D8BC0, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Antes de desenhar os slots, limpa a contagem visual para ficar = 1
        int[] quantidadesSalvas = new int[menu.slots.size()];

        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            // Counts are saved per slot index so they can be put back after drawing. This relies
            // on the slot list not changing during super.render.
            quantidadesSalvas[i] = stack.getCount(); // Guarda o valor real (ex: 5204)

            if (stack.getCount() > 1) {
                // With the count set to 1, the normal drawing step shows no number, leaving room
                // for the abbreviated one.
                stack.setCount(1); // E mostra o número visual (ex: 1)
            }
        }

        // Desenha os itens com quantidade 1.
        super.render(g, mouseX, mouseY, delta);

        // Restaura a quantidade original (5204) e desenha o texto customizado
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            ItemStack stack = slot.getItem();
            int qtdReal = quantidadesSalvas[i];

            // This is done after super.render so the custom number sits on top, and the real stack
            // count is always restored before the frame ends.
            if (qtdReal > 1) {
                // 1. Restaura o número lógico
                stack.setCount(qtdReal);

                // 2. Desenha seu número personalizado por cima
                if (slot.isActive()) {
                    // Inactive slots keep their stored count but show no number, matching their
                    // darkened look.
                    desenharNumeroFormatado(g, qtdReal, leftPos + slot.x, topPos + slot.y);
                }
            }
        }
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        List<Component> dicaHolograma = dicaDoPainelHolograma(mx, my);
        if (dicaHolograma != null) {
            TemaAstra.dica(g, font, dicaHolograma, mx, my);
        }
    }

    // ── Painel de holograma (aba HOLOGRAMA) ───────────────────────────────────────

    /** Posição do visor (relativa ao menu) e tamanho de cada botão. */
    private static final int HOLO_X = -63, HOLO_Y = 106, BT = 18;

    /** Tabela dos 9 botões do visor: coluna, linha e id do botão
     *  (10..15 = faces, 16 = frente, 17 = desligado, 18 = para mim). */
    private static final int[][] BOTOES_HOLOGRAMA = {
            {0, 0, 11}, {1, 0, 12}, {2, 0, 17},
            {0, 1, 14}, {1, 1, 18}, {2, 1, 15},
            {0, 2, 10}, {1, 2, 13}, {2, 2, 16}
    };

    /** Nome localizado de uma face. */
    private static Component nomeDaFace(Direction d) {
        // The translation key is built from the lowercase face name, for example
        // "selrivio.direcao.north".
        return Component.translatable("selrivio.direcao." + d.getName());
    }

    /** Face de um botão do visor ({@code null} nos botões de controle). */
    @Nullable
    private static Direction faceDoBotao(int id) {
        int v = id - CofreAstraMenu.BOTAO_HOLOGRAMA_FACE;
        // Ids 10 to 15 map to Direction 3D data values 0 to 5. Other ids give null and are treated
        // as control buttons.
        return v >= 0 && v < 6 ? Direction.from3DDataValue(v) : null;
    }

    /** Rótulo curto desenhado dentro de cada botão. */
    private static String rotuloDoBotao(int id) {
        Direction d = faceDoBotao(id);
        if (d == Direction.UP) return "▲";
        if (d == Direction.DOWN) return "▼";
        if (d != null) return Component.translatable("selrivio.direcao.curto."
                + d.getName()).getString();
        if (id == CofreAstraMenu.BOTAO_HOLOGRAMA_DESLIGADO) return "✕";
        if (id == CofreAstraMenu.BOTAO_HOLOGRAMA_PARA_MIM) return "◎";
        // Any id that is not a face, 17 or 18 falls through to here; in the table that is only 16,
        // the front button.
        return Component.translatable("selrivio.cofre_astra.holograma_frente_curto").getString();
    }

    /** Botão do visor sob o mouse ({@code -1} se nenhum). */
    private int botaoHologramaEm(double mouseX, double mouseY) {
        for (int i = 0; i < BOTOES_HOLOGRAMA.length; i++) {
            // Buttons are 18px with a 2px gap, so columns and rows are spaced 20px apart.
            int bx = leftPos + HOLO_X + BOTOES_HOLOGRAMA[i][0] * (BT + 2);
            int by = topPos  + HOLO_Y + BOTOES_HOLOGRAMA[i][1] * (BT + 2);
            // Bounds are half-open so two buttons never both claim the same pixel.
            if (mouseX >= bx && mouseX < bx + BT && mouseY >= by && mouseY < by + BT) return i;
        }
        return -1;
    }

    private void desenharPainelHolograma(GuiGraphics g, int mouseX, int mouseY) {
        CofreAstraBlockEntity be = menu.blockEntity;
        Direction mostrando = be.faceDoHolograma();
        int sobre = botaoHologramaEm(mouseX, mouseY);

        for (int i = 0; i < BOTOES_HOLOGRAMA.length; i++) {
            int id = BOTOES_HOLOGRAMA[i][2];
            int bx = leftPos + HOLO_X + BOTOES_HOLOGRAMA[i][0] * (BT + 2);
            int by = topPos  + HOLO_Y + BOTOES_HOLOGRAMA[i][1] * (BT + 2);

            Direction face = faceDoBotao(id);
            // ladoHolograma holds 0 to 5 for a fixed face, -1 for front and -2 for off. Id 18
            // never shows as chosen.
            boolean escolhido = face != null
                    ? be.ladoHolograma == face.get3DDataValue()
                    : id == CofreAstraMenu.BOTAO_HOLOGRAMA_FRENTE ? be.ladoHolograma == CofreAstraBlockEntity.HOLOGRAMA_FRENTE
                               : id == CofreAstraMenu.BOTAO_HOLOGRAMA_DESLIGADO && be.ladoHolograma == CofreAstraBlockEntity.HOLOGRAMA_DESLIGADO;

            // States: 0 normal, 1 hover, 2 chosen, 3 chosen with hover.
            int estado = escolhido ? (i == sobre ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO) : (i == sobre ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL);
            TemaAstra.botao(g, bx, by, BT, BT, estado);

            // Anel fino na face que o holograma mostra agora, quando não é a escolhida.
            if (face != null && face == mostrando && !escolhido) {
                int cor = 0xFFB879FF;
                // The 1px ring is drawn just outside the button's 18px box, with the top, bottom,
                // left and right edges drawn in that order.
                g.fill(bx - 1, by - 1, bx + BT + 1, by, cor);
                g.fill(bx - 1, by + BT, bx + BT + 1, by + BT + 1, cor);
                g.fill(bx - 1, by, bx, by + BT, cor);
                g.fill(bx + BT, by, bx + BT + 1, by + BT, cor);
            }

            String rotulo = rotuloDoBotao(id);
            // The +1 nudges narrow glyphs toward the optical centre; y + 5 centres the 9px font
            // line in 18px.
            g.drawString(font, rotulo, bx + (BT - font.width(rotulo)) / 2 + 1, by + 5,
                    escolhido ? 0xFFFFF4E4 : 0xFFE6DAFF, true);
        }
    }

    /** Descrição do botão sob o mouse e o estado atual do holograma,
     *  sempre por NOME de face. */
    @Nullable
    private List<Component> dicaDoPainelHolograma(int mouseX, int mouseY) {
        int i = botaoHologramaEm(mouseX, mouseY);
        // null means no tooltip, so desenharDicas draws nothing.
        if (i < 0) return null;
        CofreAstraBlockEntity be = menu.blockEntity;
        int id = BOTOES_HOLOGRAMA[i][2];
        List<Component> linhas = new ArrayList<>();

        Direction face = faceDoBotao(id);
        if (face != null) {
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_lado",
                    nomeDaFace(face)));
        } else if (id == CofreAstraMenu.BOTAO_HOLOGRAMA_FRENTE) {
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_frente",
                    nomeDaFace(be.frenteDoBloco())));
        } else if (id == CofreAstraMenu.BOTAO_HOLOGRAMA_DESLIGADO) {
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_desligado"));
        } else {
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_para_mim"));
            // Face que o modo "para mim" usaria agora para este jogador.
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_para_mim_dica",
                    nomeDaFace(menu.faceViradaPara(minecraft.player))).withStyle(ChatFormatting.GRAY));
        }

        // This line is always added so the tooltip shows what is displayed now, not only what the
        // button would choose.
        Direction mostrando = be.faceDoHolograma();
        linhas.add(Component.translatable("selrivio.cofre_astra.holograma_agora",
                mostrando == null
                        ? Component.translatable("selrivio.cofre_astra.holograma_escondido")
                        : nomeDaFace(mostrando)).withStyle(ChatFormatting.DARK_GRAY));
        if (!be.temFiltroAtivo()) {
            linhas.add(Component.translatable("selrivio.cofre_astra.holograma_sem_filtro")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return linhas;
    }

    // ── Botão do meio → Organizar ─────────────────────────────────────────────────

    private boolean sobreOCofre(double mouseX, double mouseY) {
        // Área do grid do cofre.
        return mouseX >= leftPos + 7
                && mouseX <  leftPos + 169
                && mouseY >= topPos  + 17
                && mouseY <  topPos  + 161;
    }

    /**
     * Hologram buttons are checked first and consume the click, so the base screen never sees it
     * as a slot click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Botões do visor do holograma.
        int botaoHolograma = botaoHologramaEm(mouseX, mouseY);
        // Only the left button picks a hologram mode.
        if (botaoHolograma >= 0 && button == 0) {
            botaoDoMenu(BOTOES_HOLOGRAMA[botaoHolograma][2]);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }

        // Botão do meio sobre o grid → aciona o Organizar, só com a mão vazia.
        boolean botaoDoMeio = button == 2 || minecraft.options.keyPickItem.matchesMouse(button);
        // Organizing needs an empty cursor, so a middle click while holding an item keeps its
        // usual behaviour.
        if (botaoDoMeio && sobreOCofre(mouseX, mouseY) && menu.getCarried().isEmpty()) {
            botaoDoMenu(CofreAstraMenu.BOTAO_ORGANIZAR);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
