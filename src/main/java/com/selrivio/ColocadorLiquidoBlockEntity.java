/*
 * Holds up to 8000 mB of fluid, filled from buckets, and pours whole buckets as fluid blocks in
 * front of the block. The server-only `tick` runs two jobs on a shared counter. Every 5 ticks it
 * moves one full bucket from slot 0 into the tank and puts an empty bucket in slot 1. When the
 * counter reaches 20, it resets the counter and, if 1000 mB are stored and the front block is air,
 * places the fluid's source block there. The tank and the inventory are saved under separate keys
 * and restored from them.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public class ColocadorLiquidoBlockEntity extends BlockEntity {

    /**
     * The capacity is 8000 mB, which is eight buckets. Every content change marks the block entity
     * dirty so the tank gets saved.
     */
    public final FluidTank tanqueLiquido = new FluidTank(8000) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    
    public final ItemStackHandler inventario = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
        
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only slot 0 accepts items, and only a `BucketItem`; slot 1 is filled by `tick`
            // itself.
            return slot == 0 && stack.getItem() instanceof BucketItem;
        }
    };

    /**
     * One counter drives both jobs: it counts up every tick and is reset to 0 when it reaches 20.
     */
    private int tickCounter = 0;

    public ColocadorLiquidoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLOCADOR_LIQUIDO_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ColocadorLiquidoBlockEntity entity) {
        if (level.isClientSide()) return;

        entity.tickCounter++;

        // Tarefa 1: Recarregar (executa uma vez a cada 5 ticks)
        if (entity.tickCounter % 5 == 0) {
            ItemStack slotEntrada = entity.inventario.getStackInSlot(0);
            ItemStack slotSaida = entity.inventario.getStackInSlot(1);

            // The empty bucket is also a `BucketItem`, so it is excluded here to avoid a pointless
            // lookup.
            if (slotEntrada.getItem() instanceof BucketItem bucketItem && bucketItem != Items.BUCKET) {
                Fluid fluid = FluidUtil.getFluidContained(slotEntrada).map(FluidStack::getFluid).orElse(Fluids.EMPTY);
                if (fluid != Fluids.EMPTY) {
                    FluidStack fluidStack = new FluidStack(fluid, 1000);
                    
                    // A bucket is loaded only if all 1000 mB fit. For example, with 7500 mB stored
                    // only 500 mB would fit, so the bucket stays in slot 0.
                    if (entity.tanqueLiquido.fill(fluidStack, IFluidHandler.FluidAction.SIMULATE) == 1000) {
                        // The empty bucket needs a place: slot 1 must be empty or hold fewer than
                        // 16 buckets.
                        if (slotSaida.isEmpty() || (slotSaida.is(Items.BUCKET) && slotSaida.getCount() < 16)) {
                            entity.tanqueLiquido.fill(fluidStack, IFluidHandler.FluidAction.EXECUTE);
                            slotEntrada.shrink(1);
                            if (slotSaida.isEmpty()) {
                                entity.inventario.setStackInSlot(1, new ItemStack(Items.BUCKET));
                            } else {
                                slotSaida.grow(1);
                            }
                            entity.setChanged();
                        }
                    }
                }
            }
        }

        // Tarefa 2: Despejar (executa uma vez a cada 20 ticks)
        if (entity.tickCounter >= 20) {
            entity.tickCounter = 0;
            if (entity.tanqueLiquido.getFluidAmount() >= 1000) {
                Direction facing = state.getValue(ColocadorLiquidoBlock.FACING);
                BlockPos frentePos = pos.relative(facing);
                
                // Apenas coloca o fluido se a frente for ar.
                if (level.getBlockState(frentePos).isAir()) {
                    Fluid fluidNoTanque = entity.tanqueLiquido.getFluid().getFluid();
                    // Only a `FlowingFluid` has a block state to place; any other fluid stays in
                    // the tank.
                    if (fluidNoTanque instanceof FlowingFluid) {
                        BlockState fluidBlockState = ((FlowingFluid) fluidNoTanque).defaultFluidState().createLegacyBlock();
                        level.setBlockAndUpdate(frentePos, fluidBlockState);
                        // The tank is drained only after the block has been placed, so a failed
                        // condition costs no fluid.
                        entity.tanqueLiquido.drain(1000, IFluidHandler.FluidAction.EXECUTE);
                        entity.setChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("tanqueLiquido", tanqueLiquido.writeToNBT(registries, new CompoundTag()));
        tag.put("inventario", inventario.serializeNBT(registries));
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // This reads the same keys that `saveAdditional` writes.
        tanqueLiquido.readFromNBT(registries, tag.getCompound("tanqueLiquido"));
        inventario.deserializeNBT(registries, tag.getCompound("inventario"));
    }
}
