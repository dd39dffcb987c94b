/*
 * Plays eight machines the way a player would: placing them, using items on them, clicking menu
 * slots, sending screen packets through ModMessages and letting the world tick. It then checks
 * stored energy, items, XP and block state. Each machine has its own @Nested group and its own
 * coordinates, between x 2000 and 2700 near z 2000, so groups do not share blocks. The @BeforeEach
 * method resets the shared player's sneak, experience and chat log. ligarComAnelTermal links a
 * funnel or router to a target with the thermal ring, and bau builds vanilla chests as sources and
 * destinations.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** As últimas oito máquinas (secção 3), jogadas como o jogador: colocar, usar, clicar, mandar o pacote da tela e deixar o mundo correr. */
class MaquinasRedeTest {
    static HostLauncher jogo;
    static ServerLevel nivel;
    static ServerPlayer p;

    @BeforeEach
    void limpar() {
        jogo = Arranque.jogo();
        nivel = jogo.level();
        p = jogadorLimpo();
        p.setShiftKeyDown(false);
        // All three XP fields are zeroed so getTotalXp starts at 0 and the exact point counts
        // below hold. Clearing messages keeps an earlier test's chat out of the disse checks.
        p.experienceLevel = 0; p.experienceProgress = 0; p.totalExperience = 0;
        p.messages.clear();
    }

    /** Agachado, o anel termal grava o destino; de pé, cola-o no bloco. */
    static void ligarComAnelTermal(BlockPos destino, BlockPos maquina) {
        // A fresh ring is made for each call. Its HasTarget flag confirms both steps: it is true
        // after the sneaking use and false after the standing use, so the second use applied the
        // target and did not record a new one.
        ItemStack anel = new ItemStack(ModItems.ANEL_TERMAL_ENDERICO.get());
        p.setShiftKeyDown(true);
        usar(destino, anel);
        assertTrue(DadosItem.ler(anel).getBoolean("HasTarget"), "o anel não gravou o destino");
        p.setShiftKeyDown(false);
        usar(maquina, anel);
        assertFalse(DadosItem.ler(anel).getBoolean("HasTarget"), "o anel não colou o destino");
    }

    static Container bau(BlockPos pos, ItemStack... itens) {
        // Whatever is at pos is replaced by a vanilla chest. The given stacks fill slots 0, 1 and
        // onward in order. The cast relies on the chest's block entity being a Container.
        nivel.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        Container c = (Container) nivel.getBlockEntity(pos);
        for (int i = 0; i < itens.length; i++) c.setItem(i, itens[i]);
        return c;
    }

    @Nested
    class ForjaDeMateria {
        final BlockPos pos = new BlockPos(2000, 70, 2000);

        @Test
        void copiaOMinerioDoMoldeNoTempoDoNivelComFoguxEAguix() {
            DuplicadorBlocosBlockEntity forja = colocarADoisBlocos(pos, ModBlocks.DUPLICADOR_BLOCOS.get());
            abrir(pos, DuplicadorBlocosMenu.class);
            // Shift-clicking iron ore in puts it in the forge's slot 0, the template the copy is
            // made from.
            shiftClique(29, new ItemStack(Items.IRON_ORE));
            assertTrue(forja.inventario.getStackInSlot(0).is(Items.IRON_ORE));
            p.closeContainer();
            ItemStack melhorias = new ItemStack(ModItems.MELHORIA_FORJA.get(), 5);
            // Five upgrades used four times raise the level to 4 and use up one each, which leaves
            // 1.
            for (int i = 0; i < 4; i++) usar(pos, melhorias);
            assertEquals(4, forja.nivelMelhoria);
            assertEquals(1, melhorias.getCount());
            // Energy is set by hand to 100 each, and the copy uses both up completely, so their
            // sum is 0 afterwards.
            forja.foguxArmazenado = 100; forja.aguixArmazenado = 100;
            // At level 4 a copy takes 1800 ticks. After 1799 ticks output slot 1 is still empty,
            // and the next tick produces exactly one iron ore.
            jogo.tick(1799);
            assertTrue(forja.inventario.getStackInSlot(1).isEmpty());
            jogo.tick(1);
            assertEquals(1, forja.inventario.getStackInSlot(1).getCount());
            assertTrue(forja.inventario.getStackInSlot(1).is(Items.IRON_ORE));
            assertEquals(0, forja.foguxArmazenado + forja.aguixArmazenado);
        }

