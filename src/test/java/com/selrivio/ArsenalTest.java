package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.selrivio.ArsenalLogica.Elemento;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Arsenal (x 7100..7499): cofres de armas, espadas e cajados astrais e a assimilação, usados pelo jogador. */
class ArsenalTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    static Vec3 ondeEstava;
    static int x = 7100;

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        ondeEstava = p.position();
        x += 20; // cada teste no seu pedaço
        p.setPos(x + 0.5, 80, 0.5);
        p.setYRot(0);
        p.setXRot(0);
    }

    @AfterEach
    void devolver() {
        p.setShiftKeyDown(false);
        if (EventosArsenal.emAguasParadas(p)) jogo.tick(41);
        p.closeContainer();
        p.getInventory().clearContent();
        for (Entity e : level.getEntities((Entity) null, new AABB(x - 10, 60, -20, x + 10, 120, 40), e -> !(e instanceof ServerPlayer))) e.discard();
        p.setPos(ondeEstava);
    }

    static Item espada(Elemento el, int nivel) { return ModArsenal.espada(el, nivel); }

    static Zombie zumbi(double dz) {
        Zombie z = new Zombie(ZUMBI, level);
        z.setPos(x + 0.5, 80, dz);
        level.addFreshEntity(z);
        return z;
    }

    /** O jogador usa o que tem na mão; o host põe na mão o que o uso devolve. */
    static boolean usar() {
        var r = p.getMainHandItem().use(level, p, InteractionHand.MAIN_HAND);
        p.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
        return r.getResult().consumesAction();
    }

    /** Clique direito no cofre com o que está na mão (o cofre sempre responde ao clique). */
    static void usarNoBloco(BlockPos pos) {
        level.getBlockState(pos).useItemOn(p.getMainHandItem(), level, p, InteractionHand.MAIN_HAND, alvo(pos));
    }

    /** Um cofre espiritual com uma espada de ferro doadora no espaço dado e, na mão, uma espada vinculada a ele. */
    static CofreArmasBlockEntity cofreComEspadaNaMao(int espaco, Elemento el, int nivel) {
        BlockPos pos = new BlockPos(x, 80, -4);
        CofreArmasBlockEntity cofre = colocar(ModArsenal.COFRE_ESPIRITUAL.get(), pos, CofreArmasBlockEntity.class);
        cofre.inventario.setStackInSlot(espaco, new ItemStack(Items.IRON_SWORD));
        ItemStack espada = new ItemStack(espada(el, nivel));
        CofreArmasBlock.vincular(espada, level, pos, p);
        p.setItemInHand(InteractionHand.MAIN_HAND, espada);
        return cofre;
    }

    /** Agachado com a espada no cofre espiritual: vincula; sem a espada o clique abre o menu dos 54 espaços. */
    @Test
    void cofreVinculaEspadaEAbreMenu() {
        BlockPos pos = new BlockPos(x, 80, -4);
        CofreArmasBlockEntity cofre = colocar(ModArsenal.COFRE_ESPIRITUAL.get(), pos, CofreArmasBlockEntity.class);
        assertEquals(p.getUUID(), cofre.dono);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(espada(Elemento.AGUIX, 1)));
        p.setShiftKeyDown(true);
        usarNoBloco(pos);
        assertEquals(GlobalPos.of(level.dimension(), pos), ArsenalUtil.vinculo(p.getMainHandItem(), false));
        p.setShiftKeyDown(false);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        usarNoBloco(pos);
        var menu = assertInstanceOf(CofreArmasMenu.class, p.containerMenu);
        p.getInventory().setItem(9, new ItemStack(Items.IRON_SWORD));
        p.getInventory().setItem(10, new ItemStack(Items.IRON_SHOVEL));
        menu.clicked(54, 0, ClickType.QUICK_MOVE, p);
        menu.clicked(55, 0, ClickType.QUICK_MOVE, p);
        assertSame(Items.IRON_SWORD, cofre.inventario.getStackInSlot(0).getItem());
        assertSame(Items.IRON_SHOVEL, p.getInventory().getItem(10).getItem(), "o cofre espiritual só guarda espadas");
    }

    /** O cofre de outro dono não aceita o vínculo. */
    @Test
    void cofreDeOutroNaoVincula() {
        BlockPos pos = new BlockPos(x, 80, -4);
        colocar(ModArsenal.COFRE_ALMAS.get(), pos, CofreArmasBlockEntity.class).dono = UUID.randomUUID();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(espada(Elemento.FOGUX, 1)));
        p.setShiftKeyDown(true);
        int antes = p.messages.size();
        usarNoBloco(pos);
        assertNull(ArsenalUtil.vinculo(p.getMainHandItem(), true));
        assertTrue(lidas(antes).stream().anyMatch(m -> m.contains("de_outro")));
    }

    /** Uso curto com alvo na mira: abre o portal de espadas espirituais, pago em durabilidade pela espada do cofre. */
    @Test
    void portalDeEspadasEspirituais() {
        CofreArmasBlockEntity cofre = cofreComEspadaNaMao(0, Elemento.AGUIX, 2);
        Zombie alvo = zumbi(6.5);
        assertTrue(usar());
        assertEquals(2, level.getEntitiesOfClass(EspadaEspiritualEntity.class, p.getBoundingBox().inflate(5)).size());
        assertTrue(cofre.inventario.getStackInSlot(0).getDamageValue() > 0, "a doadora pagou o portal");
        assertTrue(EventosArsenal.emAguasParadas(p), "aguix também entra em Águas Paradas");
        jogo.tick(40);
        assertTrue(alvo.getHealth() < alvo.getMaxHealth(), "as espadas espirituais acertaram o alvo");
    }

    /** Sem alvo na mira o portal não abre nem gasta a doadora; em recarga a espada falha. */
    @Test
    void portalSemAlvoNaoGasta() {
        CofreArmasBlockEntity cofre = cofreComEspadaNaMao(0, Elemento.FOGUX, 3);
        assertTrue(usar());
        assertTrue(level.getEntitiesOfClass(EspadaEspiritualEntity.class, p.getBoundingBox().inflate(5)).isEmpty());
        assertEquals(0, cofre.inventario.getStackInSlot(0).getDamageValue());
        assertFalse(usar(), "recarga");
    }

    /** Shift segurado 30 tiques e solto: a espada mais forte do cofre sai inteira como estilhaço espiritual. */
    @Test
    void estilhacoEspiritualConsomeADoadora() {
        CofreArmasBlockEntity cofre = cofreComEspadaNaMao(3, Elemento.FOGUX, 2);
        p.setShiftKeyDown(true);
        assertTrue(usar());
        jogo.tick(31);
        p.releaseUsingItem();
        assertTrue(cofre.inventario.getStackInSlot(3).isEmpty(), "a doadora saiu do cofre");
        assertEquals(1, level.getEntitiesOfClass(EspadaEspiritualEntity.class, p.getBoundingBox().inflate(5)).size());
        assertTrue(p.getCooldowns().isOnCooldown(espada(Elemento.FOGUX, 2)));
    }

    /** Espada vinculada ao cofre das almas se repara no inventário com a durabilidade das ferramentas dele. */
    @Test
    void cofreDasAlmasReparaAEspada() {
        BlockPos pos = new BlockPos(x, 80, -4);
        CofreArmasBlockEntity cofre = colocar(ModArsenal.COFRE_ALMAS.get(), pos, CofreArmasBlockEntity.class);
        cofre.inventario.setStackInSlot(0, new ItemStack(Items.IRON_SHOVEL));
        ItemStack espada = new ItemStack(espada(Elemento.AGUIX, 1));
        CofreArmasBlock.vincular(espada, level, pos, p);
        espada.setDamageValue(30);
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.getInventory().setItem(5, espada);
        jogo.tick(21);
        assertTrue(p.getInventory().getItem(5).getDamageValue() < 30, "reparada");
        assertTrue(cofre.inventario.getStackInSlot(0).getDamageValue() > 0, "a ferramenta pagou");
    }

    /** Águas Paradas: o dano recebido cai a um quinto e o golpe devolve um corte circular nos inimigos perto. */
    @Test
    void aguasParadasAbsorveEContraGolpeia() {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(espada(Elemento.AGUIX, 4)));
        assertTrue(usar());
        Zombie z = zumbi(2.5);
        float vida = p.getHealth();
        p.hurt(p.damageSources().mobAttack(z), 10f);
        assertEquals(vida - 2f, p.getHealth(), 0.01f);
        assertTrue(z.getHealth() < z.getMaxHealth(), "contragolpe");
        p.setHealth(p.getMaxHealth());
    }

    /** Golpe cheio com a espada aguix: o dano passa pelo evento e dá lentidão ao alvo e escudo ao jogador. */
    @Test
    void golpeCheioAguixDaLentidaoEEscudo() {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(espada(Elemento.AGUIX, 3)));
        jogo.tick(1);
        Zombie alvo = zumbi(1.5);
        p.attack(alvo);
        assertTrue(alvo.getHealth() < alvo.getMaxHealth());
        assertTrue(alvo.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(p.getAbsorptionAmount() > 0, "Escudo Hidrodinâmico");
        assertTrue(EventosArsenal.escudoResta(p) > 0);
    }

    /** Cajado fogux: toque rápido paga a carga derretendo um cristal e dispara o plasma; sem cristal avisa e não dispara. */
    @Test
    void cajadoDisparaComCargaDoCristal() {
        Item cajado = ModArsenal.cajado(Elemento.FOGUX, 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(cajado));
        p.getInventory().setItem(9, new ItemStack(ModCristais.CRISTAL_FOGUX.get()));
        Zombie alvo = zumbi(6.5);
        assertTrue(usar());
        p.releaseUsingItem();
        assertEquals(1, level.getEntitiesOfClass(ProjetilArcanoEntity.class, p.getBoundingBox().inflate(5)).size());
        assertTrue(p.getInventory().getItem(9).isEmpty(), "o cristal derreteu");
        assertEquals(3000 - ArsenalLogica.custoDisparo(Elemento.FOGUX), p.getMainHandItem().get(ModArsenal.CARGA_ARCANA.get()).fogux());
        jogo.tick(20);
        assertTrue(alvo.getHealth() < alvo.getMaxHealth(), "o plasma acertou");

        Item outro = ModArsenal.cajado(Elemento.AGUIX, 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(outro));
        int antes = p.messages.size();
        usar();
        p.releaseUsingItem();
        assertTrue(lidas(antes).stream().anyMatch(m -> m.contains("sem_carga")));
        assertTrue(level.getEntitiesOfClass(ProjetilArcanoEntity.class, p.getBoundingBox().inflate(5)).isEmpty());
    }

    /** Cajado segurado até a carga completa, mirando o chão: conjura o pilar de fogo no bloco mirado. */
    @Test
    void cajadoCarregadoConjuraPilar() {
        BlockPos chao = new BlockPos(x, 79, 3);
        level.setBlock(chao, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        p.setXRot(30);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModArsenal.cajado(Elemento.FOGUX, 2)));
        p.getInventory().setItem(9, new ItemStack(ModCristais.CRISTAL_FOGUX.get()));
        assertTrue(usar());
        jogo.tick(ArsenalLogica.cargaConjuracao(Elemento.FOGUX));
        p.releaseUsingItem();
        EfeitoArcanoEntity pilar = level.getEntitiesOfClass(EfeitoArcanoEntity.class, new AABB(chao).inflate(2)).getFirst();
        assertEquals(Vec3.atBottomCenterOf(chao.above()), pilar.position());
        level.setBlock(chao, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    /** Assimilação: a cada segundo o item encantado se repara com a durabilidade de um doador do inventário (não da hotbar). */
    @Test
    void assimilacaoReparaComDoador() {
        ItemStack arma = new ItemStack(Items.IRON_SWORD);
        arma.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModArsenal.ASSIMILACAO), 1);
        arma.setDamageValue(100);
        p.getInventory().setItem(0, arma);
        p.getInventory().setItem(1, new ItemStack(Items.IRON_SHOVEL));
        jogo.tick(20);
        assertEquals(100, p.getInventory().getItem(0).getDamageValue(), "a hotbar não doa");
        p.getInventory().setItem(9, p.getInventory().getItem(1));
        p.getInventory().setItem(1, ItemStack.EMPTY);
        jogo.tick(20);
        assertTrue(p.getInventory().getItem(0).getDamageValue() < 100, "reparada");
        assertTrue(p.getInventory().getItem(9).getDamageValue() > 0, "o doador pagou");
    }
}
