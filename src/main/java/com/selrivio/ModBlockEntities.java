/*
 * Declares the mod's block entity types and ties each one to the block it lives in, but builds
 * none of them until registration runs. Each holder queues a supplier on BLOCK_ENTITIES. That
 * supplier pairs a block entity constructor with one block from ModBlocks. The supplier only runs
 * after register(IEventBus) has attached the register to the mod event bus and the
 * block-entity-type registration event fires. Every supplier reads a ModBlocks holder, so
 * ModBlocks must be registered on the same bus. Each holder names a different block, and
 * RECEPTOR_REDSTONE is the only ModBlocks block left without one.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state and is never instantiated. Read the holders through get()
 * after registration has finished; before that they have no value.
 */
public class ModBlockEntities {

    /**
     * Every block entity type in the mod is queued here under the "selrivio" namespace. A type
     * only becomes real once this register is attached to the event bus in register(IEventBus).
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "selrivio");

    /**
     * The path coletor_magico is the same as the block's path. That is allowed because block
     * entity types and blocks are kept in separate registries. The path is written into each saved
     * block entity's id, so renaming it would leave existing worlds with saved block entities that
     * no registered type matches.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColetorMagicoBlockEntity>>
            COLETOR_BE = BLOCK_ENTITIES.register("coletor_magico",
            () -> BlockEntityType.Builder.of(
                    ColetorMagicoBlockEntity::new,
                    ModBlocks.COLETOR_MAGICO.get()
            ).build(null));

    /**
     * Same pattern as COLETOR_BE. The constructor reference is the factory this type uses to
     * create instances, for example when a saved block entity with this id is read back from a
     * chunk.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExtratorFoguxBlockEntity>>
            EXTRATOR_BE = BLOCK_ENTITIES.register("extrator_fogux",
            () -> BlockEntityType.Builder.of(
                    ExtratorFoguxBlockEntity::new,
                    ModBlocks.EXTRATOR_FOGUX.get()
            ).build(null));

    /**
     * From here most paths carry a _be suffix, while others such as extrator_aguix or atanor do
     * not. The suffix is part of the saved id, so each path must stay exactly as written.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageVisualizerBlockEntity>> STORAGE_VISUALIZER_BE = BLOCK_ENTITIES.register(
            "storage_visualizer_be",
            () -> BlockEntityType.Builder.of(StorageVisualizerBlockEntity::new, ModBlocks.STORAGE_VISUALIZER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VisionTransmissorBlockEntity>> VISION_TRANSMISSOR_BE = BLOCK_ENTITIES.register(
            "vision_transmissor_be",
            () -> BlockEntityType.Builder.of(VisionTransmissorBlockEntity::new,
                    ModBlocks.VISION_TRANSMISSOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FunilAstralBlockEntity>> FUNIL_ASTRAL_BE =
            BLOCK_ENTITIES.register("funil_astral_be",
                    () -> BlockEntityType.Builder.of(
                            FunilAstralBlockEntity::new,
                            ModBlocks.FUNIL_ASTRAL.get()
                    ).build(null));

    /**
     * The type argument and constructor reference spell out
     * com.selrivio.ColocadorLiquidoBlockEntity in full. It is the same class the simple name
     * resolves to inside this package. Its block, COLOCADOR_LIQUIDO_BLOCK, is registered in
     * ModBlocks without a BlockItem.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<com.selrivio.ColocadorLiquidoBlockEntity>> COLOCADOR_LIQUIDO_BE =
            BLOCK_ENTITIES.register("colocador_liquido_be",
                    () -> BlockEntityType.Builder.of(com.selrivio.ColocadorLiquidoBlockEntity::new,
                            ModBlocks.COLOCADOR_LIQUIDO_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransmutadorBlockEntity>> TRANSMUTADOR_BE =
            BLOCK_ENTITIES.register("transmutador_be",
                    () -> BlockEntityType.Builder.of(TransmutadorBlockEntity::new,
                            ModBlocks.TRANSMUTADOR_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CofreAstraBlockEntity>> COFRE_ASTRA_BE =
            BLOCK_ENTITIES.register("cofre_astra_be",
                    () -> BlockEntityType.Builder.of(
                            CofreAstraBlockEntity::new,
                            ModBlocks.COFRE_ASTRA.get()
                    ).build(null));

    /**
     * The path lixeira_be does not repeat the block path lixeira_automatica. Nothing requires the
     * two ids to match; each only has to be unique within its own registry.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LixeiraAutomaticaBlockEntity>> LIXEIRA_BE =
            BLOCK_ENTITIES.register("lixeira_be",
                    () -> BlockEntityType.Builder.of(
                            LixeiraAutomaticaBlockEntity::new,
                            ModBlocks.LIXEIRA_AUTOMATICA.get()
                    ).build(null));

    /**
     * No holder in this class is bound to RECEPTOR_REDSTONE, so this register creates no block
     * entity for that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransmissorRedstoneBlockEntity>> TRANSMISSOR_REDSTONE_BE =
            BLOCK_ENTITIES.register("transmissor_redstone_be",
                    () -> BlockEntityType.Builder.of(
                            TransmissorRedstoneBlockEntity::new,
                            ModBlocks.TRANSMISSOR_REDSTONE.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RoteadorMagicoBlockEntity>> ROTEADOR_MAGICO_BE =
            BLOCK_ENTITIES.register("roteador_magico_be",
                    () -> BlockEntityType.Builder.of(
                            RoteadorMagicoBlockEntity::new,
                            ModBlocks.ROTEADOR_MAGICO.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForjaAlquimicaBlockEntity>> FORJA_ALQUIMICA_BE =
            BLOCK_ENTITIES.register("forja_alquimica_be",
                    () -> BlockEntityType.Builder.of(
                            ForjaAlquimicaBlockEntity::new,
                            ModBlocks.FORJA_ALQUIMICA.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FunilAvancadoBlockEntity>> FUNIL_AVANCADO_BE =
            BLOCK_ENTITIES.register("funil_avancado_be",
                    () -> BlockEntityType.Builder.of(
                            FunilAvancadoBlockEntity::new,
                            ModBlocks.FUNIL_AVANCADO.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrisaoDanoBlockEntity>> PRISAO_DANO_BE =
            BLOCK_ENTITIES.register("prisao_dano_be",
                    () -> BlockEntityType.Builder.of(
                            PrisaoDanoBlockEntity::new,
                            ModBlocks.PRISAO_DANO.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArmazemXpBlockEntity>> ARMAZEM_XP_BE =
            BLOCK_ENTITIES.register("armazem_xp_be",
                    () -> BlockEntityType.Builder.of(
                            ArmazemXpBlockEntity::new,
                            ModBlocks.ARMAZEM_XP.get()
                    ).build(null));

    /**
     * Path extrator_aguix has no _be suffix and matches the block path exactly. As with
     * coletor_magico, this cannot clash because the two ids sit in different registries.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExtratorAguixBlockEntity>> EXTRATOR_AGUIX_BE =
            BLOCK_ENTITIES.register("extrator_aguix",
                    () -> BlockEntityType.Builder.of(
                            ExtratorAguixBlockEntity::new,
                            ModBlocks.EXTRATOR_AGUIX.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuebradorBlocosBlockEntity>> QUEBRADOR_BE =
            BLOCK_ENTITIES.register("quebrador_blocos",
                    () -> BlockEntityType.Builder.of(
                            QuebradorBlocosBlockEntity::new,
                            ModBlocks.QUEBRADOR_BLOCOS.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ObservadorAstraBlockEntity>> OBSERVADOR_ASTRA_BE =
            BLOCK_ENTITIES.register("observador_astra_be",
                    () -> BlockEntityType.Builder.of(
                            ObservadorAstraBlockEntity::new,
                            ModBlocks.OBSERVADOR_ASTRA.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeradorLavaBlockEntity>> GERADOR_LAVA_BE =
            BLOCK_ENTITIES.register("gerador_lava",
                    () -> BlockEntityType.Builder.of(
                            GeradorLavaBlockEntity::new,
                            ModBlocks.GERADOR_LAVA.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColocadorBlocosBlockEntity>> COLOCADOR_BE =
            BLOCK_ENTITIES.register("colocador_blocos",
                    () -> BlockEntityType.Builder.of(
                            ColocadorBlocosBlockEntity::new,
                            ModBlocks.COLOCADOR_BLOCOS.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DuplicadorBlocosBlockEntity>> DUPLICADOR_BLOCOS_BE =
            BLOCK_ENTITIES.register("duplicador_blocos",
                    () -> BlockEntityType.Builder.of(
                            DuplicadorBlocosBlockEntity::new,
                            ModBlocks.DUPLICADOR_BLOCOS.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DuplicadorLivrosBlockEntity>> DUPLICADOR_LIVROS_BE =
            BLOCK_ENTITIES.register("duplicador_livros",
                    () -> BlockEntityType.Builder.of(
                            DuplicadorLivrosBlockEntity::new,
                            ModBlocks.DUPLICADOR_LIVROS.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InterfaceArcanaBlockEntity>> INTERFACE_ARCANA_BE =
            BLOCK_ENTITIES.register("interface_arcana",
                    () -> BlockEntityType.Builder.of(
                            InterfaceArcanaBlockEntity::new,
                            ModBlocks.INTERFACE_ARCANA.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EntradaArcanaBlockEntity>> ENTRADA_ARCANA_BE =
            BLOCK_ENTITIES.register("entrada_arcana",
                    () -> BlockEntityType.Builder.of(
                            EntradaArcanaBlockEntity::new,
                            ModBlocks.ENTRADA_ARCANA.get()
                    ).build(null));

    /**
     * To add a machine, first add its block to ModBlocks. Then add a holder here whose supplier
     * reads that block's holder, under a path not used by any other type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AtanorBlockEntity>> ATANOR_BE =
            BLOCK_ENTITIES.register("atanor",
                    () -> BlockEntityType.Builder.of(
                            AtanorBlockEntity::new,
                            ModBlocks.ATANOR.get()
                    ).build(null));

    /**
     * Must be called once while the mod is being constructed, with the mod event bus, before the
     * registry events fire. Until then every holder in this class is empty. ModBlocks.register has
     * to be called on the same bus, because every supplier here reads a block holder.
     */
    public static void register(IEventBus eventBus) {
        // Hands the queued suppliers to NeoForge, which invokes them during the block-entity-type
        // registration event and fills the holders with the built types.
        BLOCK_ENTITIES.register(eventBus);
    }
}
