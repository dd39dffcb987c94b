package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selrivio.ModMago.Energia;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Roupão do Mago (x 7500..7999): o jogador veste as peças, o mundo anda e o mod dá os bônus do conjunto. */
class RoupaoTest {
    static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    static Vec3 ondeEstava;
    static long horaAntes;
    static int x = 7500;

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        ondeEstava = p.position();
        horaAntes = level.getDayTime();
        x += 20;
        p.setPos(x + 0.5, 80, 0.5);
    }

    @AfterEach
    void devolver() {
        p.getInventory().clearContent();
        p.setSprinting(false);
        p.setOnGround(false);
        p.setShiftKeyDown(false);
        if (p.isSleeping()) p.stopSleepInBed(true, true);
        level.setDayTime(horaAntes);
        jogo.tick(10);
        p.setPos(ondeEstava);
    }

    static void vestir(Energia energia, int nivel) {
        for (int i = 0; i < 4; i++) p.setItemSlot(SLOTS[i], new ItemStack(ModMago.peca(i, energia, nivel)));
    }

    /** Conjunto Aguix 2: respiração aquática e nado e as conquistas dos níveis 1 e 2, uma vez; tirar uma peça desfaz os bônus na hora. */
    @Test
    void conjuntoAguixDaBonusETirarDesfaz() {
        for (int n = 1; n <= 5; n++) esquecer(Conquistas.CONJUNTO[n], Conquistas.CRITERIO_CONJUNTO);
        vestir(Energia.AGUIX, 2);
        jogo.tick(2);
        assertTrue(conquistou("conjunto_nv1") && conquistou("conjunto_antigo"));
        assertFalse(conquistou("conjunto_ascendido"));
        assertFalse(Conquistas.conceder(p, "conjunto_antigo", Conquistas.CRITERIO_CONJUNTO), "o tique seguinte não concede de novo");
        assertTrue(p.hasEffect(MobEffects.WATER_BREATHING));
        assertEquals(EventosRoupao.NADO_ANTIGO, p.getAttribute(NeoForgeMod.SWIM_SPEED).getModifier(EventosRoupao.ID_NADO).amount(), 1e-9);
        p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        jogo.tick(2);
        assertFalse(p.hasEffect(MobEffects.WATER_BREATHING));
        assertNull(p.getAttribute(NeoForgeMod.SWIM_SPEED).getModifier(EventosRoupao.ID_NADO));
    }

    /** O nível do conjunto é o da peça mais baixa, e peças de energias diferentes não formam conjunto. */
    @Test
    void conjuntoValeOMenorNivel() {
        vestir(Energia.FOGUX, 5);
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModMago.peca(2, Energia.FOGUX, 2)));
        jogo.tick(2);
        assertEquals(new EventosRoupao.Conjunto(Energia.FOGUX, 2), EventosRoupao.conjunto(p));
        assertTrue(p.hasEffect(MobEffects.FIRE_RESISTANCE));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModMago.peca(2, Energia.AGUIX, 5)));
        jogo.tick(2);
        assertNull(EventosRoupao.conjunto(p));
        assertFalse(p.hasEffect(MobEffects.FIRE_RESISTANCE));
    }

    /** Dano: Aguix ignora o congelamento; Fogux ignora o chão quente; sem conjunto o dano passa. */
    @Test
    void conjuntoCortaDanoDaAfinidade() {
        float vida = p.getHealth();
        vestir(Energia.AGUIX, 1);
        assertFalse(p.hurt(p.damageSources().freeze(), 4f));
        vestir(Energia.FOGUX, 1);
        assertFalse(p.hurt(p.damageSources().hotFloor(), 4f));
        assertEquals(vida, p.getHealth());
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        assertTrue(p.hurt(p.damageSources().hotFloor(), 4f));
        p.setHealth(p.getMaxHealth());
    }

    /** Investida da Maré (Aguix 5): o pulo correndo na água manda o pacote e o servidor lança o jogador e abre o giro; fora da água nada. */
    @Test
    void investidaDaMare() {
        var mc = Minecraft.getInstance();
        vestir(Energia.AGUIX, 5);
        p.setSprinting(true);
        mc.player.setSprinting(true);
        p.setDeltaMovement(Vec3.ZERO);
        pular(mc);
        assertEquals(Vec3.ZERO, p.getDeltaMovement(), "fora da água não investe");
        BlockPos pe = p.blockPosition();
        level.setBlock(pe, Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(pe.above(), Blocks.WATER.defaultBlockState(), 3);
        pular(mc);
        assertTrue(p.getDeltaMovement().length() > 2, "lançado: " + p.getDeltaMovement());
        assertTrue(p.isAutoSpinAttack());
        assertTrue(EventosRoupao.recargaInvestida(p) > 0);
        mc.player.setSprinting(false);
        level.setBlock(pe, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(pe.above(), Blocks.AIR.defaultBlockState(), 3);
    }

    /** Aperta e solta a tecla de pulo, um tique cada. */
    static void pular(Minecraft mc) {
        mc.options.keyJump.setDown(true);
        jogo.tick(1);
        mc.options.keyJump.setDown(false);
        jogo.tick(1);
    }

    /** Fogux 5 sobre lava: as fontes viram Magma Lumi, que volta a ser lava depois de 8 s. */
    @Test
    void fogux5AndaSobreLava() {
        vestir(Energia.FOGUX, 5);
        BlockPos sob = p.blockPosition().below();
        level.setBlock(sob, Blocks.LAVA.defaultBlockState(), 3);
        p.setOnGround(true);
        jogo.tick(1);
        assertSame(ModMago.MAGMA_LUMI.get(), level.getBlockState(sob).getBlock());
        p.setOnGround(false);
        jogo.tick(MagmaLumiBlock.DURACAO);
        assertSame(Blocks.LAVA, level.getBlockState(sob).getBlock());
        level.setBlock(sob, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Chapéu de mago com energia: agachado, o uso troca o modo da Visão Astral, que o mod lê pela tag no capacete. */
    @Test
    void chapeuTrocaModoDaVisaoAstral() {
        ItemStack chapeu = new ItemStack(ModMago.peca(0, Energia.AGUIX, 1));
        p.setItemInHand(InteractionHand.MAIN_HAND, chapeu);
        p.setShiftKeyDown(true);
        assertTrue(chapeu.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(1, VisaoAstral.modoDoItem(chapeu));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setItemSlot(EquipmentSlot.HEAD, chapeu);
        assertEquals(1, VisaoAstral.modoDoCapacete(p));
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModMago.peca(0, null, 0)));
        assertEquals(-1, VisaoAstral.modoDoCapacete(p), "o chapéu de aprendiz não dá a visão");
    }

    /** Manto Astra: à noite o uso faz o jogador dormir sem cama e continuar dormindo; de dia recusa. */
    @Test
    void mantoAstraDormeSemCama() {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MANTO_ASTRA.get()));
        level.setDayTime(6000);
        p.getMainHandItem().use(level, p, InteractionHand.MAIN_HAND);
        assertFalse(p.isSleeping());
        level.setDayTime(18000);
        p.getMainHandItem().use(level, p, InteractionHand.MAIN_HAND);
        jogo.tick(5);
        assertTrue(p.isSleeping());
        assertTrue(p.hasEffect(MobEffects.GLOWING));
    }

    /** Botão de dormir do terminal: o pacote deita o jogador se o Observador tem o Manto nas melhorias; sem ele avisa. */
    @Test
    void terminalDormeComMantoNoObservador() {
        BlockPos pos = new BlockPos(x, 80, -4);
        level.setBlock(pos, ModBlocks.OBSERVADOR_ASTRA.get().defaultBlockState(), 3);
        ObservadorAstraBlockEntity obs = (ObservadorAstraBlockEntity) level.getBlockEntity(pos);
        level.setDayTime(18000);
        int antes = p.messages.size();
        ModMessages.sendToServer(new DormirTerminalPacket(pos));
        assertFalse(p.isSleeping());
        assertTrue(lidas(antes).get(0).contains("o_manto_astra_nao_esta"));
        obs.inventarioMelhorias.setStackInSlot(0, new ItemStack(ModItems.MANTO_ASTRA.get()));
        ModMessages.sendToServer(new DormirTerminalPacket(pos));
        jogo.tick(5);
        assertTrue(p.isSleeping());
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
