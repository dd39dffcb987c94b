/*
 * Block entity that repairs a damaged, Mending-enchanted item in its single slot by spending
 * stored FOGUX and XP on each server tick, without removing the item. The static tick method reads
 * the slot and checks both stores against the per-cycle cost. It then lowers the item's damage and
 * deducts the cost. Every 20 game ticks it also refreshes the acceleration flag from the Obelisco
 * core. The ContainerData view exposes the two stores to the menu, and getUpdateTag reuses
 * saveAdditional, so clients get the same fields that are saved to disk.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Forja Alquímica. Armazena FOGUX e XP. Ao receber um item encantado com
 * Mending e danificado no slot, repara a durabilidade consumindo FOGUX e XP,
 * sem remover o item. Acelera com o núcleo do Obelisco.
 *
 * Custo: -10 FOGUX e -2 XP por ciclo, que repara 4 de durabilidade (5 quando acelerada).
 */
public class ForjaAlquimicaBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    @Override public int foguxVisual() { return foguxArmazenado; }
    @Override public int aguixVisual() { return 0; }

    /**
     * Public so other code can fill them; tick only subtracts, and only when the whole per-cycle
     * cost is available.
     */
    public int foguxArmazenado = 0;
    public int xpArmazenado = 0;
    public final int MAX_FOGUX = 8000;
    public final int MAX_XP = 600;

    private int tickCounter = 0;
    /**
     * Refreshed once every 20 game ticks, so placing or removing a core takes effect up to a
     * second later. It is not saved, so it reads false after loading until the next refresh.
     */
    boolean acelerada = false;

    /**
     * Index 0 maps to FOGUX and any other index maps to XP; the screen reads them as data.get(0)
     * and data.get(1).
     */
    protected final ContainerData data = new ContainerData() {
        @Override public int get(int i) { return i == 0 ? foguxArmazenado : xpArmazenado; }
        @Override public void set(int i, int v) { if (i == 0) foguxArmazenado = v; else xpArmazenado = v; }
        @Override public int getCount() { return 2; }
    };

    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        // Marking the entity changed on each slot edit makes sure the stack gets saved.
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        // Damage is not checked here, so an undamaged Mending item is accepted and simply sits
        // idle.
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Só aceita itens com Mending (encantado)
            return stack.isDamageableItem() && EncantUtil.nivel(stack, Enchantments.MENDING) > 0;
        }
    };

    public ForjaAlquimicaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORJA_ALQUIMICA_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ForjaAlquimicaBlockEntity be) {
        if (level.isClientSide()) return;
        EnergiaVisual.tick(be);
        be.tickCounter++;
        // Keyed on world time modulo 20, not on the per-entity counter, so every forge refreshes
        // on the same ticks.
        if (level.getGameTime() % 20 == 0) be.acelerada = ObeliscoNucleoBlockEntity.acelera(level, pos);
        // With a threshold of 1 this never returns: the counter goes from 0 to 1 and is reset, so
        // a repair cycle is tried every tick.
        if (be.tickCounter < 1) return; // checa todo tick (reparação contínua)
        be.tickCounter = 0;

        ItemStack item = be.inventario.getStackInSlot(0);
        // Empty or undamaged stacks cost nothing, so a fully repaired item can stay in the slot
        // without draining the stores.
        if (item.isEmpty() || !item.isDamaged()) return;

        int custoFogux = 10; // por ciclo de reparo
        int custoXp = 2;
        // Both stores must cover a full cycle and there is no partial repair; for example, 15
        // FOGUX with 1 XP repairs nothing.
        if (be.foguxArmazenado >= custoFogux && be.xpArmazenado >= custoXp) {
            int reparo = be.acelerada ? 5 : 4; // mais rápido quando acelerada
            // The stack is edited in place, which bypasses the handler's onContentsChanged, so the
            // setChanged call below is what keeps the change saved. Example: damage 3 with a
            // repair of 4 clamps to 0, not -1.
            item.setDamageValue(Math.max(0, item.getDamageValue() - reparo));
            be.xpArmazenado -= custoXp;
            be.foguxArmazenado -= custoFogux;
            be.setChanged();

            if (level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                        3, 0.2, 0.2, 0.2, 0.05);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys must match loadAdditional, and the same method also builds the client update
        // tag.
        tag.putInt("fogux", foguxArmazenado);
        tag.putInt("xp", xpArmazenado);
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        foguxArmazenado = tag.getInt("fogux");
        xpArmazenado = tag.getInt("xp");
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reusing saveAdditional sends the stored energies and the slot contents, so the
        // client-side entity holds the same values.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.forja_alquimica.forja_alquimica");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // Passes the live ContainerData so the menu can track the stored FOGUX and XP for the
        // screen.
        return new ForjaAlquimicaMenu(id, playerInv, this, data);
    }
}
