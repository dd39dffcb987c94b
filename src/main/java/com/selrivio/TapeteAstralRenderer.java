package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Renderizador do tapete, todo em modo emissivo (eyes):
 *
 * <ul>
 *   <li>halo central que respira lento;</li>
 *   <li>anel de runas girando;</li>
 *   <li>com alguem em cima: segundo anel de runas menor, girando ao
 *       contrario, e uma coluna de luz subindo;</li>
 *   <li>particulas (end rod) subindo com o tapete ativo;</li>
 *   <li>nome flutuante quando o jogador esta mirando o tapete.</li>
 * </ul>
 */
public class TapeteAstralRenderer implements BlockEntityRenderer<TapeteAstralBlockEntity> {

	private static final ResourceLocation HALO = SelriVio.id("textures/misc/tapete_halo.png");
	private static final ResourceLocation RUNAS = SelriVio.id("textures/misc/tapete_runas.png");

	/** Altura dos planos, um pouco acima do topo do bloco. */
	private static final float Y = 0.134375F;

	public TapeteAstralRenderer(BlockEntityRendererProvider.Context ctx) {}

	@Override
	public void render(TapeteAstralBlockEntity be, float parcial, PoseStack ps, MultiBufferSource buffers, int luz, int overlay) {
		Level l = be.getLevel();
		if (l == null) {
			return;
		}

		// Em ticks, reiniciado a cada 72000 (1h de jogo) para manter a precisao do float.
		double agora = l.getGameTime() + parcial;
		// Example: at game time 150000 the phase t is 6000, small enough for float precision in
		// sin().
		float t = (float) (agora % 72000.0);

		// dt do frame (em ticks), limitado a [0, 5].
		float dt = be.ultimoTCliente < 0
			? 0f // 1o frame do bloco: so ancora o relogio, nada a integrar
			: (float) Math.max(0, Math.min(5, agora - be.ultimoTCliente));
		be.ultimoTCliente = agora;

		// Ativacao segue suavemente o alvo: 1 com alguem em cima, 0 sem.
		float alvo = alguemEmCima(l, be.getBlockPos()) ? 1f : 0f;
		// Exponential smoothing with a time constant of 6 ticks: after 6 ticks about 63% of the
		// gap to the target is closed, at any frame rate.
		be.ativacaoCliente += (alvo - be.ativacaoCliente) * (1f - (float) Math.exp(-dt / 6f));
		float at = be.ativacaoCliente;
		// Giro integrado pelo dt; mais rapido quanto maior a ativacao.
		be.giroCliente = (be.giroCliente + dt * (0.6f + 4.4f * at)) % 1800f;
		float respira = 0.5f + 0.5f * (float) Math.sin(t * 0.07f);

		ps.pushPose();
		ps.translate(0.5, Y, 0.5);

		// -- halo central: respira lento e brilha mais com a ativacao ---------
		float raioHalo = 0.39f + 0.04f * respira + 0.03f * at;
		disco(ps, buffers, HALO, raioHalo, 0f, 0x40C8FF, 0.45f + 0.15f * respira + 0.4f * at);

		// -- anel de runas: gira ------------------------------------------------
		disco(ps, buffers, RUNAS, 0.46f, be.giroCliente, 0x6FD8FF, 0.55f + 0.45f * at);

		// -- ativo: anel menor girando ao contrario + coluna de luz ------------
		if (at > 0.02f) {
			disco(ps, buffers, RUNAS, 0.30f, -be.giroCliente * 1.6f, 0xFFDA6C, 0.5f * at);
			coluna(ps, buffers, at, t);
		}

		ps.popPose();

		// -- particulas: so com o tapete bem ativo, no maximo uma por tick -----
		if (at > 0.3f && l.getGameTime() != be.ultimoTickParticula && l.random.nextInt(3) == 0) {
			be.ultimoTickParticula = l.getGameTime();
			BlockPos p = be.getBlockPos();
			double a = l.random.nextDouble() * Math.PI * 2;
			double r = 0.2 + l.random.nextDouble() * 0.22;
			l.addParticle(ParticleTypes.END_ROD,
				p.getX() + 0.5 + Math.cos(a) * r,
				p.getY() + 0.15,
				p.getZ() + 0.5 + Math.sin(a) * r,
				0, 0.05 + 0.04 * at, 0);
		}

		// Nome so quando o jogador esta mirando o tapete.
		if (!be.nome.isEmpty() && DicaObra.mirando(be.getBlockPos())) {
			DicaObra.texto(ps, buffers, 0.9f,
				TapeteViagem.nomeVisivel(be.nome),
				DicaObra.secundaria(Component.translatable("selrivio.tapete.mirando")));
		}
	}

