// Stand-in for the host's net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent (NeoForge is not available here): stores providers into the BlockCapability tables.
package net.neoforged.neoforge.capabilities;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** Starts from NeoForge's own providers: item handlers over the vanilla container block entities (furnaces by side). */
    public RegisterCapabilitiesEvent() {
        // Every provider table is cleared each time this event is constructed, so building a
        // second event throws away all providers registered through the first.
        BlockCapability.clearAll();
        for (BlockEntityType<? extends BaseContainerBlockEntity> t : List.of(BlockEntityType.CHEST, BlockEntityType.BARREL, BlockEntityType.HOPPER, BlockEntityType.SHULKER_BOX))
            registerBlockEntity(Capabilities.ItemHandler.BLOCK, t, (be, side) -> new InvWrapper(be));
        for (BlockEntityType<AbstractFurnaceBlockEntity> t : List.of(BlockEntityType.FURNACE, BlockEntityType.BLAST_FURNACE, BlockEntityType.SMOKER))
            registerBlockEntity(Capabilities.ItemHandler.BLOCK, t, (be, side) -> side == null ? new InvWrapper(be)
                    : new RangedWrapper(new InvWrapper(be), side == Direction.UP ? 0 : side == Direction.DOWN ? 2 : 1, side == Direction.UP ? 1 : side == Direction.DOWN ? 3 : 2));
    }
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.byBeType.computeIfAbsent(blockEntityType, k -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block b : blocks) capability.byBlock.computeIfAbsent(b, k -> new ArrayList<>()).add(provider);
    }
    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) { return capability.byBlock.containsKey(block); } }
