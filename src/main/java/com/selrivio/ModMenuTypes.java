/*
 * Declares every menu type of the mod in one deferred register tied to the vanilla menu registry.
 * Class initialisation only queues the suppliers. Each holder is bound once register attaches
 * MENUS to the event bus and the registry event runs them, so calling get on a holder before then
 * throws.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * This collects the mod's menu types under the "selrivio" namespace. Each string passed to
 * register becomes the path of the menu's id.
 */
public class ModMenuTypes {
    
    /**
     * Field order matters: MENUS must be initialised before the holder fields below, since each of
     * them calls MENUS.register while the class initialises.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "selrivio");

    /**
     * IMenuTypeExtension.create builds a menu type whose client factory receives the container id,
     * the player inventory and a registry-aware byte buffer, so extra opening data can travel with
     * the menu; each constructor referenced here must take those three arguments.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ColetorMagicoMenu>> COLETOR_MENU = MENUS.register("coletor_menu", 
            () -> IMenuTypeExtension.create(ColetorMagicoMenu::new));

    /**
     * The supplier runs inside the registration event, not at class load, so the menu type object
     * is created lazily; the resulting id is selrivio:quebrador_menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<QuebradorBlocosMenu>> QUEBRADOR_MENU = MENUS.register("quebrador_menu", 
            () -> IMenuTypeExtension.create(QuebradorBlocosMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TransmutadorMenu>> TRANSMUTADOR_MENU = MENUS.register("transmutador_menu", 
            () -> IMenuTypeExtension.create(TransmutadorMenu::new));
            
    public static final DeferredHolder<MenuType<?>, MenuType<PrisaoDanoMenu>> PRISAO_DANO_MENU = MENUS.register("prisao_dano_menu", 
            () -> IMenuTypeExtension.create(PrisaoDanoMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ArmazemXpMenu>> ARMAZEM_XP_MENU = MENUS.register("armazem_xp_menu", 
            () -> IMenuTypeExtension.create(ArmazemXpMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ForjaAlquimicaMenu>> FORJA_ALQUIMICA_MENU = MENUS.register("forja_alquimica_menu", 
            () -> IMenuTypeExtension.create(ForjaAlquimicaMenu::new));
    
    public static final DeferredHolder<MenuType<?>, MenuType<GeradorLavaMenu>> GERADOR_LAVA_MENU = MENUS.register("gerador_lava_menu", 
            () -> IMenuTypeExtension.create(GeradorLavaMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LixeiraAutomaticaMenu>> LIXEIRA_MENU = MENUS.register("lixeira_menu", 
            () -> IMenuTypeExtension.create(LixeiraAutomaticaMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<FunilAvancadoMenu>> FUNIL_AVANCADO_MENU = MENUS.register("funil_avancado_menu", 
            () -> IMenuTypeExtension.create(FunilAvancadoMenu::new));
            
    /**
     * DeferredRegister.register throws on a name already used in the same register, so each string
     * here must stay unique within MENUS.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RoteadorMagicoMenu>> ROTEADOR_MAGICO_MENU = MENUS.register("roteador_magico_menu", 
            () -> IMenuTypeExtension.create(RoteadorMagicoMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CofreAstraMenu>> COFRE_ASTRA_MENU = MENUS.register("cofre_astra_menu", 
            () -> IMenuTypeExtension.create(CofreAstraMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ColocadorBlocosMenu>> COLOCADOR_MENU = MENUS.register("colocador_menu", 
            () -> IMenuTypeExtension.create(ColocadorBlocosMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<DuplicadorBlocosMenu>> DUPLICADOR_MENU = MENUS.register("duplicador_menu", 
            () -> IMenuTypeExtension.create(DuplicadorBlocosMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TerminalVisaoMenu>> TERMINAL_VISAO_MENU = MENUS.register("terminal_visao_menu", 
            () -> IMenuTypeExtension.create(TerminalVisaoMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<DuplicadorLivrosMenu>> DUPLICADOR_LIVROS_MENU = MENUS.register("duplicador_livros_menu", 
            () -> IMenuTypeExtension.create(DuplicadorLivrosMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<InterfaceArcanaMenu>> INTERFACE_ARCANA_MENU = MENUS.register("interface_arcana_menu", 
            () -> IMenuTypeExtension.create(InterfaceArcanaMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TransmissorRedstoneMenu>> TRANSMISSOR_REDSTONE_MENU = MENUS.register("transmissor_redstone_menu", 
            () -> IMenuTypeExtension.create(TransmissorRedstoneMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AtanorMenu>> ATANOR_MENU = MENUS.register("atanor_menu", 
            () -> IMenuTypeExtension.create(AtanorMenu::new));

    /**
     * A new menu type only needs another field of this shape, because register hands the whole
     * MENUS set to the bus.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DragaoMenu>> DRAGAO_MENU = MENUS.register("dragao_menu", 
            () -> IMenuTypeExtension.create(DragaoMenu::new));

    /**
     * Call this exactly once, with the mod event bus; a second call on the same register throws.
     */
    public static void register(IEventBus eventBus) {
        // Subscribes MENUS to the registry event, which is when every supplier above runs and each
        // holder is bound.
        MENUS.register(eventBus);
    }
}
