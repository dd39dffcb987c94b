/*
 * Tests that run on a live game from Arranque, acting as the player, for two features. The first
 * is an obelisk core with a Matéria Negra heart and charged corner pillars: it pays energy from
 * the pillars, gives the owner effects, speeds up ticking nearby, hurts hostiles and blocks
 * arrows, lightning and natural spawns. The second is the Tapete Astral, which takes the player
 * between carpets, also across dimensions, and can be renamed while crouching. The static jogo,
 * level and p are set again before each test, and devolver puts the player back in the overworld
 * with no effects. Each test builds at its own x so its blocks stay away from those of other
 * tests.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Obelisco e Tapete Astral (x 8000..8499): o jogador monta o obelisco e viaja e renomeia pelos tapetes. */
class ObeliscoTapeteTest {
    /**
     * Static so that the static helpers below, such as lidasAoUsar and tapete, can reach the game,
     * level and player without parameters. preparar assigns all three again before each test.
     */
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    /**
     * The entity type is built here so the test can spawn a plain arrow of its own. Its hitbox is
     * 0.5 by 0.5.
     */
    static final EntityType<Flecha> FLECHA = EntityType.Builder.<Flecha>of(Flecha::new, MobCategory.MISC).sized(0.5f, 0.5f).build("flecha_obelisco");

    /**
     * AbstractArrow is abstract, so creating an arrow needs a concrete subclass, even one that
     * adds nothing.
     */
    static class Flecha extends AbstractArrow {
        Flecha(EntityType<? extends Flecha> t, Level l) { super(t, l); }
    }

    /**
     * Crouching is turned off because the carpet reads a crouch as a rename request. Clearing the
     * client screen stops a screen left by one test, such as the rename screen, from catching
     * input in the next.
     */
    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        p.setShiftKeyDown(false);
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Any menu is closed first. If the player ended in another dimension, as after the Nether
     * trip, the first teleport brings them back to the overworld level before the position is
     * reset.
     */
    @AfterEach
    void devolver() {
        p.closeContainer();
        if (p.level() != level) p.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        p.teleportTo(0.5, 64, 0.5);
        // Effects are removed over a List.copyOf snapshot because removeEffect changes the
        // collection that is being walked.
        for (var e : List.copyOf(p.getActiveEffects())) p.removeEffect(e.getEffect());
    }

    /** O clique direito do host no bloco com o que está na mão; devolve o que o jogador leu com ele. */
    static List<String> lidasAoUsar(BlockPos pos, ItemStack mao) {
        // The message count is taken before the use, so lidas(antes) returns only the messages
        // this use produced.
        int antes = p.messages.size();
        usar(pos, mao);
        return lidas(antes);
    }

    /** Núcleo com Matéria Negra (raio 8) e pilares carregados nos cantos dados. */
    static ObeliscoNucleoBlockEntity obelisco(BlockPos pos, int cantos, int energia) {
        // The core is placed first, then used with a stack of 3 Matéria Negra to insert the heart.
        // The first test shows that only one of the three goes in.
        ObeliscoNucleoBlockEntity be = colocar(new ItemStack(ModObelisco.NUCLEO.get()), pos, ObeliscoNucleoBlockEntity.class);
        usar(pos, new ItemStack(ModItems.MATERIA_NEGRA.get(), 3));
        // cantos is a bit mask over corners 0 to 3. For example, 0b0111 places pillars at corners
        // 0, 1 and 2 and skips corner 3.
        for (int i = 0; i < 4; i++) {
            if ((cantos & 1 << i) == 0) continue;
            ItemStack pilar = new ItemStack(ModObelisco.PILAR.get());
            // Each pillar item carries energia as both values of EnergiaPilar, so energia 0 gives
            // pillars with nothing in them.
            pilar.set(ModObelisco.ENERGIA_PILAR.get(), new ModObelisco.EnergiaPilar(energia, energia));
            colocar(pilar, be.canto(i), ObeliscoPilarBlockEntity.class);
        }
        return be;
    }

    /**
     * limpar runs on all four corners, including those the mask in obelisco skipped, and then on
     * the core.
     */
    static void desmontar(ObeliscoNucleoBlockEntity be) {
        for (int i = 0; i < 4; i++) limpar(be.canto(i));
        limpar(be.getBlockPos());
    }

