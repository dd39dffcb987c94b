/*
 * Client screen for the block breaker menu. It reads its numbers straight from the block entity
 * fields that the menu's data slots keep synced. The two buttons change nothing locally: each
 * sends a ConfigPacket with the block position and a code, and the labels refresh on each
 * container tick once new values arrive. The background draws ghost tools in empty tool slots and
 * the AGUIX bar. Labels show a coloured status dot and text, and tooltips cover the bar and empty
 * tool slots.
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

/**
 * Tela da Quebrador de Blocos: fantasmas das ferramentas nos espaços vazios,
 * barra de AGUIX, botão de atraso em ticks e o botão do modo árvore.
 */
public class QuebradorBlocosScreen extends TelaAstra<QuebradorBlocosMenu> {

	/** A cara de cada slot de ferramenta, desenhada como fantasma quando vazio. */
	private static final ItemStack[] FANTASMAS = {
			new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.IRON_AXE),
			new ItemStack(Items.IRON_SHOVEL), new ItemStack(Items.IRON_HOE) };

	/**
	 * Bar box relative to the GUI origin; the same four values drive both the drawing and the
	 * hover test.
	 */
	private static final int BARRA_X = 9, BARRA_Y = 18, BARRA_L = 12, BARRA_A = 52;
	/** Posição do indicador de status. */
	private static final int STATUS_X = 30, STATUS_Y = 58;

	private BotaoAstra btnTick, btnArvore;

	public QuebradorBlocosScreen(QuebradorBlocosMenu menu, Inventory playerInv, Component title) {
		super(menu, playerInv, title);
		this.imageWidth = 176;
		this.imageHeight = 166;
		// 166 - 94 = 72, just above the first inventory row at y 84.
		this.inventoryLabelY = imageHeight - 94;
	}

	@Override
	protected void init() {
		super.init();
		// Code 1 selects the tick delay and code 2 the tree mode; the server decides the new
		// value.
		btnTick = botao(72, 17, 96, 16, Component.empty(), b ->
				ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 1))).comIcone(TemaAstra.IC_RELOGIO);
		btnArvore = botao(72, 35, 96, 16, Component.empty(), b ->
				ModMessages.sendToServer(new ConfigPacket(menu.blockEntity.getBlockPos(), 2))).comIcone(TemaAstra.IC_ARVORE)
				.comDica(Component.translatable("selrivio.quebrador_blocos.arvore_dica"));
		// Must run after both buttons exist, since it writes to them.
		atualizarBotoes();
	}

	private void atualizarBotoes() {
		btnTick.setMessage(Component.translatable("selrivio.quebrador_blocos.atraso_ticks", menu.blockEntity.tickDelay));
		btnArvore.setMessage(Component.translatable(menu.blockEntity.arvoreInteira
				? "selrivio.quebrador_blocos.arvore_inteira"
				: "selrivio.quebrador_blocos.arvore_bloco"));
		btnArvore.ligado = menu.blockEntity.arvoreInteira;
	}

	@Override
	public void containerTick() {
		super.containerTick();
		// Synced values can change at any time, so button text and state are rebuilt every tick.
		atualizarBotoes();
	}

	@Override
	protected int estiloSlot(Slot slot) {
		// Tool slots were added first in the menu, so any index below SLOTS_FERRAMENTA is a tool
		// slot.
		return slot.index < QuebradorBlocosBlockEntity.SLOTS_FERRAMENTA ? TemaAstra.SLOT_FERRAMENTA : TemaAstra.SLOT_NORMAL;
	}

	@Override
	protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
		// Espaços vazios mostram a ferramenta esperada como fantasma.
		for (int i = 0; i < QuebradorBlocosBlockEntity.SLOTS_FERRAMENTA; i++)
			if (menu.getSlot(i).getItem().isEmpty())
				TemaAstra.fantasma(g, FANTASMAS[i], leftPos + QuebradorBlocosMenu.POS_FERRAMENTAS[i][0], topPos + QuebradorBlocosMenu.POS_FERRAMENTAS[i][1]);
		// Fill level is aguixArmazenado out of MAX_AGUIX inside the 12×52 box.
		TemaAstra.barra(g, leftPos + BARRA_X, topPos + BARRA_Y, BARRA_L, BARRA_A,
				menu.blockEntity.aguixArmazenado, menu.blockEntity.MAX_AGUIX, TemaAstra.Barra.AGUIX);
	}

	@Override
	protected void desenharRotulos(GuiGraphics g, int mx, int my) {
		int st = menu.blockEntity.status;
		int cor = corDoStatus(st);
		// A 4×4 dark square with a 2×2 coloured centre, two pixels below the text top, in
		// GUI-relative coordinates.
		g.fill(STATUS_X, STATUS_Y + 2, STATUS_X + 4, STATUS_Y + 6, 0xFF0A0710);
		g.fill(STATUS_X + 1, STATUS_Y + 3, STATUS_X + 3, STATUS_Y + 5, cor);
		// Key ends with the raw status number. Text is fitted to imageWidth - STATUS_X - 15 = 131
		// px.
		TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.quebrador_blocos.status." + st),
				STATUS_X + 7, STATUS_Y, imageWidth - STATUS_X - 15, cor, false);
	}

	/**
	 * Idle and working each get their own colour, and missing tool or AGUIX share one. Any other
	 * number, including unknown ones, falls to the default.
	 */
	private static int corDoStatus(int st) {
		return switch (st) {
			case QuebradorBlocosBlockEntity.ST_PARADO -> 0xFF9D8BC0;
			case QuebradorBlocosBlockEntity.ST_TRABALHANDO -> 0xFF7CF07C;
			case QuebradorBlocosBlockEntity.ST_SEM_FERRAMENTA, QuebradorBlocosBlockEntity.ST_SEM_AGUIX -> 0xFFFFC23D;
			default -> 0xFFFF5A5A;
		};
	}

	@Override
	protected void desenharDicas(GuiGraphics g, int mx, int my) {
		// The hover area is the bar's own box, BARRA_L wide.
		if (sobre(mx, my, BARRA_X, BARRA_Y, BARRA_L, BARRA_A))
			TemaAstra.dica(g, font, List.of(
					TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, menu.blockEntity.aguixArmazenado, menu.blockEntity.MAX_AGUIX),
					Component.translatable("selrivio.quebrador_blocos.custo_bloco", QuebradorBlocosBlockEntity.CUSTO_AGUIX)
							.withStyle(ChatFormatting.GRAY)), mx, my);
		// hoveredSlot is null off any slot; the hint shows only for empty tool slots.
		if (hoveredSlot != null && hoveredSlot.index < QuebradorBlocosBlockEntity.SLOTS_FERRAMENTA && !hoveredSlot.hasItem())
			TemaAstra.dica(g, font, List.of(
					Component.translatable("selrivio.quebrador_blocos.slot_titulo"),
					Component.translatable("selrivio.quebrador_blocos.slot_dica").withStyle(ChatFormatting.GRAY)), mx, my);
	}
}
