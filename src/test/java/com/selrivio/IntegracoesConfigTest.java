/*
 * Drives the mod's JEI plugin, its Curios hookup and its configuration through a running game,
 * then checks what was registered and how machines, menus and toasts react. Before each test,
 * preparar takes the shared game from Arranque.jogo() and a cleaned player with sneak released.
 * After each test, devolver closes any open menu, empties the inventory and returns the player to
 * the origin. Each test builds at its own x between 8700 and 8899 and removes its blocks at the
 * end. The two static factories build minimal JEI slot views from item stacks, so the transfer
 * handler can be called directly.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.registration.JeiRegistrations;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Integrações (JEI, Curios) e configuração (x 8700..8899): o que o mod regista e o que os jobs leem. */
class IntegracoesConfigTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;

    @BeforeEach
    void preparar() {
        // Runs before every test, so the Curios test's sneaking and any earlier player changes do
        // not reach the next test.
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        p.setShiftKeyDown(false);
    }

    @AfterEach
    void devolver() {
        // Runs even after a failed assertion, so a menu left open or items left behind do not
        // carry into the next test.
        p.closeContainer();
        p.getInventory().clearContent();
        p.teleportTo(0.5, 64, 0.5);
    }

    /** Um espaço de entrada da receita no JEI, com as opções dadas. */
    static IRecipeSlotView espaco(ItemStack... opcoes) {
        // Implements just these four methods. getDisplayedIngredient reads opcoes[0], so calling
        // it on a view built with no options throws; isEmpty is the way to detect that case.
        return new IRecipeSlotView() {
            // Options come out in the order given, each wrapped as an item-typed ingredient; the
            // transfer test relies on this to list gold before iron in one slot.
            public Stream<ITypedIngredient<?>> getAllIngredients() { return Stream.of(opcoes).map(IntegracoesConfigTest::tipado); }
            public boolean isEmpty() { return opcoes.length == 0; }
            public Optional<ITypedIngredient<?>> getDisplayedIngredient() { return Optional.of(tipado(opcoes[0])); }
            public RecipeIngredientRole getRole() { return RecipeIngredientRole.INPUT; }
        };
    }

    static ITypedIngredient<?> tipado(ItemStack s) {
        // Returns the very stack passed in, typed as VanillaTypes.ITEM_STACK.
        return new ITypedIngredient<ItemStack>() {
            public IIngredientType<ItemStack> getType() { return VanillaTypes.ITEM_STACK; }
            public ItemStack getIngredient() { return s; }
        };
    }

    @Test
    void oPluginDoJeiRegistaCategoriasReceitasCatalisadoresETelas() {
        // The plugin is run into a fresh recording object, and the assertions read its categories,
        // recipes, catalysts, infos and handler maps directly.
        JeiRegistrations r = JeiRegistrations.run(new SelriVioJEIPlugin());
        assertEquals(2, r.categories.size());
        assertFalse(r.recipes.get(CategoriaGrandeObraJei.TIPO).isEmpty());
        assertFalse(r.recipes.get(CategoriaExtracaoJei.TIPO).isEmpty());
        assertTrue(r.catalysts.get(CategoriaGrandeObraJei.TIPO).stream().anyMatch(s -> s.is(ModBlocks.ATANOR.get().asItem())));
        assertEquals(2, r.catalysts.get(CategoriaExtracaoJei.TIPO).size());
        assertTrue(r.infos.keySet().stream().anyMatch(s -> s.is(ModCristais.CRISTAL_FOGUX.get())));
        assertEquals(2, r.transferHandlers.size());
        assertEquals(7, r.guiHandlers.size(), "a interface (ingredientes fantasma) e as seis telas com áreas laterais");
        assertTrue(r.guiHandlers.containsKey(DragaoScreen.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aTransferenciaDoJeiTiraDaRedeAOpcaoComMaisEstoque() {
        BlockPos obs = new BlockPos(8700, 70, 0);
        p.teleportTo(obs.getX() + 0.5, obs.getY(), obs.getZ() + 2.5);
        colocarDaqui(obs, ModBlocks.OBSERVADOR_ASTRA.get());
        // The vault sits right east of the observer, so the terminal opened on the observer can
        // reach its items.
        CofreAstraBlockEntity cofre = colocarDaqui(obs.east(), ModBlocks.COFRE_ASTRA.get());
        cofre.inventarioPrincipal.insertItem(0, new ItemStack(Items.IRON_INGOT, 5), false);
        cofre.inventarioPrincipal.insertItem(1, new ItemStack(Items.GOLD_INGOT, 1), false);
        TerminalVisaoMenu m = abrir(obs, TerminalVisaoMenu.class);
        // Index 0 depends on the order in which the plugin registers its transfer handlers. The
        // unchecked cast to the terminal menu type is why the test suppresses warnings.
        var handler = (IRecipeTransferHandler<TerminalVisaoMenu, Object>) JeiRegistrations.run(new SelriVioJEIPlugin()).transferHandlers.get(0);
        assertSame(RecipeTypes.CRAFTING, handler.getRecipeType());
        // Three input slots: iron alone; gold or iron, with gold listed first; and diamond. The
        // vault holds 5 iron and 1 gold, so the second slot must choose iron by stock rather than
        // by list order.
        IRecipeSlotsView vista = () -> List.of(espaco(new ItemStack(Items.IRON_INGOT)), espaco(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.IRON_INGOT)), espaco(new ItemStack(Items.DIAMOND)));
        // The arguments are the menu, no recipe object, the slot view, the player, maxTransfer
        // false and doTransfer true; a null return means JEI reports no transfer error.
        assertNull(handler.transferRecipe(m, null, vista, p, false, true));
        jogo.tick(1);
        assertSame(Items.IRON_INGOT, m.craftSlots.getItem(0).getItem());
        assertSame(Items.IRON_INGOT, m.craftSlots.getItem(1).getItem(), "o ferro tem mais estoque que o ouro");
        assertTrue(m.craftSlots.getItem(2).isEmpty(), "diamante não há na rede");
        // Two grid slots each took one iron from the 5 stored, which leaves 3.
        assertEquals(3, cofre.inventarioPrincipal.getStackInSlot(0).getCount());
        limpar(obs, obs.east());
    }

    @Test
    void receitasDoJeiChegamEmPartesESoComAInterfaceAberta() {
        BlockPos iface = new BlockPos(8740, 70, 0);
        p.teleportTo(iface.getX() + 0.5, iface.getY(), iface.getZ() + 2.5);
        colocarDaqui(iface, ModBlocks.INTERFACE_ARCANA.get());
        abrir(iface, InterfaceArcanaMenu.class);
        ResourceLocation maquina = ResourceLocation.withDefaultNamespace("blast_furnace");
        // One recipe is stored as item lists under Entradas and Saidas, and a part wraps a list of
        // recipes under R. The same one-recipe part is sent as both halves of the batch.
        CompoundTag receita = new CompoundTag();
        ListTag ent = new ListTag(), sai = new ListTag();
        ent.add(StackNbt.salvar(new ItemStack(Items.RAW_IRON), level.registryAccess()));
        sai.add(StackNbt.salvar(new ItemStack(Items.IRON_INGOT), level.registryAccess()));
        receita.put("Entradas", ent);
        receita.put("Saidas", sai);
        CompoundTag parte = new CompoundTag();
        ListTag lista = new ListTag();
        lista.add(receita);
        parte.put("R", lista);
        // A one-part batch for an id the test expects nothing to be stored for; the check on
        // nao_existe below confirms it was dropped.
        ModMessages.sendToServer(new AprenderReceitasPacket(ResourceLocation.fromNamespaceAndPath("selrivio", "nao_existe"), "x", 0, 1, parte));
        ModMessages.sendToServer(new AprenderReceitasPacket(maquina, "assin-teste", 0, 2, parte));
        // Only part 0 of 2 has arrived, so nothing is stored yet for the blast furnace.
        assertEquals(0, ReceitasAprendidas.de(jogo.server).quantasDe(maquina), "gravou com uma parte a faltar");
        // copy gives the second packet its own tag instead of the instance already sent.
        ModMessages.sendToServer(new AprenderReceitasPacket(maquina, "assin-teste", 1, 2, parte.copy()));
        // With both parts in, the one-recipe payload received twice counts as 2.
        assertEquals(2, ReceitasAprendidas.de(jogo.server).quantasDe(maquina));
        assertEquals(0, ReceitasAprendidas.de(jogo.server).quantasDe(ResourceLocation.fromNamespaceAndPath("selrivio", "nao_existe")));
        jogo.tick(1);
        // After a tick the client holds the sent signature followed by # and the stored count, 2
        // here.
        assertEquals("assin-teste#2", ReceitasAprendidas.assinaturaNoCliente(maquina), "a sincronia não chegou ao cliente");
        limpar(iface);
    }

    @Test
    void comOCuriosATeclaVAbreOTerminalVestidoNoSlotEUmPauNaoEntra() {
        BlockPos obs = new BlockPos(8860, 70, 0);
        p.teleportTo(obs.getX() + 0.5, obs.getY(), obs.getZ() + 2.5);
        colocarDaqui(obs, ModBlocks.OBSERVADOR_ASTRA.get());
        ItemStack terminal = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
        // Using the wireless terminal on the observer while sneaking binds it to that block; the
        // remote menu checked below must point back at obs.
        p.setShiftKeyDown(true);
        usarItemNo(obs, terminal);
        p.setShiftKeyDown(false);
        // After clearing, the Curios slot holds the only terminal, so the key press can only find
        // it there.
        p.getInventory().clearContent();
        comCurios(() -> {
            // A stick is refused with null. The terminal is accepted, and the call returns the
            // slot name with index 0.
            assertNull(CuriosCompat.vestirNoPrimeiroLivre(p, new ItemStack(Items.STICK), CuriosCompat.SLOT_TERMINAL));
            assertEquals("curios:terminal:0", CuriosCompat.vestirNoPrimeiroLivre(p, terminal, CuriosCompat.SLOT_TERMINAL));
            KeybindsAstra.ABRIR_TERMINAL.click();
            jogo.tick(1);
            TerminalVisaoMenu m = assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu);
            assertTrue(m.acessoRemoto);
            assertEquals(obs, m.blockEntity.getBlockPos());
        });
        limpar(obs);
    }

    @Test
    void asConfiguracoesSaoRegistadasEOValorMudaOExtrator() {
        // Both specs must be registered on the mod container: Config.SPEC as COMMON and
        // ConfigCliente.SPEC as CLIENT.
        assertTrue(jogo.container.getConfigs().stream().anyMatch(c -> c.getType() == ModConfig.Type.COMMON && c.getSpec() == Config.SPEC));
        assertTrue(jogo.container.getConfigs().stream().anyMatch(c -> c.getType() == ModConfig.Type.CLIENT && c.getSpec() == ConfigCliente.SPEC));
        BlockPos pos = new BlockPos(8780, 70, 0);
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        // The config value is shared by every test, so the finally block puts back the default
        // even when an assertion fails.
        Config.FOGUX_POR_FONTE_LAVA.set(700);
        try {
            ExtratorFoguxBlockEntity ext = colocarDaqui(pos, ModBlocks.EXTRATOR_FOGUX.get());
            level.setBlock(pos.east(), Blocks.LAVA.defaultBlockState(), 3);
            jogo.tick(20);
            // After 20 ticks next to a lava source, the stored amount equals the configured 700
            // instead of the default, so the extractor reads the live config value.
            assertEquals(700, ext.foguxArmazenado);
        } finally {
            Config.FOGUX_POR_FONTE_LAVA.set(Config.FOGUX_POR_FONTE_LAVA.getDefault());
            limpar(pos);
        }
    }

    @Test
    void oPacoteDaTelaCiclaORaioDoColetorSoDePerto() {
        BlockPos pos = new BlockPos(8820, 70, 0);
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);
        ColetorMagicoBlockEntity be = colocarDaqui(pos, ModBlocks.COLETOR_MAGICO.get());
        int raio = be.areaRadius;
        ModMessages.sendToServer(new ConfigPacket(pos, 0));
        // raio % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1. For a start value from 1 to 3, three
        // packets come back to it.
        assertEquals(raio % 3 + 1, be.areaRadius);
        ModMessages.sendToServer(new ConfigPacket(pos, 0));
        ModMessages.sendToServer(new ConfigPacket(pos, 0));
        assertEquals(raio, be.areaRadius, "o raio volta a 1 depois de 3");
        // The player moves from 4.5 to 9.5 blocks away on z before the fourth packet.
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 9.5);
        ModMessages.sendToServer(new ConfigPacket(pos, 0));
        assertEquals(raio, be.areaRadius, "longe de mais de 8 blocos o pacote não vale");
        limpar(pos);
    }

    @Test
    void oModoDeAvisosCiclaEFiltraOsToasts() {
        // The number of added toasts is compared before and after each call to tell whether
        // AvisoToast posted one.
        var toasts = Minecraft.getInstance().getToasts();
        try {
            // This assumes the mode starts at AVISOS_TODOS; the finally block restores that value
            // for later tests. The mode wraps: adding 2 to failures-only reaches 3, which comes
            // back to AVISOS_TODOS.
            ConfigCliente.definirAvisos(ConfigCliente.avisos() + 1);
            assertEquals(ConfigCliente.AVISOS_SO_FALHAS, ConfigCliente.avisos());
            int antes = toasts.added.size();
            AvisoToast.mostrar(new ItemStack(Items.BREAD), 4, true, Component.empty());
            assertEquals(antes, toasts.added.size(), "só falhas: o sucesso não avisa");
            AvisoToast.mostrar(new ItemStack(Items.BREAD), 4, false, Component.literal("sem trigo"));
            assertEquals(antes + 1, toasts.added.size());
            ConfigCliente.definirAvisos(ConfigCliente.avisos() + 2);
            assertEquals(ConfigCliente.AVISOS_TODOS, ConfigCliente.avisos(), "3 volta a 0");
        } finally { ConfigCliente.definirAvisos(ConfigCliente.AVISOS_TODOS); }
    }
}
