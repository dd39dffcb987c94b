package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Renderiza a ferramenta visível da Quebrador de Blocos na frente da máquina,
 * animada num movimento de mineração.
 * <p>
 * A animação olha a "idade" do último golpe ({@link QuebradorBlocosBlockEntity#tempoGolpe})
 * pra dar um bote senoidal pra frente logo depois do golpe, e fica num bamboleio
 * lento no resto do tempo.
 */
public class QuebradorRenderer implements BlockEntityRenderer<QuebradorBlocosBlockEntity> {

	// Ticks de duração do bote.
	private static final float DURACAO_GOLPE = 7f;

	public QuebradorRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public void render(QuebradorBlocosBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int luz, int overlay) {
		Level level = be.getLevel();
		if (level == null) return;
		ItemStack ferramenta = be.ferramentaVisivel();
		if (ferramenta.isEmpty()) return;

		Direction frente = be.getBlockState().getValue(QuebradorBlocosBlock.FACING);
		// Usa a luz do bloco logo na frente da máquina.
		int luzFrente = LevelRenderer.getLightColor(level, be.getBlockPos().relative(frente));

		// Deslocamento do golpe atual: senoide de 0→1→0 ao longo da janela DURACAO_GOLPE.
		float idade = (level.getGameTime() - be.tempoGolpe) + partialTick;
		// A negative age (a strike stamped ahead of the client clock) or an age of at least 7
		// ticks gives no lunge. At age 3.5 the sine peaks at 1.
		float golpe = (idade >= 0f && idade < DURACAO_GOLPE)
				? (float) Math.sin(idade / DURACAO_GOLPE * Math.PI) : 0f;
		// Idle "bamboleio". O offset do blockpos quebra a sincronia entre várias
		// máquinas lado a lado, mas continua determinístico.
		float t = (level.getGameTime() % 24000L) + partialTick + (be.getBlockPos().asLong() % 53L);

		pose.pushPose();
		pose.translate(0.5, 0.5, 0.5);
		RenderAstra.girarParaFacing(pose, frente);
		// At the peak of the lunge the tool moves 0.36 blocks further out, from -0.20 to -0.56
		// along local Z.
		pose.translate(0.0, -0.03, -0.20 - golpe * 0.36);    // bote pra frente da face

		// Base inclinada + bote extra + balanço, tudo no eixo Z local já alinhado com frente.
		pose.mulPose(Axis.ZP.rotationDegrees(-10f + 50f * golpe + (float) Math.sin(t * 0.06) * 2f));
		pose.scale(0.62f, 0.62f, 0.62f);

		Minecraft.getInstance().getItemRenderer().renderStatic(
				ferramenta, ItemDisplayContext.FIXED, luzFrente, OverlayTexture.NO_OVERLAY,
				pose, buffers, level, (int) be.getBlockPos().asLong());
		pose.popPose();
	}

	@Override
	public AABB getRenderBoundingBox(QuebradorBlocosBlockEntity be) {
		// Half a block of margin keeps the lunging tool from being culled while it sticks out of
		// its own block.
		return new AABB(be.getBlockPos()).inflate(0.5);
	}
}
