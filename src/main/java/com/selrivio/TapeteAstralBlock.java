/*
 * Defines the block of the astral carpets: a low slab that carries a TapeteAstralBlockEntity and
 * keeps the carpet network in step with the world. On the server, clicking hands off to
 * TapeteViagem: Shift opens only renaming, and a plain click opens travel. Placing registers the
 * position with the placer's UUID and the item's custom name. Removal takes the position out of
 * RedeTapetes for that dimension. On the client it only spawns sparse particles and adds the
 * tooltip lines.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco dos tapetes astrais.
 *
 * Interacao:
 * <ul>
 *   <li>clique - abre a camera de viagem;</li>
 *   <li>Shift + clique - abre so a camera de renome;</li>
 *   <li>colocar - entra na rede astral;</li>
 *   <li>quebrar - sai da rede.</li>
 * </ul>
 *
 * O destino da viagem e todo o resto acontecem na camera (ver
 * {@link TapeteCameraCliente}).
 */
public class TapeteAstralBlock extends BaseEntityBlock {

	/**
	 * Rebuilds the block from its properties alone, and codec() returns it.
	 */
	public static final MapCodec<TapeteAstralBlock> CODEC = simpleCodec(TapeteAstralBlock::new);

	/** Placa baixa: bloco inteiro na largura, 2 px de altura. */
	private static final VoxelShape FORMA = Block.box(0, 0, 0, 16, 2, 16);

	public TapeteAstralBlock(BlockBehaviour.Properties propriedades) {
		super(propriedades);
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TapeteAstralBlockEntity(pos, state);
	}

	// Bloco com entidade precisa de MODEL explicito para desenhar o modelo.
	@Override
	public RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return FORMA;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The client gets SUCCESS with no work, because opening either camera is decided on the
		// server. A player that is not a ServerPlayer is treated the same way.
		if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
			return InteractionResult.SUCCESS;
		}

		if (player.isShiftKeyDown()) {
			TapeteViagem.pedirNome(sp, pos);
		} else {
			TapeteViagem.abrir(sp, pos);
		}
		// CONSUME ends the interaction on the server after the camera request is sent.
		return InteractionResult.CONSUME;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity quem, ItemStack stack) {
		super.setPlacedBy(level, pos, state, quem, stack);

		// Only a placing Player registers here. Any other placer leaves the carpet out until
		// something else registers it.
		if (!level.isClientSide() && quem instanceof Player p) {
			// Null here means the item had no custom name, and registrar gets that null as is.
			String nome = stack.has(DataComponents.CUSTOM_NAME)
				? stack.getHoverName().getString()
				: null;
			TapeteViagem.registrar(level, pos, p.getUUID(), nome);
		}
	}

	@Override
	public void onRemove(BlockState state, Level level, BlockPos pos, BlockState novo, boolean movendo) {
		// Skipped when the new state is still the same block, so a state change in place keeps the
		// network entry.
		if (!state.is(novo.getBlock()) && !level.isClientSide() && level.getServer() != null) {
			RedeTapetes.de(level.getServer()).remover(level.dimension(), pos);
		}
		// Runs after the network removal, so the entry is dropped whatever the base class does
		// with the block entity.
		super.onRemove(state, level, pos, novo, movendo);
	}

	/** Particulas finas e esparsas de magia - nem toda vez, so de vez em quando. */
	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
		// Only about one call in four gets past this check and spawns a particle.
		if (r.nextInt(4) != 0) {
			return;
		}
		double ang = r.nextDouble() * Math.PI * 2.0;
		// Gives a radius from 0.30 to 0.45. With ang 0 and raio 0.3, the particle sits at x + 0.8,
		// on the block's centre line in z.
		double raio = 0.3 + r.nextDouble() * 0.15;
		level.addParticle(ParticleTypes.END_ROD,
			pos.getX() + 0.5 + Math.cos(ang) * raio,
			pos.getY() + 0.15,
			pos.getZ() + 0.5 + Math.sin(ang) * raio,
			0.0, 0.02, 0.0);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
		dica.add(Component.translatable("selrivio.tapete.dica_1").withStyle(ChatFormatting.GRAY));
		// The 30 is passed as an argument into the translated text.
		dica.add(Component.translatable("selrivio.tapete.dica_3", 30)
			.withStyle(ChatFormatting.DARK_AQUA));
		dica.add(Component.translatable("selrivio.tapete.dica_2").withStyle(ChatFormatting.GRAY));
	}
}
