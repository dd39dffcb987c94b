/*
 * Client-side registration hooks that tell the game how to draw the mod's content: screens for its
 * menus, renderers for block entities and entities, and model layers for the dragon and its
 * backpack. They also add a render layer on players, a custom renderer for the dragon backpack
 * item, and extra models. Each method handles one NeoForge client event fired during startup.
 * Menu, block-entity and entity types are read from registry holders with get(), so those holders
 * must already be bound when the events fire.
 */
package com.selrivio;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The CLIENT value keeps this class from being subscribed on a dedicated server, where the screen
 * and renderer classes it references are not available.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public class ModClientEvents {

    @SubscribeEvent
    public static void registrarTelas(RegisterMenuScreensEvent event) {
        // Each entry maps a menu type to the screen constructor used when that menu is opened; a
        // menu type left out here has no screen to show on the client.
        event.register(ModMenuTypes.COLETOR_MENU.get(), (menu, inventario, titulo) -> new ColetorMagicoScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.QUEBRADOR_MENU.get(), (menu, inventario, titulo) -> new QuebradorBlocosScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.PRISAO_DANO_MENU.get(), (menu, inventario, titulo) -> new PrisaoDanoScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.ARMAZEM_XP_MENU.get(), (menu, inventario, titulo) -> new ArmazemXpScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.DUPLICADOR_MENU.get(), (menu, inventario, titulo) -> new DuplicadorBlocosScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.DUPLICADOR_LIVROS_MENU.get(), (menu, inventario, titulo) -> new DuplicadorLivrosScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.GERADOR_LAVA_MENU.get(), (menu, inventario, titulo) -> new GeradorLavaScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.COLOCADOR_MENU.get(), (menu, inventario, titulo) -> new ColocadorBlocosScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.FORJA_ALQUIMICA_MENU.get(), (menu, inventario, titulo) -> new ForjaAlquimicaScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.LIXEIRA_MENU.get(), (menu, inventario, titulo) -> new LixeiraAutomaticaScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.FUNIL_AVANCADO_MENU.get(), (menu, inventario, titulo) -> new FunilAvancadoScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.ROTEADOR_MAGICO_MENU.get(), (menu, inventario, titulo) -> new RoteadorMagicoScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.COFRE_ASTRA_MENU.get(), (menu, inventario, titulo) -> new CofreAstraScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.TERMINAL_VISAO_MENU.get(), (menu, inventario, titulo) -> new TerminalVisaoScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.TRANSMUTADOR_MENU.get(), (menu, inventario, titulo) -> new TransmutadorScreen(menu, inventario, titulo));
        event.register(ModMenuTypes.INTERFACE_ARCANA_MENU.get(), (menu, inventario, titulo) -> new InterfaceArcanaScreen(menu, inventario, titulo));
        // Menu types held by ModArsenal and ModObelisco are registered here alongside those from
        // ModMenuTypes.
        event.register(com.selrivio.ModMenuTypes.TRANSMISSOR_REDSTONE_MENU.get(), (menu, inv, titulo) -> new TransmissorRedstoneScreen(menu, inv, titulo));
        event.register(com.selrivio.ModMenuTypes.ATANOR_MENU.get(), (menu, inv, titulo) -> new AtanorScreen(menu, inv, titulo));
        event.register(com.selrivio.ModMenuTypes.DRAGAO_MENU.get(), (menu, inv, titulo) -> new DragaoScreen(menu, inv, titulo));
        event.register(com.selrivio.ModArsenal.COFRE_ARMAS_MENU.get(), (menu, inv, titulo) -> new CofreArmasScreen(menu, inv, titulo));
        event.register(com.selrivio.ModObelisco.NUCLEO_MENU.get(), (menu, inv, titulo) -> new ObeliscoNucleoScreen(menu, inv, titulo));
    }

    @SubscribeEvent
    public static void registarRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each block-entity renderer is built from the context the event supplies. The constructor
        // references take that context, while the two hopper entries below ignore it.
        event.registerBlockEntityRenderer(ModBlockEntities.COFRE_ASTRA_BE.get(), CofreAstraBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.STORAGE_VISUALIZER_BE.get(), VisualizadorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.VISION_TRANSMISSOR_BE.get(), TransmissorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.QUEBRADOR_BE.get(), QuebradorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COLOCADOR_BE.get(), ColocadorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DUPLICADOR_BLOCOS_BE.get(), ForjaMateriaRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DUPLICADOR_LIVROS_BE.get(), BibliotecaRenderer::new);
        // Both hoppers share FunilRenderer and differ only in the animated ring piece it draws and
        // the float passed with it, which has opposite signs for the two.
        event.registerBlockEntityRenderer(ModBlockEntities.FUNIL_ASTRAL_BE.get(), c -> new FunilRenderer<>(PecasAnimadas.FUNIL_ASTRAL_ANEL, 1.4f));
        event.registerBlockEntityRenderer(ModBlockEntities.FUNIL_AVANCADO_BE.get(), c -> new FunilRenderer<>(PecasAnimadas.FUNIL_AVANCADO_ANEL, -2.2f));
        event.registerBlockEntityRenderer(ModBlockEntities.ROTEADOR_MAGICO_BE.get(), RoteadorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.INTERFACE_ARCANA_BE.get(), InterfaceRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ENTRADA_ARCANA_BE.get(), EntradaArcanaRenderer::new);
        event.registerBlockEntityRenderer(com.selrivio.ModBlockEntities.TRANSMISSOR_REDSTONE_BE.get(), TransmissorRedstoneRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ATANOR_BE.get(), AtanorRenderer::new);
        event.registerBlockEntityRenderer(ModReservatorio.RESERVATORIO_ASTRA_BE.get(), ReservatorioRenderer::new);
        event.registerBlockEntityRenderer(com.selrivio.ModObelisco.NUCLEO_BE.get(), ObeliscoNucleoRenderer::new);
        event.registerBlockEntityRenderer(com.selrivio.ModObelisco.PILAR_BE.get(), ObeliscoPilarRenderer::new);
        event.registerBlockEntityRenderer(com.selrivio.ModTapete.TAPETE_BE.get(), TapeteAstralRenderer::new);
        // Entity renderers for the companion dragon and for the arsenal's spirit sword, arcane
        // projectile and arcane effect entities.
        event.registerEntityRenderer(com.selrivio.ModEntities.DRAGAO_COMPANHEIRO.get(), DragaoRendererSeletor::new);
        event.registerEntityRenderer(com.selrivio.ModArsenal.ESPADA_ESPIRITUAL.get(), EspadaEspiritualRenderer::new);
        event.registerEntityRenderer(com.selrivio.ModArsenal.PROJETIL_ARCANO.get(), ProjetilArcanoRenderer::new);
        event.registerEntityRenderer(com.selrivio.ModArsenal.EFEITO_ARCANO.get(), EfeitoArcanoRenderer::new);
    }

    @SubscribeEvent
    public static void registarCamadasDragao(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The armour layers reuse the same dragon and backpack geometry with the cubes inflated by
        // a CubeDeformation, 0.3 for the dragon and 0.25 for the backpack. This makes the armour
        // mesh sit just outside the base mesh instead of overlapping it.
        event.registerLayerDefinition(DragaoModelo.CAMADA, () -> DragaoGeometria.dragao(net.minecraft.client.model.geom.builders.CubeDeformation.NONE));
        event.registerLayerDefinition(DragaoModelo.CAMADA_ARMADURA, () -> DragaoGeometria.dragao(new net.minecraft.client.model.geom.builders.CubeDeformation(0.3f)));
        event.registerLayerDefinition(MochilaDragaoModelo.CAMADA, () -> DragaoGeometria.mochila(net.minecraft.client.model.geom.builders.CubeDeformation.NONE));
        event.registerLayerDefinition(MochilaDragaoModelo.CAMADA_ARMADURA, () -> DragaoGeometria.mochila(new net.minecraft.client.model.geom.builders.CubeDeformation(0.25f)));
    }

    @SubscribeEvent
