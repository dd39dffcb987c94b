/*
 * Declares the mod's items as lazily built holders on one shared DeferredRegister. Each static
 * field calls ITEMS.register with a path and a supplier; the item is only built when the registry
 * event fires. Calling the static register method first forces class initialization, so every
 * field's entry is added before the register is attached to the bus. Many fields reuse one class
 * with different constructor arguments: strings for MelhoriaItem, an integer for MateriaObraItem,
 * an enum constant for the dragon classes. BlockItem suppliers read ModBlocks holders, which works
 * because blocks are registered before items.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central item registry for the "selrivio" namespace. Every holder here is only resolved after
 * register(eventBus) has run and the item registry event has fired; calling get() earlier fails
 * because the suppliers have not been invoked yet.
 */
public class ModItems {
    /**
     * Every path passed to register below becomes an id in this namespace, such as
     * selrivio:anel_magico. Paths must be unique within this register, and renaming one changes
     * the id that saved worlds use to refer to the item.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "selrivio");

    /**
     * stacksTo(1) caps the stack at one, where the default from a bare Item.Properties is 64.
     */
    public static final DeferredHolder<Item, Item> ANEL_MAGICO = ITEMS.register("anel_magico", () -> new AnelMagicoItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> MELHORIA_COLETOR = ITEMS.register("melhoria_coletor", () -> new MelhoriaColetorItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MELHORIA_FORJA = ITEMS.register("melhoria_forja", () -> new MelhoriaForjaItem(new Item.Properties().stacksTo(16)));
    public static final DeferredHolder<Item, Item> ANEL_TERMAL_ENDERICO = ITEMS.register("anel_termal_enderico", () -> new AnelTermalEndericoItem(new Item.Properties().stacksTo(1)));
    /**
     * In vanilla Item.Properties, durability(300) sets a maximum damage of 300 and also forces the
     * stack size to one. Only ArmorItem.Type.HELMET ties this item to the head slot.
     */
    public static final DeferredHolder<Item, Item> CAPACETE_ASTRAL = ITEMS.register("capacete_astral", () -> new CapaceteAstralItem(ModArmorMaterials.ASTRAL, ArmorItem.Type.HELMET, new Item.Properties().durability(300)));
    public static final DeferredHolder<Item, Item> TERMINAL_SEM_FIO = ITEMS.register("terminal_sem_fio", () -> new TerminalSemFioItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> CARTAO_LIGACAO = ITEMS.register("cartao_ligacao", () -> new CartaoLigacaoItem(new Item.Properties().stacksTo(1)));
    /**
     * The block holder's get() sits inside the supplier, so it runs only during item registration,
     * after blocks exist. Moving it outside the lambda would run during class initialization and
     * fail.
     */
    public static final DeferredHolder<Item, Item> COLOCADOR_LIQUIDO_ITEM = ITEMS.register("colocador_liquido", () -> new net.minecraft.world.item.BlockItem(ModBlocks.COLOCADOR_LIQUIDO_BLOCK.get(), new Item.Properties()));

    /**
     * Same deferred block lookup as the item above. The matching block holder in ModBlocks must be
     * registered or get() fails when this supplier runs.
     */
    public static final DeferredHolder<Item, Item> TRANSMUTADOR_ITEM = ITEMS.register("transmutador", () -> new BlockItem(ModBlocks.TRANSMUTADOR_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> MANTO_ASTRA = ITEMS.register("manto_astra", () -> new MantoAstraItem(new Item.Properties().stacksTo(1)));

    /**
     * Each MelhoriaItem receives a label and a description as literal strings. No numeric
     * multiplier or slot count is passed, so any code that needs the tier must tell these entries
     * apart by which holder or id the item comes from.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_VOID = ITEMS.register("upgrade_void", () -> new MelhoriaItem(new Item.Properties(), "Void", "Aniquila itens que ultrapassem o limite do baú."));
    /**
     * The four stack multipliers share the label and class and differ only in their path and text.
     * For example, 2x and 16x are separate items with no value linking them.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_STACK_2X = ITEMS.register("upgrade_stack_2x", () -> new MelhoriaItem(new Item.Properties(), "Stack Multiplier", "Multiplica o limite de pack do Cofre por 2x."));
    public static final DeferredHolder<Item, Item> UPGRADE_STACK_4X = ITEMS.register("upgrade_stack_4x", () -> new MelhoriaItem(new Item.Properties(), "Stack Multiplier", "Multiplica o limite de pack do Cofre por 4x."));
    public static final DeferredHolder<Item, Item> UPGRADE_STACK_8X = ITEMS.register("upgrade_stack_8x", () -> new MelhoriaItem(new Item.Properties(), "Stack Multiplier", "Multiplica o limite de pack do Cofre por 8x."));
    public static final DeferredHolder<Item, Item> UPGRADE_STACK_16X = ITEMS.register("upgrade_stack_16x", () -> new MelhoriaItem(new Item.Properties(), "Stack Multiplier", "Multiplica o limite de pack do Cofre por 16x."));
    /**
     * The slot expansions follow the same pattern: the +9 to +45 figures appear only in the path
     * and description.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_SLOT_9 = ITEMS.register("upgrade_slot_9", () -> new MelhoriaItem(new Item.Properties(), "Expansão de Slots", "Adiciona +9 Slots virtuais ao Cofre."));
    public static final DeferredHolder<Item, Item> UPGRADE_SLOT_18 = ITEMS.register("upgrade_slot_18", () -> new MelhoriaItem(new Item.Properties(), "Expansão de Slots", "Adiciona +18 Slots virtuais ao Cofre."));
    public static final DeferredHolder<Item, Item> UPGRADE_SLOT_27 = ITEMS.register("upgrade_slot_27", () -> new MelhoriaItem(new Item.Properties(), "Expansão de Slots", "Adiciona +27 Slots virtuais ao Cofre."));
    public static final DeferredHolder<Item, Item> UPGRADE_SLOT_36 = ITEMS.register("upgrade_slot_36", () -> new MelhoriaItem(new Item.Properties(), "Expansão de Slots", "Adiciona +36 Slots virtuais ao Cofre."));
    // Upgrade final de expansão (+45 slots)
    public static final DeferredHolder<Item, Item> UPGRADE_SLOT_45 = ITEMS.register("upgrade_slot_45", () -> new MelhoriaItem(new Item.Properties(), "Expansão de Slots", "Expande o Cofre para o limite máximo (+45 Slots)."));

    /**
     * UPGRADE_COMPRESSAO is a plain Item with default properties and no custom class. Unlike the
     * other upgrades, it stacks to 64 and gets no label or description.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_COMPRESSAO = ITEMS.register("upgrade_compressao", () -> new Item(new Item.Properties()));

    /**
     * These terminal and wireless upgrades are limited to one per stack, unlike the Cofre upgrades
     * above, which keep the default of 64.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_AUTOCRAFTING = ITEMS.register("upgrade_autocrafting", () -> new MelhoriaItem(new Item.Properties().stacksTo(1), "Terminal", "Processador para ativar Auto-Crafting no Terminal."));

    public static final DeferredHolder<Item, Item> UPGRADE_SEM_FIO_1 = ITEMS.register("upgrade_sem_fio_1", () -> new MelhoriaItem(new Item.Properties().stacksTo(1), "Sem Fio Nível 1", "Permite acesso remoto apenas na mesma dimensão."));
    public static final DeferredHolder<Item, Item> UPGRADE_SEM_FIO_2 = ITEMS.register("upgrade_sem_fio_2", () -> new MelhoriaItem(new Item.Properties().stacksTo(1), "Sem Fio Nível 2", "Expande o sinal para interligar Overworld e Nether."));
    public static final DeferredHolder<Item, Item> UPGRADE_SEM_FIO_3 = ITEMS.register("upgrade_sem_fio_3", () -> new MelhoriaItem(new Item.Properties().stacksTo(1), "Sem Fio Nível 3", "Expande o sinal para incluir o The End."));
    /**
     * Only the fourth level adds fireResistant(), so in vanilla its dropped entity survives fire
     * and lava, while levels 1 to 3 burn.
     */
    public static final DeferredHolder<Item, Item> UPGRADE_SEM_FIO_4 = ITEMS.register("upgrade_sem_fio_4", () -> new MelhoriaItem(new Item.Properties().stacksTo(1).fireResistant(), "Sem Fio Nível 4 (Universal)", "Conexão absoluta interdimensional sem limites."));

    /**
     * Another deferred BlockItem. It refers to ModBlocks.ROTEADOR_MAGICO, which has no _BLOCK
     * suffix, so match the holder names exactly when adding similar entries.
     */
    public static final DeferredHolder<Item, Item> ROTEADOR_MAGICO = ITEMS.register("roteador_magico", () -> new BlockItem(ModBlocks.ROTEADOR_MAGICO.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> UPGRADE_AUTOCRAFTING_AVANCADO = ITEMS.register("upgrade_autocrafting_avancado", () -> new MelhoriaItem(new Item.Properties().stacksTo(1), "Terminal", "Processador Mágico que calcula e fabrica itens em cascata."));

    public static final DeferredHolder<Item, Item> PRISAO_DANO_ITEM = ITEMS.register("prisao_dano", () -> new BlockItem(ModBlocks.PRISAO_DANO.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> ARMAZEM_XP_ITEM = ITEMS.register("armazem_xp", () -> new BlockItem(ModBlocks.ARMAZEM_XP.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> FUNIL_ASTRAL_ITEM = ITEMS.register("funil_astral", () -> new BlockItem(ModBlocks.FUNIL_ASTRAL.get(), new Item.Properties()));

    /**
     * The three ItemAlquimico entries share one class and default properties. Only their ids
     * distinguish them.
     */
    public static final DeferredHolder<Item, Item> SAL = ITEMS.register("sal", () -> new ItemAlquimico(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ENXOFRE = ITEMS.register("enxofre", () -> new ItemAlquimico(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MERCURIO = ITEMS.register("mercurio", () -> new ItemAlquimico(new Item.Properties()));

    /**
     * The trailing integer runs 1, 2, 3, 4 across these four registrations and is handed to the
     * MateriaObraItem constructor unchanged. Rarity rises alongside it: UNCOMMON, UNCOMMON, RARE,
     * EPIC.
     */
    public static final DeferredHolder<Item, Item> MATERIA_NEGRA = ITEMS.register("materia_negra", () -> new MateriaObraItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON), 1));
    public static final DeferredHolder<Item, Item> MATERIA_BRANCA = ITEMS.register("materia_branca", () -> new MateriaObraItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON), 2));
    public static final DeferredHolder<Item, Item> MATERIA_CITRINA = ITEMS.register("materia_citrina", () -> new MateriaObraItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE), 3));
    /**
     * This last entry breaks the pattern of the other three. It stacks to 1 instead of 16 and is
     * fire resistant.
     */
    public static final DeferredHolder<Item, Item> PEDRA_FILOSOFAL = ITEMS.register("pedra_filosofal", () -> new MateriaObraItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC), 4));

    /**
     * Only rarity is set here. Stack size is left at the properties default unless
     * MochilaDragaoItem overrides it.
     */
    public static final DeferredHolder<Item, Item> MOCHILA_DRAGAO = ITEMS.register("mochila_dragao", () -> new MochilaDragaoItem(new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * One class serves all five dragon upgrades. The MelhoriaDragaoItem.Tipo constant passed in is
     * the only thing that differs between them, so adding a variant means adding a constant and a
     * registration here.
     */
    public static final DeferredHolder<Item, Item> MELHORIA_COLETA_DRACONICA = ITEMS.register("melhoria_coleta_draconica", () -> new MelhoriaDragaoItem(new Item.Properties(), MelhoriaDragaoItem.Tipo.COLETA));
    public static final DeferredHolder<Item, Item> MELHORIA_BAFO_DRAGAO = ITEMS.register("melhoria_bafo_dragao", () -> new MelhoriaDragaoItem(new Item.Properties(), MelhoriaDragaoItem.Tipo.BAFO));
    public static final DeferredHolder<Item, Item> MELHORIA_EMPILHAMENTO_DRACONICO = ITEMS.register("melhoria_empilhamento_draconico", () -> new MelhoriaDragaoItem(new Item.Properties(), MelhoriaDragaoItem.Tipo.EMPILHAMENTO));
    public static final DeferredHolder<Item, Item> MELHORIA_ESPACO_DRACONICO = ITEMS.register("melhoria_espaco_draconico", () -> new MelhoriaDragaoItem(new Item.Properties(), MelhoriaDragaoItem.Tipo.ESPACO));
    public static final DeferredHolder<Item, Item> MELHORIA_ALIMENTACAO_DRACONICA = ITEMS.register("melhoria_alimentacao_draconica", () -> new MelhoriaDragaoItem(new Item.Properties(), MelhoriaDragaoItem.Tipo.ALIMENTACAO));

    /**
     * The armor tiers follow the same single-class pattern, with ArmaduraDragaoItem.Tipo choosing
     * the material. All five use default properties, so none is marked fire resistant here.
     */
    public static final DeferredHolder<Item, Item> ARMADURA_DRAGAO_FERRO = ITEMS.register("armadura_dragao_ferro", () -> new ArmaduraDragaoItem(new Item.Properties(), ArmaduraDragaoItem.Tipo.FERRO));
    public static final DeferredHolder<Item, Item> ARMADURA_DRAGAO_OURO = ITEMS.register("armadura_dragao_ouro", () -> new ArmaduraDragaoItem(new Item.Properties(), ArmaduraDragaoItem.Tipo.OURO));
    public static final DeferredHolder<Item, Item> ARMADURA_DRAGAO_DIAMANTE = ITEMS.register("armadura_dragao_diamante", () -> new ArmaduraDragaoItem(new Item.Properties(), ArmaduraDragaoItem.Tipo.DIAMANTE));
    public static final DeferredHolder<Item, Item> ARMADURA_DRAGAO_ESMERALDA = ITEMS.register("armadura_dragao_esmeralda", () -> new ArmaduraDragaoItem(new Item.Properties(), ArmaduraDragaoItem.Tipo.ESMERALDA));
    public static final DeferredHolder<Item, Item> ARMADURA_DRAGAO_NETHERITE = ITEMS.register("armadura_dragao_netherite", () -> new ArmaduraDragaoItem(new Item.Properties(), ArmaduraDragaoItem.Tipo.NETHERITE));

    /**
     * Must run during mod construction, before the item registry event fires. Call it with the
     * mod's own event bus so the queued suppliers are invoked when items register.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
