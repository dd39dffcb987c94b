/*
 * Checks several mod-wide rules against the running game: the creative tab's contents and their
 * order, owner checks on the Atanor, which machines an Interface Arcana reaches, and which recipe
 * types are sent on datapack sync. A right-click listener, registered once, acts as a
 * land-protection check. It cancels clicks on the position held in protegido and records who made
 * them, so a test can see that the interface probes machines through its owner's FakePlayer. Tests
 * set protegido only around the call they examine and clear it right after.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Diversos (x 5000..5999, z 1000+): a aba criativa, o dono das máquinas e a sincronia de receitas. */
class DiversosTest {
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;
    /** Uma proteção de terreno: nega o uso desta posição e anota quem tentou. */
    static BlockPos protegido;
    /**
     * Filled by the listener; a test clears it just before the call it inspects, so the size then
     * counts only that call's blocked clicks.
     */
    static final List<Player> tentaram = new ArrayList<>();

    @BeforeEach
    void preparar() {
        // jogo is static, so the listener is added only on the first test; adding it on every test
        // would stack up listeners and record each click several times.
        if (jogo == null) {
            jogo = Arranque.jogo();
            NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, e -> {
                if (!e.getPos().equals(protegido)) return;
                tentaram.add(e.getEntity());
                e.setCanceled(true);
            });
        }
        level = jogo.level();
        p = jogadorLimpo();
    }

    @Test
    void abaCriativaTemCadaItemUmaVezComODoMagoNoFim() {
        CreativeModeTab aba = BuiltInRegistries.CREATIVE_MODE_TAB.get(SelriVio.id("termal_astra"));
        assertSame(ModCreativeTab.TERMAL_ASTRA.get(), aba);
        assertTrue(aba.getIconItem().is(ModItems.TERMINAL_SEM_FIO.get()));
        // Builds the tab contents with operator items hidden and with the level's registry access.
        aba.buildContents(new CreativeModeTab.ItemDisplayParameters(false, level.registryAccess()));
        List<Item> itens = aba.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The tab must hold one entry per registered item, and the HashSet check below rules out
        // duplicates.
        assertEquals(ModItems.ITEMS.getEntries().size(), itens.size());
        assertEquals(itens.size(), new HashSet<>(itens).size(), "nenhum item repetido");
        List<Item> mago = ModMago.ordemAba();
        // The ModMago items must be the last entries of the tab, in exactly the order
        // ModMago.ordemAba gives.
        assertEquals(mago, itens.subList(itens.size() - mago.size(), itens.size()));
    }

    /** Quem não é o dono nem operador não mexe no Atanor: o botão recusa e a tela trava os slots. */
    @Test
    void soODonoMexeNoAtanor() {
        BlockPos pos = new BlockPos(5000, 70, 1000);
        AtanorBlockEntity be = colocar(ModBlocks.ATANOR.get(), pos, AtanorBlockEntity.class);
        assertEquals(p.getUUID(), be.dono);
        // A mock survival player standing in for someone who is neither the owner nor an operator.
        Player estranho = new GameTestHelper(level, pos).makeMockPlayer(GameType.SURVIVAL);
        // The stranger's press of B_LIMITE is refused and sends the de_outro message; the menu
        // opened for the stranger reports podeMexer false and rejects items in slot 0.
        assertFalse(be.botao(AtanorBlockEntity.B_LIMITE, estranho));
        assertTrue(estranho.messages.stream().map(Component::getString).anyMatch("selrivio.atanor.de_outro"::equals));
        AtanorMenu m = (AtanorMenu) be.createMenu(1, estranho.getInventory(), estranho);
        assertFalse(m.podeMexer());
        assertFalse(m.getSlot(0).mayPlace(new ItemStack(Blocks.COBBLESTONE)));
        // The same press by the owner succeeds and leaves limite at 3.
        assertTrue(be.botao(AtanorBlockEntity.B_LIMITE, p));
        assertEquals(3, be.limite);
    }

    /** A Interface do dono só usa as máquinas que o FakePlayer dele pode usar: a proteção de terreno tira a fornalha vedada. */
    @Test
    void protecaoDeTerrenoVetaAMaquinaParaOFakePlayerDoDono() {
        // The free furnace sits 3 blocks east of the interface and the protected one 3 blocks
        // west.
        BlockPos pos = new BlockPos(5000, 70, 1010), livre = pos.east(3), vedada = pos.west(3);
        InterfaceArcanaBlockEntity ia = colocar(ModBlocks.INTERFACE_ARCANA.get(), pos, InterfaceArcanaBlockEntity.class);
        assertEquals(p.getUUID(), ia.dono);
        level.setBlock(livre, Blocks.FURNACE.defaultBlockState(), 3);
        level.setBlock(vedada, Blocks.FURNACE.defaultBlockState(), 3);
        // Area use is switched on and esquecerArea is called before maquinas() is read.
        ia.usarArea = true;
        ia.esquecerArea();
        // protegido is set only for the duration of maquinas() and cleared right after, so later
        // clicks in other tests are not blocked.
        protegido = vedada;
        tentaram.clear();
        List<BlockPos> vistas = ia.maquinas().stream().map(InterfaceArcanaBlockEntity.Maquina::pos).toList();
        protegido = null;
        assertTrue(vistas.contains(livre));
        assertFalse(vistas.contains(vedada));
        // Exactly one click was refused, made by a FakePlayer carrying the owner's UUID.
        assertEquals(1, tentaram.size());
        assertInstanceOf(FakePlayer.class, tentaram.get(0));
        assertEquals(p.getUUID(), tentaram.get(0).getUUID());
    }

    /** A fornalha encostada numa entrada ligada e também dentro da área conta uma vez só. */
    @Test
    void maquinaDaEntradaEDaAreaContaUmaVez() {
        // The entry goes 2 blocks east of the interface and the furnace 3 blocks east, so the
        // furnace touches the entry and also lies inside the area.
        BlockPos pos = new BlockPos(5000, 70, 1020), forno = pos.east(3);
        InterfaceArcanaBlockEntity ia = colocar(ModBlocks.INTERFACE_ARCANA.get(), pos, InterfaceArcanaBlockEntity.class);
        EntradaArcanaBlockEntity entrada = colocar(ModBlocks.ENTRADA_ARCANA.get(), pos.east(2), EntradaArcanaBlockEntity.class);
        level.setBlock(forno, Blocks.FURNACE.defaultBlockState(), 3);
        // alternarEntrada must return 1 when it links this entry.
        assertEquals(1, ia.alternarEntrada(entrada));
        ia.usarArea = true;
        ia.esquecerArea();
        // The furnace is reachable both through the entry and through the area scan, yet it must
        // appear exactly once.
        assertEquals(1, ia.maquinas().stream().filter(m -> m.pos().equals(forno)).count());
    }

    /** Na sincronia de datapacks (um jogador a entrar) o mod manda as receitas de crafting. */
    @Test
    void sincroniaDeDatapackEnviaAsReceitasDeCrafting() {
        // post returns the event itself, so the recipe types that listeners added can be read
        // straight from it.
        OnDatapackSyncEvent e = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(jogo.server.getPlayerList(), p));
        assertTrue(e.getRecipeTypesToSync().contains(RecipeType.CRAFTING));
    }
}
