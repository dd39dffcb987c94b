/*
 * Defines a block two blocks tall whose lower half owns the block entity and all logic, while the
 * upper half only forwards clicks to it. Placement checks for room above, then setPlacedBy fills
 * the upper half and records the placing player as owner. updateShape keeps the halves paired,
 * turning either half to air when its partner is gone. Clicks on either half reach the lower
 * entity through base(): holding a MateriaObraItem fills the empty heart slot, and an empty hand
 * opens the panel, both limited to the owner or a permission-level-2 player. The entity ticks only
 * on the server, and removal drops the stored heart.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * O núcleo do obelisco — um bloco de entidade de DUAS alturas.
 *
 * TODA a lógica mora na metade de baixo (o {@link ObeliscoNucleoBlockEntity}).
 * A metade de cima é corpo puro — só repassa o clique.
 */
public class ObeliscoNucleoBlock extends BaseEntityBlock {

    public static final MapCodec<ObeliscoNucleoBlock> CODEC =
            simpleCodec(ObeliscoNucleoBlock::new);

    /**
     * The shared vanilla LOWER/UPPER property; every method here branches on it to tell the halves
     * apart.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF =
            BlockStateProperties.DOUBLE_BLOCK_HALF;

    // Formas na grade de 16: embaixo, a base de 0 a 5, um degrau menor (x e z
    // de 3 a 13) de 5 a 7 e a coluna até o topo; em cima, a coluna e a ponta.
    private static final VoxelShape FORMA_BAIXO = Shapes.or(
            Block.box(0, 0, 0, 16, 5, 16),
            Block.box(3, 5, 3, 13, 7, 13),
            Block.box(3.5, 7, 3.5, 12.5, 16, 12.5));
    /**
     * The upper column continues the lower one at the same 3.5 to 12.5 width, so the whole obelisk
     * stands 16 + 15.5 = 31.5 pixels tall.
     */
    private static final VoxelShape FORMA_CIMA = Shapes.or(
            Block.box(3.5, 0, 3.5, 12.5, 11, 12.5),
            Block.box(5, 11, 5, 11, 15.5, 11));