        @Test
        void recusaMoldeQueNaoEMinerioEAMelhoriaParaNoMaximo() {
            BlockPos q = pos.offset(10, 0, 0);
            DuplicadorBlocosBlockEntity forja = colocarADoisBlocos(q, ModBlocks.DUPLICADOR_BLOCOS.get());
            // An empty-hand use opens the menu for the shift-click below.
            usar(q, ItemStack.EMPTY);
            // Dirt is refused as a template, so it stays in the player's first inventory slot.
            shiftClique(29, new ItemStack(Items.DIRT));
            assertTrue(forja.inventario.getStackInSlot(0).isEmpty());
            assertTrue(p.getInventory().getItem(0).is(Items.DIRT));
            p.closeContainer();
            // Set straight to the maximum. One more upgrade is not used up, its count stays 1, and
            // the player gets the maximo message.
            forja.nivelMelhoria = DuplicadorBlocosBlockEntity.NIVEL_MAXIMO;
            ItemStack melhoria = new ItemStack(ModItems.MELHORIA_FORJA.get());
            usar(q, melhoria);
            assertEquals(1, melhoria.getCount());
            assertTrue(disse("selrivio.melhoria_forja.maximo"));
        }
    }

    @Nested
    class DuplicadorDeLivros {
        final BlockPos pos = new BlockPos(2100, 70, 2000);

        ItemStack livroAfiado() { return livro(Enchantments.SHARPNESS); }

        ItemStack livro(ResourceKey<Enchantment> encantamento) {
            // The book stores the given enchantment at level 1, looked up in the world's
            // enchantment registry; getOrThrow fails the test if the key is not registered.
            ItemStack livro = new ItemStack(Items.ENCHANTED_BOOK);
            ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            m.set(nivel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(encantamento), 1);
            livro.set(DataComponents.STORED_ENCHANTMENTS, m.toImmutable());
            return livro;
        }

        DuplicadorLivrosBlockEntity montar(BlockPos q) {
            DuplicadorLivrosBlockEntity d = colocarADoisBlocos(q, ModBlocks.DUPLICADOR_LIVROS.get());
            abrir(q, DuplicadorLivrosMenu.class);
            shiftClique(28, livroAfiado());
            assertTrue(d.inventario.getStackInSlot(0).is(Items.ENCHANTED_BOOK));
            return d;
        }

        @Test
        void oBotaoCopiaOLivroCobrandoXpLivroEEnergia() {
            DuplicadorLivrosBlockEntity d = montar(pos);
            d.foguxArmazenado = 1000; d.aguixArmazenado = 1000;
            // With both energies stored, after 20 ticks the block state shows AMBAS.
            jogo.tick(20);
            assertEquals(EnergiaVisual.Energia.AMBAS, nivel.getBlockState(pos).getValue(EnergiaVisual.ENERGIA));
            p.getInventory().add(new ItemStack(Items.BOOK));
            p.giveExperiencePoints(100);
            // The packet takes the one plain book from the inventory and adds a copy with the same
            // stored enchantments. The template stays in slot 0, and all 1000 of each energy is
            // used.
            ModMessages.sendToServer(new CloneBookPacket(pos));
            assertEquals(0, p.getInventory().countItem(Items.BOOK));
            ItemStack copia = p.getInventory().getItem(p.getInventory().findSlotMatchingItem(livroAfiado()));
            assertEquals(livroAfiado().get(DataComponents.STORED_ENCHANTMENTS), copia.get(DataComponents.STORED_ENCHANTMENTS));
            // nitidez I custa 4 níveis = 40 pontos
            assertEquals(60, ArmazemXpBlockEntity.getTotalXp(p));
            assertEquals(0, d.foguxArmazenado + d.aguixArmazenado);
            assertTrue(d.inventario.getStackInSlot(0).is(Items.ENCHANTED_BOOK));
            // remendo I: 4 níveis pelo custo de bigorna, mais 20 por ser de tesouro
            assertEquals(28, DuplicadorLivrosBlockEntity.custoNiveis(livro(Enchantments.MENDING)));
        }

