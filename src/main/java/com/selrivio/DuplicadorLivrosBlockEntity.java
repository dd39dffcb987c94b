package com.selrivio;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Duplicador de livros encantados: guarda um livro encantado no seu unico slot e armazena
 * FOGUX/AGUIX. No cliente anima um livro que abre e vira para o jogador mais proximo.
 */
public class DuplicadorLivrosBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    @Override public int foguxVisual() { return foguxArmazenado; }
    @Override public int aguixVisual() { return aguixArmazenado; }

    // --- energia armazenada ---
    public int foguxArmazenado = 0;
    public int aguixArmazenado = 0;
    public final int MAX_ENERGIA = 16000;

    public final ItemStackHandler inventario = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Only the server pushes the update; flag 2 sends it to clients so the animation sees
            // the book.
            if (level != null && !level.isClientSide)
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only enchanted books are accepted, so tickCliente and the screen can rely on slot 0
            // holding one or being empty.
            return stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
        }
    };

    public static final int CUSTO_MAXIMO = 150;
    public static final int CUSTO_ENERGIA = 1000;

    public int ticksLivro;
    public float abertura, aberturaAntes;
    public float pagina, paginaAntes;
    public float viragem, viragemAntes;
    public float viragemAlvo;
    public float voltaPagina;

    public DuplicadorLivrosBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DUPLICADOR_LIVROS_BE.get(), pos, state);
    }

    /** Pontos de XP pra subir do nivel 0 ate 'nivel' (formula vanilla por faixa de nivel). */
    public static int pontosAteNivel(int nivel) {
        // Piecewise XP-to-level curve; the int cast truncates, so level 30 gives 4.5*900 -
        // 162.5*30 + 2220 = 1395 points.
        if (nivel >= 30) return (int) (4.5 * nivel * nivel - 162.5 * nivel + 2220);
        // Middle band from level 15 up; level 20 gives 2.5*400 - 40.5*20 + 360 = 550 points.
        if (nivel >= 15) return (int) (2.5 * nivel * nivel - 40.5 * nivel + 360);
        // Low band is exact integer math; level 10 gives 100 + 60 = 160 points.
        return nivel * nivel + 6 * nivel;
    }

    /**
     * Niveis de XP pra copiar o livro: cada encantamento (maldicoes ignoradas) soma nivel * 4 vezes
     * um peso de raridade tirado do custo de bigorna, mais 20 se for de tesouro. O total fica entre
     * 1 e CUSTO_MAXIMO; livro sem encantamentos custa 0.
     */
    public static int custoNiveis(ItemStack livro) {
        ItemEnchantments encantamentos = EnchantmentHelper.getEnchantmentsForCrafting(livro);
        if (encantamentos.isEmpty()) return 0;
        double total = 0.0;
        for (Object2IntMap.Entry<Holder<Enchantment>> entrada : encantamentos.entrySet()) {
            Holder<Enchantment> enc = entrada.getKey();
            if (enc.is(EnchantmentTags.CURSE)) continue;
            int cost = enc.value().getAnvilCost();
            // Anvil cost buckets map to a weight: 1 to 1.0, 2 to 1.5, 3 or 4 to 2.0, anything
            // higher to 3.0.
            double raridade = cost <= 1 ? 1.0 : (cost <= 2 ? 1.5 : (cost <= 4 ? 2.0 : 3.0));
            // Example: a level 3 enchantment with anvil cost 4 adds 3 * 4 * 2.0 = 24.
            total += entrada.getIntValue() * 4 * raridade;
            // The treasure bonus is added on top of the level-based amount, once per enchantment.
            if (enc.is(EnchantmentTags.TREASURE)) total += 20;
        }
        // A book with only curses still costs 1, because the floor of 1 applies whenever the map
        // is non-empty.
        return (int) Math.max(1, Math.min(CUSTO_MAXIMO, Math.ceil(total)));
    }

    // ---------------- NBT ----------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Keys "fogux", "aguix" and "inventario" must match loadAdditional or saved energy and the
        // book are lost.
        tag.putInt("fogux", foguxArmazenado); tag.putInt("aguix", aguixArmazenado);
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        foguxArmazenado = tag.getInt("fogux"); aguixArmazenado = tag.getInt("aguix");
        // A missing "inventario" tag yields an empty compound, so an old save loads with the slot
        // empty.
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }

    // ---------------- livro abre sozinho (so visual, lado cliente) ----------------

    public static void tickCliente(Level level, BlockPos pos, BlockState state, DuplicadorLivrosBlockEntity be) {
        // Previous values are captured before any update so the renderer can interpolate between
        // ticks.
        be.aberturaAntes = be.abertura; be.viragemAntes = be.viragem; be.paginaAntes = be.pagina;
        boolean temLivro = be.inventario.getStackInSlot(0).is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
        boolean comEnergia = state.hasProperty(EnergiaVisual.ENERGIA)
                && state.getValue(EnergiaVisual.ENERGIA) != EnergiaVisual.Energia.NENHUMA;
        // mira o jogador mais proximo, tomando o centro do bloco como referencia
        Player p = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4.5, false);
        if (p != null) {
            double dx = p.getX() - (pos.getX() + 0.5);
            double dz = p.getZ() - (pos.getZ() + 0.5);
            // atan2 takes z first, so the angle is measured in the XZ plane from the block centre
            // toward the player.
            be.viragemAlvo = (float) Mth.atan2(dz, dx);
        } else {
            // sem jogador por perto: deixa o livro girar devagar sozinho
            be.viragemAlvo += 0.01f;
        }
        // abre com livro no slot, fecha sem; com energia, vira paginas de vez em quando
        be.abertura = Mth.clamp(be.abertura + (temLivro ? 0.1f : -0.1f), 0f, 1f);
        // About one tick in 40, with book and power, the page target jumps.
        if (temLivro && comEnergia && level.random.nextInt(40) == 0) {
            float antes = be.voltaPagina;
            // Repeats until the target changes, since two equal random draws would cancel to zero.
            do {
                be.voltaPagina += level.random.nextInt(4) - level.random.nextInt(4);
            } while (antes == be.voltaPagina);
        }
        // Page movement is capped at 0.2 per tick, so large jumps animate over several ticks.
        float delta = Mth.clamp((be.voltaPagina - be.pagina) * 0.4f, -0.2f, 0.2f);
        be.pagina += delta;
        // normaliza viragem atual e alvo pra dentro de [-PI, PI) e interpola pelo lado mais curto
        while (be.viragem >= Math.PI) be.viragem -= (float) (Math.PI * 2);
        while (be.viragem < -Math.PI) be.viragem += (float) (Math.PI * 2);
        while (be.viragemAlvo >= Math.PI) be.viragemAlvo -= (float) (Math.PI * 2);
        while (be.viragemAlvo < -Math.PI) be.viragemAlvo += (float) (Math.PI * 2);
        // Both angles are already in [-PI, PI), but their difference can reach almost 2PI, so it
        // is wrapped again to turn the short way.
        float diferenca = be.viragemAlvo - be.viragem;
        while (diferenca >= Math.PI) diferenca -= (float) (Math.PI * 2);
        while (diferenca < -Math.PI) diferenca += (float) (Math.PI * 2);
        // Moves 40% of the remaining angle each tick, an eased approach that never overshoots.
        be.viragem += diferenca * 0.4f;
        be.ticksLivro++;
    }

    // ---------------- sync servidor <-> cliente ----------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.duplicador_livros.super_bigorna_livros");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new DuplicadorLivrosMenu(id, playerInv, this);
    }
}
