/*
 * Plays the Mochila-Dragão and its companion the way a player would. A backpack stack gains a
 * DadosDragao record on its first inventory tick. Using it, pressing the form key through
 * DragaoTeclaPacket, or interacting with the summoned entity then moves that record between
 * backpack, shoulder and dragon forms, with timed transitions. The helpers build this state in
 * order: mochila links the data, invocar summons onto placed stone, vestida wears it with upgrades
 * and full tanks, and depoisDeSurgir waits out the arrival. Tests tick the game and read the
 * changed data, working around x 6000, and devolver puts the player back where it stood.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Secção 6: a Mochila-Dragão e o companheiro, jogados como o jogador. */
class DragaoTest {
    static HostLauncher jogo;
    static ServerLevel nivel;
    static ServerPlayer p;
    /**
     * An instance field, since JUnit makes a new instance per test; it keeps the position that
     * devolver restores.
     */
    Vec3 antes;

    @BeforeEach
    void limpar() {
        jogo = Arranque.jogo();
        nivel = jogo.level();
        p = jogadorLimpo();
        antes = p.position();
        p.setPos(6000.5, 65, 0.5);
    }

    @AfterEach
    void devolver() {
        // Releases the jump key and ticks once, so a jump held in the jet test does not carry into
        // the next test.
        Minecraft.getInstance().options.keyJump.setDown(false);
        jogo.tick(1);
        p.closeContainer();
        p.getInventory().clearContent();
        p.setShiftKeyDown(false);
        // Health and food are refilled because the damage and feeding tests lower them.
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);
        p.setPos(antes.x, antes.y, antes.z);
    }

    /** Uma mochila nova no inventário: o primeiro tique do inventário liga-lhe um dragão. */
    static DadosDragao mochila(ItemStack s) {
        // Overwrites inventory slot 0 and runs one tick; the data is then read back through the
        // server using the stack.
        p.getInventory().setItem(0, s);
        jogo.tick(1);
        return MochilaDragaoItem.dados(s, p.server);
    }

    /** Usa a mochila num bloco de pedra: invoca o companheiro. */
    static DragaoCompanheiroEntity invocar(ItemStack s, BlockPos chao) {
        // Stone is set first so the use hits a solid block; the companion then appears on top of
        // it, for example at (6000, 65, 3) for a floor at (6000, 64, 3).
        nivel.setBlock(chao, Blocks.STONE.defaultBlockState(), 3);
        usarItemNo(chao, s);
        return Dragoes.entidade(p.server, MochilaDragaoItem.dados(s, p.server));
    }

    /** Uma mochila ligada vestida no peito, com as melhorias dadas e os tanques cheios. */
    static DadosDragao vestida(ItemStack... melhorias) {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        // The inventory is emptied after linking and the stack is moved to the chest slot; the
        // returned DadosDragao object is the same one the worn stack uses.
        p.getInventory().clearContent();
        p.setItemSlot(EquipmentSlot.CHEST, s);
        // Upgrades fill melhorias from slot 0 in the order they are given.
        for (int i = 0; i < melhorias.length; i++) d.melhorias.setStackInSlot(i, melhorias[i]);
        // Both tanks start at 10000, the base from which the tests below subtract the jet, breath
        // and brush costs.
        d.fogux = d.aguix = 10000;
        return d;
    }

    static DragaoCompanheiroEntity depoisDeSurgir(DragaoCompanheiroEntity e) {
        // Waits the SURGIR_LANCADO duration plus one tick, so the arrival is over by the time the
        // caller checks the entity.
        jogo.tick(TransicaoDragao.duracao(TransicaoDragao.SURGIR_LANCADO) + 1);
        return e;
    }

    @Test
    void aMochilaLigaUmDragaoAoPrimeiroPortador() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        assertNotNull(d);
        assertEquals(p.getUUID(), d.dono);
        assertEquals(d.id, MochilaDragaoItem.id(s));
    }

    @Test
    void usadaNoBlocoInvocaOCompanheiroQueTerminaDeSurgir() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        DragaoCompanheiroEntity e = invocar(s, new BlockPos(6000, 64, 3));
        assertNotNull(e);
        assertEquals(DadosDragao.FORMA_DRAGAO, d.forma);
        assertTrue(Dragoes.mochilas(p).isEmpty(), "a mochila sai do jogador");
        // The floor is at y 64, so the companion stands one block up, at y 65.
        assertEquals(new BlockPos(6000, 65, 3), e.blockPosition());
        assertTrue(e.isOwnedBy(p));
        depoisDeSurgir(e);
        assertEquals(TransicaoDragao.NORMAL, e.estado());
        assertFalse(Dragoes.emTransicao(d));
        // Recalls the dragon at the end so the entity does not stay in the world for later tests.
        Dragoes.recolher(p, d, 0);
    }

    @Test
    void usadaNoArAbreOMenuEATelaQueTrocaCorEJato() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        d.melhorias.setStackInSlot(0, new ItemStack(ModItems.MELHORIA_BAFO_DRAGAO.get()));
        // Used in the air rather than on a block, the backpack opens a DragaoMenu whose dados is
        // the very same object.
        s.use(nivel, p, InteractionHand.MAIN_HAND);
        DragaoMenu m = assertInstanceOf(DragaoMenu.class, p.containerMenu);
        assertSame(d, m.dados);
        DragaoScreen tela = assertInstanceOf(DragaoScreen.class, MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("D")));
        clicar(tela, "selrivio.dragao.tela.cor.escamas");
        // One click on the scale-colour button must set the escamas channel to exactly this value.
        assertEquals(0xF2B13A, d.cores[DadosDragao.CANAL_ESCAMAS]);
        clicar(tela, "selrivio.dragao.tela.jato");
        assertFalse(d.jatoLigado);
    }

    /** Clica no botão da tela cuja dica começa pela chave dada. */
    static void clicar(DragaoScreen tela, String chave) {
        // Clicks the first BotaoAstra whose first tooltip line contains the key, one pixel inside
        // its top-left corner, and fails the test if no button matches.
        for (var w : tela.children())
            if (w instanceof BotaoAstra b && b.dica != null && b.dica.get(0).getString().contains(chave)) {
                assertTrue(tela.mouseClicked(b.getX() + 1, b.getY() + 1, 0), chave);
                return;
            }
        fail("sem botão " + chave);
    }

    /** O clique direito do host numa entidade: o evento de interação e, se ninguém o cancelar, a entidade. */
    static void interagir(DragaoCompanheiroEntity e, ItemStack naMao) {
        p.setItemInHand(InteractionHand.MAIN_HAND, naMao);
        // Posts EntityInteract first; when a listener cancels it, the click counts as handled and
        // e.interact is skipped.
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, e)).isCanceled())
            e.interact(p, InteractionHand.MAIN_HAND);
    }

    @Test
    void oCompanheiroComeDaMaoAbreOMenuEColheOsItensDoChao() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        d.melhorias.setStackInSlot(0, new ItemStack(ModItems.MELHORIA_COLETA_DRACONICA.get()));
        d.aguix = 100;
        DragaoCompanheiroEntity e = depoisDeSurgir(invocar(s, new BlockPos(6000, 64, 9)));
        // Feeding a lava bucket must bring fogux to 1000, play COMER_FOGO and give one empty
        // bucket to the player.
        interagir(e, new ItemStack(Items.LAVA_BUCKET));
        assertEquals(1000, d.fogux);
        assertEquals(GestoDragao.COMER_FOGO, e.gesto());
        assertEquals(1, p.getInventory().countItem(Items.BUCKET), "o balde vazio volta ao dono");
        // An empty hand opens the companion's menu, bound to the same data.
        interagir(e, ItemStack.EMPTY);
        assertSame(d, assertInstanceOf(DragaoMenu.class, p.containerMenu).dados);
        p.closeContainer();
        // Five coal are dropped a few blocks from the companion, and after ten ticks all five must
        // sit in coletados slot 0.
        nivel.addFreshEntity(new ItemEntity(nivel, 6004.5, 65, 12.5, new ItemStack(Items.COAL, 5)));
        jogo.tick(10);
        assertEquals(5, d.coletados.getStackInSlot(0).getCount());
        Dragoes.recolher(p, d, 0);
    }

    @Test
    void aEscovaNoCompanheiroColheAsEscamas() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        DragaoCompanheiroEntity e = depoisDeSurgir(invocar(s, new BlockPos(6000, 64, 15)));
        // With muda at 1 and both tanks at 1000, a brushing must play ESCOVADO and hand over
        // exactly ESCAMAS_POR_MUDA scales.
        d.fogux = d.aguix = 1000;
        d.muda = 1;
        interagir(e, new ItemStack(EscamasDragao.ESCOVA_ESCAMAS.get()));
        assertEquals(GestoDragao.ESCOVADO, e.gesto());
        assertEquals(DadosDragao.ESCAMAS_POR_MUDA, p.getInventory().countItem(EscamasDragao.ESCAMA_DRAGAO.get()));
        assertFalse(p.containerMenu instanceof DragaoMenu, "a escova não abre o menu");
        Dragoes.recolher(p, d, 0);
    }

    @Test
    void aTeclaGCiclaMochilaOmbroDragaoEVolta() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        // The first press turns the backpack into the shoulder form at once.
        ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
        assertEquals(DadosDragao.FORMA_OMBRO, d.forma);
        assertTrue(MochilaDragaoItem.noOmbro(s));
        // The second press comes while the shoulder transition is still running, so it must leave
        // the form unchanged.
        ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
        assertEquals(DadosDragao.FORMA_OMBRO, d.forma, "em transição a tecla não faz nada");
        jogo.tick(15);
        // After 15 ticks the third press sends the dragon out as an entity in the SURGIR_OMBRO
        // state.
        ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
        DragaoCompanheiroEntity e = Dragoes.entidade(p.server, d);
        assertNotNull(e);
        assertEquals(TransicaoDragao.SURGIR_OMBRO, e.estado());
        jogo.tick(TransicaoDragao.duracao(TransicaoDragao.SURGIR_OMBRO) + 1);
        // Once that arrival ends, the fourth press brings the backpack back and starts
        // PARTIR_CHAMADO; within PARTIDA_MAX + 20 ticks the entity is removed.
        ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
        assertEquals(DadosDragao.FORMA_MOCHILA, d.forma);
        assertNotNull(Dragoes.mochilaDe(p, d.id), "a mochila volta ao jogador");
        assertEquals(TransicaoDragao.PARTIR_CHAMADO, e.estado());
        jogo.tick(TransicaoDragao.PARTIDA_MAX + 20);
        assertTrue(e.isRemoved(), "a cena de partida acaba e o companheiro some");
    }

    @Test
    void comOCuriosAMochilaVestidaNasCostasSaiComODragaoEVolta() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        p.getInventory().clearContent();
        comCurios(() -> {
            // Inside comCurios the first free back slot must be curios:back:0, and that is the
            // place the backpack must return to after the dragon goes back.
            assertEquals("curios:back:0", CuriosCompat.vestirNoPrimeiroLivre(p, s, CuriosCompat.SLOT_COSTAS));
            ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
            jogo.tick(15);
            ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
            assertEquals(DadosDragao.FORMA_DRAGAO, d.forma);
            assertTrue(Dragoes.mochilas(p).isEmpty(), "a mochila sai das costas");
            jogo.tick(TransicaoDragao.duracao(TransicaoDragao.SURGIR_OMBRO) + 1);
            ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
            assertEquals("curios:back:0", Dragoes.mochilaDe(p, d.id).lugar(), "a mochila volta às costas");
        });
    }

    @Test
    void exaustoODragaoNaoSaiDaMochila() {
        DadosDragao d = mochila(new ItemStack(ModItems.MOCHILA_DRAGAO.get()));
        // With exausto set, the form key must leave the data in backpack form and send the
        // esta_exausto message.
        d.exausto = true;
        ModMessages.sendToServer(new DragaoTeclaPacket(DragaoTeclaPacket.MUDAR_FORMA));
        assertEquals(DadosDragao.FORMA_MOCHILA, d.forma);
        assertTrue(disse("esta_exausto"));
    }

    @Test
    void oJatoGastaFoguxEnquantoOPuloEstaApertado() {
        DadosDragao d = vestida(new ItemStack(ModItems.MELHORIA_BAFO_DRAGAO.get()));
        jogo.tick(10);
        // The jump key is held through the client options, and one tick later the server must
        // report the jet in use.
        Minecraft.getInstance().options.keyJump.setDown(true);
        jogo.tick(1);
        assertTrue(EventosDragao.usandoJato(p));
        int antes = d.fogux;
        // fallDistance is raised to 4 so the test can check that the jet clears it.
        p.fallDistance = 4;
        jogo.tick(5);
        // Over 5 ticks fogux must fall by exactly 5 × CUSTO_JATO, one charge per tick.
        assertEquals(antes - 5 * DadosDragao.CUSTO_JATO, d.fogux);
        assertEquals(0, p.fallDistance);
        Minecraft.getInstance().options.keyJump.setDown(false);
        jogo.tick(1);
        assertFalse(EventosDragao.usandoJato(p));
    }

    @Test
    void aPlanagemSeguraAQuedaEAgachadoNao() {
        vestida();
        // One tick of gliding takes PlanarDragao.FOLGA off the fall distance, so 5 becomes 5 -
        // FOLGA.
        p.fallDistance = 5;
        jogo.tick(1);
        assertTrue(EventosDragao.planando(p));
        assertEquals(5 - PlanarDragao.FOLGA, p.fallDistance, 1e-4);
        // While sneaking the player does not glide, so a fall distance of 5 stays 5.
        p.setShiftKeyDown(true);
        p.fallDistance = 5;
        jogo.tick(1);
        assertFalse(EventosDragao.planando(p));
        assertEquals(5, p.fallDistance, 1e-4);
    }

    @Test
    void aMochilaColheOsItensDoChaoEDepositaNaRede() {
        BlockPos pos = new BlockPos(6010, 64, 20);
        // The observer and the vault east of it are placed by using their block items, as a player
        // would.
        usarItemNo(pos, new ItemStack(ModBlocks.OBSERVADOR_ASTRA.get()));
        usarItemNo(pos.east(), new ItemStack(ModBlocks.COFRE_ASTRA.get()));
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        d.melhorias.setStackInSlot(0, new ItemStack(ModItems.MELHORIA_COLETA_DRACONICA.get()));
        d.aguix = 100;
        d.terminal.setStackInSlot(0, new ItemStack(ModItems.TERMINAL_SEM_FIO.get()));
        // A sneaking use of the backpack on the observer links the terminal kept in its terminal
        // slot and sends terminal_vinculado.
        p.setShiftKeyDown(true);
        usarItemNo(pos, s);
        p.setShiftKeyDown(false);
        assertTrue(disse("terminal_vinculado"));
        // Seven diamonds are dropped near the player; ten ticks later they must all be in
        // coletados slot 0.
        nivel.addFreshEntity(new ItemEntity(nivel, 6003.5, 65, 0.5, new ItemStack(Items.DIAMOND, 7)));
        jogo.tick(10);
        assertEquals(7, d.coletados.getStackInSlot(0).getCount());
        d.depositar = true;
        jogo.tick(300); // a rede é varrida a cada 200 tiques; o depósito, a cada 100
        assertTrue(d.coletados.getStackInSlot(0).isEmpty());
        var rede = ((ObservadorAstraBlockEntity) nivel.getBlockEntity(pos)).getInventarioDaRede();
        int n = 0;
        // Diamonds are summed over every network slot, because the seven may be split across
        // slots.
        for (int i = 0; i < rede.getSlots(); i++) if (rede.getStackInSlot(i).is(Items.DIAMOND)) n += rede.getStackInSlot(i).getCount();
        assertEquals(7, n);
    }

    @Test
    void noOmbroODragaoAbsorveUmQuartoDoDanoEDesmaiaSemVida() {
        DadosDragao d = vestida();
        Dragoes.mudarForma(p, d, DadosDragao.FORMA_OMBRO);
        p.invulnerableTime = 0;
        // An 8-point hit leaves the player at 14 and the dragon at VIDA_MAX - 2, so 2 of the 8
        // points, a quarter, went to the dragon; invulnerableTime is zeroed so the hit is not
        // ignored.
        p.hurt(nivel.damageSources().generic(), 8);
        assertEquals(14, p.getHealth(), 1e-4);
        assertEquals(DadosDragao.VIDA_MAX - 2, d.vida, 1e-4);
        // With only 1 health left, the dragon's 2-point share knocks it out.
        d.vida = 1;
        p.invulnerableTime = 0;
        p.hurt(nivel.damageSources().generic(), 8);
        // Knocked out, the dragon is marked exausto, goes back to backpack form and sends the
        // desmaiou_ombro message.
        assertTrue(d.exausto);
        assertEquals(DadosDragao.FORMA_MOCHILA, d.forma);
        assertTrue(disse("desmaiou_ombro"));
    }

    @Test
    void noOmbroODragaoSopraFogoNoHostilQueMiraODono() {
        DadosDragao d = vestida(new ItemStack(ModItems.MELHORIA_BAFO_DRAGAO.get()));
        Dragoes.mudarForma(p, d, DadosDragao.FORMA_OMBRO);
        // O dragão do ombro procura ameaças quando (tickCount + id) do dono passa por um múltiplo de 30, e o relógio do
        // jogador vem de todos os testes que correram antes: acertado, há um só sopro nos 40 tiques, ao 30.º, com fogo ao 35.º.
        while ((p.tickCount + p.getId()) % 30 != 0) jogo.tick(1);
        // The zombie is built from a local zombie EntityType sized 0.6 by 1.95, placed a few
        // blocks east and given the player as its target.
        Zombie z = new Zombie(EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zumbi"), nivel);
        z.setPos(6003.5, 65, 0.5);
        z.setTarget(p);
        nivel.addFreshEntity(z);
        jogo.tick(40);
        assertTrue(z.getHealth() < z.getMaxHealth());
        assertTrue(z.isOnFire());
        // Exactly one breath is paid for within the 40 ticks.
        assertEquals(10000 - DadosDragao.CUSTO_BAFO, d.fogux);
        z.discard();
    }

    @Test
    void aDespensaAlimentaODonoEGuardaAMacaDouradaParaAEmergencia() {
        DadosDragao d = vestida(new ItemStack(ModItems.MELHORIA_ALIMENTACAO_DRACONICA.get()));
        // The golden apple goes in despensa slot 0; food is full and health is 15, so the first
        // interval must leave the apple alone.
        d.despensa.setStackInSlot(0, new ItemStack(Items.GOLDEN_APPLE));
        p.getFoodData().setFoodLevel(20);
        p.setHealth(15);
        jogo.tick(AlimentacaoLogica.INTERVALO);
        assertEquals(1, d.despensa.getStackInSlot(0).getCount(), "vida acima de metade: a maçã fica");
        // Two loaves go in slot 1 and food drops to 10; one meal of bread, worth 5, raises it to
        // 15 and leaves one loaf.
        d.despensa.setStackInSlot(1, new ItemStack(Items.BREAD, 2));
        p.getFoodData().setFoodLevel(10);
        jogo.tick(AlimentacaoLogica.INTERVALO);
        assertEquals(15, p.getFoodData().getFoodLevel());
        assertEquals(1, d.despensa.getStackInSlot(1).getCount());
        // At 5 health the apple is served once RECARGA + INTERVALO ticks have passed.
        p.setHealth(5);
        jogo.tick(AlimentacaoLogica.RECARGA + AlimentacaoLogica.INTERVALO);
        assertTrue(d.despensa.getStackInSlot(0).isEmpty(), "vida abaixo de metade: a maçã é servida");
    }

    @Test
    void bemAlimentadoODragaoMudaEAEscovaColheAsEscamas() {
        DadosDragao d = vestida();
        // The escovar_dragao advancement is cleared first, so conquistou can only pass if this
        // brushing grants it.
        esquecer("escovar_dragao", "escovou");
        Dragoes.mudarForma(p, d, DadosDragao.FORMA_OMBRO);
        // ultimaMuda is set PASSO short of ticksPorMuda(), so exactly PASSO ticks later one moult
        // is counted and muda becomes 1.
        d.ultimaMuda = EscamasDragao.ticksPorMuda() - EscamasDragao.PASSO;
        jogo.tick(EscamasDragao.PASSO);
        assertEquals(1, d.muda);
        ItemStack escova = new ItemStack(EscamasDragao.ESCOVA_ESCAMAS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, escova);
        // Brushing costs CUSTO_ESCOVAR fogux and one point of brush durability, and yields
        // ESCAMAS_POR_MUDA scales.
        escova.use(nivel, p, InteractionHand.MAIN_HAND);
        assertEquals(0, d.muda);
        assertEquals(10000 - DadosDragao.CUSTO_ESCOVAR, d.fogux);
        assertEquals(1, escova.getDamageValue());
        assertEquals(DadosDragao.ESCAMAS_POR_MUDA, p.getInventory().countItem(EscamasDragao.ESCAMA_DRAGAO.get()));
        assertTrue(conquistou("escovar_dragao"));
    }

    @Test
    void aEscovaSemDragaoNoOmbroSoAvisa() {
        ItemStack escova = new ItemStack(EscamasDragao.ESCOVA_ESCAMAS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, escova);
        escova.use(nivel, p, InteractionHand.MAIN_HAND);
        assertTrue(disse("escamas.chame"));
        // With no dragon on the shoulder the brush only sends escamas.chame and takes no damage.
        assertEquals(0, escova.getDamageValue());
    }

    @Test
    void recuperarDevolveOsDragoesPerdidos() {
        DadosDragao d = mochila(new ItemStack(ModItems.MOCHILA_DRAGAO.get()));
        // Clearing the inventory loses the only backpack; the first recuperar returns it, and a
        // second call finds nothing left to recover.
        p.getInventory().clearContent();
        // The first call must report the dragons it recovered, and the second must report that
        // there was nothing to recover.
        assertTrue(jogo.comando("/selrivio dragao recuperar").stream().anyMatch(l -> l.contains("recuperados")));
        assertNotNull(Dragoes.mochilaDe(p, d.id));
        assertTrue(jogo.comando("/selrivio dragao recuperar").stream().anyMatch(l -> l.contains("recuperar_nada")));
    }

    @Test
    void animForcaUmGestoNoDragaoMaisPerto() {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        DadosDragao d = mochila(s);
        DragaoCompanheiroEntity e = depoisDeSurgir(invocar(s, new BlockPos(6000, 64, 6)));
        // anim gesto acts on the nearest companion, which must now show SACUDIR; an unknown
        // gesture name is answered with literal text.
        List<String> r = jogo.comando("/selrivio dragao anim gesto sacudir");
        assertEquals(GestoDragao.SACUDIR, e.gesto(), String.valueOf(r));
        assertTrue(jogo.comando("/selrivio dragao anim gesto voar_alto").stream().anyMatch(l -> l.contains("Gesto desconhecido")));
        // anim estado forces the state, and DORMINDO must show on the entity.
        jogo.comando("/selrivio dragao anim estado dormindo");
        assertEquals(TransicaoDragao.DORMINDO, e.estado());
        Dragoes.recolher(p, d, 0);
        // After the dragon is recalled and the player moves 500 blocks east, the command finds no
        // dragon.
        p.setPos(6500.5, 65, 0.5);
        assertTrue(jogo.comando("/selrivio dragao anim gesto sacudir").stream().anyMatch(l -> l.contains("Nenhum drag")));
    }
}
