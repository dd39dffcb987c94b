package com.selrivio;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Testes da Grande Obra: o Atanor, as fases do ritual e a Interface Arcana com grau.
 *
 * <p>Todos os alvos são posições <i>relativas</i> ao template vazio, então o mesmo teste roda em
 * qualquer lugar do mundo.</p>
 */
@GameTestHolder("selrivio")
@PrefixGameTestTemplate(false)
public class TestesGrandeObra {

    /**
     * Every position below is relative to the empty template, so the helper maps it into whichever
     * place the test runs.
     */
    private static final String VAZIO = "testes/vazio";
    private static final BlockPos ATANOR = new BlockPos(3, 1, 3);
    private static final BlockPos OBSERVADOR = new BlockPos(1, 1, 1);
    private static final BlockPos COFRE = new BlockPos(2, 1, 1);
    private static final BlockPos INTERFACE = new BlockPos(3, 1, 1);

    /** Ergue o Atanor já com 16000 de Fogux e de Aguix. */
    private static AtanorBlockEntity atanor(GameTestHelper h) {
        h.setBlock(ATANOR, ModBlocks.ATANOR.get());
        AtanorBlockEntity a = (AtanorBlockEntity) h.getBlockEntity(ATANOR);
        a.fogux = 16000;
        a.aguix = 16000;
        return a;
    }

