/*
 * Tests that the Interface Arcana and QuimicosMaquina read the chemical tank of a neighbouring
 * machine through the Mekanism chemical capability, reached by reflection. The machine is a small
 * infusor defined here: coal in slot 0 adds carbon to a single tank, and each iron ingot in slot 1
 * spends some of it. registrarInfusor registers the infusor's item and chemical capabilities once.
 * The test then feeds items through the interface's access to the machine, ticks, and checks the
 * tank after each step.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/** O Mekanism só é alcançado por reflexão (stand-in em stubs/mekanism): a interface lê os tanques de químico da máquina. */
class QuimicosMekanismTest {
    /**
     * The same id names the chemical the infusor stores and the resource id the test looks up in
     * the tanks.
     */
    static final ResourceLocation CARBONO = ResourceLocation.fromNamespaceAndPath("mekanism", "carbon");
    static final long CAPACIDADE = 1000;
    static final Block BLOCO = new BlocoInfusor();
    /**
     * build(null) passes no data-fixer type.
     */
    static final BlockEntityType<Infusor> TIPO = BlockEntityType.Builder.of(Infusor::new, BLOCO).build(null);

    @Test
    void aInterfaceLeOCarbonoQueOInfusorEncheEGasta() {
        HostLauncher jogo = Arranque.jogo();
        registrarInfusor(jogo);
        ServerLevel level = jogo.level();
        // The infusor is placed directly east of the interface, so it is listed among the
        // interface's machines.
        BlockPos pi = new BlockPos(200, 70, 200), pm = pi.east();
        level.setBlock(pi, ModBlocks.INTERFACE_ARCANA.get().defaultBlockState(), 3);
        level.setBlock(pm, BLOCO.defaultBlockState(), 3);
        InterfaceArcanaBlockEntity ia = (InterfaceArcanaBlockEntity) level.getBlockEntity(pi);
        // orElseThrow fails the test if the interface did not list the infusor as a neighbouring
        // machine.
        InterfaceArcanaBlockEntity.Maquina m = ia.maquinas().stream().filter(x -> x.pos().equals(pm)).findFirst().orElseThrow();
        PadraoProcessamento.Recurso carbono = new PadraoProcessamento.Recurso(CARBONO.toString(), 10, 10);

        // tanque vazio: lido com a capacidade, e não bloqueia nenhum químico
        List<QuimicosMaquina.Tanque> vazio = QuimicosMaquina.tanques(level, pm);
        assertEquals(1, vazio.size());
        assertTrue(vazio.get(0).vazio());
        assertEquals(CAPACIDADE, vazio.get(0).capacidade());
        assertNull(QuimicosMaquina.outroNoCaminho(vazio, carbono.id()));

        // a interface põe 3 carvões; o infusor enche o tanque com 10 de carbono por carvão
        assertTrue(ia.acesso(m).inserir(new ItemStack(Items.COAL, 3), false).isEmpty());
        // The infusor uses one coal per tick, so 3 ticks turn 3 coal into 3 × 10 = 30 carbon.
        jogo.tick(3);
        List<QuimicosMaquina.Tanque> cheio = QuimicosMaquina.tanques(level, pm);
        assertEquals(30, QuimicosMaquina.quanto(cheio, carbono.id()));
        assertEquals("chemical.mekanism.carbon", cheio.get(0).nome().getString());
        // o carbono no tanque já cobre a próxima operação: nenhum carvão a mandar
        assertEquals(0, carbono.itensPara(carbono.porOperacao() - QuimicosMaquina.quanto(cheio, carbono.id())));
        // outro químico não passa: o único tanque está ocupado por carbono
        assertEquals(CARBONO.toString(), QuimicosMaquina.outroNoCaminho(cheio, "mekanism:redstone").id());

        // duas barras de ferro gastam 10 de carbono cada
        assertTrue(ia.acesso(m).inserir(new ItemStack(Items.IRON_INGOT, 2), false).isEmpty());
        // One ingot is used per tick, so 2 ticks spend 2 × 10 carbon and leave 30 − 20 = 10.
        jogo.tick(2);
        assertEquals(10, QuimicosMaquina.quanto(QuimicosMaquina.tanques(level, pm), carbono.id()));
    }

    /**
     * Static and checked under synchronized, so the capabilities are registered only once, however
     * many tests call registrarInfusor.
     */
    private static boolean registrado;

    /** Regista as capabilities do infusor como a outra mod faria, e o host as refaz. */
    static synchronized void registrarInfusor(HostLauncher jogo) {
        if (registrado) return;
        registrado = true;
        // The item handler capability returns the entity's itens on any side. The chemical
        // capability returns the entity itself, since Infusor implements IChemicalHandler.
        registrarCapabilities(e -> {
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TIPO, (be, lado) -> be.itens);
            e.registerBlockEntity(mekanism.common.capabilities.Capabilities.CHEMICAL.block(), TIPO, (be, lado) -> be);
        });
    }

    static final class BlocoInfusor extends Block implements EntityBlock {
        BlocoInfusor() { super(BlockBehaviour.Properties.of()); }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Infusor(pos, state); }
        @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // A ticker is given only for TIPO; any other type gets null and does not tick.
            return type == TIPO ? (l, p, s, be) -> ((Infusor) be).tick() : null;
        }
    }

    /** Um infusor à moda do Mekanism: carvão (slot 0) vira carbono no tanque; cada ferro (slot 1) gasta 10 de carbono. */
    static final class Infusor extends BlockEntity implements IChemicalHandler {
        /**
         * The handler has two slots. Slot 0 accepts only coal and slot 1 only iron ingots, so an
         * insert through the capability lands in the slot that matches the item.
         */
        final ItemStackHandler itens = new ItemStackHandler(2) {
            @Override public boolean isItemValid(int slot, ItemStack s) { return s.is(slot == 0 ? Items.COAL : Items.IRON_INGOT); }
        };
        /**
         * The tank is a single stack that is replaced on each change and is ChemicalStack.EMPTY
         * when there is no carbon.
         */
        ChemicalStack tanque = ChemicalStack.EMPTY;

        Infusor(BlockPos pos, BlockState state) { super(TIPO, pos, state); }

        void tick() {
            // One coal is used per tick, and only while 10 more carbon still fits. For example,
            // 990 can rise to 1000, but a tank at 1000 refuses further coal.
            if (!itens.getStackInSlot(0).isEmpty() && tanque.getAmount() + 10 <= CAPACIDADE) {
                itens.extractItem(0, 1, false);
                tanque = new ChemicalStack(CARBONO, tanque.getAmount() + 10);
            }
            // This runs after the coal step, so in the same tick carbon can be added and then
            // spent.
            if (!itens.getStackInSlot(1).isEmpty() && tanque.getAmount() >= 10) {
                itens.extractItem(1, 1, false);
                // Spending exactly the last 10 sets the tank to EMPTY rather than to a stack of
                // zero, so it reads as empty.
                tanque = tanque.getAmount() == 10 ? ChemicalStack.EMPTY : new ChemicalStack(CARBONO, tanque.getAmount() - 10);
            }
        }

        /**
         * The handler reports a single tank; the tank index is ignored in both reads.
         */
        @Override public int getChemicalTanks() { return 1; }
        @Override public ChemicalStack getChemicalInTank(int tank) { return tanque; }
        @Override public long getChemicalTankCapacity(int tank) { return CAPACIDADE; }
    }
}