        @Test
        void semLivroVazioOuSemEnergiaNadaSeCopia() {
            BlockPos q = pos.offset(10, 0, 0);
            DuplicadorLivrosBlockEntity d = montar(q);
            p.giveExperiencePoints(100);
            // The first packet fails because there is no plain book. The second has a book but no
            // energy was set, so it fails on energy. Neither one takes the book, any of the 100
            // points, or adds an enchanted book.
            ModMessages.sendToServer(new CloneBookPacket(q));
            assertTrue(disse("selrivio.clone_book.erro_precisas_de_um_livro"));
            p.getInventory().add(new ItemStack(Items.BOOK));
            ModMessages.sendToServer(new CloneBookPacket(q));
            assertTrue(disse("selrivio.clone_book.erro_energia_insuficiente_na_maquina"));
            assertEquals(1, p.getInventory().countItem(Items.BOOK));
            assertEquals(100, ArmazemXpBlockEntity.getTotalXp(p));
            assertEquals(0, p.getInventory().countItem(Items.ENCHANTED_BOOK));
        }
    }

    @Nested
    class PrisaoDeDano {

        PrisaoDanoBlockEntity jaula(BlockPos canto) {
            // Four blocks mark the corners of a 4 by 4 square: canto plus offsets (4,0,0), (0,0,4)
            // and (4,0,4). The player stands 1.5 blocks north of the first corner. An iron sword
            // is shift-clicked into slot 0, and both energies are set to 100.
            PrisaoDanoBlockEntity be = colocarADoisBlocos(canto, ModBlocks.PRISAO_DANO.get());
            for (BlockPos d : new BlockPos[]{new BlockPos(4, 0, 0), new BlockPos(0, 0, 4), new BlockPos(4, 0, 4)}) colocarADoisBlocos(canto.offset(d), ModBlocks.PRISAO_DANO.get());
            p.setPos(canto.getX() + 0.5, canto.getY(), canto.getZ() - 1.5);
            abrir(canto, PrisaoDanoMenu.class);
            shiftClique(31, new ItemStack(Items.IRON_SWORD));
            assertTrue(be.inventario.getStackInSlot(0).is(Items.IRON_SWORD));
            be.foguxArmazenado = 100; be.aguixArmazenado = 100;
            return be;
        }

        Zombie zumbi(BlockPos canto) {
            Zombie z = new Zombie(ZUMBI, nivel);
            // At 2.5, 2.5 from canto the zombie stands in the middle of the square, inside the
            // area the corners enclose.
            z.setPos(canto.getX() + 2.5, canto.getY(), canto.getZ() + 2.5);
            nivel.addFreshEntity(z);
            return z;
        }

        @Test
        void quatroCantosEAEspadaFeremOMonstroDentro() {
            BlockPos canto = new BlockPos(2200, 70, 2000);
            PrisaoDanoBlockEntity be = jaula(canto);
            Zombie z = zumbi(canto);
            float vida = z.getHealth();
            // Over 100 ticks the zombie is hurt, each energy drops by 10 from 100, and the sword
            // takes 1 point of damage.
            jogo.tick(100);
            assertTrue(z.getHealth() < vida, "o monstro dentro da jaula não foi ferido");
            assertEquals(90, be.aguixArmazenado);
            assertEquals(90, be.foguxArmazenado);
            assertEquals(1, be.inventario.getStackInSlot(0).getDamageValue());
            z.discard();
        }

        @Test
        void noModoAnimaisOBotaoDaTelaPoupaOMonstro() {
            BlockPos canto = new BlockPos(2200, 70, 2020);
            PrisaoDanoBlockEntity be = jaula(canto);
            // Screen button 2 sets modoAtaque to 1. The zombie then keeps its full health, and
            // aguix stays at 100 because nothing was attacked.
            ModMessages.sendToServer(new ConfigPacket(canto, 2));
            assertEquals(1, be.modoAtaque);
            Zombie z = zumbi(canto);
            float vida = z.getHealth();
            jogo.tick(100);
            assertEquals(vida, z.getHealth());
            assertEquals(100, be.aguixArmazenado);
            z.discard();
        }
    }