    /** A quantidade de um item em todas as caixas do inventário. */
    private static int conta(IItemHandler inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++)
            if (inv.getStackInSlot(i).is(item)) n += inv.getStackInSlot(i).getCount();
        return n;
    }

    @GameTest(template = VAZIO, timeoutTicks = 400)
    public static void calcinaEmSal(GameTestHelper h) {
        AtanorBlockEntity a = atanor(h);
        a.modos = 1; // Calcinação

        var pargil = new ItemStack(ModItems.SAL.get());
        // The insert is only simulated. Getting back a stack of 1 means the single Sal was
        // refused, so the calcination input does not take Sal.
        h.assertTrue(a.automacao.insertItem(0, pargil, true).getCount() == 1,
                "o Sal entrou na calcinação");
        // This insert is real. An empty remainder means all 64 cobblestones went in.
        h.assertTrue(a.automacao.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false).isEmpty(),
                "o funil não pôs o pedregulho");

        // 64 pedregulhos devem dar 2 de Sal, gastando 128 de Fogux.
        final int antes = a.fogux;
        // 64 cobblestones turn into 2 Sal and cost 128 Fogux. That is 2 Fogux per cobblestone and
        // 32 cobblestones per Sal. The wait may last up to 400 ticks.
        h.succeedWhen(() -> {
            h.assertTrue(a.inventario.getStackInSlot(1).getCount() == 2,
                    "Sal: " + a.inventario.getStackInSlot(1));
            h.assertTrue(antes - a.fogux == 128, "gastou " + (antes - a.fogux) + " Fogux (devia 128)");
        });
    }

    @GameTest(template = VAZIO, timeoutTicks = 260)
    public static void condensaEDestila(GameTestHelper h) {
        AtanorBlockEntity a = atanor(h);
        // Reservas modestas, que devem acabar zeradas.
        a.fogux = 1000;
        a.aguix = 1000;
        a.modos = 6;

        h.succeedWhen(() -> {
            h.assertTrue(a.inventario.getStackInSlot(2).is(ModItems.ENXOFRE.get()),
                    "sem Enxofre");
            h.assertTrue(a.inventario.getStackInSlot(3).is(ModItems.MERCURIO.get()),
                    "sem Mercúrio");
            h.assertTrue(a.fogux == 0 && a.aguix == 0, "sobrou energia: " + a.fogux + "/" + a.aguix);
        });
    }

    /**
     * Simula cada fase do ritual com um jogador lento, que olha a temperatura uma vez por segundo e
     * só pulsa fogux ou aguix, e confere que todas terminam dentro do limite de passos.
     */
    @GameTest(template = VAZIO, timeoutTicks = 20)
    public static void ritualAlcancavelComAsValvulas(GameTestHelper h) {
        StringBuilder tempos = new StringBuilder();
        // Phases 1 to 4 are simulated on AtanorAlquimiaLogica without ticking the world, which is
        // why a 20-tick timeout is enough.
        for (int numFase = 1; numFase <= 4; numFase++) {
            AtanorBlockEntity.Fase f = AtanorBlockEntity.FASES[numFase];
            // Each phase has its own fixed seed, 43 to 46, so a failure repeats the same way.
            Random rnd = new Random(42 + numFase);
            int g = AtanorBlockEntity.grau(numFase);
            AtanorAlquimiaLogica.Estado e = new AtanorAlquimiaLogica.Estado();
            // Forno pré-aquecido: a Obra começa no centro do alvo do grau.
            AtanorAlquimiaLogica.comecar(e, g, 0, AtanorAlquimiaLogica.CENTRO_BASE[g], rnd);
            // Quatro passos por segundo.
            int limite = (f.segundos() * 3 + 300) * 4;
            int passo = 0, r = AtanorAlquimiaLogica.NADA;
            for (; passo < limite && r != AtanorAlquimiaLogica.COMPLETOU && r != AtanorAlquimiaLogica.ESTOUROU; passo++) {
                r = AtanorAlquimiaLogica.passo(e, rnd);
                // O jogador lento: uma olhada por segundo e até 5 pulsos, até voltar para dentro da borda de 12.
                if (passo % 4 == 0) {
                    int meia = AtanorAlquimiaLogica.largura(e.grau, e.falhas) / 2;
                    for (int k = 0; k < 5; k++) {
                        if (e.temperatura < e.centro - meia + 12) AtanorAlquimiaLogica.injetarFogux(e);
                        else if (e.temperatura > e.centro + meia - 12) AtanorAlquimiaLogica.injetarAguix(e);
                    }
                }
            }
            h.assertTrue(r == AtanorAlquimiaLogica.COMPLETOU,
                    "fase " + numFase + " não acabou em " + limite / 4
                            + " s (progresso " + e.progresso + "/" + AtanorAlquimiaLogica.MAX
                            + ", temperatura " + e.temperatura + ", alvo " + e.centro
                            + ", instabilidade " + e.instabilidade + ")");
            // The time reported is passo / 4 in whole seconds, labelled with the phase's id.
            tempos.append(GrauObra.ID[numFase]).append('=').append(passo / 4).append("s ");
        }
        SelriVio.LOGGER.info("[obra] o jogador lento acabou as fases em: {}", tempos);
        h.succeed();
    }

    /**
     * A Nigredo do começo ao fim: montagem, arranque, automação travada, conclusão.
     */
    @GameTest(template = VAZIO, timeoutTicks = 200)
    public static void nigredoCompletaEConsome(GameTestHelper h) {
        AtanorBlockEntity a = atanor(h);
        a.modos = 0;
        // An Atanor with no Sal, Enxofre or Mercúrio must refuse to start.
        h.assertFalse(a.iniciar(null), "começou sem a Tria Prima");

        a.inventario.setStackInSlot(1, new ItemStack(ModItems.SAL.get(), 5));
        a.inventario.setStackInSlot(2, new ItemStack(ModItems.ENXOFRE.get(), 4));
        a.inventario.setStackInSlot(3, new ItemStack(ModItems.MERCURIO.get(), 4));
        // An empty list from faltas means nothing is missing for phase 1.
        h.assertTrue(AtanorBlockEntity.faltas(a.inventario, 1).isEmpty(),
                "ainda falta: " + AtanorBlockEntity.faltas(a.inventario, 1));
        h.assertTrue(a.iniciar(null), "não começou o Nigredo");
        h.assertTrue(a.fase == 1, "fase " + a.fase);

        // Durante a Obra o funil não tira o Sal.
        h.assertTrue(a.automacao.extractItem(1, 1, true).isEmpty(),
                "o funil tirou Sal durante a Obra");

        // Deixa a poucos passos de terminar e os tiques fazem o resto.
        // Progress is set 8 short of the end, with the temperature on the target, so that real ticks
        // finish the phase inside the 200-tick timeout.
        a.ritual.progresso = AtanorAlquimiaLogica.MAX - 8;
        a.ritual.temperatura = a.ritual.centro;
        // The closing rolls are fixed: a success with no critical, so the yield is exactly 2.
        a.rolagemDeTeste = 0f;
        a.criticoDeTeste = 1f;

        h.succeedWhen(() -> {
            h.assertTrue(a.fase == 0,
                    "a Obra não acabou: progresso " + a.ritual.progresso + " temperatura " + a.ritual.temperatura);
            var r = a.inventario.getStackInSlot(5);
            // The phase yields 2 Matéria Negra. Going from 5 Sal to 1 means 4 were consumed, and
            // all 4 Enxofre and all 4 Mercúrio are used up.
            h.assertTrue(r.is(ModItems.MATERIA_NEGRA.get()) && r.getCount() == 2, "resultado: " + r);
            // 5 de Sal, 2 de Matéria Negra: sobra 1.
            h.assertTrue(a.inventario.getStackInSlot(1).getCount() == 1,
                    "Sal: " + a.inventario.getStackInSlot(1));
            h.assertTrue(a.inventario.getStackInSlot(2).isEmpty() && a.inventario.getStackInSlot(3).isEmpty(),
                    "sobrou Enxofre/Mercúrio");
        });
    }

    /** Cada matéria conduz à fase seguinte; a Pedra a nenhuma. */
    @GameTest(template = VAZIO, timeoutTicks = 20)
    public static void faseSeguintePelaMateria(GameTestHelper h) {
        // An empty vessel leads to phase 1. Each matter leads to the phase after its own.
        h.assertTrue(AtanorBlockEntity.proximaFase(ItemStack.EMPTY) == 1, "vazio");
        h.assertTrue(AtanorBlockEntity.proximaFase(new ItemStack(ModItems.MATERIA_NEGRA.get())) == 2, "negra");
        h.assertTrue(AtanorBlockEntity.proximaFase(new ItemStack(ModItems.MATERIA_BRANCA.get())) == 3, "branca");
        h.assertTrue(AtanorBlockEntity.proximaFase(new ItemStack(ModItems.MATERIA_CITRINA.get())) == 4, "citrina");
        // Não há quinta fase para onde a pedra iria.
        h.assertTrue(AtanorBlockEntity.proximaFase(new ItemStack(ModItems.PEDRA_FILOSOFAL.get())) == 0, "pedra");
        h.succeed();
    }

    /** Com a Pedra no vaso, o ferro vira ouro gastando um Mercúrio. */
    @GameTest(template = VAZIO, timeoutTicks = 200)
    public static void transmutaFerroEmOuro(GameTestHelper h) {
        // With the Pedra in slot 4, the 16 iron ingots in slot 0 must be transmuted, not calcined.
        AtanorBlockEntity a = atanor(h);
        a.inventario.setStackInSlot(4, new ItemStack(ModItems.PEDRA_FILOSOFAL.get()));
        a.inventario.setStackInSlot(3, new ItemStack(ModItems.MERCURIO.get(), 2));
        a.inventario.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 16));

        h.succeedWhen(() -> {
            var r = a.inventario.getStackInSlot(5);
            // All 16 ingots become 16 gold for a single Mercúrio, which leaves 1 of the 2.
            h.assertTrue(r.is(Items.GOLD_INGOT) && r.getCount() == 16, "resultado: " + r);
            h.assertTrue(a.inventario.getStackInSlot(3).getCount() == 1,
                    "Mercúrio: " + a.inventario.getStackInSlot(3));
            // An empty Sal slot shows that the iron did not go to calcination.
            h.assertTrue(a.inventario.getStackInSlot(1).isEmpty(), "calcinou o ferro em vez de transmutar");
        });
    }

    /**
     * Clicar com uma matéria põe-na no vaso, troca a que lá estava e devolve a antiga ao jogador;
     * com a Obra em curso o vaso não se troca.
     */
    @GameTest(template = VAZIO, timeoutTicks = 20)
    public static void materiaVaiProVasoPeloClique(GameTestHelper h) {
        AtanorBlockEntity a = atanor(h);
        Player p = h.makeMockPlayer(GameType.SURVIVAL);

        ItemStack negras = new ItemStack(ModItems.MATERIA_NEGRA.get(), 2);
        // A true return means the matter was placed. Only one of the two is taken from the hand
        // stack.
        h.assertTrue(a.porNoVaso(negras, p), "não pôs a Matéria Negra no vaso");
        h.assertTrue(a.inventario.getStackInSlot(4).is(ModItems.MATERIA_NEGRA.get())
                && negras.getCount() == 1, "vaso: " + a.inventario.getStackInSlot(4)
                        + ", na mão: " + negras);

        // Com a mesma matéria já no vaso, o clique abre a tela em vez de trocar.
        h.assertTrue(!a.porNoVaso(negras, p), "a mesma matéria devia abrir a tela");
        // Iron is not a matter, so it must not be accepted.
        h.assertTrue(!a.porNoVaso(new ItemStack(Items.IRON_INGOT), p), "o ferro foi para o vaso");

        ItemStack branca = new ItemStack(ModItems.MATERIA_BRANCA.get());
        // Swapping in the Branca takes the whole stack of 1 from the hand.
        h.assertTrue(a.porNoVaso(branca, p) && branca.isEmpty(), "não trocou pela Branca");
        // A Negra que estava no vaso volta para o jogador.
        h.assertTrue(p.getInventory().countItem(ModItems.MATERIA_NEGRA.get()) == 1,
                "a Negra não voltou para o jogador");

        // Durante a Obra o vaso não se troca.
        a.fase = 3;
        // Setting fase to 3 stands in for a Work in progress, and the swap must be refused.
        h.assertTrue(!a.porNoVaso(new ItemStack(ModItems.PEDRA_FILOSOFAL.get()), p),
                "trocou o vaso com a Obra em curso");
        h.succeed();
    }

    /**
     * A conclusão tem de dizer de que serve o que saiu, com o link para o guia.
     */
    @GameTest(template = VAZIO, timeoutTicks = 20)
    public static void conclusaoDizComoUsar(GameTestHelper h) {
        List<Component> usos =
                AtanorBlockEntity.usosDaMateria(1);
        // Matter 1 gives two lines. The first carries the area and Entrada numbers as arguments 15
        // and 8.
        h.assertTrue(usos.size() == 2, "linhas: " + usos.size());
        Object[] args = ((TranslatableContents)
                usos.get(0).getContents()).getArgs();
        h.assertTrue(args[0].equals(15)
                && args[1].equals(8), "área/Entradas: " + Arrays.toString(args));

        // A última linha leva ao guia, com o link já montado.
        Component dica = usos.get(1).getSiblings().get(2);
        ClickEvent clique = dica.getStyle().getClickEvent();
        h.assertTrue(clique != null
                && clique.getValue().equals("/selrivio guia grande_obra/graus"),
                "link do guia: " + clique);

        // A Pedra fala da transmutação, que é o que ela faz.
        Component pedra = AtanorBlockEntity.usosDaMateria(4).get(1);
        h.assertTrue(((TranslatableContents)
                pedra.getSiblings().get(0).getContents()).getKey().equals("selrivio.atanor.usar.pedra"),
                "a Pedra devia falar da transmutação");

        // A entrada do guia tem de se deixar abrir pela Patchouli.
        try {
            // This only has to succeed. A reflection failure here means the guide entry cannot be
            // opened.
            ComandosAstra.abrirEntrada();
        } catch (ReflectiveOperationException e) {
            h.fail("Patchouli: " + e);
        }
        h.succeed();
    }

    /**
     * O grau do coração muda o raio da área e o número de Entradas.
     */
    @GameTest(template = VAZIO, timeoutTicks = 40, batch = "grande_obra_area")
    public static void grauMudaAreaEEntradas(GameTestHelper h) {
        h.setBlock(INTERFACE, ModBlocks.INTERFACE_ARCANA.get());
        InterfaceArcanaBlockEntity ia = (InterfaceArcanaBlockEntity) h.getBlockEntity(INTERFACE);
        ia.usarArea = true;

        // Sem grau: raio 4 e 3 Entradas.
        h.assertTrue(ia.grau() == 0
                && ia.raioArea() == 4
                && ia.maxEntradas() == 3,
                "sem grau: " + ia.raioArea() + "/" + ia.maxEntradas());

        // Uma fornalha a dez blocos: sem grau a área não a alcança.
        BlockPos fornoPos = new BlockPos(3, 1, 11);
        h.setBlock(fornoPos, Blocks.FURNACE);
        BlockPos forno = h.absolutePos(fornoPos);
        // esquecerArea is called after each new block is placed and before maquinas() is queried.
        ia.esquecerArea();
        h.assertFalse(ia.maquinas().stream().anyMatch(m -> m.pos().equals(forno)),
                "a fornalha a 10 blocos entrou sem grau");

        // Coloca a Matéria Negra: só uma fica no coração e nada volta.
        ItemStack saiu = ia.trocarCoracao(new ItemStack(ModItems.MATERIA_NEGRA.get(), 3));
        // Of a stack of 3, only one goes into the heart. No remainder is returned.
        h.assertTrue(saiu.isEmpty() && ia.coracao.getCount() == 1, "o coração ficou com " + ia.coracao);
        h.assertTrue(ia.raioArea() == 7
                && ia.maxEntradas() == 8,
                "Nigredo: " + ia.raioArea() + "/" + ia.maxEntradas());

        // A Pedra entra no lugar e devolve a Matéria Negra.
        saiu = ia.trocarCoracao(new ItemStack(ModItems.PEDRA_FILOSOFAL.get()));
        h.assertTrue(saiu.is(ModItems.MATERIA_NEGRA.get()),
                "a Matéria Negra não voltou: " + saiu);
        h.assertTrue(ia.raioArea() == 12
                && ia.maxEntradas() == 24,
                "Rubedo: " + ia.raioArea() + "/" + ia.maxEntradas());
        // Under Rubedo, with radius 12, the same furnace 10 blocks away must now be found.
        h.assertTrue(ia.maquinas().stream().anyMatch(m -> m.pos().equals(forno)),
                "com a Pedra a fornalha a 10 blocos não entrou");

        // Um cortador de pedra na área entra como CORTADOR.
        BlockPos cortePos = new BlockPos(9, 1, 9);
        h.setBlock(cortePos, Blocks.STONECUTTER);
        ia.esquecerArea();
        h.assertTrue(ia.maquinas().stream().anyMatch(m -> m.pos().equals(h.absolutePos(cortePos))
                && m.tipo() == InterfaceArcanaBlockEntity.Tipo.CORTADOR),
                "o cortador da área não entrou");

        // Pedregulho não é coração: volta o mesmo e o grau fica.
        ItemStack pedra = new ItemStack(Items.COBBLESTONE);
        // A refused item is returned as the very same instance, which is why == is used. The grade
        // stays at 4 from the Pedra.
        h.assertTrue(ia.trocarCoracao(pedra) == pedra && ia.grau() == 4,
                "aceitou pedregulho no coração");
        h.succeed();
    }

    /**
     * Uma Interface gravada sem coração ganha a Matéria Negra ao ser lida, e o grau sobrevive a
     * gravar e ler de novo.
     */
    @GameTest(template = VAZIO, timeoutTicks = 40, batch = "grande_obra_antiga")
    public static void interfaceAntigaGanhaMateriaNegra(GameTestHelper h) {
        h.setBlock(INTERFACE, ModBlocks.INTERFACE_ARCANA.get());
        InterfaceArcanaBlockEntity ia = (InterfaceArcanaBlockEntity) h.getBlockEntity(INTERFACE);
        h.assertTrue(ia.coracao.isEmpty(), "uma Interface nova já veio com grau");

        // Dados gravados sem o coração.
        CompoundTag antigo = new CompoundTag();
        // The tag has no heart entry. Loading it must give Matéria Negra, which is grade 1: radius
        // 7 and 8 Entradas.
        antigo.putInt("Fogux", 0);
        antigo.putBoolean("Area", true);
        ia.loadWithComponents(antigo, h.getLevel().registryAccess());

        h.assertTrue(ia.coracao.is(ModItems.MATERIA_NEGRA.get())
                && ia.raioArea() == 7
                && ia.maxEntradas() == 8,
                "a Interface antiga ficou com " + ia.coracao);

        ia.trocarCoracao(new ItemStack(ModItems.MATERIA_BRANCA.get()));
        // Saving and loading again must keep the Branca, not fall back to the default for old
        // data.
        CompoundTag gravado = ia.saveWithFullMetadata(h.getLevel().registryAccess());
        ia.loadWithComponents(gravado, h.getLevel().registryAccess());
        h.assertTrue(ia.coracao.is(ModItems.MATERIA_BRANCA.get()), "depois de gravar: " + ia.coracao);
        h.succeed();
    }

    /**
     * Com a Pedra no coração, a Interface acelera a fornalha ao lado gastando Fogux.
     */
    @GameTest(template = VAZIO, timeoutTicks = 400, batch = "grande_obra_super")
    public static void superaquecimentoAcelera(GameTestHelper h) {
        h.setBlock(INTERFACE, ModBlocks.INTERFACE_ARCANA.get());
        BlockPos fornoPos = INTERFACE.east();
        h.setBlock(fornoPos, Blocks.FURNACE);

        InterfaceArcanaBlockEntity ia = (InterfaceArcanaBlockEntity) h.getBlockEntity(INTERFACE);
        // With the area off, only the adjacent furnace is served. The cache is cleared so that the
        // block set just above is seen.
        ia.usarArea = false; // só a fornalha ao lado
        ia.esquecerArea();
        ia.trocarCoracao(new ItemStack(ModItems.PEDRA_FILOSOFAL.get()));
        ia.foguxArmazenado = 4000;

        AbstractFurnaceBlockEntity f = (AbstractFurnaceBlockEntity)
                h.getBlockEntity(fornoPos);
        // The furnace gets raw iron but no fuel, so any ingots come from the Interface.
        f.setItem(0, new ItemStack(Items.RAW_IRON, 16));

        h.runAtTickTime(300, () -> {
            int barras = f.getItem(2).is(Items.IRON_INGOT) ? f.getItem(2).getCount() : 0;
            // At least 4 ingots must come out in 300 ticks, and more than 60 Fogux must be spent.
            h.assertTrue(barras >= 4, "só saíram " + barras + " barras em 300 ticks");
            h.assertTrue(ia.foguxArmazenado < 4000 - 60, "gastou pouco Fogux: "
                    + (4000 - ia.foguxArmazenado));
            h.succeed();
        });
    }

    /**
     * O Atanor ligado ao Observador calcina o pedregulho que sobra na rede, sem descer abaixo do
     * Manter em estoque.
     */
    @GameTest(template = VAZIO, timeoutTicks = 400)
    public static void calcinaExcedenteDaRede(GameTestHelper h) {
        h.setBlock(OBSERVADOR, ModBlocks.OBSERVADOR_ASTRA.get());
        h.setBlock(COFRE, ModBlocks.COFRE_ASTRA.get());
        ObservadorAstraBlockEntity obs = (ObservadorAstraBlockEntity) h.getBlockEntity(OBSERVADOR);
        IItemHandler cofre = ((CofreAstraBlockEntity) h.getBlockEntity(COFRE)).inventarioPrincipal;

        // 320 pedregulhos no cofre e uma regra que mantém 260 em estoque.
        for (int k = 0; k < 5; k++) {
            ItemStack lote = new ItemStack(Items.COBBLESTONE, 64);
            for (int i = 0; i < cofre.getSlots() && !lote.isEmpty(); i++) lote = cofre.insertItem(i, lote, false);
        }
        obs.escanearRede(false);
        // The rule has a fixed id. It keeps 260 cobblestones, which leaves 60 of surplus.
        obs.adicionarRegra(UUID.fromString(
                "00000000-0000-0000-0000-00000000a57a"), new ItemStack(Items.COBBLESTONE), 260);

        AtanorBlockEntity a = atanor(h);
        a.modos = 9;
        // Mode 9 and the limit of 0 go together with a cobblestone filter and a link to the
        // Observador.
        a.limite = 0;
        a.filtros.setStackInSlot(0, new ItemStack(Items.COBBLESTONE));
        a.ligarObservador(obs.getBlockPos());

        h.succeedWhen(() -> {
            // Basta um lote tirado da rede, sem passar do estoque mantido.
            int naRede = conta(cofre, Items.COBBLESTONE);
            // 288 or fewer means at least 32 were taken from the 320. 260 or more means the stock
            // kept by the rule was respected.
            h.assertTrue(naRede <= 288, "não tirou nada da rede: " + naRede);
            h.assertTrue(naRede >= 260, "desceu abaixo do Manter em estoque: " + naRede);
            // Either accumulated Sal points or Sal in slot 1 show that calcination happened.
            h.assertTrue(a.pontosSal > 0 || !a.inventario.getStackInSlot(1).isEmpty(), "não calcinou");
        });
    }
}
