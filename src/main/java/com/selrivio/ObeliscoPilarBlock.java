/*
 * Block for an obelisk pillar. It carries the `EnergiaVisual.ENERGIA` state property, which starts
 * at `NENHUMA`, and a fixed stepped outline shape. It creates an `ObeliscoPilarBlockEntity` and
 * gives it a ticker on the server only. When a player places it, the player's UUID is stored in
 * the entity, which is then refreshed and marked changed. An empty-hand use shows the stored
 * charge in the action bar, and the item tooltip reads stored energy from the `ENERGIA_PILAR` data
 * component.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Pilar do obelisco: acumula fogux e aguix para o núcleo que alimenta e
 * pertence a quem o colocou.
 */
public class ObeliscoPilarBlock extends BaseEntityBlock {

    /**
     * `simpleCodec` builds the codec from the constructor that takes only block properties.
     */
    public static final MapCodec<ObeliscoPilarBlock> CODEC = simpleCodec(ObeliscoPilarBlock::new);

    // Base em degraus, coluna, capitel e topo.
    private static final VoxelShape FORMA = Shapes.or(
            Block.box(1, 0, 1, 15, 2.5, 15),
            Block.box(2, 2.5, 2, 14, 4, 14),
            Block.box(4, 4, 4, 12, 13, 12),
            Block.box(3, 13, 3, 13, 15, 13),
            Block.box(4.5, 15, 4.5, 11.5, 16, 11.5));

    public ObeliscoPilarBlock(BlockBehaviour.Properties propriedades) {
        super(propriedades);
        // The default state can only set `ENERGIA` because `createBlockStateDefinition` adds that
        // property to the state definition. Without it, `setValue` would throw.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(EnergiaVisual.ENERGIA, EnergiaVisual.Energia.NENHUMA));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EnergiaVisual.ENERGIA);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ObeliscoPilarBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shape is returned for every state, whatever the energy value.
        return FORMA;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
        super.setPlacedBy(level, pos, state, quem, stack);
        // The owner is only written when the placer is a player; any other placer leaves `dono`
        // untouched. `setChanged` marks the entity so the owner and refreshed state are saved.
        if (level.getBlockEntity(pos) instanceof ObeliscoPilarBlockEntity be) {
            if (quem instanceof Player jogador) {
                be.dono = jogador.getUUID();
            }
            be.atualizarEstado();
            be.setChanged();
        }
    }

    /** Com a mão vazia segue para {@link #useWithoutItem}; com item, a interação do bloco é pulada. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand mao, BlockHitResult hit) {
        // Skipping the block interaction when holding an item means no charge message is shown,
        // and the held item's own use still runs.
        return stack.isEmpty()
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only the server builds and sends the message. The client still returns success so the
        // hand swings.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ObeliscoPilarBlockEntity be) {
            Component carga = Component.translatable("selrivio.obelisco.pilar.carga",
                    be.fogux, be.aguix, 32000)
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
            // The "serves" suffix is only appended when `nucleoValido` returns a position.
            BlockPos n = be.nucleoValido();
            if (n != null) {
                // `carga` is typed as `Component`, so `copy()` is used to get a mutable component
                // to append to.
                carga = carga.copy().append(Component.translatable("selrivio.obelisco.pilar.serve",
                        n.getX(), n.getY(), n.getZ()).withStyle(ChatFormatting.GRAY));
            }
            // Passing `true` shows the text in the action bar instead of the chat.
            player.displayClientMessage(carga, true);
        }
        // `sidedSuccess` returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. `createTickerHelper` only returns the tick method when the type
        // matches `PILAR_BE`.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModObelisco.PILAR_BE.get(), ObeliscoPilarBlockEntity::tick);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
        dica.add(Component.translatable("selrivio.obelisco.pilar.dica_1").withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.obelisco.pilar.dica_2").withStyle(ChatFormatting.GRAY));
        // The component can be absent, and the extra line only appears when fogux plus aguix is
        // above 0. An item with no stored energy shows just the two hint lines.
        ModObelisco.EnergiaPilar energia = stack.get(ModObelisco.ENERGIA_PILAR.get());
        if (energia != null && energia.fogux() + energia.aguix() > 0) {
            dica.add(Component.translatable("selrivio.obelisco.pilar.guardada", energia.fogux(), energia.aguix())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
