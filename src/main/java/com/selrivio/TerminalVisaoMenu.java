/*
 * Container menu for an ObservadorAstraBlockEntity terminal that combines a 3x3 crafting grid and
 * its result slot, three upgrade slots and the player's inventory. Indices from REDE_START_INDEX
 * upward are served by redeHandlerAtual rather than by a Slot. Changes to the grid reach
 * slotsChanged, which recomputes slot 0 from the recipe manager and pushes it to the client unless
 * isMassCrafting is set. clicked handles middle-clicks, mass crafting, shift-clicks on network and
 * player slots, and plain clicks on network indices itself. Every other click goes to the base
 * class, whose shift-click path uses quickMoveStack and the overridden moveItemStackTo. Away from
 * the block, stillValid keeps the menu open only while TerminalSemFioItem.temTerminalVinculado
 * passes and TerminalSemFioItem.sinal returns Sinal.OK, and it repeats that check at most once
 * every 10 ticks.
 */
package com.selrivio;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class TerminalVisaoMenu extends AbstractContainerMenu {

    /**
     * Slot indices follow the order of the addSlot calls in the constructor: 0 is the result, 1-9
     * the grid, 10-12 the upgrades, 13-39 the main inventory and 40-48 the hotbar, so moves into
     * the player range pass REDE_START_INDEX as the exclusive end.
     */
    public static final int PLAYER_START_INDEX = 13;
    /**
     * An index at or above this maps to slot index minus 49 on redeHandlerAtual, e.g. index 52 is
     * handler slot 3.
     */
    public static final int REDE_START_INDEX = 49;
    /**
     * On the client this can be the detached block entity built by obterEntidadeSegura, which has
     * no level.
     */
    public final ObservadorAstraBlockEntity blockEntity;

    private final Player player;
    /**
     * Comes from getSlotsReais on the server and is read from the opening buffer on the client.
     */
    public final int slotsReaisDaRede;
    public final int menuSizeTotal;

    /**
     * Is true only while the shift-click mass-craft loop in clicked runs; meanwhile slotsChanged
     * still updates the result slot but sends no packet.
     */
    public boolean isMassCrafting = false;
    /**
     * Built with this menu as its owner, so every change to the grid calls slotsChanged and
     * refreshes the result.
     */
    public final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    public final ResultContainer resultSlots = new ResultContainer();

    /**
     * On the server this is the block entity's network inventory; on the client it is an
     * ItemStackHandler with zero slots.
     */
    private final IItemHandler redeHandlerAtual;
    /**
     * When true, upgrade slots 10-12 refuse clicks, shift-clicks, placing and taking.
     */
    public final boolean acessoRemoto;
    /**
     * Upgrade slots run from this index up to MELHORIAS_END_INDEX, which is excluded, so they are
     * 10, 11 and 12.
     */
    public static final int MELHORIAS_START_INDEX = 10;
    public static final int MELHORIAS_END_INDEX = 13;

    /**
     * Java evaluates arguments left to right, so the buffer must hold the position, then the int
     * slot count, then the remote-access flag, in that order.
     */
    public TerminalVisaoMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        this(id, playerInv, obterEntidadeSegura(playerInv, extraData.readBlockPos()), extraData.readInt(), extraData.readBoolean());
    }

    /**
     * Returns the block entity at pos if it has the right type. Otherwise it builds a detached one
     * with the block's default state so the menu can still be built. That one has no level, so
     * slotsChanged skips it and stillValid returns false for it.
     */
    private static ObservadorAstraBlockEntity obterEntidadeSegura(Inventory playerInv, BlockPos pos) {
        BlockEntity be = playerInv.player.level().getBlockEntity(pos);
        if (be instanceof ObservadorAstraBlockEntity obs) return obs;
        return new ObservadorAstraBlockEntity(pos, ModBlocks.OBSERVADOR_ASTRA.get().defaultBlockState());
    }

    public TerminalVisaoMenu(int id, Inventory playerInv, ObservadorAstraBlockEntity entity, boolean acessoRemoto) {
        // On the server the slot count comes straight from the live network inventory.
        this(id, playerInv, entity, entity.getInventarioDaRede().getSlotsReais(), acessoRemoto);
    }

    /**
     * The order of the addSlot calls fixes every slot index, so adding or reordering slots here
     * means updating PLAYER_START_INDEX, REDE_START_INDEX and the upgrade constants.
     */
    private TerminalVisaoMenu(int id, Inventory playerInv, ObservadorAstraBlockEntity entity, int tamanhoReal, boolean acessoRemoto) {
        super(ModMenuTypes.TERMINAL_VISAO_MENU.get(), id);

        this.blockEntity = entity;
        this.acessoRemoto = acessoRemoto;
        this.player = playerInv.player;
        this.slotsReaisDaRede = tamanhoReal;
        // Equals REDE_START_INDEX and the number of slots added below: 1 result + 9 grid + 3
        // upgrades + 27 inventory + 9 hotbar = 49.
        this.menuSizeTotal = 49;

        // Only the server holds the live network inventory; the client gets a handler with zero
        // slots.
        if (!player.level().isClientSide) {
            this.redeHandlerAtual = blockEntity.getInventarioDaRede();
        } else {
            this.redeHandlerAtual = new ItemStackHandler(0);
        }

        // AUTOCRAFTING: resultado e grelha 3x3
        this.addSlot(new SlotCraftingRede(playerInv.player, craftSlots, resultSlots, 0, 126, 129, blockEntity, this));
        // Grid cell j + i * 3 becomes menu index 1 plus that cell, e.g. i = 1, j = 2 is cell 5 at
        // menu index 6, drawn at x 78, y 129.
        for (int i = 0; i < 3; ++i)
            for (int j = 0; j < 3; ++j)
                this.addSlot(new Slot(craftSlots, j + i * 3, 42 + j * 18, 111 + i * 18));

        // MELHORIAS
        for (int i = 0; i < 3; ++i) {
            // These become indices 10-12, drawn left of the GUI at x -23 and y 20, 42 and 64; they
            // read and write the block entity's inventarioMelhorias.
            this.addSlot(new SlotMelhoria(blockEntity.inventarioMelhorias, i, -23, 20 + i * 22, this));
        }

        // INVENTÁRIO E HOTBAR
        int playerInvY = 180;
        // Inventory container slots 9-35 become menu indices 13-39, e.g. linha 2, coluna 8 is
        // container slot 35 at menu index 39.
        for (int linha = 0; linha < 3; ++linha) {
            for (int coluna = 0; coluna < 9; ++coluna) {
                this.addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 16 + coluna * 18, playerInvY + linha * 18));
            }
        }
        // Hotbar container slots 0-8 become menu indices 40-48, placed 58 pixels below the first
        // inventory row.
        for (int coluna = 0; coluna < 9; ++coluna) {
            this.addSlot(new Slot(playerInv, coluna, 16 + coluna * 18, playerInvY + 58));
        }
    }

    /**
     * On the server it calls escanearRede and then sincronizarTodos on the block entity; on the
     * client it does nothing.
     */
    public void sincronizarComClienteVisual() {
        if (!player.level().isClientSide) {
            blockEntity.escanearRede();
            blockEntity.sincronizarTodos();
        }
    }

    /**
     * True for 10, 11 and 12 only, because the end constant is excluded.
     */
    private boolean isSlotMelhoria(int index) {
        return index >= MELHORIAS_START_INDEX && index < MELHORIAS_END_INDEX;
    }

    @Override
    public void slotsChanged(Container pInventory) {
        super.slotsChanged(pInventory);
        // The level comes from the block entity, so a detached block entity with no level skips
        // the recomputation.
        Level level = blockEntity.getLevel();
        if (level != null && !level.isClientSide) {
            // The cast holds because this branch runs only on the server.
            ServerPlayer serverplayer = (ServerPlayer) this.player;
            ItemStack itemstack = ItemStack.EMPTY;
            CraftingInput entrada = craftSlots.asCraftInput();
            // If no recipe matches, itemstack stays EMPTY and the result slot is cleared.
            Optional<RecipeHolder<CraftingRecipe>> optional = level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, entrada, level);

            if (optional.isPresent()) {
                RecipeHolder<CraftingRecipe> holder = optional.get();
                // setRecipeUsed can refuse the recipe for this player, for example under limited
                // crafting, and that also leaves the result empty.
                if (this.resultSlots.setRecipeUsed(level, serverplayer, holder)) {
                    ItemStack montado = holder.value().assemble(entrada, level.registryAccess());
                    // Results whose feature flags are disabled in this level are not offered.
                    if (montado.isItemEnabled(level.enabledFeatures())) {
                        itemstack = montado;
                    }
                }
            }

            this.resultSlots.setItem(0, itemstack);
            // Outside mass crafting the new result is sent at once with a fresh state id, and
            // setRemoteSlot records it so the next broadcastChanges does not send it again.
            if (!isMassCrafting) {
                this.setRemoteSlot(0, itemstack);
                serverplayer.connection.send(new ClientboundContainerSetSlotPacket(this.containerId, this.incrementStateId(), 0, itemstack));
            }
        }
    }

    // =========================================================================
    // MOTOR DE BUSCA DA REDE
    // =========================================================================
    @Override
    protected boolean moveItemStackTo(ItemStack pStack, int pStartIndex, int pEndIndex, boolean pReverseDirection) {
        // Uses two passes: the first tops up stacks with the same item and components, the second
        // fills empty slots. It shrinks pStack by the amount moved and returns true if anything
        // moved.
        boolean flag = false;
        int i = pStartIndex;
        // In reverse the walk runs from pEndIndex - 1 down, so for the player range 13-48 the
        // hotbar (40-48) is tried first.
        if (pReverseDirection) i = pEndIndex - 1;

        // Items that do not stack skip the merge pass and go straight to empty slots.
        if (pStack.isStackable()) {
            while (!pStack.isEmpty() && (pReverseDirection ? i >= pStartIndex : i < pEndIndex)) {
                Slot slot = this.slots.get(i);
                ItemStack stackNoSlot = slot.getItem();

                if (i >= REDE_START_INDEX) {
                    stackNoSlot = redeHandlerAtual.getStackInSlot(i - REDE_START_INDEX);
                }

                if (!stackNoSlot.isEmpty() && ItemStack.isSameItemSameComponents(pStack, stackNoSlot)) {
                    // The limit is the smaller of the slot's own limit and the item's max stack
                    // size.
                    int maxNoSlot = slot.getMaxStackSize(pStack);
                    int espacoLivre = maxNoSlot - stackNoSlot.getCount();

                    if (espacoLivre > 0) {
                        // e.g. moving 40 onto a slot holding 50 of a max of 64 leaves 14 free, so
                        // 14 move and pStack keeps 26.
                        int transferir = Math.min(pStack.getCount(), espacoLivre);
                        pStack.shrink(transferir);

                        // For network indices, a copy sized to the transfer is inserted through
                        // the handler instead of growing the stack that was read.
                        if (i >= REDE_START_INDEX) {
                            ItemStack injetar = stackNoSlot.copy();
                            injetar.setCount(transferir);
                            redeHandlerAtual.insertItem(i - REDE_START_INDEX, injetar, false);
                        } else {
                            stackNoSlot.grow(transferir);
                            slot.setChanged();
                        }
                        flag = true;
                    }
                }

                if (pReverseDirection) i--; else i++;
            }
        }

        // This pass runs only if the merge pass left something, and it keeps walking after each
        // placement.
        if (!pStack.isEmpty()) {
            i = pReverseDirection ? pEndIndex - 1 : pStartIndex;
            while (pReverseDirection ? i >= pStartIndex : i < pEndIndex) {
                Slot slot = this.slots.get(i);
                ItemStack stackNoSlot = slot.getItem();

                if (i >= REDE_START_INDEX) {
                    stackNoSlot = redeHandlerAtual.getStackInSlot(i - REDE_START_INDEX);
                }

                // mayPlace lets a slot turn the item away, e.g. SlotMelhoria refuses everything
                // under remote access.
                if (stackNoSlot.isEmpty() && slot.mayPlace(pStack)) {
                    int maxNoSlot = slot.getMaxStackSize(pStack);
                    // e.g. 100 of an item with a max of 64 puts 64 here and carries 36 on to the
                    // next empty slot.
                    int transferir = Math.min(pStack.getCount(), maxNoSlot);
                    ItemStack nova = pStack.copy();
                    nova.setCount(transferir);

                    if (i >= REDE_START_INDEX) {
                        redeHandlerAtual.insertItem(i - REDE_START_INDEX, nova, false);
                    } else {
                        slot.set(nova);
                        slot.setChanged();
                    }
                    pStack.shrink(transferir);
                    flag = true;
                }
                if (pReverseDirection) i--; else i++;
            }
        }
        return flag;
    }

    // =========================================================================
    // SHIFT-CLICK
    // =========================================================================
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The base class's shift-click reaches this for the grid and upgrade slots. A non-empty
        // return makes the base class call it again while the slot still holds the same item.
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        // Under remote access, shift-clicking an upgrade slot does nothing.
        if (acessoRemoto && isSlotMelhoria(index)) return ItemStack.EMPTY;

        if (slot != null && slot.hasItem()) {
            ItemStack stackNoSlot = index >= REDE_START_INDEX ? redeHandlerAtual.getStackInSlot(index - REDE_START_INDEX) : slot.getItem();
            // moveItemStackTo shrinks stackTemporaria, while stackOriginal keeps the starting
            // count. The source is changed afterwards only by the difference between them.
            ItemStack stackTemporaria = stackNoSlot.copy();
            ItemStack stackOriginal = stackTemporaria.copy();

            if (index == 0) {
                // SLOT DE RESULTADO: vai para o Inventário do Jogador
                stackTemporaria.getItem().onCraftedBy(stackTemporaria, player.level(), player);
                // Reverse order fills the hotbar first; if nothing fits, the shift-click does
                // nothing.
                if (!this.moveItemStackTo(stackTemporaria, PLAYER_START_INDEX, REDE_START_INDEX, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stackTemporaria, stackOriginal);
            }
            else if (index >= 1 && index < PLAYER_START_INDEX) {
                // GRELHA DE CRAFTING: vai para o Inventário do Jogador
                if (!this.moveItemStackTo(stackTemporaria, PLAYER_START_INDEX, REDE_START_INDEX, false)) return ItemStack.EMPTY;
            }
            else if (index >= REDE_START_INDEX) {
                // DA REDE: vai para o Inventário + Hotbar (13 a 48)
                int maxPuxar = Math.min(stackNoSlot.getCount(), stackNoSlot.getMaxStackSize());
                // A network stack can be larger than its item's max stack size, so one shift-click
                // pulls at most one full stack, e.g. 64 out of 200 stone.
                stackTemporaria.setCount(maxPuxar);
                if (!this.moveItemStackTo(stackTemporaria, PLAYER_START_INDEX, REDE_START_INDEX, true)) return ItemStack.EMPTY;
            }
            else if (index >= PLAYER_START_INDEX && index < REDE_START_INDEX) {
                // DO BOLSO: vai para a REDE
                if (player.level().isClientSide) return ItemStack.EMPTY;
                // Runs on the server only; inserirNaRede returns what it did not take, and that
                // leftover becomes the count of stackTemporaria.
                ItemStack sobra = blockEntity.inserirNaRede(stackTemporaria.copy(), false);
                stackTemporaria.setCount(sobra.getCount());
            }

            // e.g. 64 in the slot with 10 left over means 54 moved; if nothing moved, EMPTY is
            // returned so the base class stops repeating.
            int itensMovidos = stackOriginal.getCount() - stackTemporaria.getCount();
            if (itensMovidos == 0) return ItemStack.EMPTY;

            // The source loses exactly what moved: network slots through extractItem, ordinary
            // slots by shrinking their stack and emptying the slot at zero.
            if (index >= REDE_START_INDEX) {
                redeHandlerAtual.extractItem(index - REDE_START_INDEX, itensMovidos, false);
            } else {
                stackNoSlot.shrink(itensMovidos);
                if (stackNoSlot.isEmpty()) slot.set(ItemStack.EMPTY);
                else slot.setChanged();
            }

            // Lets the source slot react to the take; for slot 0 this is the crafting slot's hook.
            slot.onTake(player, stackTemporaria);
            // For the result slot, whatever is still in stackTemporaria after the move is dropped.
            if (index == 0) {
                player.drop(stackTemporaria, false);
            }
            sincronizarComClienteVisual();
            return stackOriginal;
        }
        return itemstack;
    }

    // =========================================================================
    // CLIQUES
    // =========================================================================
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {

        // A middle-click (button 2, CLONE) on a network index makes the server sort the inventory
        // with organizar. The click is consumed on both sides.
        if (button == 2 && clickType == ClickType.CLONE && slotId >= REDE_START_INDEX) {
            if (!player.level().isClientSide) { InventarioRede rede = blockEntity.getInventarioDaRede(); rede.organizar(); sincronizarComClienteVisual(); }
            return;
        }

        // Shift-clicking the result crafts again and again on the server, until at most one max
        // stack of the result has been made.
        if (slotId == 0 && clickType == ClickType.QUICK_MOVE) {
            if (player.level().isClientSide) return;
            Slot resultSlot = this.slots.get(0);
            if (!resultSlot.hasItem()) return;
            ItemStack stackOriginal = resultSlot.getItem().copy();
            // e.g. a result of 3 with a max of 64 stops after 21 crafts at 63, since a 22nd would
            // reach 66.
            int limiteMaximo = stackOriginal.getMaxStackSize();
            int craftadosNoTotal = 0;
            isMassCrafting = true;
            while (craftadosNoTotal < limiteMaximo && resultSlot.hasItem()) {
                ItemStack resultAgora = resultSlot.getItem().copy();
                // Stops as soon as the grid yields something other than the first result.
                if (!ItemStack.isSameItemSameComponents(stackOriginal, resultAgora)) break;
                if (craftadosNoTotal + resultAgora.getCount() > limiteMaximo) break;
                ItemStack copiaMove = resultAgora.copy();
                if (!this.moveItemStackTo(copiaMove, PLAYER_START_INDEX, REDE_START_INDEX, true)) break;
                // Any change to craftSlots calls slotsChanged, which refills slot 0 without a
                // packet while isMassCrafting is true; the loop ends once slot 0 is empty.
                resultSlot.onTake(player, resultAgora);
                // A partial fit drops the rest.
                if (!copiaMove.isEmpty()) player.drop(copiaMove, false);
                craftadosNoTotal += resultAgora.getCount();
            }
            // The flag is cleared before the final slotsChanged, so that call sends the result
            // slot to the client, followed by a full broadcast and a network sync.
            isMassCrafting = false;
            this.slotsChanged(craftSlots);
            this.broadcastChanges();
            sincronizarComClienteVisual();
            return;
        }

        // Shift-clicks on network and player indices are handled here; grid and upgrade slots fall
        // through to the base class.
        if (clickType == ClickType.QUICK_MOVE && slotId > 0 && slotId < slots.size()) {
            Slot slotClicado = this.slots.get(slotId);
            if (!slotClicado.hasItem()) return;
            ItemStack itemOriginal = slotId >= REDE_START_INDEX ? redeHandlerAtual.getStackInSlot(slotId - REDE_START_INDEX) : slotClicado.getItem();
            if (itemOriginal.isEmpty()) return;

            if (slotId >= REDE_START_INDEX) {
                int limiteBase = itemOriginal.getMaxStackSize();
                // The right button pulls half a max stack, at least 1 (32 of 64, 8 of 16); the
                // left pulls a full max stack. Both are then capped by the amount stored.
                int maxPuxar = (button == 1) ? Math.max(1, limiteBase / 2) : limiteBase;
                maxPuxar = Math.min(maxPuxar, itemOriginal.getCount());
                ItemStack fatia = itemOriginal.copy();
                fatia.setCount(maxPuxar);
                if (this.moveItemStackTo(fatia, PLAYER_START_INDEX, REDE_START_INDEX, true)) {
                    // Only the amount that actually fit is extracted from the network.
                    int moveu = maxPuxar - fatia.getCount();
                    redeHandlerAtual.extractItem(slotId - REDE_START_INDEX, moveu, false);
                    sincronizarComClienteVisual();
                }
                return;
            }
            if (slotId >= PLAYER_START_INDEX && slotId < REDE_START_INDEX) {
                if (player.level().isClientSide) return;
                // On the server the whole stack is offered to the network; the slot keeps whatever
                // inserirNaRede hands back, and nothing changes if it took nothing.
                ItemStack sobra = blockEntity.inserirNaRede(itemOriginal.copy(), false);
                if (sobra.getCount() != itemOriginal.getCount()) {
                    if (sobra.isEmpty()) slotClicado.set(ItemStack.EMPTY);
                    else slotClicado.set(sobra);
                    slotClicado.setChanged();
                    sincronizarComClienteVisual();
                }
                return;
            }
            if (acessoRemoto && isSlotMelhoria(slotId)) return;
        }

        // Applies to every click type, so under remote access upgrade slots 10-12 ignore all
        // clicks.
        if (acessoRemoto && isSlotMelhoria(slotId)) return;

        // LÓGICA DE CLIQUE DO RATO NA REDE
        if (clickType == ClickType.PICKUP && slotId >= REDE_START_INDEX && slotId < this.menuSizeTotal) {
            if (!player.level().isClientSide) {
                ItemStack noCursor = getCarried();
                ItemStack noSlot = redeHandlerAtual.getStackInSlot(slotId - REDE_START_INDEX);

                // Tirar da Rede -> vai para o cursor
                if (noCursor.isEmpty() && !noSlot.isEmpty()) {
                    // With an empty cursor, the left button takes up to one max stack and the
                    // right button half of that, e.g. 100 stored with a max of 64 gives 64 or 32,
                    // and a single item gives 1 either way.
                    int limiteRato = noSlot.getMaxStackSize();
                    int disponivel = noSlot.getCount();
                    int maxPegar = Math.min(limiteRato, disponivel);
                    int pegar = (button == 0) ? maxPegar : Math.max(1, maxPegar / 2);
                    ItemStack extraido = redeHandlerAtual.extractItem(slotId - REDE_START_INDEX, pegar, false);
                    setCarried(extraido);
                }
                // Colocar/empilhar na rede
                else if (!noCursor.isEmpty() && noSlot.isEmpty()) {
                    // Onto an empty network slot, the left button places the whole cursor and the
                    // right button places one; the cursor keeps whatever insertItem returns.
                    int pousar = (button == 0) ? noCursor.getCount() : 1;
                    ItemStack copia = noCursor.copy(); copia.setCount(pousar);
                    ItemStack resto = redeHandlerAtual.insertItem(slotId - REDE_START_INDEX, copia, false);
                    int moveu = pousar - resto.getCount();
                    noCursor.shrink(moveu); setCarried(noCursor.isEmpty() ? ItemStack.EMPTY : noCursor);
                }
                else if (!noCursor.isEmpty() && !noSlot.isEmpty()) {
                    // The same item with the same components stacks the way an empty slot does.
                    if (ItemStack.isSameItemSameComponents(noCursor, noSlot)) {
                        int pousar = (button == 0) ? noCursor.getCount() : 1;
                        ItemStack copia = noCursor.copy(); copia.setCount(pousar);
                        ItemStack resto = redeHandlerAtual.insertItem(slotId - REDE_START_INDEX, copia, false);
                        int moveu = pousar - resto.getCount();
                        noCursor.shrink(moveu); setCarried(noCursor.isEmpty() ? ItemStack.EMPTY : noCursor);
                    } else {
                        // Different items swap only if the stored amount fits in one stack on the
                        // cursor.
                        if (noSlot.getCount() <= noSlot.getMaxStackSize()) {
                            ItemStack extraido = redeHandlerAtual.extractItem(slotId - REDE_START_INDEX, noSlot.getCount(), false);
                            ItemStack resto = redeHandlerAtual.insertItem(slotId - REDE_START_INDEX, noCursor, false);
                            if (resto.isEmpty()) setCarried(extraido);
                            else {
                                // If the cursor stack was only partly accepted, the swap is
                                // undone: what went in is extracted and the old stack is inserted
                                // back.
                                redeHandlerAtual.extractItem(slotId - REDE_START_INDEX, noCursor.getCount() - resto.getCount(), false);
                                redeHandlerAtual.insertItem(slotId - REDE_START_INDEX, extraido, false);
                            }
                        }
                    }
                }
                // Every server-side case here ends with a rescan and a sync, even when nothing
                // changed.
                sincronizarComClienteVisual();
            }
            return;
        }
        // All other clicks, including plain clicks on grid, upgrade and player slots, use the base
        // behaviour.
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The output is cleared first, so only the grid ingredients go back to the player through
        // clearContainer.
        this.resultSlots.clearContent();
        if (!player.level().isClientSide) this.clearContainer(player, this.craftSlots);
    }

    // TEMPORIZADOR: o sinal sem fio é reavaliado a cada 10 ticks
    private int proximaVerificacaoSinal = 0;
    /**
     * Holds the outcome of the last signal check, which is returned until the next one.
     */
    private boolean sinalValido = true;

    @Override
    public boolean stillValid(Player player) {
        // A removed block entity, or one with no level such as the detached one on the client,
        // closes the menu.
        if (this.blockEntity == null || this.blockEntity.isRemoved() || this.blockEntity.getLevel() == null) return false;

        // Se o jogador está junto ao próprio bloco, não verifica sinal
        if (player.level() == this.blockEntity.getLevel() && stillValid(ContainerLevelAccess.create(this.blockEntity.getLevel(), this.blockEntity.getBlockPos()), player, ModBlocks.OBSERVADOR_ASTRA.get())) {
            return true;
        }

        // Acesso remoto: verificação periódica para não sobrecarregar o servidor
        if (player.tickCount >= proximaVerificacaoSinal || player.tickCount < (proximaVerificacaoSinal - 10)) {
            proximaVerificacaoSinal = player.tickCount + 10;

            // Se não estiver no próprio bloco, DEVE HAVER um Terminal Sem Fio vinculado
            if (!TerminalSemFioItem.temTerminalVinculado(player, this.blockEntity)) {
                this.sinalValido = false;
            } else {
                // Mede a força do sinal
                TerminalSemFioItem.Sinal estadoSinal = TerminalSemFioItem.sinal(
                        this.blockEntity.nivelSemFio(),
                        player.level().dimension(),
                        player.position(),
                        this.blockEntity.getLevel().dimension(),
                        this.blockEntity.getBlockPos()
                );

                // Sem sinal, a interface é fechada
                this.sinalValido = (estadoSinal == TerminalSemFioItem.Sinal.OK);
            }
        }

        // The last result is reused between checks, so a lost signal can take up to 10 ticks to
        // close the menu.
        return this.sinalValido;
    }
    /**
     * Scans each upgrade slot and returns true at the first item whose lowercased toString
     * contains "autocrafting_avancado"; a null block entity or no match gives false.
     */
    public boolean temAutocraftingAvancado() {
        if (this.blockEntity == null) return false;
        for (int i = 0; i < this.blockEntity.inventarioMelhorias.getSlots(); i++) {
            ItemStack stack = this.blockEntity.inventarioMelhorias.getStackInSlot(i);
            // Identifica a melhoria pelo nome do item
            if (!stack.isEmpty() && stack.getItem().toString().toLowerCase().contains("autocrafting_avancado")) {
                return true;
            }
        }
        return false;
    }
    /**
     * An item-handler slot that reports itself inactive, so the screen does not draw it and it
     * cannot be hovered.
     */
    public static class SlotSemLimite extends SlotItemHandler {

        public SlotSemLimite(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }
        @Override
        public boolean isActive() { return false; }
    }

    /**
     * An upgrade slot over the block entity's inventarioMelhorias that reads the owning menu's
     * acessoRemoto on each call.
     */
    public static class SlotMelhoria extends SlotItemHandler {
        private final TerminalVisaoMenu menu;

        // Recebemos o 'menu' no construtor para sabermos se estamos em Acesso Remoto
        public SlotMelhoria(IItemHandler itemHandler, int index, int xPosition, int yPosition, TerminalVisaoMenu menu) {
            super(itemHandler, index, xPosition, yPosition);
            this.menu = menu;
        }
        // BLOQUEIOS DE SEGURANÇA
        @Override
        public boolean mayPickup(Player playerIn) {
            // Só deixa retirar se NÃO for acesso remoto E a validação base passar
            return !menu.acessoRemoto && super.mayPickup(playerIn);
        }
        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            // Só deixa colocar se NÃO for acesso remoto E a validação base passar
            return !menu.acessoRemoto && super.mayPlace(stack);
        }
    }
}
