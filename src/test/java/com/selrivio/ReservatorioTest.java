/*
 * Exercises the reservoir block on a running game host, with each test at its own x coordinate
 * from 4500 upward so placed blocks never meet. Tests drive the block through simulated right
 * clicks, direct fluid handler calls, or neighbouring network blocks. They then check tank
 * contents, the held item, the message keys the player received, block light and comparator
 * output. The host, level and player sit in static fields that preparar resets before and after
 * every test, so each test starts with a clean player who is not sneaking.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reservatório Astra e fluidos (x 4500..4999): o jogador coloca o reservatório e usa baldes nele; a rede verte o que guarda. */
class ReservatorioTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    /**
     * EXECUTE makes fill and drain change the tanks for real instead of only reporting what would
     * fit.
     */
    static final IFluidHandler.FluidAction JA = IFluidHandler.FluidAction.EXECUTE;

    @BeforeEach
    void preparar() {
        // Called from arrumar as well, so the player is cleaned again after each test and
        // leftovers never reach the next one.
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        p.setShiftKeyDown(false);
    }

    @AfterEach
    void arrumar() { preparar(); }

    static ReservatorioAstraBlockEntity reservatorio(BlockPos pos) {
        // colocar places the item at pos and returns the block entity there, typed as the
        // reservoir's.
        return colocar(new ItemStack(ModReservatorio.RESERVATORIO_ASTRA_ITEM.get()), pos, ReservatorioAstraBlockEntity.class);
    }

    /** Clique direito no bloco com o item na mão, na ordem do host (o evento, o item primeiro, o bloco, o item no bloco); devolve o que o jogador leu. */
    static List<String> usar(BlockPos pos, Item item) {
        // Items.AIR stands for an empty hand, so it is mapped to EMPTY rather than an air stack.
        p.setItemInHand(InteractionHand.MAIN_HAND, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
        return usar(pos);
    }

    static List<String> usar(BlockPos pos) {
        // Remembering the message count lets lidas return only the messages produced by this
        // click.
        int antes = p.messages.size();
        // As in the game, a listener that cancels the event has handled the click, so the item and
        // block use is skipped.
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, alvo(pos))).isCanceled())
            Arranque.usar(pos, p.getMainHandItem());
        return lidas(antes);
    }

    static FluidStack agua(int mb) { return new FluidStack(Fluids.WATER, mb); }

    @Test
    void baldesEnchemEEsvaziamOsTanques() {
        BlockPos pos = new BlockPos(4500, 70, 0);
        ReservatorioAstraBlockEntity be = reservatorio(pos);
        // A water bucket empties into tank 0 and comes back as a plain bucket; lava is a different
        // fluid, so it opens tank 1.
        usar(pos, Items.WATER_BUCKET);
        assertSame(Items.BUCKET, p.getMainHandItem().getItem());
        usar(pos, Items.LAVA_BUCKET);
        assertEquals(1000, be.tanque(0).getAmount());
        assertSame(Fluids.WATER, be.tanque(0).getFluid());
        assertSame(Fluids.LAVA, be.tanque(1).getFluid());
        // An empty bucket draws 1000 mB from tank 0, leaving it empty and returning a water
        // bucket.
        usar(pos, Items.BUCKET);
        assertSame(Items.WATER_BUCKET, p.getMainHandItem().getItem());
        assertTrue(be.tanque(0).isEmpty());
        // The top face exposes the block entity's own handler object, not a wrapper.
        assertSame(be.handler, level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP));
    }

    @Test
    void maoVaziaMostraOConteudoEAgachadoACartilha() {
        BlockPos pos = new BlockPos(4510, 70, 0);
        reservatorio(pos);
        assertEquals(List.of("selrivio.reservatorio.vazio_msg"), usar(pos, Items.AIR));
        p.setShiftKeyDown(true);
        assertEquals(List.of("block.selrivio.reservatorio_astra", "selrivio.reservatorio.uso_1", "selrivio.reservatorio.uso_2",
                "selrivio.reservatorio.uso_3", "selrivio.reservatorio.uso_4", "selrivio.reservatorio.guia"), usar(pos, Items.AIR));
    }

    @Test
    void tanquesCheiosRecusamOBaldeEVazioNaoEncheNada() {
        BlockPos pos = new BlockPos(4520, 70, 0);
        ReservatorioAstraBlockEntity be = reservatorio(pos);
        // With nothing stored, an empty bucket only gets the nada_para_encher message.
        assertEquals(List.of("selrivio.reservatorio.nada_para_encher"), usar(pos, Items.BUCKET));
        // The fills show 64,000 mB per tank: 128,000 water spans two tanks, lava takes a third,
        // and only 64,000 of 70,000 liquid XP fit in the last. After that any fill returns 0 and
        // the comparator reads 15.
        assertEquals(128_000, be.handler.fill(agua(128_000), JA), "água abre um segundo tanque quando o primeiro enche");
        assertEquals(64_000, be.handler.fill(new FluidStack(Fluids.LAVA, 64_000), JA));
        assertEquals(64_000, be.handler.fill(new FluidStack(ModReservatorio.XP_LIQUIDO.get(), 70_000), JA), "só sobra um tanque");
        assertEquals(0, be.handler.fill(agua(1000), JA));
        assertEquals(15, level.getBlockState(pos).getAnalogOutputSignal(level, pos));
        // When full, the bucket is refused with nao_cabe and stays in the hand.
        assertEquals(List.of("selrivio.reservatorio.nao_cabe"), usar(pos, Items.WATER_BUCKET));
        assertSame(Items.WATER_BUCKET, p.getMainHandItem().getItem());
    }

    @Test
    void xpLiquidoAcendeOReservatorioEOConteudoViajaNoItemPartido() {
        BlockPos pos = new BlockPos(4530, 70, 0);
        ReservatorioAstraBlockEntity be = reservatorio(pos);
        usar(pos, ModReservatorio.BALDE_XP_LIQUIDO.get());
        assertSame(ModReservatorio.XP_LIQUIDO.get(), be.tanque(0).getFluid());
        // A few ticks let the light state update; liquid XP sets LUZ to 10.
        jogo.tick(5);
        assertEquals(10, level.getBlockState(pos).getValue(ReservatorioAstraBlock.LUZ));
        // Breaking with an empty hand drops the reservoir as one item whose third tooltip line
        // lists contents with a ◆ prefix. Placing it again two blocks east restores the 1000 mB.
        List<ItemStack> caidos = partir(pos, ItemStack.EMPTY);
        assertEquals(1, caidos.size());
        ItemStack item = caidos.get(0);
        List<Component> dica = new ArrayList<>();
        item.getItem().appendHoverText(item, Item.TooltipContext.EMPTY, dica, TooltipFlag.NORMAL);
        assertTrue(dica.get(2).getString().startsWith("◆ "), dica.toString());
        ReservatorioAstraBlockEntity outro = colocar(item, pos.east(2), ReservatorioAstraBlockEntity.class);
        assertEquals(1000, outro.tanque(0).getAmount());
        assertSame(ModReservatorio.XP_LIQUIDO.get(), outro.tanque(0).getFluid());
    }

    @Test
    void oObservadorGuardaEDevolveFluidoPelosReservatoriosDaRede() {
        BlockPos pos = new BlockPos(4540, 70, 0);
        ReservatorioAstraBlockEntity be = reservatorio(pos);
        colocar(new ItemStack(ModBlocks.OBSERVADOR_ASTRA.get()), pos.east(), ObservadorAstraBlockEntity.class);
        // The network capability is queried only after 200 ticks next to the reservoir.
        jogo.tick(200);
        // The observer's handler fronts the reservoir: 5000 lava lands in tank 0, draining 2000
        // leaves 3000, and asking for water returns empty.
        IFluidHandler rede = level.getCapability(Capabilities.FluidHandler.BLOCK, pos.east(), Direction.UP);
        assertEquals(5000, rede.fill(new FluidStack(Fluids.LAVA, 5000), JA));
        assertEquals(5000, be.tanque(0).getAmount());
        assertEquals(2000, rede.drain(2000, JA).getAmount());
        assertEquals(3000, be.tanque(0).getAmount());
        assertTrue(rede.drain(agua(1000), JA).isEmpty(), "a rede não tem água");
        level.removeBlock(pos.east(), false);
    }

    @Test
    void aEntradaVerteNoArmazemDeXpOFluidoEscolhidoDaRede() {
        // Layout: reservoir, observer east of it, interface east of that, entrada five blocks
        // south of the interface, XP store just south of the entrada.
        BlockPos pos = new BlockPos(4550, 70, 0), obs = pos.east(), iface = obs.east(), entrada = iface.south(5);
        ReservatorioAstraBlockEntity be = reservatorio(pos);
        colocar(new ItemStack(ModBlocks.OBSERVADOR_ASTRA.get()), obs, ObservadorAstraBlockEntity.class);
        colocar(new ItemStack(ModBlocks.INTERFACE_ARCANA.get()), iface, InterfaceArcanaBlockEntity.class);
        colocar(new ItemStack(ModBlocks.ENTRADA_ARCANA.get()), entrada, EntradaArcanaBlockEntity.class);
        ArmazemXpBlockEntity armazem = colocar(new ItemStack(ModBlocks.ARMAZEM_XP.get()), entrada.south(), ArmazemXpBlockEntity.class);
        usar(pos, ModReservatorio.BALDE_XP_LIQUIDO.get());
        // The ring used on the interface and then a plain click on the entrada link them; sneaking
        // with the XP bucket picks liquid XP as the fluid to supply.
        usar(iface, ModItems.ANEL_MAGICO.get());
        assertEquals(List.of("selrivio.anel_magico.entrada_ligada"), usar(entrada));
        p.setShiftKeyDown(true);
        assertEquals(List.of("selrivio.entrada_arcana.abastecer"), usar(entrada, ModReservatorio.BALDE_XP_LIQUIDO.get()));
        jogo.tick(240);
        // After 240 ticks the 1000 mB become stored points by integer division by MB_POR_PONTO_XP,
        // and the reservoir is left empty.
        assertEquals(1000 / ModReservatorio.MB_POR_PONTO_XP, armazem.xpArmazenado);
        assertTrue(be.vazio());
        level.removeBlock(obs, false);
    }
}
