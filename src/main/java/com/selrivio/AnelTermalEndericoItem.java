/*
 * Gives the ring a one-slot memory of a block position plus a kind: XP when the kind is 2, items
 * otherwise. It is stored in the stack's data under HasTarget, TargetX/Y/Z and TargetType, and
 * everything goes through DadosItem. Shift-using it on an item container, an XP store, the forge
 * or the observer block records that block. A plain use on a basic or advanced funnel, or on the
 * magic router, pastes the position there and marks the memory empty. Shift-using a funnel shows
 * its links, and two shift-uses within 15 game ticks wipe them. Shift-using in the air erases the
 * memory, and the tooltip mirrors the stored state.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Item whose only state is the data on its stack, so each ring carries its own memory
 * independently of the funnels and router it edits.
 */
public class AnelTermalEndericoItem extends Item {

    public AnelTermalEndericoItem(Properties properties) {
        super(properties);
    }

    /**
     * Acts only on the server and only while crouching. Every other case passes, which lets use on
     * blocks and normal item behaviour proceed.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player.isCrouching()) {
            // Shift + clique no ar apaga a memória do anel
            if (DadosItem.ler(stack).getBoolean("HasTarget")) {
                // Coordinates and type are removed, but HasTarget is written as false rather than
                // removed, so every reader sees the same "empty" answer.
                DadosItem.editar(stack, tag -> {
                    tag.remove("TargetX");
                    tag.remove("TargetY");
                    tag.remove("TargetZ");
                    tag.remove("TargetType");
                    tag.putBoolean("HasTarget", false);
                });
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable("selrivio.anel_termal_enderico.anel_a_memoria_foi_apagada"), true);
            }
            // Reached on the server whenever the player crouches, even if the memory was already
            // empty, so the air-click is claimed either way.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Checks run in a fixed order: basic funnel, router (plain click only), observer, advanced
     * funnel, then generic recording while crouching. A block entity that matches an earlier check
     * never reaches the later ones.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // On the client, or with no player, nothing changes and SUCCESS is returned at the end of
        // the method. All edits happen only on the server side.
        if (!level.isClientSide && player != null) {
            BlockEntity be = level.getBlockEntity(pos);

            // ==========================================
            // 1. INTERAÇÃO COM O FUNIL BÁSICO
            // ==========================================
            if (clickedState.getBlock() instanceof FunilAstralBlock
                    && be instanceof FunilAstralBlockEntity funilNormal) {
                // A double shift-use is detected from game time. With the last shift-use at tick
                // 1000, a use at 1010 gives 10 ≤ 15 and clears the links. A use at 1020 gives 20
                // and only shows them, storing 1020.
                if (player.isCrouching()) {
                    long currentTime = level.getGameTime();
                    if (currentTime - funilNormal.getLastShiftClickTime() <= 15) {
                        // Both funnel destinations are set to null together with the line display,
                        // so the funnel is left with no route of either kind.
                        funilNormal.setDestinoItens(null);
                        funilNormal.setDestinoXp(null);
                        funilNormal.setMostrarLinha(0);
                        level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
                        player.displayClientMessage(Component
                                .translatable("selrivio.anel_termal_enderico.todas_as_conexoes_do_funil"), true);
                        // Resetting the stored time to 0 makes the next quick shift-use compare
                        // against 0. That use shows the (now empty) state instead of clearing
                        // again.
                        funilNormal.setLastShiftClickTime(0);
                    } else {
                        if (funilNormal.getDestinoItens() == null && funilNormal.getDestinoXp() == null) {
                            player.displayClientMessage(Component
                                    .translatable("selrivio.anel_termal_enderico.este_funil_nao_esta_conectado"), true);
                        } else {
                            // Passes 60 to the funnel's line setter. The clear path above passes
                            // 0.
                            funilNormal.setMostrarLinha(60);
                            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F,
                                    1.0F);
                            player.displayClientMessage(Component.translatable(
                                    "selrivio.anel_termal_enderico.mostrando_conexoes_atuais_duplo_shift"), true);
                        }
                        // The time is stored only on this first shift-use, which is what the next
                        // shift-use is measured against.
                        funilNormal.setLastShiftClickTime(currentTime);
                    }
                } else {
                    // A plain use pastes the memory only when HasTarget is true. An empty ring
                    // still returns SUCCESS below without changing the funnel.
                    if (DadosItem.ler(stack).getBoolean("HasTarget")) {
                        int x = DadosItem.ler(stack).getInt("TargetX");
                        int y = DadosItem.ler(stack).getInt("TargetY");
                        int z = DadosItem.ler(stack).getInt("TargetZ");
                        int tipo = DadosItem.ler(stack).getInt("TargetType");
                        BlockPos pasta = new BlockPos(x, y, z);

                        // Kind 2 replaces the funnel's single XP destination. Any other kind,
                        // including 1, replaces its single item destination.
                        if (tipo == 2) {
                            funilNormal.setDestinoXp(pasta);
                            player.displayClientMessage(
                                    Component.translatable("selrivio.anel_termal_enderico.funil_basico_rota_de_xp"),
                                    true);
                        } else {
                            funilNormal.setDestinoItens(pasta);
                            player.displayClientMessage(Component
                                    .translatable("selrivio.anel_termal_enderico.funil_basico_rota_de_itens"), true);
                        }
                        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 1.0F);
                        // Only the flag is cleared, so the old coordinates stay in the data but
                        // are ignored by every reader, which checks HasTarget first.
                        DadosItem.editar(stack, t -> t.putBoolean("HasTarget", false));
                    }
                }
                return InteractionResult.SUCCESS;
            }

            // ==========================================
            // 1.5 INTERAÇÃO COM O ROTEADOR MÁGICO (Clique sem Shift)
            // ==========================================
            if (clickedState.getBlock() instanceof RoteadorMagicoBlock
                    && be instanceof RoteadorMagicoBlockEntity roteador && !player.isCrouching()) {

                // CASO 1: O Anel ESTÁ com uma memória de destino (Copiando)
                if (DadosItem.ler(stack).getBoolean("HasTarget")) {
                    // TargetType is not read here, so XP and item memories are pasted the same way
                    // into the router.
                    int x = DadosItem.ler(stack).getInt("TargetX");
                    int y = DadosItem.ler(stack).getInt("TargetY");
                    int z = DadosItem.ler(stack).getInt("TargetZ");
                    BlockPos pasta = new BlockPos(x, y, z);

                    // The position goes into whichever channel is selected at this moment. Plain
                    // uses with an empty ring change that selection.
                    int canalAtual = roteador.canalLigacaoSelecionado;
                    roteador.definirDestino(canalAtual, pasta);

                    // The channel index is shown one-based. Channel 0 is reported as 1.
                    player.displayClientMessage(Component.translatable(
                            "selrivio.anel_termal_enderico.roteador_rota_criada_destino_colado", canalAtual + 1),
                            true);

                    level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 1.0F);
                    // The memory is consumed here just as in the funnels, so pasting the same
                    // target into a second block requires recording it again.
                    DadosItem.editar(stack, t -> t.putBoolean("HasTarget", false)); // Esvazia o Anel após colar

                } else {
                    // CASO 2: O Anel está VAZIO (Apenas navegando pelos canais)
                    roteador.proximoCanalLigacao();
                    // Read after advancing, so the message names the newly selected channel. Any
                    // wrap-around is handled inside the router.
                    int canalVisual = roteador.canalLigacaoSelecionado + 1;

                    player.displayClientMessage(
                            Component.translatable(
                                    "selrivio.anel_termal_enderico.roteador_canal_s_selecionado_para",
                                    canalVisual),
                            true);
                    level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return InteractionResult.SUCCESS;
            }

            // ==========================================
            // 1.6 INTERAÇÃO COM O OBSERVADOR ASTRA (Shift + Clique)
            // ==========================================
            if (be instanceof ObservadorAstraBlockEntity) {
                if (player.isCrouching()) {
                    CompoundTag tag = DadosItem.ler(stack);
                    tag.putInt("TargetX", pos.getX());
                    tag.putInt("TargetY", pos.getY());
                    tag.putInt("TargetZ", pos.getZ());
                    tag.putInt("TargetType", 1); // 1 = Padrão (Bloco mecânico/genérico)
                    tag.putBoolean("HasTarget", true);

                    // The tag read above is written back explicitly, so the stack's stored data is
                    // replaced with it.
                    DadosItem.gravar(stack, tag);

                    player.displayClientMessage(Component.translatable(
                            "selrivio.anel_termal_enderico.anel_destino_do_observador_astra"), true);
                    level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);

                    return InteractionResult.SUCCESS;
                }
            }

            // ==========================================
            // 2. INTERAÇÃO COM O FUNIL AVANÇADO
            // ==========================================
            else if (clickedState.getBlock() instanceof FunilAvancadoBlock
                    && be instanceof FunilAvancadoBlockEntity funilAvan) {
                // Same double shift-use timing as the basic funnel. Clearing empties both
                // destination lists instead of nulling two single fields.
                if (player.isCrouching()) {
                    long currentTime = level.getGameTime();
                    if (currentTime - funilAvan.getLastShiftClickTime() <= 15) {
                        funilAvan.destinosItens.clear();
                        funilAvan.destinosXp.clear();
                        funilAvan.setMostrarLinha(0);
                        level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
                        player.displayClientMessage(Component
                                .translatable("selrivio.anel_termal_enderico.todas_as_conexoes_do_funil_2"), true);
                        funilAvan.setLastShiftClickTime(0);
                    } else {
                        if (funilAvan.destinosItens.isEmpty() && funilAvan.destinosXp.isEmpty()) {
                            player.displayClientMessage(Component
                                    .translatable("selrivio.anel_termal_enderico.este_funil_nao_esta_conectado"),
                                    true);
                        } else {
                            funilAvan.setMostrarLinha(60);
                            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F,
                                    1.0F);
                            player.displayClientMessage(Component.translatable(
                                    "selrivio.anel_termal_enderico.mostrando_conexoes_atuais_duplo_shift"), true);
                        }
                        funilAvan.setLastShiftClickTime(currentTime);
                    }
                } else {
                    if (DadosItem.ler(stack).getBoolean("HasTarget")) {
                        int x = DadosItem.ler(stack).getInt("TargetX");
                        int y = DadosItem.ler(stack).getInt("TargetY");
                        int z = DadosItem.ler(stack).getInt("TargetZ");
                        int tipo = DadosItem.ler(stack).getInt("TargetType");
                        BlockPos pasta = new BlockPos(x, y, z);

                        if (tipo == 2) {
                            // Each list holds at most 4 positions and rejects a duplicate. With
                            // three XP routes, a paste makes the size 4 and reports 4, and a fifth
                            // paste is refused.
                            if (funilAvan.destinosXp.size() < 4 && !funilAvan.destinosXp.contains(pasta)) {
                                funilAvan.destinosXp.add(pasta);
                                player.displayClientMessage(
                                        Component.translatable(
                                                "selrivio.anel_termal_enderico.funil_avancado_rota_de_xp",
                                                (funilAvan.destinosXp.size())),
                                        true);
                                level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F,
                                        1.0F);
                                // The memory is cleared only on a successful add. After a refusal
                                // for a full list or duplicate, the ring keeps its target so it
                                // can be pasted into another funnel.
                                DadosItem.editar(stack, t -> t.putBoolean("HasTarget", false));
                            } else {
                                player.displayClientMessage(Component
                                        .translatable("selrivio.anel_termal_enderico.lista_de_xp_cheia_ou"), true);
                            }
                        } else {
                            if (funilAvan.destinosItens.size() < 4 && !funilAvan.destinosItens.contains(pasta)) {
                                funilAvan.destinosItens.add(pasta);
                                player.displayClientMessage(
                                        Component.translatable(
                                                "selrivio.anel_termal_enderico.funil_avancado_rota_de_itens",
                                                (funilAvan.destinosItens.size())),
                                        true);
                                level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F,
                                        1.0F);
                                DadosItem.editar(stack, t -> t.putBoolean("HasTarget", false));
                            } else {
                                player.displayClientMessage(Component
                                        .translatable("selrivio.anel_termal_enderico.lista_de_itens_cheia_ou"),
                                        true);
                            }
                        }
                    }
                }
                // Returned for every advanced-funnel interaction on the server, including refusals
                // and an empty ring.
                return InteractionResult.SUCCESS;
            }

            // ==========================================
            // 3. GRAVAÇÃO DE DESTINOS GENÉRICOS VANILLA
            // ==========================================
            else if (player.isCrouching()) {
                CompoundTag tag = DadosItem.ler(stack);
                tag.putInt("TargetX", pos.getX());
                tag.putInt("TargetY", pos.getY());
                tag.putInt("TargetZ", pos.getZ());

                // The XP store and the alchemical forge become kind-2 targets. This test runs
                // before the capability test, so they are never recorded as item targets.
                if (be instanceof ArmazemXpBlockEntity || be instanceof ForjaAlquimicaBlockEntity) {
                    tag.putInt("TargetType", 2); // Aceita XP
                    player.displayClientMessage(
                            Component.translatable("selrivio.anel_termal_enderico.anel_destino_de_xp_gravado"),
                            true);
                } else if (be != null
                        && level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null
                        || be instanceof ObservadorAstraBlockEntity) {
                    tag.putInt("TargetType", 1); // Aceita Itens
                    player.displayClientMessage(
                            Component.translatable("selrivio.anel_termal_enderico.anel_destino_de_itens_gravado"),
                            true);
                } else {
                    player.displayClientMessage(
                            Component.translatable("selrivio.anel_termal_enderico.erro_este_bloco_nao_aceita"),
                            true);
                    // The tag is not written back on this path, so a rejected block does not make
                    // HasTarget true.
                    return InteractionResult.FAIL;
                }

                tag.putBoolean("HasTarget", true);
                DadosItem.gravar(stack, tag);
                level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.0F);
                return InteractionResult.SUCCESS;
            }
            // A plain use on any block not handled above is left to other handlers.
            return InteractionResult.PASS;
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        // Only HasTarget decides which line is shown. Stale coordinates left behind after a paste
        // never reach the tooltip.
        if (DadosItem.ler(stack).getBoolean("HasTarget")) {
            CompoundTag tag = DadosItem.ler(stack);
            // Kind 2 is labelled XP, and anything else, including a missing type read as 0, is
            // labelled items, matching how the funnels interpret the kind.
            Component tipo = Component.translatable(tag.getInt("TargetType") == 2
                    ? "selrivio.anel_termal.tipo_xp"
                    : "selrivio.anel_termal.tipo_itens");
            tooltip.add(Component.translatable("selrivio.anel_termal_enderico.memoria_s_s_s_s",
                    tipo, tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ")));
        } else {
            tooltip.add(Component
                    .translatable("selrivio.anel_termal_enderico.shift_clique_num_armazem_bau"));
        }
        // The base item's tooltip lines are appended after the memory line.
        super.appendHoverText(stack, contexto, tooltip, flag);
    }
}