    @Test
    void oCoracaoEQuatroPilaresCarregadosLigamODominioQueAbencoaODono() {
        BlockPos pos = new BlockPos(8000, 70, 0);
        ObeliscoNucleoBlockEntity be = obelisco(pos, 0b1111, 1000);
        try {
            // The core block also fills the block above the given position. The panel test opens
            // the menu from that upper half.
            assertSame(ModObelisco.NUCLEO.get(), level.getBlockState(pos.above()).getBlock(), "a metade de cima não nasceu");
            assertEquals(1, be.grau());
            assertEquals(1, be.coracao.getStackInSlot(0).getCount(), "o coração entra um só");
            // The player stands 2.5 blocks off on x and z, inside the radius of 8, so the domain's
            // effects can reach them.
            p.teleportTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 2.5);
            // 40 ticks are two seconds at 20 ticks per second, which is where the two payments
            // checked below come from.
            jogo.tick(40);
            assertTrue(be.foguxAtivo && be.aguixAtivo);
            assertEquals(0b1111, be.pilares);
            assertEquals(EnergiaVisual.Energia.de(true, true), level.getBlockState(pos).getValue(EnergiaVisual.ENERGIA));
            ObeliscoPilarBlockEntity pilar = (ObeliscoPilarBlockEntity) level.getBlockEntity(be.canto(0));
            // Worked example: a pillar starts at 1000 and, after two seconds, holds 1000 minus
            // twice custoPorSegundo(8). The 8 is the radius that the heart gives.
            assertEquals(1000 - 2 * ObeliscoLogica.custoPorSegundo(8), pilar.fogux, "dois segundos pagos");
            assertEquals(pos, pilar.nucleo);
            assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST) && p.hasEffect(MobEffects.REGENERATION));
            // acelera is true 3 blocks east of the core and false 12 blocks east, so the edge of
            // the area lies between those distances.
            assertTrue(ObeliscoNucleoBlockEntity.acelera(level, pos.east(3)));
            assertFalse(ObeliscoNucleoBlockEntity.acelera(level, pos.east(12)));
        } finally { desmontar(be); }
    }

    @Test
    void oPainelLigaAOfensivaEAFagulhaFereOHostil() {
        BlockPos pos = new BlockPos(8040, 70, 0);
        ObeliscoNucleoBlockEntity be = obelisco(pos, 0b1111, 5000);
        try {
            // The player is put next to the core so that opening its menu is within reach.
            p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
            ObeliscoNucleoMenu menu = abrir(pos.above(), ObeliscoNucleoMenu.class);
            // The button click goes through the client game mode, the path the screen would take.
            // Afterwards the menu's D_EFEITOS data slot reads E_TODOS.
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, 1);
            assertEquals(ObeliscoLogica.E_TODOS, menu.dado(ObeliscoNucleoBlockEntity.D_EFEITOS));
            Zombie z = new Zombie(ZUMBI, level);
            // The zombie is 4.5 blocks away on both axes, within the radius of 8.
            z.setPos(pos.getX() + 4.5, pos.getY(), pos.getZ() + 4.5);
            level.addFreshEntity(z);
            float vida = z.getHealth();
            // After 80 ticks, four seconds, the zombie must have lost at least 8 health.
            jogo.tick(80);
            assertTrue(z.getHealth() <= vida - 8, "a fagulha não feriu o zumbi");
            z.discard();
            // Quick-moving slot 0 of the menu takes the heart out and into the player's inventory.
            menu.clicked(0, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, p);
            assertTrue(be.coracao.getStackInSlot(0).isEmpty());
            assertTrue(p.getInventory().contains(new ItemStack(ModItems.MATERIA_NEGRA.get())));
            // One more second of ticks lets the core act on the missing heart before ativo() is
            // checked.
            jogo.tick(20);
            assertFalse(be.ativo(), "sem coração o domínio apaga");
        } finally { desmontar(be); }
    }

    @Test
    void oDominioCompletoBarraFlechasRaiosENascimentos() {
        BlockPos pos = new BlockPos(8080, 70, 0);
        ObeliscoNucleoBlockEntity be = obelisco(pos, 0b1111, 5000);
        try {
            // The domain gets a second to turn on before the arrow enters it.
            jogo.tick(20);
            Flecha f = new Flecha(FLECHA, level);
            // The arrow starts 10 blocks east, 2 blocks up, moving 1.5 blocks west per tick. After
            // one tick it must carry MARCA_PARADO and have zero x speed.
            f.setPos(pos.getX() + 10.5, pos.getY() + 2, pos.getZ() + 0.5);
            f.setDeltaMovement(-1.5, 0, 0);
            level.addFreshEntity(f);
            jogo.tick(1);
            assertTrue(f.getTags().contains(ObeliscoNucleoBlockEntity.MARCA_PARADO), "a flecha não foi barrada");
            assertEquals(0, f.getDeltaMovement().x);
            f.discard();
            LightningBolt raio = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
            raio.setPos(pos.getX() + 3, pos.getY(), pos.getZ());
            // addFreshEntity returns false when the spawn is refused, so false here means the
            // lightning was kept out.
            assertFalse(level.addFreshEntity(raio), "o raio natural caiu no domo");
            Zombie z = new Zombie(ZUMBI, level);
            // Three spawn events are posted. A natural spawn 3 blocks away is cancelled, a spawner
            // spawn at the same spot is not, and a natural spawn 30 blocks away is not. The block
            // depends on both the spawn reason and the distance.
            assertTrue(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(z, level, pos.getX() + 3, pos.getY(), pos.getZ(), MobSpawnType.NATURAL)).isSpawnCancelled());
            assertFalse(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(z, level, pos.getX() + 3, pos.getY(), pos.getZ(), MobSpawnType.SPAWNER)).isSpawnCancelled());
            assertFalse(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(z, level, pos.getX() + 30, pos.getY(), pos.getZ(), MobSpawnType.NATURAL)).isSpawnCancelled());
        } finally { desmontar(be); }
    }

    @Test
    void semOQuartoPilarOuSemEnergiaODominioNaoLiga() {
        // Two obelisks are checked at once: tres lacks the pillar at corner 3, and vazio has all
        // four pillars but they are empty.
        ObeliscoNucleoBlockEntity tres = obelisco(new BlockPos(8120, 70, 0), 0b0111, 1000);
        ObeliscoNucleoBlockEntity vazio = obelisco(new BlockPos(8160, 70, 0), 0b1111, 0);
        try {
            jogo.tick(40);
            assertFalse(tres.ativo());
            assertEquals(0b0111, tres.pilares);
            // The data slot for corner 3 holds SEM_PILAR, which sets a missing pillar apart from
            // an empty one.
            assertEquals(ObeliscoNucleoBlockEntity.SEM_PILAR, tres.dados.get(ObeliscoNucleoBlockEntity.D_FOGUX + 3));
            assertFalse(vazio.ativo());
            assertEquals(0b1111, vazio.pilares);
            // The message is cut to 29 characters, the length of the key, so any text after the
            // key does not affect the check. Math.min keeps a shorter message whole.
            assertEquals(List.of("selrivio.obelisco.pilar.carga"), lidasAoUsar(vazio.canto(0), ItemStack.EMPTY).stream().map(s -> s.substring(0, Math.min(s.length(), 29))).toList());
        } finally { desmontar(tres); desmontar(vazio); }
    }

    // ---- Tapete Astral ----

    static TapeteAstralBlockEntity tapete(ServerLevel onde, BlockPos pos) {
        // Placement is done in two steps: setBlock with flag 3, then setPlacedBy with p and the
        // item, so the carpet gets the placer that a hand placement would give it. Later tests
        // find these carpets through doDono(p.getUUID()).
        ItemStack item = new ItemStack(ModTapete.TAPETE.get());
        BlockState estado = ModTapete.TAPETE.get().defaultBlockState();
        onde.setBlock(pos, estado, 3);
        estado.getBlock().setPlacedBy(onde, pos, estado, p, item);
        return assertInstanceOf(TapeteAstralBlockEntity.class, onde.getBlockEntity(pos));
    }

    @Test
    void oTapeteLevaOJogadorAOTapeteDoNether() throws Exception {
        ServerLevel nether = jogo.server.getLevel(Level.NETHER);
        // Origin and destination have the same coordinates in different dimensions, so arriving at
        // destino proves that the dimension changed.
        BlockPos origem = new BlockPos(8200, 70, 0), destino = new BlockPos(8200, 70, 0);
        tapete(level, origem);
        tapete(nether, destino);
        // The stored last-trip key is removed so that travel state from an earlier test does not
        // carry over.
        p.getPersistentData().remove(TapeteViagem.CHAVE_ULTIMA);
        // The player is put 0.15 above the block, standing on the carpet, which the carpet
        // requires before it will take them anywhere.
        p.teleportTo(origem.getX() + 0.5, origem.getY() + 0.15, origem.getZ() + 0.5);
        usar(origem, ItemStack.EMPTY);
        jogo.tick(1); // a lista de destinos chega ao cliente no tick seguinte
        assertEquals(1, TapeteCameraCliente.destinos().size(), "a lista de destinos não chegou ao cliente");
        assertEquals(Level.NETHER.location(), TapeteCameraCliente.destinos().get(0).dim());
        // 31 ticks run, and then the test sleeps until at least 1100 ms of wall time have passed
        // since inicio, however fast the ticks ran.
        long inicio = System.currentTimeMillis();
        jogo.tick(31);
        Thread.sleep(Math.max(0, 1100 - (System.currentTimeMillis() - inicio)));
        // The destination is chosen on the client, as the player would in the list. The next tick
        // carries the choice to the server.
        TapeteCameraCliente.escolher(TapeteCameraCliente.destinos().get(0));
        jogo.tick(1);
        assertSame(nether, p.level());
        assertEquals(destino, p.blockPosition());
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // A positive recargaRestante shows that arriving started the carpet's cooldown.
        assertTrue(TapeteViagem.recargaRestante(p) > 0);
        assertTrue(TapeteCameraCliente.respondeu(), "a chegada não alcançou a câmera na travessia");
        // Com a chegada, a câmera acaba a travessia e desce logo, muito antes da espera máxima (ESPERA_MAX) sem resposta.
        jogo.tick(TapeteCameraLogica.DURACAO_TRAVESSIA + TapeteCameraLogica.FOLGA_PRONTO + TapeteCameraLogica.DURACAO_DESCIDA);
        assertEquals(0, TapeteCameraCliente.estado(), "a câmera não desceu com a chegada");
        // The Nether carpet is removed with setBlock to air and the origin with limpar. The lookup
        // that follows shows that the removed carpet no longer has an entry in the network.
        nether.setBlock(destino, Blocks.AIR.defaultBlockState(), 3);
        limpar(origem);
        assertNull(RedeTapetes.de(jogo.server).achar(Level.NETHER, destino), "o tapete quebrado ficou na rede");
    }

    @Test
    void agachadoORenomeioChegaAoTapeteEARedeGuardaONome() {
        BlockPos pos = new BlockPos(8240, 70, 0);
        TapeteAstralBlockEntity be = tapete(level, pos);
        // The player stands 2 blocks south of the carpet, not on it, and crouches, so using the
        // carpet opens the rename screen instead of travel.
        p.teleportTo(pos.getX() + 0.5, pos.getY() + 0.15, pos.getZ() + 2.5);
        p.setShiftKeyDown(true);
        usar(pos, ItemStack.EMPTY);
        jogo.tick(1);
        TelaRenomearTapete tela = assertInstanceOf(TelaRenomearTapete.class, Minecraft.getInstance().screen);
        EditBox campo = (EditBox) tela.children().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow();
        campo.setValue("Sala do Trono");
        // The key press submits the field. One tick then carries the new name to the server.
        tela.keyPressed(257, 0, 0);
        jogo.tick(1);
        assertEquals("Sala do Trono", be.nome);
        // The network is marked dirty and the level's data storage is saved, so the name is read
        // back after going through a save.
        RedeTapetes.de(jogo.server).setDirty();
        level.getDataStorage().save();
        assertEquals("Sala do Trono", RedeTapetes.de(jogo.server).achar(level.dimension(), pos).nome(), "o nome não sobreviveu ao save");
        limpar(pos);
    }

    @Test
    void longeSozinhoOuSemSessaoOTapeteNaoLeva() {
        BlockPos pos = new BlockPos(8280, 70, 0), outro = pos.east(10);
        tapete(level, pos);
        // Standing 3 blocks away instead of on the carpet gets the suba message.
        p.teleportTo(pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5);
        assertEquals(List.of("selrivio.tapete.suba"), lidasAoUsar(pos, ItemStack.EMPTY));
        p.teleportTo(pos.getX() + 0.5, pos.getY() + 0.15, pos.getZ() + 0.5);
        // Carpets of this player left by other tests are removed, so this carpet has no
        // destination and the use reports sem_destinos.
        for (RedeTapetes.Entrada e : RedeTapetes.de(jogo.server).doDono(p.getUUID()))
            if (!e.pos().equals(pos)) RedeTapetes.de(jogo.server).remover(e.dim(), e.pos());
        assertEquals(List.of("selrivio.tapete.sem_destinos"), lidasAoUsar(pos, ItemStack.EMPTY));
        tapete(level, outro);
        // The travel packet is sent straight, without the destination list ever being opened. The
        // player's position must not change.
        ModMessages.sendToServer(new TapeteViajarPacket(pos, level.dimension().location(), outro));
        jogo.tick(1);
        assertEquals(pos, p.blockPosition(), "viajou sem abrir a lista");
        limpar(pos, outro);
    }
}
