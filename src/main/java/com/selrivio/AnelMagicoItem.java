/*
 * Implements a ring item that links machine blocks in two clicks. The first click on a supported
 * block stores that block's position in the ring's data under OrigemX, OrigemY and OrigemZ. The
 * second click reads that origin, checks range, limits and ownership, then adds or toggles a link
 * on the origin block and clears the stored origin. Sneaking while using the ring in the air
 * clears a pending origin. Particle beams drawn by desenharLaser preview the links, filtered by
 * the mode of a VisaoAstral helmet.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AnelMagicoItem extends Item {
    public AnelMagicoItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack anel = player.getItemInHand(hand);
        if (!level.isClientSide() && player.isShiftKeyDown()) {
            CompoundTag nbt = DadosItem.ler(anel);
            // OrigemX alone marks a pending origin, because gravarOrigem always writes the three
            // keys together.
            if (nbt.contains("OrigemX")) {
                nbt.remove("OrigemX");
                nbt.remove("OrigemY");
                nbt.remove("OrigemZ");
                DadosItem.gravar(anel, nbt);
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_a_memoria_de_ligacao"));
            } else {
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_o_anel_ja_estava"));
            }
            // This branch only runs on the server, so sidedSuccess receives false here.
            return InteractionResultHolder.sidedSuccess(anel, level.isClientSide());
        }
        return InteractionResultHolder.pass(anel);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // O anel só interage com os blocos de ligação; cliques noutros blocos
        // passam, a menos que o anel já tenha uma origem guardada.
        BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
        // Only these six types can be captured as an origin; link targets such as the observer or
        // the obelisk pillar are not in the list, so clicks on them reach useOn only while an
        // origin is stored.
        boolean blocoDeLigacao = be instanceof ExtratorFoguxBlockEntity
                || be instanceof ExtratorAguixBlockEntity
                || be instanceof TransmissorRedstoneBlockEntity
                || be instanceof InterfaceArcanaBlockEntity
                || be instanceof EntradaArcanaBlockEntity
                || be instanceof AtanorBlockEntity;
        // With no origin stored, other blocks get PASS and keep their own interaction; with an
        // origin stored, every block click goes to useOn, including ones that end up rejected.
        if (!blocoDeLigacao && !DadosItem.tem(stack, "OrigemX"))
            return InteractionResult.PASS;
        // Running useOn here lets the ring act before the clicked block's own use handler.
        return useOn(context);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client only reports success; the stored origin and all links are changed on the
        // server.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;

        ItemStack anel = context.getItemInHand();
        BlockPos posClicada = context.getClickedPos();
        Player player = context.getPlayer();
        CompoundTag nbt = DadosItem.ler(anel);
        ServerLevel serverLevel = (ServerLevel) context.getLevel();

        // Modo do visor astral no capacete (0 sem visor): filtra os traços mostrados.
        int modoVisao = 0;
        ItemStack capacete = player.getItemBySlot(EquipmentSlot.HEAD);
        if (capacete.is(VisaoAstral.TAG)) modoVisao = VisaoAstral.modoDoItem(capacete);

        // 1. CAPTURAR A ORIGEM: fica guardada no anel para a ligação seguinte.
        if (!nbt.contains("OrigemX")) {
            BlockEntity be = serverLevel.getBlockEntity(posClicada);

            if (be instanceof ExtratorFoguxBlockEntity fogux) {
                // The origin is saved before the visor check, so a mode that hides the beams still
                // captures the extractor.
                gravarOrigem(anel, nbt, posClicada);
                if (modoVisao == 0 || modoVisao == 1) {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_extrator_de_fogux_guardado"));
                    serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.0f);
                    // Previews every machine this extractor already feeds by drawing a beam to
                    // each one.
                    for (BlockPos destino : fogux.maquinasLigadas) desenharLaser(serverLevel, posClicada, destino, ParticleTypes.FLAME);
                } else {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_extrator_de_fogux_guardado_2"));
                }
                return InteractionResult.SUCCESS;

            } else if (be instanceof ExtratorAguixBlockEntity aguix) {
                gravarOrigem(anel, nbt, posClicada);
                if (modoVisao == 0 || modoVisao == 2) {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_extrator_de_aguix_guardado"));
                    serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.0f);
                    for (BlockPos destino : aguix.maquinasLigadas) desenharLaser(serverLevel, posClicada, destino, ParticleTypes.SOUL_FIRE_FLAME);
                } else {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_extrator_de_aguix_guardado_2"));
                }
                return InteractionResult.SUCCESS;
            } else if (be instanceof InterfaceArcanaBlockEntity) {
                gravarOrigem(anel, nbt, posClicada);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.interface_guardada"));
                serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.2f);
                return InteractionResult.SUCCESS;
            } else if (be instanceof EntradaArcanaBlockEntity) {
                gravarOrigem(anel, nbt, posClicada);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.entrada_guardada"));
                serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.2f);
                return InteractionResult.SUCCESS;
            } else if (be instanceof AtanorBlockEntity atanorOrigem) {
                // A player who cannot operate this atanor gets a red action-bar message and FAIL,
                // and no origin is stored.
                if (!atanorOrigem.podeOperar(player)) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("selrivio.atanor.de_outro")
                                            .withStyle(net.minecraft.ChatFormatting.RED),
                            true);
                    return InteractionResult.FAIL;
                }
                gravarOrigem(anel, nbt, posClicada);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.atanor_guardado"));
                serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 0.9f);
                return InteractionResult.SUCCESS;
            } else if (be instanceof TransmissorRedstoneBlockEntity transmissor) {
                gravarOrigem(anel, nbt, posClicada);
                if (modoVisao == 0 || modoVisao == 3) {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_transmissor_de_redstone_guardado"));
                    serverLevel.playSound(null, posClicada, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.0f);
                    for (BlockPos destino : transmissor.receptoresLigados) desenharLaser(serverLevel, posClicada, destino, PO_REDSTONE);
                } else {
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_transmissor_guardado_lasers_ocultos"));
                }
                return InteractionResult.SUCCESS;
            } else {
                // Any other block reports an error and leaves the ring without an origin.
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.erro_a_origem_tem_de"));
                return InteractionResult.SUCCESS;
            }
        }

        // 2. LIGAR OU DESLIGAR
        BlockPos origem = new BlockPos(nbt.getInt("OrigemX"), nbt.getInt("OrigemY"), nbt.getInt("OrigemZ"));
        // If the origin block was removed since the first click, this is null and no branch below
        // matches, ending in the generic origin error.
        BlockEntity beOrigem = serverLevel.getBlockEntity(origem);
        BlockEntity beDestino = serverLevel.getBlockEntity(posClicada);

        // Alcance: 32 blocos para extratores e transmissores, 48 de um extrator para
        // um pilar do obelisco, 64 a partir da interface, entrada ou atanor. A ligação
        // interface-entrada e o observador de nível sem fio 1+ não têm limite.
        boolean paraObservador =
                (beOrigem instanceof InterfaceArcanaBlockEntity || beOrigem instanceof AtanorBlockEntity)
                        && beDestino instanceof ObservadorAstraBlockEntity;
        // Three cases skip the range check: interface to entrada, entrada to interface, and
        // interface or atanor to an observer whose nivelSemFio is 1 or more.
        boolean semLimite = (beOrigem instanceof InterfaceArcanaBlockEntity
                        && beDestino instanceof EntradaArcanaBlockEntity)
                || (beOrigem instanceof EntradaArcanaBlockEntity
                        && beDestino instanceof InterfaceArcanaBlockEntity)
                || (paraObservador && beDestino instanceof ObservadorAstraBlockEntity o && o.nivelSemFio() >= 1);

        boolean paraPilar = beDestino instanceof ObeliscoPilarBlockEntity
                && (beOrigem instanceof ExtratorFoguxBlockEntity || beOrigem instanceof ExtratorAguixBlockEntity);
        // Example: an extractor 40 blocks from a pillar along one axis has distSqr 1600, which
        // passes the 48-block limit (2304) but would fail the plain 32-block limit (1024).
        int alcance = (beOrigem instanceof InterfaceArcanaBlockEntity
                || beOrigem instanceof EntradaArcanaBlockEntity
                || beOrigem instanceof AtanorBlockEntity) ? 64
                : paraPilar ? 48 : 32;
        // An out-of-range target clears the origin, so the player must capture it again.
        if (!semLimite && origem.distSqr(posClicada) > (double) alcance * alcance) {
            // The message depends on the link type: an observer target gets the interface message
            // with the limit, a pillar target the obelisk one, anything else the generic distance
            // error.
            player.sendSystemMessage(paraObservador
                    ? Component.translatable("selrivio.anel_magico.interface_longe", alcance)
                    : paraPilar
                            ? Component.translatable("selrivio.obelisco.anel_longe", alcance)
                            : Component.translatable("selrivio.anel_magico.erro_demasiado_longe_a_distancia"));
            nbt.remove("OrigemX"); nbt.remove("OrigemY"); nbt.remove("OrigemZ");
            DadosItem.gravar(anel, nbt);
            return InteractionResult.SUCCESS;
        }

        if (beOrigem instanceof ExtratorFoguxBlockEntity extratorFogux) {
            // An extractor feeds at most 4 machines; a full extractor or an already-listed
            // position adds nothing.
            if (extratorFogux.maquinasLigadas.size() >= 4) player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_este_extrator_ja_alimenta"));
            else if (!extratorFogux.maquinasLigadas.contains(posClicada)) {
                extratorFogux.maquinasLigadas.add(posClicada);
                // setChanged marks the extractor as modified after its machine list grows.
                extratorFogux.setChanged();
                serverLevel.playSound(null, posClicada, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0f, 1.0f);
                if (modoVisao == 0 || modoVisao == 1) desenharLaser(serverLevel, origem, posClicada, ParticleTypes.FLAME);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_ligacao_fogux_estabelecida_s",
                                extratorFogux.maquinasLigadas.size()));
            } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_esta_maquina_ja_estava"));

        } else if (beOrigem instanceof ExtratorAguixBlockEntity extratorAguix) {
            // Same rules as the fogux extractor: at most 4 machines and no duplicates, with the
            // beam drawn only in visor mode 0 or 2.
            if (extratorAguix.maquinasLigadas.size() >= 4) player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_este_extrator_ja_alimenta"));
            else if (!extratorAguix.maquinasLigadas.contains(posClicada)) {
                extratorAguix.maquinasLigadas.add(posClicada);
                extratorAguix.setChanged();
                serverLevel.playSound(null, posClicada, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0f, 1.0f);
                if (modoVisao == 0 || modoVisao == 2) desenharLaser(serverLevel, origem, posClicada, ParticleTypes.SOUL_FIRE_FLAME);
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_ligacao_aguix_estabelecida_s",
                                extratorAguix.maquinasLigadas.size()));
            } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_esta_maquina_ja_estava"));

        } else if (beOrigem instanceof InterfaceArcanaBlockEntity ia
                && beDestino instanceof EntradaArcanaBlockEntity entrada) {
            // Interface clicked first, entrada second.
            ligarEntrada(serverLevel, player, ia, entrada, modoVisao);

        } else if (beOrigem instanceof EntradaArcanaBlockEntity entradaOrigem) {
            // With an entrada as origin the target must be an interface; the arguments are swapped
            // so ligarEntrada always receives the interface first.
            if (beDestino instanceof InterfaceArcanaBlockEntity iaDestino)
                ligarEntrada(serverLevel, player, iaDestino, entradaOrigem, modoVisao);
            else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.entrada_destino_interface"));

        } else if (beOrigem instanceof InterfaceArcanaBlockEntity) {
            // An interface as origin with any target other than an entrada toggles the link to an
            // observer; alternarInterfaceLigada returns true when the link now exists.
            if (serverLevel.getBlockEntity(posClicada) instanceof ObservadorAstraBlockEntity obs) {
                boolean ligada = obs.alternarInterfaceLigada(origem);
                serverLevel.playSound(null, posClicada, ligada ? SoundEvents.ENDERMAN_TELEPORT : SoundEvents.BEACON_DEACTIVATE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
                if (ligada) desenharLaser(serverLevel, origem, posClicada, ParticleTypes.END_ROD);
                player.sendSystemMessage(Component.translatable(ligada
                        ? "selrivio.anel_magico.interface_ligada"
                        : "selrivio.anel_magico.interface_desligada"));
            } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.interface_destino_observador"));

        } else if (beOrigem instanceof AtanorBlockEntity atanor) {
            // Só quem pode operar o atanor o liga ou desliga, e só a um observador
            // do mesmo dono (salvo permissões de operador).
            boolean ligar = !posClicada.equals(atanor.observadorPos());
            // The operate check comes first, so it is refused even when the target is not an
            // observer.
            if (!atanor.podeOperar(player)) {
                player.sendSystemMessage(Component.translatable("selrivio.atanor.de_outro")
                        .withStyle(net.minecraft.ChatFormatting.RED));
            } else if (ligar && beDestino instanceof ObservadorAstraBlockEntity obsDestino
                    && !DonoMaquina.mesmoDono(obsDestino.dono, player.getUUID())
                    && !player.hasPermissions(2)) {
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.atanor_rede_de_outro"));
            } else if (beDestino instanceof ObservadorAstraBlockEntity) {
                // Passing null clears the atanor's observer.
                atanor.ligarObservador(ligar ? posClicada : null);
                serverLevel.playSound(null, posClicada, ligar ? SoundEvents.ENDERMAN_TELEPORT : SoundEvents.BEACON_DEACTIVATE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
                if (ligar) desenharLaser(serverLevel, origem, posClicada, ParticleTypes.FLAME);
                player.sendSystemMessage(Component.translatable(ligar
                        ? "selrivio.anel_magico.atanor_ligado"
                        : "selrivio.anel_magico.atanor_desligado"));
            } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.atanor_destino_observador"));

        } else if (beOrigem instanceof TransmissorRedstoneBlockEntity transmissor) {
            // The receiver is recognised by its block type, not by a block entity.
            if (serverLevel.getBlockState(posClicada).getBlock() instanceof ReceptorRedstoneBlock) {
                // A transmitter holds at most 8 receivers and never lists the same position twice.
                if (transmissor.receptoresLigados.size() >= 8) player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_este_transmissor_ja_alimenta"));
                else if (!transmissor.receptoresLigados.contains(posClicada)) {
                    transmissor.receptoresLigados.add(posClicada);
                    // The transmitter is updated and then marked as changed once the new receiver
                    // is in its list.
                    transmissor.forcarAtualizacao();
                    transmissor.setChanged();
                    serverLevel.playSound(null, posClicada, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0f, 1.0f);
                    if (modoVisao == 0 || modoVisao == 3) desenharLaser(serverLevel, origem, posClicada, PO_REDSTONE);
                    player.sendSystemMessage(Component.translatable("selrivio.anel_magico.anel_redstone_wireless_conectada_s",
                                    transmissor.receptoresLigados.size()));
                } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.aviso_este_receptor_ja_estava"));
            } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.erro_o_destino_tem_de"));
        } else player.sendSystemMessage(Component.translatable("selrivio.anel_magico.erro_o_bloco_de_origem"));

        // Every outcome of the second click, success or error, clears the origin, so each new link
        // starts with a new first click.
        nbt.remove("OrigemX"); nbt.remove("OrigemY"); nbt.remove("OrigemZ");
        DadosItem.gravar(anel, nbt);
        return InteractionResult.SUCCESS;
    }

    /** Liga/desliga a entrada, respeitando o grau da interface. */
    private void ligarEntrada(ServerLevel level, Player player,
                              InterfaceArcanaBlockEntity ia, EntradaArcanaBlockEntity entrada, int modoVisao) {
        // The sign of r drives the outcome: negative means the interface is full, positive means
        // the entrada is now linked, zero means it was unlinked.
        int r = ia.alternarEntrada(entrada);
        BlockPos p = entrada.getBlockPos();
        if (r < 0) {
            // When full, the player sees the current limit; below grade 4 a second message names
            // the next grade and its limit, e.g. grade 2 reports grade 3 and
            // GrauObra.maxEntradas(3).
            player.sendSystemMessage(Component.translatable("selrivio.anel_magico.entrada_cheia", ia.maxEntradas()));
            if (ia.grau() < 4)
                player.sendSystemMessage(Component.translatable("selrivio.anel_magico.entrada_grau", GrauObra.nome(ia.grau() + 1), GrauObra.maxEntradas(ia.grau() + 1)));
            return;
        }
        level.playSound(null, p, r > 0 ? SoundEvents.ENDERMAN_TELEPORT : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 1.0f, r > 0 ? 1.2f : 1.0f);
        // The link itself has no range limit, but the beam is drawn only in visor mode 0 and
        // within 48 blocks.
        if (r > 0 && (modoVisao == 0) && ia.getBlockPos().distSqr(p) <= 48.0 * 48.0)
            desenharLaser(level, ia.getBlockPos(), p, ParticleTypes.WITCH);
        // The link message reports the interface's current entrada count against its maximum.
        player.sendSystemMessage(r > 0
                ? Component.translatable("selrivio.anel_magico.entrada_ligada", ia.entradasArcanas.size(), ia.maxEntradas())
                : Component.translatable("selrivio.anel_magico.entrada_desligada"));
    }

    /**
     * Writes all three coordinates and saves the tag back into the ring, which is what the OrigemX
     * checks elsewhere rely on.
     */
    private void gravarOrigem(ItemStack anel, CompoundTag nbt, BlockPos pos) {
        nbt.putInt("OrigemX", pos.getX());
        nbt.putInt("OrigemY", pos.getY());
        nbt.putInt("OrigemZ", pos.getZ());
        DadosItem.gravar(anel, nbt);
    }

    /**
     * Red dust used for transmitter-to-receiver beams, at size 1.
     */
    private static final net.minecraft.core.particles.DustParticleOptions PO_REDSTONE =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0f, 0.12f, 0.08f), 1.0f);

    // Desenha um raio de partículas, quatro por bloco, entre os dois blocos.
    private void desenharLaser(ServerLevel level, BlockPos origem, BlockPos destino, net.minecraft.core.particles.ParticleOptions particula) {
        // The beam starts 0.8 above the origin block's corner coordinate and ends at the centre of
        // the target block.
        double startX = origem.getX() + 0.5, startY = origem.getY() + 0.8, startZ = origem.getZ() + 0.5;
        double endX = destino.getX() + 0.5, endY = destino.getY() + 0.5, endZ = destino.getZ() + 0.5;
        double distance = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
        // Truncated to four points per block: a distance of 10 gives 40 steps and 41 particles,
        // counting both ends.
        int steps = (int) (distance * 4);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double px = startX + (endX - startX) * t, py = startY + (endY - startY) * t, pz = startZ + (endZ - startZ) * t;
            // One particle per point with no spread and no speed, so the points form a straight
            // line.
            level.sendParticles(particula, px, py, pz, 1, 0, 0, 0, 0);
        }
    }

}
