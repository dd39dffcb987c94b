/*
 * Registers the /selrivio command tree on the server dispatcher. Each branch runs a static handler
 * that returns a Brigadier result: 0 on failure, 1 or more on success. diagnostico finds the
 * player's network observer, first from a linked terminal's stored coordinates and then by
 * scanning chunks within 16 blocks, and prints the network's counts, interfaces, machines and
 * queued orders one chat line at a time. guia opens a Patchouli book entry through reflection, so
 * the mod also loads without Patchouli. The dragao branch recovers the player's dragons, or forces
 * a gesture or a transition state on the nearest live dragon within range.
 */
package com.selrivio;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Comandos do SelriVio: diagnóstico da rede, guia, recuperação e
 * animações do dragão.
 */
@EventBusSubscriber(modid = "selrivio")
public final class ComandosAstra {

    /**
     * Holds only static command handlers, so it is never instantiated.
     */
    private ComandosAstra() {}

    /**
     * Builds /selrivio with diagnostico, guia and dragao; only the "anim" branch is gated by
     * permission level 2, so recuperar stays open to every player.
     */
    @SubscribeEvent
    public static void registar(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The selrivio and dragao literals have no executes of their own, so typing just /selrivio
        // or /selrivio dragao ends at a node without a handler, and Brigadier rejects it as
        // incomplete.
        d.register(Commands.literal("selrivio")
                .then(Commands.literal("diagnostico")
                        .executes(c -> diagnostico(c.getSource())))
                .then(Commands.literal("guia")
                        .then(Commands.argument("entrada", StringArgumentType.greedyString())
                                .executes(c -> guia(c.getSource(), StringArgumentType.getString(c, "entrada")))))
                .then(Commands.literal("dragao")
                        .then(Commands.literal("recuperar").executes(c -> recuperarDragao(c.getSource())))
                        // Força um gesto no dragão mais próximo (exige nível 2).
                        .then(Commands.literal("anim")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("gesto")
                                        .then(Commands.argument("nome", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                        java.util.Arrays.stream(GestoDragao.values()).map(GestoDragao::nome), b))
                                                .executes(c -> animGesto(c.getSource(), StringArgumentType.getString(c, "nome")))))
                                // Estados: força um estado de transição; com dono, pode entrar num dublê.
                                .then(Commands.literal("estado")
                                        .then(Commands.argument("nome", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(TransicaoDragao.nomes(), b))
                                                .executes(c -> animEstado(c.getSource(), StringArgumentType.getString(c, "nome"))))))));
    }

    /**
     * Dragão vivo (e não fantasma) mais próximo da fonte do comando, até 32 blocos.
     *
     * @return {@code null} (com o motivo já dito via {@code sendFailure})
     */
    private static DragaoCompanheiroEntity dragaoMaisPerto(CommandSourceStack fonte) {
        net.minecraft.world.phys.Vec3 pos = fonte.getPosition();
        DragaoCompanheiroEntity melhor = null;
        double dist = Double.MAX_VALUE;
        // The search box is a zero-size box at the source inflated by 32 on every axis, so it is a
        // 64-block cube. A dragon in a corner can therefore be about 55 blocks away (32·√3). The
        // filter drops dead dragons and those whose fantasma() is true before any distance is
        // compared.
        for (DragaoCompanheiroEntity e : fonte.getLevel().getEntitiesOfClass(
                DragaoCompanheiroEntity.class, new net.minecraft.world.phys.AABB(pos, pos).inflate(32),
                x -> x.isAlive() && !x.fantasma())) {
            // Squared distances are compared, so no square root is needed. The strict < keeps the
            // first dragon found when two are equally close.
            double d = e.distanceToSqr(pos);
            if (d < dist) {
                dist = d;
                melhor = e;
            }
        }
        // The failure message is sent here, so both callers just return 0 when they get null.
        if (melhor == null) fonte.sendFailure(Component.literal("Nenhum drag\u00e3o a at\u00e9 32 blocos."));
        return melhor;
    }

    /**
     * Dispara o gesto; os gestos de boca recebem um item de exemplo.
     */
    private static int animGesto(CommandSourceStack fonte, String nome) {
        // The name is checked before the dragon search, so an unknown gesture reports only that
        // error and never the range message.
        GestoDragao g = GestoDragao.porNome(nome);
        if (g == null) {
            fonte.sendFailure(Component.literal("Gesto desconhecido: " + nome));
            return 0;
        }
        DragaoCompanheiroEntity e = dragaoMaisPerto(fonte);
        if (e == null) return 0;
        // Mouth gestures get a sample item to hold. NHAC uses the gesture's own duracao, while
        // ABOCANHAR runs for 12 ticks and the fire and ice gestures for 14.
        switch (g) {
            case ABOCANHAR -> e.iniciarGestoComBoca(g, new ItemStack(Items.DIAMOND), 12);
            case NHAC -> e.iniciarGestoComBoca(g, new ItemStack(Items.COBBLESTONE), g.duracao);
            case COMER_FOGO -> e.iniciarGestoComBoca(g, new ItemStack(Items.MAGMA_BLOCK), 14);
            case COMER_GELO -> e.iniciarGestoComBoca(g, new ItemStack(Items.ICE), 14);
            default -> e.iniciarGesto(g);
        }
        // The message always shows g.duracao, even for the mouth gestures that were started with a
        // fixed 12 or 14 ticks.
        fonte.sendSuccess(() -> Component.literal("Gesto " + g.nome() + " (" + g.duracao + " t)")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    private static int animEstado(CommandSourceStack fonte, String nome) {
        // porNome signals an unknown state name with a negative byte, which is why the check is
        // est < 0 rather than a null test.
        byte est = TransicaoDragao.porNome(nome);
        if (est < 0) {
            fonte.sendFailure(Component.literal("Estado desconhecido: " + nome));
            return 0;
        }
        DragaoCompanheiroEntity e = dragaoMaisPerto(fonte);
        if (e == null) return 0;
        // Sem jogador na fonte do comando, o dono do dragão serve de alvo.
        Player alvo = fonte.getPlayer();
        // This applies only when the source has no player, as with the console or a command block.
        // A dragon without a Player owner then gets a null target.
        if (alvo == null && e.getOwner() instanceof Player dono) alvo = dono;
        // forcarEstado returns the entity that actually took the state. When it is not the nearest
        // dragon e, the reply appends " num dublê".
        DragaoCompanheiroEntity quem = e.forcarEstado(est, alvo);
        fonte.sendSuccess(() -> Component.literal("Estado " + TransicaoDragao.nome(est)
                + " (" + TransicaoDragao.duracao(est) + " t)"
                + (quem != e ? " num dublê" : ""))
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    private static int recuperarDragao(CommandSourceStack fonte) {
        ServerPlayer p = fonte.getPlayer();
        // Without a player the command fails silently and sends no message.
        if (p == null) return 0;
        int n = Dragoes.recuperar(p);
        fonte.sendSuccess(() -> net.minecraft.network.chat.Component.translatable(
                n == 0 ? "selrivio.dragao.recuperar_nada" : "selrivio.dragao.recuperados", n), false);
        // The number of recovered dragons becomes the command result. The reply uses the "nothing"
        // key when n is 0, and n is still passed as its argument.
        return n;
    }

    /**
     * Abre a entrada do guia ({@code selrivio:<entrada>}) via PatchouliAPI,
     * por reflexão. Sem Patchouli instalado, o comando só avisa.
     */
    private static int guia(CommandSourceStack fonte, String entrada) {
        ServerPlayer p = fonte.getPlayer();
        // tryBuild returns null for a path with characters that resource locations reject. For
        // example, "Dragao" (uppercase) or "a b" (inner space left by the greedy argument) makes
        // the command return 0 with no message.
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation
                .tryBuild("selrivio", entrada.trim());
        if (p == null || id == null) return 0;
        // A missing Patchouli class raises ClassNotFoundException, and a broken link raises
        // LinkageError. get() is invoked with a null receiver because it is static.
        try {
            Object api = Class.forName("vazkii.patchouli.api.PatchouliAPI")
                    .getMethod("get").invoke(null);
            // Opens book selrivio:guia at the entry id on page 0. An exception thrown inside
            // openBookEntry arrives wrapped in InvocationTargetException, a
            // ReflectiveOperationException, so it is also reported with the no-Patchouli message.
            abrirEntrada().invoke(api, p, SelriVio.id("guia"), id, 0);
            return 1;
        } catch (ReflectiveOperationException | LinkageError e) {
            fonte.sendFailure(Component.translatable("selrivio.guia.sem_patchouli"));
            return 0;
        }
    }

    /** O {@code openBookEntry} da API do Patchouli, obtido por reflexão. */
    static Method abrirEntrada() throws ReflectiveOperationException {
        // The method is found by exact parameter types (player, book id, entry id, page). Any
        // difference in the API's signature throws NoSuchMethodException, which callers must
        // handle.
        return Class.forName("vazkii.patchouli.api.PatchouliAPI$IPatchouliAPI")
                .getMethod("openBookEntry", ServerPlayer.class,
                        net.minecraft.resources.ResourceLocation.class,
                        net.minecraft.resources.ResourceLocation.class, int.class);
    }

    /** Despeja o estado da rede ligada ao observador encontrado. */
    @SuppressWarnings({"deprecation"})
    private static int diagnostico(CommandSourceStack fonte) {
        ServerPlayer p = fonte.getPlayer();
        // A non-player source gets result 0 and no message.
        if (p == null) return 0;
        ObservadorAstraBlockEntity obs = observadorDo(p);
        if (obs == null || obs.getLevel() == null) {
            fonte.sendFailure(Component.translatable("selrivio.diagnostico.sem_rede"));
            return 0;
        }
        Level level = obs.getLevel();
        // Rescanning before any count is read makes the lists below reflect the blocks as they
        // stand now, not a cached scan.
        obs.escanearRede(true); // força uma leitura fresca da rede
        BlockPos o = obs.getBlockPos();
        linha(fonte, Component.translatable("selrivio.diagnostico.titulo",
                o.getX(), o.getY(), o.getZ(),
                level.dimension().location().toString()).withStyle(net.minecraft.ChatFormatting.GOLD));
        linha(fonte, Component.translatable("selrivio.diagnostico.rede",
                obs.cofresConectados.size(), obs.cofresRemotos.size(),
                obs.interfacesConectadas.size(),
                obs.obterItensAgrupadosDaRede().size())
                .withStyle(net.minecraft.ChatFormatting.GRAY));

        // With no server, no learned-recipe counts are looked up and every machine line omits the
        // learned suffix.
        ReceitasAprendidas aprendidas = level.getServer() == null ? null
                : ReceitasAprendidas.de(level.getServer());
        for (InterfaceArcanaBlockEntity ia : obs.interfaces()) {
            BlockPos ip = ia.getBlockPos();
            // Máquinas da Interface, contadas por tipo de bloco.
            Map<net.minecraft.world.level.block.Block, Integer> porTipo = new LinkedHashMap<>();
            // The LinkedHashMap keeps the first-seen order of block types, so the per-type lines
            // follow the order of the interface's machine list.
            for (InterfaceArcanaBlockEntity.Maquina m : ia.maquinas()) {
                porTipo.merge(level.getBlockState(m.pos()).getBlock(), 1, Integer::sum);
            }
            // The machine total is the sum of the per-type counts, so it equals the number of
            // machines counted in the loop above.
            linha(fonte, Component.translatable("selrivio.diagnostico.interface",
                    ip.getX(), ip.getY(), ip.getZ(),
                    porTipo.values().stream().mapToInt(Integer::intValue).sum(),
                    ia.entradasArcanas.size(), ia.foguxArmazenado)
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            for (Map.Entry<net.minecraft.world.level.block.Block, Integer> e : porTipo.entrySet()) {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(e.getKey());
                int receitas = aprendidas == null ? 0 : aprendidas.quantasDe(id);
                linha(fonte, Component.literal("  " + e.getValue() + "x ").append(e.getKey().getName())
                        .append(receitas > 0 ? Component.translatable(
                                "selrivio.diagnostico.aprendidas", receitas) : Component.empty())
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        }
        int naoCarregadas = 0;
        // Counts linked interface positions whose chunks are not loaded. The yellow line appears
        // only when at least one is unloaded.
        for (BlockPos ip : obs.interfacesLigadas) {
            if (!level.isLoaded(ip)) naoCarregadas++;
        }
        if (naoCarregadas > 0) {
            linha(fonte, Component.translatable("selrivio.diagnostico.descarregadas", naoCarregadas)
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
        linha(fonte, Component.translatable("selrivio.diagnostico.receitas", obs.saidasMaquinas().size())
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        linha(fonte, Component.translatable("selrivio.diagnostico.encomendas",
                obs.tarefasNaFila(), obs.regrasEstoque().size())
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // Cada encomenda: o que pediu e quanto já saiu.
        for (Integer integer : obs.idsDasEncomendas()) {
            // An id whose encomenda lookup returns null is skipped, so the printed list can be
            // shorter than the id list.
            int id = integer;
            TarefaCrafting t = obs.encomenda(id);
            if (t == null) continue;
            linha(fonte, Component.literal("  #" + id + " " + t.quantidadePedida + "x ")
                    .append(t.alvo.getHoverName())
                    .append(" — " + t.craftsFeitos + "/" + t.craftsTotais
                            + (t.automatica ? " (auto)" : ""))
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
        return 1;
    }

    private static void linha(CommandSourceStack fonte, Component c) {
        // broadcast is false, so the lines go only to the command source and are not echoed to
        // other operators.
        fonte.sendSuccess(() -> c, false);
    }

    /**
     * Observador do terminal (Curios, inventário ou dos dragões do jogador);
     * na falta, o observador mais próximo do jogador (raio 16).
     */
    private static ObservadorAstraBlockEntity observadorDo(ServerPlayer p) {
        net.minecraft.server.MinecraftServer server = p.getServer();
        if (server == null) return null;
        // The Curios slot wins if it holds a wireless terminal. Otherwise inventory slots are
        // scanned in index order, and the first terminal found is taken whether or not it is
        // linked. Dragon-held terminals are consulted only when the inventory has none, and only
        // ones carrying RedeX.
        ItemStack term = CuriosCompat.procurarTerminal(p);
        if (!(term.getItem() instanceof TerminalSemFioItem)) {
            term = ItemStack.EMPTY;
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                if (p.getInventory().getItem(i).getItem() instanceof TerminalSemFioItem) {
                    term = p.getInventory().getItem(i);
                    break;
                }
            }
            if (term.isEmpty()) {
                for (ItemStack t : Dragoes.terminais(p)) {
                    if (DadosItem.tem(t, "RedeX")) { term = t; break; }
                }
            }
        }
        // A linked terminal stores the observer's dimension id and X/Y/Z. Terminals without RedeX
        // fall through to the proximity search.
        if (!term.isEmpty() && DadosItem.tem(term, "RedeX")) {
            CompoundTag tag = DadosItem.ler(term);
            ResourceKey<Level> chave = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("RedeDim")));
            ServerLevel lv = server.getLevel(chave);
            BlockPos pos = new BlockPos(tag.getInt("RedeX"),
                    tag.getInt("RedeY"), tag.getInt("RedeZ"));
            // isLoaded is checked first, so reading the block entity never loads a chunk. A
            // missing dimension or a different block at that position also falls through to the
            // proximity search.
            if (lv != null && lv.isLoaded(pos) && lv.getBlockEntity(pos) instanceof ObservadorAstraBlockEntity obs) {
                return obs;
            }
        }
        BlockPos c = p.blockPosition();
        ObservadorAstraBlockEntity melhor = null;
        double melhorD = Double.MAX_VALUE;
        // Covers every chunk column touching ±16 blocks. For x = 100: (84>>4)=5 to (116>>4)=7,
        // i.e. chunks 5, 6 and 7.
        for (int cx = (c.getX() - 16) >> 4; cx <= (c.getX() + 16) >> 4; cx++) {
            for (int cz = (c.getZ() - 16) >> 4; cz <= (c.getZ() + 16) >> 4; cz++) {
                // Chunks that are not present are skipped rather than loaded.
                if (!p.level().hasChunk(cx, cz)) continue;
                for (BlockEntity be : p.level().getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof ObservadorAstraBlockEntity obs) {
                        double d = be.getBlockPos().distSqr(c);
                        // The ≤ 256 test makes the final range a 16-block sphere within the square
                        // chunk area. On ties the first observer found stays.
                        if (d < melhorD && d <= 16 * 16) { melhorD = d; melhor = obs; }
                    }
                }
            }
        }
        return melhor;
    }
}
