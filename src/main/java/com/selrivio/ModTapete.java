/*
 * Registers the astral carpet block, its rare block item and its block entity type, all under the
 * id tapete_astral. The item and block entity suppliers call TAPETE.get(), so they must only run
 * after the block itself is registered.
 */
package com.selrivio;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Registro do bloco, do item e da block entity do tapete astral. */
public final class ModTapete {
    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModTapete() {}

    /**
     * Every state gives light level 6. noOcclusion keeps neighbouring faces from being culled
     * against this block.
     */
    public static final DeferredHolder<Block, Block> TAPETE = ModBlocks.BLOCKS.register("tapete_astral",
            () -> new TapeteAstralBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .sound(SoundType.WOOL)
                    .strength(1.5F, 6.0F)
                    .noOcclusion()
                    .forceSolidOn()
                    .lightLevel(s -> 6)));

    static {
        // Item do tapete, raro.
        ModItems.ITEMS.register("tapete_astral",
                () -> new BlockItem(TAPETE.get(), new Item.Properties().rarity(Rarity.RARE)));
    }

    /**
     * The type accepts only the TAPETE block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TapeteAstralBlockEntity>> TAPETE_BE =
            ModBlockEntities.BLOCK_ENTITIES.register("tapete_astral",
                    () -> BlockEntityType.Builder.of(TapeteAstralBlockEntity::new, TAPETE.get()).build(null));

    /**
     * The bus goes unused; calling this method initializes the class, which runs the registrations
     * above.
     */
    public static void registrar(IEventBus bus) {
    }
}
