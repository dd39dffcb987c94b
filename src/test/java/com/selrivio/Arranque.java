package com.selrivio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Liga o mod uma vez por JVM pelo lançador do host (stubs/), como o comando do README; e as ações do jogador que os testes partilham. */
final class Arranque {
    private static HostLauncher jogo;

    /** Um zumbi de teste (alvo ou atacante), fora dos registos. */
    static final EntityType<Zombie> ZUMBI = EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zumbi_teste");

    private Arranque() {}

    static synchronized HostLauncher jogo() {
        if (jogo == null) {
            try { jogo = HostLauncher.start(); }
            catch (Exception e) { throw new IllegalStateException("o mod não arrancou", e); }
        }
        return jogo;
    }

    /**
     * O jogador do host como cada teste o quer ao começar, seja qual for a classe de testes que correu antes: no mundo de
     * cima, menu e tela fechados, nada lido, inventário vazio, de pé e parado, sem efeitos, com vida, absorção e fome de quem
     * acabou de entrar, sem voo e sem as marcas que as mods guardam nos seus dados persistentes.
     */
    static ServerPlayer jogadorLimpo() {
        HostLauncher jogo = jogo();
        ServerPlayer p = jogo.player;
        // O que o servidor ainda mandava ao cliente chega antes deste teste começar.
        net.neoforged.neoforge.network.PacketDistributor.receiveOnClient();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        for (KeyMapping tecla : List.of(mc.options.keyJump, mc.options.keyShift, mc.options.keySprint)) {
            tecla.setDown(false);
            while (tecla.consumeClick()) {}
        }
        p.closeContainer();
        p.messages.clear();
        p.getInventory().clearContent();
        p.getInventory().selected = 0;
        p.stopUsingItem();
        if (p.isSleeping()) p.stopSleeping();
        p.stopRiding();
        if (p.level() != jogo.level()) p.teleportTo(jogo.level(), p.getX(), p.getY(), p.getZ(), 0f, 0f);
        p.setShiftKeyDown(false);
        p.setSprinting(false);
        p.setPose(Pose.STANDING);
        p.setYRot(0);
        p.setXRot(0);
        p.setYHeadRot(0);
        p.setYBodyRot(0);
        p.setNoGravity(false);
        p.setOnGround(false);
        p.setDeltaMovement(Vec3.ZERO);
        p.fallDistance = 0;
        p.clearFire();
        p.setAirSupply(p.getMaxAirSupply());
        for (MobEffectInstance e : List.copyOf(p.getActiveEffects())) p.removeEffect(e.getEffect());
        p.setHealth(p.getMaxHealth());
        p.setAbsorptionAmount(0);
        p.invulnerableTime = 0;
        p.getFoodData().setFoodLevel(20);
        p.experienceLevel = 0;
        p.experienceProgress = 0;
        p.totalExperience = 0;
        p.getAbilities().flying = false;
        p.getAbilities().mayfly = false;
        // As marcas das mods (voo das asas e queda amparada, escudo do arsenal, recarga do tapete...) não passam de um teste ao outro.
        CompoundTag dados = p.getPersistentData();
        for (String chave : List.copyOf(dados.getAllKeys())) dados.remove(chave);
        LocalPlayer cliente = mc.player;
        if (cliente != null) {
            cliente.setShiftKeyDown(false);
            cliente.setDeltaMovement(Vec3.ZERO);
            cliente.fallDistance = 0;
            cliente.sync();
        }
        return p;
    }

    /** Corre {@code corpo} com o Curios carregado; depois o jogador fica sem nada nos slots do Curios e o Curios volta ao que era. */
    static void comCurios(Runnable corpo) {
        boolean antes = ModList.get().isLoaded(CuriosCompat.CURIOS);
        ModList.get().setLoaded(CuriosCompat.CURIOS, true);
        try { corpo.run(); }
        finally {
            for (CuriosCompat.Vestido v : CuriosCompat.procurar(jogo().player, s -> true)) CuriosCompat.colocar(jogo().player, v.slot(), v.indice(), ItemStack.EMPTY);
            ModList.get().setLoaded(CuriosCompat.CURIOS, antes);
        }
    }

    /** A outra mod regista as capabilities dos seus blocos e o host refaz as capabilities. */
    static void registrarCapabilities(Consumer<RegisterCapabilitiesEvent> registro) {
        jogo().modBus.addListener(RegisterCapabilitiesEvent.class, registro);
        jogo().modBus.post(new RegisterCapabilitiesEvent());
    }