public static void camadasJogadorDragao(net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers event) {
    // Runs once per player skin model, so the dragon layer is added to each player renderer. The
    // instanceof check skips any skin whose renderer is missing or is not a PlayerRenderer.
    for (net.minecraft.client.resources.PlayerSkin.Model m : event.getSkins()) {
        if (event.getSkin(m) instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer pr) {
            pr.addLayer(new CamadaDragaoJogador(pr, event.getEntityModels()));
        }
    }
}

    // Renderizador customizado do item mochila de dragão
    @SubscribeEvent
    public static void extensoesItensDragao(net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent event) {
        // One anonymous extension is registered, for the dragon backpack item only. Its renderer
        // is created on the first getCustomRenderer call and the same instance is returned
        // afterwards, so it is built when the item is first drawn rather than when the extension
        // is registered.
        event.registerItem(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private RenderizadorMochilaItem renderizador;
            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderizador == null) renderizador = new RenderizadorMochilaItem();
                return renderizador;
            }
        }, com.selrivio.ModItems.MOCHILA_DRAGAO.get());
    }

@SubscribeEvent
    public static void registarModelos(net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional event) {
        // Delegates to PecasAnimadas, the same class that supplies the ring pieces given to the
        // hopper renderers above.
        PecasAnimadas.registrar(event);
    }
}
