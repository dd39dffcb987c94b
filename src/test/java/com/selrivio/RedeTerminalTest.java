/*
 * Tests for the Observador Astra storage network, played through menus, screen clicks, key presses
 * and packets as the player would. A network is an observer with a neighbouring Cofre Astra; tests
 * cover listing, sorting, search and extraction in the terminal, and the wireless terminal's range
 * and dimension rules. They also cover remote sub-networks, and autocrafting with orders,
 * cancelling, stock rules, tool recipes and compression. The Interface Arcana furnace, fluids,
 * sleeping through the terminal and dyeing are tested too. The static helpers build networks,
 * count items, and click screen points worked out from the screen's centred layout.
 * receitasDeFerro adds the test recipes once. Each test builds at its own coordinates, and limpar
 * resets the shared player and client state before each one.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Secção 4: a rede do Observador Astra, o terminal, o terminal sem fio e o autocrafting, jogados como o jogador. */
class RedeTerminalTest {
    static HostLauncher jogo;
    static ServerLevel nivel;
    static ServerPlayer p;

    @BeforeEach
    void limpar() {
        jogo = Arranque.jogo();
        nivel = jogo.level();
        p = jogo.player;
        Minecraft.getInstance().setScreen(null);
        p.closeContainer();
        p.getInventory().clearContent();
        p.setShiftKeyDown(false);
        p.messages.clear();
        // aberto is static and would otherwise stay set from an earlier test that opened the fluid
        // tab.
        PainelFluidosTerminal.aberto = false;
    }

    /** A tela e o menu abertos não ficam para os testes das outras áreas. */
    @AfterEach
    void fechar() {
        Minecraft.getInstance().setScreen(null);
        p.closeContainer();
    }

    /** Observador em {@code pos} com um Cofre Astra a leste, que guarda {@code itens}. */
    static ObservadorAstraBlockEntity rede(BlockPos pos, ItemStack... itens) {
        ObservadorAstraBlockEntity obs = colocarADoisBlocos(pos, ModBlocks.OBSERVADOR_ASTRA.get());
        CofreAstraBlockEntity cofre = colocarADoisBlocos(pos.east(), ModBlocks.COFRE_ASTRA.get());
        // Stack i goes into slot i of the vault; any part that does not fit is ignored.
        for (int i = 0; i < itens.length; i++) cofre.inventarioPrincipal.insertItem(i, itens[i], false);
        return obs;
    }

