/*
 * Drives the mod's client side through its registries and the event bus. Menu screens are built
 * from the server player's open container and rendered once. Block-entity and entity renderers are
 * looked up in the registration maps and run against counting pose stacks and buffers. Queued
 * ghosts are flushed by posting a render-stage event, and the particle, tooltip, item-property and
 * colour handlers are called directly. The buffers hand back VertexConsumer.NONE, so a renderer
 * passes by the number of poses it pushes. Each test places its blocks in its own x column, stands
 * the player beside them and removes them with limpar before returning.
 */
package com.selrivio;

import static com.selrivio.Arranque.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Telas, renderizadores, fantasmas e partículas do cliente (x 8900..8999), até onde o stand-in deixa: ele não desenha nada. */
class ClienteVisualTest {
    /**
     * Static because JUnit makes a new instance per test; preparar reassigns all three before
     * every test, so nothing carries over between tests.
     */
    static HostLauncher jogo;
    static ServerLevel level;
    static ServerPlayer p;

    /** Pilha de poses que conta quantas vezes o renderizador empilhou uma pose. */
    static class Poses extends PoseStack {
        /**
         * Incremented before delegating to PoseStack, so a renderer that pushes and later pops
         * still leaves its pushes counted here; tests check either that the count is above zero or
         * that it equals an exact total.
         */
        int empilhadas;
        @Override public void pushPose() { empilhadas++; super.pushPose(); }
    }

    /** Buffers que contam quantas vezes o renderizador pediu onde desenhar. */
    static class Buffers implements MultiBufferSource {
        int pedidos;
        /**
         * Every request returns VertexConsumer.NONE, so the vertices a renderer writes are
         * discarded and only this request count remains.
         */
        public VertexConsumer getBuffer(net.minecraft.client.renderer.RenderType t) { pedidos++; return VertexConsumer.NONE; }
    }

    @BeforeEach
    void preparar() {
        jogo = Arranque.jogo();
        level = jogo.level();
        p = jogadorLimpo();
        // Closes any screen left by an earlier test so each screen check starts with no client
        // screen open.
        Minecraft.getInstance().setScreen(null);
    }

    @AfterEach
    void devolver() {
        Minecraft.getInstance().setScreen(null);
        p.closeContainer();
        // The container is closed first so p.containerMenu falls back to the inventory menu, then
        // the player goes back to the origin, away from the test columns.
        p.teleportTo(0.5, 64, 0.5);
    }