    @Nested
    class ArmazemDeXp {
        final BlockPos pos = new BlockPos(2300, 70, 2000);

        @Test
        void agacharDepositaTodoOXpDoJogador() {
            ArmazemXpBlockEntity a = colocarADoisBlocos(pos, ModBlocks.ARMAZEM_XP.get());
            a.aguixArmazenado = 100;
            p.giveExperiencePoints(100);
            p.setShiftKeyDown(true);
            // A sneaking empty-hand use moves all 100 points into the store for 10 aguix.
            usar(pos, ItemStack.EMPTY);
            assertEquals(100, a.xpArmazenado);
            assertEquals(0, ArmazemXpBlockEntity.getTotalXp(p));
            assertEquals(90, a.aguixArmazenado);
            // After 20 ticks the block state shows AGUIX, with only aguix stored.
            jogo.tick(20);
            assertEquals(EnergiaVisual.Energia.AGUIX, nivel.getBlockState(pos).getValue(EnergiaVisual.ENERGIA));
        }

        @Test
        void aTelaDepositaERetiraPeloXpPacket() {
            BlockPos q = pos.offset(10, 0, 0);
            ArmazemXpBlockEntity a = colocarADoisBlocos(q, ModBlocks.ARMAZEM_XP.get());
            a.aguixArmazenado = 100;
            abrir(q, ArmazemXpMenu.class);
            p.giveExperiencePoints(50);
            // Depositing 30 of 50 points leaves 20 on the player. The withdraw request for 1000
            // returns only the 30 stored, so the player is back at 50. Each packet costs 10 aguix,
            // taking 100 to 80.
            ModMessages.sendToServer(new XpPacket(ArmazemXpMenu.DEPOSITAR, 30));
            assertEquals(30, a.xpArmazenado);
            assertEquals(20, ArmazemXpBlockEntity.getTotalXp(p));
            ModMessages.sendToServer(new XpPacket(ArmazemXpMenu.RETIRAR, 1000));
            assertEquals(0, a.xpArmazenado);
            assertEquals(50, ArmazemXpBlockEntity.getTotalXp(p));
            assertEquals(80, a.aguixArmazenado);
        }

