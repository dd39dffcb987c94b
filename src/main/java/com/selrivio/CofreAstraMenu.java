package com.selrivio;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu slot order is 0-71 storage, 72-75 upgrades, 76-84 filter, 85-111 player inventory and
 * 112-120 hotbar. Every fixed index range in this class depends on that order and assumes the 72
 * storage slots were added.
 */
public class CofreAstraMenu extends AbstractContainerMenu {

    public static final int BOTAO_ORGANIZAR = 1;

    // Botoes do holograma: 10..15 = face 0..5, 16 = frente, 17 = desligado, 18 = "pra mim"
    public static final int BOTAO_HOLOGRAMA_FACE = 10;
    public static final int BOTAO_HOLOGRAMA_FRENTE = 16;
    public static final int BOTAO_HOLOGRAMA_DESLIGADO = 17;
    public static final int BOTAO_HOLOGRAMA_PARA_MIM = 18;
    
    public final CofreAstraBlockEntity blockEntity;

    // Qual face da maquina esta virada pra quem esta olhando.
    public Direction faceViradaPara(Player player) {
        // Offsets run from the block center to the player's eyes. Example: dy 3 with dx 1 gives
        // UP, since 3 > 2. With dy 1.5 and dx 1 it falls through to a horizontal face.
        net.minecraft.world.phys.Vec3 centro = net.minecraft.world.phys.Vec3.atCenterOf(blockEntity.getBlockPos());
        double dx = player.getX() - centro.x;
        double dy = player.getEyeY() - centro.y;
        double dz = player.getZ() - centro.z;
        // so vira face de cima/baixo se a diferenca vertical passar do dobro da horizontal
        if (Math.abs(dy) > 2 * Math.max(Math.abs(dx), Math.abs(dz))) return dy > 0 ? Direction.UP : Direction.DOWN;
        // Only dx and dz are passed, so the result here is always one of the four horizontal
        // faces.
        return Direction.getNearest(dx, 0, dz);
    }
    
    public CofreAstraMenu(int id, Inventory playerInv, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        // Client side: the block position sent by the server picks the block entity, and the next
        // constructor casts it to CofreAstraBlockEntity.
        this(id, playerInv, playerInv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public CofreAstraMenu(int id, Inventory playerInv, BlockEntity entity) {
        super(ModMenuTypes.COFRE_ASTRA_MENU.get(), id);
        this.blockEntity = (CofreAstraBlockEntity) entity;

        // When the handler is null, no storage slots are added and every later menu index shifts
        // down by 72.
        net.neoforged.neoforge.items.IItemHandler handler = com.selrivio.ModCapabilities.itensDaMaquina(this.blockEntity);
        if (handler != null) {
            // Grade de armazenamento 9x8 (72 slots), sem limite de empilhamento
            for (int linha = 0; linha < 8; linha++) {
                for (int coluna = 0; coluna < 9; coluna++) {
                    int index = coluna + linha * 9;
                    // The menu index equals the handler index here because these are the first
                    // slots added.
                    this.addSlot(new SlotSemLimite(this.blockEntity, handler, index, 8 + coluna * 18, 18 + linha * 18) {
                        @Override
                        public boolean isActive() {
                            // Slots at or past getSlotsAtivos() are hidden and can't be clicked.
                            return this.index < CofreAstraMenu.this.blockEntity.getSlotsAtivos();
                        }
                    });
                }
            }
        }

        // 4 slots de Melhoria na lateral direita
        for (int i = 0; i < 4; i++) {
            this.addSlot(new net.neoforged.neoforge.items.SlotItemHandler(this.blockEntity.inventarioMelhorias, i, 179, 17 + i * 18));
        }

        // Grade 3x3 para o Filtro
        for (int linha = 0; linha < 3; linha++) {
            for (int coluna = 0; coluna < 3; coluna++) {
                // The filter grid sits left of the main panel, at negative x.
                this.addSlot(new SlotFiltro(this.blockEntity.inventarioFiltro, coluna + linha * 3, -60 + coluna * 18, 18 + linha * 18));
            }
        }

        // Inventário do Jogador na parte inferior
        int playerInvY = 176;
        for (int linha = 0; linha < 3; linha++) {
            for (int coluna = 0; coluna < 9; coluna++) {
                this.addSlot(new Slot(playerInv, coluna + linha * 9 + 9, 8 + coluna * 18, playerInvY + linha * 18));
            }
        }

        // Hotbar
        for (int coluna = 0; coluna < 9; coluna++) {
            this.addSlot(new Slot(playerInv, coluna, 8 + coluna * 18, playerInvY + 58));
        }

        // Mirrors modoFiltro so the client screen shows the mode the server holds.
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return com.selrivio.CofreAstraMenu.this.blockEntity.modoFiltro; }
            @Override public void set(int value) { com.selrivio.CofreAstraMenu.this.blockEntity.modoFiltro = value; }
        });

