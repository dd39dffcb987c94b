/*
 * JUnit tests for the mod's machines, placed in a shared game world at x 1000 to 1999 with one
 * nested class per machine. Before each test, `preparar` boots the game once, resets the player
 * and points them straight down. Each test places a block with `colocar`, often opens its menu
 * with `abrir`, and seeds stored resources by writing block-entity fields directly. It then runs
 * server ticks with `jogo.tick` and checks inventories, tanks, resource counters and world blocks.
 * A break-event listener, registered once, records which player broke each block in the range and
 * can veto one protected position.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Máquinas (x 1000..1999): o jogador coloca o bloco olhando para baixo (a frente fica para cima), abre o menu e o mundo anda. */
class MaquinasTest {
    /**
     * Static so the game is started only once and shared by every test and nested class; null
     * means not yet started.
     */
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    /**
     * Player position before the test, restored in `devolver` because some tests move the player.
     */
    static Vec3 ondeEstava;
    /** Quem quebrou cada bloco (BreakEvent) e a posição que uma proteção de terreno nega. */
    static final List<Player> quebradores = new ArrayList<>();
    /**
     * While this equals a broken position, the listener cancels that break. It is null until the
     * protection test sets it.
     */
    static BlockPos protegido;

    @BeforeEach
    void preparar() {
        // The null check makes startup and listener registration run once, not per test, so a
        // second listener never doubles the entries in `quebradores`.
        if (jogo == null) {
            jogo = Arranque.jogo();
            NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, e -> {
                // Ignores breaks outside the machine x range, so blocks broken elsewhere in the
                // shared world never reach the list.
                if (e.getPos().getX() < 1000 || e.getPos().getX() > 1999) return;
                quebradores.add(e.getPlayer());
                if (e.getPos().equals(protegido)) e.setCanceled(true);
            });
        }
        level = jogo.level();
        p = jogadorLimpo();
        ondeEstava = p.position();
        // Pitch 90 looks straight down, which per the class comment makes each placed machine face
        // up. That is why tests treat `pos.above()` as the machine's front.
        p.setXRot(90);
    }

    /**
     * Closes any open menu first, so the next test starts with `inventoryMenu` as the player's
     * open container.
     */
    @AfterEach
    void devolver() { p.closeContainer(); p.setPos(ondeEstava); }

    /** O que um funil ou tubo vê da máquina. */
    static IItemHandler itens(BlockPos pos) { return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP); }

    /**
     * The box is the block inflated by one in every direction, a 3x3x3 volume, so drops that land
     * next to the position are counted too.
     */
    static List<ItemEntity> noChao(BlockPos pos) { return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)); }

    /**
     * Spawns the stack at the block's centre, offset 0.5 on each axis.
     */
    static ItemEntity soltar(BlockPos pos, ItemStack s) {
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s);
        level.addFreshEntity(e);
        return e;
    }

    @Nested
    class ColetorMagico {
        /**
         * The first 20 ticks run without fogux, so nothing may move. After fogux is set, the 5
         * dirt and the 7-xp orb are collected, and the counter falls from 100 to 84, a cost of 16
         * in total.
         */
        @Test
        void puxaItensEOrbesSoQuandoTemFogux() {
            BlockPos pos = new BlockPos(1000, 70, 0);
            ColetorMagicoBlockEntity be = colocar(ModBlocks.COLETOR_MAGICO.get(), pos, ColetorMagicoBlockEntity.class);
            assertSame(be, abrir(pos, ColetorMagicoMenu.class).blockEntity);
            ItemEntity terra = soltar(pos.above(), new ItemStack(Items.DIRT, 5));
            level.addFreshEntity(new ExperienceOrb(level, pos.getX(), pos.getY() + 1, pos.getZ(), 7));
            jogo.tick(20);
            assertTrue(terra.isAlive(), "sem fogux nada é puxado");
            be.foguxArmazenado = 100;
            jogo.tick(20);
            assertFalse(terra.isAlive());
            assertEquals(5, be.itemHandler.getStackInSlot(0).getCount());
            assertEquals(7, be.xpArmazenado);
            assertEquals(84, be.foguxArmazenado);
        }

        /**
         * With all 27 slots full of stone, the dirt stays on the ground and fogux stays at 100.
         * One upgrade then adds a slot at index 27 where the dirt lands. At the maximum level,
         * using another upgrade is refused and does not consume it.
         */
        @Test
        void cheioDeixaNoChaoEAMelhoriaAbreOutraFileira() {
            BlockPos pos = new BlockPos(1000, 70, 10);
            ColetorMagicoBlockEntity be = colocar(ModBlocks.COLETOR_MAGICO.get(), pos, ColetorMagicoBlockEntity.class);
            // 27 stacks of 64 fill the base slots 0 to 26, so there is no room for anything.
            for (int i = 0; i < 27; i++) be.itemHandler.setStackInSlot(i, new ItemStack(Items.STONE, 64));
            be.foguxArmazenado = 100;
            ItemEntity terra = soltar(pos.above(), new ItemStack(Items.DIRT));
            jogo.tick(20);
            assertTrue(terra.isAlive());
            assertEquals(100, be.foguxArmazenado, "coleta vazia não custa fogux");
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MELHORIA_COLETOR.get(), 2));
            // Two upgrades in hand and one use: the level rises by exactly one and one item is
            // consumed.
            usar(pos, p.getMainHandItem());
            assertEquals(1, be.nivelMelhoria);
            assertEquals(1, p.getMainHandItem().getCount());
            assertSame(p.inventoryMenu, p.containerMenu, "com a melhoria na mão o menu não abre");
            jogo.tick(20);
            assertTrue(be.itemHandler.getStackInSlot(27).is(Items.DIRT));
            // Sets the level straight to the maximum to check that another use leaves both the
            // level and the held count unchanged.
            be.nivelMelhoria = MelhoriaColetorItem.NIVEL_MAXIMO;
            usar(pos, p.getMainHandItem());
            assertEquals(MelhoriaColetorItem.NIVEL_MAXIMO, be.nivelMelhoria);
            assertEquals(1, p.getMainHandItem().getCount());
        }

        @Test
        void listaNegraPeloPacoteDaTelaDeixaOFiltradoNoChao() {
            // The filter holds dirt, and after the configuration packet `isWhitelist` is false.
            // Dirt therefore stays on the ground while stone, not in the filter, is collected.
            BlockPos pos = new BlockPos(1000, 70, 20);
            ColetorMagicoBlockEntity be = colocar(ModBlocks.COLETOR_MAGICO.get(), pos, ColetorMagicoBlockEntity.class);
            be.filterHandler.setStackInSlot(0, new ItemStack(Items.DIRT));
            be.foguxArmazenado = 100;
            // Puts the player at the block's x, 4.5 blocks along z, before the packet is sent to
            // the server.
            p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);
            ModMessages.sendToServer(new ConfigPacket(pos, 2));
            // One tick lets the server handle the packet before the flag is checked.
            jogo.tick(1);
            assertFalse(be.isWhitelist);
            ItemEntity terra = soltar(pos.above(), new ItemStack(Items.DIRT)), pedra = soltar(pos.above(), new ItemStack(Items.STONE));
            jogo.tick(20);
            assertTrue(terra.isAlive());
            assertFalse(pedra.isAlive());
        }

        /** Orbes que o jogo fundiu num só (Count 3) rendem a experiência de todos. */
        @Test
        void orbeFundidoRendeAExperienciaDeTodos() {
            BlockPos pos = new BlockPos(1000, 70, 40);
            ColetorMagicoBlockEntity be = colocar(ModBlocks.COLETOR_MAGICO.get(), pos, ColetorMagicoBlockEntity.class);
            be.foguxArmazenado = 100;
            ExperienceOrb orbe = new ExperienceOrb(level, pos.getX(), pos.getY() + 1, pos.getZ(), 7);
            CompoundTag tag = orbe.saveWithoutId(new CompoundTag());
            // Rewrites the orb's saved "Count" and loads it back, so this single entity stands for
            // three orbs: 3 times 7 gives the 21 xp expected below.
            tag.putInt("Count", 3);
            orbe.load(tag);
            level.addFreshEntity(orbe);
            jogo.tick(20);
            assertEquals(21, be.xpArmazenado);
        }

        @Test
        void quebradoDerramaItensEMelhorias() {
            // `destroyBlock` with false drops no block item. The checks only look for the 9 stored
            // dirt and for 2 upgrade items, matching `nivelMelhoria` 2.
            BlockPos pos = new BlockPos(1000, 70, 30);
            ColetorMagicoBlockEntity be = colocar(ModBlocks.COLETOR_MAGICO.get(), pos, ColetorMagicoBlockEntity.class);
            be.itemHandler.setStackInSlot(3, new ItemStack(Items.DIRT, 9));
            be.nivelMelhoria = 2;
            level.destroyBlock(pos, false);
            List<ItemEntity> caidos = noChao(pos);
            assertTrue(caidos.stream().anyMatch(e -> e.getItem().is(Items.DIRT) && e.getItem().getCount() == 9));
            assertTrue(caidos.stream().anyMatch(e -> e.getItem().is(ModItems.MELHORIA_COLETOR.get()) && e.getItem().getCount() == 2));
        }
    }

    @Nested
    class QuebradorBlocos {
        /**
         * The axe in slot 0 stays at 0 damage and the diamond pickaxe in slot 1 takes 1, so the
         * pickaxe is chosen for stone. Aguix falls from 1000 to 900, 100 for the block. The break
         * is reported by a FakePlayer whose UUID is the placing player's.
         */
        @Test
        void escolheAPicaretaEQuebraComoODono() {
            BlockPos pos = new BlockPos(1100, 70, 0);
            QuebradorBlocosBlockEntity be = colocar(ModBlocks.QUEBRADOR_BLOCOS.get(), pos, QuebradorBlocosBlockEntity.class);
            assertSame(be, abrir(pos, QuebradorBlocosMenu.class).blockEntity);
            IItemHandler h = itens(pos);
            assertTrue(h.insertItem(0, new ItemStack(Items.IRON_AXE), false).isEmpty());
            assertTrue(h.insertItem(1, new ItemStack(Items.DIAMOND_PICKAXE), false).isEmpty());
            // Slot 2 refuses dirt: `insertItem` returns a non-empty remainder, so only tools go
            // in.
            assertFalse(h.insertItem(2, new ItemStack(Items.DIRT), false).isEmpty(), "só ferramentas");
            be.aguixArmazenado = 1000;
            level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
            // Clears earlier records so `get(0)` below is this machine's break.
            quebradores.clear();
            jogo.tick(20);
            assertTrue(level.getBlockState(pos.above()).isAir());
            assertEquals(QuebradorBlocosBlockEntity.ST_TRABALHANDO, be.status);
            assertEquals(900, be.aguixArmazenado);
            assertEquals(1, be.inventario.getStackInSlot(1).getDamageValue());
            assertEquals(0, be.inventario.getStackInSlot(0).getDamageValue());
            assertTrue(noChao(pos.above()).stream().anyMatch(e -> e.getItem().is(Items.STONE)));
            assertEquals(p.getUUID(), assertInstanceOf(FakePlayer.class, quebradores.get(0)).getUUID());
        }

        /**
         * With an axe, all three stacked logs go in one run: 1000 minus 700 is 300, 100 per log.
         * Their drops add up to 3 logs near the bottom one.
         */
        @Test
        void comMachadoDerrubaAArvoreInteira() {
            BlockPos pos = new BlockPos(1100, 70, 10);
            QuebradorBlocosBlockEntity be = colocar(ModBlocks.QUEBRADOR_BLOCOS.get(), pos, QuebradorBlocosBlockEntity.class);
            itens(pos).insertItem(0, new ItemStack(Items.IRON_AXE), false);
            be.aguixArmazenado = 1000;
            for (int y = 1; y <= 3; y++) level.setBlock(pos.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
            // Puts leaves around the top log on the four horizontal sides, so the tree has a
            // canopy above its trunk.
            for (Direction d : Direction.Plane.HORIZONTAL) level.setBlock(pos.above(3).relative(d), Blocks.OAK_LEAVES.defaultBlockState(), 3);
            jogo.tick(20);
            for (int y = 1; y <= 3; y++) assertTrue(level.getBlockState(pos.above(y)).isAir());
            assertEquals(700, be.aguixArmazenado);
            assertEquals(3, noChao(pos.above()).stream().filter(e -> e.getItem().is(Items.OAK_LOG)).mapToInt(e -> e.getItem().getCount()).sum());
        }

        /**
         * Steps through the statuses in order: no tool, then an iron pickaxe too weak for
         * obsidian, then stone with 50 aguix (less than the 100 one break used above). Last, the
         * listener cancels the break and the stone stays.
         */
        @Test
        void paraSemFerramentaFerramentaFracaSemAguixOuProtegido() {
            BlockPos pos = new BlockPos(1100, 70, 20);
            QuebradorBlocosBlockEntity be = colocar(ModBlocks.QUEBRADOR_BLOCOS.get(), pos, QuebradorBlocosBlockEntity.class);
            level.setBlock(pos.above(), Blocks.OBSIDIAN.defaultBlockState(), 3);
            be.aguixArmazenado = 1000;
            jogo.tick(20);
            assertEquals(QuebradorBlocosBlockEntity.ST_SEM_FERRAMENTA, be.status);
            itens(pos).insertItem(0, new ItemStack(Items.IRON_PICKAXE), false);
            jogo.tick(20);
            assertEquals(QuebradorBlocosBlockEntity.ST_FERRAMENTA_FRACA, be.status);
            level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
            be.aguixArmazenado = 50;
            jogo.tick(20);
            assertEquals(QuebradorBlocosBlockEntity.ST_SEM_AGUIX, be.status);
            be.aguixArmazenado = 1000;
            // From here the listener cancels the break at the front block.
            protegido = pos.above();
            jogo.tick(20);
            assertEquals(QuebradorBlocosBlockEntity.ST_PROTEGIDO, be.status);
            assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE));
        }
    }

    @Nested
    class ColocadorBlocos {
        @Test
        void poeOBlocoAFrenteEGastaFogux() {
            BlockPos pos = new BlockPos(1200, 70, 0);
            ColocadorBlocosBlockEntity be = colocar(ModBlocks.COLOCADOR_BLOCOS.get(), pos, ColocadorBlocosBlockEntity.class);
            ColocadorBlocosMenu menu = abrir(pos, ColocadorBlocosMenu.class);
            // Index size minus 9 is the first of the menu's last nine slots. The stone moved from
            // there ends up in machine slot 0.
            shiftClique(menu.slots.size() - 9, new ItemStack(Items.STONE, 2));
            assertEquals(2, be.inventario.getStackInSlot(0).getCount());
            be.foguxArmazenado = 150;
            jogo.tick(20);
            assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE));
            assertEquals(1, be.inventario.getStackInSlot(0).getCount());
            assertEquals(50, be.foguxArmazenado);
        }

        /**
         * An occupied front gives ST_FRENTE_OCUPADA. With the front clear, 99 fogux, one short of
         * the 100 a placement uses, gives ST_SEM_FOGUX. Neither case uses up the two stones.
         */
        @Test
        void paraComAFrenteOcupadaOuSemFogux() {
            BlockPos pos = new BlockPos(1200, 70, 10);
            ColocadorBlocosBlockEntity be = colocar(ModBlocks.COLOCADOR_BLOCOS.get(), pos, ColocadorBlocosBlockEntity.class);
            be.inventario.setStackInSlot(0, new ItemStack(Items.STONE, 2));
            be.foguxArmazenado = 1000;
            level.setBlock(pos.above(), Blocks.DIRT.defaultBlockState(), 3);
            jogo.tick(20);
            assertEquals(ColocadorBlocosBlockEntity.ST_FRENTE_OCUPADA, be.status);
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
            be.foguxArmazenado = 99;
            jogo.tick(20);
            assertEquals(ColocadorBlocosBlockEntity.ST_SEM_FOGUX, be.status);
            assertEquals(2, be.inventario.getStackInSlot(0).getCount());
        }
    }

    @Nested
    class ColocadorLiquido {
        @Test
        void esvaziaOBaldeEDespejaAFrente() {
            BlockPos pos = new BlockPos(1300, 70, 0);
            ColocadorLiquidoBlockEntity be = colocar(ModBlocks.COLOCADOR_LIQUIDO_BLOCK.get(), pos, ColocadorLiquidoBlockEntity.class);
            // Uses the block with whatever the reset player holds; the container must stay the
            // player inventory, since this machine has no menu.
            usar(pos, p.getMainHandItem());
            assertSame(p.inventoryMenu, p.containerMenu, "sem menu");
            assertTrue(itens(pos).insertItem(0, new ItemStack(Items.WATER_BUCKET), false).isEmpty());
            jogo.tick(20);
            assertTrue(level.getBlockState(pos.above()).is(Blocks.WATER));
            assertTrue(be.inventario.getStackInSlot(1).is(Items.BUCKET));
            assertEquals(0, be.tanqueLiquido.getFluidAmount());
        }

        @Test
        void comAFrenteOcupadaGuardaOFluido() {
            BlockPos pos = new BlockPos(1300, 70, 10);
            ColocadorLiquidoBlockEntity be = colocar(ModBlocks.COLOCADOR_LIQUIDO_BLOCK.get(), pos, ColocadorLiquidoBlockEntity.class);
            level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
            IFluidHandler tanque = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
            assertEquals(1000, tanque.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE));
            jogo.tick(20);
            assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE));
            assertEquals(1000, be.tanqueLiquido.getFluidAmount());
        }
    }

    @Nested
    class Transmutador {
        @Test
        void pedregulhoViraNetherrackComFogux() {
            BlockPos pos = new BlockPos(1400, 70, 0);
            TransmutadorBlockEntity be = colocar(ModBlocks.TRANSMUTADOR_BLOCK.get(), pos, TransmutadorBlockEntity.class);
            assertSame(be, abrir(pos, TransmutadorMenu.class).blockEntity);
            assertTrue(itens(pos).insertItem(0, new ItemStack(Items.COBBLESTONE, 10), false).isEmpty());
            be.foguxArmazenado = 100;
            jogo.tick(40);
            assertEquals(4, be.inventario.getStackInSlot(1).getCount());
            assertTrue(be.inventario.getStackInSlot(1).is(Items.NETHERRACK));
            assertEquals(6, be.inventario.getStackInSlot(0).getCount());
            assertEquals(0, be.foguxArmazenado);
        }

        @Test
        void saidaComOutroResultadoTravaEAAutomacaoSoTiraDaSaida() {
            BlockPos pos = new BlockPos(1400, 70, 10);
            TransmutadorBlockEntity be = colocar(ModBlocks.TRANSMUTADOR_BLOCK.get(), pos, TransmutadorBlockEntity.class);
            IItemHandler h = itens(pos);
            assertFalse(h.insertItem(0, new ItemStack(Items.STONE), false).isEmpty());
            h.insertItem(0, new ItemStack(Items.COBBLESTONE, 4), false);
            be.inventario.setStackInSlot(1, new ItemStack(Items.NETHERRACK));
            be.aguixArmazenado = 1000;
            jogo.tick(40);
            assertEquals(4, be.inventario.getStackInSlot(0).getCount(), "terra não entra sobre netherrack");
            assertTrue(h.extractItem(0, 4, false).isEmpty());
            assertTrue(h.extractItem(1, 1, false).is(Items.NETHERRACK));
            jogo.tick(40);
            assertEquals(4, be.inventario.getStackInSlot(1).getCount());
            assertTrue(be.inventario.getStackInSlot(1).is(Items.DIRT));
        }
    }

    @Nested
    class GeradorLava {
        @Test
        void fazLavaEEmpurraParaBaixo() {
            BlockPos pos = new BlockPos(1500, 70, 0);
            // The liquid placer goes below first, facing up into the generator's spot, to act as
            // the tank that receives the lava pushed down.
            ColocadorLiquidoBlockEntity abaixo = colocar(ModBlocks.COLOCADOR_LIQUIDO_BLOCK.get(), pos.below(), ColocadorLiquidoBlockEntity.class);
            GeradorLavaBlockEntity be = colocar(ModBlocks.GERADOR_LAVA.get(), pos, GeradorLavaBlockEntity.class);
            assertSame(be, abrir(pos, GeradorLavaMenu.class).blockEntity);
            assertTrue(itens(pos).insertItem(0, new ItemStack(Items.NETHERRACK, 40), false).isEmpty());
            be.aguixArmazenado = 8000;
            jogo.tick(10);
            assertEquals(2000, be.tanqueLava.getFluidAmount());
            assertEquals(8, be.inventario.getStackInSlot(0).getCount());
            assertEquals(0, be.aguixArmazenado);
            jogo.tick(10);
            assertEquals(1000, be.tanqueLava.getFluidAmount());
            assertSame(Fluids.LAVA, abaixo.tanqueLiquido.getFluid().getFluid());
            assertEquals(1000, abaixo.tanqueLiquido.getFluidAmount());
        }
    }

    @Nested
    class LixeiraAutomatica {
        @Test
        void apagaOQueOJogadorPoeNoSlot() {
            BlockPos pos = new BlockPos(1600, 70, 0);
            colocar(ModBlocks.LIXEIRA_AUTOMATICA.get(), pos, LixeiraAutomaticaBlockEntity.class);
            LixeiraAutomaticaMenu menu = abrir(pos, LixeiraAutomaticaMenu.class);
            shiftClique(menu.slots.size() - 9, new ItemStack(Items.DIRT, 16));
            assertEquals(16, menu.blockEntity.inventario.getStackInSlot(0).getCount());
            assertTrue(p.getInventory().getItem(0).isEmpty());
            jogo.tick(1);
            assertTrue(menu.blockEntity.inventario.getStackInSlot(0).isEmpty());
        }
    }

    @Nested
    class ForjaAlquimica {
        /**
         * A diamond pickaxe at damage 100, with Mending level 1 from the world registry when
         * asked, so both tests start from the same wear.
         */
        static ItemStack picaretaGasta(boolean mending) {
            ItemStack s = new ItemStack(Items.DIAMOND_PICKAXE);
            s.setDamageValue(100);
            if (mending) s.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING), 1);
            return s;
        }

        @Test
        void reparaComMendingGastandoFoguxEXp() {
            BlockPos pos = new BlockPos(1700, 70, 0);
            ForjaAlquimicaBlockEntity be = colocar(ModBlocks.FORJA_ALQUIMICA.get(), pos, ForjaAlquimicaBlockEntity.class);
            ForjaAlquimicaMenu menu = abrir(pos, ForjaAlquimicaMenu.class);
            shiftClique(menu.slots.size() - 9, picaretaGasta(true));
            assertFalse(be.inventario.getStackInSlot(0).isEmpty());
            be.foguxArmazenado = 100;
            be.xpArmazenado = 10;
            jogo.tick(1);
            assertEquals(96, be.inventario.getStackInSlot(0).getDamageValue());
            assertEquals(90, menu.data.get(0));
            assertEquals(8, menu.data.get(1));
        }

        @Test
        void recusaSemMendingENaoReparaSemXp() {
            BlockPos pos = new BlockPos(1700, 70, 10);
            ForjaAlquimicaBlockEntity be = colocar(ModBlocks.FORJA_ALQUIMICA.get(), pos, ForjaAlquimicaBlockEntity.class);
            ForjaAlquimicaMenu menu = abrir(pos, ForjaAlquimicaMenu.class);
            shiftClique(menu.slots.size() - 9, picaretaGasta(false));
            assertTrue(be.inventario.getStackInSlot(0).isEmpty());
            be.inventario.setStackInSlot(0, picaretaGasta(true));
            be.foguxArmazenado = 100;
            be.xpArmazenado = 1;
            jogo.tick(5);
            assertEquals(100, be.inventario.getStackInSlot(0).getDamageValue());
            assertEquals(100, be.foguxArmazenado);
        }
    }
}
