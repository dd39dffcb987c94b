/*
 * Declares the mod's blocks, each with its map colour, sound, strength, tool requirement and
 * sometimes a state-driven light level. Most blocks also get a matching inventory item. Blocks are
 * queued on BLOCKS as suppliers and built only when the block registration event fires, after
 * register(IEventBus) has attached the register to the mod event bus. Most go through
 * registerBlock, which also queues a BlockItem with the same path on ModItems.ITEMS. Six blocks
 * are registered on BLOCKS directly and get no item from this class. ModBlockEntities reads these
 * holders to bind its block entity types.
 */
package com.selrivio;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holders only. Each field is a DeferredHolder whose get() yields the built block only
 * after registration, and both ModBlockEntities and the item suppliers rely on that lazy lookup.
 */
public class ModBlocks {

    /**
     * Queues every block under the selrivio namespace. ModBlockEntities uses the same namespace,
     * so a block and a block entity type may share a path without colliding, since they live in
     * different registries.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "selrivio");

    /**
     * strength(3.0F) sets both the destroy time and the explosion resistance to 3.0.
     * requiresCorrectToolForDrops means breaking it without a correct tool drops nothing. Which
     * tools count as correct is decided by block tags, not here.
     */
    public static final DeferredHolder<Block, Block> COLETOR_MAGICO =
            registerBlock("coletor_magico",
                    () -> new ColetorMagicoBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> EXTRATOR_FOGUX =
            registerBlock("extrator_fogux",
                    () -> new ExtratorFoguxBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    /**
     * noOcclusion marks the block as not hiding neighbouring faces, so faces of adjacent blocks
     * stay rendered beside it; this suits models that do not fill the whole cube. SoundType.METAL
     * supplies its step, place and break sounds.
     */
    public static final DeferredHolder<Block, Block> STORAGE_VISUALIZER = registerBlock("storage_visualizer",
            () -> new StorageVisualizerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(4.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
            )
    );

    public static final DeferredHolder<Block, Block> VISION_TRANSMISSOR = registerBlock("vision_transmissor",
            () -> new VisionTransmissorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(4.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * Registered with BLOCKS.register instead of registerBlock, so no BlockItem is queued for
     * colocador_liquido here. It also omits requiresCorrectToolForDrops, so harvesting it does not
     * depend on using a correct tool.
     */
    public static final DeferredHolder<Block, Block> COLOCADOR_LIQUIDO_BLOCK =
            BLOCKS.register("colocador_liquido",
                    () -> new ColocadorLiquidoBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0F)
                            .noOcclusion()));

    /**
     * Same shape as COLOCADOR_LIQUIDO_BLOCK: it gets no item from this class and has no
     * correct-tool requirement.
     */
    public static final DeferredHolder<Block, Block> TRANSMUTADOR_BLOCK =
            BLOCKS.register("transmutador",
                    () -> new TransmutadorBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0F)
                            .noOcclusion()));