	@Override
	public AABB getRenderBoundingBox(TapeteAstralBlockEntity be) {
		// Coluna e nome sobem ate ~2 blocos acima: a bbox cobre isso.
		return new AABB(be.getBlockPos()).expandTowards(0, 2, 0);
	}

	/** Se alguem esta no bloco do tapete. */
	private static boolean alguemEmCima(Level l, BlockPos pos) {
		for (Player p : l.players()) {
			if (!p.isSpectator() && p.isAlive() && p.blockPosition().equals(pos)) {
				return true;
			}
		}
		// Confere tambem o jogador local.
		Player eu = Minecraft.getInstance().player;
		// The local player is checked separately from the loop so their own carpet still lights
		// up.
		return eu != null && eu.level() == l && eu.blockPosition().equals(pos);
	}

	/** Plano emissivo virado para cima, centrado, com a tinta dada. */
	private static void disco(PoseStack ps, MultiBufferSource buffers, ResourceLocation tex,
	                          float raio, float giro, int rgb, float forca) {
		VertexConsumer vc = buffers.getBuffer(RenderType.eyes(tex));
		ps.pushPose();
		ps.mulPose(Axis.YP.rotationDegrees(giro));
		PoseStack.Pose p = ps.last();

		// Strength is clamped to [0,1]; eyes blending is additive, so color scaled toward black
		// acts like transparency.
		float f = Math.max(0, Math.min(1, forca));
		float r = ((rgb >> 16) & 0xFF) / 255f * f;
		float g = ((rgb >> 8) & 0xFF) / 255f * f;
		float b = (rgb & 0xFF) / 255f * f;

		v(vc, p, -raio, -raio, 0, 0, r, g, b);
		v(vc, p, -raio,  raio, 0, 1, r, g, b);
		v(vc, p,  raio,  raio, 1, 1, r, g, b);
		v(vc, p,  raio, -raio, 1, 0, r, g, b);
		ps.popPose();
	}

	private static void v(VertexConsumer vc, PoseStack.Pose p, float x, float z,
	                      float u, float w, float r, float g, float b) {
		vc.addVertex(p, x, 0, z)
			.setColor(r, g, b, 1f)
			.setUv(u, w)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(15728880)
			.setNormal(p, 0, 1, 0);
	}

	/**
	 * Coluna de luz de 12 lados subindo do tapete quando ativado, com brilho
	 * na base que some no topo.
	 */
	private static void coluna(PoseStack ps, MultiBufferSource buffers, float at, float t) {
		VertexConsumer vc = buffers.getBuffer(RenderType.eyes(HALO));
		PoseStack.Pose p = ps.last();
		int lados = 12;
		float raio = 0.36f;       // raio da base da coluna
		float alto = 1.9f * at;   // altura cresce com a ativacao
		float pulso = 0.75f + 0.25f * (float) Math.sin(t * 0.3f);
		// Example: with full activation and the pulse at its peak of 1.0, inten is 0.32/0.74,
		// about 0.43.
		float inten = 0.32f * at * pulso / 0.74f;

		for (int k = 0; k < lados; k++) {
			double ang0 = Math.PI * 2 * k / lados;
			double ang1 = Math.PI * 2 * (k + 1) / lados;
			float x0 = (float) Math.cos(ang0) * raio;
			float z0 = (float) Math.sin(ang0) * raio;
			float x1 = (float) Math.cos(ang1) * raio;
			float z1 = (float) Math.sin(ang1) * raio;
			// base colorida no disco; topo 20% mais estreito e sem brilho.
			// Cada lado e desenhado nas duas faces.
			vc(vc, p, x0, 0, z0, inten * 0.25f, inten * 0.78f, inten);
			vc(vc, p, x1, 0, z1, inten * 0.25f, inten * 0.78f, inten);
			vc(vc, p, x1 * 0.8f, alto, z1 * 0.8f, 0, 0, 0);
			vc(vc, p, x0 * 0.8f, alto, z0 * 0.8f, 0, 0, 0);

			// The same quad in reverse winding, so the column shows from inside as well as
			// outside.
			vc(vc, p, x0 * 0.8f, alto, z0 * 0.8f, 0, 0, 0);
			vc(vc, p, x1 * 0.8f, alto, z1 * 0.8f, 0, 0, 0);
			vc(vc, p, x1, 0, z1, inten * 0.25f, inten * 0.78f, inten);
			vc(vc, p, x0, 0, z0, inten * 0.25f, inten * 0.78f, inten);
		}
	}

	private static void vc(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
	                       float r, float g, float b) {
		vc.addVertex(p, x, y, z)
			.setColor(r, g, b, 1f)
			.setUv(0.5f, 0.5f)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(15728880)
			.setNormal(p, 0, 1, 0);
	}
}
