/*
 * Block entity for an automatic trash bin: it holds a one-slot item handler, and the server tick
 * empties that slot, so anything placed there is deleted. The slot is saved and loaded with the
 * block, handed to DropUtil before removal, and shown through LixeiraAutomaticaMenu.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class LixeiraAutomaticaBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * One slot only; any change marks the block entity dirty so its contents get saved.
     */
    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            LixeiraAutomaticaBlockEntity.this.setChanged();
        }
    };

    public LixeiraAutomaticaBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ModBlockEntities.LIXEIRA_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, LixeiraAutomaticaBlockEntity entity) {
        // Only the server clears the slot.
        if (level.isClientSide()) return;

        // Tudo o que entra no espaço é apagado no tick seguinte.
        if (!entity.inventario.getStackInSlot(0).isEmpty()) {
            // Going through setStackInSlot fires onContentsChanged, so the cleared slot is also
            // marked for saving.
            entity.inventario.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    /**
     * At most what arrived since the last server tick is still in the slot when this runs.
     */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        DropUtil.droparTudo(this.level, pos, inventario);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The key "inventario" has to match the one read in loadAdditional.
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.lixeira_automatica.lixeira_automatica");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The menu gets this block entity, so it works on the same inventory that the tick clears.
        return new LixeiraAutomaticaMenu(id, playerInv, this);
    }
}
