/*
 * Runs /selrivio commands as the test player and checks the lines sent back, which arrive as
 * translation keys or as literal text. The diagnostic report covers an Astra network found through
 * an observer near the player, or through a linked wireless terminal carried when the player is
 * far away. An unknown argument must produce an error without running any subcommand. Blocks are
 * placed in x 8500..8699 and removed at the end of the test that placed them.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Os comandos /selrivio digitados pelo jogador (x 8500..8699). O guia e o dragão têm os seus testes. */
class ComandosTest {
    /**
     * Static so the test methods can share them; preparar reassigns all three before each test.
     */
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        // Sneaking is cleared both before and after each test because linking the terminal
        // requires it to be held down.
        p.setShiftKeyDown(false);
    }

    @AfterEach
    void devolver() {
        p.setShiftKeyDown(false);
        p.getInventory().clearContent();
        p.teleportTo(0.5, 64, 0.5);
    }

    @Test
    void diagnosticoDescreveARedeDoObservadorPerto() {
        // The observer sits between a vault to its west and an interface to its east, and the
        // furnace goes one block further east, touching the interface.
        BlockPos obs = new BlockPos(8500, 70, 0), iface = obs.east(), cofre = obs.west();
        p.teleportTo(obs.getX() + 0.5, obs.getY(), obs.getZ() + 3.5);
        colocarDaqui(obs, ModBlocks.OBSERVADOR_ASTRA.get());
        CofreAstraBlockEntity c = colocarDaqui(cofre, ModBlocks.COFRE_ASTRA.get());
        c.inventarioPrincipal.insertItem(0, new ItemStack(Items.IRON_INGOT, 5), false);
        colocarDaqui(iface, ModBlocks.INTERFACE_ARCANA.get());
        level.setBlock(iface.east(), Blocks.FURNACE.defaultBlockState(), 3);
        // Forty ticks pass before the command runs, so the newly placed blocks have been ticked
        // first.
        jogo.tick(40);
        List<String> r = jogo.comando("/selrivio diagnostico");
        assertEquals("selrivio.diagnostico.titulo", r.get(0), r.toString());
        assertTrue(r.contains("selrivio.diagnostico.rede"), r.toString());
        assertTrue(r.contains("selrivio.diagnostico.interface"), "a interface encostada não apareceu: " + r);
        // The furnace seen by the interface is listed on an indented line that starts with "  1x
        // ".
        assertTrue(r.stream().anyMatch(l -> l.startsWith("  1x ")), "a fornalha da interface não apareceu: " + r);
        assertTrue(r.containsAll(List.of("selrivio.diagnostico.receitas", "selrivio.diagnostico.encomendas")), r.toString());
        limpar(obs, iface, cofre, iface.east());
    }

    @Test
    void longeDaRedeSoOTerminalLigadoALeva() {
        BlockPos obs = new BlockPos(8600, 70, 0);
        p.teleportTo(obs.getX() + 0.5, obs.getY(), obs.getZ() + 2.5);
        colocarDaqui(obs, ModBlocks.OBSERVADOR_ASTRA.get());
        ItemStack terminal = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
        // A sneaking use of the terminal on the observer links it; the stack is then cleared from
        // the inventory and only handed back after the first command.
        p.setShiftKeyDown(true);
        usarItemNo(obs, terminal);
        p.setShiftKeyDown(false);
        p.getInventory().clearContent();
        // Sixty blocks east the observer is out of reach, so with no terminal the only reply is
        // sem_rede; once the linked terminal is back in the inventory, the full report returns.
        p.teleportTo(obs.getX() + 60.5, obs.getY(), obs.getZ() + 0.5);
        assertEquals(List.of("selrivio.diagnostico.sem_rede"), jogo.comando("/selrivio diagnostico"));
        p.getInventory().add(terminal);
        assertEquals("selrivio.diagnostico.titulo", jogo.comando("/selrivio diagnostico").get(0));
        limpar(obs);
    }

    @Test
    void argumentoDesconhecidoNaoRodaNada() {
        // "diagnostic" is one letter short of the real subcommand, so it must fail, and none of
        // the reply lines may be diagnostic output.
        List<String> r = jogo.comando("/selrivio diagnostic");
        assertFalse(r.isEmpty(), "o erro não chegou ao jogador");
        assertFalse(r.stream().anyMatch(l -> l.startsWith("selrivio.diagnostico")), r.toString());
        // An unknown state name for dragao anim is answered with literal text rather than a
        // translation key.
        assertTrue(jogo.comando("/selrivio dragao anim estado voando_torto").stream().anyMatch(l -> l.contains("Estado desconhecido")));
    }
}
