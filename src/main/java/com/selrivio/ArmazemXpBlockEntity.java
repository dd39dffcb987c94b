/*
 * Block entity holding the XP storage's stored experience points and aguix energy. The two
 * counters are public fields that the block, the fluid handler and the menu change directly. They
 * reach the menu through a two-slot ContainerData and are written to and read from NBT. It also
 * converts a player's level and progress into a point total and back, which the block uses for
 * deposits.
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
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ArmazemXpBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {
    @Override
    public int foguxVisual() { return 0; }
    @Override
    public int aguixVisual() { return this.aguixArmazenado; }

    public int xpArmazenado;
    public int aguixArmazenado;
    /**
     * Cap for stored points; block deposits and fluid fills are clamped to MAX_XP - xpArmazenado.
     */
    public final int MAX_XP = 2000000000;
    /**
     * Used by the screen as the maximum of the aguix bar and its tooltip.
     */
    public final int MAX_AGUIX = 16000;

    public ArmazemXpBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.ARMAZEM_XP_BE.get(), pos, state);

        this.xpArmazenado = 0;
        this.aguixArmazenado = 0;
    }

    /**
     * Index 0 is stored XP and index 1 is aguix; the menu syncs these slots to the client, where
     * the screen reads them through menu.data. Other indexes read as 0 and are ignored on set.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            switch (index) {
                case 0 -> { return ArmazemXpBlockEntity.this.xpArmazenado; }
                case 1 -> { return ArmazemXpBlockEntity.this.aguixArmazenado; }
                default -> { return 0; }
            }
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> { ArmazemXpBlockEntity.this.xpArmazenado = value; }
                case 1 -> { ArmazemXpBlockEntity.this.aguixArmazenado = value; }
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    /**
     * Uses the piecewise total-XP formula for whole levels, then adds the partial bar. E.g. level
     * 10 gives 100 + 60 = 160, level 20 gives 1000 - 810 + 360 = 550, and level 30 gives 4050 -
     * 4875 + 2220 = 1395.
     */
    public static int getTotalXp(Player player) {
        int level = player.experienceLevel;
        int total = level >= 30 ? (int)(4.5 * level * level - 162.5 * level + 2220) :
                level >= 15 ? (int)(2.5 * level * level - 40.5 * level + 360) :
                        level * level + 6 * level;

        // experienceProgress is the 0 to 1 fraction of the current level, so half of a 20-point
        // level adds 10.
        return total + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    /**
     * Zeroes level, progress and total first, then lets giveExperiencePoints rebuild level and
     * progress from xp.
     */
    public static void setTotalXp(Player player, int xp) {
        player.experienceProgress = 0;
        player.experienceLevel = 0;
        player.totalExperience = 0;
        player.giveExperiencePoints(xp);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Aguix is stored under the key "aguix"; loadAdditional must read the same keys, and a
        // missing key loads as 0.
        tag.putInt("xpArmazenado", this.xpArmazenado);
        tag.putInt("aguix", this.aguixArmazenado);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.xpArmazenado = tag.getInt("xpArmazenado");
        this.aguixArmazenado = tag.getInt("aguix");
    }


    @Override
    public Component getDisplayName() {
        return Component.translatable("selrivio.armazem_xp.armazem_de_xp");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // Passing this and the shared data lets the menu read the live counters.
        return new ArmazemXpMenu(id, playerInv, this, this.data);
    }
}
