/*
 * Connects the mod's block entities to NeoForge capabilities, so that pipes and other blocks can
 * reach their item, fluid and energy storage, and offers lookups that read those handlers back.
 * registrar receives the RegisterCapabilitiesEvent and binds each block entity type either to one
 * of its fields or to a handler built on each query. itens and fluidos go through the level's
 * capability lookup, so they see whatever those registrations return. itensDaMaquina skips that
 * lookup and reads fields straight from the known machine classes.
 */
package com.selrivio;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class ModCapabilities {

    // REGISTRA AS CAPABILITIES DE ITENS, FLUIDOS E ENERGIA DE CADA BLOCK ENTITY
    // PARA TUBOS E OUTROS BLOCOS CONECTAREM
    public static void registrar(RegisterCapabilitiesEvent event) {

        // Local aliases keep the registrations short; energy is the one capability that is named
        // in full further down.
        BlockCapability<IItemHandler, Direction> ITENS = Capabilities.ItemHandler.BLOCK;
        BlockCapability<IFluidHandler, Direction> FLUIDOS = Capabilities.FluidHandler.BLOCK;

        // Every provider ignores the side argument, so each face of a block exposes the same
        // handler.
        event.registerBlockEntity(ITENS, ModBlockEntities.COFRE_ASTRA_BE.get(), (be, lado) -> be.inventarioPrincipal);
        event.registerBlockEntity(ITENS, ModBlockEntities.COLETOR_BE.get(), (be, lado) -> be.itemHandler);
        event.registerBlockEntity(ITENS, ModBlockEntities.COLOCADOR_BE.get(), (be, lado) -> be.inventario);
        // The liquid placer and the lava generator each register both an item and a fluid handler,
        // so a neighbour can ask either capability of the same block.
        event.registerBlockEntity(ITENS, ModBlockEntities.COLOCADOR_LIQUIDO_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(FLUIDOS, ModBlockEntities.COLOCADOR_LIQUIDO_BE.get(), (be, lado) -> be.tanqueLiquido);
        event.registerBlockEntity(ITENS, ModBlockEntities.DUPLICADOR_BLOCOS_BE.get(), (be, lado) -> be.inventarioAutomatizado);
        event.registerBlockEntity(ITENS, ModBlockEntities.DUPLICADOR_LIVROS_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(ITENS, ModBlockEntities.FORJA_ALQUIMICA_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(ITENS, ModBlockEntities.GERADOR_LAVA_BE.get(), (be, lado) -> be.inventarioAutomatizado);
        event.registerBlockEntity(FLUIDOS, ModBlockEntities.GERADOR_LAVA_BE.get(), (be, lado) -> be.tanqueLava);
        event.registerBlockEntity(ITENS, ModBlockEntities.LIXEIRA_BE.get(), (be, lado) -> be.inventario);
        // The observer also appears further down as a fluid provider. It answers item queries with
        // handlerRede and fluid queries through RedeFluidos.
        event.registerBlockEntity(ITENS, ModBlockEntities.OBSERVADOR_ASTRA_BE.get(), (be, lado) -> be.handlerRede);
        event.registerBlockEntity(ITENS, ModBlockEntities.PRISAO_DANO_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(ITENS, ModBlockEntities.QUEBRADOR_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(ITENS, ModBlockEntities.ROTEADOR_MAGICO_BE.get(), (be, lado) -> be.entrada);
        event.registerBlockEntity(ITENS, ModBlockEntities.TRANSMUTADOR_BE.get(), (be, lado) -> be.inventarioAutomatizado);
        event.registerBlockEntity(ITENS, ModBlockEntities.VISION_TRANSMISSOR_BE.get(), (be, lado) -> be.inventario);
        event.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ENTRADA_ARCANA_BE.get(), (be, lado) -> be.energia);
        event.registerBlockEntity(ITENS, ModBlockEntities.ATANOR_BE.get(), (be, lado) -> be.automacao);
        event.registerBlockEntity(FLUIDOS, ModReservatorio.RESERVATORIO_ASTRA_BE.get(), (be, lado) -> be.handler);
        // A new ArmazemXpFluidos wrapper around the block entity is built on every query, rather
        // than a stored field being returned.
        event.registerBlockEntity(FLUIDOS, ModBlockEntities.ARMAZEM_XP_BE.get(), (be, lado) -> new ArmazemXpFluidos(be));
        event.registerBlockEntity(FLUIDOS, ModBlockEntities.OBSERVADOR_ASTRA_BE.get(), (be, lado) -> RedeFluidos.handler(be));
        event.registerBlockEntity(ITENS, ModArsenal.COFRE_ARMAS_BE.get(), (be, lado) -> be.paraFora);
    }

    @Nullable
    public static IItemHandler itens(@Nullable BlockEntity be, @Nullable Direction lado) {
        // Returns null when there is no block entity or it is not in a level, because the lookup
        // needs the level. Otherwise it returns the level's lookup result, which is also null for
        // a block with no registered item provider.
        if (be == null || be.getLevel() == null) return null;
        return be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), be.getBlockState(), be, lado);
    }

    @Nullable
    public static IFluidHandler fluidos(@Nullable BlockEntity be, @Nullable Direction lado) {
        if (be == null || be.getLevel() == null) return null;
        // Follows the same path as itens, but queries the fluid capability.
        return be.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, be.getBlockPos(), be.getBlockState(), be, lado);
    }

    // CONVERTE UM BLOCKENTITY DO MOD NO SEU ITEMHANDLER
    @Nullable
    public static IItemHandler itensDaMaquina(@Nullable BlockEntity be) {
        // Checks class by class and returns the first match; it returns null for any other type,
        // including null. For some machines this returns inventario while the capability above
        // gives pipes another field: inventarioAutomatizado for the block duplicator, lava
        // generator and transmuter, and automacao for the athanor. The two routes can therefore
        // reach different handlers.
        if (be instanceof CofreAstraBlockEntity b) return b.inventarioPrincipal;
        if (be instanceof ColetorMagicoBlockEntity b) return b.itemHandler;
        if (be instanceof ColocadorBlocosBlockEntity b) return b.inventario;
        if (be instanceof ColocadorLiquidoBlockEntity b) return b.inventario;
        if (be instanceof DuplicadorBlocosBlockEntity b) return b.inventario;
        if (be instanceof DuplicadorLivrosBlockEntity b) return b.inventario;
        if (be instanceof ForjaAlquimicaBlockEntity b) return b.inventario;
        if (be instanceof GeradorLavaBlockEntity b) return b.inventario;
        if (be instanceof LixeiraAutomaticaBlockEntity b) return b.inventario;
        if (be instanceof ObservadorAstraBlockEntity b) return b.handlerRede;
        if (be instanceof PrisaoDanoBlockEntity b) return b.inventario;
        if (be instanceof QuebradorBlocosBlockEntity b) return b.inventario;
        if (be instanceof RoteadorMagicoBlockEntity b) return b.entrada;
        if (be instanceof TransmutadorBlockEntity b) return b.inventario;
        if (be instanceof VisionTransmissorBlockEntity b) return b.inventario;
        if (be instanceof AtanorBlockEntity b) return b.inventario;
        return null;
    }
}
