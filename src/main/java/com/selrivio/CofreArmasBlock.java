/*
 * A block with an owned block entity holding an inventory, a horizontal FACING and a REDE flag
 * that only switches on ambient particles. Right-clicking opens the entity's menu for its owner or
 * an operator. Sneaking with an EspadaAstralItem goes to vincular instead, which toggles the
 * sword's link to this block's dimension and position and draws a particle thread to the player.
 * The server ticker, the comparator output and dropping contents on removal all defer to
 * CofreArmasBlockEntity.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CofreArmasBlock extends BaseEntityBlock {

    /**
     * Selects the particle style in animateTick. The link kind in vincular is read from the block
     * entity's tipo() instead.
     */
    public final CofreArmasBlockEntity.Tipo tipo;

    /**
     * Every block decoded through this codec gets the ESPADAS type, whatever type it was built
     * with.
     */
    public static final MapCodec<CofreArmasBlock> CODEC = simpleCodec(
            propriedades -> new CofreArmasBlock(CofreArmasBlockEntity.Tipo.ESPADAS, propriedades));

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public static final net.minecraft.world.level.block.state.properties.BooleanProperty REDE =
            net.minecraft.world.level.block.state.properties.BooleanProperty.create("rede");

    /**
     * Three stacked boxes in pixels: a full-width base up to 5.5, a body inset by 1 up to 12.75,
     * and a lid inset by 0.25 up to the top. All three are centred, so one shape serves every
     * facing.
     */
    private static final net.minecraft.world.phys.shapes.VoxelShape FORMA =
            net.minecraft.world.phys.shapes.Shapes.or(
                    net.minecraft.world.level.block.Block.box(0, 0, 0, 16, 5.5, 16),
                    net.minecraft.world.level.block.Block.box(1, 5.5, 1, 15, 12.75, 15),
                    net.minecraft.world.level.block.Block.box(0.25, 12.75, 0.25, 15.75, 16, 15.75));

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * New blocks face north with REDE off until placement or a state update changes them.
     */
    public CofreArmasBlock(CofreArmasBlockEntity.Tipo tipo, BlockBehaviour.Properties propriedades) {
        super(propriedades);
        this.tipo = tipo;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(REDE, false));
    }

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
        builder.add(FACING, REDE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front is set opposite the direction the placer looks, so it faces them.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState estado, net.minecraft.world.level.block.Rotation rotacao) {
        return estado.setValue(FACING, rotacao.rotate(estado.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState estado, net.minecraft.world.level.block.Mirror espelho) {
        // Mirroring is expressed as the rotation it implies for the current facing, which reuses
        // rotate.
        return estado.rotate(espelho.getRotation(estado.getValue(FACING)));
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState estado, net.minecraft.world.level.BlockGetter leitor,
                                                                  BlockPos posicao, net.minecraft.world.phys.shapes.CollisionContext contexto) {
        return FORMA;
    }

    @Override
    public void animateTick(BlockState estado, net.minecraft.world.level.Level level, BlockPos pos,
                            net.minecraft.util.RandomSource aleatorio) {
        // Nothing is spawned unless REDE is set.
        if (!estado.getValue(REDE)) return;

        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;

        // For ESPADAS, about one call in three an enchant particle leaves the top centre with a
        // horizontal push of length 1.1 at a random angle. About one call in five a dust mote
        // appears over one of four corners, at 0.14 or 0.86 of the block on each axis.
        if (tipo == CofreArmasBlockEntity.Tipo.ESPADAS) {
            if (aleatorio.nextInt(3) == 0) {
                double angulo = aleatorio.nextDouble() * Math.PI * 2;
                level.addParticle(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                        x, y + 1.05, z,
                        Math.cos(angulo) * 1.1, 0.25 + aleatorio.nextDouble() * 0.5, Math.sin(angulo) * 1.1);
            }
            if (aleatorio.nextInt(5) == 0) {
                double sx = aleatorio.nextBoolean() ? 0.14 : 0.86;
                double sz = aleatorio.nextBoolean() ? 0.14 : 0.86;
                level.addParticle(new net.minecraft.core.particles.DustParticleOptions(
                                new org.joml.Vector3f(0.45f, 0.9f, 1.0f), 0.55f),
                        pos.getX() + sx, y + 1.02, pos.getZ() + sz, 0, 0.02, 0);
            }
        } else {
            // For any other type, one call in four puts a small flame over a corner, and one call
            // in ten puts smoke within 0.15 of the top centre.
            if (aleatorio.nextInt(4) == 0) {
                double sx = aleatorio.nextBoolean() ? 0.14 : 0.86;
                double sz = aleatorio.nextBoolean() ? 0.14 : 0.86;
                level.addParticle(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME,
                        pos.getX() + sx, y + 1.02, pos.getZ() + sz, 0, 0.012, 0);
            }
            if (aleatorio.nextInt(10) == 0) {
                level.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        x + (aleatorio.nextDouble() - 0.5) * 0.3, y + 1.05, z + (aleatorio.nextDouble() - 0.5) * 0.3,
                        0, 0.02, 0);
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CofreArmasBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack naMao, BlockState state,
                                                                  net.minecraft.world.level.Level level, BlockPos pos,
                                                                  Player player,
                                                                  net.minecraft.world.InteractionHand mao,
                                                                  net.minecraft.world.phys.BlockHitResult hit) {
        // Sneaking with the sword is checked before the menu, and linking runs only on the server.
        // Both sides still return sidedSuccess.
        if (player.isShiftKeyDown() && naMao.getItem() instanceof EspadaAstralItem) {
            if (!level.isClientSide()) {
                vincular(naMao, level, pos, player);
            }
            return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
        }

        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CofreArmasBlockEntity be) {
            // Other players are refused unless they have permission level 2. The position is
            // passed along when the menu opens.
            if (!DonoMaquina.mesmoDono(be.dono, player.getUUID()) && !player.hasPermissions(2)) {
                player.displayClientMessage(Component.translatable("selrivio.cofre_armas.de_outro")
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
            } else {
                player.openMenu(be, pos);
            }
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Only the owner recorded in the block entity may link. Unlike opening the menu, permission
     * level 2 does not bypass this check. The link kind comes from the entity: FERRAMENTAS stores
     * the almas link, and every other type stores the other link.
     */
    static void vincular(ItemStack espada, net.minecraft.world.level.Level level, BlockPos pos, Player player) {
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof CofreArmasBlockEntity)) return;

        if (!DonoMaquina.mesmoDono(((CofreArmasBlockEntity) be).dono, player.getUUID())) {
            player.displayClientMessage(Component.translatable("selrivio.cofre_armas.de_outro")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        net.minecraft.core.GlobalPos gp = net.minecraft.core.GlobalPos.of(level.dimension(), pos.immutable());

        boolean almas = ((CofreArmasBlockEntity) be).tipo()
                == CofreArmasBlockEntity.Tipo.FERRAMENTAS;

        // Using the sword on the position it is already linked to for this kind erases that link,
        // calls atualizarContagem and plays the unlink sound, so the same gesture toggles the
        // link.
        if (gp.equals(com.selrivio.ArsenalUtil.vinculo(espada, almas))) {
            com.selrivio.ArsenalUtil.apagarVinculo(espada, almas);
            EspadaAstralItem.atualizarContagem(espada, level.getServer(), player.getUUID());
            SonsArsenal.tocar(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                    SonsArsenal.DESVINCULO, 1.0F, almas ? 0.8F : 1.1F);
            player.displayClientMessage(Component.translatable(
                    almas ? "selrivio.cofre_armas.desligada_almas"
                            : "selrivio.cofre_armas.desligada_espiritual")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return;
        }

        java.util.UUID antigo = com.selrivio.ArsenalUtil.donoDoVinculo(espada);
        // If the sword carries a link recorded for a different player, both kinds are erased
        // before the new link is written, so the previous owner's links are not kept.
        boolean trocouDeDono = antigo != null && !antigo.equals(player.getUUID());
        if (trocouDeDono) {
            com.selrivio.ArsenalUtil.apagarVinculo(espada, !almas);
            com.selrivio.ArsenalUtil.apagarVinculo(espada, almas);
        }

        com.selrivio.ArsenalUtil.gravarVinculo(espada, almas, gp, player.getUUID());
        EspadaAstralItem.atualizarContagem(espada, level.getServer(), player.getUUID());
        SonsArsenal.tocar(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                SonsArsenal.VINCULO, 1.0F, almas ? 0.85F : 1.15F);
        fioDeRunas(level, pos, player, almas);
        // The replaced-owner message takes precedence over the kind-specific one. The block
        // coordinates are passed as translation arguments.
        player.displayClientMessage(Component.translatable(
                trocouDeDono ? "selrivio.cofre_armas.vinculos_antigos_apagados"
                        : almas ? "selrivio.cofre_armas.vinculo_almas"
                        : "selrivio.cofre_armas.vinculo_espiritual",
                        pos.getX(), pos.getY(), pos.getZ())
                .withStyle(almas ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.AQUA),
                true);
    }

    /**
     * Runs only on a server level. The colour is entry 1 of the FOGUX palette for almas links and
     * of the AGUIX palette otherwise.
     */
    static void fioDeRunas(net.minecraft.world.level.Level level, BlockPos pos, Player player, boolean almas) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        int cor = almas ? ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.FOGUX)[1]
                : ArsenalVisualLogica.paleta(ArsenalLogica.Elemento.AGUIX)[1];
        net.minecraft.world.phys.Vec3 de = Vec3.atCenterOf(pos).add(0, 0.6, 0);
        net.minecraft.world.phys.Vec3 ate = com.selrivio.EspadaAstralItem.maoPrincipal(player);
        // One step per 0.35 blocks, clamped to 4..24 steps. A 3.5-block gap gives 10 steps and 11
        // points, since k runs from 0 to n inclusive. Even points get rune particles and odd
        // points get spark particles.
        int n = Math.max(4, Math.min(24, (int) Math.ceil(de.distanceTo(ate) / 0.35)));
        for (int k = 0; k <= n; k++) {
            net.minecraft.world.phys.Vec3 q = de.lerp(ate, (double) k / n);
            sl.sendParticles(k % 2 == 0 ? com.selrivio.ParticulasArsenal.runa(cor, 0.9f)
                            : com.selrivio.ParticulasArsenal.faisca(cor, 0.8f),
                    q.x, q.y, q.z, 1, 0.03, 0.03, 0.03, 0.01);
        }
    }

    @Override
    public void setPlacedBy(net.minecraft.world.level.Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity quem, ItemStack stack) {
        super.setPlacedBy(level, pos, state, quem, stack);
        // Only a player placer becomes owner. Any other placer leaves dono as the block entity
        // created it.
        if (quem instanceof Player p && level.getBlockEntity(pos) instanceof CofreArmasBlockEntity be) {
            be.dono = p.getUUID();
            be.setChanged();
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(net.minecraft.world.level.Level level,
                                                                  BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client. On the server, createTickerHelper attaches tick only
        // when the requested type is this block's entity type.
        return level.isClientSide() ? null : createTickerHelper(type, ModArsenal.COFRE_ARMAS_BE.get(),
                (nivel, posicao, estado, entidade) ->
                        CofreArmasBlockEntity.tick(nivel, posicao, estado, entidade));
    }

    @Override
    public void onRemove(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
                         BlockState novo, boolean movendo) {
        // Contents drop only when the block becomes a different block. State changes such as
        // FACING or REDE keep the entity and its inventory.
        if (!state.is(novo.getBlock()) && level.getBlockEntity(pos) instanceof CofreArmasBlockEntity be) {
            com.selrivio.DropUtil.droparTudo(level, pos, be.inventario);
        }
        super.onRemove(state, level, pos, novo, movendo);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, net.minecraft.world.level.Level level, BlockPos pos) {
        // Comparator strength comes from the entity, or 0 when none is present.
        return level.getBlockEntity(pos) instanceof CofreArmasBlockEntity be ? be.sinalComparador() : 0;
    }
}
