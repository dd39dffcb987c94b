package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Derrama no mundo o conteúdo de um inventário, quando o bloco que o guarda é quebrado.
 */
public final class DropUtil {

    private DropUtil() {}

    public static void droparTudo(Level level, BlockPos pos, IItemHandler inventario) {
        // Only the server spawns item entities; the client would create ghosts.
        if (level == null || level.isClientSide() || inventario == null) return;
        for (int i = 0; i < inventario.getSlots(); i++) {
            ItemStack s = inventario.getStackInSlot(i);
            // A copy is dropped, so the handler's own stack is never shared with the entity.
            if (!s.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s.copy());
        }
    }
}