    /**
     * Counts every slot of the network inventory that holds the item, so stacks split over slots
     * or vaults add up. For example, dirt stacks of 3 and 2 count as 5.
     */
    static int naRede(ObservadorAstraBlockEntity obs, Item item) {
        IItemHandler h = obs.getInventarioDaRede();
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) if (h.getStackInSlot(i).is(item)) n += h.getStackInSlot(i).getCount();
        return n;
    }

    static TerminalVisaoScreen abrirTela() {
        // The screen is created from the open menu through its registered factory. The test then
        // checks that it also became Minecraft's current screen.
        return assertInstanceOf(TerminalVisaoScreen.class, MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("Terminal")));
    }

    /** Clique na aba lateral do terminal, {@code dy} pixels abaixo do topo da tela. */
    static void aba(TerminalVisaoScreen tela, int dy) { tela.mouseClicked((tela.width - 195) / 2 - 14, (tela.height - 256) / 2 + dy + 9, 0); }

    /** Clique na primeira célula da grade de itens do terminal. */
    static void grade(TerminalVisaoScreen tela, int botao) { tela.mouseClicked((tela.width - 195) / 2 + 20, (tela.height - 256) / 2 + 20, botao); }

    /** Espera os 5 ticks do plano da encomenda aberta, e o tick em que a resposta do servidor chega, e clica num botão do rodapé do popup ({@code dx} da direita). */
    static void rodapeDaEncomenda(TerminalVisaoScreen tela, int dx) {
        // The order popup is 320 by 226 and centred. The button is dx from its right edge, plus 5,
        // at a height of 207 inside it.
        for (int i = 0; i < 5; i++) tela.containerTick();
        jogo.tick(1);
        tela.mouseClicked((tela.width - 320) / 2 + 320 - dx + 5, (tela.height - 226) / 2 + 207, 0);
    }

    /** Bloco de ferro de 9 lingotes e de volta, como as receitas de mesa do jogo. */
    static void receitasDeFerro() {
        RecipeManager g = nivel.getRecipeManager();
        ResourceLocation id = SelriVio.id("teste_bloco_ferro");
        // Returning early when the first id exists keeps the recipes from being added twice across
        // tests.
        if (g.byKey(id).isPresent()) return;
        // The current recipes are copied into a new list, and the three test recipes are appended.
        List<RecipeHolder<?>> receitas = new ArrayList<>(g.getRecipes());
        receitas.add(new RecipeHolder<>(id, new ShapedRecipe("", CraftingBookCategory.MISC,
                ShapedRecipePattern.of(Map.of('#', Ingredient.of(Items.IRON_INGOT)), "###", "###", "###"), new ItemStack(Items.IRON_BLOCK))));
        receitas.add(new RecipeHolder<>(SelriVio.id("teste_lingotes_ferro"), new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(Items.IRON_INGOT, 9), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.IRON_BLOCK)))));
        receitas.add(new RecipeHolder<>(SelriVio.id("teste_fundir_ferro"), new SmeltingRecipe("", CookingBookCategory.MISC,
                Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 0.7f, 20)));
        // Como num /reload: um RecipeManager novo, e os índices da rede refazem-se no próximo uso.
        jogo.server.reloadRecipes(receitas);
    }

    /** Rede com lingotes e a melhoria avançada posta pelo slot de melhorias do terminal aberto. */
    static ObservadorAstraBlockEntity redeComAutocrafting(BlockPos pos, int lingotes) {
        receitasDeFerro();
        rede(pos, new ItemStack(Items.IRON_INGOT, lingotes));
        return comAutocrafting(pos);
    }

    static ObservadorAstraBlockEntity comAutocrafting(BlockPos pos) {
        ObservadorAstraBlockEntity obs = (ObservadorAstraBlockEntity) nivel.getBlockEntity(pos);
        usar(pos, ItemStack.EMPTY);
        // The upgrade is put in by carrying it and clicking the first upgrade slot, as the player
        // would.
        p.containerMenu.setCarried(new ItemStack(ModItems.UPGRADE_AUTOCRAFTING_AVANCADO.get()));
        p.containerMenu.clicked(TerminalVisaoMenu.MELHORIAS_START_INDEX, 0, ClickType.PICKUP, p);
        assertTrue(obs.temAutocraftingAvancado());
        return obs;
    }

    @Nested
    class NucleoETerminal {
        @Test
        void oObservadorAbreOTerminalComOsCofresVizinhos() {
            BlockPos pos = new BlockPos(3000, 64, 0);
            ObservadorAstraBlockEntity obs = rede(pos, new ItemStack(Items.DIAMOND, 5));
            abrir(pos, TerminalVisaoMenu.class);
            assertEquals(5, naRede(obs, Items.DIAMOND));
            IItemHandler cap = nivel.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            // Inserting through the item capability at the observer's position goes into the
            // network: 5 diamonds plus 2 gives 7.
            assertTrue(cap.insertItem(0, new ItemStack(Items.DIAMOND, 2), false).isEmpty());
            assertEquals(7, naRede(obs, Items.DIAMOND));
        }

        @Test
        void aTelaPedeAListaEOsCliquesOrganizamInseremETiram() {
            BlockPos pos = new BlockPos(3000, 64, 10);
            ObservadorAstraBlockEntity obs = colocarADoisBlocos(pos, ModBlocks.OBSERVADOR_ASTRA.get());
            CofreAstraBlockEntity cofre = colocarADoisBlocos(pos.east(), ModBlocks.COFRE_ASTRA.get());
            // The dirt is split over slots 0 and 7 so that the list must merge it and the sorting
            // tab must join it.
            cofre.inventarioPrincipal.setStackInSlot(0, new ItemStack(Items.DIRT, 3));
            cofre.inventarioPrincipal.setStackInSlot(4, new ItemStack(Items.DIAMOND, 5));
            cofre.inventarioPrincipal.setStackInSlot(7, new ItemStack(Items.DIRT, 2));
            usar(pos, ItemStack.EMPTY);
            TerminalVisaoScreen tela = abrirTela();
            assertSame(tela, Minecraft.getInstance().screen);
            jogo.tick(1); // a lista pedida pela tela chega ao cliente no tick seguinte
            assertEquals(2, TerminalVisaoScreen.CACHE_ITENS_SERVIDOR.size(), "a terra dos dois slots vem junta");
            // The tab at 148 sorts the vault. After it, slot 0 holds 5 of something and slot 1
            // holds all 5 dirt, the 3 and the 2 joined.
            aba(tela, 148);
            assertEquals(5, cofre.inventarioPrincipal.getStackInSlot(0).getCount());
            assertTrue(cofre.inventarioPrincipal.getStackInSlot(1).is(Items.DIRT) && cofre.inventarioPrincipal.getStackInSlot(1).getCount() == 5);
            p.containerMenu.setCarried(new ItemStack(Items.COAL, 4));
            // Clicking a grid cell while carrying 4 coal puts all of it into the network and
            // leaves the hand empty.
            grade(tela, 0);
            assertTrue(p.containerMenu.getCarried().isEmpty());
            assertEquals(4, naRede(obs, Items.COAL));
            // A tick brings the updated list and containerTick refreshes the grid. Clicking the
            // first cell empty-handed then takes the whole stack of whatever item comes first,
            // leaving none of it in the network.
            jogo.tick(1);
            tela.containerTick();
            grade(tela, 0);
            ItemStack tirado = p.containerMenu.getCarried();
            assertFalse(tirado.isEmpty());
            assertEquals(0, naRede(obs, tirado.getItem()));
        }

        @Test
        void aPesquisaDaTelaFiltraAGrade() {
            BlockPos pos = new BlockPos(3000, 64, 30);
            rede(pos, new ItemStack(Items.DIRT, 10), new ItemStack(Items.COAL, 5), new ItemStack(Items.DIAMOND, 1));
            usar(pos, ItemStack.EMPTY);
            TerminalVisaoScreen tela = abrirTela();
            jogo.tick(1);
            // This clicks the search field at 120, 10 inside the panel. The typed text and a
            // containerTick then filter the grid so that its first cell is the diamond.
            tela.mouseClicked((tela.width - 195) / 2 + 120, (tela.height - 256) / 2 + 10, 0);
            for (char c : "diam".toCharArray()) tela.charTyped(c, 0);
            tela.containerTick();
            grade(tela, 0);
            assertTrue(p.containerMenu.getCarried().is(Items.DIAMOND));
        }

        @Test
        void oPedidoDeListaDeOutraPosicaoNaoTemResposta() {
            BlockPos pos = new BlockPos(3000, 64, 20);
            rede(pos, new ItemStack(Items.DIAMOND, 5));
            usar(pos, ItemStack.EMPTY);
            jogo.tick(1); // o que a abertura mandou ao cliente já chegou
            // The cache is swapped for an empty list, so anything in it later came from the
            // requests below.
            TerminalVisaoScreen.CACHE_ITENS_SERVIDOR = new ArrayList<>();
            // A list request for pos.above(), where no observer stands, must get no reply. The
            // same request for pos then returns the 5 diamonds.
            ModMessages.sendToServer(new SyncTerminalRequestPacket(pos.above()));
            jogo.tick(1);
            assertTrue(TerminalVisaoScreen.CACHE_ITENS_SERVIDOR.isEmpty());
            ModMessages.sendToServer(new SyncTerminalRequestPacket(pos));
            jogo.tick(1);
            assertEquals(5, TerminalVisaoScreen.CACHE_ITENS_SERVIDOR.get(0).getCount());
        }

        @Test
        void oShiftCliqueNaSaidaDeixaCairOQueNaoCabeNoInventario() {
            receitasDeFerro();
            BlockPos pos = new BlockPos(3000, 64, 40);
            rede(pos);
            usar(pos, ItemStack.EMPTY);
            // Slot 0 holds 60 ingots and slots 1 to 35 hold full dirt stacks, so only 4 more
            // ingots fit in the inventory.
            p.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 60));
            for (int i = 1; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
            // An iron block in grid slot 1 matches the shapeless recipe that gives 9 ingots. The
            // shift-click on output slot 0 makes slot 0 of the inventory 64 and drops the 5 left
            // over next to the player.
            p.containerMenu.setCarried(new ItemStack(Items.IRON_BLOCK));
            p.containerMenu.clicked(1, 0, ClickType.PICKUP, p);
            p.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, p);
            assertEquals(64, p.getInventory().getItem(0).getCount());
            assertEquals(5, nivel.getEntitiesOfClass(ItemEntity.class, new AABB(p.blockPosition()).inflate(3)).stream()
                    .filter(e -> e.getItem().is(Items.IRON_INGOT)).mapToInt(e -> e.getItem().getCount()).sum(), "os 5 lingotes que não couberam");
        }
    }

    @Nested
    class TerminalSemFio {
        /** Agachado no Observador, o terminal grava o elo (e não abre a tela). */
        static ItemStack vinculado(BlockPos pos) {
            ItemStack term = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
            // Crouching is held only for this use; the player stands normally again afterwards.
            p.setShiftKeyDown(true);
            usar(pos, term);
            p.setShiftKeyDown(false);
            assertFalse(p.containerMenu instanceof TerminalVisaoMenu);
            return term;
        }

        @Test
        void vinculaEAbreARedeADistancia() {
            BlockPos pos = new BlockPos(3010, 64, 0);
            rede(pos, new ItemStack(Items.COAL, 3));
            ItemStack term = vinculado(pos);
            // At 40 blocks the terminal opens a remote menu. At 140 blocks the next tick closes
            // it.
            p.setPos(3010.5, 64, 40.5);
            term.use(nivel, p, InteractionHand.MAIN_HAND);
            TerminalVisaoMenu m = assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu);
            assertTrue(m.acessoRemoto);
            assertEquals(3, naRede(m.blockEntity, Items.COAL));
            p.setPos(3010.5, 64, 140.5);
            jogo.tick(1);
            assertFalse(p.containerMenu instanceof TerminalVisaoMenu, "sem sinal o terminal fecha");
        }

        @Test
        void semMelhoriaPassadoDe64BlocosFicaForaDeAlcance() {
            BlockPos pos = new BlockPos(3010, 64, 100);
            rede(pos);
            ItemStack term = vinculado(pos);
            // 100 blocks from the observer, with no range upgrade, the terminal does not open and
            // the player gets the fora_de_alcance message.
            p.setPos(3010.5, 64, 200.5);
            term.use(nivel, p, InteractionHand.MAIN_HAND);
            assertFalse(p.containerMenu instanceof TerminalVisaoMenu);
            assertTrue(disse("fora_de_alcance"));
        }

        @Test
        void doutraDimensaoSoComAMelhoriaDeNivel2() {
            ServerLevel nether = jogo.server.getLevel(Level.NETHER);
            BlockPos pos = new BlockPos(3010, 64, 400);
            // Only the observer is placed in the Nether, with setBlock, and the terminal is linked
            // to it through vincular without any use.
            nether.setBlock(pos, ModBlocks.OBSERVADOR_ASTRA.get().defaultBlockState(), 3);
            ObservadorAstraBlockEntity obs = (ObservadorAstraBlockEntity) nether.getBlockEntity(pos);
            ItemStack term = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
            TerminalSemFioItem.vincular(term, nether, pos);
            p.setItemInHand(InteractionHand.MAIN_HAND, term);
            term.use(nivel, p, InteractionHand.MAIN_HAND);
            assertTrue(disse("sem_sinal"));
            // Putting the level 2 wireless upgrade into the observer's first upgrade slot lets the
            // same use from the overworld open that observer's menu.
            obs.inventarioMelhorias.insertItem(0, new ItemStack(ModItems.UPGRADE_SEM_FIO_2.get()), false);
            term.use(nivel, p, InteractionHand.MAIN_HAND);
            assertSame(obs, assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu).blockEntity);
        }

        @Test
        void aTeclaVAbreOTerminalDoInventario() {
            BlockPos pos = new BlockPos(3010, 64, 300);
            rede(pos);
            ItemStack term = vinculado(pos);
            p.getInventory().clearContent();
            // The linked terminal is moved to inventory slot 20, out of the hand, so the key has
            // to find it there.
            p.getInventory().setItem(20, term);
            KeybindsAstra.ABRIR_TERMINAL.click();
            jogo.tick(1);
            assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu);
        }

        @Test
        void aTeclaVSemTerminalSoAvisa() {
            KeybindsAstra.ABRIR_TERMINAL.click();
            jogo.tick(1);
            assertFalse(p.containerMenu instanceof TerminalVisaoMenu);
            assertTrue(disse("nenhum_terminal"));
        }
    }

    @Nested
    class SubRedeRemota {
        @Test
        void oCartaoDoVisualizadorNoTransmissorTrazOsCofresSoParaLer() {
            BlockPos longe = new BlockPos(3100, 64, 0);
            colocarADoisBlocos(longe, ModBlocks.STORAGE_VISUALIZER.get());
            CofreAstraBlockEntity cofre = colocarADoisBlocos(longe.east(), ModBlocks.COFRE_ASTRA.get());
            cofre.inventarioPrincipal.insertItem(0, new ItemStack(Items.GOLD_INGOT, 4), false);
            jogo.tick(40);
            ItemStack cartao = new ItemStack(ModItems.CARTAO_LIGACAO.get());
            // The card is used on the far visualizer first, then on the transmitter, which keeps
            // it; the card stack is empty afterwards.
            usar(longe, cartao);
            BlockPos pos = new BlockPos(3020, 64, 0);
            ObservadorAstraBlockEntity obs = colocarADoisBlocos(pos, ModBlocks.OBSERVADOR_ASTRA.get());
            colocarADoisBlocos(pos.east(), ModBlocks.VISION_TRANSMISSOR.get());
            usar(pos.east(), cartao);
            assertTrue(cartao.isEmpty(), "o cartão fica no transmissor");
            obs.escanearRede();
            assertEquals(4, naRede(obs, Items.GOLD_INGOT));
            // inserirNaRede returns the 2 ingots unplaced, because the remote sub-network is
            // read-only.
            assertEquals(2, obs.inserirNaRede(new ItemStack(Items.GOLD_INGOT, 2), false).getCount(), "a sub-rede remota não recebe itens");
        }
    }

    @Nested
    class Autocrafting {
        @Test
        void aEncomendaPelaTelaMostraOPlanoEFabricaNaRede() {
            ObservadorAstraBlockEntity obs = redeComAutocrafting(new BlockPos(3030, 64, 0), 18);
            // The screen opened next starts with an order popup for an iron block.
            TerminalVisaoScreen.encomendarAoAbrir(new ItemStack(Items.IRON_BLOCK));
            TerminalVisaoScreen tela = abrirTela();
            // The amount is typed as 1+1, which gives 2 blocks and uses all 18 ingots.
            tela.keyPressed(49, 0, 0); // tecla 1
            tela.charTyped('+', 0);
            tela.keyPressed(49, 0, 0); // tecla 1
            rodapeDaEncomenda(tela, 138);
            assertEquals(1, obs.tarefasNaFila());
            // 40 ticks are enough for the queued task to finish.
            jogo.tick(40);
            assertEquals(0, obs.tarefasNaFila());
            assertEquals(2, naRede(obs, Items.IRON_BLOCK), "a conta 1+1 deu a quantidade");
            assertEquals(0, naRede(obs, Items.IRON_INGOT));
        }

        @Test
        void semMateriaisNadaEntraNaFilaEODonoSabeOQueFalta() {
            BlockPos pos = new BlockPos(3030, 64, 10);
            // 5 ingots are fewer than the 9 that one block needs. The checks run without a tick,
            // right after sendToServer returns.
            ObservadorAstraBlockEntity obs = redeComAutocrafting(pos, 5);
            ModMessages.sendToServer(new AutocraftingPacket(new ItemStack(Items.IRON_BLOCK), 1, pos, "", false));
            assertEquals(0, obs.tarefasNaFila());
            assertTrue(disse("faltam_materiais"));
        }

        @Test
        void cancelarAEncomendaDevolveOReservadoARede() {
            BlockPos pos = new BlockPos(3030, 64, 20);
            ObservadorAstraBlockEntity obs = redeComAutocrafting(pos, 9);
            ModMessages.sendToServer(new AutocraftingPacket(new ItemStack(Items.IRON_BLOCK), 1, pos, "", false));
            // The id of the only order is taken so that it can be cancelled.
            int id = obs.idsDasEncomendas().get(0);
            ModMessages.sendToServer(new EncomendaAcaoPacket(EncomendaAcaoPacket.CANCELAR, id));
            jogo.tick(40);
            assertEquals(0, obs.tarefasNaFila());
            // Cancelling returns the 9 reserved ingots to the network and makes no block.
            assertEquals(9, naRede(obs, Items.IRON_INGOT));
            assertEquals(0, naRede(obs, Items.IRON_BLOCK));
        }

        @Test
        void aTeclaVSobreUmItemNoutraTelaAbreOTerminalEOEnterEncomenda() {
            BlockPos pos = new BlockPos(3030, 64, 60);
            ObservadorAstraBlockEntity obs = redeComAutocrafting(pos, 9);
            // The menu is closed so that the next use, on the vault, opens the vault's own menu.
            p.closeContainer();
            p.getInventory().setItem(20, TerminalSemFio.vinculado(pos));
            p.getInventory().setItem(1, new ItemStack(Items.IRON_BLOCK));
            usar(pos.east(), ItemStack.EMPTY);
            var cofre = (AbstractContainerScreen<?>) MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("Cofre"));
            var slot = p.containerMenu.slots.stream().filter(x -> x.container == p.getInventory() && x.getContainerSlot() == 1).findFirst().get();
            // Rendering with the mouse at the centre of inventory slot 1 makes that slot the
            // hovered one. The V key press event is then cancelled, which shows the terminal took
            // the key.
            cofre.render(new GuiGraphics(Minecraft.getInstance(), null), cofre.getGuiLeft() + slot.x + 8, cofre.getGuiTop() + slot.y + 8, 0);
            assertTrue(NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(
                    cofre, InputConstants.KEY_V, 0, 0)).isCanceled());
            TerminalVisaoScreen tela = abrirTela();
            // Five screen ticks and one server tick bring the requested plan; Enter then confirms
            // the order.
            for (int i = 0; i < 5; i++) tela.containerTick();
            jogo.tick(1); // o plano pedido chega
            tela.keyPressed(InputConstants.KEY_RETURN, 0, 0);
            assertEquals(1, obs.tarefasNaFila());
        }

        @Test
        void aGrelhaDoTerminalRepoeDaRedeOQueOCraftGastou() {
            ObservadorAstraBlockEntity obs = redeComAutocrafting(new BlockPos(3030, 64, 70), 9);
            // One ingot goes into each of grid slots 1 to 9, a full 3 by 3 grid. Taking the block
            // from output slot 0 uses them, and the grid is filled again from the 9 ingots in the
            // network, leaving none there.
            for (int i = 1; i <= 9; i++) {
                p.containerMenu.setCarried(new ItemStack(Items.IRON_INGOT));
                p.containerMenu.clicked(i, 0, ClickType.PICKUP, p);
            }
            p.containerMenu.clicked(0, 0, ClickType.PICKUP, p);
            assertTrue(p.containerMenu.getCarried().is(Items.IRON_BLOCK));
            assertEquals(0, naRede(obs, Items.IRON_INGOT));
            assertTrue(p.containerMenu.getSlot(0).getItem().is(Items.IRON_BLOCK), "a grelha voltou a encher-se");
        }

        @Test
        void aGrelhaRepostaDeBlocosComARedeCheiaDaAoJogadorOsLingotesQueSobram() {
            receitasDeFerro();
            BlockPos pos = new BlockPos(3030, 64, 80);
            // All 27 vault slots are full: 64 iron blocks and 26 stacks of dirt.
            ItemStack[] cheia = new ItemStack[27];
            cheia[0] = new ItemStack(Items.IRON_BLOCK, 64);
            for (int i = 1; i < 27; i++) cheia[i] = new ItemStack(Items.DIRT, 64);
            ObservadorAstraBlockEntity obs = rede(pos, cheia);
            comAutocrafting(pos);
            for (int i = 1; i <= 9; i++) {
                p.containerMenu.setCarried(new ItemStack(Items.IRON_INGOT));
                p.containerMenu.clicked(i, 0, ClickType.PICKUP, p);
            }
            p.containerMenu.clicked(0, 0, ClickType.PICKUP, p);
            // Each refill of an ingot opens one block from the network. 9 ingots open 9 blocks,
            // leaving 64 − 9 = 55, and the 8 spare ingots from each block, 9 × 8 = 72, go to the
            // player because the network has no room.
            assertEquals(55, naRede(obs, Items.IRON_BLOCK));
            assertEquals(72, p.getInventory().items.stream().filter(s -> s.is(Items.IRON_INGOT)).mapToInt(ItemStack::getCount).sum(),
                    "os 8 lingotes de cada bloco aberto que não cabem na rede");
        }

        @Test
        void partirOObservadorCancelaAFilaEDeixaCairAsMelhorias() {
            BlockPos pos = new BlockPos(3030, 64, 50);
            ObservadorAstraBlockEntity obs = redeComAutocrafting(pos, 9);
            ModMessages.sendToServer(new AutocraftingPacket(new ItemStack(Items.IRON_BLOCK), 1, pos, "", false));
            assertEquals(1, obs.tarefasNaFila());
            // The block is destroyed with drops on, so the upgrades inside the observer fall as
            // item entities.
            nivel.destroyBlock(pos, true);
            jogo.tick(1);
            assertEquals(0, obs.tarefasNaFila());
            CofreAstraBlockEntity cofre = (CofreAstraBlockEntity) nivel.getBlockEntity(pos.east());
            // Cancelling the queue on removal puts the 9 reserved ingots back into vault slot 0.
            assertEquals(9, cofre.inventarioPrincipal.getStackInSlot(0).getCount());
            assertTrue(nivel.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))
                    .stream().anyMatch(e -> e.getItem().is(ModItems.UPGRADE_AUTOCRAFTING_AVANCADO.get())));
        }

        @Test
        void manterNoEstoquePelaTelaRepoeSozinho() {
            ObservadorAstraBlockEntity obs = redeComAutocrafting(new BlockPos(3030, 64, 30), 9);
            TerminalVisaoScreen.encomendarAoAbrir(new ItemStack(Items.IRON_BLOCK));
            TerminalVisaoScreen tela = abrirTela();
            // The footer button 192 from the right sets a keep-in-stock rule. Within 200 ticks the
            // 9 ingots become 1 block.
            rodapeDaEncomenda(tela, 192);
            assertEquals(1, obs.regrasEstoque().size());
            jogo.tick(200);
            assertEquals(1, naRede(obs, Items.IRON_BLOCK));
            assertEquals(0, naRede(obs, Items.IRON_INGOT));
        }

        @Test
        void aTesouraInquebravelDaRedeServeDeFerramentaDaReceita() {
            RecipeManager g = nivel.getRecipeManager();
            List<RecipeHolder<?>> receitas = new ArrayList<>(g.getRecipes());
            // As receitas de ferramenta: a tesoura volta da mesa com mais 1 de dano.
            receitas.add(new RecipeHolder<>(SelriVio.id("teste_tabuas_tesoura"), new ShapelessRecipe("", CraftingBookCategory.MISC,
                    new ItemStack(Items.OAK_PLANKS, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.SHEARS), Ingredient.of(Items.OAK_LOG))) {
                // Every shears stack in the grid comes back as a copy with 1 more damage.
                // Unbreakable shears are not damageable, so they come back unchanged.
                @Override public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
                    NonNullList<ItemStack> restos = NonNullList.withSize(in.size(), ItemStack.EMPTY);
                    for (int i = 0; i < in.size(); i++) if (in.getItem(i).is(Items.SHEARS)) {
                        ItemStack t = in.getItem(i).copy();
                        if (t.isDamageableItem()) t.setDamageValue(t.getDamageValue() + 1);
                        restos.set(i, t);
                    }
                    return restos;
                }
            }));
            jogo.server.reloadRecipes(receitas);
            ItemStack tesoura = new ItemStack(Items.SHEARS);
            // Unbreakable shears take no damage, so the same pair can serve both crafts.
            tesoura.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
            BlockPos pos = new BlockPos(3030, 64, 90);
            rede(pos, new ItemStack(Items.OAK_LOG, 2), tesoura);
            ObservadorAstraBlockEntity obs = comAutocrafting(pos);
            // 8 planks are 2 crafts of 4, using both logs. The one pair of shears returns to the
            // network after each craft.
            ModMessages.sendToServer(new AutocraftingPacket(new ItemStack(Items.OAK_PLANKS), 8, pos, "", false));
            assertEquals(1, obs.tarefasNaFila());
            jogo.tick(40);
            assertEquals(8, naRede(obs, Items.OAK_PLANKS));
            assertEquals(1, naRede(obs, Items.SHEARS));
        }

        @Test
        void aCompressaoMostraEDaOsLingotesDosBlocos() {
            receitasDeFerro();
            BlockPos pos = new BlockPos(3030, 64, 40);
            ObservadorAstraBlockEntity obs = rede(pos, new ItemStack(Items.IRON_BLOCK, 2));
            CofreAstraBlockEntity cofre = (CofreAstraBlockEntity) nivel.getBlockEntity(pos.east());
            // The compression upgrade goes into vault upgrade slot 3.
            cofre.inventarioMelhorias.insertItem(3, new ItemStack(ModItems.UPGRADE_COMPRESSAO.get()), false);
            assertTrue(cofre.temCompressao());
            usar(pos, ItemStack.EMPTY);
            abrirTela();
            jogo.tick(1);
            List<ItemStack> lista = TerminalVisaoScreen.CACHE_ITENS_SERVIDOR;
            // The loop finds the ingot entry that compression shows. 2 blocks are shown as 2 × 9 =
            // 18 ingots.
            int i = 0;
            while (!lista.get(i).is(Items.IRON_INGOT)) i++;
            assertEquals(18, lista.get(i).getCount());
            // Asking for 1 ingot by its list index opens a whole block: the hand gets 9 ingots and
            // 1 block is left in the network.
            ModMessages.sendToServer(new ExtractNetworkPacket(pos, lista.get(i).copyWithCount(1), 1, false, TerminalVisaoScreen.ID_LISTA_SERVIDOR, i));
            assertEquals(9, p.containerMenu.getCarried().getCount());
            assertEquals(1, naRede(obs, Items.IRON_BLOCK));
        }
    }

    @Nested
    class InterfaceArcana {
        @Test
        void aEncomendaCozinhaNoFornoDaInterfaceComOCarvaoDaRede() {
            receitasDeFerro();
            BlockPos pos = new BlockPos(3050, 64, 0);
            rede(pos, new ItemStack(Items.RAW_IRON, 2), new ItemStack(Items.COAL, 2));
            // The interface stands west of the observer and the furnace west of the interface.
            colocarADoisBlocos(pos.west(), ModBlocks.INTERFACE_ARCANA.get());
            colocarADoisBlocos(pos.west(2), Blocks.FURNACE);
            ObservadorAstraBlockEntity obs = comAutocrafting(pos);
            // The order is for 2 ingots, from the 2 raw iron in the network, with its coal as
            // fuel.
            ModMessages.sendToServer(new AutocraftingPacket(new ItemStack(Items.IRON_INGOT), 2, pos, "", false));
            assertEquals(1, obs.tarefasNaFila());
            jogo.tick(200);
            assertEquals(0, obs.tarefasNaFila());
            assertEquals(2, naRede(obs, Items.IRON_INGOT));
            assertEquals(0, naRede(obs, Items.RAW_IRON));
        }

        @Test
        void oFoguxAcendeOFornoSemCombustivelEOResultadoVoltaARede() {
            receitasDeFerro();
            BlockPos pos = new BlockPos(3050, 64, 20);
            ObservadorAstraBlockEntity obs = rede(pos);
            InterfaceArcanaBlockEntity ia = colocarADoisBlocos(pos.west(), ModBlocks.INTERFACE_ARCANA.get());
            AbstractFurnaceBlockEntity forno = colocarADoisBlocos(pos.west(2), Blocks.FURNACE);
            obs.escanearRede();
            ia.foguxArmazenado = 100; // como o Extrator de Fogux a enche
            // One raw iron goes into the furnace's input slot with no fuel at all; only the stored
            // Fogux can smelt it.
            forno.setItem(0, new ItemStack(Items.RAW_IRON));
            jogo.tick(100);
            assertEquals(1, naRede(obs, Items.IRON_INGOT));
            assertTrue(ia.foguxArmazenado < 100);
        }
    }

    @Nested
    class FluidosSonoECor {
        @Test
        void aAbaDeFluidosDespejaEEncheOBaldeNosReservatorios() {
            BlockPos pos = new BlockPos(3040, 64, 0);
            ObservadorAstraBlockEntity obs = colocarADoisBlocos(pos, ModBlocks.OBSERVADOR_ASTRA.get());
            colocarADoisBlocos(pos.east(), ModReservatorio.RESERVATORIO_ASTRA.get());
            usar(pos, ItemStack.EMPTY);
            TerminalVisaoScreen tela = abrirTela();
            // The tab at 248 switches the grid to fluids.
            aba(tela, 248);
            p.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
            // Clicking the grid with a water bucket empties it into the reservoir: the hand holds
            // an empty bucket and the network holds 1000 water. One tick later, a second click
            // refills the bucket.
            grade(tela, 0);
            assertTrue(p.containerMenu.getCarried().is(Items.BUCKET));
            assertEquals(1000, RedeFluidos.quantidade(obs, new FluidStack(Fluids.WATER, 1)));
            jogo.tick(1); // a água chega à grade de fluidos do cliente
            grade(tela, 0);
            assertTrue(p.containerMenu.getCarried().is(Items.WATER_BUCKET));
            assertEquals(0, RedeFluidos.quantidade(obs, new FluidStack(Fluids.WATER, 1)));
        }

        @Test
        void semReservatorioOBaldeFicaCheio() {
            BlockPos pos = new BlockPos(3040, 64, 10);
            rede(pos);
            usar(pos, ItemStack.EMPTY);
            TerminalVisaoScreen tela = abrirTela();
            aba(tela, 248);
            p.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
            // With no reservoir the bucket is not emptied, and the player gets the
            // fluidos_sem_reservatorio message.
            grade(tela, 0);
            assertTrue(p.containerMenu.getCarried().is(Items.WATER_BUCKET));
            assertTrue(disse("fluidos_sem_reservatorio"));
        }

        @Test
        void oMantoNasMelhoriasDeixaDormirPeloTerminalANoite() {
            BlockPos pos = new BlockPos(3040, 64, 20);
            rede(pos);
            usar(pos, ItemStack.EMPTY);
            TerminalVisaoScreen tela = abrirTela();
            // The tab at 88 asks to sleep. Without the Manto Astra in the upgrades it only sends a
            // message.
            aba(tela, 88);
            assertTrue(disse("o_manto_astra_nao_esta"));
            p.containerMenu.setCarried(new ItemStack(ModItems.MANTO_ASTRA.get()));
            p.containerMenu.clicked(TerminalVisaoMenu.MELHORIAS_START_INDEX, 0, ClickType.PICKUP, p);
            long antes = nivel.getDayTime();
            try {
                // Day time 18000 is night, so the second click puts the player to sleep and closes
                // the terminal menu.
                nivel.setDayTime(18000);
                aba(tela, 88);
                assertTrue(p.isSleeping());
                assertFalse(p.containerMenu instanceof TerminalVisaoMenu);
            } finally {
                // Waking the player and restoring the time in finally keeps the sleep and the
                // night from reaching other tests.
                p.stopSleeping();
                nivel.setDayTime(antes);
            }
        }

        @Test
        void aGrelhaDoTerminalTingeOTerminalSemFio() {
            BlockPos pos = new BlockPos(3040, 64, 30);
            rede(pos);
            usar(pos, ItemStack.EMPTY);
            // A red DyeItem made here is used as the dye in the grid.
            Item corante = new DyeItem(DyeColor.RED, new Item.Properties());
            p.containerMenu.setCarried(new ItemStack(ModItems.TERMINAL_SEM_FIO.get()));
            // The wireless terminal goes into grid slot 1 and the dye into slot 2. Taking output
            // slot 0 gives a coloured terminal and empties both grid slots.
            p.containerMenu.clicked(1, 0, ClickType.PICKUP, p);
            p.containerMenu.setCarried(new ItemStack(corante));
            p.containerMenu.clicked(2, 0, ClickType.PICKUP, p);
            p.containerMenu.clicked(0, 0, ClickType.PICKUP, p);
            ItemStack tingido = p.containerMenu.getCarried();
            assertTrue(tingido.is(ModItems.TERMINAL_SEM_FIO.get()) && TerminalSemFioItem.temCor(tingido));
            assertNotEquals(TerminalSemFioItem.COR_PADRAO, TerminalSemFioItem.obterCor(tingido));
            assertTrue(p.containerMenu.getSlot(1).getItem().isEmpty() && p.containerMenu.getSlot(2).getItem().isEmpty());
        }
    }
}