    public ObeliscoNucleoBlock(BlockBehaviour.Properties propriedades) {
        super(propriedades);
        // ENERGIA can only be set here because createBlockStateDefinition registers it next to
        // HALF; setting a property the block never registered throws.
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(EnergiaVisual.ENERGIA, EnergiaVisual.Energia.NENHUMA));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> construtor) {
        construtor.add(HALF, EnergiaVisual.ENERGIA);
    }

    /** A entidade mora só na metade de baixo: é a que conhece tudo. */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half gets no entity, so any lookup from a clicked position has to go through
        // base() first.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER
                ? new ObeliscoNucleoBlockEntity(pos, state)
                : null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext ctx) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? FORMA_BAIXO : FORMA_CIMA;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // The upper half needs a free block inside the world: with a build limit of 320, a click
        // at y 318 places (upper at 319), one at y 319 returns null and cancels placement.
        if (pos.getY() < level.getMaxBuildHeight() - 1
                && level.getBlockState(pos.above()).canBeReplaced(ctx)) {
            return defaultBlockState(); // HALF = LOWER
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity quem, ItemStack stack) {
        super.setPlacedBy(level, pos, state, quem, stack);
        // The upper half copies the placed state, energy value included, and only flips HALF;
        // UPDATE_ALL notifies neighbours and clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // O DONO nasce aqui, com quem colocou. Só a metade de baixo carrega.
        if (quem instanceof Player p
                && level.getBlockEntity(pos) instanceof ObeliscoNucleoBlockEntity be) {
            be.dono = p.getUUID();
            be.nomeDono = p.getGameProfile().getName();
            // The owner fields are written straight into the entity, so setChanged is what marks
            // it to be saved.
            be.setChanged();
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction lado, BlockState vizinho,
                                     LevelAccessor level, BlockPos pos, BlockPos posVizinho) {
        DoubleBlockHalf metade = state.getValue(HALF);
        // Java reads this as (metade == LOWER) == (lado == UP), which is true only toward the
        // partner: up from the lower half, down from the upper half.
        if (lado.getAxis() == Direction.Axis.Y
                && metade == DoubleBlockHalf.LOWER == (lado == Direction.UP)) {
            // If the partner is still this block with the other half, this half takes the
            // partner's state with its own HALF, so a change of ENERGIA on one half is copied to
            // the other; otherwise it becomes air.
            return vizinho.is(this) && vizinho.getValue(HALF) != metade
                    ? vizinho.setValue(HALF, metade)
                    : Blocks.AIR.defaultBlockState();
        }
        // Horizontal neighbours and non-partner directions get the default handling.
        return super.updateShape(state, lado, vizinho, level, pos, posVizinho);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the upper half in creative or without the right tool clears the lower half
        // directly, with its drops suppressed.
        if (!level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER
                && (player.isCreative() || !player.hasCorrectToolForDrops(state, level, pos))) {
            BlockPos baixo = pos.below();
            BlockState b = level.getBlockState(baixo);
            if (b.is(this) && b.getValue(HALF) == DoubleBlockHalf.LOWER) {
                level.setBlock(baixo, Blocks.AIR.defaultBlockState(), Block.UPDATE_SUPPRESS_DROPS
                        | Block.UPDATE_ALL);
                // The lower half is set to air directly, so the break particles and sound are sent
                // by hand with the lower block's id.
                level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, baixo, Block.getId(b));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** A entidade vive na metade de baixo; a de cima a procura. */
    static BlockPos base(BlockState state, BlockPos pos) {
        // An upper half at y 65 gives the entity position at y 64; a lower half returns its own
        // position.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /**
     * GRAU I — colocar o CORAÇÃO no altar vazio. Só o dono (ou um operador)
     * o põe.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand mao, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem, which opens the panel.
        if (!(stack.getItem() instanceof MateriaObraItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A filled heart slot also falls through, so clicking with a second item opens the panel
        // instead of swapping hearts.
        if (!(level.getBlockEntity(base(state, pos)) instanceof ObeliscoNucleoBlockEntity be)
                || !be.coracao.getStackInSlot(0).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Só o servidor põe, toca e avisa; o cliente apenas confirma o clique.
        if (!level.isClientSide) {
            if (!DonoMaquina.mesmoDono(be.dono, player.getUUID()) && !player.hasPermissions(2)) {
                player.displayClientMessage(Component.translatable("selrivio.obelisco.de_outro")
                        .withStyle(ChatFormatting.RED), true);
                // SUCCESS ends the click on the server without placing anything.
                return ItemInteractionResult.SUCCESS;
            }
            // Exactly one item goes into the slot, and the hand stack shrinks only outside
            // creative.
            be.coracao.setStackInSlot(0, stack.copyWithCount(1));
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // The grade is read after insertion, so the message and pitch follow the new heart:
            // grade 3 gives pitch 0.9 + 0.3 = 1.2.
            int g = be.grau();
            player.displayClientMessage(Component.translatable("selrivio.obelisco.coracao.posto",
                    GrauObra.nome(g), ObeliscoLogica.raio(g)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            level.playSound(null, pos, SonsObelisco.CORACAO.get(), SoundSource.BLOCKS, 0.9F, 0.9F + 0.1F * g);
        }
        // The client returns this too whenever the slot is empty, even for a non-owner, because
        // the owner check runs only on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()
                && level.getBlockEntity(base(state, pos)) instanceof ObeliscoNucleoBlockEntity be) {
            // SÓ O DONO MEXE. Outro jogador não abre o painel nem retira o
            // Coração, salvo um operador.
            if (!DonoMaquina.mesmoDono(be.dono, player.getUUID()) && !player.hasPermissions(2)) {
                player.displayClientMessage(Component.translatable("selrivio.obelisco.de_outro")
                        .withStyle(ChatFormatting.RED), true);
            } else {
                // The base position is written into the extra buffer that ObeliscoNucleoMenu's
                // client constructor reads back with readBlockPos, so clicking the upper half
                // still opens the lower half's entity.
                player.openMenu(be, base(state, pos));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The client gets no ticker, and createTickerHelper gives one only when the type is
        // NUCLEO_BE.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModObelisco.NUCLEO_BE.get(),
                (nivel, posicao, estado, entidade) ->
                        ObeliscoNucleoBlockEntity.tick(nivel, posicao, estado, entidade));
    }

    /**
     * Quebrado, o núcleo devolve o Coração que guardava.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState novo, boolean movendo) {
        // `state` é o bloco que está SAINDO; `novo`, o que entra.
        if (!state.is(novo.getBlock())
                && level.getBlockEntity(pos) instanceof ObeliscoNucleoBlockEntity be) {
            // Changing only HALF or ENERGIA keeps the same block, so the heart stays; the upper
            // half has no entity and drops nothing.
            DropUtil.droparTudo(level, pos, be.coracao);
        }
        // Called after the drop so the entity is still there when the heart is read.
        super.onRemove(state, level, pos, novo, movendo);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto,
                                List<Component> dica, TooltipFlag flag) {
        // Three tooltip lines, the last one in a darker grey.
        dica.add(Component.translatable("selrivio.obelisco.nucleo.dica_1")
                .withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.obelisco.nucleo.dica_2")
                .withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.obelisco.nucleo.dica_3")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
