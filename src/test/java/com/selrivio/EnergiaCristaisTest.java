/*
 * Integration tests that run mod blocks inside the host's shared ServerLevel: each test builds at
 * its own x coordinate, links blocks with two ring clicks, advances the world with jogo.tick and
 * checks block entity fields, block states and the translation keys the player received. preparar
 * runs before and after every test, so the static jogo, level and p are reassigned and sneaking is
 * reset. usar, ligar and the crafting helper desfazer wrap the Arranque calls so each test reads
 * only what its own action produced.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Energia, anel e cristais (x 4000..4499): o jogador coloca extratores e cristais, liga-os com o anel e o mundo anda. */
class EnergiaCristaisTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    /**
     * Read once when the class loads; cristal compares against it to decide whether a stack needs
     * an explicit charge.
     */
    static final int MAX = ModCristais.cargaMaxima();

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        // Sneaking changes what the ring and the helmet do, and some tests switch it on, so every
        // run starts with it off.
        p.setShiftKeyDown(false);
    }

    /**
     * Running the setup again afterwards means the next test never inherits a sneaking player.
     */
    @AfterEach
    void arrumar() { preparar(); }

    /** Clique direito no bloco com a mão, na ordem do host; devolve o que o jogador leu. */
    static List<String> usar(BlockPos pos) {
        // Records the size of the message list before the click, so lidas(antes) returns only the
        // keys that this click added.
        int antes = p.messages.size();
        Arranque.usar(pos, p.getMainHandItem());
        return lidas(antes);
    }

    /** Dois cliques com o anel na mão: a origem, depois o destino. */
    static List<String> ligar(BlockPos origem, BlockPos destino) {
        // A fresh ring stack on every call, so ligar never starts from an origin stored by an
        // earlier click.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANEL_MAGICO.get()));
        List<String> l = new ArrayList<>(usar(origem));
        l.addAll(usar(destino));
        return l;
    }

    static ItemStack cristal(boolean fogux, int carga) {
        ItemStack s = new ItemStack(fogux ? ModCristais.BLOCO_CRISTAL_FOGUX_ITEM.get() : ModCristais.BLOCO_CRISTAL_AGUIX_ITEM.get());
        // At full charge no component is set, so a full crystal is the plain item; cristal(true,
        // MAX / 2) stores MAX / 2 in CARGA_CRISTAL.
        if (carga < MAX) s.set(ModCristais.CARGA_CRISTAL.get(), carga);
        return s;
    }

    @Test
    void extratorFoguxSugaLavaEBombeiaParaOPilarLigado() {
        BlockPos pos = new BlockPos(4000, 70, 0), lava = pos.east(), alvo = pos.south(4);
        ExtratorFoguxBlockEntity ext = colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
        ObeliscoPilarBlockEntity pilar = colocar(new ItemStack(ModObelisco.PILAR.get()), alvo, ObeliscoPilarBlockEntity.class);
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        assertEquals(List.of("selrivio.anel_magico.anel_extrator_de_fogux_guardado", "selrivio.anel_magico.anel_ligacao_fogux_estabelecida_s"), ligar(pos, alvo));
        assertEquals(List.of(alvo), ext.maquinasLigadas);
        // One 20-tick step both drains the adjacent lava source into the store and sends 500 to
        // the pillar; the second step sends another 500 from the same store.
        jogo.tick(20);
        assertTrue(level.getBlockState(lava).isAir(), "a fonte de lava foi sugada");
        assertEquals(500, pilar.fogux);
        assertEquals(ModCristais.foguxPorLava() - 500, ext.foguxArmazenado);
        jogo.tick(20);
        assertEquals(1000, pilar.fogux);
        assertEquals(EnergiaVisual.Energia.FOGUX, level.getBlockState(pos).getValue(EnergiaVisual.ENERGIA), "o extrator mostra o fogux que tem");
    }

    @Test
    void magmaDaFoguxACada640TicksSemPassarDoTetoESemGastarALava() {
        BlockPos pos = new BlockPos(4070, 70, 0);
        ExtratorFoguxBlockEntity ext = colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
        level.setBlock(pos.east(), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(pos.below(), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        level.setBlock(pos.west(), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        // 200 below the cap, so the gain from the two magma blocks must be clipped to MAX_FOGUX,
        // and the lava must stay because a whole source would not fit.
        ext.foguxArmazenado = ext.MAX_FOGUX - 200;
        // 639 ticks is one short of the 640 interval, so nothing may have arrived yet; the single
        // extra tick then brings the store to the cap.
        jogo.tick(639);
        assertEquals(ext.MAX_FOGUX - 200, ext.foguxArmazenado);
        jogo.tick(1);
        assertEquals(ext.MAX_FOGUX, ext.foguxArmazenado);
        assertTrue(level.getBlockState(pos.east()).is(Blocks.LAVA), "sem espaço para uma fonte inteira a lava fica");
    }

    @Test
    void extratorAguixSugaAguaEDrenaOCristal() {
        BlockPos pos = new BlockPos(4010, 70, 0), agua = pos.east(), alvo = pos.south(4);
        ExtratorAguixBlockEntity ext = colocar(new ItemStack(ModBlocks.EXTRATOR_AGUIX.get()), pos, ExtratorAguixBlockEntity.class);
        // A full Aguix crystal beside the extractor, drained by one taxa per step.
        BlocoCristalBlockEntity cristal = colocar(cristal(false, MAX), pos.west(), BlocoCristalBlockEntity.class);
        ObeliscoPilarBlockEntity pilar = colocar(new ItemStack(ModObelisco.PILAR.get()), alvo, ObeliscoPilarBlockEntity.class);
        level.setBlock(agua, Blocks.WATER.defaultBlockState(), 3);
        assertTrue(ligar(pos, alvo).contains("selrivio.anel_magico.anel_ligacao_aguix_estabelecida_s"));
        jogo.tick(20);
        assertTrue(level.getBlockState(agua).isAir(), "a fonte de água foi sugada");
        int taxa = ModCristais.taxa(false);
        assertEquals(MAX - taxa, cristal.carga());
        assertEquals(500, pilar.aguix);
        // The store holds the water's 1000 plus the crystal's taxa, minus the 500 sent to the
        // pillar.
        assertEquals(1000 + taxa - 500, ext.aguixArmazenado);
    }

    @Test
    void anelEsqueceAOrigemRecusaOLongeEOQueNaoLiga() {
        BlockPos pos = new BlockPos(4020, 70, 0);
        colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
        // 40 blocks south is beyond the ring's reach, while 3 north is close but is plain stone
        // that cannot be an origin.
        level.setBlock(pos.south(40), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos.north(3), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(List.of("selrivio.anel_magico.anel_extrator_de_fogux_guardado", "selrivio.anel_magico.erro_demasiado_longe_a_distancia"), ligar(pos, pos.south(40)));
        // The failed long link left no origin behind, so a stone clicked first is refused as an
        // origin.
        assertEquals(List.of("selrivio.anel_magico.erro_a_origem_tem_de"), usar(pos.north(3)), "sem origem, pedra não é origem");
        // Stores the extractor again, so the first sneaking use below has a memory to clear.
        usar(pos);
        ItemStack anel = p.getMainHandItem();
        p.setShiftKeyDown(true);
        int antes = p.messages.size();
        // The first sneaking use clears the stored origin, and the second finds nothing to clear.
        anel.use(level, p, InteractionHand.MAIN_HAND);
        anel.use(level, p, InteractionHand.MAIN_HAND);
        assertEquals(List.of("selrivio.anel_magico.anel_a_memoria_de_ligacao", "selrivio.anel_magico.anel_o_anel_ja_estava"), lidas(antes));
        assertFalse(DadosItem.tem(anel, "OrigemX"));
    }

    @Test
    void anelLigaEDesligaAInterfaceDeUmObservadorDistante() {
        // The observer sits 20 blocks away, further than the extractor links elsewhere in these
        // tests but inside the 40 that was refused.
        BlockPos pos = new BlockPos(4080, 70, 0), alvo = pos.south(20);
        InterfaceArcanaBlockEntity iface = colocar(new ItemStack(ModBlocks.INTERFACE_ARCANA.get()), pos, InterfaceArcanaBlockEntity.class);
        ObservadorAstraBlockEntity obs = colocar(new ItemStack(ModBlocks.OBSERVADOR_ASTRA.get()), alvo, ObservadorAstraBlockEntity.class);
        assertEquals(List.of("selrivio.anel_magico.interface_guardada", "selrivio.anel_magico.interface_ligada"), ligar(pos, alvo));
        assertSame(obs, iface.observador());
        // Linking the same pair a second time toggles the link off, and the observer drops the
        // interface position.
        assertEquals("selrivio.anel_magico.interface_desligada", ligar(pos, alvo).get(1));
        assertFalse(obs.interfacesConectadas.contains(pos));
        // Removes the observer so it does not stay registered in the shared level.
        level.removeBlock(alvo, false);
    }

    @Test
    void extratorAlimentaQuatroMaquinasELargaAsQueSumiram() {
        BlockPos pos = new BlockPos(4030, 70, 0);
        ExtratorFoguxBlockEntity ext = colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
        for (int i = 1; i <= 5; i++) level.setBlock(pos.south(i), Blocks.STONE.defaultBlockState(), 3);
        // The first four links fill the extractor's capacity, so the fifth is refused with a
        // warning.
        for (int i = 1; i <= 4; i++) ligar(pos, pos.south(i));
        assertTrue(ligar(pos, pos.south(5)).contains("selrivio.anel_magico.aviso_este_extrator_ja_alimenta"));
        // Removing index 3 (south(4)) frees one slot, yet relinking south(1) is refused as a
        // duplicate, so the duplicate check does not depend on a slot being free.
        ext.maquinasLigadas.remove(3);
        assertTrue(ligar(pos, pos.south(1)).contains("selrivio.anel_magico.aviso_esta_maquina_ja_estava"));
        ext.foguxArmazenado = 1000;
        // Stone accepts no fogux, so in one step every remaining link is dropped and the 1000
        // stays in the store.
        jogo.tick(20);
        assertEquals(List.of(), ext.maquinasLigadas, "pedra não recebe fogux: a ligação cai");
        assertEquals(1000, ext.foguxArmazenado);
    }

    @Test
    void capaceteTrocaOModoEOModoEscondeOsLasersDoOutroTipo() {
        ItemStack capacete = new ItemStack(ModItems.CAPACETE_ASTRAL.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, capacete);
        p.setShiftKeyDown(true);
        int antes = p.messages.size();
        // Each sneaking use must consume the action and report the filter; two uses leave the
        // helmet in mode 2.
        for (int i = 0; i < 2; i++) assertTrue(capacete.use(level, p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(List.of("selrivio.capacete_astral.capacete_astral_filtro_s", "selrivio.capacete_astral.capacete_astral_filtro_s"), lidas(antes));
        p.setShiftKeyDown(false);
        // The same stack that was held is now worn, so the mode set by the two clicks applies; the
        // finally block empties the head slot so later tests see no filter.
        p.setItemSlot(EquipmentSlot.HEAD, capacete);
        try {
            assertEquals(2, VisaoAstral.modoDoCapacete(p), "modo 2: só Aguix");
            BlockPos pos = new BlockPos(4040, 70, 0);
            colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANEL_MAGICO.get()));
            // With the Aguix-only filter worn, storing a Fogux extractor gives the variant key
            // ending in _2.
            assertEquals(List.of("selrivio.anel_magico.anel_extrator_de_fogux_guardado_2"), usar(pos));
        } finally { p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); }
    }

    @Test
    void cristalCedeACargaSoAoExtratorDoSeuTipoEApagaVazio() {
        BlockPos pos = new BlockPos(4050, 70, 0);
        ExtratorFoguxBlockEntity ext = colocar(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()), pos, ExtratorFoguxBlockEntity.class);
        // Slightly more than one transfer, e.g. with taxa 100 pouco is 120, so two 20-tick steps
        // empty the crystal.
        int taxa = ModCristais.taxa(true), pouco = taxa + taxa / 5;
        BlocoCristalBlockEntity fogux = colocar(cristal(true, pouco), pos.east(), BlocoCristalBlockEntity.class);
        BlocoCristalBlockEntity emCima = colocar(cristal(true, MAX), pos.above(), BlocoCristalBlockEntity.class);
        BlocoCristalBlockEntity aguix = colocar(cristal(false, MAX), pos.west(), BlocoCristalBlockEntity.class);
        assertEquals(pouco, fogux.carga());
        // At this charge the block shows the lowest CARGA level even though the crystal is not
        // empty.
        assertEquals(0, level.getBlockState(pos.east()).getValue(BlocoCristalBlock.CARGA));
        // Clears the two advancements so the check below sees only what this run grants.
        esquecer("ate_a_ultima_gota", "apagou");
        var ondeEstava = p.position();
        // Moves the player to z 10.5, 10 blocks from the crystal, to test the advancement's range,
        // and restores the position afterwards.
        p.setPos(pos.getX() + 0.5, 70, 10.5);
        jogo.tick(40);
        p.setPos(ondeEstava);
        assertSame(ModCristais.BLOCO_CRISTAL_FOGUX_APAGADO.get(), level.getBlockState(pos.east()).getBlock());
        assertTrue(conquistou("ate_a_ultima_gota"), "o jogador a 10 blocos");
        // The extractor holds exactly pouco, so the last pull takes only what remained in the
        // crystal.
        assertEquals(pouco, ext.foguxArmazenado);
        // Only the crystals east and west feed the extractor; the one above keeps its full charge.
        assertEquals(MAX, emCima.carga(), "o cristal de cima não alimenta");
        assertEquals(MAX, aguix.carga(), "aguix não alimenta o extrator de fogux");
    }

    @Test
    void minerioDaUmCristalEXpAPicaretaOMinerioComToqueDeSedaENadaAMao() {
        BlockPos pos = new BlockPos(4060, 70, 0);
        ItemStack seda = new ItemStack(Items.IRON_PICKAXE);
        // Silk Touch at level 1, looked up from the level's registry.
        seda.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<ItemStack> picareta = partirMinerio(pos, new ItemStack(Items.IRON_PICKAXE));
        assertEquals(1, picareta.size());
        assertTrue(ItemStack.matches(new ItemStack(ModCristais.CRISTAL_FOGUX.get()), picareta.get(0)), picareta.toString());
        int xp = xpNoChao(pos);
        // A plain pickaxe on the ore drops orbs worth from 3 to 7 experience.
        assertTrue(xp >= 3 && xp <= 7, "xp " + xp);
        List<ItemStack> comSeda = partirMinerio(pos, seda);
        assertEquals(1, comSeda.size());
        assertSame(ModCristais.MINERIO_CRISTAL_FOGUX_ITEM.get(), comSeda.get(0).getItem());
        assertEquals(List.of(), partirMinerio(pos, ItemStack.EMPTY));
        // Both breaks since the last count are checked at once: Silk Touch and the bare hand
        // together left no orbs.
        assertEquals(0, xpNoChao(pos), "nem o toque de seda nem a mão dão xp");
    }

    /** O xp das orbes em volta de pos, que são apanhadas. */
    static int xpNoChao(BlockPos pos) {
        // Searches the block's box grown by 1 in every direction, so orbs that scatter slightly
        // are still counted.
        List<ExperienceOrb> orbes = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(1));
        // Discarding the orbs means the next call counts only orbs dropped after this one;
        // getValue still reads the discarded orbs for the sum.
        orbes.forEach(ExperienceOrb::discard);
        return orbes.stream().mapToInt(ExperienceOrb::getValue).sum();
    }

    /** Põe o minério de fogux em pos e o jogador parte-o com a ferramenta; devolve o que caiu. */
    static List<ItemStack> partirMinerio(BlockPos pos, ItemStack ferramenta) {
        // Flag 3 notifies neighbours and clients, as a normal placement does.
        level.setBlock(pos, ModCristais.MINERIO_CRISTAL_FOGUX.get().defaultBlockState(), 3);
        List<ItemStack> caidos = partir(pos, ferramenta);
        // The block must be gone even when nothing drops, as with the bare hand.
        assertTrue(level.getBlockState(pos).isAir());
        return caidos;
    }

    @Test
    void blocoCristalPartidoVoltaComACargaQueTinha() {
        BlockPos pos = new BlockPos(4090, 70, 0);
        colocar(cristal(true, MAX / 2), pos, BlocoCristalBlockEntity.class);
        List<ItemStack> caidos = partir(pos, new ItemStack(Items.IRON_PICKAXE));
        assertEquals(1, caidos.size());
        // Placing the dropped stack again restores MAX / 2, so the charge travels with the item.
        assertEquals(MAX / 2, colocar(caidos.get(0), pos, BlocoCristalBlockEntity.class).carga());
    }

    @Test
    void desfazerCristalDaNoveCristaisPelaCargaNaGrelha() {
        // Expected counts scale nine crystals by the stored charge, rounded down: full gives 9,
        // half gives 4, and a tenth gives none.
        ItemStack cheio = desfazer(cristal(true, MAX)), metade = desfazer(cristal(false, MAX / 2));
        assertSame(ModCristais.CRISTAL_FOGUX.get(), cheio.getItem());
        assertEquals(9, cheio.getCount());
        assertSame(ModCristais.CRISTAL_AGUIX.get(), metade.getItem());
        assertEquals(4, metade.getCount());
        assertTrue(desfazer(cristal(true, MAX / 10)).isEmpty(), "carga para menos de um cristal não desfaz");
        // A stick in the centre slot next to the crystal matches no recipe, so the result is
        // empty.
        assertTrue(desfazer(cristal(true, MAX), new ItemStack(Items.STICK)).isEmpty(), "outro item na grelha");
    }

    /** O que a grelha 3x3 devolve pelo RecipeManager do servidor, como a mesa de trabalho. */
    static ItemStack desfazer(ItemStack... itens) {
        NonNullList<ItemStack> grelha = NonNullList.withSize(9, ItemStack.EMPTY);
        // Item i goes to slot i * 4, so the first item lands top-left and the second in the
        // centre; only three items fit (slots 0, 4 and 8).
        for (int i = 0; i < itens.length; i++) grelha.set(i * 4, itens[i]);
        CraftingInput in = CraftingInput.of(3, 3, grelha);
        // Asks the server's recipe manager as the crafting table does; when no recipe matches the
        // result is EMPTY, which looks the same as a recipe that assembles nothing.
        return jogo.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, in, level)
                .map(r -> r.value().assemble(in, level.registryAccess())).orElse(ItemStack.EMPTY);
    }
}