        // Lado escolhido do holograma - -1 = frente, -2 = desligado
        this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override public int get() { return com.selrivio.CofreAstraMenu.this.blockEntity.ladoHolograma; }
            // Values -2 to 5 fit in a short. Values 0 to 5 are face data values.
            @Override public void set(int value) { com.selrivio.CofreAstraMenu.this.blockEntity.ladoHolograma = (short) value; }
        });

        // Contagem real de cada slot sincronizada em duas metades de 16 bits
        for (int i = 0; i < 72; i++) {
            final int slotIndex = i;
            this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
                @Override
                public int get() {
                    // A data slot value travels as 16 bits, so each count is split in two.
                    // Example: 70000 is sent as low 4464 and high 1 (65536 + 4464).
                    return com.selrivio.CofreAstraMenu.this.blockEntity.inventarioPrincipal.getStackInSlot(slotIndex).getCount() & 0xFFFF;
                }
                @Override
                public void set(int value) {
                    ItemStack realStack = com.selrivio.CofreAstraMenu.this.blockEntity.inventarioPrincipal.getStackInSlot(slotIndex);
                    // Empty client stacks are skipped, so a stack must arrive by normal slot sync
                    // before its count can be patched. Each half is applied on its own, so the
                    // count can briefly mix old and new halves.
                    if (!realStack.isEmpty()) {
                        realStack.setCount((realStack.getCount() & 0xFFFF0000) | (value & 0xFFFF));
                    }
                }
            });
            this.addDataSlot(new net.minecraft.world.inventory.DataSlot() {
                @Override
                public int get() {
                    // Upper 16 bits of the count. Example: 70000 gives 1.
                    return (com.selrivio.CofreAstraMenu.this.blockEntity.inventarioPrincipal.getStackInSlot(slotIndex).getCount() >> 16) & 0xFFFF;
                }
                @Override
                public void set(int value) {
                    ItemStack realStack = com.selrivio.CofreAstraMenu.this.blockEntity.inventarioPrincipal.getStackInSlot(slotIndex);
                    if (!realStack.isEmpty()) {
                        realStack.setCount((value << 16) | (realStack.getCount() & 0xFFFF));
                    }
                }
            });
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Id 0 cycles the filter mode, and id 1 is the same value as BOTAO_ORGANIZAR.
        if (id == 0) {
            // Troca o modo com o server como fonte; o DataSlot sincroniza o que a HUD mostra.
            this.blockEntity.modoFiltro = FiltroAstra.proximoModo(this.blockEntity.modoFiltro);
            this.blockEntity.setChanged();
            return true;
        } else if (id == BOTAO_ORGANIZAR) {
            this.blockEntity.organizarInventario();
            return true;
        } else if (id >= BOTAO_HOLOGRAMA_FACE && id < BOTAO_HOLOGRAMA_FACE + 6) {
            this.blockEntity.definirLadoHolograma(id - BOTAO_HOLOGRAMA_FACE);
            return true;
        } else if (id == BOTAO_HOLOGRAMA_FRENTE) {
            this.blockEntity.definirLadoHolograma(CofreAstraBlockEntity.HOLOGRAMA_FRENTE);
            return true;
        } else if (id == BOTAO_HOLOGRAMA_DESLIGADO) {
            this.blockEntity.definirLadoHolograma(CofreAstraBlockEntity.HOLOGRAMA_DESLIGADO);
            return true;
        } else if (id == BOTAO_HOLOGRAMA_PARA_MIM) {
            // Uses the clicking player's position, so the face depends on where that player
            // stands.
            this.blockEntity.definirLadoHolograma(faceViradaPara(player).get3DDataValue());
            return true;
        }
        return super.clickMenuButton(player, id);
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block is gone or the player is out of reach.
        return AbstractContainerMenu.stillValid(ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()), player, ModBlocks.COFRE_ASTRA.get());
    }

    // Limite real do slot: no armazenamento principal vem do handler, nos outros do proprio slot
    private int limiteDoSlot(int i, Slot slot, ItemStack stack) {
        // Assumes the menu index equals the handler index for storage slots.
        if (i < 72) return blockEntity.inventarioPrincipal.getSlotLimit(i);
        return slot.getMaxStackSize(stack);
    }

    /**
     * Same two passes as the vanilla version: first merge into matching stacks, then fill empty
     * slots. pEndIndex is exclusive. Storage slots go through insertItem so the handler's own
     * limit decides, and whatever isn't accepted stays in pStack.
     */
    @Override
    protected boolean moveItemStackTo(ItemStack pStack, int pStartIndex, int pEndIndex, boolean pReverseDirection) {
        // Copia customizada de AbstractContainerMenu#moveItemStackTo para respeitar o limite real do inventarioPrincipal
        boolean flag = false;
        int i = pStartIndex;
        if (pReverseDirection) {
            i = pEndIndex - 1;
        }

        if (pStack.isStackable()) {
            while (!pStack.isEmpty() && (pReverseDirection ? i >= pStartIndex : i < pEndIndex)) {
                Slot slot = this.slots.get(i);
                
                // Nos slots do cofre le direto do inventario real, com a contagem completa
                ItemStack stackNoSlot = (i < 72) ? this.blockEntity.inventarioPrincipal.getStackInSlot(i) : slot.getItem();

                // Free space is computed from the handler stack because the slot's getItem caps
                // the count at 64 on the server.
                if (!stackNoSlot.isEmpty() && ItemStack.isSameItemSameComponents(pStack, stackNoSlot)) {
                    int espacoLivre = limiteDoSlot(i, slot, pStack) - stackNoSlot.getCount();

                    if (espacoLivre > 0) {
                        int transferir = Math.min(pStack.getCount(), espacoLivre);
                        
                        // Transferencia segura para o Handler do NeoForge quando o slot pertencer a ele
                        if (i < 72) {
                            ItemStack injetar = stackNoSlot.copy();
                            injetar.setCount(transferir);
                            ItemStack resto = this.blockEntity.inventarioPrincipal.insertItem(i, injetar, false);
                            // Only what the handler accepted counts as moved.
                            transferir -= resto.getCount();
                        } else {
                            ItemStack junto = stackNoSlot.copy();
                            junto.grow(transferir);
                            // Non-storage slots are grown directly, by at most espacoLivre.
                            slot.set(junto);
                        }
                        
                        if (transferir > 0) {
                            pStack.shrink(transferir);
                            flag = true;
                        }
                    }
                }

                if (pReverseDirection) {
                    --i;
                } else {
                    ++i;
                }
            }
        }

        if (!pStack.isEmpty()) {
            i = pReverseDirection ? pEndIndex - 1 : pStartIndex;

            while (!pStack.isEmpty() && (pReverseDirection ? i >= pStartIndex : i < pEndIndex)) {
                Slot slot = this.slots.get(i);

                ItemStack stackNoSlot = (i < 72) ? this.blockEntity.inventarioPrincipal.getStackInSlot(i) : slot.getItem();

                // mayPlace keeps items out of the filter slots, which always refuse.
                if (stackNoSlot.isEmpty() && slot.mayPlace(pStack)) {
                    int transferir = Math.min(pStack.getCount(), limiteDoSlot(i, slot, pStack));

                    // Copia ate o limite do slot
                    ItemStack nova = pStack.copy();
                    nova.setCount(transferir);
                    
                    if (i < 72) {
                        ItemStack resto = this.blockEntity.inventarioPrincipal.insertItem(i, nova, false);
                        transferir -= resto.getCount();
                    } else {
                        slot.set(nova);
                        slot.setChanged();
                    }
                    
                    if (transferir > 0) {
                        pStack.shrink(transferir);
                        flag = true;
                    }
                }

                if (pReverseDirection) {
                    --i;
                } else {
                    ++i;
                }
            }
        }

        // True if anything moved. pStack has been shrunk by that amount.
        return flag;
    }

    @Override
    public void clicked(int slotId, int button, net.minecraft.world.inventory.ClickType clickType, Player player) {
        // Botao do meio na grade dispara o botao de organizar
        if (button == 2 && clickType == net.minecraft.world.inventory.ClickType.CLONE) {
            if (slotId >= 0 && slotId < 72 && !player.level().isClientSide) {
                blockEntity.organizarInventario();
            }
            if (slotId < 72 || (slotId >= 76 && slotId < 85)) return;
        }
        // Shift+clique = mover entre inventario do jogador e o cofre
        if (clickType == net.minecraft.world.inventory.ClickType.QUICK_MOVE && slotId >= 0 && slotId < this.slots.size()) {
            Slot slotClicado = this.slots.get(slotId);
            if (!slotClicado.hasItem()) return;
            // Slot fantasma do filtro nunca entra no shift
            if (slotClicado instanceof SlotFiltro) return;

            // Le direto do handler para ter a contagem real, que pode passar de 64
            ItemStack itemOriginal = (slotId < 72) ? this.blockEntity.inventarioPrincipal.getStackInSlot(slotId) : slotClicado.getItem();
            if (itemOriginal.isEmpty()) return;

            if (slotId < 72) {
                // Slots do cofre -> inventario do jogador. Botao direito puxa meia pilha,
                // senao uma pilha cheia.
                int limiteBase = itemOriginal.getMaxStackSize();
                // Example: a max stack of 64 gives 32 on right click, and a max of 1 still gives
                // 1.
                int maxPuxar = (button == 1) ? Math.max(1, limiteBase / 2) : limiteBase;
                maxPuxar = Math.min(maxPuxar, itemOriginal.getCount());
                ItemStack fatia = itemOriginal.copy();
                fatia.setCount(maxPuxar);
                // 85 to 121 covers the player inventory and hotbar, filled from the hotbar end.
                // Only the amount that actually moved is extracted from the handler.
                if (this.moveItemStackTo(fatia, 85, 121, true)) {
                    int moveu = maxPuxar - fatia.getCount();
                    this.blockEntity.inventarioPrincipal.extractItem(slotId, moveu, false);
                }
                return;
            } else if (slotId >= 85) {
                // Inventario do jogador -> slots configurados do cofre (melhorias antes do armazenamento)
                ItemStack copia = itemOriginal.copy();
                boolean moveu = false;
                // Upgrade items try slots 72-75 first and fall back to storage if none took them.
                if (CofreAstraBlockEntity.slotDaMelhoria(copia) >= 0) {
                    moveu = this.moveItemStackTo(copia, 72, 76, false);
                }
                if (!moveu) {
                    moveu = this.moveItemStackTo(copia, 0, this.blockEntity.getSlotsAtivos(), false);
                }
                if (moveu) {
                    // itemOriginal is the player's own slot stack, so setting its count removes
                    // the moved items.
                    itemOriginal.setCount(copia.getCount());
                    if (itemOriginal.isEmpty()) {
                        slotClicado.set(ItemStack.EMPTY);
                    }
                    slotClicado.setChanged();
                }
                return;
            }
        }

        // Clique no slot de Melhoria com outro item no cursor: so troca se o cofre
        // ainda comportar o conteudo com as novas melhorias
        if (clickType == net.minecraft.world.inventory.ClickType.PICKUP && slotId >= 72 && slotId < 76) {
            // Only a different, valid item on the cursor over a filled upgrade slot is handled
            // here. Every other case goes on to vanilla handling.
            int idx = slotId - 72;
            ItemStack noCursor = this.getCarried();
            ItemStack noSlot = this.blockEntity.inventarioMelhorias.getStackInSlot(idx);
            if (!noCursor.isEmpty() && !noSlot.isEmpty()
                    && !ItemStack.isSameItemSameComponents(noCursor, noSlot)
                    && this.blockEntity.inventarioMelhorias.isItemValid(idx, noCursor)) {
                // Server only. The client leaves the slot as is and waits for sync.
                if (!player.level().isClientSide) {
                    // Nao troca se o cursor tiver mais do que o slot aceita
                    int limite = this.blockEntity.inventarioMelhorias.getSlotLimit(idx);
                    if (noCursor.getCount() > limite) {
                        player.displayClientMessage(Component.translatable(
                                "selrivio.cofre_astra.so_cabem_s_neste_slot", limite, limite), true);
                        return;
                    }
                    // Tests the upgrade list with the cursor item in place before changing
                    // anything.
                    java.util.List<ItemStack> futuras = this.blockEntity.copiarMelhorias();
                    futuras.set(idx, noCursor.copy());
                    if (this.blockEntity.melhoriasSuportamConteudo(futuras)) {
                        ItemStack antiga = noSlot.copy();
                        this.blockEntity.inventarioMelhorias.setStackInSlot(idx, noCursor.copy());
                        this.setCarried(antiga);
                    } else {
                        player.displayClientMessage(Component.translatable(
                                "selrivio.cofre_astra.o_cofre_tem_itens_demais"), true);
                    }
                }
                return;
            }
        }

        // Lida manualmente com o slot Filtro (fantasma)
        if (slotId >= 0 && slotId < this.slots.size() && this.slots.get(slotId) instanceof SlotFiltro) {
            // The filter keeps a one-item copy and the cursor keeps its whole stack. An empty
            // cursor clears the slot.
            ItemStack itemNaMao = this.getCarried();
            if (itemNaMao.isEmpty()) {
                this.slots.get(slotId).set(ItemStack.EMPTY); // Limpa o filtro
            } else {
                ItemStack fantasma = itemNaMao.copy();
                fantasma.setCount(1);
                this.slots.get(slotId).set(fantasma); // Seta uma copia de 1 item
            }
            return;
        }

        // Clique esquerdo/direito em um dos 72 slots da grade
        if (clickType == net.minecraft.world.inventory.ClickType.PICKUP && slotId >= 0 && slotId < 72) {
            // Applied only on the server. The client returns without predicting and waits for
            // sync.
            if (!player.level().isClientSide) {
                ItemStack noCursor = this.getCarried();
                ItemStack noSlot = this.blockEntity.inventarioPrincipal.getStackInSlot(slotId);
                
                if (noCursor.isEmpty() && !noSlot.isEmpty()) {
                    // Cursor vazio: Pega o item do slot fisico, no maximo uma pilha
                    int maxPegar = Math.min(noSlot.getMaxStackSize(), noSlot.getCount());
                    // leftMouseButton = 0, tudo; rightMouseButton = 1, metade no cursor
                    int pegar = (button == 0) ? maxPegar : Math.max(1, maxPegar / 2);
                    // Example: with 200 in the slot and a max of 64, left click takes 64 and right
                    // click 32. A single item gives 1 either way.
                    ItemStack extraido = this.blockEntity.inventarioPrincipal.extractItem(slotId, pegar, false);
                    this.setCarried(extraido);
                } else if (!noCursor.isEmpty() && noSlot.isEmpty()) {
                    // Slot fisico vazio: Põe do cursor pro inventario usando insert seguro do NeoForge
                    // Esquerdo, tudo; direito, um unico
                    int pousar = (button == 0) ? noCursor.getCount() : 1;
                    ItemStack copia = noCursor.copy();
                    copia.setCount(pousar);
                    
                    ItemStack resto = this.blockEntity.inventarioPrincipal.insertItem(slotId, copia, false);
                    // Whatever the handler refuses stays on the cursor.
                    int moveu = pousar - resto.getCount();
                    
                    noCursor.shrink(moveu);
                    if (noCursor.isEmpty()) this.setCarried(ItemStack.EMPTY);
                    else this.setCarried(noCursor);
                } else if (!noCursor.isEmpty() && !noSlot.isEmpty()) {
                    // Ambos tem item
                    if (ItemStack.isSameItemSameComponents(noCursor, noSlot)) {
                        // Mesmo item, mescla no slot fisico do inventario usando insert do NeoForge
                        // Mesma regra, direito poe um so, parecido com a vanilla
                        int pousar = (button == 0) ? noCursor.getCount() : 1;
                        ItemStack copia = noCursor.copy();
                        copia.setCount(pousar);
                        
                        ItemStack resto = this.blockEntity.inventarioPrincipal.insertItem(slotId, copia, false);
                        int moveu = pousar - resto.getCount();
                        
                        noCursor.shrink(moveu);
                        if (noCursor.isEmpty()) this.setCarried(ItemStack.EMPTY);
                        else this.setCarried(noCursor);
                    } else {
                        // Itens diferentes, troca os items entre cursor e slot
                        if (noSlot.getCount() <= noSlot.getMaxStackSize()) {
                            // Swaps only when the whole slot fits on the cursor as one stack. If
                            // the cursor stack isn't fully accepted, the inserted part is taken
                            // back out and the old stack put back.
                            ItemStack extraido = this.blockEntity.inventarioPrincipal.extractItem(slotId, noSlot.getCount(), false);
                            
                            ItemStack resto = this.blockEntity.inventarioPrincipal.insertItem(slotId, noCursor, false);
                            if (resto.isEmpty()) {
                                this.setCarried(extraido);
                            } else {
                                // Desfaz a troca se o cursor nao coube inteiro
                                this.blockEntity.inventarioPrincipal.extractItem(slotId, noCursor.getCount() - resto.getCount(), false);
                                this.blockEntity.inventarioPrincipal.insertItem(slotId, extraido, false);
                            }
                        }
                    }
                }
            }
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    // Shift+clique: slots do cofre vao para o inventario do jogador, e o inventario do jogador
    // vai para os slots ativos do armazenamento
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY ends the vanilla quick-move loop. A non-empty result lets it call this
        // again while the slot still holds the same item.
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            // Lê a pilha direto do handler para ter a contagem real, acima de 64
            ItemStack stackNoSlot = (index < 72) ? this.blockEntity.inventarioPrincipal.getStackInSlot(index) : slot.getItem();

            // Slots do filtro nao participam do shift
            if (index >= 76 && index <= 84) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }

            // Captura a contagem maxima que podemos puxar
            int maxPuxar = Math.min(stackNoSlot.getCount(), stackNoSlot.getMaxStackSize());

            // At most one max stack moves per call, even from a storage slot holding more.
            if (index < 76) {
                // Slot do cofre (principais [0-71] ou melhorias[72-75]) -> Inventario (Hotbar/Mochila 85-120).
                net.minecraft.world.item.ItemStack tirado = net.minecraft.world.item.ItemStack.EMPTY;
                if (index < 72) {
                    tirado = this.blockEntity.inventarioPrincipal.extractItem(index, maxPuxar, false);
                } else {
                    // Tenta quantidades cada vez menores ate a melhoria deixar sair
                    for (int n = maxPuxar; n >= 1 && tirado.isEmpty(); n--) {
                        // Example: with 4 in the slot it tries 4, 3, 2, then 1, and keeps the
                        // first amount the upgrade handler lets out.
                        tirado = this.blockEntity.inventarioMelhorias.extractItem(index - 72, n, false);
                    }
                }
                if (tirado.isEmpty()) {
                    // The message is shown only on the server and only for upgrade slots.
                    if (index >= 72 && !player.level().isClientSide) {
                        player.displayClientMessage(Component.translatable("selrivio.cofre_astra.o_cofre_tem_itens_demais"), true);
                    }
                    return ItemStack.EMPTY;
                }

                net.minecraft.world.item.ItemStack original = tirado.copy();
                this.moveItemStackTo(tirado, 85, 121, true);

                if (!tirado.isEmpty()) {
                    // Whatever didn't fit goes back into the same slot.
                    devolverAoSlot(index, tirado);
                }

                if (tirado.getCount() == original.getCount()) {
                    return ItemStack.EMPTY;
                }
                slot.onTake(player, original);
                return original;
            } else {
                // Inventário (Hotbar/Mochila) -> slots de armazenamento do Cofre Astra.
                ItemStack stackTemporaria = stackNoSlot.copy();
                stackTemporaria.setCount(maxPuxar);
                ItemStack stackOriginal = stackTemporaria.copy();

                // Repassa so para os slots ativos do armazenamento (sem contar Melhorias)
                if (!this.moveItemStackTo(stackTemporaria, 0, this.blockEntity.getSlotsAtivos(), false)) {
                    return ItemStack.EMPTY;
                }

                // Only the amount that moved is taken from the player's stack.
                int itensMovidos = maxPuxar - stackTemporaria.getCount();
                if (itensMovidos == 0) return ItemStack.EMPTY;

                stackNoSlot.shrink(itensMovidos);
                if (stackNoSlot.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                } else {
                    slot.setChanged();
                }

                slot.onTake(player, stackTemporaria);
                return stackOriginal;
            }
        }

        return itemstack;
    }



    /**
     * setStackInSlot skips insertItem's limit and validity checks, so a stack that was extracted
     * can always be restored in full.
     */
    private void devolverAoSlot(int index, ItemStack resto) {
        net.neoforged.neoforge.items.ItemStackHandler h =
                index < 72 ? this.blockEntity.inventarioPrincipal : this.blockEntity.inventarioMelhorias;
        int slot = index < 72 ? index : index - 72;
        ItemStack atual = h.getStackInSlot(slot);
        if (atual.isEmpty()) {
            h.setStackInSlot(slot, resto.copy());
        } else {
            ItemStack junto = atual.copy();
            junto.grow(resto.getCount()); // junta direto, sem passar pelo limite do insert
            h.setStackInSlot(slot, junto);
        }
    }

    // Slot do armazenamento principal; o backend guarda pilhas acima de 64.
    public static class SlotSemLimite extends net.neoforged.neoforge.items.SlotItemHandler {
        private final com.selrivio.CofreAstraBlockEntity blockEntity;
        public SlotSemLimite(com.selrivio.CofreAstraBlockEntity be, net.neoforged.neoforge.items.IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
            this.blockEntity = be;
        }

        @Override
        public ItemStack getItem() {
            ItemStack realStack = super.getItem();
            // No servidor devolve uma copia limitada a 64; no cliente devolve a pilha real
            if (this.blockEntity.getLevel() != null && !this.blockEntity.getLevel().isClientSide) {
                if (realStack.getCount() > 64) {
                    ItemStack copia = realStack.copy();
                    copia.setCount(64);
                    return copia;
                }
            }
            return realStack;
        }
    }

    // Slot customizado de Filtro (fantasma)
    public static class SlotFiltro extends net.neoforged.neoforge.items.SlotItemHandler {
        public SlotFiltro(net.neoforged.neoforge.items.IItemHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }

        /**
         * Vanilla placing, dragging and taking never touch this slot. clicked sets the ghost item
         * directly with set().
         */
        @Override
        public boolean mayPlace(@org.jetbrains.annotations.NotNull ItemStack stack) {
            return false; // Usamos o clique customizado no Menu para fantasma
        }

        @Override
        public boolean mayPickup(net.minecraft.world.entity.player.Player playerIn) {
            return false;
        }
    }
}
