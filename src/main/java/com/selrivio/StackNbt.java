package com.selrivio;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Salva e lê itens em NBT com quantidade exata.
 */
public final class StackNbt {
	private StackNbt() {}

	/** Salva um item com sua quantidade exata (sem limite de stack). */
	public static CompoundTag salvar(ItemStack stack, HolderLookup.Provider registos) {
		CompoundTag t = new CompoundTag();
		if (stack.isEmpty()) return t;
		// The item is saved as a single unit and the real count goes in Qtd, so counts above the
		// stack limit survive.
		t.put("Item", stack.copyWithCount(1).save(registos));
		t.putInt("Qtd", stack.getCount());
		return t;
	}

	/** Recupera um item salvo com {@link #salvar}; vazio se nada foi salvo. */
	public static ItemStack ler(CompoundTag t, HolderLookup.Provider registos) {
		if (!t.contains("Item")) return ItemStack.EMPTY;
		ItemStack s = ItemStack.parseOptional(registos, t.getCompound("Item"));
		// A missing or non-positive Qtd reads as 0 or less and is raised to 1; empty stacks stay
		// empty.
		if (!s.isEmpty()) s.setCount(Math.max(1, t.getInt("Qtd")));
		return s;
	}
}
