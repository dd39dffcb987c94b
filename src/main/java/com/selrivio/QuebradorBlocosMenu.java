/*
 * Builds the container for the block breaker, linking its block entity to the player's inventory.
 * Machine slots come first at menu indexes 0–3, but only when the machine exposes an item handler.
 * The 27 main inventory slots and 9 hotbar slots follow, at indexes 4–39. Four data slots keep the
 * block entity's tick delay, stored AGUIX, status and whole-tree flag in step between server and
 * client. Shift-click moves stacks between the machine block and the player range.
 */
package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu da Quebrador de Blocos: 4 espaços pra ferramentas + o inventário do
 * jogador por baixo.
 */
public class QuebradorBlocosMenu extends AbstractContainerMenu {

	public final QuebradorBlocosBlockEntity blockEntity;

	public QuebradorBlocosMenu(int id, Inventory playerInv, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
		// Client-side constructor. It reads the block position written into the open buffer and
		// looks that block entity up in the client's own level.
		this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
	}

	public QuebradorBlocosMenu(int id, Inventory playerInv, BlockEntity entity) {
		super(ModMenuTypes.QUEBRADOR_MENU.get(), id);
		this.blockEntity = (QuebradorBlocosBlockEntity) entity;

		IItemHandler handler = ModCapabilities.itensDaMaquina(blockEntity);
		if (handler != null) {
			for (int i = 0; i < 4; i++) {
				// Handler slot i sits at row i of POS_FERRAMENTAS, so the screen's ghost icons
				// line up with these slots.
				addSlot(new SlotItemHandler(handler, i, POS_FERRAMENTAS[i][0], POS_FERRAMENTAS[i][1]));
			}
		}

		// Player inventory indexes 9–35 in three rows of 18 px. For example, row 1, column 2 is
		// index 20 at x 44, y 102.
		for (int linha = 0; linha < 3; linha++)
			for (int coluna = 0; coluna < 9; coluna++)
				addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, 84 + linha * 18));
		for (int coluna = 0; coluna < 9; coluna++)
			addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, 142));

		// The server reads get() and the client writes set(), straight into its block entity copy.
		// The screen then just reads those fields.
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.tickDelay;
			}

			@Override
			public void set(int value) {
				blockEntity.tickDelay = value;
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.aguixArmazenado;
			}

			@Override
			public void set(int value) {
				blockEntity.aguixArmazenado = value;
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.status;
			}

			@Override
			public void set(int value) {
				blockEntity.status = value;
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				// The boolean travels as 1 or 0.
				return blockEntity.arvoreInteira ? 1 : 0;
			}

			@Override
			public void set(int value) {
				blockEntity.arvoreInteira = value != 0;
			}
		});
	}

	@Override
	public boolean stillValid(Player player) {
		return MenuUtil.pertoDoBloco(blockEntity, player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (slot == null || !slot.hasItem())
			return ItemStack.EMPTY;

		ItemStack stackNoSlot = slot.getItem();
		ItemStack stackOriginal = stackNoSlot.copy();

		int numSlotsDaMaquina = 4;
		if (index < numSlotsDaMaquina) {
			// Machine to player: reverse fill, so the search starts from the last hotbar slot and
			// works backward.
			if (!moveItemStackTo(stackNoSlot, numSlotsDaMaquina, numSlotsDaMaquina + 36, true))
				return ItemStack.EMPTY;
			slot.onQuickCraft(stackNoSlot, stackOriginal);
		} else if (!moveItemStackTo(stackNoSlot, 0, numSlotsDaMaquina, false)) {
			return ItemStack.EMPTY;
		}

		if (stackNoSlot.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// Returning EMPTY when nothing moved tells the caller to stop repeating the move.
		if (stackNoSlot.getCount() == stackOriginal.getCount())
			return ItemStack.EMPTY;
		slot.onTake(player, stackNoSlot);
		return stackOriginal;
	}

	// Posições (x, y) dos 4 espaços de ferramenta, numa grade 2x2.
	public static final int[][] POS_FERRAMENTAS = { { 31, 18 }, { 49, 18 }, { 31, 36 }, { 49, 36 } };
}
