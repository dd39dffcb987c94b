/*
 * Draws the block placer's screen and keeps its delay button in step with the block entity. After
 * the base setup, `init` creates the button and `containerTick` relabels it every tick with the
 * current `tickDelay`. The background pass reads `foguxArmazenado` for the bar, shows a ghost
 * block while slot 0 is empty, and animates the arrow while `status` is 1. The label pass turns
 * `status` into a colour and a translated line, and the tooltip pass reacts to the hovered bar or
 * empty slot.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** GUI do colocador: slot de blocos, atraso configurável, barra de Fogux, seta de avanço. */
public class ColocadorBlocosScreen extends TelaAstra<ColocadorBlocosMenu> {

    // Geometria:
    private static final int BARRA_X = 9, BARRA_Y = 18, BARRA_L = 12, BARRA_A = 52;
    private static final int SETA_X = 72, SETA_Y = 35;
    private static final int STATUS_X = 30, STATUS_Y = 58;

    /**
     * Ghost item drawn over slot 0 only while that slot is empty, so the expected kind of content
     * shows.
     */
    private static final ItemStack FANTASMA = new ItemStack(Items.STONE_BRICKS);
    private BotaoAstra btnTick;

    public ColocadorBlocosScreen(ColocadorBlocosMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // With the height of 166, the inventory label sits at y = 72.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Each click sends a `ConfigPacket` with value 1 for this block's position. The button's
        // label is left empty here and is filled in by `atualizar`.
        btnTick = botao(102, 31, 66, 16, Component.empty(),
                b -> ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 1)))
                .comIcone(TemaAstra.IC_RELOGIO)
                .comDica(Component.translatable("selrivio.colocador_blocos.atraso_dica"));
        // This must run after `btnTick` is assigned, because `atualizar` dereferences it.
        atualizar();
    }

    private void atualizar() {
        btnTick.setMessage(Component.translatable("selrivio.colocador_blocos.s_ticks", menu.blockEntity.tickDelay));
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Relabelling on every tick shows any `tickDelay` change that reaches the client after a
        // click.
        atualizar();
    }

    @Override
    protected int estiloSlot(Slot s) {
        // Only slot 0, the block slot, gets style 4; every other slot gets 0.
        return s.index == 0 ? 4 : 0; // estilo destacado para o slot do bloco
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        ColocadorBlocosBlockEntity be = menu.blockEntity;

        // Barra de Fogux armazenado.
        TemaAstra.barra(g, leftPos + BARRA_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
                be.foguxArmazenado, 8000L, TemaAstra.Barra.FOGUX);

        // Fantasma quando o slot está vazio.
        if (menu.getSlot(0).getItem().isEmpty()) {
            TemaAstra.fantasma(g, FANTASMA, leftPos + 44, topPos + 31);
        }

        // Seta de progresso durante o ciclo de colocação.
        float prog = 0f;
        // The arrow moves only while `status` is 1; in any other state `prog` stays 0.
        if (be.status == 1 && minecraft != null && minecraft.level != null) {
            // Clamping to at least 1 avoids division by zero when `tickDelay` is 0 or negative.
            int ciclo = Math.max(1, be.tickDelay);
            // For example, a delay of 20, game time 105 and pt 0.5 give (5 + 0.5) / 20 = 0.275, so
            // the arrow refills once per cycle.
            prog = ((minecraft.level.getGameTime() % ciclo) + pt) / ciclo;
        }
        TemaAstra.seta(g, leftPos + SETA_X, topPos + SETA_Y, prog);
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        int status = menu.blockEntity.status;
        // Status 0, 1 and 2 to 4 get fixed colours, and any other value falls to the red default.
        int cor = switch (status) {
            case 0 -> 0xFF9D8BC0;
            case 1 -> 0xFF7CF07C;
            case 2, 3, 4 -> 0xFFFFC23D;
            default -> 0xFFFF5A5A;
        };
        // The coordinates are relative to the panel: a 4x4 dark square with a 2x2 inner square in
        // the status colour.
        g.fill(STATUS_X, STATUS_Y + 2, STATUS_X + 4, STATUS_Y + 6, 0xFF0A0710);
        g.fill(STATUS_X + 1, STATUS_Y + 3, STATUS_X + 3, STATUS_Y + 5, cor);
        // The text gets 176 - 30 - 15 = 131 pixels of width, in the same colour as the dot.
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.colocador_blocos.status." + status),
                STATUS_X + 7, STATUS_Y, imageWidth - STATUS_X - 15, cor, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        if (sobre(mx, my, BARRA_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(
                    TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, menu.blockEntity.foguxArmazenado, 8000L),
                    Component.translatable("selrivio.colocador_blocos.custo_bloco",
                            100).withStyle(ChatFormatting.GRAY)), mx, my);
        }
        // This hint appears only while the block slot is empty.
        if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.colocador_blocos.slot_dica")), mx, my);
        }
    }
}
