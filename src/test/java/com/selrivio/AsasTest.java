package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Asas dracônicas e voo (x 7000..7099): o jogador veste as asas, o mundo anda e o mod dá ou corta o voo. */
class AsasTest {
    static HostLauncher jogo;
    static ServerPlayer p;
    static Vec3 ondeEstava;

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        p = jogadorLimpo();
        ondeEstava = p.position();
        p.setPos(7000.5, 80, 0.5);
    }

    @AfterEach
    void devolver() {
        p.getInventory().clearContent();
        jogo.tick(10);
        p.getAbilities().flying = false;
        p.getAbilities().mayfly = false;
        p.removeEffect(MobEffects.SLOW_FALLING);
        p.setPos(ondeEstava);
    }

    static ItemStack asas() { return new ItemStack(ModAsas.ASAS_DRACONICAS.get()); }

    /** Botão direito com as asas troca-as com o peitoral, como a elytra (o host põe na mão o que o uso devolve). */
    @Test
    void asasVestemNoPeito() {
        ItemStack roupao = new ItemStack(ModMago.peca(1, null, 0));
        p.setItemInHand(InteractionHand.MAIN_HAND, asas());
        p.setItemSlot(EquipmentSlot.CHEST, roupao.copy());
        InteractionResultHolder<ItemStack> r = p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(r.getResult().consumesAction());
        p.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
        assertSame(ModAsas.ASAS_DRACONICAS.get(), p.getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertSame(roupao.getItem(), p.getMainHandItem().getItem());
        assertTrue(ModAsas.temAsas(p));
    }

    /** Com as asas o servidor liga o voo; sem elas corta-o dois ciclos depois e ampara a queda de quem voava. */
    @Test
    void vooLigaECortaComAsas() {
        p.setItemSlot(EquipmentSlot.CHEST, asas());
        jogo.tick(5);
        assertTrue(p.getAbilities().mayfly);
        p.getAbilities().flying = true;
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        jogo.tick(5);
        assertFalse(p.getAbilities().mayfly, "primeiro ciclo sem asas tira o mayfly");
        jogo.tick(5);
        assertFalse(p.getAbilities().flying);
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING), "queda amparada");
    }

    /** Voo que não veio das asas (dado por outra fonte) não é cortado quando as asas saem. */
    @Test
    void vooDeOutraFonteFica() {
        p.getAbilities().mayfly = true;
        p.setItemSlot(EquipmentSlot.CHEST, asas());
        jogo.tick(5);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        jogo.tick(10);
        assertTrue(p.getAbilities().mayfly);
    }

    /** Asas fundidas num peitoral: quando o dano da armadura o quebra, as asas voltam ao inventário. */
    @Test
    void asasFundidasVoltamQuandoOPeitoralQuebra() {
        ItemStack peito = new ItemStack(ModMago.peca(1, null, 0));
        peito.set(ModAsas.ASAS_FUNDIDAS.get(), true);
        peito.setDamageValue(peito.getMaxDamage() - 1);
        p.setItemSlot(EquipmentSlot.CHEST, peito);
        Zombie zumbi = new Zombie(ZUMBI, p.level());
        zumbi.setPos(7001.5, 80, 0.5);
        p.hurt(p.damageSources().mobAttack(zumbi), 8f);
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "o peitoral quebrou");
        Inventory inv = p.getInventory();
        assertTrue(inv.contains(asas()), "as asas voltaram");
        p.setHealth(p.getMaxHealth());
    }

    /** No cliente, voando com as asas, o mod dá a força de voo e paira: freia a horizontal e zera o Y. */
    @Test
    void clienteDaForcaEPaira() {
        LocalPlayer lp = Minecraft.getInstance().player;
        p.setItemSlot(EquipmentSlot.CHEST, asas());
        lp.getAbilities().flying = true;
        lp.setDeltaMovement(1.0, 0.5, 0);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(lp));
        assertEquals(VooAsasLogica.forcaVoo(), lp.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(new Vec3(0.8, 0, 0), lp.getDeltaMovement());
        lp.getAbilities().flying = false;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(lp));
        assertEquals(0.05f, lp.getAbilities().getFlyingSpeed(), 1e-6, "sem voo a velocidade volta ao normal");
    }

    /** Pairando no ar com as asas, o tick do cliente abre as asas; a pose do corpo lê o peso e a inclinação. */
    @Test
    void poseDeVooLePesoEInclinacao() {
        LocalPlayer lp = Minecraft.getInstance().player;
        p.setItemSlot(EquipmentSlot.CHEST, asas());
        jogo.tick(5);
        p.getAbilities().flying = true;
        jogo.tick(15);
        AsasPoseLogica.Estado e = AsasEfeitosCliente.estado(lp);
        assertTrue(e.peso(1f) > 0.9, "asas abertas: " + e.peso(1f));
        assertTrue(e.inclinacao(1f) > 0, "inclinação de pairar");
        AvatarRenderState s = new AvatarRenderState();
        s.partialTick = 1f;
        s.walkAnimationSpeed = 1f;
        PoseVooJogadorCliente.extrair(lp, s);
        assertEquals(e.inclinacao(1f), s.getRenderData(PoseVooJogadorCliente.POSE).inclinacao, 1e-9);
        assertTrue(s.walkAnimationSpeed < 0.1f, "o peso do voo tira a animação de andar");
        assertTrue(s.xRot < 0, "a cabeça compensa a inclinação");
    }
}