    public static final DeferredHolder<Block, Block> EXTRATOR_AGUIX =
            registerBlock("extrator_aguix",
                    () -> new ExtratorAguixBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> QUEBRADOR_BLOCOS =
            registerBlock("quebrador_blocos",
                    () -> new QuebradorBlocosBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> COLOCADOR_BLOCOS =
            registerBlock("colocador_blocos",
                    () -> new ColocadorBlocosBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> COFRE_ASTRA =
            registerBlock("cofre_astra",
                    () -> new CofreAstraBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.STONE)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    /**
     * Machines here use strength 3.0, 4.0 or 5.0. Because strength(float) feeds the same number
     * into destroy time and blast resistance, raising this to 5.0 makes the forge both slower to
     * break and harder to blow up.
     */
    public static final DeferredHolder<Block, Block> FORJA_ALQUIMICA =
            registerBlock("forja_alquimica",
                    () -> new ForjaAlquimicaBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(5.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> FUNIL_AVANCADO =
            registerBlock("funil_avancado",
                    () -> new FunilAvancadoBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(5.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                    ));

    /**
     * Goes straight to BLOCKS, so although it shares FUNIL_AVANCADO's properties it gets no
     * BlockItem from registerBlock. ModBlockEntities still binds ROTEADOR_MAGICO_BE to it.
     */
    public static final DeferredHolder<Block, Block> ROTEADOR_MAGICO =
            BLOCKS.register("roteador_magico",
                    () -> new RoteadorMagicoBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(5.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                    ));

    public static final DeferredHolder<Block, Block> LIXEIRA_AUTOMATICA =
            registerBlock("lixeira_automatica",
                    () -> new LixeiraAutomaticaBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> TRANSMISSOR_REDSTONE =
            registerBlock("transmissor_redstone",
                    () -> new TransmissorRedstoneBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                    ));

    /**
     * Unlike TRANSMISSOR_REDSTONE it keeps full occlusion, since noOcclusion is not set. It is the
     * only block here with no block entity type in ModBlockEntities.
     */
    public static final DeferredHolder<Block, Block> RECEPTOR_REDSTONE =
            registerBlock("receptor_redstone",
                    () -> new ReceptorRedstoneBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(3.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> DUPLICADOR_BLOCOS =
            registerBlock("duplicador_blocos",
                    () -> new DuplicadorBlocosBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(5.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));

    /**
     * Like ARMAZEM_XP and FUNIL_ASTRAL below, this is registered directly on BLOCKS with no item
     * from this class, while still requiring a correct tool for drops.
     */
    public static final DeferredHolder<Block, Block> PRISAO_DANO =
            BLOCKS.register("prisao_dano",
                    () -> new PrisaoDanoBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(4.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));

    public static final DeferredHolder<Block, Block> OBSERVADOR_ASTRA =
            registerBlock("observador_astra",
                    () -> new ObservadorAstraBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(5.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> ARMAZEM_XP =
            BLOCKS.register("armazem_xp",
                    () -> new ArmazemXpBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(4.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));

    public static final DeferredHolder<Block, Block> DUPLICADOR_LIVROS =
            registerBlock("duplicador_livros",
                    () -> new DuplicadorLivrosBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(5.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));

    public static final DeferredHolder<Block, Block> GERADOR_LAVA =
            registerBlock("gerador_lava",
                    () -> new GeradorLavaBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.METAL)
                                    .sound(SoundType.METAL)
                                    .strength(5.0F)
                                    .requiresCorrectToolForDrops()
                    ));

    public static final DeferredHolder<Block, Block> FUNIL_ASTRAL =
            BLOCKS.register("funil_astral",
                    () -> new FunilAstralBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));

    /**
     * The light function is evaluated for each block state of InterfaceArcanaBlock, so that
     * block's state definition must include EnergiaVisual.ENERGIA or getValue throws. A state
     * whose ENERGIA is NENHUMA emits 0. Every other ENERGIA value emits 6, with no finer steps
     * between values.
     */
    public static final DeferredHolder<Block, Block> INTERFACE_ARCANA =
            registerBlock("interface_arcana",
                    () -> new InterfaceArcanaBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.COLOR_CYAN)
                                    .sound(SoundType.METAL)
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                                    .lightLevel(state ->
                                            state.getValue(EnergiaVisual.ENERGIA) ==
                                                    EnergiaVisual.Energia.NENHUMA ? 0 : 6)
                    ));

    /**
     * Light depends only on the boolean ATIVO of EntradaArcanaBlock: true gives 7 and false gives
     * 0. Light comes from the block state, so the block must switch its ATIVO state, not just
     * internal data, for the light to change.
     */
    public static final DeferredHolder<Block, Block> ENTRADA_ARCANA =
            registerBlock("entrada_arcana",
                    () -> new EntradaArcanaBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.COLOR_PURPLE)
                                    .sound(SoundType.METAL)
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                                    .lightLevel(state ->
                                            state.getValue(
                                                    EntradaArcanaBlock.ATIVO
                                            ) ? 7 : 0)
                    ));

    // Aceso dá mais luz; senão, luz fraca apenas quando há energia
    public static final DeferredHolder<Block, Block> ATANOR =
            registerBlock("atanor",
                    () -> new AtanorBlock(
                            BlockBehaviour.Properties.of()
                                    .mapColor(MapColor.COLOR_ORANGE)
                                    .sound(SoundType.METAL)
                                    .strength(4.0F)
                                    .requiresCorrectToolForDrops()
                                    .noOcclusion()
                                    .lightLevel(state ->
                                            state.getValue(
                                                    AtanorBlock.ACESO
                                            ) ? 10 :
                                                    state.getValue(
                                                            EnergiaVisual.ENERGIA
                                                    ) == EnergiaVisual.Energia.NENHUMA ? 0 : 5)
                    ));

    /**
     * Queues the block, then an item with the same path, and returns the block holder for the
     * caller's field. The item supplier calls toReturn.get() lazily, when ITEMS fires its
     * registration event. NeoForge registers blocks before items, so the block exists by then. new
     * Item.Properties() keeps the default item settings.
     */
    private static DeferredHolder<Block, Block> registerBlock(
            String name, Supplier<Block> block) {
        DeferredHolder<Block, Block> toReturn = BLOCKS.register(name, block);
        // The item gets the block's path as its own. It only comes into being if ModItems.ITEMS is
        // also attached to the event bus.
        ModItems.ITEMS.register(name,
                () -> new BlockItem(toReturn.get(), new Item.Properties()));
        return toReturn;
    }

    /**
     * Must be called once during mod construction, with the mod event bus, before registration
     * events run; until then every holder above is empty. It attaches only BLOCKS. ModItems.ITEMS,
     * which registerBlock fills, has to be attached on its own for the block items to exist.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