    /** O clique no meio da face de cima do bloco. */
    static BlockHitResult alvo(BlockPos pos) { return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false); }

    /** O jogador, de onde está, usa o item na mão na face de cima do bloco (só o item, como o BlockItem ao colocar). */
    static InteractionResult usarItemNo(BlockPos pos, ItemStack item) {
        ServerPlayer p = jogo().player;
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        return item.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, alvo(pos)));
    }

    /** O jogador, de onde está, coloca o bloco do item na mão em {@code pos}; devolve a entidade do bloco. */
    static <T extends BlockEntity> T colocar(ItemStack item, BlockPos pos, Class<T> tipo) {
        assertTrue(usarItemNo(pos, item).consumesAction());
        return assertInstanceOf(tipo, jogo().level().getBlockEntity(pos));
    }

    /** O mesmo com o BlockItem do bloco, que tem de ficar em {@code pos}. */
    static <T extends BlockEntity> T colocar(Block bloco, BlockPos pos, Class<T> tipo) {
        T be = colocar(new ItemStack(bloco), pos, tipo);
        assertSame(bloco, jogo().level().getBlockState(pos).getBlock());
        return be;
    }

    /** Põe o jogador a dois blocos e coloca o bloco com o seu BlockItem, como quem clica no chão; devolve a entidade do bloco. */
    static <T> T colocarADoisBlocos(BlockPos pos, Block bloco) {
        jogo().player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        return colocarDaqui(pos, bloco);
    }

    /** O jogador, de onde está, coloca o bloco com o seu BlockItem, que tem de ficar em {@code pos}; devolve a entidade do bloco. */
    static <T> T colocarDaqui(BlockPos pos, Block bloco) {
        ServerLevel nivel = jogo().level();
        assertTrue(usarItemNo(pos, new ItemStack(bloco)).consumesAction());
        assertSame(bloco, nivel.getBlockState(pos).getBlock());
        @SuppressWarnings("unchecked") T be = (T) nivel.getBlockEntity(pos);
        return be;
    }

    /** Ar no mundo de cima onde os testes deixaram blocos. */
    static void limpar(BlockPos... posicoes) {
        for (BlockPos pos : posicoes) jogo().level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** O clique direito do host num bloco: onItemUseFirst, o bloco (salvo agachado com item que não o deixa passar), e por fim o item. */
    static InteractionResult usar(BlockPos pos, ItemStack naMao) {
        ServerPlayer p = jogo().player;
        ServerLevel nivel = jogo().level();
        p.setItemInHand(InteractionHand.MAIN_HAND, naMao);
        UseOnContext ctx = new UseOnContext(p, InteractionHand.MAIN_HAND, alvo(pos));
        if (!naMao.isEmpty()) {
            InteractionResult r = naMao.onItemUseFirst(ctx);
            if (r != InteractionResult.PASS) return r;
        }
        BlockState st = nivel.getBlockState(pos);
        if (!p.isSecondaryUseActive() || naMao.isEmpty() || naMao.getItem().doesSneakBypassUse(naMao, nivel, pos, p)) {
            ItemInteractionResult r = st.useItemOn(naMao, nivel, p, InteractionHand.MAIN_HAND, alvo(pos));
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult r2 = st.useWithoutItem(nivel, p, alvo(pos));
                if (r2.consumesAction()) return r2;
            }
        }
        return naMao.isEmpty() ? InteractionResult.PASS : naMao.useOn(ctx);
    }

    /**
     * O jogador parte o bloco com a ferramenta na mão, pelo caminho do host: o evento, playerWillDestroy, a remoção e, só com a
     * ferramenta certa, playerDestroy (que deixa cair o que a tabela do bloco diz). Devolve os itens caídos, já apanhados do chão.
     */
    static List<ItemStack> partir(BlockPos pos, ItemStack ferramenta) {
        ServerPlayer p = jogo().player;
        ServerLevel nivel = jogo().level();
        p.setItemInHand(InteractionHand.MAIN_HAND, ferramenta);
        BlockState st = nivel.getBlockState(pos);
        List<ItemStack> caidos = new ArrayList<>();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(nivel, pos, st, p)).isCanceled()) return caidos;
        BlockEntity be = nivel.getBlockEntity(pos);
        st = st.getBlock().playerWillDestroy(nivel, pos, st, p);
        boolean certa = p.hasCorrectToolForDrops(st, nivel, pos);
        nivel.removeBlock(pos, false);
        if (certa) st.getBlock().playerDestroy(nivel, p, pos, st, be, ferramenta.copy());
        for (ItemEntity e : nivel.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            caidos.add(e.getItem());
            e.discard();
        }
        return caidos;
    }

    /** Clique de mão vazia no bloco: abre o menu dele, que tem de ser do tipo dado. */
    static <M extends AbstractContainerMenu> M abrir(BlockPos pos, Class<M> tipo) {
        usar(pos, ItemStack.EMPTY);
        return assertInstanceOf(tipo, jogo().player.containerMenu);
    }

    /** Shift-clique no slot da hotbar 0, que o menu aberto põe em {@code indice}. */
    static void shiftClique(int indice, ItemStack item) {
        ServerPlayer p = jogo().player;
        p.getInventory().setItem(0, item);
        p.containerMenu.clicked(indice, 0, ClickType.QUICK_MOVE, p);
    }

    /** O texto das mensagens que o jogador leu a partir da de índice {@code antes}. */
    static List<String> lidas(int antes) {
        List<Component> todas = jogo().player.messages;
        List<String> l = new ArrayList<>();
        for (Component c : todas.subList(antes, todas.size())) l.add(c.getString());
        return l;
    }

    /** Quantas mensagens lidas pelo jogador contêm a chave. */
    static long vezesQueDisse(String chave) { return lidas(0).stream().filter(s -> s.contains(chave)).count(); }

    static boolean disse(String chave) { return vezesQueDisse(chave) > 0; }

    /** A conquista do mod com esse id, como o servidor a carregou; falha se o seu arquivo não vem com o mod. */
    static AdvancementHolder conquista(String id) {
        AdvancementHolder a = jogo().server.getAdvancements().get(SelriVio.id(id));
        assertNotNull(a, "sem data/selrivio/advancement/" + id + ".json");
        return a;
    }

    /** Se o jogador tem a conquista completa. */
    static boolean conquistou(String id) { return jogo().player.getAdvancements().getOrStartProgress(conquista(id)).isDone(); }

    /** Tira ao jogador o critério da conquista, que um teste anterior pode já lhe ter dado. */
    static void esquecer(String id, String criterio) { jogo().player.getAdvancements().revoke(conquista(id), criterio); }
}
