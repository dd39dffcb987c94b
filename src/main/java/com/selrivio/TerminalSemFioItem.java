/*
 * Links this item to an observer block entity and later opens that observer's network menu from a
 * distance. Shift-using the item on an ObservadorAstraBlockEntity stores the block's coordinates
 * and dimension id in the item data, on the server only. A normal use reads that data back, finds
 * the level, loads the chunk, and checks the signal with sinal against the observer's wireless
 * level. When the signal allows it, the code scans the network and opens TerminalVisaoMenu. The
 * static helpers vinculadoA, temTerminalVinculado and observadorDe let other code test or resolve
 * a link, and the tint is kept under the CorTerminal key.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TerminalSemFioItem extends Item {

    public TerminalSemFioItem(Properties properties) {
        super(properties);
    }

    // ---- Customização de cor ----
    public static final int COR_PADRAO = 0x68FF4F;

    public static boolean temCor(ItemStack stack) {
        return DadosItem.tem(stack, "CorTerminal");
    }

    public static int obterCor(ItemStack stack) {
        return temCor(stack) ? DadosItem.ler(stack).getInt("CorTerminal") : COR_PADRAO;
    }

    public static void definirCor(ItemStack stack, int cor) {
        // Masking keeps only the low 24 RGB bits, so 0xFF123456 is stored as 0x123456.
        DadosItem.editar(stack, tag -> tag.putInt("CorTerminal", cor & 0xFFFFFF));
    }

    // 1. TOOLTIP (Descrição no inventário)
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        if (DadosItem.tem(stack, "RedeX")) {
            CompoundTag tag = DadosItem.ler(stack);
            int x = tag.getInt("RedeX");
            int y = tag.getInt("RedeY");
            int z = tag.getInt("RedeZ");
            String dim = tag.getString("RedeDim");

            // Keeps the path after the last colon and makes it readable, so "minecraft:the_nether"
            // shows as "THE NETHER". A string with no colon gives lastIndexOf -1, which becomes 0,
            // so the whole string is used.
            String nomeDim = dim.substring(dim.lastIndexOf(':') + 1).replace("_", " ").toUpperCase();

            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.vinculado_em_x_s_y", x, y, z));
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.dimensao_s", nomeDim));
        } else {
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.desvinculado"));
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.shift_botao_direito_num_observador"));
        }
        if (temCor(stack)) {
            int cor = obterCor(stack);
            // "#%06X" pads the value to six hex digits, so 0x00FF00 prints as "#00FF00". That text
            // is then drawn in the stored colour itself.
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.cor").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.format("#%06X", cor))
                            .withStyle(estilo -> estilo.withColor(cor))));
        } else {
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.tinja_com_corantes_na_mesa"));
        }
        // Só aparece quando o Curios está instalado.
        if (CuriosCompat.carregado()) {
            tooltip.add(Component.translatable("selrivio.terminal_sem_fio.pode_ser_equipado_no_slot"));
        }

        super.appendHoverText(stack, contexto, tooltip, flag);
    }


    // 2. VINCULAR O TERMINAL (Com Cancelamento de Evento)
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // Se o jogador estiver agachado (SHIFT)
        if (player != null && player.isShiftKeyDown()) {
            // A sneaking click on any block other than the observer falls through to the default
            // item behaviour below.
            BlockEntity be = level.getBlockEntity(pos);

            // Se ele estiver a clicar no nosso Observador Astra
            if (be instanceof ObservadorAstraBlockEntity) {

                // SÓ EXECUTAMOS A LÓGICA DO SERVIDOR. O CLIENTE APENAS RECEBE O SINAL
                // DE QUE O BOTÃO FOI CLICADO COM SUCESSO, IMPEDINDO A INTERFACE GRÁFICA DE ABRIR!
                if (!level.isClientSide) {
                    // Overwrites any earlier link, since the same four keys are rewritten.
                    vincular(context.getItemInHand(), level, pos);
                    player.sendSystemMessage(Component.translatable("selrivio.terminal_sem_fio.terminal_sem_fio_vinculado_com"));
                }

                // Both sides return SUCCESS so the click is consumed on both. Falling through
                // would hand the interaction to the default path instead.
                return InteractionResult.SUCCESS; // Avisa o jogo: "Fui eu que trabalhei aqui, cancele o resto!"
            }
        }

        return super.useOn(context);
    }

    // Guarda as coordenadas e a dimensão do observador no item
    public static void vincular(ItemStack stack, Level level, BlockPos pos) {
        // Stored as the full id string, for example "minecraft:overworld". vinculadoA compares
        // against this same form, and observadorDe and abrirRemotamente parse it back into a key.
        String dim = level.dimension().location().toString();
        DadosItem.editar(stack, tag -> {
            tag.putInt("RedeX", pos.getX());
            tag.putInt("RedeY", pos.getY());
            tag.putInt("RedeZ", pos.getZ());
            tag.putString("RedeDim", dim);
        });
    }

    // 3. ABRIR O TERMINAL REMOTAMENTE
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the server resolves and opens the menu. The client just reports success for the
        // hand.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            abrirRemotamente(serverPlayer, stack);
        }

        return InteractionResultHolder.success(stack);
    }

    // ---- Sinal por nível de upgrade sem fio do observador ----
    public enum Sinal { OK, LONGE, OUTRA_DIMENSAO }

    /**
     * Classifica o sinal entre quem abriu e o observador vinculado. Na mesma
     * dimensão, nível 1+ tem alcance total e nível 0 alcança 64 blocos. Entre
     * dimensões: nível 4+ alcança qualquer uma; nível 3+ qualquer combinação entre
     * Overworld, Nether e End; nível 2+ apenas entre Overworld e Nether.
     */
    public static Sinal sinal(int nivel, ResourceKey<Level> dimJogador, Vec3 posJogador,
                              ResourceKey<Level> dimObservador, BlockPos posObservador) {
        if (dimJogador.equals(dimObservador)) {
            if (nivel >= 1) return Sinal.OK;
            // Distances are compared squared against 64² = 4096, measured to the block's centre,
            // so no square root is needed. A player offset 60 in x and 20 in z gives 3600 + 400 =
            // 4000 and gets OK. A player 70 blocks away gives 4900 and gets LONGE.
            double alcance = 64.0;
            return posJogador.distanceToSqr(Vec3.atCenterOf(posObservador)) <= alcance * alcance ? Sinal.OK : Sinal.LONGE;
        }
        boolean vanillaJogador = dimJogador == Level.OVERWORLD || dimJogador == Level.NETHER || dimJogador == Level.END;
        boolean vanillaObservador = dimObservador == Level.OVERWORLD || dimObservador == Level.NETHER || dimObservador == Level.END;
        // The checks run from most to least permissive. At level 2, Overworld to Nether is OK, but
        // Overworld to End fails the End test and gets OUTRA_DIMENSAO. Level 3 allows Overworld to
        // End. Any dimension outside the three vanilla ones needs level 4.
        if (nivel >= 4) return Sinal.OK;
        if (nivel >= 3 && vanillaJogador && vanillaObservador) return Sinal.OK;
        if (nivel >= 2 && vanillaJogador && vanillaObservador
                && dimJogador != Level.END && dimObservador != Level.END) return Sinal.OK;
        return Sinal.OUTRA_DIMENSAO;
    }

    /** O item é mesmo um terminal amarrado ao observador receptor? */
    public static boolean vinculadoA(ItemStack stack, ObservadorAstraBlockEntity obs) {
        // Returns false for a different item, an observer with no level, or an unlinked stack.
        // Only then is the stored data compared.
        if (!(stack.getItem() instanceof TerminalSemFioItem) || obs.getLevel() == null || !DadosItem.tem(stack, "RedeX"))
            return false;
        CompoundTag tag = DadosItem.ler(stack);
        BlockPos p = obs.getBlockPos();
        // All three coordinates and the dimension id must match, so an observer at the same
        // position in another dimension does not count.
        return tag.getInt("RedeX") == p.getX()
                && tag.getInt("RedeY") == p.getY()
                && tag.getInt("RedeZ") == p.getZ()
                && tag.getString("RedeDim").equals(obs.getLevel().dimension().location().toString());
    }

    /** O jogador carrega (em qualquer mão, slot Curios ou inventário) um terminal vinculado? */
    public static boolean temTerminalVinculado(Player player, ObservadorAstraBlockEntity obs) {
        // Checks the hands first, then the Curios slot, then every inventory slot, and stops at
        // the first match.
        if (vinculadoA(player.getMainHandItem(), obs) || vinculadoA(player.getOffhandItem(), obs)) return true;
        if (vinculadoA(CuriosCompat.procurarTerminal(player), obs)) return true;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (vinculadoA(player.getInventory().getItem(i), obs)) return true;
        }
        // Também verifica os terminais ligados aos dragões do jogador.
        if (player instanceof ServerPlayer servidor) {
            // Dragon-held terminals are looked up only for server players. On the client this step
            // is skipped.
            for (ItemStack terminal : Dragoes.terminais(servidor)) {
                if (vinculadoA(terminal, obs)) return true;
            }
        }
        return false;
    }

    @Nullable
    public static ObservadorAstraBlockEntity observadorDe(ItemStack stack, MinecraftServer server) {
        if (!(stack.getItem() instanceof TerminalSemFioItem) || !DadosItem.tem(stack, "RedeX")) return null;
        CompoundTag tag = DadosItem.ler(stack);
        // tryParse yields null for a malformed id, which ends the lookup here instead of throwing.
        ResourceLocation dim = ResourceLocation.tryParse(tag.getString("RedeDim"));
        if (dim == null) return null;
        ServerLevel nivel = server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        BlockPos pos = new BlockPos(tag.getInt("RedeX"), tag.getInt("RedeY"), tag.getInt("RedeZ"));
        // Unlike abrirRemotamente, this never forces a chunk load. An unloaded observer simply
        // yields null.
        if (nivel == null || !nivel.isLoaded(pos)) return null;
        return nivel.getBlockEntity(pos) instanceof ObservadorAstraBlockEntity obs ? obs : null;
    }

    // Abre o terminal do observador vinculado, conforme o sinal disponível.
    public static void abrirRemotamente(ServerPlayer player, ItemStack stack) {
        if (!DadosItem.tem(stack, "RedeX")) {
            player.sendSystemMessage(Component.translatable("selrivio.terminal_sem_fio.este_terminal_nao_esta_vinculado"));
            return;
        }

        CompoundTag tag = DadosItem.ler(stack);
        String dimObservador = tag.getString("RedeDim");
        BlockPos pos = new BlockPos(tag.getInt("RedeX"), tag.getInt("RedeY"), tag.getInt("RedeZ"));

        MinecraftServer server = player.getServer();
        // Without a server nothing can be resolved, and the method returns silently.
        if (server == null) return;

        ResourceKey<Level> chaveDimensao = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimObservador));
        ServerLevel targetLevel = server.getLevel(chaveDimensao);

        if (targetLevel != null) {
            BlockEntity be = null;
            try {
                // Shifting right by 4 turns block coordinates into chunk coordinates, for example
                // x = -17 gives chunk -2. Loading the chunk first lets the block entity be found
                // even when nobody is near it. Any exception leaves be null, which leads to the
                // not-found message.
                targetLevel.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
                be = targetLevel.getBlockEntity(pos);
            } catch (Exception ignorada) {}

            if (be instanceof ObservadorAstraBlockEntity observador) {
                int nivelUpgrade = observador.nivelSemFio();
                Sinal sinal = sinal(nivelUpgrade, player.level().dimension(), player.position(),
                        chaveDimensao, pos);

                if (sinal == Sinal.LONGE) {
                    // The distance is truncated to whole blocks for the message, which also shows
                    // the fixed 64-block limit used by sinal.
                    int distancia = (int) Math.sqrt(player.position().distanceToSqr(Vec3.atCenterOf(pos)));
                    player.sendSystemMessage(Component.translatable("selrivio.terminal_sem_fio.fora_de_alcance", 64, distancia));
                    return;
                }
                if (sinal == Sinal.OUTRA_DIMENSAO) {
                    // An observer at level 0 gets a different message from one at levels 1 to 3
                    // that still falls short.
                    player.sendSystemMessage(Component.translatable(nivelUpgrade == 0
                            ? "selrivio.terminal_sem_fio.sem_sinal_o_observador_fisico"
                            : "selrivio.terminal_sem_fio.sinal_fraco_faca_o_upgrade"));
                    return;
                }

                observador.segurarRedeConhecida();

                // Escaneia a rede antes de abrir a tela
                observador.escanearRede(true);

                // Pega o tamanho seguro da rede do inventário do bloco
                int tamanhoRede = observador.getInventarioDaRede().getSlotsReais();

                // The server-side menu is built around the resolved observer with the flag true,
                // matching the boolean written to the buffer below.
                MenuProvider provedorRemoto = new SimpleMenuProvider((id, inv, jogador) -> new TerminalVisaoMenu(id, inv, observador, true), observador.getDisplayName());

                // The buffer carries position, slot count and flag in that order. Whatever reads
                // it must use the same order.
                player.openMenu(provedorRemoto, buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeInt(tamanhoRede);
                    buf.writeBoolean(true);
                });
            } else {
                // Reached when the position holds no block entity, holds a different one, or the
                // chunk load failed.
                player.sendSystemMessage(Component.translatable("selrivio.terminal_sem_fio.o_observador_astra_nao_foi"));
            }
        } else {
            // The stored dimension id names a level this server does not have.
            player.sendSystemMessage(Component.translatable("selrivio.terminal_sem_fio.erro_critico_dimensao_do_observador"));
        }
    }
}
