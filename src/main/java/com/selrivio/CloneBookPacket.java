/*
 * Carries a block position from client to server, where the enchanted item in slot 0 of the
 * duplicator block entity at that position is copied into the sending player's inventory. The
 * codec writes and reads only the position, through toBytes and the buffer constructor. Handling
 * is queued with enqueueWork. It checks distance, enchantments, a plain book, experience and
 * machine energy in that order before charging anything, so a failed check leaves the player and
 * the machine unchanged.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CloneBookPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CloneBookPacket> TYPE = new CustomPacketPayload.Type<>(SelriVio.id("clone_book_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CloneBookPacket> STREAM_CODEC = StreamCodec.ofMember(
            (pacote, buf) -> pacote.toBytes(buf),
            CloneBookPacket::new
    );

    private final BlockPos pos;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public CloneBookPacket(BlockPos pos) {
        this.pos = pos;
    }

    public CloneBookPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(this.pos);
    }

    /**
     * Turns level plus progress into total points with a piecewise formula. Level 10 gives
     * 100+60=160, level 15 gives 562.5-607.5+360=315, and level 30 gives 4050-4875+2220=1395. The
     * partial bar's share of the next level is then added.
     */
    private int getPlayerTotalXP(ServerPlayer player) {
        int level = player.experienceLevel;
        int points = 0;

        if (level >= 30) {
            points = (int) (4.5 * level * level - 162.5 * level + 2220);
        } else if (level >= 15) {
            points = (int) (2.5 * level * level - 40.5 * level + 360);
        } else {
            points = level * level + 6 * level;
        }
        return points + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    /**
     * Level, progress and total are zeroed first, so giveExperiencePoints rebuilds them from the
     * remaining points alone.
     */
    private void setPlayerXP(ServerPlayer player, int totalXP) {
        player.experienceLevel = 0;
        player.experienceProgress = 0;
        player.totalExperience = 0;
        player.giveExperiencePoints(totalXP);
    }

    // Usa o mesmo cálculo de pontos do bloco duplicador
    private int getPontosPorNivel(int level) {
        return com.selrivio.DuplicadorLivrosBlockEntity.pontosAteNivel(level);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            Player jogador = context.player();
            ServerPlayer player = jogador instanceof ServerPlayer ? (ServerPlayer) jogador : null;
            if (player == null) return;

            // This compares squared distance, so the player must be within 8 blocks of the block
            // centre.
            if (player.distanceToSqr(Vec3.atCenterOf(this.pos)) > 64.0D) return;

            net.minecraft.world.level.block.entity.BlockEntity entity = player.level().getBlockEntity(this.pos);
            if (entity instanceof DuplicadorLivrosBlockEntity duplicador) {

                ItemStack livroMestre = duplicador.inventario.getStackInSlot(0);
                ItemEnchantments encantamentos = EnchantmentHelper.getEnchantmentsForCrafting(livroMestre);

                if (encantamentos.isEmpty()) {
                    return;
                }

                int slotLivroVazio = -1;
                // Creative players skip the book search. slotLivroVazio stays -1 for them and is
                // read only in non-creative branches.
                if (!player.isCreative()) {
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        if (player.getInventory().getItem(i).is(Items.BOOK)) {
                            slotLivroVazio = i;
                            break;
                        }
                    }

                    if (slotLivroVazio == -1) {
                        player.displayClientMessage(Component.translatable("selrivio.clone_book.erro_precisas_de_um_livro"), true);
                        return;
                    }
                }

                int custoNiveisFinal = DuplicadorLivrosBlockEntity.custoNiveis(livroMestre);
                // The level cost is converted into points so it can be compared with the player's
                // total points rather than with their current level.
                int pontosNecessarios = getPontosPorNivel(custoNiveisFinal);
                int pontosTotaisJogador = getPlayerTotalXP(player);

                if (pontosTotaisJogador < pontosNecessarios && !player.isCreative()) {
                    player.displayClientMessage(Component.translatable("selrivio.clone_book.erro_xp_insuficiente_custo_equivalente", custoNiveisFinal), true);
                    return;
                }

                int custo = 1000;
                // Both stored energies must reach 1000. Creative players are exempt from the XP
                // and book cost but still drain the machine.
                if (duplicador.foguxArmazenado >= custo && duplicador.aguixArmazenado >= custo) {

                    if (!player.isCreative()) {
                        setPlayerXP(player, pontosTotaisJogador - pontosNecessarios);
                        player.getInventory().removeItem(slotLivroVazio, 1);
                    }

                    duplicador.foguxArmazenado -= custo;
                    duplicador.aguixArmazenado -= custo;
                    // Marks the block entity changed so the reduced energy is saved.
                    duplicador.setChanged();

                    ItemStack clone = livroMestre.copy();
                    clone.setCount(1);

                    // A copy that the inventory cannot take is dropped at the player.
                    if (!player.getInventory().add(clone)) {
                        player.drop(clone, false);
                    }

                    player.displayClientMessage(Component.translatable("selrivio.clone_book.sucesso_copia_criada_custo_equivalente", custoNiveisFinal), true);
                } else {
                    player.displayClientMessage(Component.translatable("selrivio.clone_book.erro_energia_insuficiente_na_maquina"), true);
                }
            }
        });
    }
}
