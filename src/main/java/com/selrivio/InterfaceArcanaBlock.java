/*
 * Block for the Interface Arcana, with an ENERGIA state property and a ticker that runs only on
 * the server. Using a MateriaObraItem on it swaps the block entity's heart, gives the old one back
 * to the player, plays the grade effect and shows the new grade's area, entry count and speed. Any
 * other item but the ring opens the menu on the server. The placer is stored as owner, and the
 * item tooltip reads saved patterns and the heart from the item's CONFIG_INTERFACE data.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * O bloco da Interface Arcana: recebe uma matéria da Grande Obra como coração,
 * que define o seu grau, e abre o menu da interface.
 */
public class InterfaceArcanaBlock extends BaseEntityBlock {

    /**
     * Codec built from the Properties constructor and returned by codec().
     */
    public static final MapCodec<InterfaceArcanaBlock> CODEC =
            simpleCodec(InterfaceArcanaBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public InterfaceArcanaBlock(Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ENERGIA is the only property added to this block's states.
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // animateTick runs on the client; both the block's own energy state and the network
        // display are animated on each call.
        EnergiaVisual.animar(state, level, pos, random);
        EnergiaVisual.animarRede(level, pos, random);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemUsado, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // O Anel segue para a interação padrão do bloco.
        if (itemUsado.getItem() instanceof AnelMagicoItem) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Without the block entity a matéria falls through to the menu branch, which also needs
        // it.
        if (itemUsado.getItem() instanceof MateriaObraItem
                && level.getBlockEntity(pos) instanceof InterfaceArcanaBlockEntity be) {
            if (!level.isClientSide()) {
                // Troca o coração: o novo entra, o antigo volta ao jogador.
                ItemStack saiu = be.trocarCoracao(itemUsado.copyWithCount(1));
                // Creative players keep their stack.
                if (!player.getAbilities().instabuild) itemUsado.shrink(1);
                // If the inventory has no room, the old heart is dropped at the player instead of
                // lost.
                if (!saiu.isEmpty() && !player.getInventory().add(saiu)) {
                    player.drop(saiu, false);
                }
                // The grade is read after the swap, so the effect and message show the new heart's
                // grade.
                efeitoDoGrau(level, pos, be.grau());
                int grau = be.grau();
                int lado = GrauObra.lado(grau);
                // Action-bar message (true) with the grade name, the side length three times, the
                // entry count and the speed text; e.g. a RUBEDO heart shows 25, 25, 25, 24 and the
                // key for 16 quarters.
                player.displayClientMessage(Component.translatable("selrivio.interface_arcana.grau_novo",
                        GrauObra.nome(grau), lado, lado, lado, GrauObra.maxEntradas(grau),
                        GrauObra.velocidade(grau)), true);
            }
            // The client gets SUCCESS and swings the hand; the server, which made the change,
            // consumes the use.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // O menu abre no servidor.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof InterfaceArcanaBlockEntity be) {
            // Passing pos writes it into the menu's extra buffer, which the client-side
            // InterfaceArcanaMenu constructor reads back with readBlockPos.
            player.openMenu(be, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * O "ritual" da troca de coração: um anel de poeira na cor do grau,
     * faíscas e sons.
     */
    public static void efeitoDoGrau(Level level, BlockPos pos, int grau) {
        // Particles and sounds are produced only on the server; sendParticles sends them to nearby
        // clients.
        if (!(level instanceof ServerLevel servidor)) return;
        // grau indexes COR directly, so it must be 0 to 4; e.g. RUBEDO 0xFF3B2E splits into 255,
        // 59, 46 and becomes about 1.0, 0.23, 0.18.
        int cor = GrauObra.COR[grau];
        DustParticleOptions poeira = new DustParticleOptions(new Vector3f(
                ((cor >> 16) & 255) / 255f, ((cor >> 8) & 255) / 255f, (cor & 255) / 255f), 1.2f);
        // 24 steps of PI/12 make one full turn at radius 0.8 around the block centre, each
        // particle 0.03 higher, so the ring climbs 0.69 over the loop.
        for (int i = 0; i < 24; i++) {
            double ang = i * Math.PI / 12;
            servidor.sendParticles(poeira, pos.getX() + 0.5 + Math.cos(ang) * 0.8,
                    pos.getY() + 0.5 + i * 0.03, pos.getZ() + 0.5 + Math.sin(ang) * 0.8, 1, 0, 0.02, 0, 0);
        }
        servidor.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.7,
                pos.getZ() + 0.5, 8, 0.2, 0.2, 0.2, 0.05);
        // A null player lets every nearby player hear it; pitch rises with grade, from 0.8 for
        // NENHUM to 1.2 for RUBEDO.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 0.8f + grau * 0.1f);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6f, 1.2f);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InterfaceArcanaBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof InterfaceArcanaBlockEntity be) {
            // The owner is set only when a player places the block; setChanged marks the block
            // entity so the owner is saved.
            be.dono = player.getUUID();
            be.setChanged();
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; on the server it only applies when type matches
        // INTERFACE_ARCANA_BE.
        return level.isClientSide ? null : createTickerHelper(
                type, ModBlockEntities.INTERFACE_ARCANA_BE.get(),
                (lvl, p, st, be) -> InterfaceArcanaBlockEntity.tick(lvl, p, st, be));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("selrivio.interface_arcana.dica_1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("selrivio.interface_arcana.dica_2").withStyle(ChatFormatting.GRAY));
        // Without this data only the two hint lines show.
        CustomData dados = stack.get(ModDataComponents.CONFIG_INTERFACE.get());
        if (dados != null) {
            CompoundTag tag = dados.copyTag();
            // Type 10 is the compound tag type; a missing list has size 0 and adds no pattern
            // line.
            int n = tag.getList("Padroes", 10).size();
            if (n > 0) {
                tooltip.add(Component.translatable("selrivio.interface_arcana.padroes_guardados", n)
                        .withStyle(ChatFormatting.AQUA));
            }
            // Registries are needed to parse the stored heart and may be null here; the heart line
            // is then skipped.
            if (tag.contains("Coracao") && ctx.registries() != null) {
                int grau = GrauObra.deItem(ItemStack.parseOptional(
                        ctx.registries(), tag.getCompound("Coracao")));
                // A heart that does not parse to a matéria gives NENHUM and is not shown.
                if (grau > GrauObra.NENHUM) {
                    tooltip.add(Component.translatable("selrivio.interface_arcana.coracao").append(": ")
                            .append(GrauObra.nome(grau)));
                }
            }
        }
    }
}