    /** A tela desenha-se uma vez com o rato em (10, 10). */
    static void desenharTela(Screen tela) {
        // A fresh GuiGraphics with its own buffer source is built for each call, and partial tick
        // 0 is passed.
        tela.render(new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource()), 10, 10, 0f);
    }

    /**
     * Raw types are needed because the provider map is keyed by BlockEntityType<?>, and a provider
     * built from it cannot be tied to the concrete block entity's type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Poses desenhar(BlockEntity be) {
        // A missing provider fails here with the type in the message, instead of a
        // NullPointerException at create.
        BlockEntityRendererProvider prov = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(be.getType());
        assertNotNull(prov, "sem renderizador para " + be.getType());
        BlockEntityRenderer r = prov.create(new BlockEntityRendererProvider.Context());
        Poses ps = new Poses();
        // Renders at partial tick 0.5 with a fixed packed light and overlay 0 into counting
        // buffers; the returned Poses lets the caller read how many poses were pushed.
        r.render(be, 0.5f, ps, new Buffers(), 15728880, 0);
        return ps;
    }

    @Test
    void aTelaDoObeliscoAbreParaOMenuDesenhaEMandaOBotao() {
        // Pins the number of registered menu screens at exactly 21, so adding or removing a mod
        // menu must update this count.
        assertEquals(21, RegisterMenuScreensEvent.SCREENS.size(), "uma tela por menu do mod");
        BlockPos pos = new BlockPos(8900, 70, 0);
        // Puts the player 1.5 blocks toward negative z from the block centre, within reach for the
        // use call below.
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        ObeliscoNucleoBlockEntity be = colocarDaqui(pos, ModObelisco.NUCLEO.get());
        // Using the block with no item opens its menu on the server; MenuScreens.create then
        // builds the client screen from that same p.containerMenu.
        level.getBlockState(pos).useWithoutItem(level, p, alvo(pos));
        ObeliscoNucleoScreen tela = assertInstanceOf(ObeliscoNucleoScreen.class, MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("Obelisco")));
        desenharTela(tela);
        // Takes the first Button among the screen's children, so the hologram button must stay
        // first in widget order; the click lands two pixels inside its top-left corner.
        Button holograma = (Button) tela.children().stream().filter(c -> c instanceof Button).findFirst().orElseThrow();
        assertTrue(tela.mouseClicked(holograma.getX() + 2, holograma.getY() + 2, 0));
        assertFalse(be.holograma, "o botão do holograma não chegou ao núcleo");
        limpar(pos);
    }

    @Test
    void asTelasDasMaquinasAbremPeloCliqueEDesenham() {
        Block[] blocos = {ModBlocks.COLETOR_MAGICO.get(), ModBlocks.QUEBRADOR_BLOCOS.get(), ModBlocks.COLOCADOR_BLOCOS.get(), ModBlocks.COFRE_ASTRA.get(),
                ModBlocks.FORJA_ALQUIMICA.get(), ModBlocks.FUNIL_AVANCADO.get(), ModBlocks.ROTEADOR_MAGICO.get(), ModBlocks.LIXEIRA_AUTOMATICA.get(),
                ModBlocks.TRANSMISSOR_REDSTONE.get(), ModBlocks.DUPLICADOR_BLOCOS.get(), ModBlocks.PRISAO_DANO.get(),
                ModBlocks.DUPLICADOR_LIVROS.get(), ModBlocks.GERADOR_LAVA.get(), ModBlocks.INTERFACE_ARCANA.get(), ModBlocks.ATANOR.get(), ModBlocks.TRANSMUTADOR_BLOCK.get()};
        // Each of the 16 blocks gets its own column, x = 8904 + i at z 10, so they span 8904..8919
        // and stop just short of the next test's 8920.
        for (int i = 0; i < blocos.length; i++) {
            BlockPos pos = new BlockPos(8904 + i, 70, 10);
            p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
            // Closes any earlier menu first, so the assertNotSame below only passes when this
            // click opened a new container.
            p.closeContainer();
            colocarDaqui(pos, blocos[i]);
            usar(pos, ItemStack.EMPTY);
            assertNotSame(p.inventoryMenu, p.containerMenu, "o clique não abriu o menu de " + blocos[i]);
            var tela = MenuScreens.create(p.containerMenu, p.getInventory(), Component.literal("T"));
            assertNotNull(tela, "sem tela para " + blocos[i]);
            desenharTela(tela);
            p.closeContainer();
            limpar(pos);
        }
    }

    @Test
    void osRenderizadoresDesenhamObeliscoTapeteEInterface() {
        BlockPos pos = new BlockPos(8920, 70, 0);
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        ObeliscoNucleoBlockEntity nucleo = colocarDaqui(pos, ModObelisco.NUCLEO.get());
        // Puts an item in the core's first heart slot before it is rendered.
        nucleo.coracao.setStackInSlot(0, new ItemStack(ModItems.MATERIA_BRANCA.get()));
        // The pillar, carpet and interface go 3, 5 and 7 blocks east of the core, and limpar is
        // given the same four positions.
        BlockEntity pilar = colocarDaqui(pos.east(3), ModObelisco.PILAR.get());
        BlockEntity tapete = colocarDaqui(pos.east(5), ModTapete.TAPETE.get());
        InterfaceArcanaBlockEntity iface = colocarDaqui(pos.east(7), ModBlocks.INTERFACE_ARCANA.get());
        // Each of the four block entities must make its renderer push at least one pose.
        for (BlockEntity be : new BlockEntity[]{nucleo, pilar, tapete, iface})
            assertTrue(desenhar(be).empilhadas > 0, "nada desenhado para " + be.getType());
        limpar(pos, pos.east(3), pos.east(5), pos.east(7));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void osRenderizadoresDeEntidadeDesenhamOArsenal() {
        // Pins the total number of registered entity renderers at four.
        assertEquals(4, EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.size());
        for (EntityType<?> tipo : new EntityType<?>[]{ModArsenal.ESPADA_ESPIRITUAL.get(), ModArsenal.PROJETIL_ARCANO.get(), ModArsenal.EFEITO_ARCANO.get()}) {
            // The entities are created in the client level, the one the renderers read from.
            Entity e = tipo.create(Minecraft.getInstance().level);
            e.setPos(8950.5, 71, 0.5);
            // Raw casts again, because the provider map's value type is not tied to each
            // EntityType.
            EntityRenderer r = ((EntityRendererProvider) EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.get(tipo)).create(new EntityRendererProvider.Context());
            Poses ps = new Poses();
            // Rendered with yaw 0 and partial tick 0.5.
            r.render(e, 0f, 0.5f, ps, new Buffers(), 15728880);
            assertTrue(ps.empilhadas > 0, "nada desenhado para " + tipo);
        }
    }

    @Test
    void osFantasmasPedidosSaoDesenhadosNoEstagioDepoisDasParticulas() {
        Poses ps = new Poses();
        // One AFTER_PARTICLES event holding the counting pose stack is reused for every post, so
        // empilhadas adds up across the three posts below.
        RenderLevelStageEvent estagio = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, null, ps, new Matrix4f(), new Matrix4f(), 0, DeltaTracker.ZERO, new Camera(), null);
        // Posted before any request, when nothing is queued; the later total of exactly 2 shows
        // that this post pushed no pose.
        NeoForge.EVENT_BUS.post(estagio);
        // pedir must accept both requests, placed two blocks apart at x 8980 and 8982.
        assertTrue(ObeliscoFantasmas.pedir(8980, 70, 0, 1f, 0x40E0FF, 0xFF4020));
        assertTrue(ObeliscoFantasmas.pedir(8982, 70, 0, 1f, 0x40E0FF, 0x3FA8FF));
        NeoForge.EVENT_BUS.post(estagio);
        assertEquals(2, ps.empilhadas, "um fantasma por pedido");
        // A third post adds nothing: the count stays 0 + 2 + 0 = 2, because each queued ghost is
        // drawn on one post only.
        NeoForge.EVENT_BUS.post(estagio);
        assertEquals(2, ps.empilhadas, "a fila não esvaziou");
    }

    @Test
    void dicaDoLivroDeAssimilacaoEIconesSeguemOItem() {
        ItemStack livro = new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK);
        var enc = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        // Stores the Assimilação enchantment at level 1 in STORED_ENCHANTMENTS, looked up from the
        // level's enchantment registry by its key.
        enc.set(level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(ModArsenal.ASSIMILACAO), 1);
        livro.set(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, enc.toImmutable());
        // The tooltip starts with one line, the enchantment name, so the mod's hint is expected at
        // index 1; the list is an ArrayList so a listener can insert into it.
        java.util.List<Component> dica = new java.util.ArrayList<>(java.util.List.of(Component.translatable("enchantment.selrivio.assimilacao_alquimica")));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(livro, p, dica, net.minecraft.world.item.TooltipFlag.NORMAL, net.minecraft.world.item.Item.TooltipContext.EMPTY));
        // The hint is compared by its string form, which here is the translation key itself.
        assertEquals("selrivio.assimilacao.dica", dica.get(1).getString(), dica.toString());
        ItemStack capacete = new ItemStack(ModItems.CAPACETE_ASTRAL.get());
        // With ModoVisao set to 5 in the item data, the MODO_VISAO property must return 1.0; a
        // null level, a null entity and seed 0 are passed.
        DadosItem.editar(capacete, t -> t.putInt("ModoVisao", 5));
        assertEquals(1f, net.minecraft.client.renderer.item.ItemProperties.getProperty(capacete, IconesItensCliente.MODO_VISAO).call(capacete, null, null, 0));
        ItemStack terminal = new ItemStack(ModItems.TERMINAL_SEM_FIO.get());
        // Tint index 1 must be the terminal's own colour with the top alpha byte forced on by
        // OR-ing 0xFF000000, and tint index 0 must stay opaque white.
        var cor = net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Item.COLORS.get(ModItems.TERMINAL_SEM_FIO.get());
        assertEquals(0xFF000000 | TerminalSemFioItem.obterCor(terminal), cor.getColor(terminal, 1));
        assertEquals(0xFFFFFFFF, cor.getColor(terminal, 0));
    }

    @Test
    void asFaiscasDoObeliscoEAsEstrelasDoTapeteNascemPeloMotorDeParticulas() {
        // All three spark particle types must be registered under the selrivio namespace.
        for (String id : new String[]{"obelisco_faisca_fogux", "obelisco_faisca_aguix", "obelisco_faisca_violeta"})
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("selrivio", id)), id);
        var motor = Minecraft.getInstance().particleEngine;
        // The engine must pick the Faisca provider for the options built by faisca(true, true);
        // the star is only required to have some provider.
        Particle faisca = motor.createParticle(ParticulasObelisco.faisca(true, true), 8990, 71, 0, 0, 0.05, 0);
        assertInstanceOf(ParticulasObeliscoCliente.Faisca.class, faisca);
        Particle estrela = motor.createParticle((SimpleParticleType) ParticulasTapete.ESTRELA.get(), 8990, 71, 0, 0, 0.02, 0);
        assertNotNull(estrela, "a estrela do tapete não tem provedor");
        // Ticks the engine at most 100 times and stops early once the spark dies, so the assertion
        // after it bounds the spark's lifetime at 100 ticks.
        for (int i = 0; i < 100 && faisca.isAlive(); i++) motor.tick();
        assertFalse(faisca.isAlive(), "a faísca não apaga");
    }
}
