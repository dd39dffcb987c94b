package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.gametest.GameTestHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Grande Obra (x 5000..5999): o jogador coloca o Atanor, mexe na tela e joga o ritual; e os testes de jogo do mod. */
class GrandeObraTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    Vec3 ondeEstava;

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        p.messages.clear();
        ondeEstava = p.position();
    }

    @AfterEach
    void devolver() { p.closeContainer(); p.setPos(ondeEstava); }

    /** O jogador, ao lado, coloca o Atanor olhando para o sul; devolve a entidade do bloco com 16000 de Fogux e Aguix. */
    static AtanorBlockEntity colocar(BlockPos pos) {
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        p.setYRot(0);
        usarItemNo(pos, new ItemStack(ModBlocks.ATANOR.get()));
        AtanorBlockEntity be = assertInstanceOf(AtanorBlockEntity.class, level.getBlockEntity(pos));
        be.fogux = be.aguix = 16000;
        return be;
    }

    /** Clique direito no Atanor com o que está na mão; devolve o menu aberto, se abriu. */
    static AtanorMenu usar(BlockPos pos, ItemStack naMao) {
        Arranque.usar(pos, naMao);
        return p.containerMenu instanceof AtanorMenu m ? m : null;
    }

    /** O botão como a tela o envia. */
    static void botao(AtanorMenu m, int id) { Minecraft.getInstance().gameMode.handleInventoryButtonClick(m.containerId, id); }

    /** Põe itens na barra e dá shift-clique neles para o forno. */
    static void shift(AtanorMenu m, Item item, int n) {
        p.getInventory().setItem(0, new ItemStack(item, n));
        m.clicked(AtanorMenu.PRIMEIRO_INV + 27, 0, ClickType.QUICK_MOVE, p);
    }

    static boolean ouviu(String chave) { return lidas(0).contains(chave); }

    @Test
    void calcinaPelaTelaComModosEFiltros() {
        BlockPos pos = new BlockPos(5000, 70, 0);
        AtanorBlockEntity be = colocar(pos);
        assertEquals(Direction.NORTH, level.getBlockState(pos).getValue(AtanorBlock.FACING), "a boca vira para quem o pôs");
        assertEquals(p.getUUID(), be.dono);
        AtanorMenu m = usar(pos, ItemStack.EMPTY);
        assertSame(be, m.blockEntity);
        assertEquals(Math.round(be.chancePara(p) * 10f), m.dado(AtanorBlockEntity.D_CHANCE), "a chance aparece com a Obra parada");
        // O filtro guarda uma cópia do que está na mão; itens da Obra não viram filtro.
        m.setCarried(new ItemStack(Items.COBBLESTONE, 5));
        m.clicked(AtanorMenu.PRIMEIRO_FILTRO, 0, ClickType.PICKUP, p);
        assertEquals(5, m.getCarried().getCount());
        m.setCarried(new ItemStack(ModItems.SAL.get()));
        m.clicked(AtanorMenu.PRIMEIRO_FILTRO + 1, 0, ClickType.PICKUP, p);
        m.setCarried(ItemStack.EMPTY);
        assertEquals(1, be.filtros.getStackInSlot(0).getCount());
        assertTrue(be.filtros.getStackInSlot(1).isEmpty());
        shift(m, Items.COBBLESTONE, 32);
        assertEquals(32, be.inventario.getStackInSlot(AtanorBlockEntity.CALCINAR).getCount());
        botao(m, AtanorBlockEntity.B_CALCINAR);
        jogo.tick(40);
        assertEquals(32, be.inventario.getStackInSlot(AtanorBlockEntity.CALCINAR).getCount(), "calcinação desligada");
        botao(m, AtanorBlockEntity.B_CALCINAR);
        jogo.tick(170);
        assertTrue(be.inventario.getStackInSlot(AtanorBlockEntity.CALCINAR).isEmpty());
        assertTrue(be.inventario.getStackInSlot(AtanorBlockEntity.SAL).is(ModItems.SAL.get()));
        assertEquals(AtanorBlockEntity.M_CALCINAR, m.dado(AtanorBlockEntity.D_MODOS) & AtanorBlockEntity.M_CALCINAR);
    }

    /** A Nigredo jogada pela tela: o jogador olha a temperatura e o alvo a cada tique e pulsa Fogux ou Aguix. */
    @Test
    void ritualJogadoPelaTelaDaMateriaNegra() {
        BlockPos pos = new BlockPos(5000, 70, 10);
        AtanorBlockEntity be = colocar(pos);
        be.rolagemDeTeste = 0f;   // o sorteio final acerta e não dobra
        be.criticoDeTeste = 1f;
        AtanorMenu m = usar(pos, ItemStack.EMPTY);
        for (Item i : List.of(ModItems.SAL.get(), ModItems.ENXOFRE.get(), ModItems.MERCURIO.get())) shift(m, i, 8);
        botao(m, AtanorBlockEntity.B_COMECAR);
        assertEquals(1, m.fase());
        jogo.tick(1);
        assertTrue(level.getBlockState(pos).getValue(AtanorBlock.ACESO));
        for (int t = 0; t < 3000 && be.fase > 0; t++) {
            int temp = m.dado(AtanorBlockEntity.D_TEMPERATURA), centro = m.dado(AtanorBlockEntity.D_CENTRO);
            int folga = m.dado(AtanorBlockEntity.D_LARGURA) / 2 - 20, pedido = m.dado(AtanorBlockEntity.D_PEDIDO);
            if (pedido > 0) botao(m, AtanorBlockEntity.B_SAL + pedido - 1);
            else if (temp < centro - folga) botao(m, AtanorBlockEntity.B_INJETAR_FOGUX);
            else if (temp > centro + folga) botao(m, AtanorBlockEntity.B_INJETAR_AGUIX);
            jogo.tick(1);
        }
        ItemStack r = be.inventario.getStackInSlot(AtanorBlockEntity.RESULTADO);
        assertTrue(r.is(ModItems.MATERIA_NEGRA.get()) && r.getCount() == 2, "resultado: " + r);
        assertTrue(be.fogux < 16000, "os pulsos gastam Fogux");
        assertTrue(ouviu("selrivio.atanor.concluida.nigredo"));
        jogo.tick(1);
        assertFalse(level.getBlockState(pos).getValue(AtanorBlock.ACESO));
    }

    /** Largada sem ninguém a regular, a Obra estoura cedo: volta metade dos reagentes e a falha não conta. */
    @Test
    void obraAbandonadaEstouraEDevolveMetade() {
        BlockPos pos = new BlockPos(5000, 70, 20);
        AtanorBlockEntity be = colocar(pos);
        AtanorMenu m = usar(pos, ItemStack.EMPTY);
        botao(m, AtanorBlockEntity.B_COMECAR);
        assertEquals(0, m.fase(), "sem a Tria Prima não começa");
        for (Item i : List.of(ModItems.SAL.get(), ModItems.ENXOFRE.get(), ModItems.MERCURIO.get())) shift(m, i, 4);
        botao(m, AtanorBlockEntity.B_COMECAR);
        botao(m, AtanorBlockEntity.B_INTERROMPER);
        assertEquals(1, be.fase, "não se interrompe no primeiro segundo");
        for (int t = 0; t < 1200 && be.fase > 0; t++) jogo.tick(1);
        assertEquals(0, be.fase);
        for (int s = AtanorBlockEntity.SAL; s <= AtanorBlockEntity.MERCURIO; s++)
            assertEquals(2, be.inventario.getStackInSlot(s).getCount());
        assertEquals(0, be.falhas[0]);
        assertTrue(ouviu("selrivio.atanor.falha.cedo"));
    }

    /** Quebrar o Atanor com a Obra em curso devolve metade dos reagentes, que caem com a matéria do vaso. */
    @Test
    void quebradoNaObraDerramaMetadeEAMateria() {
        BlockPos pos = new BlockPos(5000, 70, 30);
        AtanorBlockEntity be = colocar(pos);
        ItemStack negra = new ItemStack(ModItems.MATERIA_NEGRA.get(), 2);
        assertNull(usar(pos, negra), "a matéria vai para o vaso sem abrir a tela");
        assertEquals(1, negra.getCount());
        AtanorMenu m = usar(pos, ItemStack.EMPTY);
        shift(m, ModItems.SAL.get(), 4);
        shift(m, ModItems.MERCURIO.get(), 8);
        botao(m, AtanorBlockEntity.B_COMECAR);
        assertEquals(2, be.fase, "Albedo");
        level.destroyBlock(pos, false);
        List<ItemEntity> caidos = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(2, conta(caidos, ModItems.SAL.get()));
        assertEquals(4, conta(caidos, ModItems.MERCURIO.get()));
        assertEquals(1, conta(caidos, ModItems.MATERIA_NEGRA.get()));
    }

    static int conta(List<ItemEntity> l, Item i) { return l.stream().filter(e -> e.getItem().is(i)).mapToInt(e -> e.getItem().getCount()).sum(); }

    /** Com a Pedra no vaso o ferro vira ouro; cada 144 unidades pagam um Mercúrio, e sem ele a transmutação para. */
    @Test
    void pedraTransmutaFerroEParaSemMercurio() {
        BlockPos pos = new BlockPos(5000, 70, 40);
        AtanorBlockEntity be = colocar(pos);
        usar(pos, new ItemStack(ModItems.PEDRA_FILOSOFAL.get()));
        AtanorMenu m = usar(pos, ItemStack.EMPTY);
        botao(m, AtanorBlockEntity.B_DESTILAR);   // sem destilar, o Atanor não faz o próprio Mercúrio
        shift(m, Items.IRON_INGOT, 20);
        jogo.tick(200);
        assertEquals(16, be.inventario.getStackInSlot(AtanorBlockEntity.RESULTADO).getCount(), "16 barras = 144 unidades");
        assertEquals(4, be.inventario.getStackInSlot(AtanorBlockEntity.CALCINAR).getCount(), "nem transmuta nem calcina");
        assertEquals(0, be.pontosSal);
        shift(m, ModItems.MERCURIO.get(), 1);
        jogo.tick(40);
        assertTrue(be.inventario.getStackInSlot(AtanorBlockEntity.RESULTADO).is(Items.GOLD_INGOT));
        assertEquals(20, be.inventario.getStackInSlot(AtanorBlockEntity.RESULTADO).getCount());
        assertTrue(be.inventario.getStackInSlot(AtanorBlockEntity.MERCURIO).isEmpty());
    }

    /** Cada @GameTest da classe do mod, achado como o host o acha, corre no seu canto do mundo e tem de passar. */
    @Test
    void osTestesDeJogoDoModPassam() {
        // A receita vanilla que superaquecimentoAcelera usa (o datapack do host não existe no stand-in),
        // à frente das receitas que outros testes puseram, como num /reload; no fim volta tudo como estava.
        List<RecipeHolder<?>> antes = List.copyOf(jogo.server.getRecipeManager().getRecipes()), com = new ArrayList<>(antes);
        com.addFirst(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("iron_ingot_from_smelting_raw_iron"),
                new SmeltingRecipe("iron_ingot", CookingBookCategory.MISC, Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 0.7f, 200)));
        jogo.server.reloadRecipes(com);
        Class<?> c = TestesGrandeObra.class;
        assertEquals("selrivio", c.getAnnotation(GameTestHolder.class).value());
        Map<String, String> falhas = new LinkedHashMap<>();
        int n = 0;
        for (Method m : c.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(GameTest.class) || !Modifier.isStatic(m.getModifiers())) continue;
            String erro = correr(m, GameTestHelper.template(m), new BlockPos(5500 + 40 * n++, 64, 500));
            if (erro != null) falhas.put(m.getName(), erro);
        }
        jogo.server.reloadRecipes(antes);
        assertEquals(12, n);
        assertEquals(Map.of(), falhas);
    }

    /** Corre um @GameTest do mod como o host, no modelo dado; devolve a falha, ou null se passou. */
    static String correr(Method m, ResourceLocation modelo, BlockPos origem) {
        try {   // uma exceção do teste é uma falha dele, como no host
            return GameTestHelper.run(jogo.server, origem, modelo, m.getAnnotation(GameTest.class).timeoutTicks(), h -> {
                try { m.invoke(null, h); }
                catch (InvocationTargetException e) { throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause()); }
                catch (IllegalAccessException e) { throw new RuntimeException(e); }
            });
        } catch (RuntimeException e) { return e.toString(); }
    }

    /** Sem o modelo (aqui o nome trocado, testes/vasio) o teste de jogo falha antes de correr. */
    @Test
    void modeloComNomeErradoFalha() throws NoSuchMethodException {
        Method m = TestesGrandeObra.class.getMethod("faseSeguintePelaMateria", GameTestHelper.class);
        ResourceLocation certo = GameTestHelper.template(m);
        String erro = correr(m, ResourceLocation.fromNamespaceAndPath(certo.getNamespace(), certo.getPath().replace('z', 's')), new BlockPos(5500, 64, 560));
        assertTrue(erro != null && erro.startsWith("missing template selrivio:testes/vasio"), erro);
    }
}
