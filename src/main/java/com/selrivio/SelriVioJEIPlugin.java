/*
 * Connects the mod to JEI: it registers two custom recipe categories with their recipes and
 * catalyst blocks, info pages for several items, two recipe-transfer handlers, a drag-and-drop
 * handler and extra screen areas. JEI calls the register methods during setup and later calls
 * onRuntimeAvailable, which stores the runtime in a public static field for other code to read.
 * The vision terminal's crafting handler packs each input slot's alternatives and sends them to
 * the server with the block position. The Arcane Interface's universal handler classifies any
 * recipe, gathers its inputs and outputs, and hands them straight to the screen on the client.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.StonecutterRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * Integração com o JEI: categorias "Grande Obra" e "Extração", textos de
 * informação dos itens, transferência de receitas e áreas das telas.
 */
@JeiPlugin
public class SelriVioJEIPlugin implements IModPlugin {

    /**
     * Fixed plugin id that getPluginUid returns; JEI uses it to tell this plugin apart from
     * others.
     */
    private static final ResourceLocation PLUGIN_ID =
            ResourceLocation.fromNamespaceAndPath("selrivio", "jei_plugin");

    /** Runtime do JEI, preenchido quando fica disponível. */
    public static IJeiRuntime jeiRuntime;

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The static field stays null until JEI reaches this call, so code reading jeiRuntime must
        // allow for null.
        SelriVioJEIPlugin.jeiRuntime = jeiRuntime;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories are built with JEI's shared GUI helper.
        registration.addRecipeCategories(new CategoriaGrandeObraJei(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new CategoriaExtracaoJei(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes are filed under each category's TIPO, the same types the catalysts below point
        // to.
        registration.addRecipes(CategoriaGrandeObraJei.TIPO, CategoriaGrandeObraJei.receitas());
        registration.addRecipes(CategoriaExtracaoJei.TIPO, CategoriaExtracaoJei.receitas());
        informacoes(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The Atanor block is the catalyst for Grande Obra. Both extractor blocks serve the single
        // extraction category, so either one shows the same recipe list.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.ATANOR.get()), CategoriaGrandeObraJei.TIPO);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), CategoriaExtracaoJei.TIPO);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.EXTRATOR_AGUIX.get()), CategoriaExtracaoJei.TIPO);
    }

    /**
     * Most pages go through info with a fixed text key. The two crystal blocks are written out
     * directly because their text takes arguments.
     */
    private static void informacoes(IRecipeRegistration r) {
        info(r, List.of(ModCristais.MINERIO_CRISTAL_AGUIX_ITEM.get(), ModCristais.MINERIO_CRISTAL_AGUIX_ARDOSIA_ITEM.get()), "minerio_aguix");
        info(r, List.of(ModCristais.MINERIO_CRISTAL_FOGUX_ITEM.get()), "minerio_fogux");
        info(r, List.of(ModCristais.CRISTAL_AGUIX.get(), ModCristais.CRISTAL_FOGUX.get()), "cristal");
        // The arguments are the extractor's translated name, the rate from taxa(true), the literal
        // energy name, and the maximum charge formatted by numero. The second component is a fixed
        // extra paragraph.
        r.addItemStackInfo(new ItemStack(ModCristais.BLOCO_CRISTAL_FOGUX_ITEM.get()),
                Component.translatable("selrivio.jei.info.bloco_cristal",
                        Component.translatable("block.selrivio.extrator_fogux"),
                        ModCristais.taxa(true), "Fogux", ModCristais.numero(ModCristais.cargaMaxima())),
                Component.translatable("selrivio.jei.info.bloco_cristal.2"));
        // Same layout as the Fogux block, but it uses the Aguix extractor and taxa(false).
        r.addItemStackInfo(new ItemStack(ModCristais.BLOCO_CRISTAL_AGUIX_ITEM.get()),
                Component.translatable("selrivio.jei.info.bloco_cristal",
                        Component.translatable("block.selrivio.extrator_aguix"),
                        ModCristais.taxa(false), "Aguix", ModCristais.numero(ModCristais.cargaMaxima())),
                Component.translatable("selrivio.jei.info.bloco_cristal.2"));
        info(r, List.of(ModCristais.BLOCO_CRISTAL_AGUIX_APAGADO_ITEM.get(), ModCristais.BLOCO_CRISTAL_FOGUX_APAGADO_ITEM.get()), "apagado");
        info(r, List.of(EscamasDragao.ESCAMA_DRAGAO.get()), "escama");
        info(r, List.of(EscamasDragao.ESCOVA_ESCAMAS.get()), "escova");
        info(r, ModMago.barras(), "barra");
        info(r, List.of(ModMago.MOLDE_ARCANO.get()), "molde");
        // Parts are split by whether energia() is null. Parts without energy get the "peca_base"
        // page and the rest get "peca". The cast requires every item from pecas() to be a
        // PecaMagoItem; any other item throws ClassCastException during registration.
        List<Item> base = new ArrayList<>();
        List<Item> energia = new ArrayList<>();
        for (Item peca : ModMago.pecas()) {
            (((PecaMagoItem) peca).energia() == null ? base : energia).add(peca);
        }
        info(r, base, "peca_base");
        info(r, energia, "peca");
    }

    /**
     * One info page shared by every item in the list, with text key "selrivio.jei.info." +
     * chave; for example "peca_base" becomes "selrivio.jei.info.peca_base".
     */
    private static void info(IRecipeRegistration r, List<Item> itens, String chave) {
        // Each Item becomes a one-item stack, and every stack in the list shares the same single
        // text component.
        r.addItemStackInfo(itens.stream().map(ItemStack::new).toList(),
                Component.translatable("selrivio.jei.info." + chave));
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Botão "+" do terminal de visão: manda ao servidor os ingredientes da receita de crafting.
        registration.addRecipeTransferHandler(new IRecipeTransferHandler<TerminalVisaoMenu, RecipeHolder<CraftingRecipe>>() {
            @Override
            public Class<TerminalVisaoMenu> getContainerClass() {
                return TerminalVisaoMenu.class;
            }

            @Override
            public Optional<MenuType<TerminalVisaoMenu>> getMenuType() {
                return Optional.of(ModMenuTypes.TERMINAL_VISAO_MENU.get());
            }

            @Override
            public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
                return RecipeTypes.CRAFTING;
            }

            @Override
            public @Nullable IRecipeTransferError transferRecipe(TerminalVisaoMenu container, RecipeHolder<CraftingRecipe> recipe,
                                                                 IRecipeSlotsView recipeSlots, Player player,
                                                                 boolean maxTransfer, boolean doTransfer) {
                // When doTransfer is false, nothing is sent and null is returned, which means no
                // error. The "+" button is therefore always offered for crafting recipes in this
                // menu.
                if (doTransfer) {
                    List<List<ItemStack>> ingredientes = new ArrayList<>();
                    recipeSlots.getSlotViews().forEach(slotView -> {
                        // Only input slots are collected. An input slot with no stacks still adds
                        // an empty list, so the outer list keeps one entry per input slot, in the
                        // order JEI gives the slot views.
                        if (slotView.getRole() == RecipeIngredientRole.INPUT) {
                            // Até 64 alternativas por célula, cada uma com quantidade 1.
                            ingredientes.add(slotView.getItemStacks()
                                    .limit(64)
                                    .map(s -> s.copyWithCount(1))
                                    .toList());
                        }
                    });
                    // The server gets the block position so it can locate the terminal. This line
                    // assumes the menu's blockEntity is set.
                    BlockPos pos = container.blockEntity.getBlockPos();
                    ModMessages.sendToServer(new JeiTransferPacket(pos, ingredientes));
                }
                // Null tells JEI the transfer succeeded. Whether the items actually exist is left
                // to the server side.
                return null;
            }
        }, RecipeTypes.CRAFTING);

        // Interface Arcana: handler universal que aceita qualquer receita; monta as entradas
        // e as saídas a partir dos slots e entrega tudo à tela.
        IRecipeTransferHandlerHelper ajuda = registration.getTransferHelper();
        // Universal handler: JEI offers it for every recipe type when this menu is open, so the
        // recipe arrives as a plain Object.
        registration.addUniversalRecipeTransferHandler(new IUniversalRecipeTransferHandler<InterfaceArcanaMenu>() {
            @Override
            public Class<? extends InterfaceArcanaMenu> getContainerClass() {
                return InterfaceArcanaMenu.class;
            }

            @Override
            public Optional<MenuType<InterfaceArcanaMenu>> getMenuType() {
                return Optional.of(ModMenuTypes.INTERFACE_ARCANA_MENU.get());
            }

            @Override
            public @Nullable IRecipeTransferError transferRecipe(InterfaceArcanaMenu container, Object recipe,
                                                                 IRecipeSlotsView recipeSlots, Player player,
                                                                 boolean maxTransfer, boolean doTransfer) {
                // Recipes wrapped in RecipeHolder are unwrapped and keep their id. Any other
                // recipe object is used as is, and its id stays null.
                Object valor = recipe instanceof RecipeHolder<?> holder ? holder.value() : recipe;
                net.minecraft.resources.ResourceLocation idReceita = recipe instanceof RecipeHolder<?> holder ? holder.id() : null;
                // 1 = crafting, 2 = cozimento, 3 = cortador de pedra, 0 = outros
                int tipo = valor instanceof CraftingRecipe ? 1
                        : valor instanceof AbstractCookingRecipe ? 2
                        : valor instanceof StonecutterRecipe ? 3 : 0;
                // Crafting, cooking and stonecutting recipes need an id. For example, a
                // StonecutterRecipe that does not arrive inside a RecipeHolder gets tipo 3 with a
                // null id and is refused with the tooltip. Type 0 recipes pass without an id.
                if (tipo != 0 && idReceita == null) {
                    return ajuda.createUserErrorWithTooltip(Component.translatable("selrivio.interface_arcana.jei_sem_itens"));
                }
                List<List<ItemStack>> entradas = new ArrayList<>();
                // Builds one list of options per input slot for the screen.
                for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
                    List<ItemStack> opcoes = new ArrayList<>();
                    // O item exibido vem primeiro; as demais alternativas vêm depois, sem repetir item.
                    slot.getDisplayedItemStack().filter(s -> !s.isEmpty()).ifPresent(opcoes::add);
                    // Duplicates are detected by Item only. Stacks of the same item that differ in
                    // count or components collapse to the first one seen.
                    slot.getItemStacks().forEach(s -> {
                        if (opcoes.stream().noneMatch(o -> o.getItem() == s.getItem())) opcoes.add(s);
                    });
                    // Slots with no options are dropped, unlike in the terminal handler. So entry
                    // positions do not match slot positions once a slot is empty.
                    if (!opcoes.isEmpty()) entradas.add(opcoes);
                }
                // Todas as saídas exibidas.
                List<ItemStack> saidas = new ArrayList<>();
                for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.OUTPUT)) {
                    // Only the displayed stack of each output slot is taken. An output slot with
                    // nothing displayed adds nothing.
                    slot.getDisplayedItemStack().ifPresent(saidas::add);
                }
                // This check runs even when doTransfer is false, so JEI shows the error on the
                // button for recipes with no inputs or no outputs.
                if (entradas.isEmpty() || saidas.isEmpty()) {
                    return ajuda.createUserErrorWithTooltip(Component.translatable("selrivio.interface_arcana.jei_sem_itens"));
                }
                if (doTransfer) {
                    // Só as receitas de outros tipos levam junto as máquinas da receita.
                    List<net.minecraft.world.level.block.Block> maquinas =
                            tipo == 0 ? AprendizJei.maquinasDaReceita(recipe) : List.of();
                    // The data goes straight to the screen through a static call on the client;
                    // this handler sends no packet.
                    InterfaceArcanaScreen.receberDoJei(entradas, saidas, tipo, idReceita, maquinas);
                }
                // Null signals success to JEI, both when checking availability and after the
                // transfer.
                return null;
            }
        });
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Ingrediente arrastado do JEI cai nos alvos fantasma que a tela declara.
        registration.addGhostIngredientHandler(InterfaceArcanaScreen.class, new IGhostIngredientHandler<InterfaceArcanaScreen>() {
            @Override
            public <I> List<Target<I>> getTargetsTyped(InterfaceArcanaScreen gui, ITypedIngredient<I> ingredient, boolean doStart) {
                // An empty list means no drop targets at all.
                List<Target<I>> alvos = new ArrayList<>();
                // Só ingredientes com item têm alvo.
                if (ingredient.getItemStack().isEmpty()) return alvos;
                // One target per ghost slot the screen declares at the moment JEI asks. Each
                // target's area and consumer come from that slot.
                for (InterfaceArcanaScreen.Alvo a : gui.alvosFantasma()) {
                    alvos.add(new Target<I>() {
                        @Override
                        public Rect2i getArea() {
                            return a.area();
                        }

                        @Override
                        public void accept(I ing) {
                            // Anything dropped that is not an ItemStack is ignored.
                            if (ing instanceof ItemStack s) a.aceitar().accept(s);
                        }
                    });
                }
                return alvos;
            }

            // Nothing to clean up, because the targets hold no state between drags.
            @Override
            public void onComplete() {
            }
        });
        // Áreas laterais das telas, para o JEI não desenhar por cima delas.
        areasLaterais(registration, CofreAstraScreen.class);
        areasLaterais(registration, ColetorMagicoScreen.class);
        areasLaterais(registration, RoteadorMagicoScreen.class);
        areasLaterais(registration, TerminalVisaoScreen.class);
        areasLaterais(registration, AtanorScreen.class);
        areasLaterais(registration, DragaoScreen.class);
    }

    /** Declara ao JEI as áreas laterais de uma classe de tela. */
    private static <T extends TelaAstra<?>> void areasLaterais(IGuiHandlerRegistration registration, Class<T> classe) {
        // The bound T extends TelaAstra guarantees areasLaterais() exists. JEI calls
        // getGuiExtraAreas as it lays out, so the list reflects the screen's current state.
        registration.addGuiContainerHandler(classe, new IGuiContainerHandler<T>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(T tela) {
                // The list is returned directly; its contents are whatever TelaAstra's
                // areasLaterais() builds for this screen.
                return tela.areasLaterais();
            }
        });
    }
}
