/*
 * Draws the duplicator screen and decides on each client tick whether the clone button is enabled.
 * situacao runs its checks in order: an enchanted book in the slot, at least 1000 of both fogux
 * and aguix, then, for players not in creative, a plain book in the inventory and enough total XP.
 * The first check that fails gives the status code. That one code sets the status line's colour
 * and its translation key, and it also colours the cost text. Clicking the button sends a
 * CloneBookPacket holding only the block position.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tela do duplicador de livros: barras de FOGUX/AGUIX, slot do livro encantado, botao "clonar"
 * e uma linha de status. O botao so fica ativo quando ha livro encantado, energia suficiente e,
 * fora do criativo, um livro comum no inventario e XP bastante.
 */
public class DuplicadorLivrosScreen extends TelaAstra<DuplicadorLivrosMenu> {

    private static final int FOGUX_X = 8;
    private static final int AGUIX_X = 20;
    private static final int BARRA_Y = 18;
    private static final int BARRA_L = 10;
    private static final int BARRA_A = 52;

    private static final int STATUS_X = 34;
    private static final int STATUS_Y = 58;

    private static final ItemStack FANTASMA = new ItemStack(Items.ENCHANTED_BOOK);

    /**
     * Codes double as suffixes of the status translation keys, status.0 to status.4, and follow
     * the order in which situacao tests them.
     */
    private static final int PRONTO = 0;
    private static final int SEM_LIVRO_ENCANTADO = 1;
    private static final int SEM_ENERGIA = 2;
    private static final int SEM_LIVRO_COMUM = 3;
    private static final int SEM_XP = 4;

    private BotaoAstra btnClonar;

    public DuplicadorLivrosScreen(DuplicadorLivrosMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Puts the inventory label at y 72, just above the player rows that the menu places at y
        // 84.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    // configura os botoes (chamado ao abrir e a cada redimensionar)
    @Override
    protected void init() {
        super.init();
        // Placed to the right of the book slot at (48, 35); the packet carries only the block
        // position.
        btnClonar = botao(78, 34, 90, 18, Component.translatable("selrivio.duplicador_livros.clonar"),
            b -> ModMessages.sendToServer(new CloneBookPacket(menu.blockEntity.getBlockPos()))).comIcone(TemaAstra.IC_LIVRO);
    }

    private int situacao() {
        ItemStack livro = menu.blockEntity.inventario.getStackInSlot(0);
        if (!livro.is(Items.ENCHANTED_BOOK)) return SEM_LIVRO_ENCANTADO;
        // custo fixo de energia por copia
        int custo = 1000;
        if (menu.blockEntity.foguxArmazenado < custo || menu.blockEntity.aguixArmazenado < custo) return SEM_ENERGIA;
        Player p = minecraft.player;
        // A missing player or creative mode skips the plain book and XP checks.
        if (p == null || p.isCreative()) return PRONTO;
        if (!p.getInventory().contains(new ItemStack(Items.BOOK))) return SEM_LIVRO_COMUM;
        // Level cost is turned into XP points; for example a single level-3 enchantment with anvil
        // cost 1 costs 3*4*1.0 = 12 levels, and pontosAteNivel(12) = 144 + 72 = 216 points.
        int pontos = DuplicadorLivrosBlockEntity.pontosAteNivel(DuplicadorLivrosBlockEntity.custoNiveis(livro));
        if (ArmazemXpBlockEntity.getTotalXp(p) < pontos) return SEM_XP;
        return PRONTO;
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Runs each client tick, so the button follows the slot contents, the synced energy and
        // the player's inventory and XP.
        btnClonar.active = situacao() == PRONTO;
    }

    // o slot do livro ganha um estilo proprio
    @Override protected int estiloSlot(Slot slot) { return slot.index == 0 ? 4 : 0; }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        DuplicadorLivrosBlockEntity be = menu.blockEntity;
        TemaAstra.barra(g, leftPos + FOGUX_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
            be.foguxArmazenado, be.MAX_ENERGIA, TemaAstra.Barra.FOGUX);
        TemaAstra.barra(g, leftPos + AGUIX_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
            be.aguixArmazenado, be.MAX_ENERGIA, TemaAstra.Barra.AGUIX);
        // The ghost book is drawn at the slot's own position, only while the slot is empty.
        if (menu.getSlot(0).getItem().isEmpty())
            TemaAstra.fantasma(g, FANTASMA, leftPos + 48, topPos + 35); // o livro que cai aqui ja vai encantado
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        ItemStack livro = menu.blockEntity.inventario.getStackInSlot(0);
        int sit = situacao();
        // custo em niveis de XP para copiar o livro
        if (livro.is(Items.ENCHANTED_BOOK)) {
            int custo = DuplicadorLivrosBlockEntity.custoNiveis(livro);
            TemaAstra.icone(g, TemaAstra.IC_XP, 78, 21);
            // The cost shows only when an enchanted book is present, and its colour switches when
            // the status is SEM_XP.
            TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.duplicador_livros.custo_s_niveis",
                custo), 90, 22, imageWidth - 98,
                sit == SEM_XP ? -42406 : -6553766, false);
        }
        // linha de status unica, com a cor conforme a situacao
        int cor = sit == PRONTO ? -8589188
            : sit == SEM_LIVRO_ENCANTADO ? -6452288 : -15811;
        // Draws a 4x4 dark square with a 2x2 dot inside it in the status colour; PRONTO,
        // SEM_LIVRO_ENCANTADO and every other code each get their own colour.
        g.fill(STATUS_X, STATUS_Y + 2, STATUS_X + 4, STATUS_Y + 6, -16120048);
        g.fill(STATUS_X + 1, STATUS_Y + 3, STATUS_X + 3, STATUS_Y + 5, cor);
        // Only the SEM_ENERGIA message takes an argument, the energy cost of 1000.
        Component texto = sit == SEM_ENERGIA
            ? Component.translatable("selrivio.duplicador_livros.status.2", 1000)
            : Component.translatable("selrivio.duplicador_livros.status." + sit);
        TemaAstra.textoAjustado(g, font, texto, STATUS_X + 7, STATUS_Y,
            imageWidth - STATUS_X - 15, cor, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        DuplicadorLivrosBlockEntity be = menu.blockEntity;
        // Tooltips are tested in priority order and only the first match is shown; the bar
        // rectangles are the ones desenharFundo draws, given relative to the GUI origin.
        if (sobre(mx, my, FOGUX_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX,
                be.foguxArmazenado, be.MAX_ENERGIA)), mx, my);
        } else if (sobre(mx, my, AGUIX_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX,
                be.aguixArmazenado, be.MAX_ENERGIA)), mx, my);
        } else if (btnClonar.isHovered()) {
            TemaAstra.dica(g, font, List.of(Component.translatable(
                "selrivio.duplicador_livros.clonar_dica",
                    1000)), mx, my);
        }
    }
}