        @Test
        void oMenuDoClienteRecebeOXpAcimaDe32767() {
            BlockPos q = pos.offset(40, 0, 0);
            ArmazemXpBlockEntity a = colocarADoisBlocos(q, ModBlocks.ARMAZEM_XP.get());
            a.xpArmazenado = 70000;
            a.aguixArmazenado = 100;
            ArmazemXpMenu m = abrir(q, ArmazemXpMenu.class);
            // A second menu with the same container id and open-menu data acts as the client side
            // and receives the synchronized values.
            ArmazemXpMenu cliente = new ArmazemXpMenu(m.containerId, p.getInventory(), p.openMenuData);
            // Como o pacote de dados do menu do jogo: cada valor viaja como um short.
            m.setSynchronizer(new ContainerSynchronizer() {
                @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> itens, ItemStack carregado, int[] dados) {
                    // Every slot crosses as a short, yet data.get(0) on the client must read the
                    // full value. That is why 70000 and 2_000_000_000, both above 32767, are used.
                    for (int i = 0; i < dados.length; i++) cliente.setData(i, (short) dados[i]);
                }
                @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack s) { }
                @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack s) { }
                @Override public void sendDataChange(AbstractContainerMenu menu, int id, int valor) { cliente.setData(id, (short) valor); }
            });
            // Setting a synchronizer on a vanilla menu sends all data at once through
            // sendInitialData, so 70000 is already there without a broadcast.
            assertEquals(70000, cliente.data.get(0));
            a.xpArmazenado = 2_000_000_000;
            // broadcastChanges passes only changed values, through sendDataChange.
            m.broadcastChanges();
            assertEquals(2_000_000_000, cliente.data.get(0));
        }

        @Test
        void oXpEntraESaiComoLiquidoA20mBPorPonto() {
            BlockPos q = pos.offset(20, 0, 0);
            ArmazemXpBlockEntity a = colocarADoisBlocos(q, ModBlocks.ARMAZEM_XP.get());
            IFluidHandler f = nivel.getCapability(Capabilities.FluidHandler.BLOCK, q, null);
            // At 20 mB per point, a fill of 45 accepts 40, which is 2 points, and refuses the 5
            // left over. A drain of 39 returns 20, one whole point, so only whole points leave.
            assertEquals(40, f.fill(new FluidStack(ModReservatorio.XP_LIQUIDO.get(), 45), IFluidHandler.FluidAction.EXECUTE));
            assertEquals(2, a.xpArmazenado);
            FluidStack saiu = f.drain(39, IFluidHandler.FluidAction.EXECUTE);
            assertEquals(20, saiu.getAmount());
            assertTrue(saiu.is(ModReservatorio.XP_LIQUIDO.get()));
            assertEquals(1, a.xpArmazenado);
        }

        @Test
        void semAguixNaoDepositaNemAbre() {
            BlockPos q = pos.offset(30, 0, 0);
            ArmazemXpBlockEntity a = colocarADoisBlocos(q, ModBlocks.ARMAZEM_XP.get());
            p.giveExperiencePoints(100);
            // Without aguix, a plain use opens no menu, so the player's own inventory menu stays
            // current. The sneaking use then deposits nothing and reports that there is no energy.
            usar(q, ItemStack.EMPTY);
            assertSame(p.inventoryMenu, p.containerMenu);
            p.setShiftKeyDown(true);
            usar(q, ItemStack.EMPTY);
            assertEquals(0, a.xpArmazenado);
            assertEquals(100, ArmazemXpBlockEntity.getTotalXp(p));
            assertTrue(disse("selrivio.armazem_xp.armazem_sem_energia_aguix"));
        }
    }

    @Nested
    class Funis {
        @Test
        void funilAstralLevaOsItensDoBauDeCimaAoDestinoDoAnel() {
            BlockPos f = new BlockPos(2400, 70, 2000);
            colocarADoisBlocos(f, ModBlocks.FUNIL_ASTRAL.get());
            // The funnel pulls from the chest right above it and sends to the chest three blocks
            // east that the ring linked; all 10 cobblestone move in one tick.
            Container origem = bau(f.above(), new ItemStack(Items.COBBLESTONE, 10));
            Container destino = bau(f.offset(3, 0, 0));
            ligarComAnelTermal(f.offset(3, 0, 0), f);
            jogo.tick(1);
            assertEquals(10, destino.countItem(Items.COBBLESTONE));
            assertTrue(origem.isEmpty());
        }

        @Test
        void funilAstralLevaOXpDoArmazemDeCimaAte500PorTick() {
            BlockPos f = new BlockPos(2400, 70, 2020);
            colocarADoisBlocos(f, ModBlocks.FUNIL_ASTRAL.get());
            ArmazemXpBlockEntity origem = colocarADoisBlocos(f.above(), ModBlocks.ARMAZEM_XP.get());
            ArmazemXpBlockEntity destino = colocarADoisBlocos(f.offset(3, 0, 0), ModBlocks.ARMAZEM_XP.get());
            // 700 points move as 500 on the first tick and the remaining 200 on the second, which
            // empties the source store.
            origem.xpArmazenado = 700;
            p.setPos(f.getX() + 0.5, f.getY(), f.getZ() + 2.5);
            ligarComAnelTermal(f.offset(3, 0, 0), f);
            jogo.tick(1);
            assertEquals(500, destino.xpArmazenado);
            jogo.tick(1);
            assertEquals(700, destino.xpArmazenado);
            assertEquals(0, origem.xpArmazenado);
        }

        @Test
        void funilAvancadoSoPassaOQueOFiltroDoMenuDeixa() {
            BlockPos f = new BlockPos(2400, 70, 2040);
            FunilAvancadoBlockEntity funil = colocarADoisBlocos(f, ModBlocks.FUNIL_AVANCADO.get());
            abrir(f, FunilAvancadoMenu.class);
            p.containerMenu.setCarried(new ItemStack(Items.DIAMOND));
            // Clicking slot 0 with a diamond on the cursor marks it in the funnel's filter. Within
            // two ticks the 3 diamonds move and the 5 dirt stay in the source chest.
            p.containerMenu.clicked(0, 0, ClickType.PICKUP, p);
            assertTrue(funil.filtroInventario.getStackInSlot(0).is(Items.DIAMOND));
            Container origem = bau(f.above(), new ItemStack(Items.DIRT, 5), new ItemStack(Items.DIAMOND, 3));
            Container destino = bau(f.offset(3, 0, 0));
            p.closeContainer();
            ligarComAnelTermal(f.offset(3, 0, 0), f);
            jogo.tick(2);
            assertEquals(3, destino.countItem(Items.DIAMOND));
            assertEquals(0, destino.countItem(Items.DIRT));
            assertEquals(5, origem.countItem(Items.DIRT));
        }
    }

    @Nested
    class RoteadorMagico {
        final BlockPos pos = new BlockPos(2500, 70, 2000);

        @Test
        void oCanalLevaOFiltradoAoDestinoColadoPeloAnel() {
            RoteadorMagicoBlockEntity r = colocarADoisBlocos(pos, ModBlocks.ROTEADOR_MAGICO.get());
            Container destino = bau(pos.offset(3, 0, 0));
            ligarComAnelTermal(pos.offset(3, 0, 0), pos);
            // The ring puts the linked position in channel 0's destination.
            assertEquals(pos.offset(3, 0, 0), r.destinos[0]);
            abrir(pos, RoteadorMagicoMenu.class);
            // Menu button 11 switches channel 0 on.
            p.containerMenu.clickMenuButton(p, 11);
            assertTrue(r.canalAtivo[0]);
            p.containerMenu.setCarried(new ItemStack(Items.DIAMOND, 5));
            // Clicking a filter slot marks the diamond without using up the cursor. Afterwards the
            // router's input accepts the 5 diamonds and hands back all 4 dirt.
            p.containerMenu.clicked(RoteadorMagicoMenu.INICIO_FILTROS, 0, ClickType.PICKUP, p);
            assertEquals(5, p.containerMenu.getCarried().getCount(), "o filtro fantasma não pode gastar o cursor");
            p.containerMenu.setCarried(ItemStack.EMPTY);
            IItemHandler entrada = nivel.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            assertTrue(entrada.insertItem(0, new ItemStack(Items.DIAMOND, 5), false).isEmpty());
            assertEquals(4, entrada.insertItem(0, new ItemStack(Items.DIRT, 4), false).getCount());
            // Within ten ticks all five diamonds reach the chest, and nothing is left waiting on
            // channel 0.
            jogo.tick(10);
            assertEquals(5, destino.countItem(Items.DIAMOND));
            assertEquals(0, r.itensAEspera(0));
        }

        @Test
        void renomearCanalPeloPacoteSoComOMenuAberto() {
            BlockPos q = pos.offset(10, 0, 0);
            RoteadorMagicoBlockEntity r = colocarADoisBlocos(q, ModBlocks.ROTEADOR_MAGICO.get());
            // With no menu open the rename is ignored, and channel 2 keeps its empty name.
            ModMessages.sendToServer(new RenomearCanalPacket(2, "Sem menu"));
            assertEquals("", r.nomesCanais[2]);
            usar(q, ItemStack.EMPTY);
            // The stored name drops the surrounding spaces and the § character and keeps 20
            // characters: "aMinérios de ferro e" is 20 long, so " ouro" is cut.
            ModMessages.sendToServer(new RenomearCanalPacket(2, "  §aMinérios de ferro e ouro  "));
            assertEquals("aMinérios de ferro e", r.nomesCanais[2]);
            assertEquals("aMinérios de ferro e", r.obterNomeCanal(2).getString());
        }
    }

    @Nested
    class RedstoneSemFio {
        final BlockPos pos = new BlockPos(2600, 70, 2000);

        static boolean ligar(BlockPos transmissor, BlockPos receptor) {
            // A fresh magic ring is used on the transmitter, then on the target. The method
            // reports whether the transmitter now lists that position; the cast assumes a
            // transmitter stands there.
            ItemStack anel = new ItemStack(ModItems.ANEL_MAGICO.get());
            usar(transmissor, anel);
            usar(receptor, anel);
            return ((TransmissorRedstoneBlockEntity) nivel.getBlockEntity(transmissor)).receptoresLigados.contains(receptor);
        }

        @Test
        void oReceptorLigadoPeloAnelSegueAAlavancaDoTransmissor() {
            TransmissorRedstoneBlockEntity t = colocarADoisBlocos(pos, ModBlocks.TRANSMISSOR_REDSTONE.get());
            BlockPos rp = pos.offset(3, 0, 0);
            colocarADoisBlocos(rp, ModBlocks.RECEPTOR_REDSTONE.get());
            p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
            assertTrue(ligar(pos, rp));
            abrir(pos, TransmissorRedstoneMenu.class);
            // MODO_0 plus ALAVANCA picks lever mode and ACAO switches the lever on. One tick later
            // the receiver's POWER is 15, and it emits 15 upward.
            p.containerMenu.clickMenuButton(p, TransmissorRedstoneMenu.MODO_0 + TransmissorRedstoneBlockEntity.ALAVANCA);
            p.containerMenu.clickMenuButton(p, TransmissorRedstoneMenu.ACAO);
            jogo.tick(1);
            assertEquals(15, nivel.getBlockState(rp).getValue(ReceptorRedstoneBlock.POWER));
            assertEquals(15, nivel.getBlockState(rp).getSignal(nivel, rp, Direction.UP));
            p.closeContainer();
            // An empty-hand use on the transmitter switches the lever off, and the receiver drops
            // to 0 on the next tick.
            usar(pos, ItemStack.EMPTY);
            jogo.tick(1);
            assertFalse(t.alavancaLigada);
            assertEquals(0, nivel.getBlockState(rp).getValue(ReceptorRedstoneBlock.POWER));
        }

        @Test
        void oTransmissorAlimentaNoMaximoOitoReceptoresESoReceptores() {
            BlockPos q = pos.offset(0, 0, 20);
            TransmissorRedstoneBlockEntity t = colocarADoisBlocos(q, ModBlocks.TRANSMISSOR_REDSTONE.get());
            // There are nine receivers in a row. The first eight link, and the ninth is refused
            // with the already-powers message. A stone block is then refused as a target, which
            // leaves exactly 8 links.
            for (int i = 1; i <= 9; i++) colocarADoisBlocos(q.offset(i, 0, 0), ModBlocks.RECEPTOR_REDSTONE.get());
            p.setPos(q.getX() + 0.5, q.getY(), q.getZ() + 2.5);
            for (int i = 1; i <= 8; i++) assertTrue(ligar(q, q.offset(i, 0, 0)));
            assertFalse(ligar(q, q.offset(9, 0, 0)));
            assertTrue(disse("selrivio.anel_magico.aviso_este_transmissor_ja_alimenta"));
            nivel.setBlock(q.offset(0, 0, 2), Blocks.STONE.defaultBlockState(), 3);
            assertFalse(ligar(q, q.offset(0, 0, 2)));
            assertTrue(disse("selrivio.anel_magico.erro_o_destino_tem_de"));
            assertEquals(8, t.receptoresLigados.size());
        }
    }

    @Nested
    class CofreAstral {
        final BlockPos pos = new BlockPos(2700, 70, 2000);

        @Test
        void guardaPeloMenuComAMelhoriaDePilhaEOrganiza() {
            CofreAstraBlockEntity c = colocarADoisBlocos(pos, ModBlocks.COFRE_ASTRA.get());
            abrir(pos, CofreAstraMenu.class);
            // The 2x stack upgrade raises slot 0's limit to 128, so two shift-clicked stacks of 64
            // cobblestone merge into one slot.
            shiftClique(112, new ItemStack(ModItems.UPGRADE_STACK_2X.get()));
            assertEquals(128, c.inventarioPrincipal.getSlotLimit(0));
            shiftClique(112, new ItemStack(Items.COBBLESTONE, 64));
            shiftClique(112, new ItemStack(Items.COBBLESTONE, 64));
            assertEquals(128, c.inventarioPrincipal.getStackInSlot(0).getCount());
            c.inventarioPrincipal.insertItem(5, new ItemStack(Items.DIRT, 10), false);
            c.inventarioPrincipal.insertItem(2, new ItemStack(Items.DIRT, 10), false);
            // Organizing compacts the contents: the 10 dirt in slot 5 and the 10 in slot 2 merge
            // into slot 1, right after the cobblestone in slot 0, and slots 2 and 5 are left
            // empty.
            p.containerMenu.clickMenuButton(p, CofreAstraMenu.BOTAO_ORGANIZAR);
            assertEquals(20, c.inventarioPrincipal.getStackInSlot(1).getCount());
            assertTrue(c.inventarioPrincipal.getStackInSlot(1).is(Items.DIRT));
            assertTrue(c.inventarioPrincipal.getStackInSlot(2).isEmpty() && c.inventarioPrincipal.getStackInSlot(5).isEmpty());
        }

        @Test
        void oFiltroDoMenuSoDeixaEntrarOItemMarcado() {
            BlockPos q = pos.offset(10, 0, 0);
            colocarADoisBlocos(q, ModBlocks.COFRE_ASTRA.get());
            usar(q, ItemStack.EMPTY);
            p.containerMenu.setCarried(new ItemStack(Items.DIAMOND));
            // Clicking menu slot 76 with a diamond on the cursor marks the filter. The block's
            // item handler then hands back all 4 dirt and takes all 4 diamonds.
            p.containerMenu.clicked(76, 0, ClickType.PICKUP, p);
            IItemHandler h = nivel.getCapability(Capabilities.ItemHandler.BLOCK, q, null);
            assertEquals(4, h.insertItem(0, new ItemStack(Items.DIRT, 4), false).getCount());
            assertTrue(h.insertItem(0, new ItemStack(Items.DIAMOND, 4), false).isEmpty());
        }

        @Test
        void aoSerRemovidoDerramaConteudoEMelhoriasMasNaoOFiltro() {
            BlockPos q = pos.offset(20, 0, 0);
            CofreAstraBlockEntity c = colocarADoisBlocos(q, ModBlocks.COFRE_ASTRA.get());
            c.inventarioMelhorias.insertItem(1, new ItemStack(ModItems.UPGRADE_SLOT_9.get()), false);
            c.inventarioPrincipal.insertItem(30, new ItemStack(Items.COBBLESTONE, 7), false);
            c.inventarioFiltro.setStackInSlot(0, new ItemStack(Items.COBBLESTONE));
            // The block is removed without its own drop, yet its contents spill within one block.
            // The cobblestone count is exactly 7, so the cobblestone marked in the filter is not
            // spilled, while the slot upgrade is.
            nivel.destroyBlock(q, false);
            var caidos = nivel.getEntitiesOfClass(ItemEntity.class, new AABB(q).inflate(1));
            assertEquals(7, caidos.stream().filter(e -> e.getItem().is(Items.COBBLESTONE)).mapToInt(e -> e.getItem().getCount()).sum());
            assertTrue(caidos.stream().anyMatch(e -> e.getItem().is(ModItems.UPGRADE_SLOT_9.get())));
            caidos.forEach(ItemEntity::discard);
        }

        /** Com a melhoria de pilha, um espaço com 256 itens derrama os 256. */
        @Test
        void aoSerRemovidoDerramaAPilhaAlemDe64() {
            BlockPos q = pos.offset(30, 0, 0);
            CofreAstraBlockEntity c = colocarADoisBlocos(q, ModBlocks.COFRE_ASTRA.get());
            c.inventarioMelhorias.insertItem(0, new ItemStack(ModItems.UPGRADE_STACK_4X.get()), false);
            // The 4x upgrade lets slot 0 take all 256 at once. On removal, the cobblestone summed
            // over every dropped entity is 256.
            assertTrue(c.inventarioPrincipal.insertItem(0, new ItemStack(Items.COBBLESTONE, 256), false).isEmpty());
            nivel.destroyBlock(q, false);
            var caidos = nivel.getEntitiesOfClass(ItemEntity.class, new AABB(q).inflate(1));
            assertEquals(256, caidos.stream().filter(e -> e.getItem().is(Items.COBBLESTONE)).mapToInt(e -> e.getItem().getCount()).sum());
            caidos.forEach(ItemEntity::discard);
        }
    }
}
