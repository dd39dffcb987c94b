/*
 * Runs a damage cage block that finds a rectangle of four cage blocks around itself, then strikes
 * living entities inside it with the swords in its four slots, paid for with stored fogux and
 * aguix. The server ticks every 100 ticks to rescan for the rectangle. Every 20 ticks, if at least
 * one sword is loaded and both energies are at least 10, a fake player swings each sword in slot
 * order at every matching target, wearing the swords and spending 10 of each energy per cycle that
 * lands a hit. The resulting box reaches clients through the update tag, where it only drives
 * flame particles.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrisaoDanoBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    public int aguixArmazenado = 0;
    public int foguxArmazenado = 0;
    /**
     * Used only by the target filter in tick; players are excluded in every mode.
     */
    public int modoAtaque = 0; // 0 = Monstros, 1 = Animais/NPCs, outro = Tudo

    /**
     * Not saved, so after a load the 100- and 20-tick phases restart from zero.
     */
    private int tickCounter = 0;
    /**
     * Null until a rectangle is found. The server computes it; the client gets it only from
     * handleUpdateTag. It is not persisted, so after a load the server has no box until the first
     * rescan, about 100 ticks in.
     */
    @Nullable private AABB areaMorte = null;

    @Override public int foguxVisual() { return foguxArmazenado; }
    @Override public int aguixVisual() { return aguixArmazenado; }

    // --- DATA PARA O MENU SINCRONIZAR ---
    protected final ContainerData data = new ContainerData() {
        // Index order 0 aguix, 1 fogux, 2 mode must match what the screen reads through menu.data.
        @Override
        public int get(int index) {
            switch (index) {
                case 0: return PrisaoDanoBlockEntity.this.aguixArmazenado;
                case 1: return PrisaoDanoBlockEntity.this.foguxArmazenado;
                case 2: return PrisaoDanoBlockEntity.this.modoAtaque; // Sincroniza o Modo com a UI
                default: return 0;
            }
        }

        // Unknown indices are silently ignored.
        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0: PrisaoDanoBlockEntity.this.aguixArmazenado = value; break;
                case 1: PrisaoDanoBlockEntity.this.foguxArmazenado = value; break;
                case 2: PrisaoDanoBlockEntity.this.modoAtaque = value; break;
            }
        }

        @Override
        public int getCount() { return 3; } // aguix, fogux e modo
    };

    // --- 4 SLOTS DE ESPADA ---
    public final ItemStackHandler inventario = new ItemStackHandler(4) {
        // Marks the block entity dirty so sword changes, including durability written back by
        // tick, get saved.
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only swords can be inserted, so every non-empty slot in tick holds a SwordItem.
            return stack.getItem() instanceof SwordItem;
        }
    };

    public PrisaoDanoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PRISAO_DANO_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PrisaoDanoBlockEntity be) {
        if (level.isClientSide()) {
            // Client side only shows effects: about one tick in five, a flame spawns at a random
            // horizontal point in the box, up to 5 blocks above the base. It then returns before
            // any server logic.
            if (be.areaMorte != null && level.random.nextInt(5) == 0) {
                level.addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                        be.areaMorte.minX + level.random.nextDouble() * (be.areaMorte.maxX - be.areaMorte.minX),
                        pos.getY() + level.random.nextDouble() * 5,
                        be.areaMorte.minZ + level.random.nextDouble() * (be.areaMorte.maxZ - be.areaMorte.minZ),
                        0, 0.05, 0);
            }
            return;
        }

        EnergiaVisual.tick(be);
        be.tickCounter++;

        // The first rescan happens when the counter reaches 100, so a freshly placed or loaded
        // cage does nothing before then.
        if (be.tickCounter % 100 == 0) be.procurarJaula(level, pos);

        if (be.tickCounter % 20 == 0 && be.areaMorte != null) {

            boolean temAlgumaEspada = false;
            int numSlots = be.inventario.getSlots();

            // --- PRÉ-VALIDAÇÃO GLOBAL ---
            // Exige ao menos uma espada e 10 fogux e 10 aguix juntos para iniciar
            for (int i = 0; i < numSlots; i++) {
                if (!be.inventario.getStackInSlot(i).isEmpty()) temAlgumaEspada = true;
            }

            // Checking energy before searching means a cycle with too little energy costs nothing
            // and cannot drive either store below zero.
            if (!temAlgumaEspada || be.aguixArmazenado < 10 || be.foguxArmazenado < 10) {
                return;
            }

            // The predicate runs per entity. Mode 0 keeps Enemy, mode 1 keeps Animal or Npc, and
            // any other value keeps every non-player living entity.
            List<LivingEntity> alvos = level.getEntitiesOfClass(LivingEntity.class, be.areaMorte, alvoAux -> {
                if (alvoAux instanceof Player) return false;

                if (be.modoAtaque == 0) return alvoAux instanceof Enemy;
                else if (be.modoAtaque == 1) return alvoAux instanceof net.minecraft.world.entity.animal.Animal || alvoAux instanceof net.minecraft.world.entity.npc.Npc;
                else return true;
            });

            if (!alvos.isEmpty() && level instanceof ServerLevel serverLevel) {
                // A fake player supplies a player attack damage source and a holder for
                // enchantment effects, positioned at the block centre.
                net.neoforged.neoforge.common.util.FakePlayer assassino = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(serverLevel);
                assassino.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);

                boolean atacouAlguemGlobal = false;

                // --- LOOP DE SLOTS (SHOTGUN SEQUENCIAL) ---
                for (int i = 0; i < numSlots; i++) {
                    net.minecraft.world.item.ItemStack espada = be.inventario.getStackInSlot(i);
                    if (espada.isEmpty()) continue;

                    // A copy is held so attack and enchantment logic sees the sword, while
                    // durability is charged on the inventory stack below.
                    assassino.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, espada.copy());

                    // Starts at 1 and adds every ADD_VALUE attack-damage modifier the sword grants
                    // in the main hand. For example, a +5 modifier gives 6 base damage. Other
                    // operations are ignored, and the one-element array lets the lambda mutate the
                    // sum.
                    float[] somaDano = {1.0f};
                    espada.forEachModifier(net.minecraft.world.entity.EquipmentSlot.MAINHAND, (atributo, mod) -> {
                        if (atributo.value() == net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE.value()
                                && mod.operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) {
                            somaDano[0] += (float) mod.amount();
                        }
                    });
                    float danoBase = somaDano[0];

                    boolean estaEspadaBateu = false;

                    for (LivingEntity alvo : alvos) {
                        // Targets killed by an earlier sword in the same cycle are skipped.
                        if (!alvo.isAlive()) continue;

                        net.minecraft.world.damagesource.DamageSource fonte = serverLevel.damageSources().playerAttack(assassino);
                        // Enchantments adjust the base per target, so damage can differ between
                        // entities.
                        float danoTotal = EnchantmentHelper.modifyDamage(serverLevel, espada, alvo, fonte, danoBase);

                        if (alvo.hurt(fonte, danoTotal)) {
                            // ZERA O COOLDOWN do mob para a PRÓXIMA espada poder bater nele logo em seguida!
                            alvo.invulnerableTime = 0;

                            // Runs only on a successful hit, after the cooldown reset.
                            EnchantmentHelper.doPostAttackEffects(serverLevel, alvo, fonte);
                            atacouAlguemGlobal = true;
                            estaEspadaBateu = true;
                        }
                    }

                    // Each sword that hit anything loses at most one durability point per cycle,
                    // however many targets it struck. Unbreaking level n gives a 1 in n+1 chance.
                    // For example, level 3 gives nextInt(4) == 0, which is 25%.
                    if (estaEspadaBateu) {
                        net.minecraft.world.item.ItemStack espadaReal = be.inventario.getStackInSlot(i);
                        if (espadaReal.isDamageableItem()) {
                            int nivelInquebravel = com.selrivio.EncantUtil.nivel(espadaReal, net.minecraft.world.item.enchantment.Enchantments.UNBREAKING);
                            if (level.random.nextInt(nivelInquebravel + 1) == 0) {
                                espadaReal.setDamageValue(espadaReal.getDamageValue() + 1);
                                // Reaching max damage destroys the sword by shrinking it, and the
                                // break sound plays at the block.
                                if (espadaReal.getDamageValue() >= espadaReal.getMaxDamage()) {
                                    espadaReal.shrink(1);
                                    espadaReal.setDamageValue(0);
                                    level.playSound(null, pos, net.minecraft.sounds.SoundEvents.ITEM_BREAK,
                                            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                                }
                            }
                        }
                        // Writing the stack back fires onContentsChanged, so the durability change
                        // is marked for saving.
                        be.inventario.setStackInSlot(i, espadaReal);
                    }
                }

                // The cost is a flat 10 of each per cycle, regardless of how many swords or
                // targets connected.
                if (atacouAlguemGlobal) {
                    be.aguixArmazenado -= 10; // Consome 10
                    be.foguxArmazenado -= 10; // Consome 10
                    be.setChanged();
                }

                // Clears the hand so the sword copy does not stay on the fake player between
                // cycles.
                assassino.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    /**
     * Searches the same Y level within 15 blocks on X and Z for three cage blocks completing a
     * rectangle with this one as a corner. Offsets with dx or dz of zero are skipped because a
     * rectangle needs both. The first match in scan order (dx from -15 up, then dz) wins.
     */
    private void procurarJaula(Level level, BlockPos pos) {
        int maxRaio = 15;
        for (int dx = -maxRaio; dx <= maxRaio; dx++) {
            for (int dz = -maxRaio; dz <= maxRaio; dz++) {
                if (dx == 0 || dz == 0) continue;

                // Os outros 3 cantos do retângulo candidato
                BlockPos cantoOposto = pos.offset(dx, 0, dz);
                BlockPos cantoX = pos.offset(dx, 0, 0);
                BlockPos cantoZ = pos.offset(0, 0, dz);

                // Se os 3 cantos forem do nosso bloco, liga a jaula!
                if (level.getBlockState(cantoOposto).getBlock() instanceof PrisaoDanoBlock &&
                        level.getBlockState(cantoX).getBlock() instanceof PrisaoDanoBlock &&
                        level.getBlockState(cantoZ).getBlock() instanceof PrisaoDanoBlock) {

                    // The box runs between block centres. For example, with this block at (0,64,0)
                    // and the opposite corner at (4,64,3), X spans 0.5 to 4.5, Z spans 0.5 to 3.5,
                    // and Y spans 64 to 69.
                    double minX = Math.min(pos.getX(), cantoOposto.getX()) + 0.5;
                    double minZ = Math.min(pos.getZ(), cantoOposto.getZ()) + 0.5;
                    double maxX = Math.max(pos.getX(), cantoOposto.getX()) + 0.5;
                    double maxZ = Math.max(pos.getZ(), cantoOposto.getZ()) + 0.5;

                    areaMorte = new AABB(minX, pos.getY(), minZ, maxX, pos.getY() + 5.0, maxZ);

                    // Envia a nova área ao cliente
                    level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
                    return;
                }
            }
        }
        // No rectangle was found, so the cage switches off. An update is sent on every scan,
        // whether or not the box changed.
        areaMorte = null;
        // Avisa o cliente que a área sumiu!
        level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
    }

    /**
     * Only energies, mode and inventory are stored; the box and tick counter are rebuilt at
     * runtime.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        tag.putInt("aguix", aguixArmazenado);
        tag.putInt("fogux", foguxArmazenado);
        tag.putInt("modoAtaque", modoAtaque);
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        aguixArmazenado = tag.getInt("aguix");
        foguxArmazenado = tag.getInt("fogux");
        // A tag without the key leaves the mode at its current value.
        if (tag.contains("modoAtaque")) modoAtaque = tag.getInt("modoAtaque");

        CompoundTag invTag = tag.getCompound("inventario");
        // deserializeNBT resizes the handler to the stored Size, so a smaller size is raised to
        // keep all four slots.
        if (invTag.contains("Size") && invTag.getInt("Size") < 4) invTag.putInt("Size", 4);
        inventario.deserializeNBT(registries, invTag);
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void onDataPacket(net.minecraft.network.Connection net, ClientboundBlockEntityDataPacket pkt, net.minecraft.core.HolderLookup.Provider registries) {
        handleUpdateTag(pkt.getTag(), registries);
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Only the horizontal bounds are sent; handleUpdateTag rebuilds Y from the block position
        // with the same 5-block height.
        CompoundTag tag = super.getUpdateTag(registries);
        if (areaMorte != null) {
            tag.putBoolean("jaulaAtiva", true);
            tag.putDouble("minX", areaMorte.minX);
            tag.putDouble("minZ", areaMorte.minZ);
            tag.putDouble("maxX", areaMorte.maxX);
            tag.putDouble("maxZ", areaMorte.maxZ);
        } else {
            tag.putBoolean("jaulaAtiva", false);
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        if (tag.getBoolean("jaulaAtiva")) {
            areaMorte = new AABB(tag.getDouble("minX"), this.worldPosition.getY(), tag.getDouble("minZ"),
                    tag.getDouble("maxX"), this.worldPosition.getY() + 5.0, tag.getDouble("maxZ"));
        } else {
            areaMorte = null;
        }
    }

    @Override public Component getDisplayName() { return Component.translatable("selrivio.prisao_dano.prisao_de_dano_termal"); }

    @Nullable @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // Passes the shared ContainerData so the menu syncs both energies and the mode to the
        // client.
        return new PrisaoDanoMenu(id, playerInv, this, this.data);
    }
}
