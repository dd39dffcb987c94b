/*
 * Exercises the V, B and G key mappings of KeybindsAstra in the running game from Arranque,
 * pressing each KeyMapping with click() and then advancing client ticks, so a key goes through the
 * same path as a player's press. limpar and devolver bracket every test with no screen or
 * container open and an empty inventory. limpar moves the player to 6100.5, 65, 0.5, and devolver
 * puts the player back afterwards. mochila and terminalNoDragao build the shared setup: a dragon
 * backpack in hotbar slot 0, and a linked wireless terminal stored in the dragon. Each test then
 * checks the resulting containerMenu, the dragon's forma, or how many times vezesQueDisse counts a
 * given key.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Secção 14: as teclas V, B e G, apertadas como o jogador (estado da tecla e o tique do cliente). */
class TeclasTest {
    static HostLauncher jogo;
    static ServerPlayer p;
    /**
     * Position the player had before the test; devolver restores it.
     */
    Vec3 antes;

    @BeforeEach
    void limpar() {
        jogo = Arranque.jogo();
        p = jogo.player;
        // Read before setPos below, otherwise devolver would put the player back at the test
        // position instead of where it started.
        antes = p.position();
        // A screen left open would stop the keys from acting, as
        // comUmaTelaAbertaAsTeclasNaoMandamNada shows.
        Minecraft.getInstance().setScreen(null);
        p.closeContainer();
        p.getInventory().clearContent();
        p.messages.clear();
        p.setPos(6100.5, 65, 0.5);
    }

    @AfterEach
    void devolver() {
        Minecraft.getInstance().setScreen(null);
        p.closeContainer();
        p.getInventory().clearContent();
        p.setPos(antes.x, antes.y, antes.z);
    }

    static void apertar(KeyMapping tecla) {
        // The click alone changes nothing; the press is only handled during the tick that follows,
        // so every assertion comes after jogo.tick.
        tecla.click();
        jogo.tick(1);
    }

    /** Uma mochila na mão: o primeiro tique do inventário liga-lhe um dragão. */
    static DadosDragao mochila() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        p.getInventory().setItem(0, s);
        jogo.tick(1);
        // The data are read through the server, so the returned DadosDragao is the same object the
        // key handlers change; aTeclaBAbreOMenuDoDragao relies on this with assertSame.
        return MochilaDragaoItem.dados(s, p.server);
    }

    /** Um Observador com um Cofre ao lado, postos pelo jogador, e um terminal sem fio ligado a ele guardado no dragão. */
    static void terminalNoDragao(BlockPos pos) {
        usarItemNo(pos, new ItemStack(ModBlocks.OBSERVADOR_ASTRA.get()));
        usarItemNo(pos.east(), new ItemStack(ModBlocks.COFRE_ASTRA.get()));
        DadosDragao d = mochila();
        ItemStack term = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
        TerminalSemFioItem.vincular(term, p.level(), pos);
        // Slot 0 of the dragon's terminal storage is where the V key finds the terminal in
        // aTeclaVAbreOTerminalGuardadoNoDragao.
        d.terminal.setStackInSlot(0, term);
    }

    @Test
    void aTeclaVAbreOTerminalGuardadoNoDragao() {
        assertTrue(RegisterKeyMappingsEvent.MAPPINGS.containsAll(List.of(KeybindsAstra.ABRIR_TERMINAL, KeybindsAstra.ABRIR_DRAGAO, KeybindsAstra.MUDAR_FORMA_DRAGAO)));
        terminalNoDragao(new BlockPos(6110, 64, 0));
        apertar(KeybindsAstra.ABRIR_TERMINAL);
        // acessoRemoto set means the menu was opened through the key and the stored terminal, not
        // by using the block.
        assertTrue(assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu).acessoRemoto);
    }

    @Test
    void variosCliquesNumTiqueMandamUmPedidoSo() {
        // All three clicks land before any tick, and the cleared inventory holds no terminal. A
        // count of 1 for nenhum_terminal over two ticks shows the clicks became one request and
        // none carried into the second tick.
        for (int i = 0; i < 3; i++) KeybindsAstra.ABRIR_TERMINAL.click();
        jogo.tick(2);
        assertEquals(1, vezesQueDisse("nenhum_terminal"));
    }

    @Test
    void aTeclaBAbreOMenuDoDragao() {
        DadosDragao d = mochila();
        apertar(KeybindsAstra.ABRIR_DRAGAO);
        assertSame(d, assertInstanceOf(DragaoMenu.class, p.containerMenu).dados);
    }

    @Test
    void aTeclaBSemDragaoOuComEleLongeSoAvisa() {
        // Runs before mochila, so the cleared inventory has no backpack at all.
        apertar(KeybindsAstra.ABRIR_DRAGAO);
        assertEquals(1, vezesQueDisse("sem_dragao"));
        DadosDragao d = mochila();
        // The dragon is summoned 60 blocks along z from the player at 6100.5, 65, 0.5. That is far
        // enough for B to give only dragao.longe and open no DragaoMenu.
        assertTrue(Dragoes.invocar(p, d, new Vec3(6100.5, 65, 60.5), 3));
        apertar(KeybindsAstra.ABRIR_DRAGAO);
        assertEquals(1, vezesQueDisse("dragao.longe"));
        assertFalse(p.containerMenu instanceof DragaoMenu);
        // Returns the summoned dragon to backpack form so it does not stay in the shared world for
        // later tests.
        Dragoes.recolher(p, d, DadosDragao.FORMA_MOCHILA);
    }

    @Test
    void aTeclaGPoeODragaoNoOmbro() {
        DadosDragao d = mochila();
        apertar(KeybindsAstra.MUDAR_FORMA_DRAGAO);
        assertEquals(DadosDragao.FORMA_OMBRO, d.forma);
        assertEquals(1, vezesQueDisse("forma.ombro"));
    }

    @Test
    void comUmaTelaAbertaAsTeclasNaoMandamNada() {
        DadosDragao d = mochila();
        apertar(KeybindsAstra.ABRIR_DRAGAO);
        MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("D"));
        apertar(KeybindsAstra.MUDAR_FORMA_DRAGAO);
        assertEquals(DadosDragao.FORMA_MOCHILA, d.forma);
        Minecraft.getInstance().setScreen(null);
        // With the screen closed, this tick would apply the G click if it had been kept, which
        // would change the form.
        jogo.tick(1);
        assertEquals(DadosDragao.FORMA_MOCHILA, d.forma, "o clique com a tela aberta não fica guardado");
    }

    @Test
    void aTeclaVNumaTelaEncomendaOItemSobOCursor() {
        terminalNoDragao(new BlockPos(6110, 64, 10));
        p.getInventory().setItem(9, new ItemStack(Items.DIAMOND));
        apertar(KeybindsAstra.ABRIR_DRAGAO);
        DragaoScreen tela = (DragaoScreen) MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("D"));
        // O cursor sobre o primeiro slot do inventário do jogador (slot 9, em JOG_X, JOG_Y).
        tela.render(new GuiGraphics(Minecraft.getInstance(), null), (427 - 176) / 2 + DragaoMenu.JOG_X + 2, (240 - 222) / 2 + DragaoMenu.JOG_Y + 2, 0);
        ScreenEvent.KeyPressed.Pre ev = new ScreenEvent.KeyPressed.Pre(tela, InputConstants.KEY_V, 0, 0);
        NeoForge.EVENT_BUS.post(ev);
        // A cancelled Pre event means the mod took the V press before the screen could handle it.
        assertTrue(ev.isCanceled());
        assertInstanceOf(TerminalVisaoMenu.class, p.containerMenu);
    }
}
