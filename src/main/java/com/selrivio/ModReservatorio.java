/*
 * Registers the Astra reservoir and the liquid XP fluid. The fluid type and both fluid states go
 * into two deferred registers owned here, which registrar attaches to the bus. The reservoir
 * block, its item, its block entity, the liquid block, the bucket and the stored-fluids item
 * component go into other classes' shared registers when this class initializes. The source fluid,
 * flowing fluid, block and bucket refer to each other through holders, tied together by one lazily
 * built Properties object. MB_POR_PONTO_XP fixes the rate at 20 mB per point, so a 1000 mB bucket
 * equals 50 points.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Reservatório Astra e o fluido de XP líquido.
 * O bloco tem luz dinâmica lida da propriedade LUZ do estado.
 */
public final class ModReservatorio {

    private ModReservatorio() {}

    /**
     * Both registers use the selrivio namespace, so the entries here become selrivio:xp_liquido
     * and selrivio:xp_liquido_corrente.
     */
    public static final DeferredRegister<FluidType> TIPOS_FLUIDO =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "selrivio");
    public static final DeferredRegister<Fluid> FLUIDOS =
            DeferredRegister.create(Registries.FLUID, "selrivio");

    // =========================================================================
    //  Bloco Reservatório Astra
    // =========================================================================

    public static final DeferredHolder<Block, Block> RESERVATORIO_ASTRA = ModBlocks.BLOCKS.register(
            "reservatorio_astra",
            () -> new ReservatorioAstraBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).sound(SoundType.COPPER)
                    .strength(3.0F).noOcclusion()
                    .isViewBlocking((state, level, pos) -> false)
                    .lightLevel(state -> state.getValue(ReservatorioAstraBlock.LUZ))
            ));

    /**
     * This is a plain block item with default properties. Its block supplier resolves only at item
     * registration.
     */
    public static final DeferredHolder<Item, Item> RESERVATORIO_ASTRA_ITEM = ModItems.ITEMS.register(
            "reservatorio_astra",
            () -> new BlockItem(RESERVATORIO_ASTRA.get(), new Item.Properties())
    );

    /**
     * This block entity type is valid only on the RESERVATORIO_ASTRA block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReservatorioAstraBlockEntity>> RESERVATORIO_ASTRA_BE =
            ModBlockEntities.BLOCK_ENTITIES.register("reservatorio_astra", () ->
                    BlockEntityType.Builder.of(ReservatorioAstraBlockEntity::new, RESERVATORIO_ASTRA.get()).build(null));

    /** Componente do item: quais fluidos (e quanto mB) o Reservatório guarda. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<SimpleFluidContent>>>
            FLUIDOS_GUARDADOS = ModDataComponents.COMPONENTES.registerComponentType("fluidos_reservatorio", b -> b
                    .persistent(SimpleFluidContent.CODEC.listOf())
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC.apply(ByteBufCodecs.list())));

    // =========================================================================
    //  XP líquido — FluidType + Fluid + Block + Bucket
    // =========================================================================

    public static final DeferredHolder<FluidType, FluidType> XP_LIQUIDO_TIPO =
            TIPOS_FLUIDO.register("xp_liquido", () -> new FluidType(FluidType.Properties.create()
                    .lightLevel(10).density(800).viscosity(1400).temperature(300)
                    .rarity(Rarity.UNCOMMON)
                    .canConvertToSource(false).canExtinguish(true).canHydrate(false)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.FIRE_EXTINGUISH)
            ));

    /**
     * Source and Flowing each call propriedadesXp(). Whichever supplier runs first builds the
     * shared Properties, and the other reuses the same instance.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> XP_LIQUIDO =
            FLUIDOS.register("xp_liquido", () -> new BaseFlowingFluid.Source(propriedadesXp()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> XP_LIQUIDO_CORRENTE =
            FLUIDOS.register("xp_liquido_corrente", () -> new BaseFlowingFluid.Flowing(propriedadesXp()));

    /**
     * The block copies every water block property, then changes only the map colour and fixes
     * light at 10, matching the fluid type's lightLevel.
     */
    public static final DeferredHolder<Block, LiquidBlock> XP_LIQUIDO_BLOCO = ModBlocks.BLOCKS.register(
            "xp_liquido", () -> new LiquidBlock(XP_LIQUIDO.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .lightLevel(state -> 10)));

    /**
     * craftRemainder leaves an empty bucket behind when this bucket is used as a crafting
     * ingredient.
     */
    public static final DeferredHolder<Item, Item> BALDE_XP_LIQUIDO = ModItems.ITEMS.register(
            "balde_xp_liquido", () -> new BucketItem(XP_LIQUIDO.get(), new Item.Properties()
                    .craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * This caches the result of propriedadesXp(). It stays null until the first fluid supplier
     * runs.
     */
    private static BaseFlowingFluid.Properties propriedadesXp;

    /** Propriedades compartilhadas pela fonte e pela corrente, criadas na primeira chamada. */
    private static BaseFlowingFluid.Properties propriedadesXp() {
        // Holders rather than values are passed in, because this runs while the source fluid is
        // still being constructed and XP_LIQUIDO has no value yet. With levelDecreasePerBlock 2,
        // the flowing level drops from 8 to 6, 4, 2 and then nothing, so the fluid spreads about
        // three blocks from a source. tickRate 8 makes it spread more slowly than water's 5.
        if (propriedadesXp == null) {
            propriedadesXp = new BaseFlowingFluid.Properties(XP_LIQUIDO_TIPO, XP_LIQUIDO, XP_LIQUIDO_CORRENTE)
                    .bucket(BALDE_XP_LIQUIDO)
                    .block(XP_LIQUIDO_BLOCO)
                    .slopeFindDistance(3).levelDecreasePerBlock(2)
                    .tickRate(8).explosionResistance(100.0F);
        }
        return propriedadesXp;
    }

    /** Conversão fixa: 20 mB de XP líquido = 1 ponto de XP. */
    public static final int MB_POR_PONTO_XP = 20;

    /**
     * This attaches only the two registers owned here. Calling it also initializes the class,
     * whose static fields add the remaining entries to the shared registers.
     */
    public static void registrar(IEventBus bus) {
        TIPOS_FLUIDO.register(bus);
        FLUIDOS.register(bus);
    }
}
